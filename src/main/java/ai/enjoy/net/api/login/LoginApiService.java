/*
 * Retrofit endpoint declarations for login, sign-out, binding and unbinding login methods, token
 * refresh, user info and account deletion. Each method returns a Call wrapping BaseResponse, so
 * nothing is sent until the caller executes or enqueues it.
 */
package ai.enjoy.net.api.login;

import ai.enjoy.net.api.user.UserDeleteVO;
import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface LoginApiService {

  @POST("/login/auth")
  @Headers("X-Retry-Max: 3")
  Call<BaseResponse<UserInfoOfLoginVO>> login(@Body LoginRequest loginRequest);

  @POST("/login/signout")
  Call<BaseResponse<Void>> logout();

  @POST("/login/add/auth")
  Call<BaseResponse<Void>> bindLogin(@Body LoginRequest loginRequest);

  @POST("/login/delete/auth")
  Call<BaseResponse<Void>> unbindLogin(@Body DeleteAuthReqVO deleteAuthReqVO);

  /**
   * The refresh token string goes into the Authorization header verbatim, so any scheme prefix
   * must already be part of it.
   */
  @POST("/login/refresh")
  Call<BaseResponse<UserInfoOfLoginVO>> refreshToken(@Header("Authorization") String refreshToken);

  @GET("/user/info")
  @Headers("X-Retry-Max: 3")
  Call<BaseResponse<UserInfoVO>> getUserInfo();

  @POST("/user/deleteV2")
  Call<BaseResponse<Void>> delete(@Body UserDeleteVO userDeleteVO);
}
