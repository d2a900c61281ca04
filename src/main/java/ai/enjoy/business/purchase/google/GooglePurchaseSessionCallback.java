package ai.enjoy.business.purchase.google;

import ai.enjoy.net.api.purchase.GooglePayPurchaseVO;

/**
 * 购买会话回调接口
 * 用于通知业务层购买会话的状态变化
 *
 */
public interface GooglePurchaseSessionCallback {
    
    /**
     * 购买成功回调
     * @param googlePayPurchaseVO 购买信息
     */
    void onPurchaseSuccess(GooglePayPurchaseVO googlePayPurchaseVO);
    
    /**
     * 购买失败回调
     * @param errorMessage 错误消息
     */
    void onPurchaseFailed(String errorMessage);
    
    /**
     * 购买取消回调
     */
    void onPurchaseCanceled();
}
