/*
 * Sends the guide-sheet requests to the server through the UserApiService client from
 * RetrofitAPIManager, one method per endpoint. Each method builds or forwards a request object and
 * enqueues the Retrofit call, so it returns before any result exists. Each call gets a
 * CommonCallback that wraps the caller's DataCallback; when a response arrives, onResponseDo
 * passes the typed payload to callback.onSuccess if the callback is not null. The model keeps no
 * fields, so its calls do not depend on each other and may run in any order or overlap.
 */
package ai.enjoy.business.guide.sheet;

import ai.enjoy.base.DataCallback;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.FaceDetectResultVO;
import ai.enjoy.net.api.companion.GuidanceCreateStandReqVO;
import ai.enjoy.net.api.companion.ImageFaceDetectReqVO;
import ai.enjoy.net.api.companion.UgcTaskResultVO;
import ai.enjoy.net.api.user.CompleteInfoReqVO;
import ai.enjoy.net.api.user.GenerateUserRoleNowResVO;
import ai.enjoy.net.api.user.RegisterCompleteInfoVO;
import ai.enjoy.net.api.user.UgcOrderConfigVO;
import ai.enjoy.net.api.user.UserApiService;
import ai.enjoy.net.api.user.VisionGuidanceReqVO;
import ai.enjoy.net.api.user.VisionGuidanceResDTO;
import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

public class GuideSheetModel {

    /**
     * Asks the server to generate a role for the given battleId. The method returns as soon as the
     * call is enqueued, and the payload reaches callback.onSuccess later, when the response
     * arrives.
     */
    public void generateUserRoleNow(String battleId, DataCallback<GenerateUserRoleNowResVO> callback){
        RetrofitAPIManager.getInstance()
                .provideClientApi(UserApiService.class)
                .generateUserRoleNow(battleId)
                .enqueue(new CommonCallback<BaseResponse<GenerateUserRoleNowResVO>, GenerateUserRoleNowResVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<GenerateUserRoleNowResVO>> call, Response<BaseResponse<GenerateUserRoleNowResVO>> response, GenerateUserRoleNowResVO genericResponse) {
                        // A null callback is allowed: the request still runs and its result is
                        // dropped.
                        if(callback!=null){
                            callback.onSuccess(genericResponse);
                        }
                    }
                });
    }

    /**
     * Sends the VisionGuidanceReqVO exactly as given; the presenter is the layer that wraps a bare
     * vision string into it.
     */
    public void getVisionGuidance(VisionGuidanceReqVO requestData, DataCallback<VisionGuidanceResDTO> callback){
        RetrofitAPIManager.getInstance()
                .provideClientApi(UserApiService.class)
                .getVisionGuidance(requestData)
                .enqueue(new CommonCallback<BaseResponse<VisionGuidanceResDTO>, VisionGuidanceResDTO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<VisionGuidanceResDTO>> call, Response<BaseResponse<VisionGuidanceResDTO>> response, VisionGuidanceResDTO genericResponse) {
                        if(callback!=null){
                            callback.onSuccess(genericResponse);
                        }
                    }
                });
    }

    /**
     * Submits the collected guide-sheet answers and delivers the server's RegisterCompleteInfoVO
     * for that submission.
     */
    public void guideSheetCompleteInfo(CompleteInfoReqVO requestData, DataCallback<RegisterCompleteInfoVO> callback){
        RetrofitAPIManager.getInstance()
                .provideClientApi(UserApiService.class)
                .guideSheetCompleteInfo(requestData)
                .enqueue(new CommonCallback<BaseResponse<RegisterCompleteInfoVO>, RegisterCompleteInfoVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<RegisterCompleteInfoVO>> call, Response<BaseResponse<RegisterCompleteInfoVO>> response, RegisterCompleteInfoVO result) {
                        if(callback!=null){
                            callback.onSuccess(result);
                        }
                    }
                });

    }

    /**
     * Sends no request body; it only fetches the UGC order configuration and passes it on.
     */
    public void getUgcOrderConfig(DataCallback<UgcOrderConfigVO> callback){
        RetrofitAPIManager.getInstance()
                .provideClientApi(UserApiService.class)
                .getUgcOrderConfig()
                .enqueue(new CommonCallback<BaseResponse<UgcOrderConfigVO>, UgcOrderConfigVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UgcOrderConfigVO>> call, Response<BaseResponse<UgcOrderConfigVO>> response, UgcOrderConfigVO result) {
                        if(callback!=null){
                            callback.onSuccess(result);
                        }
                    }
                });
    }

    public void faceDetect(String filePath, DataCallback<FaceDetectResultVO> callback){
        // Only the file path is set on the request, so every other field of ImageFaceDetectReqVO
        // keeps whatever its constructor leaves.
        ImageFaceDetectReqVO requestData = new ImageFaceDetectReqVO();
        requestData.setFilePath(filePath);

        RetrofitAPIManager.getInstance()
                .provideClientApi(UserApiService.class)
                .faceDetect(requestData)
                .enqueue(new CommonCallback<BaseResponse<FaceDetectResultVO>, FaceDetectResultVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<FaceDetectResultVO>> call, Response<BaseResponse<FaceDetectResultVO>> response, FaceDetectResultVO result) {
                        if(callback!=null){
                            callback.onSuccess(result);
                        }
                    }
                });
    }

    public void createStandInGuidance(GuidanceCreateStandReqVO requestData, DataCallback<UgcTaskResultVO> callback) {
        RetrofitAPIManager.getInstance()
                .provideClientApi(UserApiService.class)
                .createStandInGuidance(requestData)
                .enqueue(new CommonCallback<BaseResponse<UgcTaskResultVO>, UgcTaskResultVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UgcTaskResultVO>> call, Response<BaseResponse<UgcTaskResultVO>> response, UgcTaskResultVO result) {
                        if(callback!=null){
                            callback.onSuccess(result);
                        }
                    }
                });
    }
}
