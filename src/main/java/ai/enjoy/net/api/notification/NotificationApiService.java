/*
 * Declares two Retrofit notification calls: a GET asking whether any unread message exists, and a
 * POST that sends a ReadReqVO body to mark messages read.
 */
package ai.enjoy.net.api.notification;

import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface NotificationApiService {
    // 有没有会话未读
    @GET("/notification/hasUnreadMsg")
    Call<BaseResponse<Boolean>> hasUnreadMsg();

    // 将消息设置为已读
    @POST("/notification/readMsg")
    Call<BaseResponse<Boolean>> readMsg(@Body ReadReqVO reqVO);

}
