/*
 * Routes a tap on an actionable chat message to the behaviour it stands for: a relationship
 * downgrade, a Flutter page for level details or a subscription, a bottom-bar button click, team
 * recruiting, a paid capture-moment request, a story, a scene, co-parenting or a baby pat. The
 * owner builds it with the bottom-button presenter and must call setView before handle does
 * anything; the place and chat info setters feed later branches. handle checks the sub-action code
 * first and otherwise asks the presenter for an activation check before doHandleAction picks a
 * branch by interactivity type. Nearly every outcome leaves through a posted event resolver, a
 * dialog or a page launch, not through a return value.
 */
package ai.enjoy.business.chat.widget.chatbutton;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.chat.RealitySocialChatController;
import ai.enjoy.business.chat.adapter.ActionableMessageViewHolder;
import ai.enjoy.business.chat.adapter.MessageConverter;
import ai.enjoy.business.chat.babychat.SingleParentHelper;
import ai.enjoy.business.chat.groupchat.GroupChatInfoProvider;
import ai.enjoy.business.chat.vo.ActionableMessage;
import ai.enjoy.business.chat.vo.ChatInteractiveActionState;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.business.chat.vo.MessageDirection;
import ai.enjoy.business.chat.vo.TextMessage;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.event.BarCompanionsRefreshEventResolver;
import ai.enjoy.business.event.CharacterCardInfoChangeEventResolver;
import ai.enjoy.business.event.ChatActionButtonRefreshEventResolver;
import ai.enjoy.business.event.ChatDoInteractiveEventResolver;
import ai.enjoy.business.event.ChatMessageArrivedEventResolver;
import ai.enjoy.business.event.ChatMessageUpdateEventResolver;
import ai.enjoy.business.event.ChatMysteryBoxMessageFinishEventResolver;
import ai.enjoy.business.event.GroupMemberAtChangedEventResolver;
import ai.enjoy.business.event.HouseCompanionsRefreshEventResolver;
import ai.enjoy.business.event.VenuesCompanionsRefreshEventResolver;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetBabyUiHelper;
import ai.enjoy.business.notification.handler.InAppNotificationManager;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.team.TeamNativeCoordinator;
import ai.enjoy.business.ugc.avatar.FinalizeMineAvatarDialog;
import ai.enjoy.business.ugc.place.CompanionExtraInfoManager;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.conversation.ChatRoleEnum;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityRespVO;
import ai.enjoy.net.api.purchase.SubscriptionGoodsNameEnum;
import ai.enjoy.net.api.purchase.SubscriptionGoodsSceneEnum;
import ai.enjoy.net.api.relation.BreakUpOptionsEnum;
import ai.enjoy.net.api.relation.IntimacyDegradeEnum;
import ai.enjoy.net.api.relation.RelationApiService;
import ai.enjoy.net.api.relation.RelationDegradeReqDTO;
import ai.enjoy.net.api.user.UserInfoOfUgcVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.PermissionHelper;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.dialog.TextDialog;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.elvishew.xlog.XLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatMessageListActionHandler {

    private static final String TAG = "ChatMessageListActionHandler";

    /**
     * Supplies button models, button indices, activation checks, payment calls and the chat info
     * provider that handle, the downgrade request, link clicks and capture moments read.
     */
    protected ChatBottomButtonContainerPresenter btnContainerPresenter;

    /**
     * Gives the Context used to find the Activity and the root view passed into interaction
     * events; handle ignores every tap while it is null.
     */
    protected ChatBottomButtonContainerContract.View view;

    /**
     * Read only after a successful downgrade, to choose which companions-refresh event to post, so
     * it must be set before such a response arrives.
     */
    protected PlaceInfoProvider placeInfoProvider;

    /**
     * Set separately from the presenter's provider; broadcastReality, the group-chat test in
     * handleBottomBtnAction and handleBabyPat read this field, while handle and the downgrade path
     * use the presenter's.
     */
    protected ChatInfoProvider chatInfoProvider;

    public ChatMessageListActionHandler(ChatBottomButtonContainerPresenter presenter) {
        btnContainerPresenter = presenter;
    }

    public void setView(ChatBottomButtonContainerContract.View view) {
        this.view = view;
    }

    public void setPlaceInfoProvider(PlaceInfoProvider placeInfoProvider) {
        this.placeInfoProvider = placeInfoProvider;
    }

    public void setChatInfoProvider(ChatInfoProvider chatInfoProvider) {
        this.chatInfoProvider = chatInfoProvider;
    }

    /**
     * 处理互动事件
     * @param actionableMessage 当前需要处理的互动事件
     */
    public void handle(ActionableMessage actionableMessage) {
        // Any missing dependency or a null message makes the tap a silent no-op, with no log or
        // toast.
        if (btnContainerPresenter != null
                && btnContainerPresenter.getChatInfoProvider() != null
                && view != null
                && actionableMessage != null
        ) {
            // Sub-action 3 goes straight to the downgrade flow, before any button lookup or
            // activation check, so it works even when no matching button exists.
            if (3 == actionableMessage.subActionType) {
                // 处理关系降级互动事件
                maybeShowBabyTipThen(actionableMessage.companionUserId, () ->
                        requestDegradeStepBeFriend(actionableMessage)
                );
                return;
            }
            ChatInfoProvider chatInfoProvider = btnContainerPresenter.getChatInfoProvider();
            // Looked up once for both link sub-actions; the level sent to Flutter falls back to 0
            // when the companion info or its level is missing.
            UserCompanionVO userCompanionInfo = ChatInfoProvider.getCompatUserInfo(actionableMessage.companionUserId, chatInfoProvider);
            if (1 == actionableMessage.subActionType) {
                // 点击解释关卡，跳转 Flutter 页面
                ChatBottomButtonModel model = btnContainerPresenter.getButtonModelByType(actionableMessage.interactivityType);
                IntimacyEnum step = model != null ? model.getNextStep() : null;
                handleLinkClick(UIUtil.getActivity(view.getContext()), false,
                        actionableMessage.interactivityType, actionableMessage.companionUserId, ChatInfoProvider.getCompatUserAvatar(actionableMessage.companionUserId, chatInfoProvider),
                        userCompanionInfo != null && userCompanionInfo.getLevel() != null ? userCompanionInfo.getLevel().intValue() : 0, step
                );
                return;
            }
            // The unlock-more branch always opens the subscription page, so it passes no next
            // step.
            if (2 == actionableMessage.subActionType) {
                // 点击解锁更多关卡，跳转订阅页
                handleLinkClick(UIUtil.getActivity(view.getContext()), true,
                        actionableMessage.interactivityType, actionableMessage.companionUserId, ChatInfoProvider.getCompatUserAvatar(actionableMessage.companionUserId, chatInfoProvider),
                        userCompanionInfo != null && userCompanionInfo.getLevel() != null ? userCompanionInfo.getLevel().intValue() : 0, null
                );
                return;
            }
            // Falls through to the interactivity-type dispatch for any other sub-action value.
            ChatBottomButtonModel model = btnContainerPresenter.getButtonModelByType(actionableMessage.interactivityType);
            // 没有按钮或 coparent / baby pat 消息不需要 activate check, 其它则需要
            if (model == null || isSkipActivateCheck(actionableMessage) || btnContainerPresenter.checkActivate(
                    actionableMessage.interactivityType,
                    !model.isNextStepNew(), model.getNextStep(),
                    model.isEnabled(), model.isActivated(),
                    model.isExecutable(), model.isCustomEnableState()
            )) {
                doHandleAction(UIUtil.getActivity(view.getContext()), actionableMessage, chatInfoProvider);
            }
        }
    }

    /**
     * Static so other code can apply the same rule; true only for COPARENT and BABY_PAT, and false
     * for a null type because the constant is the receiver of equals.
     */
    public static boolean isSkipActivateCheck(ActionableMessage actionableMessage) {
        return ChatInteractiveType.COPARENT.equals(actionableMessage.interactivityType)
                || ChatInteractiveType.BABY_PAT.equals(actionableMessage.interactivityType);
    }

    /**
     * Asks the server to drop the relation to friend without stored memory; the location type
     * defaults to MyHome when the message carries none, and the session id ties the request to the
     * current conversation.
     */
    private void requestDegradeStepBeFriend(ActionableMessage actionableMessage) {
        if (actionableMessage != null && btnContainerPresenter != null && view != null) {
            ChatInfoProvider chatInfoProvider = btnContainerPresenter.getChatInfoProvider();
            if (chatInfoProvider == null) {
                return;
            }
            RelationApiService api = RetrofitAPIManager.getInstance().provideClientApi(RelationApiService.class);
            RelationDegradeReqDTO reqBody = new RelationDegradeReqDTO();
            reqBody.setCompanionUserId(actionableMessage.companionUserId);
            reqBody.setBreakUpOptions(BreakUpOptionsEnum.non_store_memory);
            reqBody.setDegradeType(IntimacyDegradeEnum.BE_FRIEND);
            reqBody.setLocationType(actionableMessage.locationType != null ? actionableMessage.locationType : LocationTypeEnum.MyHome);
            reqBody.setConversationSessionId(actionableMessage.getSessionId());
            // The call runs asynchronously, so every refresh below happens only inside the
            // callback; a network failure is only logged and the user sees nothing.
            api.degradeStep(reqBody).enqueue(new Callback<BaseResponse<Boolean>>() {
                @Override
                public void onResponse(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response) {
                    // Success needs a non-null body whose isSuccess is true; a body with a failure
                    // shows its message as a toast and logs it, and a null body is only logged.
                    if (response.body() != null && response.body().isSuccess()) {
                        if (null == chatInfoProvider) {
                            return;
                        }
                        // Refreshes the conversation's messages and the target user's bottom
                        // buttons so the list and bar reflect the new relation.
                        ChatMessageUpdateEventResolver.postUpdate(4,
                                chatInfoProvider.getConversationId(), 3);
                        ChatActionButtonRefreshEventResolver.post(chatInfoProvider.targetUserId());
                        // Real-person chats broadcast a back-to-friend notice to the group; any
                        // other user type gets a local companion text inserted into the list
                        // instead.
                        if (UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType())) {
                            // 如果是现实人物
                            broadcastReality();
                        } else {
                            // 如果不是现实人物
                            insertLocalCompanionText(chatInfoProvider, view.getContext().getString(R.string.back_friend_respect_decision_message));
                        }
                        // 通知卡片数据刷新
                        if (LocationTypeEnum.UserCustomize.equals(placeInfoProvider.getLocationType())) {
                            VenuesCompanionsRefreshEventResolver.post(placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId());
                        } else if (LocationTypeEnum.Bar.equals(placeInfoProvider.getLocationType()) //酒吧
                                || LocationTypeEnum.CoffeeShop.equals(placeInfoProvider.getLocationType()) //咖啡店
                        ) {
                            BarCompanionsRefreshEventResolver.post(placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId());
                        } else if (LocationTypeEnum.MyHome.equals(placeInfoProvider.getLocationType())
                                && placeInfoProvider instanceof HouseInfoProvider) {
                            HouseCompanionsRefreshEventResolver.postRefreshExist(placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId(), ((HouseInfoProvider) placeInfoProvider).getRoomId());
                        }
                        //通知详情卡片关系变更
                        CharacterCardInfoChangeEventResolver.postStepChange(IntimacyEnum.FRIEND, chatInfoProvider.targetUserId());
                    } else if (response.body() != null) {
                        EToast.showCustom(UIUtil.getActivity(view.getContext()), response.body().getMessage(), Toast.LENGTH_SHORT);
                        XLog.tag(TAG).e("requestDegradeStepBeFriend: %s", String.valueOf(response.body().getMessage()));
                    } else {
                        XLog.tag(TAG).e("requestDegradeStepBeFriend: body is null");
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<Boolean>> call, Throwable t) {
                    XLog.tag(TAG).e("requestDegradeStepBeFriend onFailure: %s", t == null ? "null" : t.getMessage());
                }
            });
        }
    }

    /**
     * Builds the finished-action title for BACK_FRIEND with the target's name and sends it as a
     * success state to the field provider's group id.
     */
    private void broadcastReality() {
        String message = MessageConverter.getInteractiveShowTitleWithFinish(view.getContext(),
                ChatInteractiveType.BACK_FRIEND,
                chatInfoProvider.targetUserName());
        RealitySocialChatController.broadcastBackFriendMessage(chatInfoProvider.getGroupId(), ChatInteractiveActionState.success, message);
    }

    /**
     * Runs next directly when no Activity can be found or the companion has no baby; with a baby
     * it shows a tip dialog and runs next only on the positive click, so a negative click drops
     * the action; a null next does nothing at all.
     */
    private void maybeShowBabyTipThen(Long companionUserId, Runnable next) {
        Activity activity = UIUtil.getActivity(view.getContext());
        if (activity != null && next != null) {
            if (!CompanionExtraInfoManager.getInstance().hasBaby(companionUserId)) {
                // NOT Has Baby, run next directly
                next.run();
                return;
            }
            TextDialog textDialog = new TextDialog();
            textDialog.setMainTitle(activity.getString(R.string.break_up_baby_tip_title));
            textDialog.setSubText(activity.getString(R.string.break_up_baby_tip_content));
            textDialog.setPositiveButtonText(activity.getString(R.string.break_up_baby_tip_button));
            textDialog.setNegativeButtonText("");
            textDialog.setButtonClickListener(new OnButtonClickListener() {
                @Override
                public void onPositiveClick(View v) {
                    next.run();
                }

                @Override
                public void onNegativeClick(View v) {
                }
            });
            // The tag identifies this dialog instance when it is shown on the Activity.
            textDialog.show(activity, "be_friend_baby_tip");
        } else if (next != null) {
            next.run();
        }
    }

    /**
     * 插入一条本地消息
     * @param chatInfoProvider
     * @param text
     */
    private void insertLocalCompanionText(ChatInfoProvider chatInfoProvider, String text) {
        // A null provider, or text that is null or only whitespace, inserts nothing.
        if (chatInfoProvider == null || text == null || text.trim().isEmpty()) {
            return;
        }
        TextMessage textMessage = new TextMessage();
        // The "temp_" prefix plus a random UUID gives each local message its own id.
        textMessage.setId("temp_" + UUID.randomUUID().toString());
        textMessage.setContentIndex(0);
        textMessage.setSessionId(chatInfoProvider.getSessionId());
        textMessage.setConversationId(chatInfoProvider.getConversationId());
        textMessage.setSenderId(String.valueOf(chatInfoProvider.targetUserId()));
        textMessage.setSenderName(chatInfoProvider.targetUserName());
        // Marked as received and sent by the target user so it shows up on the companion's side of
        // the chat.
        textMessage.setDirection(MessageDirection.RECEIVED);
        textMessage.setTimestamp(System.currentTimeMillis());
        textMessage.setContent(text);
        // Delivered through the same arrived-message event as incoming messages, at content index
        // 0 and stamped with the current time.
        ChatMessageArrivedEventResolver.post(textMessage);
    }

    /**
     * 点击动作事件 & 点击解释关卡按钮，跳转 Flutter Activity 处理
     * @param context
     * @param handleBeUnlockMore 点击按钮的事件来源
     * @param type
     * @param companionId
     * @param avatar
     * @param level
     * @param nextStep
     */
    private void handleLinkClick(Context context, boolean handleBeUnlockMore, ChatInteractiveType type, Long companionId, String avatar, int level, IntimacyEnum nextStep) {
        // The unlock flag picks the destination: the subscription page with the basic plan in the
        // action scene, or the magic-card page for the companion.
        if (handleBeUnlockMore) {
            Map<String, Object> params = new HashMap<>();
            params.put("plan", SubscriptionGoodsNameEnum.basic.name());
            params.put("variant", SubscriptionGoodsSceneEnum.ACTION.name());
            RouterNav.launchFlutterActivity(UIUtil.getActivity(context), "/flutter/subscription", params);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("companionUserId", companionId);
            params.put("companionAvatar", avatar);
            // The feature title comes from the interactive type, localized through the given
            // context.
            params.put("feature", type.getTitle(context));
            params.put("level", level);
            // The user type is added only when it resolves for this companion from the presenter's
            // provider.
            UserTypeEnum userTypeEnum = ChatInfoProvider.getCompatUserType(companionId, btnContainerPresenter.getChatInfoProvider());
            if (userTypeEnum != null) {
                params.put("userType", userTypeEnum.name());
            }
            String identifier = MagicCardStepResolver.resolveToStepName(type, nextStep);
            if (identifier != null) {
                params.put("step", identifier);
            }
            RouterNav.launchFlutterActivity(UIUtil.getActivity(context), "/flutter/magic-card", params);
        }
    }

    /**
     * Dispatch order: mystery images first, then iconic types by server key, then the typed chain;
     * INTERACTION_VIDEO deliberately does nothing and any unlisted type shows a coming-soon toast.
     */
    private void doHandleAction(Activity activity, ActionableMessage actionableMessage, ChatInfoProvider chatInfoProvider) {
        // A mystery-image card is closed locally through a finish event, with no server call.
        if (ChatInteractiveType.MYSTERY_IMAGE.equals(actionableMessage.interactivityType)) {
            // 直接结束消息卡片状态, 无需调用接口
            ChatMysteryBoxMessageFinishEventResolver.post(actionableMessage.getConversationId(), actionableMessage.userInteractivityId, actionableMessage.getUniqId(), true);
            return;
        }
        if (ChatInteractiveType.isIconic(actionableMessage.interactivityType.getServerKey())) {
            // Iconic actions pass true as the second argument and the lover count unchanged; any
            // chat role other than ASSISTANT is sent as USER.
            ChatDoInteractiveEventResolver.post(actionableMessage.interactivityType, true,
                    actionableMessage.companionUserId, actionableMessage.getConversationId(),
                    actionableMessage.userInteractivityId, false, false, view.getView(), actionableMessage.loverCount.intValue(),
                    ChatRoleEnum.ASSISTANT.equals(actionableMessage.chatRole) ? ChatRoleEnum.ASSISTANT : ChatRoleEnum.USER,
                    actionableMessage.getUniqId());
            return;
        }
        if (isNormalInteractivityAction(actionableMessage.interactivityType)) {
            // Normal actions keep the lover count's sign only when loverCost is true; for example
            // loverCount 5 with loverCost false is posted as -5.
            ChatDoInteractiveEventResolver.post(actionableMessage.interactivityType, false,
                    actionableMessage.companionUserId, actionableMessage.getConversationId(),
                    actionableMessage.userInteractivityId, false, false, view.getView(),
                    actionableMessage.loverCost ? actionableMessage.loverCount.intValue() : -actionableMessage.loverCount.intValue(),
                    ChatRoleEnum.ASSISTANT.equals(actionableMessage.chatRole) ? ChatRoleEnum.ASSISTANT : ChatRoleEnum.USER,
                    actionableMessage.getUniqId());
        } else if (isRecruitAction(actionableMessage.interactivityType)) {
            handleRecruitAction(activity, chatInfoProvider, actionableMessage.interactivityType);
        } else if (isBottomBtnAction(actionableMessage.interactivityType)) {
            handleBottomBtnAction(actionableMessage);
        } else if (ChatInteractiveType.INTERACTION_VIDEO.equals(actionableMessage.interactivityType)) {
            // no action handle, just ignore
        } else if (ChatInteractiveType.VENUES_INVITE.equals(actionableMessage.interactivityType)) {
            // Venue invites and set-scene both forward the whole message as the payload of an
            // event for its conversation.
            handleVenueInvite(UIUtil.getActivity(view.getContext()), actionableMessage);
        } else if (ChatInteractiveType.CAPTURE_MOMENT.equals(actionableMessage.interactivityType)) {
            handleCaptureMoment(UIUtil.getActivity(view.getContext()), actionableMessage);
        } else if (ChatInteractiveType.PLAY_STORY.equals(actionableMessage.interactivityType)) {
            handlePlayStory(UIUtil.getActivity(view.getContext()), actionableMessage);
        } else if (ChatInteractiveType.SET_SCENE.equals(actionableMessage.interactivityType)) {
            ChatDoInteractiveEventResolver.postPayload(ChatInteractiveType.SET_SCENE, actionableMessage.getConversationId(),
                    actionableMessage);
        } else if (ChatInteractiveType.COPARENT.equals(actionableMessage.interactivityType)) {
            // Co-parenting needs the field chat provider, whose companion is checked for coming
            // from the user's own baby before the dual-choice flow starts.
            if (chatInfoProvider != null) {
                SingleParentHelper.chatSingleParentDualChoose(activity, actionableMessage,
                        PetBabyUiHelper.isCompanionFromOwnBaby(chatInfoProvider.getCompanionVO()),
                        btnContainerPresenter, view);
            }
        } else if (ChatInteractiveType.BABY_PAT.equals(actionableMessage.interactivityType)) {
            handleBabyPat(activity, actionableMessage);
        } else {
            EToast.showCustom(UIUtil.getActivity(view.getContext()), R.string.coming_soon, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 基于互动事件的类型进行操作，组队事件
     *
     * @param activity - 显示 flutter 的 activity
     * @param type - 查找队伍按钮的互动类型
     */
    private void handleRecruitAction(Activity activity, ChatInfoProvider chatInfoProvider, ChatInteractiveType type) {
        // A type with no matching recruit button is logged and dropped rather than opening the
        // team flow.
        ChatBottomButtonModel recruitModel = findRecruitButtonModel(type);
        if (recruitModel == null) {
            XLog.tag(TAG).e("handleRecruitAction: not match recruit bottom button, interactivityType = %s", type == null ? "null" : type.name());
            return;
        }
        TeamNativeCoordinator.handleRecruitInteraction(activity, chatInfoProvider, recruitModel);
    }

    /**
     * 寻找组队按钮的 model
     */
    private ChatBottomButtonModel findRecruitButtonModel(ChatInteractiveType type) {
        // Falls back only for TEAMS: if no TEAMS button exists but a VALID_TEAMS one does, that
        // model is used; VALID_TEAMS with no button returns null.
        ChatBottomButtonModel model = btnContainerPresenter.getButtonModelByType(type);
        if (model == null && ChatInteractiveType.TEAMS.equals(type)) {
            return btnContainerPresenter.getButtonModelByType(ChatInteractiveType.VALID_TEAMS);
        }
        return model;
    }

    private void handleBottomBtnAction(ActionableMessage actionableMessage) {
        int index;
        // Maps the message type to a bottom button index: SEND_GIFT uses the GIFT button,
        // CONSUME_ITEMS takes the first of COFFEE, COCKTAIL and FOOD with a non-negative index,
        // and any other type uses its own button.
        if (ChatInteractiveType.SEND_GIFT.equals(actionableMessage.interactivityType)) {
            index = btnContainerPresenter.getButtonIndexByType(ChatInteractiveType.GIFT);
        } else if (ChatInteractiveType.CONSUME_ITEMS.equals(actionableMessage.interactivityType)) {
            // For example, with no coffee button and a cocktail button at index 2, the index
            // becomes 2 and FOOD is never looked up.
            index = btnContainerPresenter.getButtonIndexByType(ChatInteractiveType.COFFEE);
            if (index < 0) {
                index = btnContainerPresenter.getButtonIndexByType(ChatInteractiveType.COCKTAIL);
            }
            if (index < 0) {
                index = btnContainerPresenter.getButtonIndexByType(ChatInteractiveType.FOOD);
            }
        } else {
            index = btnContainerPresenter.getButtonIndexByType(actionableMessage.interactivityType);
        }
        if (index >= 0) {
            // In a group chat the index goes out with the companion's id as an at-member change
            // event; in a one-to-one chat the presenter clicks the button directly.
            if (chatInfoProvider instanceof GroupChatInfoProvider) {
                GroupMemberAtChangedEventResolver.postChange(
                        actionableMessage.getConversationId(),
                        actionableMessage.companionUserId,
                        index);
            } else {
                btnContainerPresenter.onButtonClick(index);
            }
        } else {
            // A negative index means no matching button is shown, so the action is only logged.
            XLog.tag(TAG).e("handleBottomBtnAction: not match any bottom button, interactivityType = %s", actionableMessage.interactivityType == null ? "null" : actionableMessage.interactivityType.name());
        }
    }

    private void handleVenueInvite(Activity activity, ActionableMessage actionableMessage) {
        ChatDoInteractiveEventResolver.postPayload(ChatInteractiveType.VENUES_INVITE, actionableMessage.getConversationId(),
                actionableMessage);
    }

    /**
     * Does nothing without an Activity or presenter; the loading indicator shown here is hidden on
     * both the success and the error path of the user-info refresh.
     */
    private void handleCaptureMoment(Activity activity, ActionableMessage actionableMessage) {
        if (activity != null && btnContainerPresenter != null) {
            GlobalLoadingHelper.showLoading(activity);
            BusinessDataCacheManager.getInstance().refreshUgcUserInfo(new DataCallback<UserInfoOfUgcVO>() {
                @Override
                public void onSuccess(UserInfoOfUgcVO ugcVO) {
                    GlobalLoadingHelper.hideLoading();
                    // The avatar check must pass before any payment; when it fails nothing further
                    // happens here.
                    if (FinalizeMineAvatarDialog.avatarCompletionCheck(view.getContext(), null)) {
                        // Only a capture moment that is not the first free one checks the balance;
                        // with fewer than 350 coins the insufficient-gold page opens and no
                        // request is sent.
                        if (!ActionableMessageViewHolder.isFirstFreeCaptureMoment(actionableMessage)
                                && RightsManager.getInstance().getCoinNum() < 350) {
                            RouterNav.launchFlutterActivity(activity, "/flutter/iap/gold/insufficient", null);
                            return;
                        }
                        doCaptureMomentRequest(activity, actionableMessage);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    GlobalLoadingHelper.hideLoading();
                }
            });
        }
    }

    private void doCaptureMomentRequest(Activity activity, ActionableMessage actionableMessage) {
        // The summary id is 0 when the message has no params; the request goes through the
        // presenter, which reports back through the callback below.
        btnContainerPresenter.payAndStartSocial(actionableMessage.interactivityType,
                actionableMessage.params == null ? 0L : actionableMessage.params.getSummaryId().longValue(),
                null, new DataCallback<UserStartSocialInteractivityRespVO>() {
            @Override
            public void onSuccess(UserStartSocialInteractivityRespVO response) {
                // 更新点数
                RightsManager.getInstance().refreshCoin(null);
                // 弹框通知通知用户行为
                if (PermissionHelper.hasPermission(activity, "android.permission.POST_NOTIFICATIONS")) {
                    InAppNotificationManager.Payload payload = new InAppNotificationManager.Payload(
                            activity.getString(R.string.notification_generate)
                    );
                    payload.style = InAppNotificationManager.Style.SUCCESS;
                    InAppNotificationManager.show(payload);
                } else {
                    notifyPushStatus(activity);
                }
                // 更新当前聊天列表的 互动事件 消息
                ChatInfoProvider chatInfoProvider = btnContainerPresenter.getChatInfoProvider();
                if (chatInfoProvider != null) {
                    ChatMessageArrivedEventResolver.post(
                            MessageConverter.assembleInteractivityMessage(
                                    chatInfoProvider.getSessionId(),
                                    chatInfoProvider.getConversationId(),
                                    String.valueOf(actionableMessage.companionUserId),
                                    ChatInfoProvider.getCompatUserName(actionableMessage.companionUserId, chatInfoProvider),
                                    actionableMessage.interactivityType,
                                    null, null, null
                            )
                    );
                    ChatMessageUpdateEventResolver.postUpdate(1, chatInfoProvider.getConversationId(), null);
                }
            }

            @Override
            public void onError(int code, String message) {
                // Errors from the request are shown to the user as a toast with the returned
                // message.
                EToast.showCustom(activity, message, Toast.LENGTH_SHORT);
            }
        });
    }

    private void notifyPushStatus(Activity activity) {
        TextDialog textDialog = new TextDialog();
        textDialog.setMainTitle(activity.getString(R.string.request_successful));
        textDialog.setNegativeButtonText(activity.getString(R.string.not_now));
        // Decided once before the dialog is shown and captured by the click listener, which is why
        // it is a single-assignment local.
        boolean deniedPermanently;
        // A permanently denied permission can only be granted in system settings, so that case
        // offers a settings button; otherwise the dialog offers to request the permission
        // directly.
        if (PermissionHelper.isPermissionDeniedPermanently(activity, "android.permission.POST_NOTIFICATIONS")) {
            textDialog.setSubText(activity.getString(R.string.push_not_allow_has_system, "Moment", "Moment"));
            textDialog.setPositiveButtonText(activity.getString(R.string.goto_setting));
            deniedPermanently = true;
        } else {
            textDialog.setSubText(activity.getString(R.string.push_not_allow_without_system, "Moment", "Moment"));
            textDialog.setPositiveButtonText(activity.getString(R.string.allow));
            deniedPermanently = false;
        }
        // Every callback is empty, so the result of the permission request is not acted on here.
        PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied() {
            }

            @Override
            public void onPermissionDeniedPermanently() {
            }
        };
        textDialog.setButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onPositiveClick(View view) {
                if (deniedPermanently) {
                    PermissionHelper.openAppSettings(activity);
                } else {
                    PermissionHelper.requestPermission(activity, "android.permission.POST_NOTIFICATIONS", permissionCallback);
                }
            }

            @Override
            public void onNegativeClick(View view) {
            }
        });
        textDialog.show(activity, "CaptureMoment");
    }

    private void handlePlayStory(Activity activity, ActionableMessage actionableMessage) {
        // Opens the story page only when the message carries a story id; otherwise the tap does
        // nothing.
        if (activity != null && actionableMessage != null && actionableMessage.storyId != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("storyId", actionableMessage.storyId);
            RouterNav.launchFlutterActivity(activity, "/flutter/story/detail", params);
        }
    }

    /**
     * Needs a baby-pat button to exist; the event uses the field provider's target user and a
     * conversation id built from that user's id, not the ids on the message.
     */
    private void handleBabyPat(Activity activity, ActionableMessage actionableMessage) {
        if (actionableMessage != null && chatInfoProvider != null && btnContainerPresenter != null) {
            ChatBottomButtonModel model = btnContainerPresenter.getButtonModelByType(actionableMessage.interactivityType);
            if (model == null) {
                XLog.tag(TAG).d("handleBabyPat: not exist pat button now");
                return;
            }
            // The free-try flag comes from the button model, while the lover count is 0 and the
            // role is always USER.
            ChatDoInteractiveEventResolver.post(ChatInteractiveType.BABY_PAT, false,
                    chatInfoProvider.targetUserId(),
                    MessageConverter.assembleConversationId(String.valueOf(chatInfoProvider.targetUserId())),
                    null, false, model.isFreeTry(),
                    null, 0,
                    ChatRoleEnum.USER, null);
        }
    }

    /**
     * These types go through the interaction event with a signed lover cost rather than a bottom
     * button or a dedicated handler.
     */
    private boolean isNormalInteractivityAction(ChatInteractiveType interactivityType) {
        return ChatInteractiveType.HUG.equals(interactivityType)
                || ChatInteractiveType.ROLL_EYES.equals(interactivityType)
                || ChatInteractiveType.KISS.equals(interactivityType)
                || ChatInteractiveType.HOLD_HANDS.equals(interactivityType)
                || ChatInteractiveType.INVITE.equals(interactivityType)
                || ChatInteractiveType.GHOST.equals(interactivityType)
                || ChatInteractiveType.GET_CUSTOM.equals(interactivityType)
                || ChatInteractiveType.OPEN_ALBUM.equals(interactivityType)
                || ChatInteractiveType.MORE_PHOTO.equals(interactivityType);
    }

    /**
     * These types are carried out by clicking the matching bottom-bar button in
     * handleBottomBtnAction.
     */
    private boolean isBottomBtnAction(ChatInteractiveType interactivityType) {
        return ChatInteractiveType.SEND_GIFT.equals(interactivityType)
                || ChatInteractiveType.CONSUME_ITEMS.equals(interactivityType)
                || ChatInteractiveType.OUTFIT.equals(interactivityType);
    }

    /**
     * Both team types share the recruit flow, which falls back from TEAMS to VALID_TEAMS when
     * looking up the button.
     */
    private boolean isRecruitAction(ChatInteractiveType interactivityType) {
        return ChatInteractiveType.TEAMS.equals(interactivityType) || ChatInteractiveType.VALID_TEAMS.equals(interactivityType);
    }
}
