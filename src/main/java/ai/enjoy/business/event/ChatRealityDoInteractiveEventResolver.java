/*
 * Turns chat interaction requests and accepted invitations into concrete actions for the chat
 * whose conversation id matches the one the providers report. The static post helpers build a
 * ChatRealityDoInteractiveEvent with an action state, an interaction type, a conversation id and a
 * type-specific payload, then hand it to the inherited post. handleEvent sends apply events to
 * requestApply and agree events to handleInteractiveAgree. requestApply usually adds a "request
 * sent" system message and broadcasts to the chat group, or forwards to
 * ChatDoInteractiveEventResolver. The agree path pays for or starts the interaction, changes an
 * outfit or opens a place. The place and chat providers must be set through setInfoProvider before
 * any event has an effect.
 */
package ai.enjoy.business.event;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.FromSourceInfo;
import ai.enjoy.business.chat.RealitySocialChatController;
import ai.enjoy.business.chat.vo.ChatInteractiveActionState;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.tabgrid.ChatOutfitItemData;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatMessagesContract;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainerPresenter;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonModel;
import ai.enjoy.business.chat.widget.tabgrid.ChatTabGridModel;
import ai.enjoy.business.chat.widget.tabgrid.ChatTabGridPresenter;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.notification.NotificationSocialInteractive;
import ai.enjoy.business.notification.handler.InAppNotificationManager;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.api.companion.CompanionMomentStatusEnum;
import ai.enjoy.net.api.conversation.ChatRoleEnum;
import ai.enjoy.net.api.cultivation.OutfitItemVO;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityRespVO;
import ai.enjoy.net.api.location.UserLocationBasicInfoVO;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.view.View;

import com.elvishew.xlog.XLog;

import java.util.List;

/**
 * The generic parameter ties this resolver to the nested event type, so handleEvent receives
 * exactly the objects the static post helpers build.
 */
public class ChatRealityDoInteractiveEventResolver extends EventResolver<ChatRealityDoInteractiveEventResolver.ChatRealityDoInteractiveEvent> {

    /**
     * Log tag, used when a visit notification carries a location name that cannot be parsed.
     */
    private static final String TAG = "ChatRealityDoInteractiveEventResolver";

    /**
     * Null until setInfoProvider is called. handleEvent drops every event while it is null. The
     * outfit success callback reads its location type to choose which companion list to refresh.
     */
    private PlaceInfoProvider placeInfoProvider;

    /**
     * Supplies the conversation id, group id, target user and companion that every branch reads.
     * Replaced on each setInfoProvider call.
     */
    private ChatInfoProvider chatInfoProvider;

    /**
     * Supplied at construction and never reassigned. The agree path looks up button models by
     * interaction type through it and can start interaction videos with it.
     */
    private final ChatBottomButtonContainerPresenter chatBottomButtonContainerPresenter;

    public ChatRealityDoInteractiveEventResolver(ChatBottomButtonContainerPresenter chatBottomButtonContainerPresenter) {
        this.chatBottomButtonContainerPresenter = chatBottomButtonContainerPresenter;
    }

    /**
     * Both providers are replaced together. Events posted before this call are silently ignored,
     * not queued.
     */
    public void setInfoProvider(PlaceInfoProvider placeInfoProvider, ChatInfoProvider chatInfoProvider) {
        this.placeInfoProvider = placeInfoProvider;
        this.chatInfoProvider = chatInfoProvider;
    }

    @Override
    public void handleEvent(ChatRealityDoInteractiveEvent event) {
        // Drops events meant for other conversations. The null check on the provider's id comes
        // before equals so a chat without an id cannot throw. For example, an event for
        // conversation "a" while the provider reports "b" returns here.
        if (chatBottomButtonContainerPresenter == null
                || placeInfoProvider == null
                || chatInfoProvider == null
                || chatInfoProvider.getConversationId() == null
                || !chatInfoProvider.getConversationId().equals(event.conversationId)) {
            return;
        }

        // The constant is on the left of equals, so a null action state does nothing. States other
        // than apply and agree are ignored.
        if (ChatInteractiveActionState.apply.equals(event.actionState)) {
            requestApply(event);
        } else if (ChatInteractiveActionState.agree.equals(event.actionState)) {
            handleInteractiveAgree(event);
        }
    }

    /**
     * Sends the local user's request for an interaction. OUTFIT, VISIT and INTERACTION_VIDEO
     * events come from helpers that never set buttonData, so those branches read their own payload
     * fields instead.
     */
    private void requestApply(ChatRealityDoInteractiveEvent event) {
        ChatBottomButtonModel buttonData = event.buttonData;
        // Switching on an enum requires a non-null event.type, otherwise it throws
        // NullPointerException. Types with no case fall through with no effect.
        switch (event.type) {
            case HUG, KISS, HOLD_HANDS, SECRET_HANDSHAKE -> {
                // The system message uses the localized "request sent" text, formatted with the
                // target user's name.
                ChatMessageUpdateEventResolver.postAddSystemMessage(chatInfoProvider.getConversationId(), EnjoyApplication.getAppInstance().getString(R.string.interaction_request_sent, chatInfoProvider.targetUserName()));
                // Simple gestures need no payload, so the two trailing arguments are null.
                RealitySocialChatController.broadcastHugKissHandMessage(chatInfoProvider.getGroupId(), ChatInteractiveActionState.apply, event.type, null, null);
            }
            // INVITE adds no system message here. It acts only when both the button model and the
            // anchor view came through postNormalInteractiveApply.
            case INVITE -> {
                if (buttonData != null && event.anchorView != null) {
                    ChatDoInteractiveEventResolver.post(buttonData.getType(), chatInfoProvider.targetUserId(), chatInfoProvider.getConversationId(), buttonData.isIconic(), buttonData.isFreeTry(), event.anchorView);
                }
            }
            case LONG_HUG, FIRST_KISS, CONFESSION, PINKY_PACT, CROSS_LINE -> {
                // The system message is added even when buttonData is null and nothing is
                // forwarded afterwards.
                ChatMessageUpdateEventResolver.postAddSystemMessage(chatInfoProvider.getConversationId(), EnjoyApplication.getAppInstance().getString(R.string.interaction_request_sent, chatInfoProvider.targetUserName()));
                if (buttonData != null) {
                    // Forwards the iconic interaction with the button's iconic, free-try and
                    // love-cost values, the USER role and the romance-line flag, which may be
                    // null.
                    ChatDoInteractiveEventResolver.post(event.type, buttonData.isIconic(), chatInfoProvider.targetUserId(), chatInfoProvider.getConversationId(), null, false, buttonData.isFreeTry(), null, buttonData.getCostLove(), ChatRoleEnum.USER, null, event.getIsRomanceLine());
                }
            }
            // These relationship changes add no system message. They are forwarded with the
            // free-try flag and love cost only.
            case BACK_FRIEND, BREAK_UP, GHOST -> {
                if (buttonData != null) {
                    ChatDoInteractiveEventResolver.post(buttonData.getType(), chatInfoProvider.targetUserId(), chatInfoProvider.getConversationId(), buttonData.isFreeTry(), buttonData.getCostLove());
                }
            }
            case GET_CUSTOM -> {
                if (buttonData != null) {
                    ChatDoInteractiveEventResolver.post(buttonData.getType(), chatInfoProvider.targetUserId(), chatInfoProvider.getConversationId(), buttonData.isIconic(), buttonData.isFreeTry());
                }
            }
            case OUTFIT -> {
                if (event.outfitItemData != null) {
                    ChatMessageUpdateEventResolver.postAddSystemMessage(chatInfoProvider.getConversationId(), EnjoyApplication.getAppInstance().getString(R.string.interaction_request_sent, chatInfoProvider.targetUserName()));
                    // The grid selection is converted to an OutfitItemVO. The companion body
                    // becomes an empty string when the chat has no companion VO.
                    RealitySocialChatController.broadcastOutfitChangeMessage(chatInfoProvider.getGroupId(), ChatInteractiveActionState.apply, assembleOutfitItemVO(event.outfitItemData), chatInfoProvider.getCompanionVO() == null ? "" : chatInfoProvider.getCompanionVO().getBody());
                }
            }
            case VISIT -> {
                if (event.visitLocationData != null) {
                    ChatMessageUpdateEventResolver.postAddSystemMessage(chatInfoProvider.getConversationId(), EnjoyApplication.getAppInstance().getString(R.string.interaction_request_sent, chatInfoProvider.targetUserName()));
                    UserLocationBasicInfoVO visitLocationData = event.visitLocationData;
                    // Chooses the "waterFlow" resource for the location. When none fits,
                    // getFullResourceUrl is given a null path.
                    ResourceContentOptimizeDTO resourceContentOptimize = ResourceConfig.getInstance().getSuitableResource(visitLocationData.getResources(), "waterFlow");
                    RealitySocialChatController.broadcastVisitMessage(
                            chatInfoProvider.getGroupId(),
                            ChatInteractiveActionState.apply,
                            visitLocationData.getLocationId(),
                            visitLocationData.getUserLocationId(),
                            visitLocationData.getName(),
                            visitLocationData.getLocationType(),
                            ResourceConfig.getInstance().getFullResourceUrl(resourceContentOptimize != null ? resourceContentOptimize.getFilePath() : null));
                }
            }
            case INTERACTION_VIDEO -> {
                if (event.videoActionType != null) {
                    ChatMessageUpdateEventResolver.postAddSystemMessage(chatInfoProvider.getConversationId(), EnjoyApplication.getAppInstance().getString(R.string.interaction_request_sent, chatInfoProvider.targetUserName()));
                    // The broadcast carries the server key of the chosen video type, not the
                    // INTERACTION_VIDEO type itself.
                    RealitySocialChatController.broadcastInteractionVideoMessage(chatInfoProvider.getGroupId(), ChatInteractiveActionState.apply, event.videoActionType.getServerKey());
                }
            }
        }
    }

    /**
     * Carries out an interaction the other side accepted. The button model is looked up by event
     * type. The HUG, KISS, HOLD_HANDS and SECRET_HANDSHAKE case dereferences it directly, so the
     * presenter must hold a button for that type.
     */
    private void handleInteractiveAgree(ChatRealityDoInteractiveEvent event) {
        ChatBottomButtonModel chatBottomButtonModel = chatBottomButtonContainerPresenter.getButtonModelByType(event.type);
        switch (event.type) {
            case HUG, KISS, HOLD_HANDS, SECRET_HANDSHAKE -> {
                // Forwarded with the button's free-try flag and love cost, so the accepted gesture
                // is charged like one the local user starts.
                ChatDoInteractiveEventResolver.post(chatBottomButtonModel.getType(), chatInfoProvider.targetUserId(), chatInfoProvider.getConversationId(), chatBottomButtonModel.isFreeTry(), chatBottomButtonModel.getCostLove());
            }
            case LONG_HUG, FIRST_KISS, CONFESSION, PINKY_PACT, CROSS_LINE -> {
                ChatMessagesContract.Presenter messagePresenter = event.messagePresenter;
                // postReceivedAgree supplies both values. When either is missing the accepted
                // iconic interaction is dropped.
                if (messagePresenter != null && event.socialInteractive != null) {
                    messagePresenter.handleIconicInteractivity(event.type, event.socialInteractive.getUserInteractivityId(), null);
                }
            }
            case OUTFIT -> doOutfitChange(event, chatBottomButtonModel);
            case VISIT -> {
                if (event.socialInteractive != null) {
                    doVisitPlace(event.socialInteractive);
                }
            }
            case INTERACTION_VIDEO -> {
                if (event.socialInteractive != null) {
                    // The concrete video type is decoded from the notification's server key. The
                    // button for that type runs the video, and nothing happens if no button
                    // matches.
                    ChatInteractiveType interactionVideoType = ChatInteractiveType.fromServerKey(event.socialInteractive.getVideoActionType());
                    ChatBottomButtonModel interactionVideoChatButton = chatBottomButtonContainerPresenter.getButtonModelByType(interactionVideoType);
                    if (interactionVideoChatButton != null) {
                        chatBottomButtonContainerPresenter.doInteractionVideo(interactionVideoChatButton);
                    }
                }
            }
        }
    }

    /**
     * A null selection yields null. Otherwise the id, image URL and creator are copied, and the
     * generation status is marked FINISH because the outfit already exists.
     */
    private OutfitItemVO assembleOutfitItemVO(ChatOutfitItemData outfitSelectData) {
        OutfitItemVO outfitItemVO = null;
        if (outfitSelectData != null) {
            outfitItemVO = new OutfitItemVO();
            outfitItemVO.setOutfitId(outfitSelectData.getOutfitId());
            outfitItemVO.setOutfitFileURl(outfitSelectData.getImageUrl());
            outfitItemVO.setCreateUserId(outfitSelectData.getCreateUserId());
            outfitItemVO.setGenStatus(CompanionMomentStatusEnum.FINISH);
        }
        return outfitItemVO;
    }

    /**
     * Applies an accepted outfit change. It returns early unless the notification carries an
     * outfit and a user is logged in. On success it clears the outfit free-try flag, refreshes the
     * companion list for the current place type, broadcasts success and shows a confirmation.
     * chatBottomButtonModel is dereferenced, so an OUTFIT button must exist.
     */
    private void doOutfitChange(ChatRealityDoInteractiveEvent event, ChatBottomButtonModel chatBottomButtonModel) {
        NotificationSocialInteractive socialInteractive = event.socialInteractive;
        if (socialInteractive == null || socialInteractive.getChangeOutfit() == null || LoginManager.getInstance().getUserId() == null) {
            return;
        }
        OutfitItemVO changeOutfit = socialInteractive.getChangeOutfit();
        if (changeOutfit != null) {
            // The global loading overlay is shown on the current activity, and both callbacks hide
            // it.
            GlobalLoadingHelper.showLoading(ActivityLifecycleManager.getInstance().getCurrentActivity());
            // The boolean is true when the logged-in user created the outfit; for example, user 42
            // changing into an outfit created by user 42 passes true.
            ChatTabGridPresenter.doRemotePayAndFinishSocial(chatInfoProvider, placeInfoProvider, EnjoyApplication.getAppInstance(), new ChatTabGridModel(), LoginManager.getInstance().getUserId().equals(changeOutfit.getCreateUserId()), ChatRoleEnum.USER, changeOutfit.getOutfitId(), chatBottomButtonModel.isFreeTry(), new DataCallback<>() {
                @Override
                public void onSuccess(UserStartSocialInteractivityRespVO data) {
                    GlobalLoadingHelper.hideLoading();
                    ChatActionButtonRefreshEventResolver.postClearFreeTry(chatInfoProvider.targetUserId(), ChatInteractiveType.OUTFIT);
                    // The refresh is chosen by location type: UserCustomize refreshes venues, Bar
                    // and CoffeeShop refresh bars, and MyHome refreshes the house room only when
                    // the provider is a HouseInfoProvider. Other types refresh nothing.
                    if (LocationTypeEnum.UserCustomize.equals(placeInfoProvider.getLocationType())) {
                        VenuesCompanionsRefreshEventResolver.post(placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId());
                    } else if (LocationTypeEnum.Bar.equals(placeInfoProvider.getLocationType()) || LocationTypeEnum.CoffeeShop.equals(placeInfoProvider.getLocationType())) {
                        BarCompanionsRefreshEventResolver.post(placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId());
                    } else if (LocationTypeEnum.MyHome.equals(placeInfoProvider.getLocationType()) && placeInfoProvider instanceof HouseInfoProvider) {
                        HouseCompanionsRefreshEventResolver.postRefreshExist(placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId(), ((HouseInfoProvider) placeInfoProvider).getRoomId());
                    }
                    // The success broadcast follows the local refresh.
                    broadcastOutfitChange(changeOutfit);
                    // The success notice is posted to the main thread, so it does not depend on
                    // the thread that runs the callback.
                    ThreadUtil.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            InAppNotificationManager.Payload payload = new InAppNotificationManager.Payload(EnjoyApplication.getAppInstance().getString(R.string.outfit_changed_tips));
                            payload.style = InAppNotificationManager.Style.SUCCESS;
                            InAppNotificationManager.show(payload);
                        }
                    });
                }

                @Override
                public void onError(int code, String message) {
                    // On failure only the loading overlay is hidden. No message is shown and the
                    // free-try state is left as it was.
                    GlobalLoadingHelper.hideLoading();
                }
            });
        }
    }

    /**
     * Unlike the apply path, which sends an empty body, no success broadcast is sent when the chat
     * has no companion VO.
     */
    private void broadcastOutfitChange(OutfitItemVO changeOutfit) {
        if(chatInfoProvider.getCompanionVO() == null){
            return;
        }
        String companionBody = chatInfoProvider.getCompanionVO().getBody();
        RealitySocialChatController.broadcastOutfitChangeMessage(chatInfoProvider.getGroupId(), ChatInteractiveActionState.success, changeOutfit, companionBody);
    }

    /**
     * Opens the place named in an accepted visit notification.
     */
    private void doVisitPlace(NotificationSocialInteractive socialInteractive) {
        LocationTypeEnum location = LocationTypeEnum.Bar;
        try {
            // The location string must match a LocationTypeEnum constant name exactly. An unknown
            // or null name throws, is logged, and the visit falls back to Bar.
            location = LocationTypeEnum.valueOf(socialInteractive.getLocation());
        } catch (Exception e) {
            XLog.tag(TAG).e("doVisitPlace: ", e);
        }
        // Marks the navigation source as an accepted visit from the notification's sender, and
        // carries the group id, location name and image along.
        FromSourceInfo fromSourceInfo = new FromSourceInfo(socialInteractive.getUserId(), FromSourceInfo.SourceType.VISIT, true);
        fromSourceInfo.setActionState(ChatInteractiveActionState.agree);
        fromSourceInfo.setGroupId(socialInteractive.getGroupId());
        fromSourceInfo.setReceivedLocationName(socialInteractive.getLocationName());
        fromSourceInfo.setReceivedLocationImage(socialInteractive.getVenuesImage());
        RouterNav.launchPlaceActivity(
                ActivityLifecycleManager.getInstance().getCurrentActivity(),
                PlaceTypeEnum.fromServerType(location),
                socialInteractive.getLocationId(),
                socialInteractive.getUserLocationId(),
                null,
                List.of(socialInteractive.getUserId()),
                List.of(socialInteractive.getUserId()),
                fromSourceInfo,
                null);
    }

    /**
     * The action state, type and conversation id are fixed at construction. Only the payload
     * fields that suit the chosen post helper are set, and the rest stay null.
     */
    public static class ChatRealityDoInteractiveEvent {

        private final ChatInteractiveActionState actionState;

        private final String conversationId;

        private final ChatInteractiveType type;

        private Long targetUserId;

        /**
         * Read only on the agree path, for outfit, visit, video and iconic interactions.
         */
        private NotificationSocialInteractive socialInteractive;

        /**
         * The button the user tapped, used by the apply path for normal interactions.
         */
        private ChatBottomButtonModel buttonData;

        /**
         * Used only to handle accepted iconic interactions.
         */
        private ChatMessagesContract.Presenter messagePresenter;

        private ChatOutfitItemData outfitItemData;

        private UserLocationBasicInfoVO visitLocationData;

        /**
         * Required only by the INVITE apply branch.
         */
        private View anchorView;

        /**
         * The specific video action, while type stays INTERACTION_VIDEO.
         */
        private ChatInteractiveType videoActionType;

        /**
         * A boxed flag that may be null and is passed through to the iconic forward unchanged.
         */
        private Boolean isRomanceLine;

        public ChatRealityDoInteractiveEvent(ChatInteractiveActionState action, ChatInteractiveType type, String conversationId) {
            this.actionState = action;
            this.type = type;
            this.conversationId = conversationId;
        }

        public ChatInteractiveActionState getActionState() {
            return actionState;
        }

        public ChatInteractiveType getType() {
            return type;
        }

        public String getConversationId() {
            return conversationId;
        }

        public Long getTargetUserId() {
            return targetUserId;
        }

        public void setTargetUserId(Long targetUserId) {
            this.targetUserId = targetUserId;
        }

        public NotificationSocialInteractive getSocialInteractive() {
            return socialInteractive;
        }

        public void setSocialInteractive(NotificationSocialInteractive socialInteractive) {
            this.socialInteractive = socialInteractive;
        }

        public ChatBottomButtonModel getButtonData() {
            return buttonData;
        }

        public void setButtonData(ChatBottomButtonModel buttonData) {
            this.buttonData = buttonData;
        }

        public ChatMessagesContract.Presenter getMessagePresenter() {
            return messagePresenter;
        }

        public void setMessagePresenter(ChatMessagesContract.Presenter messagePresenter) {
            this.messagePresenter = messagePresenter;
        }

        public ChatOutfitItemData getOutfitItemData() {
            return outfitItemData;
        }

        public void setOutfitItemData(ChatOutfitItemData outfitItemData) {
            this.outfitItemData = outfitItemData;
        }

        public UserLocationBasicInfoVO getVisitLocationData() {
            return visitLocationData;
        }

        public void setVisitLocationData(UserLocationBasicInfoVO visitLocationData) {
            this.visitLocationData = visitLocationData;
        }

        public View getAnchorView() {
            return anchorView;
        }

        public void setAnchorView(View anchorView) {
            this.anchorView = anchorView;
        }

        public ChatInteractiveType getVideoActionType() {
            return videoActionType;
        }

        public void setVideoActionType(ChatInteractiveType videoActionType) {
            this.videoActionType = videoActionType;
        }

        public Boolean getIsRomanceLine() {
            return isRomanceLine;
        }

        public void setIsRomanceLine(Boolean romanceLine) {
            isRomanceLine = romanceLine;
        }
    }

    /**
     * Same as the full overload with a null romance-line flag.
     */
    public static void postNormalInteractiveApply(ChatInteractiveType type, String conversationId, Long targetUserId, ChatBottomButtonModel buttonModel, View anchorView) {
        ChatRealityDoInteractiveEventResolver.postNormalInteractiveApply(type,conversationId,targetUserId,buttonModel,anchorView,null);
    }

    /**
     * Builds the apply event for button-driven interactions. The anchor view matters only for
     * INVITE, and the romance flag only for iconic types.
     */
    public static void postNormalInteractiveApply(ChatInteractiveType type, String conversationId, Long targetUserId, ChatBottomButtonModel buttonModel, View anchorView,Boolean isRomanceLine) {
        ChatRealityDoInteractiveEvent event = new ChatRealityDoInteractiveEvent(ChatInteractiveActionState.apply, type, conversationId);
        event.setTargetUserId(targetUserId);
        event.setButtonData(buttonModel);
        event.setAnchorView(anchorView);
        event.setIsRomanceLine(isRomanceLine);
        post(event);
    }

    /**
     * Builds the agree event. Its button model is looked up later by type rather than carried
     * here.
     */
    public static void postReceivedAgree(ChatInteractiveType type, String conversationId, Long targetUserId, NotificationSocialInteractive socialInteractive, ChatMessagesContract.Presenter messagePresenter) {
        ChatRealityDoInteractiveEvent event = new ChatRealityDoInteractiveEvent(ChatInteractiveActionState.agree, type, conversationId);
        event.setTargetUserId(targetUserId);
        event.setSocialInteractive(socialInteractive);
        event.setMessagePresenter(messagePresenter);
        post(event);
    }

    /**
     * Builds the OUTFIT apply event from a grid selection. A null selection makes the handler do
     * nothing.
     */
    public static void postOutfitChangeApply(String conversationId, Long targetUserId, ChatOutfitItemData outfitItemData) {
        ChatRealityDoInteractiveEvent event = new ChatRealityDoInteractiveEvent(ChatInteractiveActionState.apply, ChatInteractiveType.OUTFIT, conversationId);
        event.setTargetUserId(targetUserId);
        event.setOutfitItemData(outfitItemData);
        post(event);
    }

    /**
     * Builds the VISIT apply event. A null location makes the handler do nothing.
     */
    public static void postVisitLocationApply(String conversationId, Long targetUserId, UserLocationBasicInfoVO locationPlace) {
        ChatRealityDoInteractiveEvent event = new ChatRealityDoInteractiveEvent(ChatInteractiveActionState.apply, ChatInteractiveType.VISIT, conversationId);
        event.setTargetUserId(targetUserId);
        event.setVisitLocationData(locationPlace);
        post(event);
    }

    /**
     * Builds the INTERACTION_VIDEO apply event. A null video type makes the handler do nothing.
     */
    public static void postInteractionVideoApply(String conversationId, Long targetUserId, ChatInteractiveType videoActionType) {
        ChatRealityDoInteractiveEvent event = new ChatRealityDoInteractiveEvent(ChatInteractiveActionState.apply, ChatInteractiveType.INTERACTION_VIDEO, conversationId);
        event.setTargetUserId(targetUserId);
        event.setVideoActionType(videoActionType);
        post(event);
    }
}
