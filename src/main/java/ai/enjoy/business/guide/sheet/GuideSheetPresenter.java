/*
 * Implements the guide-sheet contract by forwarding each request to a single GuideSheetModel. Its
 * only own work is wrapping the vision string into a request object. Callers' callbacks go
 * straight to the model and never touch the attached view, so detaching the view does not stop or
 * silence requests that are already enqueued.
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
import ai.enjoy.net.api.user.VisionGuidanceReqVO;
import ai.enjoy.net.api.user.VisionGuidanceResDTO;

public class GuideSheetPresenter implements GuideSheetContract.Presenter {


    /**
     * Created together with the presenter. The model holds no state, so this one instance serves
     * every call.
     */
    private GuideSheetModel model = new GuideSheetModel();
    /**
     * Set by attachView and cleared by detachView; none of the request methods read it.
     */
    private GuideSheetContract.View view;

    @Override
    public void attachView(GuideSheetContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void generateUserRoleNow(String battleId, DataCallback<GenerateUserRoleNowResVO> callback) {
        model.generateUserRoleNow(battleId, callback);
    }

    @Override
    public void getVisionGuidance(String vision, DataCallback<VisionGuidanceResDTO> callback) {
        // Builds the request here, so callers pass only the vision string.
        VisionGuidanceReqVO requestData = new VisionGuidanceReqVO();
        requestData.setVision(vision);

        model.getVisionGuidance(requestData, callback);
    }

    @Override
    public void guideSheetCompleteInfo(CompleteInfoReqVO requestData, DataCallback<RegisterCompleteInfoVO> callback) {
        model.guideSheetCompleteInfo(requestData, callback);
    }

    @Override
    public void getUgcOrderConfig(DataCallback<UgcOrderConfigVO> callback) {
        model.getUgcOrderConfig(callback);
    }

    @Override
    public void faceDetect(String filePath, DataCallback<FaceDetectResultVO> callback) {
        model.faceDetect(filePath, callback);
    }

    @Override
    public void createStandInGuidance(GuidanceCreateStandReqVO requestData, DataCallback<UgcTaskResultVO> callback) {
        model.createStandInGuidance(requestData, callback);
    }
}
