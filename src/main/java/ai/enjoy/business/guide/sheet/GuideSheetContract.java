/*
 * Declares the contract between the guide sheet activity and its presenter. The activity creates
 * the presenter, calls attachView with itself, and submits answers through guideSheetCompleteInfo.
 * Each request method returns its result through the DataCallback passed in, with the result type
 * fixed per call.
 */
package ai.enjoy.business.guide.sheet;

import ai.enjoy.base.DataCallback;
import ai.enjoy.net.api.common.FaceDetectResultVO;
import ai.enjoy.net.api.companion.GuidanceCreateStandReqVO;
import ai.enjoy.net.api.companion.UgcTaskResultVO;
import ai.enjoy.net.api.user.CompleteInfoReqVO;
import ai.enjoy.net.api.user.GenerateUserRoleNowResVO;
import ai.enjoy.net.api.user.RegisterCompleteInfoVO;
import ai.enjoy.net.api.user.UgcOrderConfigVO;
import ai.enjoy.net.api.user.VisionGuidanceResDTO;

/**
 * Guide Sheet 页面契约接口
 * 合并 View 和 Presenter 契约
 */
public interface GuideSheetContract {
    /**
     * This interface has no methods, so the presenter can call nothing on the view; results come
     * back only through each request's callback.
     */
    interface View {
    }

    interface Presenter {
        void attachView(View view);

        void detachView();

        /**
         * 生成用户角色
         */
        void generateUserRoleNow(String requestData, DataCallback<GenerateUserRoleNowResVO> callback);

        /**
         * 获取视觉引导数据
         */
        void getVisionGuidance(String requestData, DataCallback<VisionGuidanceResDTO> callback);

        /**
         * 完成引导问卷，提交创建用户结果
         */
        void guideSheetCompleteInfo(CompleteInfoReqVO requestData, DataCallback<RegisterCompleteInfoVO> callback);

        /**
         * 获取 ugc-order-config 配置
         */
        void getUgcOrderConfig(DataCallback<UgcOrderConfigVO> callback);

        /**
         * 人脸检测
         */
        void faceDetect(String faceUrl, DataCallback<FaceDetectResultVO> callback);

        /**
         * 站桩引导生成
         */
        void createStandInGuidance(GuidanceCreateStandReqVO requestData, DataCallback<UgcTaskResultVO> callback);
    }
}
