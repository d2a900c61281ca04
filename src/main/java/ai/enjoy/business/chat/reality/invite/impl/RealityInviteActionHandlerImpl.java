/*
 * Carries out the user's response to a reality invite card: accept, reject or autopilot. Accept is
 * routed by case. A plain invite is confirmed with the server and opens a private place chat, and
 * live-group cases join the invite's existing group. Invites received while already chatting
 * either turn the current private chat into a group or pull the inviter into the group chat that
 * is open. Each server step shows the global loading indicator first and hides it in every
 * callback branch, and the chat screen opens only after the server step succeeds. Reject and
 * autopilot only broadcast a message keyed by the invite's group id.
 */
package ai.enjoy.business.chat.reality.invite.impl;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.FromSourceInfo;
import ai.enjoy.business.chat.PlaceChatHelper;
import ai.enjoy.business.chat.RealitySocialChatController;
import ai.enjoy.business.chat.groupchat.GroupChatManager;
import ai.enjoy.business.chat.reality.handler.RealityInviteHandler;
import ai.enjoy.business.chat.reality.invite.enums.RealityInviteAcceptCase;
import ai.enjoy.business.chat.reality.invite.enums.RealityInviteAutoCase;
import ai.enjoy.business.chat.widget.reality.invite.RealityInviteActionHandler;
import ai.enjoy.business.chat.widget.reality.invite.RealityInviteMessageModel;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.UserSocialInviteReasonEnum;
import ai.enjoy.net.api.companion.BizResultVO;
import ai.enjoy.net.api.cultivation.UserSocialApiService;
import ai.enjoy.net.api.user.AddToUserSocialReqVO;
import ai.enjoy.net.api.user.ReceiveUserSocialReqVO;
import ai.enjoy.net.api.user.ReceiveUserSocialVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvishew.xlog.XLog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Social invite action handler implementation
 * Handle social accept, group-chat, auto-pilot actions
 */
public class RealityInviteActionHandlerImpl implements RealityInviteActionHandler {
    private static final String TAG = "RealityInviteActionHandlerImpl";

    /**
     * Dispatches on the case chosen by the caller, and the three live-group cases share one path.
     * The two in-chat cases need a live current activity and do nothing at all, without logging,
     * when it is missing, finishing or destroyed.
     */
    @Override
    public void onAccept(RealityInviteAcceptCase acceptCase, RealityInviteMessageModel messageModel) {
        XLog.tag(TAG).d("onAccept: acceptCase=%s | groupId=%s",
                acceptCase.name(), String.valueOf(messageModel.getGroupId()));

        switch (acceptCase) {
            case NORMAL -> {
                acceptInviteAndStartPrivateChat(messageModel.getGroupId(), messageModel);
            }
            case LIVE_GROUP_FROM_OUTSIDE_CHAT,
                    LIVE_GROUP_FROM_GROUP_CHAT,
                    LIVE_GROUP_FROM_PRIVATE_CHAT -> {
                acceptInviteAndJoinGroupChat(messageModel.getGroupId(), messageModel);
            }
            // Despite the case name, the target method re-checks the live chat state and may fall
            // back to the group-chat or private-chat path.
            case IN_PRIVATE_CHAT -> {
                Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
                if (activity!=null && !activity.isFinishing() && !activity.isDestroyed()){
                    acceptInviteAndStartGroupChat(activity, messageModel.getGroupId(), messageModel);
                }
            }
            // Here the inviter is pulled into the group chat that is currently open.
            case IN_GROUP_CHAT -> {
                Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
                if (activity!=null && !activity.isFinishing() && !activity.isDestroyed()){
                    acceptInviteAndForcePullInviter(activity, messageModel.getGroupId(), messageModel);
                }
            }
        }
    }

    @Override
    public void onReject(RealityInviteMessageModel messageModel) {
        XLog.tag(TAG).d("onReject: groupId=%s", String.valueOf(messageModel.getGroupId()));
        RealitySocialChatController.broadcastInviteRejectMessage(messageModel.getGroupId());
    }

    /**
     * autoCase only affects the log, so both autopilot cases broadcast the same message.
     */
    @Override
    public void onAutopilot(RealityInviteAutoCase autoCase, RealityInviteMessageModel messageModel) {
        XLog.tag(TAG).d("onAutopilot: autoCase=%s | groupId=%s",
                autoCase.name(), String.valueOf(messageModel.getGroupId()));
        RealitySocialChatController.broadcastInviteAutoPilotMessage(messageModel.getGroupId());
    }

    /**
     * Confirms the invite with the server, then opens a private place chat on a READY reason, or
     * lets RealityInviteHandler handle any other reason with the inviter's display name. A null
     * group id or an unusable current activity ends the call before loading is shown, so there is
     * nothing to hide.
     */
    private void acceptInviteAndStartPrivateChat(Long groupId, RealityInviteMessageModel inviteMsgModel) {
        if (groupId == null) return;

        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            XLog.tag(TAG).e("acceptInviteAndStartPrivateChat: activity is unavailable");
            return;
        }

        GlobalLoadingHelper.showLoading(activity);

        // The activity captured here is the one reused for navigation, the error handler and
        // toasts when the response arrives.
        receiveUserSocialRequest(LoginManager.getInstance().getUserId(), groupId, new DataCallback<ReceiveUserSocialVO>() {
            @Override
            public void onSuccess(ReceiveUserSocialVO receiveVO) {
                GlobalLoadingHelper.hideLoading();

                // The constant-first equals lets a null reason fall into the error branch instead
                // of throwing. The READY branch passes true as isReceivedInvite.
                if (UserSocialInviteReasonEnum.READY.equals(receiveVO.getReason())) {
                    // navigate into chat room
                    navToPlaceChat(activity, true, groupId, inviteMsgModel);
                } else {
                    // hit error user accepted the invite
                    RealityInviteHandler realityInviteHandler = new RealityInviteHandler(activity);
                    realityInviteHandler.handleInviteError(receiveVO.getReason(), inviteMsgModel.getDisplayName());
                }
            }

            @Override
            public void onError(int code, String msg) {
                GlobalLoadingHelper.hideLoading();
                EToast.showCustom(activity, msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Receive social-user from group-invite session
     */
    public void receiveUserSocialRequest(Long inviterUserId, Long groupId, DataCallback<ReceiveUserSocialVO> callback) {
        // Builds the request from the two ids and sends it asynchronously. Only the success path
        // is overridden here, handing the unwrapped data to callback. CommonCallback receives the
        // same callback for everything else.
        ReceiveUserSocialReqVO receiveSocialReqVO = new ReceiveUserSocialReqVO();
        receiveSocialReqVO.setInviteUserId(inviterUserId);
        receiveSocialReqVO.setGroupId(groupId);
        RetrofitAPIManager.getInstance().provideClientApi(UserSocialApiService.class)
                .receiveUserSocial(receiveSocialReqVO)
                .enqueue(new CommonCallback<BaseResponse<ReceiveUserSocialVO>, ReceiveUserSocialVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<ReceiveUserSocialVO>> call, Response<BaseResponse<ReceiveUserSocialVO>> response, ReceiveUserSocialVO data) {
                        // A null callback is allowed and simply fires the request without
                        // listening.
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * Joins the invite's existing group and then opens it. A failure only hides the loading
     * indicator and shows no toast. The activity used for navigation is looked up again when the
     * join completes, through the overload without an activity.
     */
    private void acceptInviteAndJoinGroupChat(Long groupId, RealityInviteMessageModel inviteMsgModel) {
        if (groupId == null) return;

        GlobalLoadingHelper.showLoading(ActivityLifecycleManager.getInstance().getCurrentActivity(), true);

        GroupChatManager.getInstance().inviteJoin(groupId, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean res) {
                GlobalLoadingHelper.hideLoading();
                // false is passed as isReceivedInvite here, while the private-chat path passes
                // true.
                navToPlaceChat(false, groupId, inviteMsgModel);
            }

            @Override
            public void onError(int code, String msg) {
                GlobalLoadingHelper.hideLoading();
            }
        });
    }

    /**
     * 在私聊聊天中时，收到群聊邀请时，接受邀请并创建群聊
     */
    private void acceptInviteAndStartGroupChat(Activity activity, Long groupId, RealityInviteMessageModel inviteMsgModel) {
        // Without a current PlaceChatHelper the accept is dropped silently, before any loading is
        // shown.
        if (groupId == null) return;
        PlaceChatHelper placeChatHelper = PlaceChatHelper.getCurrentPlaceChatHelper();
        if (placeChatHelper == null) {
            return;
        }
        // Only this branch creates a group, and order matters. The invite is first recorded on the
        // server, and only a TRUE result goes on to create a group with the current private
        // partner and the inviter.
        if (placeChatHelper.isInPrivateChat()) {
            GlobalLoadingHelper.showLoading(activity);
            // 群聊邀请 落库
            addToUserSocialRequest(inviteMsgModel.getUserId(), groupId, new DataCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean addRes) {
                    // Boolean.TRUE.equals treats null and false alike, and both end in the
                    // "already chatting with your autopilot" toast.
                    if (Boolean.TRUE.equals(addRes)) {
                        // 群聊落库成功
                        if (placeChatHelper.getPlaceInfoProvider() == null) {
                            // createGroupFromPrivateChat takes the place info provider, so a
                            // missing provider stops here once loading has been cleared.
                            GlobalLoadingHelper.hideLoading();
                            XLog.tag(TAG).d("acceptInviteAndStartGroupChat: addToUserSocialRequest success, but getPlaceInfoProvider is null");
                            return;
                        }

                        // 与当前私聊的用户 发起群聊
                        GroupChatManager.getInstance().createGroupFromPrivateChat(
                                getCurrentPrivateUserId(placeChatHelper),
                                inviteMsgModel, placeChatHelper.getPlaceInfoProvider(), new DataCallback<Long>() {
                                    @Override
                                    public void onSuccess(Long newGroupID) {
                                        GlobalLoadingHelper.hideLoading();
                                        // Navigation goes to the newly created group id, not to
                                        // the invite's groupId.
                                        navToPlaceChat(false, newGroupID, inviteMsgModel);
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        // Errors while creating the group only clear the loading
                                        // indicator.
                                        GlobalLoadingHelper.hideLoading();
                                    }
                                }
                        );
                    } else {
                        GlobalLoadingHelper.hideLoading();
                        // 群聊落库 失败
                        EToast.showCustom(activity, String.format("%s is already chatting with your autopilot!", getFullName(inviteMsgModel)),
                                Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    GlobalLoadingHelper.hideLoading();
                    // 群聊落库 失败
                    EToast.showCustom(activity, msg, Toast.LENGTH_SHORT);
                }
            });
        } else if (placeChatHelper.isInGroupChat()) {
            // 群聊中 收到其他用户的 群聊邀请： 强制入群
            acceptInviteAndForcePullInviter(activity, groupId, inviteMsgModel);
        } else {
            // 处在聊天状态之前 收到其他用户的 群聊邀请： 做用户私聊接受处理
            acceptInviteAndStartPrivateChat(groupId, inviteMsgModel);
        }
    }

    /**
     * Returns the partner's user id only while a private chat is open and chat info is present.
     * Otherwise it returns null, which is passed on as-is to createGroupFromPrivateChat.
     */
    private Long getCurrentPrivateUserId(PlaceChatHelper placeChatHelper) {
        if (placeChatHelper == null) return null;
        if (placeChatHelper.isInPrivateChat() && placeChatHelper.getChatInfoProvider() != null) {
            return placeChatHelper.getChatInfoProvider().targetUserId();
        }
        return null;
    }

    /**
     * Group counterpart of getCurrentPrivateUserId: it returns null unless a group chat is open
     * and chat info is present.
     */
    private Long getCurrentChatGroupId(PlaceChatHelper placeChatHelper) {
        if (placeChatHelper == null) return null;
        if (placeChatHelper.isInGroupChat() && placeChatHelper.getChatInfoProvider() != null) {
            return placeChatHelper.getChatInfoProvider().getGroupId();
        }
        return null;
    }

    /**
     * Records the invite on the server. Unlike receiveUserSocialRequest, the request is sent as a
     * query map. Callers treat the Boolean result as success only when it is TRUE.
     */
    private void addToUserSocialRequest(Long inviterUserId, Long groupId, DataCallback<Boolean> callback) {
        AddToUserSocialReqVO addToUserSocialReqVO = new AddToUserSocialReqVO();
        addToUserSocialReqVO.setGroupId(groupId);
        addToUserSocialReqVO.setInviterUserId(inviterUserId);
        RetrofitAPIManager.getInstance().provideClientApi(UserSocialApiService.class)
                .addToUserSocial(addToUserSocialReqVO.toQueryMap())
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * 接受邀请后， 强制 拉邀请人进群； 场景：处在房间里，并且是群聊ing
     */
    private void acceptInviteAndForcePullInviter(Activity activity, Long groupId, RealityInviteMessageModel inviteMsgModel) {
        // A missing PlaceChatHelper ends the call silently, before any loading is shown.
        PlaceChatHelper placeChatHelper = PlaceChatHelper.getCurrentPlaceChatHelper();
        if (placeChatHelper != null) {
            GlobalLoadingHelper.showLoading(activity);
            // 群聊邀请 落库
            addToUserSocialRequest(inviteMsgModel.getUserId(), groupId, new DataCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean addRes) {
                    if (Boolean.TRUE.equals(addRes)) {
                        // 群聊落库成功, 强制入群
                        GroupChatManager.getInstance().forceUserJoinRequest(inviteMsgModel.getUserId(), getCurrentChatGroupId(placeChatHelper), new DataCallback<BizResultVO>() {
                            @Override
                            public void onSuccess(BizResultVO data) {
                                // No navigation follows, so the user stays on the current screen.
                                GlobalLoadingHelper.hideLoading();
                            }

                            @Override
                            public void onError(int code, String msg) {
                                GlobalLoadingHelper.hideLoading();
                                EToast.showCustom(activity, msg, Toast.LENGTH_SHORT);
                            }
                        });
                    } else {
                        GlobalLoadingHelper.hideLoading();
                        // 群聊落库 失败
                        EToast.showCustom(activity, String.format("%s is already chatting with your autopilot!", getFullName(inviteMsgModel)), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    GlobalLoadingHelper.hideLoading();
                    EToast.showCustom(activity, msg, Toast.LENGTH_SHORT);
                }
            });
        }
    }


    /**
     * Convenience overload that resolves the activity when it is called, which for asynchronous
     * callers means when the response arrives.
     */
    public void navToPlaceChat(boolean isReceivedInvite, Long groupId, RealityInviteMessageModel inviteMsgModel) {
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        navToPlaceChat(activity, isReceivedInvite, groupId, inviteMsgModel);
    }

    /**
     * Opens the place the invite points to, tagged as an INVITE source carrying the given group
     * id. The user location id is passed only for HOME places and null otherwise. The inviter's id
     * fills both user lists, and List.of rejects null elements, so the model must carry a non-null
     * user id.
     */
    public void navToPlaceChat(Activity activity, boolean isReceivedInvite, Long groupId, RealityInviteMessageModel inviteMsgModel) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            XLog.tag(TAG).e("navToPlaceChat: activity is unavailable");
            return;
        }
        PlaceTypeEnum placeType = PlaceTypeEnum.fromServerKey(inviteMsgModel.getLocationType());

        FromSourceInfo fromSourceInfo = new FromSourceInfo(inviteMsgModel.getUserId(), FromSourceInfo.SourceType.INVITE, isReceivedInvite);
        fromSourceInfo.setGroupId(groupId);

        // Router nav into place chat room
        RouterNav.launchPlaceActivity(
                activity,
                placeType,
                inviteMsgModel.getLocationId(),
                PlaceTypeEnum.HOME.equals(placeType) ? inviteMsgModel.getUserLocationId() : null,
                inviteMsgModel.getRoomId(),
                List.of(inviteMsgModel.getUserId()),
                List.of(inviteMsgModel.getUserId()),
                fromSourceInfo,
                null
        );
    }

    /**
     * Joins the given and family names with one space only when both are non-empty. For example,
     * given "X" and family "Y" give "X Y", only family "Y" gives "Y", and both empty give an empty
     * string.
     */
    private String getFullName(RealityInviteMessageModel inviteMsgModel) {
        String givenName = inviteMsgModel.getGivenName();
        String familyName = inviteMsgModel.getFamilyName();
        String res = "";
        if (!TextUtils.isEmpty(givenName)) {
            res = res + givenName;
        }
        if (!TextUtils.isEmpty(familyName)) {
            if (!TextUtils.isEmpty(res)) {
                res += " " + familyName;
            } else {
                res += familyName;
            }
        }
        return res;
    }
}
