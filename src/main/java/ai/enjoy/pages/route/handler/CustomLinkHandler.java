/*
 * Routes custom-scheme deep links to four in-app actions: accepting a private or group chat
 * invite, playing a rewarded ad, opening the UGC character list, and opening a baby inside a
 * house. handleCustomLink first filters the path with canHandle, then joins the two path segments
 * into one key and dispatches to one private handler per route. Each handler reads its query
 * parameters from paramMap, checks them, and returns false when they are unusable, so the caller
 * can try other handling. The chat and ad handlers start asynchronous work and return true before
 * it finishes. The ad, UGC and baby handlers get their Activity from resolveActivity.
 */
package ai.enjoy.pages.route.handler;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.allprogress.AIGenProgressClickHandler;
import ai.enjoy.business.applovin.AppLovinADManager;
import ai.enjoy.business.chat.FromSourceInfo;
import ai.enjoy.business.chat.groupchat.GroupChatManager;
import ai.enjoy.business.chat.reality.invite.impl.RealityInviteActionHandlerImpl;
import ai.enjoy.business.chat.widget.reality.invite.RealityInviteMessageModel;
import ai.enjoy.business.event.flutter.TasksPageRefreshEvent;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.msgdispatcher.MessageDispatcher;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.activity.RewardEnum;
import ai.enjoy.net.api.activity.WatchAdsRewardApiService;
import ai.enjoy.net.api.common.UserSocialInviteReasonEnum;
import ai.enjoy.net.api.user.CompanionTypeEnum;
import ai.enjoy.net.api.user.ReceiveUserSocialVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.route.RouteResolver;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.CommonUtil;
import ai.enjoy.utils.UIUtil;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvishew.xlog.XLog;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 自定义 Scheme 链接处理器
 * <p>
 * 支持的路径格式：
 * <pre>
 * chat/invite?groupType=live_group&groupId=xxx&locationId=yyy&locationType=zzz&userLocationAreaId=nnn&senderUserId=mmm
 * watchAds?type=love   （播放激励广告，领取红心）
 * watchAds?type=gold_coin   （播放激励广告，领取金币）
 * ugc/babyConfirm   （跳转 UGC 角色列表）
 * babyNoInteraction?houseId=xxx&roomId=xxx&userId=xxx   （跳转房子内宝宝）
 * </pre>
 */
public class CustomLinkHandler {

    private static final String TAG = "CustomLinkHandler";

    /**
     * 判断并处理自定义 scheme 链接
     *
     * @param context   Android Context
     * @param uri       完整的 deep link Uri
     * @param schemaMinor 一级路径（如 "chat"）
     * @param schemaSub   二级路径（如 "/invite"）
     * @param paramMap    URL 参数 Map
     * @return true 表示链接已被处理；false 表示无法识别
     */
    public static boolean handleCustomLink(Context context, Uri uri, String schemaMinor,
                                           String schemaSub, Map<String, String> paramMap) {
        if (!canHandle(schemaMinor, schemaSub)) {
            return false;
        }

        // Null or empty segments become "", so "chat" + "/invite" gives "chat/invite", and
        // "watchAds" with no sub-path stays "watchAds".
        String schemaMinorSub = (TextUtils.isEmpty(schemaMinor) ? "" : schemaMinor)
                + (TextUtils.isEmpty(schemaSub) ? "" : schemaSub);

        if ("chat/invite".equals(schemaMinorSub)) {
            return handleChatInvite(context, uri, paramMap);
        }

        // Only the first segment is matched here, so any sub-path under watchAds, such as
        // "watchAds/x", still reaches the ad handler.
        if ("watchAds".equals(schemaMinor)) {
            return handleWatchAds(context, uri, paramMap);
        }

        if ("ugc/babyConfirm".equals(schemaMinorSub)) {
            return handleBabyConfirm(context, uri, paramMap);
        }

        if ("babyNoInteraction".equals(schemaMinorSub)) {
            return handleBabyNoInteraction(context, uri, paramMap);
        }

        // Not reached by the shown matches, because canHandle accepts exactly the four keys tested
        // above; it guards against those two lists drifting apart.
        XLog.tag(TAG).e("handleCustomLink: can not handle uri=%s", uri == null ? "" : uri.toString());
        return false;
    }

    /**
     * 判断当前是否可以处理（不执行任何业务逻辑，仅做路径匹配）
     *
     * @param schemaMinor 一级路径
     * @param schemaSub   二级路径
     * @return true 表示可以处理；false 表示无法识别
     */
    private static boolean canHandle(String schemaMinor, String schemaSub) {
        String schemaMinorSub = (TextUtils.isEmpty(schemaMinor) ? "" : schemaMinor)
                + (TextUtils.isEmpty(schemaSub) ? "" : schemaSub);

        // Keep this list in step with the dispatch in handleCustomLink. A route added to only one
        // of the two is either rejected here or logged as unhandled there.
        return ("chat".equals(schemaMinor) && "/invite".equals(schemaSub))
                || "watchAds".equals(schemaMinor)
                || "ugc/babyConfirm".equals(schemaMinorSub)
                || "babyNoInteraction".equals(schemaMinorSub);
    }

    // region chat/invite

    private static boolean handleChatInvite(Context context, Uri uri, Map<String, String> paramMap) {
        // With no parameters the invite cannot be resolved, so it is reported as unhandled; any
        // groupType other than "live_group", including a missing one, is treated as a private
        // invite.
        if (paramMap != null) {
            String groupType = paramMap.get("groupType");
            if ("live_group".equals(groupType)) {
                return handleGroupChatInvite(context, uri, paramMap);
            } else {
                return handlePrivateChatInvite(context, uri, paramMap);
            }
        }
        return false;
    }

    private static boolean handlePrivateChatInvite(Context context, Uri uri, Map<String, String> paramMap) {
        RealityInviteActionHandlerImpl actionHandler = new RealityInviteActionHandlerImpl();

        // groupId, locationId, senderUserId and a non-empty locationType are required;
        // userLocationAreaId is optional and may reach the message model as null.
        Long groupId = CommonUtil.obtainLongInStringMap(paramMap, "groupId");
        Long locationId = CommonUtil.obtainLongInStringMap(paramMap, "locationId");
        String locationType = paramMap.get("locationType");
        Long roomId = CommonUtil.obtainLongInStringMap(paramMap, "userLocationAreaId");

        Long senderUserId = CommonUtil.obtainLongInStringMap(paramMap, "senderUserId");

        if (CommonUtil.isPositive(groupId) && CommonUtil.isPositive(locationId) && !TextUtils.isEmpty(locationType)
                && CommonUtil.isPositive(senderUserId)) {
            RealityInviteMessageModel messageModel = new RealityInviteMessageModel();
            messageModel.setLocationId(locationId);
            messageModel.setLocationType(locationType);
            messageModel.setRoomId(roomId);
            messageModel.setUserId(senderUserId);

            // The request runs asynchronously for the logged-in user; the toasts and navigation
            // below run later, through the callback.
            actionHandler.receiveUserSocialRequest(LoginManager.getInstance().getUserId(), groupId,
                    new DataCallback<ReceiveUserSocialVO>() {
                @Override
                public void onSuccess(ReceiveUserSocialVO result) {
                    // Only a READY reason opens the chat. Any other reason is shown as its enum
                    // name, and a null reason shows a generic failure text.
                    if (UserSocialInviteReasonEnum.READY.equals(result.getReason())) {
                        // true marks a private chat; the group path passes false for the same
                        // call.
                        actionHandler.navToPlaceChat(true, groupId, messageModel);
                    } else {
                        Toast.makeText(context, result.getReason() == null ? "start chat failed" : result.getReason().name(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
            // Called straight after the request is started, without waiting for it, so the
            // fallback route opens even if the invite later fails.
            RouteResolver.handleFallback(context, uri);
            return true;
        } else {
            XLog.tag(TAG).e("handlePrivateChatInvite: invalid params");
            return false;
        }
    }

    private static boolean handleGroupChatInvite(Context context, Uri uri, Map<String, String> paramMap) {
        RealityInviteActionHandlerImpl actionHandler = new RealityInviteActionHandlerImpl();

        Long groupId = CommonUtil.obtainLongInStringMap(paramMap, "groupId");
        Long locationId = CommonUtil.obtainLongInStringMap(paramMap, "locationId");
        String locationType = paramMap.get("locationType");
        Long roomId = CommonUtil.obtainLongInStringMap(paramMap, "userLocationAreaId");

        Long senderUserId = CommonUtil.obtainLongInStringMap(paramMap, "senderUserId");

        if (CommonUtil.isPositive(groupId) && CommonUtil.isPositive(locationId) && !TextUtils.isEmpty(locationType)
                && CommonUtil.isPositive(senderUserId)) {
            RealityInviteMessageModel messageModel = new RealityInviteMessageModel();
            messageModel.setLocationId(locationId);
            messageModel.setLocationType(locationType);
            messageModel.setRoomId(roomId);
            messageModel.setUserId(senderUserId);

            // Joining the group comes before navigation. The success callback opens the place chat
            // without checking the returned Boolean, and an error only shows its message.
            GroupChatManager.getInstance().inviteJoin(groupId, new DataCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    actionHandler.navToPlaceChat(false, groupId, messageModel);
                }

                @Override
                public void onError(int code, String msg) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });

            // As in the private path, the fallback runs at once and the method reports the link
            // handled whatever the join result.
            RouteResolver.handleFallback(context, uri);
            return true;
        } else {
            XLog.tag(TAG).e("handleGroupChatInvite: invalid params");
            return false;
        }
    }

    // endregion

    // region watchAds

    private static boolean handleWatchAds(Context context, Uri uri, Map<String, String> paramMap) {
        // The ad SDK needs an Activity to show an ad, so the link is rejected only when no
        // Activity can be found. Every later exit returns true.
        Activity activity = resolveActivity(context);
        if (activity == null) {
            XLog.tag(TAG).e("handleWatchAds: activity is null");
            return false;
        }

        AppLovinADManager adManager = AppLovinADManager.getInstance();
        // The SDK is initialised with the application context on every call, before its state is
        // read.
        adManager.initMaxSDK(activity.getApplicationContext());

        if (adManager.isShowingAd()) {
            XLog.tag(TAG).w("handleWatchAds: ad is already showing");
            // A second link while an ad is playing is swallowed as handled, so the fallback
            // navigation does not run.
            return true;
        }

        if (!adManager.isRewardedReady()) {
            // A reload is started so that a later attempt can succeed, and the user is told no ad
            // is available now.
            adManager.loadRewardedAd();
            Toast.makeText(activity, activity.getString(R.string.out_of_ads_try_later), Toast.LENGTH_SHORT).show();
            XLog.tag(TAG).w("handleWatchAds: rewarded ad not ready");
            return true;
        }

        RewardEnum rewardEnum = null;
        if (paramMap != null) {
            // "love" maps to RewardEnum.love and "gold_coin" to RewardEnum.gold_coin; any other or
            // missing type leaves null, and null is still sent with the reward request.
            String type = paramMap.get("type");
            if ("love".equals(type)) {
                rewardEnum = RewardEnum.love;
            } else if ("gold_coin".equals(type)) {
                rewardEnum = RewardEnum.gold_coin;
            }
        }

        // The lambda can only capture an effectively final local, hence the copy.
        final RewardEnum finalReward = rewardEnum;
        // The reward request is sent only when the ad manager runs this callback, not when the ad
        // starts.
        boolean shown = adManager.showRewardedAd(
                activity,
                "«task»",
                () -> requestWatchAdsReward(finalReward)
        );

        if (!shown) {
            // If the ad could not start, a new load is queued for the next attempt; the link still
            // counts as handled.
            adManager.loadRewardedAd();
            XLog.tag(TAG).w("handleWatchAds: failed to start rewarded ad");
        }

        return true;
    }

    private static void requestWatchAdsReward(RewardEnum rewardEnum) {
        // The request is queued asynchronously on the client API service.
        RetrofitAPIManager.getInstance()
                .provideClientApi(WatchAdsRewardApiService.class)
                .getReward(rewardEnum)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(null) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean data) {
                        XLog.tag(TAG).d("requestWatchAdsReward: success");
                        // On success the Flutter tasks page is told to refresh so it shows the new
                        // reward. A network failure is only logged and not retried.
                        MessageDispatcher.getInstance().postFlutterMessage(new TasksPageRefreshEvent());
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<Boolean>> call, Throwable ex) {
                        XLog.tag(TAG).e("requestWatchAdsReward: network failure", ex);
                    }
                });
    }

    // endregion

    // region ugc/babyConfirm

    private static boolean handleBabyConfirm(Context context, Uri uri, Map<String, String> paramMap) {
        Activity activity = resolveActivity(context);
        // An inactive or missing Activity rejects the link; the query parameters are ignored on
        // this route.
        if (!UIUtil.isActivityActive(activity)) {
            XLog.tag(TAG).e("handleBabyConfirm: activity is not active");
            return false;
        }

        AIGenProgressClickHandler.jumpToUGCCharacterList(activity);
        return true;
    }

    // endregion

    // region babyNoInteraction

    private static boolean handleBabyNoInteraction(Context context, Uri uri, Map<String, String> paramMap) {
        Activity activity = resolveActivity(context);
        if (!UIUtil.isActivityActive(activity)) {
            XLog.tag(TAG).e("handleBabyNoInteraction: activity is not active");
            return false;
        }

        // houseId and userId must be positive; roomId is optional and is passed on as-is, possibly
        // null.
        Long houseId = CommonUtil.obtainLongInStringMap(paramMap, "houseId");
        Long roomId = CommonUtil.obtainLongInStringMap(paramMap, "roomId");
        Long userId = CommonUtil.obtainLongInStringMap(paramMap, "userId");

        if (CommonUtil.isPositive(houseId) && CommonUtil.isPositive(userId)) {
            // The same userId is both the source user and the only entry in the participant list,
            // with the companion type marked as baby.
            FromSourceInfo fromSourceInfo = new FromSourceInfo(userId, FromSourceInfo.SourceType.NORMAL, true);
            fromSourceInfo.setCompanionTypeEnum(CompanionTypeEnum.BABY);
            RouterNav.launchPlaceActivity(activity, PlaceTypeEnum.HOME, null, houseId, roomId,
                    null, List.of(userId), fromSourceInfo, null);
            return true;
        } else {
            XLog.tag(TAG).e("handleBabyNoInteraction: invalid params");
            return false;
        }
    }

    // endregion

    // region 工具方法

    private static Activity resolveActivity(Context context) {
        // Lookup order is the lifecycle manager's current Activity, then its top Activity, then
        // one derived from the given context; the result can still be null.
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (activity != null) {
            return activity;
        }
        activity = ActivityLifecycleManager.getInstance().getTopActivity();
        if (activity != null) {
            return activity;
        }
        return UIUtil.getActivity(context);
    }

    // endregion
}
