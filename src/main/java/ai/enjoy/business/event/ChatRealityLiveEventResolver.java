/*
 * Reacts to live online-status updates for the chat group that the attached chat controller is
 * showing. The static helpers build a ChatRealityLiveEvent that carries a group id plus either an
 * UpdateOnlineInfoVO or a self-mood string, and hand it to the inherited post. handleEvent drops
 * any event whose group id differs from the provider's. A mood-only event updates the private chat
 * status dashboard. An online-info event, depending on its error status, opens a one-time dialog,
 * leaves the reality chat and marks the invite as failed, or refreshes mood and autopilot flags on
 * the character card, the info provider and the autopilot controller. The isDialogShowing flag is
 * shared between handleEvent and the dialog's button listener.
 */
package ai.enjoy.business.event;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.chat.PlaceChatBaseController;
import ai.enjoy.business.chat.privatechat.PlacePrivateChatController;
import ai.enjoy.business.chat.privatechat.PrivateChatInfoProvider;
import ai.enjoy.business.chat.vo.MoodType;
import ai.enjoy.business.home.contacts.HomeContactsRepository;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.net.api.user.UpdateOnlineInfoVO;
import ai.enjoy.net.api.user.UserChattingErrorStatusEnum;
import ai.enjoy.net.api.user.UserSocialGroupMemberDTO;
import ai.enjoy.widgets.dialog.TextDialog;

import android.text.TextUtils;
import android.view.View;

public class ChatRealityLiveEventResolver extends EventResolver<ChatRealityLiveEventResolver.ChatRealityLiveEvent> {

    /**
     * Keeps the social-mode-off dialog from stacking: it is set after the dialog is shown and
     * cleared by either dialog button, so while it is true any further USER_SOCIAL_MODE_OFF events
     * are ignored.
     */
    private boolean isDialogShowing = false;
    private final PlaceChatBaseController placeChatController;
    /**
     * Used here only to mark the target contact's status as INVITE_FAILED.
     */
    private final HomeContactsRepository homeContactsRepository = new HomeContactsRepository();

    /**
     * The event built here has a null self mood, so handleEvent takes the online-info path.
     */
    public static void postUpdateInfo(UpdateOnlineInfoVO updateOnlineInfoVO, Long groupId) {
        post(new ChatRealityLiveEvent(updateOnlineInfoVO, groupId));
    }

    /**
     * The event built here has null online info, which sends handleEvent into the mood-only
     * branch.
     */
    public static void postUpdateSelfMood(String selfMood, Long groupId) {
        post(new ChatRealityLiveEvent(selfMood, groupId));
    }

    public ChatRealityLiveEventResolver(PlaceChatBaseController placeChatController) {
        this.placeChatController = placeChatController;
    }

    @Override
    public void handleEvent(ChatRealityLiveEvent event) {
        // Without a provider there is no group id to match against, so the event is dropped.
        if (placeChatController.getChatInfoProvider() == null || event == null) {
            return;
        }

        // Events for other groups are ignored, and so is every event while the provider has no
        // group id.
        if (placeChatController.getChatInfoProvider().getGroupId() != null
                && placeChatController.getChatInfoProvider().getGroupId().equals(event.getGroupId())) {
            UpdateOnlineInfoVO liveInfo = event.getUpdateOnlineInfoVO();
            // Mood-only event: a null or empty mood does nothing, and for non-private controllers
            // the mood is dropped because only the private status dashboard shows it.
            if (liveInfo == null) {
                if (!TextUtils.isEmpty(event.getSelfMood())) {
                    if (placeChatController instanceof PlacePrivateChatController) {
                        PlacePrivateChatController privateChatController = (PlacePrivateChatController) placeChatController;
                        if (privateChatController.getStatusDashboard() != null) {
                            privateChatController.getStatusDashboard().setMood(event.getSelfMood());
                        }
                    }
                }
                // Returning here keeps a mood-only event from reaching getErrorStatus on a null
                // object.
                return;
            }

            UserChattingErrorStatusEnum error = liveInfo.getErrorStatus();
            // No error status means a plain status refresh.
            if (error == null) {
                handleStatusUpdate(liveInfo);
                return;
            }

            switch (error) {
                case USER_SOCIAL_MODE_OFF:
                    if (!isDialogShowing) {
                        TextDialog dialog = new TextDialog();
                        dialog.setMainTitle(EnjoyApplication.getAppInstance().getString(R.string.unavailable));
                        dialog.setSubText(EnjoyApplication.getAppInstance().getString(R.string.autopilot_turned_off));
                        dialog.setPositiveButtonText(EnjoyApplication.getAppInstance().getString(R.string.ok));
                        dialog.setButtonClickListener(new OnButtonClickListener() {

                            @Override
                            public void onPositiveClick(View v) {
                                isDialogShowing = false;
                                // Confirming also hides the chat area, while the negative button
                                // only clears the flag.
                                placeChatController.hideChatArea();
                            }

                            @Override
                            public void onNegativeClick(View v) {
                                isDialogShowing = false;
                            }
                        });
                        dialog.show(ActivityLifecycleManager.getInstance().getCurrentActivity(), "live_mode_off");
                        // The flag is set right after show, so a repeat of this error that arrives
                        // before any click is skipped.
                        isDialogShowing = true;
                    }
                    break;
                case CHATTING_WITHOUT_AUTOPILOT:
                    if (placeChatController instanceof PlacePrivateChatController) {
                        PlacePrivateChatController privateChatController = (PlacePrivateChatController) placeChatController;
                        // Leaves the reality chat only when the invite cover is not visible, but
                        // the contact is marked INVITE_FAILED either way when a provider exists;
                        // for non-private controllers this error does nothing.
                        if (privateChatController.getRealitySocialChatController() != null
                                && !privateChatController.getRealitySocialChatController().isInviteCoverVisible()) {
                            privateChatController.realityLeave(true);
                        }
                        if (privateChatController.getChatInfoProvider() != null) {
                            homeContactsRepository.updateContactStatus("INVITE_FAILED",
                                    privateChatController.getChatInfoProvider().targetUserId(), null);
                        }
                    }
                    break;
                // Any other error status still refreshes the status, the same as the error-free
                // case.
                default:
                    handleStatusUpdate(liveInfo);
                    break;
            }
        }
    }

    /**
     * Applies one online-info snapshot to the view and state holders. It sets the member mood on
     * the character card, then looks up the target user and the current user by id in the group
     * member list and pushes their autopilot and paid flags. It dereferences the provider's
     * targetUserId without its own null check and relies on handleEvent having checked the
     * provider first.
     */
    private void handleStatusUpdate(UpdateOnlineInfoVO updateOnlineInfoVO) {
        // 更新心情
        if (placeChatController.getChatCharacterCardView() != null && !TextUtils.isEmpty(updateOnlineInfoVO.getMemberMood())) {
            placeChatController.getChatCharacterCardView().setMood(MoodType.fromString(updateOnlineInfoVO.getMemberMood()));
        }
        // 更新自动驾驶断续状态
        UserSocialGroupMemberDTO targetUserInfo = getMatchedMemberInfo(updateOnlineInfoVO, placeChatController.getChatInfoProvider().targetUserId());
        // A missing member or a missing flag counts as autopilot on. For example, an empty member
        // list gives isTargetUserInAutopilot true, so the card receives setSocialStatus(false).
        boolean isTargetUserInAutopilot = isAutopilotOn(targetUserInfo);
        boolean isTargetUserOutOfAutopilot = !isTargetUserInAutopilot;
        if (placeChatController.getChatCharacterCardView() != null) {
            placeChatController.getChatCharacterCardView().setSocialStatus(isTargetUserOutOfAutopilot);
        }
        UserSocialGroupMemberDTO currentUser = getMatchedMemberInfo(updateOnlineInfoVO, LoginManager.getInstance().getUserId());
        boolean isCurrentUserAutopilot = isAutopilotOn(currentUser);
        boolean isPaidAutoPilot = isPaidAutoPilot(currentUser);
        // 更新当前用户/对方用户自动驾驶状态
        if (placeChatController.getChatInfoProvider() instanceof PrivateChatInfoProvider) {
            PrivateChatInfoProvider provider = (PrivateChatInfoProvider) placeChatController.getChatInfoProvider();
            provider.setOtherAutopilot(isTargetUserInAutopilot);
            provider.setOwnAutopilot(isCurrentUserAutopilot);
            provider.setOtherPaidAutopilot(isPaidAutoPilot(targetUserInfo));
            provider.setOwnPaidAutopilot(isPaidAutoPilot);
        }
        // 更新自动驾驶入口状态
        if (placeChatController instanceof PlacePrivateChatController) {
            PlacePrivateChatController controller = (PlacePrivateChatController) placeChatController;
            if (controller.getAutopilotController() != null) {
                controller.getAutopilotController().setOwnAutopilot(isCurrentUserAutopilot);
                controller.getAutopilotController().setOtherAutopilot(isTargetUserInAutopilot);
                controller.getAutopilotController().setOwnPaidAutopilot(isPaidAutoPilot, true);
            }
        }
    }

    /**
     * Looks up the member by id and applies the same default-on rule as the overload below.
     */
    private boolean isAutopilotOn(UpdateOnlineInfoVO updateOnlineInfoVO, Long targetUserId) {
        return isAutopilotOn(getMatchedMemberInfo(updateOnlineInfoVO, targetUserId));
    }

    /**
     * The default is true: a null member or a null getGroupAutoPilot reads as autopilot on.
     */
    private boolean isAutopilotOn(UserSocialGroupMemberDTO targetUserInfo) {
        if (targetUserInfo != null && targetUserInfo.getGroupAutoPilot() != null) {
            return targetUserInfo.getGroupAutoPilot();
        }
        return true;
    }

    /**
     * The default is false, the opposite of isAutopilotOn: a null member or a null paid flag reads
     * as not paid.
     */
    private boolean isPaidAutoPilot(UserSocialGroupMemberDTO targetUserInfo) {
        if (targetUserInfo != null && targetUserInfo.getPaid() != null) {
            return targetUserInfo.getPaid();
        }
        return false;
    }

    /**
     * A linear scan that returns the first member whose user id equals userId, so with duplicates
     * the earliest entry wins. It returns null for a null, zero or negative id, for a null or
     * empty list, or when nothing matches, and it skips null entries.
     */
    private UserSocialGroupMemberDTO getMatchedMemberInfo(UpdateOnlineInfoVO updateOnlineInfoVO, Long userId) {
        if (userId != null && userId > 0 && updateOnlineInfoVO.getGroupMemberList() != null && !updateOnlineInfoVO.getGroupMemberList().isEmpty()) {
            for (UserSocialGroupMemberDTO userSocialGroupMemberDTO : updateOnlineInfoVO.getGroupMemberList()) {
                if (userSocialGroupMemberDTO == null) {
                    continue;
                }
                if (userId.equals(userSocialGroupMemberDTO.getUserId())) {
                    return userSocialGroupMemberDTO;
                }
            }
        }
        return null;
    }

    /**
     * Payload of the live event. Each constructor sets one of updateOnlineInfoVO and selfMood and
     * leaves the other null, and handleEvent tells the two kinds apart by whether
     * updateOnlineInfoVO is null.
     */
    public static class ChatRealityLiveEvent {
        private final Long groupId;
        private UpdateOnlineInfoVO updateOnlineInfoVO;
        private String selfMood;

        public ChatRealityLiveEvent(UpdateOnlineInfoVO updateOnlineInfoVO, Long groupId) {
            this.updateOnlineInfoVO = updateOnlineInfoVO;
            this.groupId = groupId;
        }

        public ChatRealityLiveEvent(String selfMood, Long groupId) {
            this.selfMood = selfMood;
            this.groupId = groupId;
        }

        public Long getGroupId() {
            return groupId;
        }

        public UpdateOnlineInfoVO getUpdateOnlineInfoVO() {
            return updateOnlineInfoVO;
        }

        public String getSelfMood() {
            return selfMood;
        }
    }
}
