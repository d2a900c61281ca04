package ai.enjoy.business.event.flutter.bizlifecycle;

/**
 * 业务生命周期类型
 */
public enum ApplicationBizLifecycleEnum {
    /**
     * 进入首页
     */
    IntoHomepage,

    /**
     * 进入私聊页面
     */
    IntoPrivateChat,
}
