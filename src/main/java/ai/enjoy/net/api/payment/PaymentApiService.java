/*
 * Declares the Retrofit endpoints for orders and payments. They cover polling order status by an
 * id string and territory, creating a Stripe payment, reporting finished Google Play purchases
 * through two callback versions, and restoring a subscription. Each method returns an unexecuted
 * Call whose body is a BaseResponse wrapper, so the caller decides when to run it and has to
 * unwrap the result.
 */
package ai.enjoy.net.api.payment;

import ai.enjoy.net.api.purchase.GooglePayFinishCallbackReqVO;
import ai.enjoy.net.api.purchase.GooglePayPurchaseVO;
import ai.enjoy.net.response.BaseResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PaymentApiService {
    /**
     * 获取用户订单状态
     * @param userOrderIds 订单ID
     * @param territory 国家
     */
    @GET("/order/getUserOrderStatus")
    Call<BaseResponse<List<OrderStatusVO>>> getUserOrderStatus(@Query("orderIds") String userOrderIds, @Query("territory") String territory);

    /**
     * Sends a PaymentRequestVO as the request body and receives a PaymentCreateRespDTO, whose
     * clientParams map getSessionUrl reads.
     */
    @POST("/payments/stripe/create")
    Call<BaseResponse<PaymentCreateRespDTO>> createStripePayment(@Body PaymentRequestVO requestVO);

    // 消费订阅商品
    @POST("/order/googlePlay/payFinish/callback")
    Call<BaseResponse<Long>> googlePayFinishCallback(@Body GooglePayFinishCallbackReqVO reqVO);

    // 消费订阅商品 version2
    @POST("/order/googlePlay/payFinish/callback2")
    Call<BaseResponse<GooglePayPurchaseVO>> googlePayFinishCallbackV2(@Body GooglePayFinishCallbackReqVO reqVO);

    // 恢复订阅
    @POST("/order/googlePlay/restore")
    Call<BaseResponse<Boolean>> restoreSubscription(@Body RestoreSubscriptionReq reqVO);
}
