package ai.enjoy.business.applovin;

/**
 * 广告展示、关闭与展示失败的回调接口
 */
public interface AppLovinAdDismissCallback {
    /**
     * 广告关闭后的回调
     */
    void onAdDismissed();

    /**
     * 广告成功展示后的回调
     */
    default void onAdDisplayed() {
    }

    /**
     * 广告展示失败时的回调
     */
    default void onAdDisplayFailed() {
    }
}
