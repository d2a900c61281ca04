/*
 * Turns a tap on an AI-generation progress entry into navigation. handleClick switches on the
 * entry's feature type and hands it to one handler, which usually builds an argument map and opens
 * a Flutter route through RouterNav; some handlers open a native screen, a dialog or a toast
 * instead. Avatar entries first fetch the task detail over Retrofit, then convert it with Gson
 * into a map that is passed as the route's model. After dispatch, an entry whose progress has
 * reached 100 is sent to the server for removal, and the shared AIGenProgressManager timer
 * restarts when a response arrives. The constructor's activity hosts every launch, toast and
 * dialog.
 */
package ai.enjoy.business.allprogress;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.ugc.avatar.FinalizeMineAvatarDialog;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.AiGeneraterFeatureTypeEnum;
import ai.enjoy.net.api.common.AiGeneraterSubFeatureTypeEnum;
import ai.enjoy.net.api.companion.UgcTaskResultVO;
import ai.enjoy.net.api.cultivation.AiGeneratorPlanVO;
import ai.enjoy.net.api.cultivation.PhotoApiService;
import ai.enjoy.net.api.cultivation.RemovePhotoProcessingStateRequest;
import ai.enjoy.net.api.cultivation.UGCApiService;
import ai.enjoy.net.api.user.CompanionTypeEnum;
import ai.enjoy.net.api.user.UserBasicInfoVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.HomePlaceActivity;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.widgets.EToast;

import android.app.Activity;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * AI 生成进度点击处理器
 * <p>
 * 根据 AiGeneratorPlanVO 的功能类型分发点击跳转逻辑。
 */
public class AIGenProgressClickHandler {

    /**
     * Log tag, used only by handlePetOutfit.
     */
    private static final String TAG = "AIGenProgressClickHandler";

    /**
     * Host for every route launch, toast, string lookup and dialog, held for the handler's
     * lifetime.
     */
    private Activity activity;

    public AIGenProgressClickHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * 处理进度项点击，根据功能类型跳转到对应页面
     *
     * @param vo 进度数据
     */
    public void handleClick(AiGeneratorPlanVO vo) {
        // An entry without a feature type is ignored entirely, so it is neither navigated to nor
        // cleared.
        if (vo == null || vo.getFeatureType() == null) return;

        AiGeneraterFeatureTypeEnum featureType = vo.getFeatureType();
        // companionAvatar and userAvatar share one handler, which tells them apart by enum name.
        // Types with no case fall to default and do not navigate, but they can still be cleared
        // below.
        switch (featureType) {
            case storyMedia:
                handleStoryMedia(vo);
                break;
            case companionPhotos:
                handleCompanionPhotos(vo);
                break;
            case companionAvatar:
            case userAvatar:
                handleAvatar(vo);
                break;
            case locationDecorate:
                handleLocationDecorate(vo);
                break;
            case ugcNewLocation:
                handleUgcNewLocation(vo);
                break;
            case itemsUgc:
                handleItemsUgc(vo);
                break;
            case ugcMusic:
                handleUgcMusic(vo);
                break;
            case petOutfit:
                handlePetOutfit(vo);
                break;
            case babyOutfit:
                handleBabyOutfit(vo);
                break;
            case fusion:
                handleFusion(vo);
                break;
            default:
                break;
        }

        // 进度 >= 100 的项点击后清除进度
        if (vo.getProcess() != null && vo.getProcess() >= 100) {
            // Runs after the navigation call, so the route is opened before the removal request is
            // queued. The request is asynchronous. For example, a process of 100 triggers
            // clearing, while 99 or null does not.
            clearProgress(vo);
        }
    }

    /**
     * Story 媒体（图片/视频）：跳转到 Flutter Creation Studio 页面，tab 为 stories
     */
    private void handleStoryMedia(AiGeneratorPlanVO vo) {
        Map<String, Object> argsMap = new HashMap<>();
        argsMap.put("tabName", "stories");
        argsMap.put("subDestination", "CreatedByMe");

        // 注入 locationId（从 BusinessDataCacheManager 获取）
        // 如果 locationId 为 -1 或 null 则不添加该参数
        Long locationId = BusinessDataCacheManager.getInstance().getBarLocationId();
        if (locationId != null && locationId != -1L) {
            argsMap.put("locationId", locationId);
        }
        RouterNav.launchFlutterActivity(activity, "/flutter/creation-studio", argsMap);
    }

    /**
     * 守护精灵照片（包括视频）：跳转到伴侣 profile 页面（custom 或 media tab）
     */
    private void handleCompanionPhotos(AiGeneratorPlanVO vo) {
        Long companionId = vo.getFeatureId();
        if (companionId == null) return;

        String subFeatureType = vo.getSubFeatureType();

        // DEMAND_VIDEO: 定制化作品，特殊处理
        if (AiGeneraterSubFeatureTypeEnum.DEMAND_VIDEO.getCode().equals(subFeatureType)) {
            handleDemandVideo(vo);
            return;
        }

        // Any of these five sub-feature codes selects the custom tab; every other code, including
        // null, goes to the media tab. Each code's equals is called with subFeatureType as the
        // argument, so a null subFeatureType yields false rather than throwing.
        boolean isCustom = AiGeneraterSubFeatureTypeEnum.CAPTURE_MOMENT.getCode().equals(subFeatureType)
                || AiGeneraterSubFeatureTypeEnum.DEMAND.getCode().equals(subFeatureType)
                || AiGeneraterSubFeatureTypeEnum.INTERACTION_VIDEO.getCode().equals(subFeatureType)
                || AiGeneraterSubFeatureTypeEnum.ADVANCED_IMAGE.getCode().equals(subFeatureType)
                || AiGeneraterSubFeatureTypeEnum.LIVE_PHOTO.getCode().equals(subFeatureType);

        Map<String, Object> argsMap = new HashMap<>();
        argsMap.put("characterId", companionId);
        if (isCustom) {
            RouterNav.launchFlutterActivity(activity, "/flutter/profile/custom", argsMap);
        } else {
            RouterNav.launchFlutterActivity(activity, "/flutter/profile/media", argsMap);
        }
    }

    /**
     * 定制视频：跳转到伴侣 profile 定制页面（custom tab）
     */
    private void handleDemandVideo(AiGeneratorPlanVO vo) {
        Long momentId = vo.getCompanionMomentId();
        Long characterId = vo.getFeatureId();
        // Both the moment id and the character id must be present, but only the character id is
        // sent to the route.
        if (momentId == null || characterId == null) return;

        Map<String, Object> argsMap = new HashMap<>();
        argsMap.put("characterId", characterId);
        RouterNav.launchFlutterActivity(activity, "/flutter/profile/custom", argsMap);
    }

    /**
     * 守护精灵 / 主人形象：进度未到 100 跳转 UGC 详情，完成后伴侣跳转 Choose-a-Look、主人弹出确认形象
     * 部分 subFeatureType（outfit / clothingOutfit / accessoryOutfit）走换装页
     */
    private void handleAvatar(AiGeneratorPlanVO vo) {
        Long taskId = vo.getFeatureId();
        if (taskId == null) return;

        String subFeatureType = vo.getSubFeatureType();
        // The empty-string fallback makes the name comparisons below fail quietly instead of
        // throwing. handleClick has already ensured the type is non-null.
        String featureTypeName = vo.getFeatureType() == null ? "" : vo.getFeatureType().name();

        // BABY: 宝宝专属逻辑
        if (AiGeneraterSubFeatureTypeEnum.BABY.getCode().equals(subFeatureType)) {
            // A finished baby avatar opens the Creation Studio characters tab; an unfinished one
            // opens the generating detail, like other avatars.
            if (vo.getProcess() != null && vo.getProcess() >= 100) {
                jumpToUGCCharacterList(activity);
                return;
            }
            jumpToUGCDetail(featureTypeName, taskId);
            return;
        }

        // OUTFIT / CLOTHING_OUTFIT / ACCESSORY_OUTFIT: 换装页
        if (AiGeneraterSubFeatureTypeEnum.OUTFIT.getCode().equals(subFeatureType)
                || AiGeneraterSubFeatureTypeEnum.CLOTHING_OUTFIT.getCode().equals(subFeatureType)
                || AiGeneraterSubFeatureTypeEnum.ACCESSORY_OUTFIT.getCode().equals(subFeatureType)) {
            // Outfit codes take priority over progress: the outfit page opens whether or not
            // generation has finished, with the task id passed as characterId.
            handleAvatarOutfit(taskId);
            return;
        }

        // 默认逻辑：生成中跳转 UGC 详情，完成后根据 featureType 跳转
        if (vo.getProcess() == null || vo.getProcess() < 100) {
            jumpToUGCDetail(featureTypeName, taskId);
        } else if (AiGeneraterFeatureTypeEnum.companionAvatar.name().equals(featureTypeName)) {
            jumpToChooseLook(featureTypeName, taskId);
        } else if (AiGeneraterFeatureTypeEnum.userAvatar.name().equals(featureTypeName)) {
            showFinalizeMineAvatar(taskId, featureTypeName);
        }
    }

    /**
     * 换装：跳转 Flutter 换装页，带 characterId
     */
    private void handleAvatarOutfit(Long characterId) {
        Map<String, Object> argsMap = new HashMap<>();
        argsMap.put("characterId", characterId);
        RouterNav.launchFlutterActivity(activity, "/flutter/profile/outfit", argsMap);
    }

    /**
     * 场景装饰：coming soon toast
     */
    private void handleLocationDecorate(AiGeneratorPlanVO vo) {
        String locationId = vo.getUserInteractivityId() == null ? null : vo.getUserInteractivityId().toString();
        // A missing userInteractivityId suppresses the coming-soon toast; any non-null value shows
        // it.
        if (locationId == null) return;
        showToast(activity.getString(R.string.coming_soon));
    }

    /**
     * 新地图：跳转 Flutter Creation Studio 的 venues 页面
     */
    private void handleUgcNewLocation(AiGeneratorPlanVO vo) {
        // The entry is not read; the venues page always opens with no arguments.
        RouterNav.launchFlutterActivity(activity, "/flutter/creation-studio/venues", null);
    }

    /**
     * 物品：跳转到创作工作室 Creation Studio Flutter 页面的 things tab
     */
    private void handleItemsUgc(AiGeneratorPlanVO vo) {
        Map<String, Object> argsMap = new HashMap<>();
        argsMap.put("tabName", "things");
        appendCreationStudioLocationId(argsMap);
        RouterNav.launchFlutterActivity(activity, "/flutter/creation-studio", argsMap);
    }

    /**
     * 音乐：跳转 Flutter Create Venue 页面（带 showMusic=true）
     */
    private void handleUgcMusic(AiGeneratorPlanVO vo) {
        Map<String, Object> argsMap = new HashMap<>();
        argsMap.put("showMusic", true);
        RouterNav.launchFlutterActivity(activity, "/flutter/create-venue", argsMap);
    }

    /**
     * 宠物服装：跳转宠物所在房间（HomePlaceActivity）
     */
    private void handlePetOutfit(AiGeneratorPlanVO vo) {
        // House and room both come from petPosition. A missing position, or any missing id, ends
        // the method without navigation.
        if (vo.getPetPosition() == null) return;
        Long activeHouseId = vo.getPetPosition().getPetHouseId();
        Long activeRoomId = vo.getPetPosition().getPetRoomId();
        Long petId = vo.getFeatureId();
        if (activeHouseId == null || activeRoomId == null || petId == null) return;
        XLog.tag(TAG).d("handlePetOutfit: homeLocationId=%d, roomId=%d, petId=%d", activeHouseId, activeRoomId, petId);
        // The four trailing nulls are passed for HomePlaceActivity.launch parameters that this
        // flow does not supply.
        HomePlaceActivity.launch(activity, activeHouseId, activeRoomId, petId, null, null, null, null);
    }

    /**
     * 替换宝宝：跳转 Flutter 宝宝换装页（带 characterId + companionType=BABY）
     */
    private void handleBabyOutfit(AiGeneratorPlanVO vo) {
        Long characterId = vo.getFeatureId();
        if (characterId == null) return;
        Map<String, Object> argsMap = new HashMap<>();
        argsMap.put("characterId", characterId);
        // companionType is sent as the enum's name, so the baby variant uses the same outfit route
        // as handleAvatarOutfit, with one extra argument.
        argsMap.put("companionType", CompanionTypeEnum.BABY.name());
        RouterNav.launchFlutterActivity(activity, "/flutter/profile/outfit", argsMap);
    }

    /**
     * 创生作品：跳转 Flutter Creation Studio 的 fusion tab
     */
    private void handleFusion(AiGeneratorPlanVO vo) {
        Map<String, Object> argsMap = new HashMap<>();
        argsMap.put("tabName", "fusion");
        appendCreationStudioLocationId(argsMap);
        RouterNav.launchFlutterActivity(activity, "/flutter/creation-studio", argsMap);
    }

    /**
     * 请求移除进度状态，完成后重新开始计时
     */
    private void clearProgress(AiGeneratorPlanVO vo) {
        String generatorPlanId = vo.getGeneratorPlanId();
        // Without a plan id, no request is sent and the timer is not restarted.
        if (generatorPlanId == null) return;

        RemovePhotoProcessingStateRequest request = new RemovePhotoProcessingStateRequest();
        request.setGeneratorPlanId(generatorPlanId);
        RetrofitAPIManager.getInstance()
                .provideClientApi(PhotoApiService.class)
                .removePhotoProcessingState(request)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(null) {
                    // The CommonCallback is built with a null DataCallback. The only action here
                    // is the timer restart in onResponseDo.
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call,
                                              Response<BaseResponse<Boolean>> response,
                                              Boolean aBoolean) {
                        AIGenProgressManager.getInstance().beginTimer();
                    }
                });
    }

    // ==================== UGC Creations & Items 跳转 ====================

    /**
     * 跳转 Creation Studio 的 characters tab
     */
    public static void jumpToUGCCharacterList(Activity activity) {
        // Static, so a caller can pass any activity to open the characters tab. It follows the
        // same locationId rule through appendCreationStudioLocationId.
        Map<String, Object> argsMap = new HashMap<>();
        argsMap.put("tabName", "characters");
        appendCreationStudioLocationId(argsMap);
        RouterNav.launchFlutterActivity(activity, "/flutter/creation-studio", argsMap);
    }

    // locationId 为 null 或 -1 时不添加
    private static void appendCreationStudioLocationId(Map<String, Object> argsMap) {
        Long locationId = BusinessDataCacheManager.getInstance().getBarLocationId();
        if (locationId != null && locationId != -1L) {
            argsMap.put("locationId", locationId);
        }
    }

    /**
     * 跳转 UGC Detail 页面（生成中状态）
     */
    private void jumpToUGCDetail(String featureTypeName, Long taskId){
        // The detail query uses the companionAvatar type name whatever featureTypeName the caller
        // passes, so userAvatar and baby tasks are queried with that same type.
        String actualTaskType = AiGeneraterFeatureTypeEnum.companionAvatar.name();
        DataCallback<UgcTaskResultVO> callback = new DataCallback<UgcTaskResultVO>() {
            @Override
            public void onSuccess(UgcTaskResultVO ugcRecord) {
                Gson gson = RetrofitAPIManager.getInstance().createGson();
                @SuppressWarnings("unchecked")
                Map<String, Object> ugcRecordMap = gson.fromJson(gson.toJson(ugcRecord), Map.class);
                UserBasicInfoVO userBasicInfoVO=new UserBasicInfoVO();
                userBasicInfoVO.setAvatar(LoginManager.getInstance().getAvatar());
                userBasicInfoVO.setGivenName(LoginManager.getInstance().getGivenName());
                // The current user's avatar and given name are serialized the same way and nested
                // under creatorUserInfo.
                Map<String, Object> values = gson.fromJson(gson.toJson(userBasicInfoVO), Map.class);
                ugcRecordMap.put("creatorUserInfo",values);
                Map<String, Object> argsMap = new HashMap<>();
                argsMap.put("model", ugcRecordMap);
                RouterNav.launchFlutterActivity(activity, "/flutter/generating-avatar-detail", argsMap);
            }
            @Override
            public void onError(int code, String message) {
                showToast(message);
            }
        };
        RetrofitAPIManager.getInstance()
                .provideClientApi(UGCApiService.class)
                .getTaskDetail(taskId, actualTaskType)
                .enqueue(new CommonCallback<BaseResponse<UgcTaskResultVO>, UgcTaskResultVO>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<UgcTaskResultVO>> call, Response<BaseResponse<UgcTaskResultVO>> response, UgcTaskResultVO ugcRecord) {
                // Forwards the unwrapped record to onSuccess. This class never calls onError
                // itself; the same callback is also handed to CommonCallback's constructor.
                callback.onSuccess(ugcRecord);
            }
        });
    }

    /**
     * 跳转 Choose-a-Look 页面（生成完成状态）
     */
    private void jumpToChooseLook(String featureTypeName, Long taskId){
        DataCallback<UgcTaskResultVO> callback = new DataCallback<UgcTaskResultVO>() {
            @Override
            public void onSuccess(UgcTaskResultVO ugcRecord) {
                Gson gson = RetrofitAPIManager.getInstance().createGson();
                @SuppressWarnings("unchecked")
                Map<String, Object> ugcRecordMap = gson.fromJson(gson.toJson(ugcRecord), Map.class);
                // Unlike the generating detail, this creator map is built directly and also
                // includes userId.
                Map<String, Object> creatorMap = new HashMap<>();
                creatorMap.put("avatar", LoginManager.getInstance().getAvatar());
                creatorMap.put("givenName", LoginManager.getInstance().getGivenName());
                creatorMap.put("userId", LoginManager.getInstance().getUserId());
                ugcRecordMap.put("creatorUserInfo", creatorMap);
                Map<String, Object> argsMap = new HashMap<>();
                argsMap.put("model", ugcRecordMap);
                RouterNav.launchFlutterActivity(activity, "/flutter/pick-a-look", argsMap);
            }
            @Override
            public void onError(int code, String message) {
                showToast(message);
            }
        };
        RetrofitAPIManager.getInstance()
                .provideClientApi(UGCApiService.class)
                .getTaskDetail(taskId, featureTypeName)
                .enqueue(new CommonCallback<BaseResponse<UgcTaskResultVO>, UgcTaskResultVO>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<UgcTaskResultVO>> call, Response<BaseResponse<UgcTaskResultVO>> response, UgcTaskResultVO ugcRecord) {
                callback.onSuccess(ugcRecord);
            }
        });
    }

    /**
     * 显示完成最终选择对应的 AVATAR
     */
    private void showFinalizeMineAvatar(Long taskId,String featureTypeName){
        // Only the task id and the feature type name are supplied; the other two arguments are
        // null.
        FinalizeMineAvatarDialog.show(activity,null,taskId,featureTypeName,null);
    }

    // ==================== 工具方法 ====================

    private void showToast(String message) {
        // Every toast from this class goes through here with the same trailing argument of 0.
        EToast.showCustom(activity, message, 0);
    }

    private void goToHome(String homeUrl) {
    }

    private void showLoading() {
    }

    private void hideLoading() {
    }

    private void jumpToUserProfile() {
    }

    private void jumpToOutfits(String companionId) {
    }

    private boolean isMusicPageShowing() {
        return false;
    }

    private boolean hasTaskResult(Object taskResult) {
        return false;
    }

    private boolean isErrorCode(Exception e, int errorCode) {
        return false;
    }
}
