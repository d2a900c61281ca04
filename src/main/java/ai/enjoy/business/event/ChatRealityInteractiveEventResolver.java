/*
 * Routes pushed social-interaction and mood-change notifications into the chat screen of one
 * injected PlaceChatBaseController. The static post helpers wrap a notification in a
 * ChatRealityInteractiveEvent, and handleEvent takes whichever payload is set, first checking
 * through isMatchedConversation that the sender and group match the open conversation. Autopilot
 * changes update provider, card and dashboard state. Gift-like items post a message plus a prop
 * animation. Other types are dispatched by invite action state to handlers that build local
 * actionable messages or post follow-up events to other resolvers. Each handler reads the same
 * controller's chat and place info providers.
 */
package ai.enjoy.business.event;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.business.chat.FromSourceInfo;
import ai.enjoy.business.chat.PlaceChatBaseController;
import ai.enjoy.business.chat.RealitySocialChatController;
import ai.enjoy.business.chat.adapter.MessageConverter;
import ai.enjoy.business.chat.groupchat.PlaceGroupChatController;
import ai.enjoy.business.chat.privatechat.PlacePrivateChatController;
import ai.enjoy.business.chat.privatechat.PrivateChatInfoProvider;
import ai.enjoy.business.chat.vo.ActionableMessage;
import ai.enjoy.business.chat.vo.ChatInteractiveActionState;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.business.chat.vo.MessageDirection;
import ai.enjoy.business.chat.vo.MoodType;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.InteractivityTextHelper;
import ai.enjoy.business.chat.widget.rightstoast.RightsToast;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.notification.NotificationMoodChange;
import ai.enjoy.business.notification.NotificationSocialInteractive;
import ai.enjoy.business.notification.handler.InAppNotificationManager;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.conversation.ChatRoleEnum;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.ThreadUtil;

import android.text.TextUtils;

import com.elvishew.xlog.XLog;

import java.util.List;

/**
 * Instances hold the per-screen controller, while the static post methods let any caller publish
 * an event without a reference to a screen.
 */
public class ChatRealityInteractiveEventResolver extends EventResolver<ChatRealityInteractiveEventResolver.ChatRealityInteractiveEvent> {

    private static final String TAG = "ChatRealityInteractiveEventResolver";

    /**
     * Wraps the notification so that only the socialInteractive field is set and handleEvent takes
     * the social branch.
     */
    public static void postInteractiveEvent(NotificationSocialInteractive socialInteractive) {
        ChatRealityInteractiveEventResolver.post(new ChatRealityInteractiveEvent(socialInteractive));
    }

    /**
     * Wraps the notification so that only the moodChange field is set and handleEvent takes the
     * mood branch.
     */
    public static void postMoodChangeEvent(NotificationMoodChange moodChange) {
        ChatRealityInteractiveEventResolver.post(new ChatRealityInteractiveEvent(moodChange));
    }
    private RealitySocialChatController realitySocialChatController;

    // 主动注入 PlaceChatBaseController
    private final PlaceChatBaseController placeChatController;

    /**
     * The controller may be null; the matching checks and the early returns in handleEvent then
     * drop every event.
     */
    public ChatRealityInteractiveEventResolver(PlaceChatBaseController placeChatController) {
        this.placeChatController = placeChatController;
    }

    public void setRealitySocialChatController(RealitySocialChatController controller) {
        this.realitySocialChatController = controller;
    }

    @Override
    public void handleEvent(ChatRealityInteractiveEvent socialMessage) {
        // Each event constructor fills only one payload, so exactly one branch runs for an event
        // built through post; a null socialInteractive falls through to the mood check.
        if (socialMessage.getSocialInteractive() != null) {
            NotificationSocialInteractive socialInteractive = socialMessage.getSocialInteractive();
            if (isMatchedConversation(socialInteractive)) {
                if (placeChatController == null) {
                    return;
                }
                String socialInteractiveType = socialInteractive.getSocialInteractiveType();
                // Boolean isOpen is read three ways: the other-autopilot flags get true only for
                // an explicit TRUE, while the card, dashboard and own-autopilot reset react only
                // to an explicit FALSE. For example, a null isOpen sets otherAutopilot false,
                // leaves own paid autopilot alone, and passes false to setSocialStatus and
                // setOnline.
                if (ChatInteractiveType.AUTOPILOT_CHANGE.getServerKey().equals(socialInteractiveType)) {
                    if (placeChatController.getChatInfoProvider() instanceof PrivateChatInfoProvider) {
                        ((PrivateChatInfoProvider) placeChatController.getChatInfoProvider())
                                .setOtherAutopilot(socialInteractive.getIsOpen() != null && socialInteractive.getIsOpen());
                    }
                    // Clearing own paid autopilot needs both a PrivateChatInfoProvider and an
                    // explicit false; the autopilot controller is updated as well when the screen
                    // is a private chat that has one.
                    if (socialInteractive.getIsOpen() != null && !socialInteractive.getIsOpen()) {
                        if (placeChatController.getChatInfoProvider() instanceof PrivateChatInfoProvider) {
                            ((PrivateChatInfoProvider) placeChatController.getChatInfoProvider()).setOwnPaidAutopilot(false);
                            if (placeChatController instanceof PlacePrivateChatController && ((PlacePrivateChatController) placeChatController).getAutopilotController() != null) {
                                ((PlacePrivateChatController) placeChatController).getAutopilotController().setOwnPaidAutopilot(false, true);
                            }
                        }
                    }

                    if (placeChatController.getChatCharacterCardView() != null) {
                        // Passes true exactly when isOpen is explicitly false, the opposite of the
                        // flag given to setOtherAutopilot above.
                        placeChatController.getChatCharacterCardView().setSocialStatus(socialInteractive.getIsOpen() != null && !socialInteractive.getIsOpen());
                    }
                    //处理自动驾驶状态
                    if (placeChatController instanceof PlacePrivateChatController) {
                        PlacePrivateChatController privateChatController = (PlacePrivateChatController) placeChatController;
                        if (privateChatController.getStatusDashboard() != null) {
                            // Uses the same explicit-false test as the character card, so the
                            // dashboard and the card always agree.
                            privateChatController.getStatusDashboard().setOnline(socialInteractive.getIsOpen() != null && !socialInteractive.getIsOpen());
                        }
                        if (privateChatController.getAutopilotController() != null) {
                            privateChatController.getAutopilotController().setOtherAutopilot(socialInteractive.getIsOpen() != null && socialInteractive.getIsOpen());
                        }
                    }
                } else if (ChatInteractiveType.COFFEE.getServerKey().equals(socialInteractiveType)
                        || ChatInteractiveType.GIFT.getServerKey().equals(socialInteractiveType)
                        || ChatInteractiveType.FOOD.getServerKey().equals(socialInteractiveType)
                        || ChatInteractiveType.COCKTAIL.getServerKey().equals(socialInteractiveType)
                        || ChatInteractiveType.GIFTED_PHOTO.getServerKey().equals(socialInteractiveType)) {
                    // Coffee, gift, food, cocktail and gifted-photo are handled alike: a received
                    // interactivity message with the current session and conversation ids, sender
                    // id and name taken from the notification, followed by the prop animation.
                    ChatInteractiveType interactiveType = ChatInteractiveType.fromServerKey(socialInteractiveType);
                    ChatMessageArrivedEventResolver.post(MessageConverter.assembleInteractivityMessage(
                            placeChatController.getChatInfoProvider().getSessionId(),
                            placeChatController.getChatInfoProvider().getConversationId(),
                            String.valueOf(socialInteractive.getUserId()),
                            socialInteractive.getUserName(),
                            interactiveType, socialInteractive.getGiftName(),
                            String.valueOf(socialInteractive.getUserId()), socialInteractive.getUserName()));
                    // The animation is keyed by the session id and plays the asset at giftPath for
                    // the resolved type.
                    ChatPropAnimationEventResolver.post(socialInteractive.getGiftPath(), placeChatController.getChatInfoProvider().getSessionId(), interactiveType);
                } else if (!placeChatController.getChatInfoProvider().getOwnAutopilot()) {
                    // Reached only for other types while the user's own autopilot is off; with it
                    // on, these notifications are ignored. The invite action state below is
                    // compared with enum constant names, and a null or unmatched state, including
                    // any whose handler is empty, produces nothing.
                    ChatInteractiveType interactiveType = ChatInteractiveType.fromServerKey(socialInteractiveType);
                    // A system-text notification only adds a system line to the conversation, and
                    // only when it has content. It returns before any action-state dispatch.
                    if (ChatInteractiveType.SYSTEM_TEXT.equals(interactiveType)) {
                        if (!TextUtils.isEmpty(socialInteractive.getShwoContent())) {
                            ChatMessageUpdateEventResolver.postAddSystemMessage(placeChatController.getChatInfoProvider().getConversationId(), socialInteractive.getShwoContent());
                        }
                        return;
                    }
                    //社交互动
                    // 分支处理不同交互状态
                    if (ChatInteractiveActionState.apply.name().equals(socialInteractive.getInvietActionState())) {
                        handleInteractiveApply(socialInteractive, interactiveType);
                    } else if (ChatInteractiveActionState.agree.name().equals(socialInteractive.getInvietActionState())) {
                        handleInteractiveAgree(socialInteractive, interactiveType);
                    } else if (ChatInteractiveActionState.success.name().equals(socialInteractive.getInvietActionState())) {
                        handleInteractiveSuccess(socialInteractive, interactiveType);
                    } else if (ChatInteractiveActionState.failer.name().equals(socialInteractive.getInvietActionState())) {
                        handleInteractiveFailer(socialInteractive, interactiveType);
                    }
                }
            }
        } else if (socialMessage.getMoodChange() != null) {
            NotificationMoodChange moodChange = socialMessage.getMoodChange();
            // 情绪变更事件处理
            if (isMatchedConversation(moodChange)) {
                // A mood change needs both the controller and its character card view; without
                // either one it is dropped.
                if (placeChatController == null || placeChatController.getChatCharacterCardView() == null) {
                    return;
                }
                placeChatController.getChatCharacterCardView().setMood(MoodType.fromString(moodChange.getMood()));
            }
        }
    }
    /**
     * 判断消息是否属于当前会话窗口
     *
     * @param socialInteractive 交互通知消息体（包含发送者/接收者信息）
     * @return true表示当前接收到的消息是发给当前会话窗口，false表示无关消息
     */
    private boolean isMatchedConversation(NotificationSocialInteractive socialInteractive) {
        // 空值保护（参数有效性检查）
        if (socialInteractive == null
                || placeChatController == null
                || placeChatController.getChatInfoProvider() == null) {
            return false;
        }
        // && binds tighter than ||, so the check is: either the screen is a group chat or the
        // target user equals the notification's userId, and in both cases the provider's group id
        // must equal the notification's. For example, a private chat with target 42 and group 7
        // accepts userId 42 with groupId 7, but rejects userId 42 with a null groupId.
        return (isInGroup() || placeChatController.getChatInfoProvider().targetUserId() != null && placeChatController.getChatInfoProvider().targetUserId().equals(socialInteractive.getUserId()))
                && placeChatController.getChatInfoProvider().getGroupId() != null && placeChatController.getChatInfoProvider().getGroupId().equals(socialInteractive.getGroupId());
    }
    /**
     * 消息情绪变更消息是否属于当前会话窗口
     *
     * @param moodChange 情绪状态通知消息体（包含目标用户ID）
     * @return true表示当前接收到的消息是发给当前会话窗口，false表示无关消息
     */
    private boolean isMatchedConversation(NotificationMoodChange moodChange) {
        // 空值保护（参数有效性检查）
        if (moodChange == null
                || placeChatController == null
                || placeChatController.getChatInfoProvider() == null) {
            return false;
        }
        // Same rule as the social check, applied to the mood notification's userId and groupId.
        return (isInGroup() || placeChatController.getChatInfoProvider().targetUserId() != null && placeChatController.getChatInfoProvider().targetUserId().equals(moodChange.getUserId()))
                && placeChatController.getChatInfoProvider().getGroupId() != null && placeChatController.getChatInfoProvider().getGroupId().equals(moodChange.getGroupId());
    }
    /**
     * Group mode is decided purely by the controller's class, not by provider data.
     */
    private boolean isInGroup(){
        return placeChatController instanceof PlaceGroupChatController;
    }

    private void handleInteractiveApply(NotificationSocialInteractive socialInteractive, ChatInteractiveType interactiveType) {
        // 处理互动申请状态逻辑
        ChatInfoProvider provider = placeChatController.getChatInfoProvider();
        // Each listed case posts a RECEIVED actionable message that appears to come from the
        // target user. Types not listed produce nothing.
        switch (interactiveType){
            case INTERACTION_VIDEO:
                // The video request text is built from the target's name and the helper's action
                // name, and the notification's videoActionType becomes the message's
                // subActionTypeStr.
                addLocalActionMessage(String.format("%s wants to create a video memory of you %s.",provider.targetUserName(), InteractivityTextHelper.interactionVideoActionName(socialInteractive)), interactiveType,
                        socialInteractive.getUserInteractivityId(), socialInteractive.getInteractivityId(), socialInteractive.getVideoActionType());
                break;
            case HUG:
            case KISS:
            case SECRET_HANDSHAKE:
            case HOLD_HANDS:
            case FIRST_KISS:
            case LONG_HUG:
            case CROSS_LINE:
            case CONFESSION:
            case PINKY_PACT:
                // The gesture types share one AI-worded text from the helper and carry no
                // sub-action.
                String localActionMessage = InteractivityTextHelper.getInteractivityTextWithAI(EnjoyApplication.getAppInstance(), interactiveType,  provider.targetUserName());
                addLocalActionMessage(localActionMessage, interactiveType,
                        socialInteractive.getUserInteractivityId(), socialInteractive.getInteractivityId(), null);
                break;
            case VISIT:
                // A visit request is stored under VENUES_INVITE rather than VISIT, and its
                // location fields are copied in only when assembly produced a message.
                ActionableMessage actionableMessage = assembleActionMessage(InteractivityTextHelper.getInteractivityTextWithKeyword(EnjoyApplication.getAppInstance(), ChatInteractiveType.VENUES_INVITE,  provider.targetUserName(), socialInteractive.getLocationName()),
                        ChatInteractiveType.VENUES_INVITE, socialInteractive.getUserInteractivityId(), socialInteractive.getInteractivityId(), null);
                if (actionableMessage != null) {
                    actionableMessage.locationId = socialInteractive.getLocationId();
                    actionableMessage.userLocationId = socialInteractive.getUserLocationId();
                    actionableMessage.locationName = socialInteractive.getLocationName();
                    actionableMessage.venuesImage = socialInteractive.getVenuesImage();
                    try {
                        // The location string must name a LocationTypeEnum constant; otherwise the
                        // exception is logged and locationType keeps the builder's value, which is
                        // the current place's type or null.
                        actionableMessage.locationType = LocationTypeEnum.valueOf(socialInteractive.getLocation());
                    } catch (Exception e) {
                        XLog.tag("ChatRealityInteractiveEventResolver").e("handleInteractiveApply: ", e);
                    }
                }
                ChatMessageArrivedEventResolver.post(actionableMessage);
                break;
            case OUTFIT:
                // An outfit request is stored under APPLY_OUTFIT; the outfit image URL goes into
                // venuesImage when outfit data is present.
                ActionableMessage outfitActionableMessage = assembleActionMessage(EnjoyApplication.getAppInstance().getString(R.string.accept_outfit_tip, provider.targetUserName()), ChatInteractiveType.APPLY_OUTFIT, socialInteractive.getUserInteractivityId(), socialInteractive.getInteractivityId(), null);
                if (outfitActionableMessage != null) {
                    outfitActionableMessage.outfitItemData = socialInteractive.getChangeOutfit();
                    if (socialInteractive.getChangeOutfit() != null) {
                        outfitActionableMessage.venuesImage = socialInteractive.getChangeOutfit().getOutfitFileURl();
                    }
                }
                // OUTFIT has no break and falls into default, which only breaks.
                ChatMessageArrivedEventResolver.post(outfitActionableMessage);
            default:
                break;
        }
    }

    /**
     * Agreement is forwarded to ChatRealityDoInteractiveEventResolver along with the conversation
     * id, the target user id and the screen's messages presenter.
     */
    private void handleInteractiveAgree(NotificationSocialInteractive socialInteractive, ChatInteractiveType interactiveType) {
        // 处理同意状态逻辑
        ChatRealityDoInteractiveEventResolver.postReceivedAgree(interactiveType, placeChatController.getChatInfoProvider().getConversationId(),
                placeChatController.getChatInfoProvider().targetUserId(), socialInteractive,
                placeChatController.getChatMessagesPresenter());

    }

    private void handleInteractiveSuccess(NotificationSocialInteractive socialInteractive, ChatInteractiveType interactiveType) {
        // 处理成功状态逻辑
        ChatInfoProvider provider = placeChatController.getChatInfoProvider();
        PlaceInfoProvider placeInfoProvider = placeChatController.getPlaceInfoProvider();
        // Types with no case here, such as HUG or KISS, have no success effect.
        switch (interactiveType){
            case LONG_HUG:
            case CROSS_LINE:
            case CONFESSION:
            case PINKY_PACT:
            // The milestone gestures play their interaction video for the target user, identified
            // by userInteractivityId, with the trailing flag set to true.
            case FIRST_KISS:
                //播放互动视频
                ChatInteractivityVideoPlayEventResolver.post(interactiveType,
                        provider.getConversationId(),
                        provider.targetUserId(),
                        socialInteractive.getUserInteractivityId(),
                        true);
                break;
            case VISIT:
                // Bar is the fallback when the location string is not a valid LocationTypeEnum
                // name.
                LocationTypeEnum locationTypeEnum = LocationTypeEnum.Bar;
                try {
                    locationTypeEnum = LocationTypeEnum.valueOf(socialInteractive.getLocation());
                } catch (Exception e) {
                    XLog.tag("ChatRealityInteractiveEventResolver").e("handleInteractiveSuccess: ", e);
                }
                // The sender is recorded as a VISIT source together with its group id, and the
                // place screen opens with that single user as both list arguments.
                FromSourceInfo fromSourceInfo = new FromSourceInfo(socialInteractive.getUserId(), FromSourceInfo.SourceType.VISIT, true);
                fromSourceInfo.setGroupId(socialInteractive.getGroupId());
                RouterNav.launchPlaceActivity(ActivityLifecycleManager.getInstance().getCurrentActivity(), PlaceTypeEnum.fromServerType(locationTypeEnum), socialInteractive.getLocationId(), socialInteractive.getUserLocationId(), null, List.of(socialInteractive.getUserId()), List.of(socialInteractive.getUserId()),fromSourceInfo,null);
                break;
            case OUTFIT:
                //播放换装动画
                String compImage = socialInteractive.getCompanionImage();
                // Either image may be null; the outfit image is null when the notification carries
                // no outfit data.
                String outfitImage = socialInteractive.getChangeOutfit() == null ? null : socialInteractive.getChangeOutfit().getOutfitFileURl();
                // The animation runs only on a private chat screen, but the success toast is
                // scheduled in every case.
                if (placeChatController instanceof PlacePrivateChatController) {
                    ((PlacePrivateChatController) placeChatController).playOutfitChangeAnimation(compImage, outfitImage);
                }
                //弹出 outfit changed successfully!
                ThreadUtil.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread 2000 ms after being posted, and shows the
                        // outfit-changed text as a SUCCESS-style in-app notification.
                        InAppNotificationManager.Payload payload = new InAppNotificationManager.Payload(EnjoyApplication.getAppInstance().getString(R.string.outfit_changed_tips));
                        payload.style = InAppNotificationManager.Style.SUCCESS;
                        InAppNotificationManager.show(payload);
                    }
                }, 2000);
                break;
            // Re-friending adds a system line to the conversation id built from the sender and
            // group, and refreshes that user's action buttons. It then refreshes the companion
            // list by location type: UserCustomize goes to venues, Bar or CoffeeShop to bars, and
            // MyHome with a HouseInfoProvider to the house, including the room id. Finally the
            // card's step is set to FRIEND.
            case BACK_FRIEND:
                //发送系统消息
                ChatMessageUpdateEventResolver.postAddSystemMessage(MessageConverter.assembleCompatConversationId(socialInteractive.getUserId(),socialInteractive.getGroupId()), socialInteractive.getShwoContent());

                //刷新操作按钮
                ChatActionButtonRefreshEventResolver.post(socialInteractive.getUserId());
                //刷新当前place的陪伴列表
                if (placeInfoProvider == null) {
                    // Without a place provider, only the list refresh is skipped; the step change
                    // below still runs.
                    XLog.tag(TAG).w("handleInteractiveSuccess: no place info provider");
                } else if (LocationTypeEnum.UserCustomize.equals(placeInfoProvider.getLocationType())) {
                    //Venues
                    VenuesCompanionsRefreshEventResolver.post(placeInfoProvider.getLocationId(),
                            placeInfoProvider.getUserLocationId());

                } else if (LocationTypeEnum.Bar.equals(placeInfoProvider.getLocationType())
                        || LocationTypeEnum.CoffeeShop.equals(placeInfoProvider.getLocationType())) {
                    //Bar
                    BarCompanionsRefreshEventResolver.post(placeInfoProvider.getLocationId(),
                            placeInfoProvider.getUserLocationId());
                } else if (LocationTypeEnum.MyHome.equals(placeInfoProvider.getLocationType())
                        && placeInfoProvider instanceof HouseInfoProvider) {
                    //House
                    HouseCompanionsRefreshEventResolver.postRefreshExist(placeInfoProvider.getLocationId(),
                            placeInfoProvider.getUserLocationId(), ((HouseInfoProvider) placeInfoProvider).getRoomId());
                }
                //更新当前角色卡片的stepType
                CharacterCardInfoChangeEventResolver.postStepChange(IntimacyEnum.FRIEND, provider.targetUserId());
                break;
            // Break-up and ghosting need both providers; otherwise they return with no effect at
            // all.
            case BREAK_UP:
            case GHOST:
                //结束当前对话
                if (placeInfoProvider == null || provider == null) {
                    return;
                }
                // The chat is hidden by the current place's userLocationId before the companion is
                // removed.
                ChatPlaceOperateEventResolver.post("chat_hide", placeInfoProvider.getUserLocationId());
                //移除place中的角色
                Long roomId = placeInfoProvider instanceof HouseInfoProvider ? ((HouseInfoProvider) placeInfoProvider).getRoomId() : null;
                PlaceCompanionRemoveEventResolver.post(placeInfoProvider.getUserLocationId(), roomId, provider.targetUserId());
                //弹出提示
                RightsToast.show(ActivityLifecycleManager.getInstance().getCurrentActivity(), EnjoyApplication.getAppInstance().getString(R.string.left_the_conversation, provider.targetUserName()));
                //刷新 MyPlace
                HomepageRefreshEventResolver.postRefresh("my_place");
                break;
        }
    }

    /**
     * 添加本地的actionable消息
     *
     * @param content             消息内容
     * @param interactiveType     交互类型
     * @param userInteractivityId 用户互动ID
     * @param interactivityId     互动ID
     * @param subActionTypeStr    子操作类型字符串
     */
    private void addLocalActionMessage(String content, ChatInteractiveType interactiveType,
                                       Long userInteractivityId,
                                       Long interactivityId, String subActionTypeStr) {
        // Nothing is posted when assembly returns null, that is, when the screen has no chat info
        // provider.
        ActionableMessage actionableMessage = assembleActionMessage(content, interactiveType, userInteractivityId, interactivityId, subActionTypeStr);
        if (actionableMessage != null) {
            ChatMessageArrivedEventResolver.post(actionableMessage);
        }
    }

    /**
     * Returns null without a chat info provider. Otherwise it builds an unfinished, step-matched
     * ASSISTANT message received from the target user, with the current session and conversation
     * ids and the current time. The location type comes from the place provider, or is null
     * without one.
     */
    private ActionableMessage assembleActionMessage(String content, ChatInteractiveType interactiveType, Long userInteractivityId, Long interactivityId, String subActionTypeStr) {
        ChatInfoProvider provider = placeChatController.getChatInfoProvider(); // 获取聊天信息提供者
        PlaceInfoProvider placeInfoProvider = placeChatController.getPlaceInfoProvider();
        // Stays null and serves only as the fallback when there is no place provider.
        LocationTypeEnum locationType = null;
        if (provider == null) {
            return null;
        }
        ActionableMessage actionableMessage = new ActionableMessage.Builder()
                .content(content)
                .interactivityType(interactiveType)
                .interactivityId(interactivityId)
                .userInteractivityId(userInteractivityId)
                .isFinishActive(false) // 未完成状态
                .chatRole(ChatRoleEnum.ASSISTANT) // 助手角色
                .stepMatch(true)
                .companionUserId(provider.targetUserId()) // 伴侣用户ID
                .companionUserName(provider.targetUserName()) // 伴侣用户名称
                .locationType(placeInfoProvider != null ? placeInfoProvider.getLocationType() : locationType) // 地点类型
                .build();
        // The sub-action type is set after build because the builder has no setter for it.
        actionableMessage.subActionTypeStr = subActionTypeStr;
        actionableMessage.setContentIndex(0);
        actionableMessage.setSessionId(provider.getSessionId()); // 会话ID
        actionableMessage.setConversationId(provider.getConversationId()); // 对话ID
        // The target's id is stored as a string, so a missing id becomes the text "null".
        actionableMessage.setSenderId(String.valueOf(provider.targetUserId())); // 发送者ID
        actionableMessage.setSenderName(provider.targetUserName()); // 发送者名称
        actionableMessage.setDirection(MessageDirection.RECEIVED); // 消息方向：接收
        actionableMessage.setTimestamp(System.currentTimeMillis());
        return actionableMessage;
    }

    private void handleInteractiveFailer(NotificationSocialInteractive socialInteractive, ChatInteractiveType interactiveType) {
    }

    /**
     * Carries exactly one of two notification payloads; the other field stays null.
     */
    public static class ChatRealityInteractiveEvent{
        private NotificationSocialInteractive socialInteractive;
        private NotificationMoodChange moodChange;

        public ChatRealityInteractiveEvent(NotificationSocialInteractive socialInteractive) {
            this.socialInteractive = socialInteractive;
        }

        public ChatRealityInteractiveEvent(NotificationMoodChange moodChange) {
            this.moodChange = moodChange;
        }

        public NotificationSocialInteractive getSocialInteractive() {
            return socialInteractive;
        }

        public NotificationMoodChange getMoodChange() {
            return moodChange;
        }
    }
}
