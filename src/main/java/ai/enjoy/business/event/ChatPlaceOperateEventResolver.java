/*
 * Static post helpers build a ChatPlaceOperateEvent holding an operation type string plus
 * whichever ids that operation needs, then hand it to EventResolver.post. Each resolver instance
 * wraps one PlaceChatBaseController, and handleEvent switches on the operation type to call the
 * matching controller method. For five of the nine types it acts only when the event's
 * conversation id or user location id equals the controller's current one, so events aimed at
 * another chat screen are dropped. Several operations run only when the controller is a
 * PlacePrivateChatController or PlaceBabyChatController, and unknown type strings match no case.
 */
package ai.enjoy.business.event;

import ai.enjoy.business.chat.PlaceChatBaseController;
import ai.enjoy.business.chat.babychat.PlaceBabyChatController;
import ai.enjoy.business.chat.privatechat.PlacePrivateChatController;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.widget.tabgrid.GridTabType;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.api.location.UserLocationInfoVO;

import java.util.List;

/**
 * 聊天相关操作事件处理器，负责处理聊天界面中的各种操作事件。
 */
public class ChatPlaceOperateEventResolver extends EventResolver<ChatPlaceOperateEventResolver.ChatPlaceOperateEvent> {
    /**
     * Leaves conversationId null, which chat_hide treats as matching any conversation.
     */
    static public void post(String operationType, Long userLocationId) {
        post(new ChatPlaceOperateEvent(operationType, userLocationId));
    }

    /**
     * Sets both ids, so chat_hide handling then requires the location and the conversation to
     * match the controller's current ones.
     */
    static public void postPlaceChatCustom(String operationType, Long userLocationId, String conversationId) {
        ChatPlaceOperateEvent event = new ChatPlaceOperateEvent(operationType, userLocationId);
        event.setConversationId(conversationId);
        post(event);
    }

    /**
     * Leaves userLocationId null, so chat_hide is decided by conversation id and activation alone,
     * while suggestion_need_update ignores such an event because it requires a location id.
     */
    static public void postCustom(String operationType, String conversationId) {
        post(new ChatPlaceOperateEvent(operationType, conversationId));
    }

    /**
     * Acted on only by a PlacePrivateChatController whose current conversation id equals
     * conversationId.
     */
    static public void postBreakUpLottie(String conversationId, Long targetUserId, Long userInteractivityId) {
        post(new ChatPlaceOperateEvent(ChatPlaceOperateEvent.OPERATION_TYPE_BREAK_UP_LOTTIE, conversationId, targetUserId, userInteractivityId));
    }

    /**
     * Always yields a house_choose_show event, because the six-argument constructor forces that
     * type; userLocationId stays null.
     */
    static public void post(ChatInteractiveType chatInteractiveType, String companionName, String conversationId, String openingWordsFromServer, List<UserLocationInfoVO> mapItemDataList, Long userInteractivityId) {
        post(new ChatPlaceOperateEvent(chatInteractiveType, companionName, conversationId, openingWordsFromServer, mapItemDataList, userInteractivityId));
    }

    /**
     * Which fields are filled depends on the constructor used, and the rest read as null;
     * handleEvent treats a null id as "no filter" for chat_hide but as "no match" for types that
     * require an id.
     */
    public static class ChatPlaceOperateEvent {
        /**
         * These values are the switch labels in handleEvent, so they must stay distinct; a type
         * string not listed here is ignored.
         */
        public static final String OPERATION_TYPE_CHAT_HIDE = "chat_hide";
        public static final String OPERATION_TYPE_HOUSE_CHOOSE_SHOW = "house_choose_show";
        public static final String OPERATION_TYPE_CHAT_SUGGESTION_NEED_UPDATE = "suggestion_need_update";
        public static final String OPERATION_TYPE_BGM_MUSIC_UPDATE = "bgm_music_update";

        public static final String OPERATION_TYPE_SHOW_LONG_PRESS_BUBBLE = "show_long_press_bubble";
        public static final String OPERATION_TYPE_ADVANCED_TRAIT_LOTTIE = "advanced_trait_lottie";

        public static final String OPERATION_TYPE_OUTFIT_PRIMARY_TABS_REFRESH = "outfit_primary_tabs_refresh";
        public static final String OPERATION_TYPE_BREAK_UP_LOTTIE = "break_up_lottie";
        public static final String OPERATION_TYPE_STATUS_DASHBOARD_REFRESH = "status_dashboard_refresh";

        private String operationType;
        private Long userLocationId;
        private ChatInteractiveType chatInteractiveType;
        private String companionName;

        private String conversationId;
        private String openingWordsFromServer;
        private List<UserLocationInfoVO> mapItemDataList;
        private Long userInteractivityId;
        private Long targetUserId;

        /**
         * This and the next constructor differ only in a Long versus String second argument, so a
         * call with a literal null there is ambiguous under Java overload rules and will not
         * compile without a cast.
         */
        public ChatPlaceOperateEvent(String operationType, Long userLocationId) {
            this.operationType = operationType;
            this.userLocationId = userLocationId;
        }

        public ChatPlaceOperateEvent(String operationType, String conversationId) {
            this.operationType = operationType;
            this.conversationId = conversationId;
        }

        public ChatPlaceOperateEvent(String operationType, String conversationId, Long targetUserId, Long userInteractivityId) {
            this.operationType = operationType;
            this.conversationId = conversationId;
            this.targetUserId = targetUserId;
            this.userInteractivityId = userInteractivityId;
        }

        /**
         * Operation type is fixed to house_choose_show whatever the caller intends.
         */
        public ChatPlaceOperateEvent(ChatInteractiveType chatInteractiveType, String companionName, String conversationId, String openingWordsFromServer, List<UserLocationInfoVO> mapItemDataList, Long userInteractivityId) {
            this.operationType = OPERATION_TYPE_HOUSE_CHOOSE_SHOW;
            this.chatInteractiveType = chatInteractiveType;
            this.companionName = companionName;
            this.conversationId = conversationId;
            this.openingWordsFromServer = openingWordsFromServer;
            this.mapItemDataList = mapItemDataList;
            this.userInteractivityId = userInteractivityId;
        }

        public String getOperationType() {
            return operationType;
        }

        public Long getUserLocationId() {
            return userLocationId;
        }

        public ChatInteractiveType getChatInteractiveType() {
            return chatInteractiveType;
        }

        public String getCompanionName() {
            return companionName;
        }

        /**
         * The only setter, used by postPlaceChatCustom to add a conversation id after construction
         * and before posting.
         */
        public void setConversationId(String conversationId) {
            this.conversationId = conversationId;
        }

        public String getConversationId() {
            return conversationId;
        }

        public String getOpeningWordsFromServer() {
            return openingWordsFromServer;
        }

        public List<UserLocationInfoVO> getMapItemDataList() {
            return mapItemDataList;
        }

        public Long getUserInteractivityId() {
            return userInteractivityId;
        }

        public Long getTargetUserId() {
            return targetUserId;
        }
    }

    /**
     * When null, handleEvent does nothing for any event.
     */
    private PlaceChatBaseController placeChatController;

    public ChatPlaceOperateEventResolver(PlaceChatBaseController placeChatController) {
        this.placeChatController = placeChatController;
    }

    /**
     * Entry point for each posted ChatPlaceOperateEvent; every case checks its own preconditions
     * and then calls into the controller.
     */
    @Override
    public void handleEvent(ChatPlaceOperateEvent event) {
        // a null operation type matches no case and is ignored
        if (event != null && placeChatController != null && event.getOperationType() != null) {
            switch (event.getOperationType()) {
                case ChatPlaceOperateEvent.OPERATION_TYPE_CHAT_HIDE:
                    // Example: event location 5, conversation null; controller at location 5 with
                    // chat activated hides the chat area, while a controller at location 7 or one
                    // that is not activated leaves it.
                    if ((event.getUserLocationId() == null || isUserLocationIdMatched(event.getUserLocationId()))
                            && placeChatController.isChatActivated()
                            && (event.getConversationId() == null || isConversationIdMatched(event.getConversationId()))) {
                        placeChatController.hideChatArea();
                    }
                    break;
                case ChatPlaceOperateEvent.OPERATION_TYPE_HOUSE_CHOOSE_SHOW:
                    if (event.getConversationId() != null && isConversationIdMatched(event.getConversationId())) {
                        // The current activity from ActivityLifecycleManager is passed through
                        // together with the event's companion, opening words, map items and
                        // interactivity id.
                        placeChatController.showHouseChooseView(ActivityLifecycleManager.getInstance().getCurrentActivity(),
                                event.getChatInteractiveType(), event.getCompanionName(), event.getOpeningWordsFromServer(), event.getMapItemDataList(), event.getUserInteractivityId());
                    }
                    break;
                case ChatPlaceOperateEvent.OPERATION_TYPE_CHAT_SUGGESTION_NEED_UPDATE:
                    // Recommended words are fetched only when the location matches and the quick
                    // input area is visible; otherwise the event has no effect.
                    if (event.getUserLocationId() != null && isUserLocationIdMatched(event.getUserLocationId())) {
                        if (placeChatController.isQuickInputVisible()) {
                            placeChatController.fetchRecommendWordsIfNeeded();
                        }
                    }
                    break;
                case ChatPlaceOperateEvent.OPERATION_TYPE_BGM_MUSIC_UPDATE:
                    // The music flag is read from the cached user info, and a missing user info or
                    // a null music value shows as false.
                    if (placeChatController.getExpandableMenu() != null) {
                        placeChatController.getExpandableMenu().setShowMusic(
                                BusinessDataCacheManager.getInstance().getCachedUserInfo() != null
                                        && BusinessDataCacheManager.getInstance().getCachedUserInfo().getMusic() != null
                                        && BusinessDataCacheManager.getInstance().getCachedUserInfo().getMusic().booleanValue()
                        );
                    }
                    break;
                case ChatPlaceOperateEvent.OPERATION_TYPE_SHOW_LONG_PRESS_BUBBLE:
                    // Only these two controller subclasses have a long-press bubble; other
                    // controllers ignore the event.
                    if (placeChatController instanceof PlacePrivateChatController) {
                        ((PlacePrivateChatController) placeChatController).showLongPressBubble();
                    } else if (placeChatController instanceof PlaceBabyChatController) {
                        ((PlaceBabyChatController) placeChatController).showLongPressBubble();
                    }
                    break;
                case ChatPlaceOperateEvent.OPERATION_TYPE_OUTFIT_PRIMARY_TABS_REFRESH:
                    // No id filter, so every resolver that receives this event refreshes its
                    // primary outfit grid.
                    placeChatController.refreshPrimaryLatestAndDesignedByMeTabGrids(GridTabType.PRIMARY_OUTFIT);
                    break;
                case ChatPlaceOperateEvent.OPERATION_TYPE_ADVANCED_TRAIT_LOTTIE:
                    // Requires both a matching conversation and a private-chat controller.
                    if (event.getConversationId() != null && isConversationIdMatched(event.getConversationId())) {
                        if (placeChatController instanceof PlacePrivateChatController) {
                            ((PlacePrivateChatController) placeChatController).showAdvancedTraitLottie();
                        }
                    }
                    break;
                case ChatPlaceOperateEvent.OPERATION_TYPE_BREAK_UP_LOTTIE:
                    // Target user and interactivity ids go to the animation unchecked and may be
                    // null.
                    if (event.getConversationId() != null && isConversationIdMatched(event.getConversationId())) {
                        if (placeChatController instanceof PlacePrivateChatController) {
                            ((PlacePrivateChatController) placeChatController).playBreakUpLottie(event.getTargetUserId(), event.getUserInteractivityId());
                        }
                    }
                    break;
                case ChatPlaceOperateEvent.OPERATION_TYPE_STATUS_DASHBOARD_REFRESH:
                    // No id filter; every private-chat resolver that receives it refreshes its
                    // dashboard.
                    if (placeChatController instanceof PlacePrivateChatController) {
                        ((PlacePrivateChatController) placeChatController).refreshStatusDashboard();
                    }
                    break;
            }
        }
    }

    /**
     * False when the chat info provider or its conversation id is null, so a controller without a
     * known conversation never matches.
     */
    private boolean isConversationIdMatched(String conversationId) {
        return placeChatController.getChatInfoProvider() != null
                && placeChatController.getChatInfoProvider().getConversationId() != null
                && placeChatController.getChatInfoProvider().getConversationId().equals(conversationId);
    }

    /**
     * Uses Long.equals, comparing by value, so ids are matched correctly even for boxed values
     * outside the small-integer cache where == would fail.
     */
    private boolean isUserLocationIdMatched(Long userLocationId) {
        return placeChatController.getPlaceInfoProvider() != null
                && placeChatController.getPlaceInfoProvider().getUserLocationId() != null
                && placeChatController.getPlaceInfoProvider().getUserLocationId().equals(userLocationId);
    }
}
