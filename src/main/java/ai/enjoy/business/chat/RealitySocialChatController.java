/*
 * Drives the waiting-for-invite cover on a social chat screen and sends social updates to the
 * server. Its setters store views and a presenter that the instance methods change, so
 * chatMessageListView must be set before handleSocialInvite or endSocialInvite, which use it
 * without a null check. A WAITING invite hides the message list, marks LiveInfoUpdater as inviting
 * and shows the bottom cover; timeout, cancel or autopilot callbacks from that cover then cancel
 * the invite or end it. The static broadcast methods build a parameter map that carries the
 * current user's identity from LoginManager. They send it through one of four private helpers,
 * which differ in notification type, channel (CONVERSATION or BUBBLE) and whether groupId is added
 * to the map.
 */
package ai.enjoy.business.chat;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.groupchat.initpage.GroupChatInitRepository;
import ai.enjoy.business.chat.vo.ChatInteractiveActionState;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.widget.ChatMessageListView;
import ai.enjoy.business.chat.widget.ChatMessagesPresenter;
import ai.enjoy.business.chat.widget.reality.RealityChatBottomCoverView;
import ai.enjoy.business.chat.widget.reality.invite.RealityInviteMessageModel;
import ai.enjoy.business.chat.widget.reality.invite.RealityInviteOverlayManager;
import ai.enjoy.business.chat.widget.statusdashboard.StatusDashboardView;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.status.LiveInfoUpdater;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.RelationLineEnum;
import ai.enjoy.net.api.common.UserSocialInviteReasonEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.OutfitItemVO;
import ai.enjoy.net.api.cultivation.UserSocialApiService;
import ai.enjoy.net.api.notification.NotificationChannelEnum;
import ai.enjoy.net.api.user.BroadcastReqVO;
import ai.enjoy.net.api.user.ClearUserSocialInviteReqVO;
import ai.enjoy.net.api.user.InviteUserSocialVO;
import ai.enjoy.net.api.user.UpdateMoodReqVO;
import ai.enjoy.net.api.user.UpdateOnlineInfoVO;
import ai.enjoy.net.api.user.UserApiService;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.widgets.EToast;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Instance state is only the four UI references below; every static broadcast method works without
 * an instance and reads the sender from LoginManager at call time.
 */
public class RealitySocialChatController {

    /**
     * Hidden while an invite is waiting and shown again when it ends or when there is no waiting
     * invite.
     */
    private ChatMessageListView chatMessageListView;
    /**
     * Optional: the show, hide and visibility methods do nothing, or report false, while this is
     * null.
     */
    private RealityChatBottomCoverView realityChatBottomCoverView;
    /**
     * Updated with the new mood only after the server accepts a mood change; may be null.
     */
    private StatusDashboardView statusDashboard;
    /**
     * Used only after endSocialInvite's online-info update succeeds, to try appending a set-scene
     * entry; null-checked there.
     */
    private ChatMessagesPresenter chatMessagesPresenter;

    public void setChatMessageListView(ChatMessageListView chatMessageListView) {
        this.chatMessageListView = chatMessageListView;
    }

    public void setRealityChatBottomCoverView(RealityChatBottomCoverView realityChatBottomCoverView) {
        this.realityChatBottomCoverView = realityChatBottomCoverView;
    }

    public void setStatusDashboard(StatusDashboardView statusDashboard) {
        this.statusDashboard = statusDashboard;
    }

    public void setChatMessagesPresenter(ChatMessagesPresenter chatMessagesPresenter) {
        this.chatMessagesPresenter = chatMessagesPresenter;
    }


    /**
     * Hands the invite result, companion and cancel runnable to startSocialInvite, which picks the
     * cover or the plain list.
     */
    public void handleSocialInvite(InviteUserSocialVO socialInviteResult, UserCompanionVO companionVO, FromSourceInfo fromSourceInfo, Runnable onCancelListener) {
        startSocialInvite(socialInviteResult, companionVO, onCancelListener);
    }


    /**
     * The source info, when present, decides alone: it broadcasts with its own group id only if it
     * came from an invite, and the invite result is then ignored. Only a null source falls back to
     * the invite result, which must match the overlay's current invite. Example: with no source
     * info, a result for group 12 and the overlay showing group 12, an accept bubble goes to group
     * 12; with the overlay on group 13, nothing is sent.
     */
    public void sendInviteAcceptBroadcastIfNeeded(InviteUserSocialVO socialInviteResult, FromSourceInfo fromSourceInfo) {
        if (null != fromSourceInfo) {
            if (fromSourceInfo.isFromInvite()) {
                RealitySocialChatController.broadcastInviteAcceptMessage(fromSourceInfo.getGroupId());
            }
        } else {
            if (null != socialInviteResult && isHavingReceivedInviting(socialInviteResult.getGroupId())) {
                RealitySocialChatController.broadcastInviteAcceptMessage(socialInviteResult.getGroupId());
            }
        }

    }

    /**
     * True only when an overlay model exists and its group id equals the given one. equals is used
     * because both sides are boxed Long, and == would compare object identity for values outside
     * the small cached range.
     */
    private boolean isHavingReceivedInviting(Long groupId) {
        RealityInviteMessageModel realityInviteMessageModel = RealityInviteOverlayManager.getInstance().getCurrentModel();
        return groupId != null && realityInviteMessageModel != null && groupId.equals(realityInviteMessageModel.getGroupId());
    }

    /**
     * 处理社交邀约，如果是邀约则同步邀约，否则直接结束邀约
     */
    private void startSocialInvite(InviteUserSocialVO socialInviteResult, UserCompanionVO companionVO, Runnable onCancelListener) {
        // Only a WAITING reason counts as an outstanding invite; a null result or any other reason
        // takes the else branch below.
        if (null != socialInviteResult && UserSocialInviteReasonEnum.WAITING.equals(socialInviteResult.getReason())) {
            /*说明已邀约其他人成功,处理标记状态*/
            chatMessageListView.setVisibility(View.INVISIBLE);
            //怪物进来时 邀约中，结束后更新
            LiveInfoUpdater.getInstance().setInviting(true);
            // The companion's given name labels the cover. The listener captures
            // socialInviteResult and onCancelListener, so each callback acts on this invite.
            showRealityChatBottomCover(companionVO.getGivenName(), new RealityChatBottomCoverView.ActionListener() {
                @Override
                public void onTimeout() {
                    // On timeout, an invite with autopilot on is ended here and the chat
                    // continues. Without autopilot, the invite is cancelled on the server and the
                    // cancel runnable runs.
                    if (null != socialInviteResult && socialInviteResult.getAutopilot()) {
                        endSocialInvite();
                    } else {
                        cancelInvite(socialInviteResult.getGroupId(), onCancelListener);
                    }

                }

                @Override
                public void onAutopilotClick() {
                    // The button only works when autopilot is on, and then it does the same as an
                    // autopilot timeout. Otherwise it just shows a toast and leaves the cover up.
                    if (null != socialInviteResult && socialInviteResult.getAutopilot()) {
                        //功能上等同于第一个条件，额外给一个按钮出来
                        endSocialInvite();
                    } else {
                        // The toast is shown on whatever activity ActivityLifecycleManager reports
                        // as current, not on a specific screen.
                        EToast.showCustom(ActivityLifecycleManager.getInstance().getCurrentActivity(), EnjoyApplication.getAppInstance().getString(R.string.user_needs_turn_on), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onCancel() {
                    // A user cancel always goes through cancelInvite, whatever the autopilot
                    // setting.
                    cancelInvite(socialInviteResult.getGroupId(), onCancelListener);
                }
            });
        } else {
            // With no waiting invite, the list is shown and any cover from an earlier invite is
            // removed.
            chatMessageListView.setVisibility(View.VISIBLE);
            hideRealityChatBottomCover();
        }
    }

    /**
     * ## 结束邀约
     */
    public void endSocialInvite() {
        // The cover is hidden and its listener dropped first, so no further timeout or cancel
        // callback can fire for the finished invite.
        hideRealityChatBottomCover();
        chatMessageListView.setVisibility(View.VISIBLE);
        // The inviting flag is cleared before the online-info request is issued.
        LiveInfoUpdater.getInstance().setInviting(false);
        LiveInfoUpdater.getInstance().updateOnlineInfoRequest(new DataCallback<UpdateOnlineInfoVO>() {
            @Override
            public void onSuccess(UpdateOnlineInfoVO data) {
                // The presenter call is posted to the main thread 500 ms later, so the UI work
                // runs on the main thread and not on the callback's thread.
                ThreadUtil.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The presenter is optional because its setter may never have been called.
                        if (chatMessagesPresenter != null) {
                            chatMessagesPresenter.tryMaybeAppendSetSceneEntry();
                        }
                    }
                }, 500L);
            }

            // A failed online-info update leaves the screen as already restored: the list visible
            // and the flag cleared.
            @Override
            public void onError(int errorCode, String msg) {

            }
        });

    }

    /**
     * The name and listener are set before the cover becomes visible, so its callbacks are wired
     * by the time it can be seen.
     */
    public void showRealityChatBottomCover(String companionName, RealityChatBottomCoverView.ActionListener actionListener) {
        if (realityChatBottomCoverView == null) {
            return;
        }
        realityChatBottomCoverView.setCompanionName(companionName);
        realityChatBottomCoverView.setActionListener(actionListener);
        realityChatBottomCoverView.setVisibility(View.VISIBLE);
    }

    /**
     * Setting GONE removes the cover from layout. Clearing the listener drops the captured invite
     * result and cancel runnable held by the view.
     */
    public void hideRealityChatBottomCover() {
        if (realityChatBottomCoverView == null) {
            return;
        }
        realityChatBottomCoverView.setVisibility(View.GONE);
        realityChatBottomCoverView.setActionListener(null);
    }


    /**
     * Counts only VISIBLE; GONE, INVISIBLE or a missing cover all give false.
     */
    public boolean isInviteCoverVisible() {
        return realityChatBottomCoverView != null && realityChatBottomCoverView.getVisibility() == View.VISIBLE;
    }


    /**
     * 取消邀约
     *
     * @param groupId
     */
    private void cancelInvite(Long groupId, Runnable onCancelListener) {
        if (groupId != null) {
            clearUserSocialInviteRequest(groupId, null);
            // The group is expired as well as the invite being cleared, so the pending invite's
            // group does not stay live.
            GroupChatInitRepository.liveGroupExpire(groupId, null);
        }
        if (onCancelListener != null) {
            onCancelListener.run();
        }
    }

    /**
     * Sends the group id in a request body. The result is forwarded to dataCallback only when one
     * is given; cancelInvite passes null, so the outcome is not observed there.
     */
    private void clearUserSocialInviteRequest(Long groupId, DataCallback<Boolean> dataCallback) {
        ClearUserSocialInviteReqVO clearUserSocialInviteReqVO = new ClearUserSocialInviteReqVO();
        clearUserSocialInviteReqVO.setGroupId(groupId);
        RetrofitAPIManager.getInstance().provideClientApi(UserSocialApiService.class)
                .clearUserSocialInvite(clearUserSocialInviteReqVO)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(dataCallback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean data) {
                        if (dataCallback != null) {
                            dataCallback.onSuccess(data);
                        }
                    }
                });
    }


    /**
     * On success, the dashboard is updated and the change is broadcast to groupId, both before the
     * caller's callback runs. On error, only the caller is told, with nothing shown or broadcast.
     * When mood is empty or relatedUserId is null, updateMoodRequest returns at once, so neither
     * callback is ever called.
     */
    public void updateSelfMood(final String mood, final Long relatedUserId, final Long groupId, final DataCallback<Boolean> dataCallback) {
        updateMoodRequest(mood, relatedUserId, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if (statusDashboard != null) {
                    statusDashboard.setMood(mood);
                }
                // The broadcast goes out even if groupId is null; broadcastMoodChangeMessage does
                // not check it.
                broadcastMoodChangeMessage(groupId, mood);
                if (dataCallback != null) {
                    dataCallback.onSuccess(data);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (dataCallback != null) {
                    dataCallback.onError(errorCode, msg);
                }
            }
        });
    }

    /**
     * Empty mood, including null, or a null related user, ends the call with no request and no
     * callback. Otherwise the mood and related user go in the body, and the server's Boolean is
     * passed to dataCallback.
     */
    private void updateMoodRequest(String mood, Long relatedUserId, final DataCallback<Boolean> dataCallback) {
        if (TextUtils.isEmpty(mood) || relatedUserId == null) {
            return;
        }
        UpdateMoodReqVO updateMoodReqVO = new UpdateMoodReqVO();
        updateMoodReqVO.setMood(mood);
        updateMoodReqVO.setRelatedUserId(relatedUserId);
        RetrofitAPIManager.getInstance().provideClientApi(UserSocialApiService.class)
                .updateMood(updateMoodReqVO)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(dataCallback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean data) {
                        if (dataCallback != null) {
                            dataCallback.onSuccess(data);
                        }
                    }
                });
    }


    /**
     * 接受邀约
     */
    private static final String BROADCAST_TYPE_SOCIAL_ACCEPT_INVITE = "SOCIAL_ACCEPT_INVITE";
    /**
     * 拒绝邀约
     */
    private static final String BROADCAST_TYPE_SOCIAL_REJECT_INVITE = "SOCIAL_REJECT_INVITE";

    /**
     * Used as both the notification type and the socialMessageType value by
     * broadcastInviteAutoPilotMessage.
     */
    private static final String BROADCAST_TYPE_SOCIAL_AURO_INVITE = "SOCIAL_AURO_INVITE";

    /**
     * 用户离开
     */
    public static final String BROADCAST_TYPE_SOCIAL_USER_LEAVE = "SOCIAL_USER_LEAVE";

    /**
     * 分钟后离开
     */
    public static final String BROADCAST_TYPE_MINUTE_LEAVE = "MINUTE_LEAVE";
    /**
     * 分钟级回来,用于取消minuteLeave
     */
    public static final String BROADCAST_TYPE_MINUTE_BACK = "MINUTE_BACK";

    /**
     * 关系线变化
     */
    private static final String BROADCAST_TYPE_RELATION_LINE_CHANGE = "RELATIONLINE_CHANGE";

    /**
     * These strings serve as notification types and, for the join message, as the "type"
     * parameter; a receiver compares the exact text.
     */
    public static final String BROADCAST_TYPE_GROUP_STATUS_FINISH = "GROUP_STATUS_FINISH";
    public static final String BROADCAST_TYPE_GROUP_STATUS_TEMP_LEAVE = "GROUP_STATUS_TEMP_LEAVE";
    private static final String BROADCAST_TYPE_GROUP_STATUS_TEMP_ENTER = "GROUP_STATUS_TEMP_ENTER";
    private static final String BROADCAST_TYPE_GROUP_STATUS_PERMANENT_LEAVE = "GROUP_STATUS_PERMANENT_LEAVE";
    public static final String BROADCAST_TYPE_GROUP_STATUS_JOIN = "GROUP_STATUS_JOIN";
    public static final String BROADCAST_TYPE_GROUP_STATUS_KEYBOARD = "GROUP_STATUS_KEYBOARD";

    public static final String BROADCAST_TYPE_MOOD_CHANGE_MESSAGE = "MOOD_CHANGE_MESSAGE";


    /**
     * Each value is the literal key placed in the broadcast params, so editing one changes what
     * every receiver of that broadcast gets.
     */
    private static final String BROADCAST_PARAM_KEY_GROUP_ID = "groupId";
    private static final String BROADCAST_PARAM_KEY_USER_INTER_ID = "userInteractivityId";
    private static final String BROADCAST_PARAM_KEY_INTER_ID = "interactivityId";
    private static final String BROADCAST_PARAM_KEY_SOCIAL_INTER_TYPE = "socialInteractiveType";
    private static final String BROADCAST_PARAM_KEY_INVITE_ACTION_STATE = "invietActionState";
    private static final String BROADCAST_PARAM_KEY_VENUES_IMAGE = "venuesImage";
    private static final String BROADCAST_PARAM_KEY_USER_LOCATION_ID = "userLocationId";
    private static final String BROADCAST_PARAM_KEY_LOCATION_NAME = "locationName";
    private static final String BROADCAST_PARAM_KEY_LOCATION_ID = "locationId";
    private static final String BROADCAST_PARAM_KEY_LOCATION_TYPE = "location";
    private static final String BROADCAST_PARAM_KEY_COMPANION_IMAGE = "companionImage";
    private static final String BROADCAST_PARAM_KEY_OUTFIT_DATA = "changeOutfit";
    private static final String BROADCAST_PARAM_KEY_SHOW_CONTENT = "shwoContent";
    private static final String BROADCAST_PARAM_KEY_VIDEO_ACTION_TYPE = "videoActionType";
    private static final String BROADCAST_PARAM_KEY_SOCIAL_MSG_TYPE = "socialMessageType";
    private static final String BROADCAST_PARAM_KEY_TITLE = "title";
    private static final String BROADCAST_PARAM_KEY_RELATION_LINE = "relationLine";
    private static final String BROADCAST_PARAM_KEY_TYPE = "type";
    private static final String BROADCAST_PARAM_KEY_SENDER_ID = "senderId";
    private static final String BROADCAST_PARAM_KEY_SENDER_NAME = "senderName";
    private static final String BROADCAST_PARAM_KEY_TEST_SEND = "testSend";
    private static final String BROADCAST_PARAM_KEY_USER_ID = "userId";
    private static final String BROADCAST_PARAM_KEY_IS_OPEN = "isOpen";
    private static final String BROADCAST_PARAM_KEY_MOOD = "mood";
    private static final String BROADCAST_PARAM_KEY_USER_NAME = "userName";

    /**
     * The action state is fixed to success, and the map carries only the on/off flag beyond the
     * sender's user id.
     */
    public static void broadcastAutopilotMessage(Long groupId, boolean isOpen) {
        Map<String, Object> normalMap = new HashMap<>();
        normalMap.put(BROADCAST_PARAM_KEY_SOCIAL_INTER_TYPE, ChatInteractiveType.AUTOPILOT_CHANGE.getServerKey());
        normalMap.put(BROADCAST_PARAM_KEY_USER_ID, LoginManager.getInstance().getUserId());
        normalMap.put(BROADCAST_PARAM_KEY_INVITE_ACTION_STATE, ChatInteractiveActionState.success.name());
        normalMap.put(BROADCAST_PARAM_KEY_IS_OPEN, isOpen);
        broadcastInteractiveMessage(groupId, normalMap, null);
    }


    /**
     * The user id is put as returned by LoginManager, not converted to a string, unlike senderId
     * in the bubble broadcasts.
     */
    public static void broadcastInteractionVideoMessage(Long groupId, ChatInteractiveActionState actionState, String videoActionType) {
        Map<String, Object> normalMap = new HashMap<>();
        normalMap.put(BROADCAST_PARAM_KEY_SOCIAL_INTER_TYPE, ChatInteractiveType.INTERACTION_VIDEO.getServerKey());
        normalMap.put(BROADCAST_PARAM_KEY_USER_ID, LoginManager.getInstance().getUserId());
        normalMap.put(BROADCAST_PARAM_KEY_USER_NAME, LoginManager.getInstance().getGivenName());

        normalMap.put(BROADCAST_PARAM_KEY_INVITE_ACTION_STATE, actionState.name());
        normalMap.put(BROADCAST_PARAM_KEY_VIDEO_ACTION_TYPE, videoActionType);
        broadcastInteractiveMessage(groupId, normalMap, null);
    }

    /**
     * One method covers several interaction kinds; the caller's ChatInteractiveType picks the
     * server key sent as socialInteractiveType.
     */
    public static void broadcastHugKissHandMessage(Long groupId, ChatInteractiveActionState actionState, ChatInteractiveType chatInteractiveType, Long userInteractivityId, Long interactivityId) {
        Map<String, Object> normalMap = new HashMap<>();
        normalMap.put(BROADCAST_PARAM_KEY_SOCIAL_INTER_TYPE, chatInteractiveType.getServerKey());
        normalMap.put(BROADCAST_PARAM_KEY_USER_ID, LoginManager.getInstance().getUserId());
        normalMap.put(BROADCAST_PARAM_KEY_USER_NAME, LoginManager.getInstance().getGivenName());
        normalMap.put(BROADCAST_PARAM_KEY_INVITE_ACTION_STATE, actionState.name());
        // A null id is left out, so the key is missing rather than present with a null value.
        if (userInteractivityId != null) {
            normalMap.put(BROADCAST_PARAM_KEY_USER_INTER_ID, userInteractivityId);
        }
        if (interactivityId != null) {
            normalMap.put(BROADCAST_PARAM_KEY_INTER_ID, interactivityId);
        }
        broadcastInteractiveMessage(groupId, normalMap, null);
    }

    /**
     * Location id, user location id and name are always put, even when null. Location type and
     * venue image are added only when present; the type is sent as its enum constant name.
     */
    public static void broadcastVisitMessage(Long groupId, ChatInteractiveActionState actionState, Long locationId, Long userLocationId, String locationName, LocationTypeEnum location, String venuesImage) {
        Map<String, Object> normalMap = new HashMap<>();
        normalMap.put(BROADCAST_PARAM_KEY_SOCIAL_INTER_TYPE, ChatInteractiveType.VISIT.getServerKey());
        normalMap.put(BROADCAST_PARAM_KEY_USER_ID, LoginManager.getInstance().getUserId());
        normalMap.put(BROADCAST_PARAM_KEY_USER_NAME, LoginManager.getInstance().getGivenName());
        normalMap.put(BROADCAST_PARAM_KEY_INVITE_ACTION_STATE, actionState.name());
        normalMap.put(BROADCAST_PARAM_KEY_LOCATION_ID, locationId);
        normalMap.put(BROADCAST_PARAM_KEY_USER_LOCATION_ID, userLocationId);
        normalMap.put(BROADCAST_PARAM_KEY_LOCATION_NAME, locationName);
        if (null != location) {
            normalMap.put(BROADCAST_PARAM_KEY_LOCATION_TYPE, location.name());
        }
        if (!TextUtils.isEmpty(venuesImage)) {
            normalMap.put(BROADCAST_PARAM_KEY_VENUES_IMAGE, venuesImage);
        }
        broadcastInteractiveMessage(groupId, normalMap, null);
    }

    /**
     * The companion image is added only when non-empty, and the outfit only when non-null.
     */
    public static void broadcastOutfitChangeMessage(Long groupId, ChatInteractiveActionState actionState, OutfitItemVO changeOutfitItem, String companionImage) {
        Map<String, Object> normalMap = new HashMap<>();
        normalMap.put(BROADCAST_PARAM_KEY_SOCIAL_INTER_TYPE, ChatInteractiveType.OUTFIT.getServerKey());
        normalMap.put(BROADCAST_PARAM_KEY_USER_ID, LoginManager.getInstance().getUserId());
        normalMap.put(BROADCAST_PARAM_KEY_USER_NAME, LoginManager.getInstance().getGivenName());
        normalMap.put(BROADCAST_PARAM_KEY_INVITE_ACTION_STATE, actionState.name());
        if (!TextUtils.isEmpty(companionImage)) {
            normalMap.put(BROADCAST_PARAM_KEY_COMPANION_IMAGE, companionImage);
        }
        if (null != changeOutfitItem) {
            // The outfit is serialized with the network layer's own Gson and read back as a Map.
            // The nested value is then a plain map with the same field names that Gson writes for
            // the object.
            Gson gson = RetrofitAPIManager.getInstance().createGson();
            String json = gson.toJson(changeOutfitItem);
            Map object = gson.fromJson(json, Map.class);
            normalMap.put(BROADCAST_PARAM_KEY_OUTFIT_DATA, object);
        }
        broadcastInteractiveMessage(groupId, normalMap, null);
    }

    /**
     * The show content is sent only when non-empty; the other fields are always present.
     */
    public static void broadcastBackFriendMessage(Long groupId, ChatInteractiveActionState actionState, String showContent) {
        Map<String, Object> normalMap = new HashMap<>();
        normalMap.put(BROADCAST_PARAM_KEY_SOCIAL_INTER_TYPE, ChatInteractiveType.BACK_FRIEND.getServerKey());
        normalMap.put(BROADCAST_PARAM_KEY_USER_ID, LoginManager.getInstance().getUserId());
        normalMap.put(BROADCAST_PARAM_KEY_USER_NAME, LoginManager.getInstance().getGivenName());
        normalMap.put(BROADCAST_PARAM_KEY_INVITE_ACTION_STATE, actionState.name());
        if (!TextUtils.isEmpty(showContent)) {
            normalMap.put(BROADCAST_PARAM_KEY_SHOW_CONTENT, showContent);
        }
        broadcastInteractiveMessage(groupId, normalMap, null);
    }

    /**
     * Carries only the sender and the action state under the BREAK_UP key.
     */
    public static void broadcastBreakupMessage(Long groupId, ChatInteractiveActionState actionState) {
        Map<String, Object> normalMap = new HashMap<>();
        normalMap.put(BROADCAST_PARAM_KEY_SOCIAL_INTER_TYPE, ChatInteractiveType.BREAK_UP.getServerKey());
        normalMap.put(BROADCAST_PARAM_KEY_USER_ID, LoginManager.getInstance().getUserId());
        normalMap.put(BROADCAST_PARAM_KEY_USER_NAME, LoginManager.getInstance().getGivenName());
        normalMap.put(BROADCAST_PARAM_KEY_INVITE_ACTION_STATE, actionState.name());
        broadcastInteractiveMessage(groupId, normalMap, null);
    }

    /**
     * Same fields as the breakup message, under the GHOST key.
     */
    public static void broadcastGhostMessage(Long groupId, ChatInteractiveActionState actionState) {
        Map<String, Object> normalMap = new HashMap<>();
        normalMap.put(BROADCAST_PARAM_KEY_SOCIAL_INTER_TYPE, ChatInteractiveType.GHOST.getServerKey());
        normalMap.put(BROADCAST_PARAM_KEY_USER_ID, LoginManager.getInstance().getUserId());
        normalMap.put(BROADCAST_PARAM_KEY_USER_NAME, LoginManager.getInstance().getGivenName());
        normalMap.put(BROADCAST_PARAM_KEY_INVITE_ACTION_STATE, actionState.name());
        broadcastInteractiveMessage(groupId, normalMap, null);
    }

    /**
     * Every interactive broadcast shares one notification type and the CONVERSATION channel; the
     * kind of interaction is told apart only by the socialInteractiveType param. The outcome goes
     * to dataCallback when it is non-null; every caller in this class passes null.
     */
    private static void broadcastInteractiveMessage(Long groupId, Map<String, Object> map, final DataCallback<Boolean> dataCallback) {

        BroadcastReqVO broadcastReqVO = new BroadcastReqVO();
        broadcastReqVO.setGroupId(groupId);
        String notificationType = "SOCIAL_CHAT_INTERACTIVE";
        broadcastReqVO.setNotificationType(notificationType);
        broadcastReqVO.setChannel(NotificationChannelEnum.CONVERSATION);
        // The groupId param is written here and replaces any earlier value. A null map is sent as
        // null params with no group id inside.
        if (map != null) {
            map.put("groupId", groupId);
        }
        broadcastReqVO.setParams(map);
        RetrofitAPIManager.getInstance().provideClientApi(UserApiService.class)
                .broadcast(broadcastReqVO)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(dataCallback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean data) {
                        if (dataCallback != null) {
                            dataCallback.onSuccess(data);
                        }
                    }
                });
    }


    /**
     * 广播拒绝邀约
     *
     * @param groupId
     */
    public static void broadcastInviteRejectMessage(Long groupId) {
        Map<String, Object> normalMap = new HashMap<>();
        normalMap.put(BROADCAST_PARAM_KEY_SOCIAL_MSG_TYPE, BROADCAST_TYPE_SOCIAL_REJECT_INVITE);
        normalMap.put(BROADCAST_PARAM_KEY_SENDER_ID, String.valueOf(LoginManager.getInstance().getUserId()));
        normalMap.put(BROADCAST_PARAM_KEY_SENDER_NAME, LoginManager.getInstance().getGivenName());
        normalMap.put(BROADCAST_PARAM_KEY_GROUP_ID, groupId);
        broadcastBubbleMessage(BROADCAST_TYPE_SOCIAL_REJECT_INVITE, groupId, normalMap, null);
    }

    /**
     * 广播邀约成功
     *
     * @param groupId
     */
    public static void broadcastInviteAcceptMessage(Long groupId) {
        Map<String, Object> normalMap = new HashMap<>();
        normalMap.put(BROADCAST_PARAM_KEY_SOCIAL_MSG_TYPE, BROADCAST_TYPE_SOCIAL_ACCEPT_INVITE);
        normalMap.put(BROADCAST_PARAM_KEY_SENDER_ID, String.valueOf(LoginManager.getInstance().getUserId()));
        normalMap.put(BROADCAST_PARAM_KEY_SENDER_NAME, LoginManager.getInstance().getGivenName());
        normalMap.put(BROADCAST_PARAM_KEY_GROUP_ID, groupId);
        broadcastBubbleMessage(BROADCAST_TYPE_SOCIAL_ACCEPT_INVITE, groupId, normalMap, null);

    }

    /**
     * 广播已经开启自动邀约
     *
     * @param groupId
     */
    public static void broadcastInviteAutoPilotMessage(Long groupId) {
        Map<String, Object> normalMap = new HashMap<>();
        normalMap.put(BROADCAST_PARAM_KEY_SOCIAL_MSG_TYPE, BROADCAST_TYPE_SOCIAL_AURO_INVITE);
        normalMap.put(BROADCAST_PARAM_KEY_SENDER_ID, String.valueOf(LoginManager.getInstance().getUserId()));
        normalMap.put(BROADCAST_PARAM_KEY_SENDER_NAME, LoginManager.getInstance().getGivenName());
        normalMap.put(BROADCAST_PARAM_KEY_GROUP_ID, groupId);
        broadcastBubbleMessage(BROADCAST_TYPE_SOCIAL_AURO_INVITE, groupId, normalMap, null);

    }

    /**
     * 广播 用户离开
     *
     * @param groupId
     */
    public static void broadcastSocialUserLeave(Long groupId) {
        if (groupId == null) {
            return;
        }
        Map<String, Object> normalMap = new HashMap<>();
        normalMap.put(BROADCAST_PARAM_KEY_SOCIAL_MSG_TYPE, BROADCAST_TYPE_SOCIAL_USER_LEAVE);
        normalMap.put(BROADCAST_PARAM_KEY_SENDER_ID, String.valueOf(LoginManager.getInstance().getUserId()));
        normalMap.put(BROADCAST_PARAM_KEY_SENDER_NAME, LoginManager.getInstance().getGivenName());
        normalMap.put(BROADCAST_PARAM_KEY_GROUP_ID, groupId);
        broadcastBubbleMessage(BROADCAST_TYPE_SOCIAL_USER_LEAVE, groupId, normalMap, null);

    }

    /**
     * 广播 分钟级离开
     *
     * @param groupId
     */
    public static void broadcastMinuteLeave(Long groupId, long acceptId) {
        if (groupId == null) {
            return;
        }
        Map<String, Object> normalMap = new HashMap<>();
        normalMap.put(BROADCAST_PARAM_KEY_SOCIAL_MSG_TYPE, BROADCAST_TYPE_MINUTE_LEAVE);
        normalMap.put(BROADCAST_PARAM_KEY_SENDER_ID, String.valueOf(LoginManager.getInstance().getUserId()));
        normalMap.put(BROADCAST_PARAM_KEY_SENDER_NAME, LoginManager.getInstance().getGivenName());
        normalMap.put(BROADCAST_PARAM_KEY_GROUP_ID, groupId);
        normalMap.put("acceptId", String.valueOf(acceptId));
        broadcastBubbleMessage(BROADCAST_TYPE_MINUTE_LEAVE, groupId, normalMap, null);

    }

    /**
     * 广播 分钟级离开后恢复
     *
     * @param groupId
     */
    public static void broadcastMinuteBack(Long groupId) {
        if (groupId == null) {
            return;
        }
        Map<String, Object> normalMap = new HashMap<>();
        normalMap.put(BROADCAST_PARAM_KEY_SOCIAL_MSG_TYPE, BROADCAST_TYPE_MINUTE_BACK);
        normalMap.put(BROADCAST_PARAM_KEY_SENDER_ID, String.valueOf(LoginManager.getInstance().getUserId()));
        normalMap.put(BROADCAST_PARAM_KEY_SENDER_NAME, LoginManager.getInstance().getGivenName());
        normalMap.put(BROADCAST_PARAM_KEY_GROUP_ID, groupId);
        broadcastBubbleMessage(BROADCAST_TYPE_MINUTE_BACK, groupId, normalMap, null);

    }

    /**
     * Callers pass the same string as notificationType and as socialMessageType, so both name the
     * event. Params go out as given, with no groupId added.
     */
    private static void broadcastBubbleMessage(String notificationType, Long groupId, Map<String, Object> param, final DataCallback<Boolean> dataCallback) {
        BroadcastReqVO broadcastReqVO = new BroadcastReqVO();
        broadcastReqVO.setGroupId(groupId);
        broadcastReqVO.setNotificationType(notificationType);
        broadcastReqVO.setChannel(NotificationChannelEnum.BUBBLE);
        broadcastReqVO.setParams(param);
        RetrofitAPIManager.getInstance().provideClientApi(UserApiService.class).broadcast(broadcastReqVO)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(dataCallback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean data) {
                        if (dataCallback != null) {
                            dataCallback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * 广播 加入消息
     *
     * @param groupId
     */
    public static void broadcastGroupJoinMessage(Long groupId) {
        Map<String, Object> normalMap = new HashMap<>();
        normalMap.put(BROADCAST_PARAM_KEY_TITLE, EnjoyApplication.getAppInstance().getString(R.string.someone_join_tips, LoginManager.getInstance().getGivenName()));
        normalMap.put(BROADCAST_PARAM_KEY_SENDER_ID, String.valueOf(LoginManager.getInstance().getUserId()));
        normalMap.put(BROADCAST_PARAM_KEY_SENDER_NAME, LoginManager.getInstance().getGivenName());
        normalMap.put(BROADCAST_PARAM_KEY_GROUP_ID, groupId);
        // The join status travels both as notificationType and under the "type" key; there is no
        // socialMessageType here.
        normalMap.put(BROADCAST_PARAM_KEY_TYPE, BROADCAST_TYPE_GROUP_STATUS_JOIN);
        broadcastGroupMessage(BROADCAST_TYPE_GROUP_STATUS_JOIN, groupId, normalMap, null);
    }

    /**
     * Builds the same BUBBLE-channel request as broadcastBubbleMessage; only
     * broadcastGroupJoinMessage calls it here.
     */
    private static void broadcastGroupMessage(String notificationType, Long groupId, Map<String, Object> param, final DataCallback<Boolean> dataCallback) {
        BroadcastReqVO broadcastReqVO = new BroadcastReqVO();
        broadcastReqVO.setGroupId(groupId);
        broadcastReqVO.setNotificationType(notificationType);
        broadcastReqVO.setChannel(NotificationChannelEnum.BUBBLE);
        broadcastReqVO.setParams(param);
        RetrofitAPIManager.getInstance().provideClientApi(UserApiService.class).broadcast(broadcastReqVO)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(dataCallback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean data) {
                        if (dataCallback != null) {
                            dataCallback.onSuccess(data);
                        }
                    }
                });
    }


    /**
     * 广播关系变化
     */
    public static void broadcastRelationLineChangeMessage(Long groupId, RelationLineEnum relationLine) {
        if (relationLine == null) {
            return;
        }
        Map<String, Object> normalMap = new HashMap<>();
        normalMap.put(BROADCAST_PARAM_KEY_SOCIAL_MSG_TYPE, BROADCAST_TYPE_RELATION_LINE_CHANGE);
        normalMap.put(BROADCAST_PARAM_KEY_SENDER_ID, String.valueOf(LoginManager.getInstance().getUserId()));
        normalMap.put(BROADCAST_PARAM_KEY_SENDER_NAME, LoginManager.getInstance().getGivenName());
        normalMap.put(BROADCAST_PARAM_KEY_GROUP_ID, groupId);
        normalMap.put(BROADCAST_PARAM_KEY_RELATION_LINE, relationLine.name());
        normalMap.put(BROADCAST_PARAM_KEY_TEST_SEND, 909090);
        broadcastBubbleMessage(BROADCAST_TYPE_RELATION_LINE_CHANGE, groupId, normalMap, null);

    }


    /**
     * 广播 Mood变化
     *
     * @param groupId
     * @param mood
     */
    public static void broadcastMoodChangeMessage(Long groupId, String mood) {
        Map<String, Object> normalMap = new HashMap<>();
        normalMap.put(BROADCAST_PARAM_KEY_GROUP_ID, groupId);
        normalMap.put(BROADCAST_PARAM_KEY_USER_ID, LoginManager.getInstance().getUserId());
        normalMap.put(BROADCAST_PARAM_KEY_MOOD, mood);
        broadcastConversationMessage(BROADCAST_TYPE_MOOD_CHANGE_MESSAGE, groupId, normalMap, null);
    }

    /**
     * Unlike broadcastInteractiveMessage, the notification type comes from the caller and the map
     * is sent as given, so the caller must put groupId in itself.
     */
    private static void broadcastConversationMessage(String notificationType, Long groupId, Map<String, Object> normalMap, DataCallback<Boolean> dataCallback) {
        BroadcastReqVO broadcastReqVO = new BroadcastReqVO();
        broadcastReqVO.setGroupId(groupId);
        broadcastReqVO.setNotificationType(notificationType);
        broadcastReqVO.setChannel(NotificationChannelEnum.CONVERSATION);
        broadcastReqVO.setParams(normalMap);

        RetrofitAPIManager.getInstance().provideClientApi(UserApiService.class).broadcast(broadcastReqVO)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(dataCallback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean data) {
                        if (dataCallback != null) {
                            dataCallback.onSuccess(data);
                        }
                    }
                });
    }
}
