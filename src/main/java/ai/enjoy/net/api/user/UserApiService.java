/*
 * Declares the user, onboarding and UGC endpoints for Retrofit. Each method returns a Call that
 * sends nothing until execute or enqueue is invoked, and each result is wrapped in BaseResponse
 * around its typed payload. Every path starts with a slash, so Retrofit resolves it against the
 * host root of the base URL and drops any path the base URL has.
 */
package ai.enjoy.net.api.user;

import ai.enjoy.net.api.common.FaceDetectResultVO;
import ai.enjoy.net.api.companion.GuidanceCreateStandReqVO;
import ai.enjoy.net.api.companion.ImageFaceDetectReqVO;
import ai.enjoy.net.api.companion.UgcTaskResultVO;
import ai.enjoy.net.api.login.UserInfoOfLoginVO;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserApiService {

    @GET("/user/info")
    Call<BaseResponse<UserInfoOfLoginVO>> userInfo();

    @POST("/user/update")
    Call<BaseResponse<UserInfoVO>> updateUserInfo(@Body UserUpdateReqVO request);

    @POST("/user/completeInfo")
    Call<BaseResponse<RegisterCompleteInfoVO>> guideSheetCompleteInfo(@Body CompleteInfoReqVO request);

    @POST("/user/broadcast")
    Call<BaseResponse<Boolean>> broadcast(@Body BroadcastReqVO request);

    /**
     * companion face detect
     * @return FaceDetectResultVO
     */
    @POST("/ugc/faceDetect")
    Call<BaseResponse<FaceDetectResultVO>> faceDetect(@Body ImageFaceDetectReqVO request);

    @POST("/ugcOrder/createStandInGuidance")
    Call<BaseResponse<UgcTaskResultVO>> createStandInGuidance(@Body GuidanceCreateStandReqVO request);

    @GET("/user/getGuidanceLocation")
    Call<BaseResponse<GuidanceRsLocationVO>> getGuidanceLocation();


    @GET("/user/pickOneOutOfThree")
    Call<BaseResponse<PickOneOutOfThreeResDTO>> pickOneOutOfThree();

    @POST("/user/getVisionGuidance")
    Call<BaseResponse<VisionGuidanceResDTO>> getVisionGuidance(@Body VisionGuidanceReqVO request);

    /**
     * The argument is sent as the query parameter vision, and Retrofit leaves the parameter out
     * when it is null.
     */
    @GET("/vision/generateUserRoleNow")
    Call<BaseResponse<GenerateUserRoleNowResVO>> generateUserRoleNow(@Query("vision") String vision);

    /**
     * The body's only value, firebaseAppId, is fixed when the request object is built.
     */
    @POST("/user/updateAttr")
    Call<BaseResponse<Boolean>> updateAttr(@Body UserUpdateAttrReqVO request);

    @GET("/ugcOrder/config")
    Call<BaseResponse<UgcOrderConfigVO>> getUgcOrderConfig();
}
