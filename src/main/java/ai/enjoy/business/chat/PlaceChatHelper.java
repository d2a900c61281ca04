/*
 * Routes one chat screen between a private chat controller and a group chat controller. init binds
 * each controller to its own layout, and the paired setters feed both the same providers, views
 * and callbacks. entryInfo holds how the next chat was entered; showing a chat area clears it, and
 * so do launch failures. isInGroupChat, groupId and userInteractivityId record a pending or active
 * group chat. That state decides where back presses, activity results and resume events go.
 * dispose tears down both controllers and resets this state.
 */
package ai.enjoy.business.chat;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.groupchat.GroupChatManager;
import ai.enjoy.business.chat.groupchat.PlaceGroupChatController;
import ai.enjoy.business.chat.privatechat.PlacePrivateChatController;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatMessagesPresenter;
import ai.enjoy.business.chat.widget.input.ChatVoiceRecordView;
import ai.enjoy.business.ugc.place.PlaceViewProvider;
import ai.enjoy.business.ugc.place.base.PlaceView;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.LiveGroupVO;
import ai.enjoy.net.api.user.InviteUserSocialVO;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.giftanim.GiftAnimationView;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvishew.xlog.XLog;

/**
 * Place场景下的聊天入口，管理私聊与群聊
 *
 * @see PlacePrivateChatController
 * @see PlaceGroupChatController
 */
public class PlaceChatHelper {

    private static final String TAG = "PlaceChatHelper";

    /**
     * Checked in onActivityResult, where a RESULT_OK reply carrying a positive group id switches
     * this helper into group mode.
     */
    public static final int REQUEST_CODE_GROUP_CHAT_INIT = 2001;

    /**
     * Set while a group chat is pending or shown, even while the private chat area is still open.
     * The isInGroupChat() method asks something else: whether the group controller's chat is
     * active.
     */
    private boolean isInGroupChat = false;

    private PlaceInfoProvider placeInfoProvider;

    private final PlacePrivateChatController privateChatController = new PlacePrivateChatController();
    private final PlaceGroupChatController groupChatController = new PlaceGroupChatController();

    /**
     * Target of the pending group chat. It is cleared to null on validation failure or dispose,
     * but set to 0 when the group chat area backs out.
     */
    private Long groupId;
    private Long userInteractivityId;

    /**
     * Entry info for the next chat launch, set through setEntryInfo and handed to whichever
     * controller shows its area.
     */
    private FromSourceInfo entryInfo;

    /**
     * Returns null unless the current activity is still active and implements IChatLauncher.
     */
    public static PlaceChatHelper getCurrentPlaceChatHelper() {
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (UIUtil.isActivityActive(activity) && activity instanceof IChatLauncher) {
            return ((IChatLauncher) activity).getPlaceChatHelper();
        }
        return null;
    }

    /**
     * Binds each controller to its own parent layout in the same activity; the setters below then
     * give both controllers the same shared objects.
     */
    public void init(Activity chatActivity, RelativeLayout privateChatAreaParent, RelativeLayout groupChatAreaParent) {
        privateChatController.init(chatActivity, privateChatAreaParent);
        groupChatController.init(chatActivity, groupChatAreaParent);
    }

    public void setMessageListUnderlyingView(View underlyingView) {
        privateChatController.setMessageListUnderlyingView(underlyingView);
        groupChatController.setMessageListUnderlyingView(underlyingView);
    }

    /**
     * Kept here as well, so getPlaceInfoProvider can return it without asking a controller.
     */
    public void setPlaceInfoProvider(PlaceInfoProvider placeInfoProvider) {
        this.placeInfoProvider = placeInfoProvider;

        privateChatController.setPlaceInfoProvider(this.placeInfoProvider);
        groupChatController.setPlaceInfoProvider(this.placeInfoProvider);
    }

    public void setRecordOverlay(ChatVoiceRecordView chatVoiceRecordView) {
        privateChatController.setRecordOverlay(chatVoiceRecordView);
        groupChatController.setRecordOverlay(chatVoiceRecordView);
    }

    public void setGiftAnimationView(GiftAnimationView giftAnimationView) {
        privateChatController.setGiftAnimationView(giftAnimationView);
        groupChatController.setGiftAnimationView(giftAnimationView);
    }

    /**
     * The outer listener is wrapped rather than passed through, so this helper can reroute back
     * presses before the caller hears of them.
     */
    public void setChatAreaActionListener(PlaceChatBaseController.ChatAreaActionListener chatAreaActionListener) {

        if (privateChatController != null) {
            // On a private back press with a group chat pending, the group area opens with the
            // stored ids and entry. Otherwise the outer listener receives the back event.
            privateChatController.setChatAreaActionListener(new PlaceChatBaseController.ChatAreaActionListener() {
                @Override
                public void onBack(Long userId, Long groupId) {
                    if(isInGroupChat) {
                        doLaunchGroupChat(PlaceChatHelper.this.groupId,
                                PlaceChatHelper.this.userInteractivityId,
                                PlaceChatHelper.this.entryInfo);
                    } else {
                        if(chatAreaActionListener != null){
                            chatAreaActionListener.onBack(userId, groupId);
                        }

                    }

                }
            });

        }

        if (groupChatController != null) {
            // Clears the group state before notifying, so later back presses, activity results and
            // resume events go to the private controller.
            groupChatController.setChatAreaActionListener(new PlaceChatBaseController.ChatAreaActionListener() {
                @Override
                public void onBack(Long userId, Long groupId) {
                    isInGroupChat = false;
                    PlaceChatHelper.this.groupId = 0l;
                    PlaceChatHelper.this.userInteractivityId = 0l;
                    if(chatAreaActionListener != null){
                        chatAreaActionListener.onBack(userId, groupId);
                    }
                }
            });

        }

    }
    public void setPlaceViewProvider(PlaceViewProvider placeViewProvider) {
        privateChatController.setPlaceViewProvider(placeViewProvider);
        groupChatController.setPlaceViewProvider(placeViewProvider);
    }

    public void setHandleImageMessageCallback(ChatMessagesPresenter.HandleImageMessageCallback handleImageMessageCallback) {
        privateChatController.setHandleImageMessageCallback(handleImageMessageCallback);
        groupChatController.setHandleImageMessageCallback(handleImageMessageCallback);
    }

    /**
     * 尝试开启私聊，失败时清除入口信息
     *
     * @param chatActivity             聊天Activity
     * @param companionMapCell         点击事件对应的玩伴地图UI
     * @param companionVOFromCrossBiz   目标玩伴VO
     */
    public void tryLaunchPrivateChat(Activity chatActivity,
                                     MapCellView companionMapCell,
                                     UserCompanionVO companionVOFromCrossBiz,
                                     PlaceView placeView) {
        // An error drops the entry so it cannot apply to a later chat; success leaves entryInfo
        // unchanged.
        privateChatController.tryLaunchChat(chatActivity,
                companionMapCell, companionVOFromCrossBiz, placeView,
                this.entryInfo,
                new DataCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {

                    }

                    @Override
                    public void onError(int errCode, String message) {

                        PlaceChatHelper.this.entryInfo = null;
                    }
                });
    }

    public void tryLaunchGroupChat(Activity chatActivity,
                                   MapCellView companionMapCell,
                                   UserCompanionVO companionVOFromCrossBiz,
                                   PlaceView placeView) {
        // Does nothing without entryInfo. Otherwise the entry's group id and interactivity id
        // become the pending group target.
        if (this.entryInfo != null) {
            this.groupId = this.entryInfo.getGroupId();
            this.userInteractivityId = this.entryInfo.getUserInteractivityId();
            // A null or non-positive id, such as 0, aborts the launch and discards the entry.
            if(this.groupId == null || this.groupId <=0){
                this.entryInfo = null;
                XLog.tag(TAG).e("tryLaunchGroupChat: invalid groupId, %s", this.groupId);
                return;
            }
            this.isInGroupChat = true;
            // From an open private chat, the group is validated under a loading overlay. Success
            // hands off through privateChatController.replaceChatExit; failure resets all group
            // state and the entry.
            if(isInPrivateChat()) {
                GlobalLoadingHelper.showLoading(chatActivity, true);
                GroupChatManager.getInstance().checkGroupValid(this.groupId, new DataCallback<LiveGroupVO>() {
                    @Override
                    public void onSuccess(LiveGroupVO data) {
                        GlobalLoadingHelper.hideLoading();
                        privateChatController.replaceChatExit();
                    }

                    @Override
                    public void onError(int errCode, String message) {

                        GlobalLoadingHelper.hideLoading();
                        isInGroupChat = false;
                        PlaceChatHelper.this.groupId = null;
                        PlaceChatHelper.this.userInteractivityId = null;
                        PlaceChatHelper.this.entryInfo = null;
                        XLog.tag(TAG).d("tryLaunchGroupChat: failed in privateChat, errorMessage=%s", message);

                    }
                });

            } else if (isInGroupChat()) {
                // Asking for the group already shown just drops the entry. Otherwise the current
                // group is exited silently, and the new one opens once that exit finishes.
                if (groupChatController.getChatInfoProvider() != null
                        && this.groupId != null
                        && this.groupId.equals(groupChatController.getChatInfoProvider().getGroupId())) {
                    this.entryInfo = null;
                    XLog.tag(TAG).d("tryLaunchGroupChat: current group is the same to start group, groupId=%s", this.groupId);
                } else {
                    GroupChatManager.getInstance().checkGroupValid(this.groupId, new DataCallback<LiveGroupVO>() {
                        @Override
                        public void onSuccess(LiveGroupVO data) {

                            GlobalLoadingHelper.hideLoading();
                            groupChatController.silentExitChat(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the fields when the exit completes rather than when
                                    // the callback was created, so it uses whatever ids are stored
                                    // at that moment.
                                    doLaunchGroupChat(PlaceChatHelper.this.groupId,
                                            PlaceChatHelper.this.userInteractivityId,
                                            PlaceChatHelper.this.entryInfo);
                                }
                            });

                        }

                        @Override
                        public void onError(int errCode, String message) {

                            GlobalLoadingHelper.hideLoading();
                            XLog.tag(TAG).d("tryLaunchGroupChat: failed in groupChat, errorMessage=%s", message);
                            PlaceChatHelper.this.entryInfo = null;
                        }
                    });

                }
            } else {
                // With no chat open, the group controller launches directly with the stored ids
                // and entry.
                groupChatController.tryLaunchChat(chatActivity,
                        companionMapCell, companionVOFromCrossBiz, placeView,
                        this.groupId, this.userInteractivityId, this.entryInfo);
            }
        }
    }

    /**
     * Shows the group area, which clears entryInfo. It then hides the other companions on the
     * place view, or on the house view when there is no place view.
     */
    private void doLaunchGroupChat(Long dstGroupId, Long dstUserInteractivityId,  FromSourceInfo entryInfo) {
        showGroupChatArea(dstGroupId, dstUserInteractivityId, entryInfo);

        PlaceView placeView = privateChatController.getPlaceView();
        if (placeView != null) {
            placeView.hideOtherCompanionMapCells(null);
        } else {
            if (privateChatController.getHouseView() != null) {
                privateChatController.getHouseView().hideOtherCompanions(null);
            }
        }
    }

    /**
     * Reopens the right area from stored state. In group mode it reuses entryInfo's ids; otherwise
     * the private area opens with entryInfo, which is then cleared.
     */
    public void showChatAreaInCase(Activity chatActivity, UserCompanionVO companionVO, InviteUserSocialVO socialInviteResult) {

        if(this.isInGroupChat) {
            if(this.entryInfo!=null) {
                doLaunchGroupChat(this.entryInfo.getGroupId(), this.entryInfo.getUserInteractivityId(), this.entryInfo);

            } else {
                XLog.tag(TAG).e("showChatAreaInCase: fromVisitInfo is null, so group chat launch failed");
            }
        } else {
            showPrivateChatArea(chatActivity, companionVO, socialInviteResult, this.entryInfo);
        }
    }

    /**
     * Both show methods clear entryInfo after handing it to their controller, so each entry is
     * applied to at most one chat area.
     */
    public void showPrivateChatArea(Activity chatActivity, UserCompanionVO companionVO, InviteUserSocialVO socialInviteResult, FromSourceInfo fromSourceInfo) {
        privateChatController.showChatArea(chatActivity, companionVO, socialInviteResult, fromSourceInfo);
        this.entryInfo = null;
    }

    public void showGroupChatArea(Long groupId, Long userInteractivityId, FromSourceInfo fromSourceInfo) {
        groupChatController.showChatArea(groupId, userInteractivityId, fromSourceInfo);
        this.entryInfo = null;
    }

    /**
     * Private chat takes priority when both controllers report an active chat; returns null when
     * neither does.
     */
    public ChatInfoProvider getChatInfoProvider() {
        if (isInPrivateChat()) {
            return privateChatController.getChatInfoProvider();
        } else if(isInGroupChat()) {
            return groupChatController.getChatInfoProvider();
        }
        return null;
    }

    public PlaceInfoProvider getPlaceInfoProvider() {
        return this.placeInfoProvider;
    }

    public FromSourceInfo getEntryInfo() {
        return entryInfo;
    }

    public void setEntryInfo(FromSourceInfo entryInfo) {
        this.entryInfo = entryInfo;
    }

    /**
     * Reflects the controllers' active flags, not the isInGroupChat field.
     */
    public boolean isChatAreaVisible() {
        return isInPrivateChat() || isInGroupChat();
    }

    public boolean isInPrivateChat() {
        return privateChatController != null && privateChatController.isChatActivated();
    }

    public boolean isInGroupChat() {
        return groupChatController != null && groupChatController.isChatActivated();
    }

    public void hidePrivateChat() {
        if(privateChatController != null) {
            privateChatController.hideChatArea();
        }
    }

    public void hideGroupChat() {
        if(groupChatController != null) {
            groupChatController.hideChatArea();
        }
    }

    /**
     * In group mode, unless private chat is still open, every result goes to the group controller,
     * including REQUEST_CODE_GROUP_CHAT_INIT.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For example, with isInGroupChat true and the private chat still active, a
        // REQUEST_CODE_GROUP_CHAT_INIT result is handled by the switch below, not by the group
        // controller.
        if(this.isInGroupChat && !isInPrivateChat()) {
            groupChatController.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case REQUEST_CODE_GROUP_CHAT_INIT: {
                    if(resultCode== Activity.RESULT_OK) {
                        XLog.tag(TAG).d("onActivityResult: REQUEST_CODE_GROUP_CHAT_INIT is ok");
                        if(data!=null) {
                            // A missing extra yields -1, which fails the groupId > 0 check and
                            // leaves group mode off, though both fields keep the -1.
                            PlaceChatHelper.this.groupId = data.getLongExtra("group_chat_init_result_group_id", -1L);
                            PlaceChatHelper.this.userInteractivityId = data.getLongExtra("group_chat_init_result_user_interactivity_id", -1L);
                            if(groupId > 0) {
                                this.isInGroupChat = true;
                                // Only the private area is hidden here; this method does not show
                                // the group area.
                                privateChatController.hideChatArea();
                            }
                        }
                    } else {
                        XLog.tag(TAG).d("onActivityResult: REQUEST_CODE_GROUP_CHAT_INIT is cancel");
                    }
                }
                break;

                default: {
                    privateChatController.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

    }

    public void onActivityResumed() {

        // Uses the same routing rule as onActivityResult.
        if(this.isInGroupChat && !isInPrivateChat()) {
            groupChatController.onActivityResumed();
        } else {
            privateChatController.onActivityResumed();
        }
    }

    /**
     * Disposes both controllers and clears the group state and the entry; placeInfoProvider is
     * kept.
     */
    public void dispose() {
        if(privateChatController != null) {
            privateChatController.dispose();
        }
        if(groupChatController != null) {
            groupChatController.dispose();
        }
        this.isInGroupChat = false;
        this.groupId = null;
        this.userInteractivityId = null;
        this.entryInfo = null;
    }

}
