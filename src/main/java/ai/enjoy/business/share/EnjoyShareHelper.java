/*
 * Static helpers that first ask the server for share data (a URL and optional text) and then hand
 * it to ShareController to open the system share. A global loading indicator is shown before each
 * request and hidden in both the success and error paths. The urlShare overloads return silently
 * when a required id is null, otherwise they go through doUrlShare. urlShareAndReward also listens
 * for the share result and, only once sharing completes, reports the share event, shows the
 * server's description as a toast and asks RightsManager to refresh the balance. No state is kept
 * between calls.
 */
package ai.enjoy.business.share;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.AppTypeEnum;
import ai.enjoy.net.api.common.DataRecordEventTypeEnum;
import ai.enjoy.net.api.common.DataRecordVO;
import ai.enjoy.net.api.common.SystemShareVO;
import ai.enjoy.net.api.companion.ShareTypeEnum;
import ai.enjoy.net.api.cultivation.ShareInfoReqVO;
import ai.enjoy.net.api.cultivation.UGCApiService;
import ai.enjoy.net.api.invite.InviteApiService;
import ai.enjoy.net.api.invite.SendShareVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Enjoy 分享辅助类
 * 获取分享信息后调起系统分享，可在分享完成后上报分享事件并刷新余额
 */
public class EnjoyShareHelper {

    public static void urlShare(Activity activity, @Nullable Long featureId, ShareTypeEnum shareTypeEnum) {
        // A null id ends here with no loading indicator and no request.
        if (featureId == null) return;
        // No companion: the request carries a null companion user id.
        doUrlShare(activity, featureId, null, shareTypeEnum, null);
    }

    public static void urlShare(Activity activity, @Nullable Long featureId, @Nullable Long companionUserId, ShareTypeEnum shareTypeEnum) {
        if (featureId == null || companionUserId == null) return;
        doUrlShare(activity, featureId, companionUserId, shareTypeEnum, null);
    }

    /**
     * companionUserId is required here because it becomes the bizId of the reported event, and
     * recordEventTypeEnum becomes its event type.
     */
    public static void urlShareAndReward(Activity activity, @Nullable Long featureId, @Nullable Long companionUserId, ShareTypeEnum shareTypeEnum, DataRecordEventTypeEnum recordEventTypeEnum) {
        if (featureId == null || companionUserId == null) return;
        GlobalLoadingHelper.showLoading(activity);
        shareInfoRequest(shareTypeEnum, featureId, companionUserId, new DataCallback<SystemShareVO>() {
            @Override
            public void onSuccess(SystemShareVO result) {
                GlobalLoadingHelper.hideLoading();
                // The title is always empty; the text falls back to the meet_me_at_enjoy string
                // whenever the server content is null or empty.
                ShareController.getInstance(activity.getApplicationContext()).shareUrl(activity, result.getUrl(),
                    "",
                    TextUtils.isEmpty(result.getContent()) ? activity.getString(R.string.meet_me_at_enjoy) : result.getContent(),
                    new ShareController.ShareResultCallback() {
                        @Override
                        public void onShareCompleted(String targetName, String resultData) {
                            // Only a completed share is reported; cancel and failure are ignored,
                            // so no toast or refresh follows them.
                            sendShareRequest(companionUserId, recordEventTypeEnum, new DataCallback<SendShareVO>() {
                                @Override
                                public void onSuccess(SendShareVO sendShareVO) {
                                    EToast.showCustom(activity, sendShareVO.getDesc(), Toast.LENGTH_SHORT);
                                    RightsManager rightsManager = RightsManager.getInstance();
                                    // Refresh after the report so the displayed balance can
                                    // reflect any reward.
                                    rightsManager.refreshCurrency(null);
                                }

                                @Override
                                public void onError(int code, String message) {}
                            }
                            );
                        }

                        @Override public void onShareCancelled() {}
                        @Override public void onShareFailed(String error) {}
                    });
            }

            @Override
            public void onError(int code, String message) {
                // Errors only hide the loader; the user sees no message.
                GlobalLoadingHelper.hideLoading();
            }
        });
    }

    /**
     * Both urlShare overloads pass null for callback, so nothing runs after the share starts.
     */
    private static void doUrlShare(Activity activity, @Nullable Long featureId, @Nullable Long companionUserId,  ShareTypeEnum shareTypeEnum, @Nullable DataCallback<SystemShareVO> callback) {
        GlobalLoadingHelper.showLoading(activity);
        shareInfoRequest(shareTypeEnum, featureId, companionUserId, new DataCallback<SystemShareVO>() {
            @Override
            public void onSuccess(SystemShareVO result) {
                GlobalLoadingHelper.hideLoading();
                // This overload takes no result callback, so whether the user finished sharing is
                // not observed.
                ShareController.getInstance(activity.getApplicationContext()).shareUrl(activity, result.getUrl(),
                    "",
                    TextUtils.isEmpty(result.getContent()) ? activity.getString(R.string.meet_me_at_enjoy) : result.getContent());
                // Fires as soon as the share is handed off, not when the user finishes sharing.
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(int code, String message) {
                GlobalLoadingHelper.hideLoading();
                if (callback != null) callback.onError(code, message);
            }
        });
    }

    private static void shareInfoRequest(ShareTypeEnum shareTypeEnum, Long featureId, Long companionId, DataCallback<SystemShareVO> callback) {
        ShareInfoReqVO shareInfoReqVO = new ShareInfoReqVO();
        shareInfoReqVO.setShareType(shareTypeEnum);
        shareInfoReqVO.setFeatureId(featureId);
        shareInfoReqVO.setCompanionUserId(companionId);
        // Only success is forwarded by this override; any onError the callers see can come only
        // from CommonCallback, which is given the same callback.
        RetrofitAPIManager.getInstance().provideClientApi(UGCApiService.class).shareInfo3(shareInfoReqVO.toQueryMap()).enqueue(new CommonCallback<BaseResponse<SystemShareVO>, SystemShareVO>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<SystemShareVO>> call, Response<BaseResponse<SystemShareVO>> response, SystemShareVO data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }

    private static void sendShareRequest(Long companionId, DataRecordEventTypeEnum recordEventTypeEnum, DataCallback<SendShareVO> dataCallback) {
        DataRecordVO reqVO = new DataRecordVO();
        // The app type is fixed; only the target id and event type vary per call.
        reqVO.setAppType(AppTypeEnum.ENJOY);
        reqVO.setBizId(companionId);
        reqVO.setEventType(recordEventTypeEnum);
        // Same pattern as shareInfoRequest: success forwards the unwrapped SendShareVO.
        RetrofitAPIManager.getInstance().provideClientApi(InviteApiService.class).sendShare(reqVO).enqueue(new CommonCallback<BaseResponse<SendShareVO>, SendShareVO>(dataCallback) {
            @Override
            public void onResponseDo(Call<BaseResponse<SendShareVO>> call, Response<BaseResponse<SendShareVO>> response, SendShareVO data) {
                if (dataCallback != null) {
                    dataCallback.onSuccess(data);
                }
            }
        });
    }
}
