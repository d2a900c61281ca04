/*
 * Presenter for the chat's bottom row of interaction buttons. It fetches the buttons available for
 * the current chat through ChatBottomButtonContainerModel and keeps one button selected (expanded)
 * at a time. It checks each tap against relationship and type gates, then posts the chosen
 * interaction onto the event bus through the interactive event resolvers. attachView must run
 * first because it creates the resolvers that active, deactive and loadData use without null
 * checks. active registers those resolvers and deactive unregisters them and clears the providers.
 * The row's mutable state lives in the presenter: the selected index, a container-wide
 * IconButtonState, an eye-roll lock and the time of the last expand.
 */
package ai.enjoy.business.chat.widget.chatbutton;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.groupchat.GroupChatInfoProvider;
import ai.enjoy.business.chat.privatechat.PrivateChatInfoProvider;
import ai.enjoy.business.chat.privatechat.dating.DatingChatInfoProvider;
import ai.enjoy.business.chat.vo.ActionableMessage;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.IconButtonState;
import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.event.ChatActionButtonRefreshEventResolver;
import ai.enjoy.business.event.ChatDoInteractiveEventResolver;
import ai.enjoy.business.event.ChatListActionMessageEventResolver;
import ai.enjoy.business.event.ChatRealityDoInteractiveEventResolver;
import ai.enjoy.business.home.homeplace.HomeRoomSnapshotHelper;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetBabyUiHelper;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.ugc.avatar.FinalizeMineAvatarDialog;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.common.InteractivityErrorTypeEnum;
import ai.enjoy.net.api.common.IntimacyStepEnum;
import ai.enjoy.net.api.common.RelationLineEnum;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityReqVO;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityRespVO;
import ai.enjoy.net.api.interactivity.BatchInteractivityQueryVO;
import ai.enjoy.net.api.interactivity.CustomInteractivityVO;
import ai.enjoy.net.api.interactivity.InteractivityTypeEnum;
import ai.enjoy.net.api.interactivity.UserAvailableInterActivityVO;
import ai.enjoy.net.api.purchase.SubscriptionGoodsNameEnum;
import ai.enjoy.net.api.purchase.SubscriptionGoodsSceneEnum;
import ai.enjoy.net.api.user.UserGroupTypeEnum;
import ai.enjoy.net.api.user.UserInfoOfUgcVO;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DeviceTerritoryUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Carries both the chat and place providers given to loadData and keeps them in sync with the
 * three event resolvers and the reality message handler, so that bus events, clicks and routes all
 * act on the same chat.
 */
public class ChatBottomButtonContainerPresenter implements ChatBottomButtonContainerContract.Presenter {

    private static final String TAG = "ChatBottomButtonContainerPresenter";
    /**
     * The four TEAM_RECRUIT codes are only compared against a button's error codes in
     * hasRecruitUnavailableCode; when any of them is present, a team button's tap goes straight to
     * the listener without the checkActivate gates.
     */
    private static final int TEAM_RECRUIT_ALREADY_IN_TEAM_ERROR_CODE = 100029;
    private static final int TEAM_RECRUIT_FULL_ERROR_CODE = 100030;
    private static final int TEAM_RECRUIT_ALREADY_RECRUITED_ERROR_CODE = 100036;
    private static final int TEAM_RECRUIT_FAILED_TODAY_ERROR_CODE = 100037;
    /**
     * Matched in onButtonClick for PLAY_STORY buttons only; when present, the tap shows a toast
     * and stops before any selection change or listener call.
     */
    private static final int PLAY_STORY_BEGIN_ADVENTURE_ERROR_CODE = 800037;
    /**
     * Window in milliseconds during which a tap on a different button, while one is already
     * expanded, is ignored by shouldIgnoreConcurrentExpand.
     */
    private static final long EXPAND_EXCLUSIVE_THROTTLE_MS = 400L;

    private ChatBottomButtonContainerContract.View view;
    private ChatBottomButtonContainerContract.EventListener eventListener;
    private ChatBottomButtonContainerModel model;
    private ChatActionButtonRefreshEventResolver buttonRefreshEventResolver;
    private ChatListActionMessageEventResolver actionMessageEventResolver;
    private ChatRealityDoInteractiveEventResolver realityDoInteractiveEventResolver;
    private ChatInfoProvider chatInfoProvider;
    private PlaceInfoProvider placeInfoProvider;
    /**
     * Index of the button currently in SELECT state, or -1 when none is selected;
     * hasExpandedButton reports it, and setButtons, collapses and non-SELECT updateAllStates calls
     * reset it to -1.
     */
    private int selectedPosition = -1;
    /**
     * Stamped by handleExpandButton each time a button expands; read only by
     * shouldIgnoreConcurrentExpand.
     */
    private long lastExpandHandledTimeMs = 0L;
    /**
     * Starts true so loadData works before the first active() call; deactive sets it false, and
     * loadData then returns without calling its callback.
     */
    private boolean isActivated = true;
    /**
     * Set when an eye-roll interaction is confirmed. While set, setButtons disables the eye-roll
     * button in every newly loaded list, and refreshRollsEyeButton keeps it disabled unless called
     * with forceReset. deactive clears it.
     */
    private boolean rollsEyeLocked = false;
    /**
     * Container-wide state shared by all buttons. START means no button has been expanded yet;
     * handleExpandButton moves it to NORMAL, updateAllStates overwrites it, and
     * applyContainerStateToModels copies any non-START value onto each newly set button model.
     */
    private IconButtonState allState = IconButtonState.START;

    /**
     * Created once in the constructor; it handles actionable chat messages and receives the view
     * in attachView and the providers in loadData and deactive.
     */
    private final RealityChatMessageListActionHandler realityMessageListActionHandler;

    public ChatInfoProvider getChatInfoProvider() {
        return this.chatInfoProvider;
    }

    public boolean isInGroup() {
        // True only when the current provider is a GroupChatInfoProvider (or a subclass); false
        // after deactive, because the provider is then null.
        return chatInfoProvider instanceof GroupChatInfoProvider;
    }

    /**
     * Only builds the model and the message handler; the event resolvers do not exist until
     * attachView runs.
     */
    public ChatBottomButtonContainerPresenter() {
        this.model = new ChatBottomButtonContainerModel();
        this.realityMessageListActionHandler = new RealityChatMessageListActionHandler(this);
    }

    /**
     * Builds the three event resolvers but does not register them; registration happens in
     * active(). Calling active, deactive or loadData before this would dereference null resolvers.
     */
    @Override
    public void attachView(ChatBottomButtonContainerContract.View view) {
        this.view = view;
        // Initialize event resolver with current info providers (may be null initially)
        buttonRefreshEventResolver = new ChatActionButtonRefreshEventResolver(this, chatInfoProvider, placeInfoProvider);
        // Initialize message action handling resolver
        actionMessageEventResolver = new ChatListActionMessageEventResolver(new ChatListActionMessageEventResolver.IActionMessageHandler() {
            @Override
            public void handleActionMessage(ActionableMessage actionableMessage) {
                if (realityMessageListActionHandler != null) {
                    realityMessageListActionHandler.handle(actionableMessage);
                }
            }
        });

        // The handler gets the same view as the presenter so it can show UI while handling
        // messages.
        realityMessageListActionHandler.setView(view);

        // Initialize do interactive result resolver
        realityDoInteractiveEventResolver = new ChatRealityDoInteractiveEventResolver(this);
    }

    /**
     * Clears the view and listener and unregisters the resolvers, but leaves the providers, button
     * list, lock and container state as they are; deactive is what resets those.
     */
    @Override
    public void detachView() {
        view = null;
        eventListener = null;
        if (buttonRefreshEventResolver != null) {
            buttonRefreshEventResolver.unregister();
        }
        if (actionMessageEventResolver != null) {
            actionMessageEventResolver.unregister();
        }
        if (realityDoInteractiveEventResolver != null) {
            realityDoInteractiveEventResolver.unregister();
        }
    }

    @Override
    public void active() {
        isActivated = true;
        // Register button refresh event resolver
        buttonRefreshEventResolver.setChatInfoProvider(chatInfoProvider);
        // Providers are handed over before register so that events delivered right after
        // registration already see the current chat and place.
        buttonRefreshEventResolver.setPlaceInfoProvider(placeInfoProvider);
        buttonRefreshEventResolver.register(ChatActionButtonRefreshEventResolver.ChatBottomButtonListRefreshEvent.class);
        // Register action message event handling resolver
        actionMessageEventResolver.register(ChatListActionMessageEventResolver.ActionMessageEvent.class);

        // Register do interactive result resolver
        realityDoInteractiveEventResolver.setInfoProvider(placeInfoProvider, chatInfoProvider);
        // Once all three are registered, refresh, message and interaction events reach this
        // presenter until deactive or detachView.
        realityDoInteractiveEventResolver.register(ChatRealityDoInteractiveEventResolver.ChatRealityDoInteractiveEvent.class);
    }

    /**
     * Reverses active and also wipes per-chat state. setButtons(null) resets the selection and
     * passes null to the view, and the eye-roll lock and allState are reset so the next chat
     * starts clean.
     */
    @Override
    public void deactive() {
        isActivated = false;
        buttonRefreshEventResolver.unregister();
        buttonRefreshEventResolver.setChatInfoProvider(null);
        buttonRefreshEventResolver.setPlaceInfoProvider(null);
        actionMessageEventResolver.unregister();
        realityDoInteractiveEventResolver.setInfoProvider(null, null);
        realityDoInteractiveEventResolver.unregister();
        // Runs before the providers are nulled, so the view is cleared while the old chat is still
        // attached.
        this.setButtons(null);

        if (realityMessageListActionHandler != null) {
            realityMessageListActionHandler.setPlaceInfoProvider(null);
            realityMessageListActionHandler.setChatInfoProvider(null);
        }
        chatInfoProvider = null;
        placeInfoProvider = null;
        rollsEyeLocked = false;
        allState = IconButtonState.START;
    }

    @Override
    public void loadData(PlaceInfoProvider placeInfo,
                         ChatInfoProvider chatInfoProvider,
                         DataCallback<List<ChatBottomButtonModel>> callback) {
        // Ignored while inactive, without calling the callback, so a caller waiting on it gets no
        // reply.
        if (!isActivated) return;

        // Providers are stored before the request, so clicks and bus events during loading already
        // act on the new chat and place.
        this.placeInfoProvider = placeInfo;
        this.chatInfoProvider = chatInfoProvider;

        // Update event resolver with new info providers
        buttonRefreshEventResolver.setChatInfoProvider(chatInfoProvider);
        // Every resolver and the handler must get the same providers as the presenter; otherwise
        // events would be resolved against the previous chat.
        buttonRefreshEventResolver.setPlaceInfoProvider(placeInfo);
        actionMessageEventResolver.setChatInfoProvider(chatInfoProvider);
        if (realityMessageListActionHandler != null) {
            realityMessageListActionHandler.setChatInfoProvider(chatInfoProvider);
            realityMessageListActionHandler.setPlaceInfoProvider(placeInfo);
        }
        realityDoInteractiveEventResolver.setInfoProvider(placeInfo, chatInfoProvider);

        // Group chats use one batch query for all companions. The list passed to onSuccess is not
        // used; the buttons are read from the model's per-user map instead.
        if (chatInfoProvider instanceof GroupChatInfoProvider groupChatInfoProvider) {
            var bodyVO = new BatchInteractivityQueryVO();
            bodyVO.setCompanionUserIds(groupChatInfoProvider.getCompanionUserIds());
            // placeInfo must be non-null here; getScene().name() is called on it directly.
            bodyVO.setLocationType(placeInfo.getLocationType());
            bodyVO.setScene(placeInfo.getScene().name());
            bodyVO.setGroupId(groupChatInfoProvider.getGroupId());
            bodyVO.setUserLocationId(placeInfo.getUserLocationId());

            model.batchGetAvailableInteractivity(bodyVO, new DataCallback<>() {
                @Override
                public void onSuccess(List<UserAvailableInterActivityVO> data) {
                    // Picks the user whose buttons to show: the provider's target if it is
                    // positive, otherwise the first companion. For example, a target of null with
                    // companions [42, 57] shows the buttons of 42.
                    Long targetId = chatInfoProvider.targetUserId();
                    if (targetId == null || targetId <= 0) {
                        if (!groupChatInfoProvider.getCompanionUserIds().isEmpty()) {
                            targetId = groupChatInfoProvider.getCompanionUserIds().get(0);
                        }
                    }
                    // With no target and an empty companion list, targetId stays null, so neither
                    // setButtons nor the callback runs. A target of 0 or below with no companions
                    // is still looked up.
                    if (targetId != null) {
                        // An id missing from the map yields null, which clears the buttons and is
                        // passed to the callback as the success value.
                        var dataButtons = model.getGroupButtonModelsMap().get(targetId);
                        setButtons(dataButtons);
                        if (callback != null) {
                            callback.onSuccess(dataButtons);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                }
            });
            return;
        }

        // Private chats query buttons for the single target, and the result is applied as it
        // arrives.
        model.getAvailableInteractivity(chatInfoProvider.targetUserId(),
                placeInfo.getLocationType(),
                placeInfo.getUserLocationId(),
                placeInfo.getScene(),
                chatInfoProvider.getGroupId(),
                new DataCallback<List<ChatBottomButtonModel>>() {
                    @Override
                    public void onSuccess(List<ChatBottomButtonModel> data) {
                        setButtons(data);
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMessage);
                        }
                    }
                });
    }

    /**
     * Returns without calling the callback when the type or either provider is missing. Outside a
     * group chat, List.of throws NullPointerException if targetUserId() is null.
     */
    public void payAndStartSocial(ChatInteractiveType type,
                                  Long summaryId,
                                  Long aiGeneratorPoolId,
                                  DataCallback<UserStartSocialInteractivityRespVO> callback) {
        if (type == null || placeInfoProvider == null || chatInfoProvider == null) {
            return;
        }

        // Builds the start-social request from the stored providers, so it reflects the chat
        // passed to the latest loadData.
        UserStartSocialInteractivityReqVO reqVO = new UserStartSocialInteractivityReqVO();
        // The button type's server key is mapped to the interactivity enum the request expects.
        reqVO.setInteractivityType(InteractivityTypeEnum.Companion.fromType(type.getServerKey()));
        reqVO.setTerritory(DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()));
        reqVO.setScene(placeInfoProvider.getScene());
        reqVO.setUserLocationId(placeInfoProvider.getUserLocationId());
        reqVO.setLocationType(placeInfoProvider.getLocationType());
        // A group chat with no member picked has no single target, so it sends the group's
        // companions, as the batch query in loadData does.
        reqVO.setCompanionUserIds(chatInfoProvider.targetUserId() == null && chatInfoProvider instanceof GroupChatInfoProvider groupChatInfoProvider
                ? groupChatInfoProvider.getCompanionUserIds() : List.of(chatInfoProvider.targetUserId()));
        reqVO.setGroupId(chatInfoProvider.getGroupId());
        // Group type: a NORMAL target user gives user_social; otherwise a group chat gives
        // live_group; any other case leaves it unset.
        if (UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType())) {
            reqVO.setGroupType(UserGroupTypeEnum.user_social);
        } else if (chatInfoProvider instanceof GroupChatInfoProvider) {
            reqVO.setGroupType(UserGroupTypeEnum.live_group);
        }
        // Only house places carry a room id; other places send none.
        if (placeInfoProvider instanceof HouseInfoProvider housePlaceInfoProvider) {
            reqVO.setRoomId(housePlaceInfoProvider.getRoomId());
        }

        Map<String, Object> customParams = new HashMap<>();
        // summaryId is always put, even when null, which HashMap accepts; aiGeneratorPoolId is
        // added only when present.
        customParams.put("summaryId", summaryId);
        if (aiGeneratorPoolId != null) {
            customParams.put("aiGeneratorPoolId", aiGeneratorPoolId);
        }
        reqVO.setCustomParams(customParams);

        // The model sends the request, and the caller's callback receives its result directly.
        model.payAndStartSocial(reqVO, callback);
    }

    /**
     * Replaces the whole button list. The model is updated first so the loops below see the new
     * list; the eye-roll lock is reapplied because fresh models may arrive enabled; the container
     * state is copied on; the view is updated last. Any selection is lost.
     */
    @Override
    public void setButtons(List<ChatBottomButtonModel> buttons) {
        // Set model's buttons
        model.setButtons(buttons);

        // Reset state
        selectedPosition = -1;

        // Only the first eye-roll button is disabled, and the model is changed before the view is
        // refreshed.
        if (rollsEyeLocked) {
            for (int i = 0; i < model.getButtonModelsSize(); i++) {
                var btnModel = model.getButtonModelByIndex(i);
                if (btnModel != null && ChatInteractiveType.ROLL_EYES.equals(btnModel.getType())) {
                    btnModel.setEnabled(false);
                    break;
                }
            }
        }

        // Applied after the lock, so a non-START container state overrides each button's loaded
        // state but not its enabled flag.
        applyContainerStateToModels();

        // Update view
        if (view != null) {
            view.setButtonsView(buttons);
        }
    }

    /**
     * Copies allState onto every model unless it is START or null. For example, after
     * updateAllStates(NORMAL) a list reloaded by loadData shows every button NORMAL instead of its
     * loaded state.
     */
    private void applyContainerStateToModels() {
        if (allState == null || allState == IconButtonState.START) {
            return;
        }
        for (int i = 0; i < model.getButtonModelsSize(); i++) {
            ChatBottomButtonModel btnModel = model.getButtonModelByIndex(i);
            if (btnModel == null) {
                continue;
            }
            btnModel.setState(allState);
        }
    }

    /**
     * Re-runs setButtons with a new list holding the same model objects, which also clears the
     * selection and reapplies the lock and container state; it does nothing when the list is
     * empty.
     */
    @Override
    public void refreshButtons() {
        if (model.getButtonModelsSize() > 0) {
            // Pass a copy of the current list
            List<ChatBottomButtonModel> buttons = model.getAllButtonModels();
            setButtons(new ArrayList<>(buttons));
        }
    }

    public void refreshRollsEyeButton(boolean enabled) {
        refreshRollsEyeButton(enabled, false);
    }

    /**
     * The lock wins unless forceReset is given, and forceReset also clears it. For example, when
     * locked, (true, false) still disables the button, while (true, true) enables it and unlocks.
     * An expanded eye-roll button is set back to NORMAL directly, without handleCollapseButton.
     */
    public void refreshRollsEyeButton(boolean enabled, boolean forceReset) {
        if (rollsEyeLocked && !forceReset) {
            enabled = false;
        }
        if (rollsEyeLocked && forceReset) rollsEyeLocked = false;
        for (int i = 0; i < model.getButtonModelsSize(); i++) {
            var buttonModel = model.getButtonModelByIndex(i);
            if (!ChatInteractiveType.ROLL_EYES.equals(buttonModel.getType())) {
                continue;
            }
            buttonModel.setEnabled(enabled);
            if (buttonModel.getState() == IconButtonState.SELECT) {
                buttonModel.setState(IconButtonState.NORMAL);
                selectedPosition = -1;
            }
            if (view != null) {
                view.updateButtonUI(i, true);
            }
            // Only the first eye-roll button is changed.
            break;
        }
    }

    /**
     * Turns off the free-try flag on the first button of the given type that still has it, and
     * refreshes only that button's view.
     */
    public void clearFreeTryForType(ChatInteractiveType type) {
        if (type == null) return;
        for (int i = 0; i < model.getButtonModelsSize(); i++) {
            var buttonModel = model.getButtonModelByIndex(i);
            if (type.equals(buttonModel.getType()) && buttonModel.isFreeTry()) {
                buttonModel.setFreeTry(false);
                if (view != null) {
                    view.updateButtonUI(i, false);
                }
                break;
            }
        }
    }

    @Override
    public ChatBottomButtonModel getButtonModel(int position) {
        return model.getButtonModelByIndex(position);
    }

    @Override
    public int getButtonModelsSize() {
        return model.getButtonModelsSize();
    }

    @Override
    public IconButtonState getAllState() {
        return this.allState;
    }

    /**
     * Delegates to the model; these type lookups use the model's own matching, while
     * findButtonPosition below compares types by identity.
     */
    public int getButtonIndexByType(ChatInteractiveType actionType) {
        return model.getButtonIndexByType(actionType);
    }

    public ChatBottomButtonModel getButtonModelByType(ChatInteractiveType actionType) {
        return model.getButtonModelByType(actionType);
    }

    /**
     * Handles a tap on a button. Out-of-range positions are ignored. Special cases are handled
     * first (story error, team buttons, own-baby co-parent), then checkActivate gates the tap. A
     * passing tap toggles the selection and may post an interaction; the listener hears of the tap
     * whether it passed or was blocked.
     */
    @Override
    public void onButtonClick(int position) {
        // Validate position
        if (position < 0 || position >= model.getButtonModelsSize()) {
            return;
        }
        var buttonModel = model.getButtonModelByIndex(position);
        // view is used without a null check here, so this branch needs an attached view.
        if (ChatInteractiveType.PLAY_STORY.equals(buttonModel.getType())
                && hasErrorCode(buttonModel, PLAY_STORY_BEGIN_ADVENTURE_ERROR_CODE)) {
            EToast.showCustom(UIUtil.getActivity(view.getContext()), R.string.begin_adventure_through_story_mode, 1);
            return;
        }
        // Team buttons never expand or post. With a recruit-unavailable code, checkActivate is
        // skipped entirely (no toast); otherwise its gates decide whether the listener hears of
        // the tap.
        if (ChatInteractiveType.VALID_TEAMS.equals(buttonModel.getType())
                || ChatInteractiveType.TEAMS.equals(buttonModel.getType())) {
            if (hasRecruitUnavailableCode(buttonModel) || checkActivate(buttonModel.getType(),
                    !buttonModel.isNextStepNew(), buttonModel.getNextStep(),
                    buttonModel.isEnabled(),
                    buttonModel.isActivated(),
                    buttonModel.isExecutable(),
                    buttonModel.isCustomEnableState())) {
                if (eventListener != null) {
                    eventListener.onInteractionTriggered(buttonModel, position);
                }
            }
            return;
        }
        if (view != null) {
            // Co-parenting is refused with a toast when the companion is the user's own baby; this
            // check only runs while a view is attached.
            if (chatInfoProvider != null && ChatInteractiveType.COPARENT.equals(buttonModel.getType()) && PetBabyUiHelper.isCompanionFromOwnBaby(chatInfoProvider.getCompanionVO())) {
                EToast.showCustom(UIUtil.getActivity(view.getContext()), view.getContext().getString(R.string.forbid_coparent_tip), 0);
                return;
            }
        }
        // get relationship check property needed
        if (checkActivate(buttonModel.getType(),
                !buttonModel.isNextStepNew(),
                buttonModel.getNextStep(),
                buttonModel.isEnabled(),
                buttonModel.isActivated(),
                buttonModel.isExecutable(), buttonModel.isCustomEnableState())) {
            // isOldStep is passed as the negation of isNextStepNew, so the relationship gate in
            // checkActivate applies only to buttons whose next step is new.
            var buttonState = buttonModel.getState();
            // Toggle selection state
            if (buttonState != IconButtonState.NORMAL && buttonState != IconButtonState.START) {
                if (buttonState == IconButtonState.SELECT) {
                    handleCollapseButton(position);
                }
            } else {
                // A second button tapped too soon after another expanded is dropped entirely: no
                // expand, no post and no listener call.
                if (shouldIgnoreConcurrentExpand(position)) {
                    return;
                }
                handleExpandButton(position);
            }
            // Iconic buttons may first offer the next-stage track dialog; when that dialog is
            // shown it consumes the tap, and the post happens from its callback instead.
            if (buttonModel.isIconic()) {
                if (tryHandleNextStageTrackPick(buttonModel, position)) {
                    return;
                }
                // Iconic posts only go out when ThrottleUtils.isFastAction(2000) is false;
                // otherwise the button still expands but nothing is posted.
                if (chatInfoProvider != null && !ThrottleUtils.isFastAction(2000)) {
                    if (UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType())) {
                        ChatRealityDoInteractiveEventResolver.postNormalInteractiveApply(buttonModel.getType(),
                                chatInfoProvider.getConversationId(),
                                chatInfoProvider.targetUserId(),
                                buttonModel,
                                view.getView());
                    } else {
                        // An existing order blocks the post with a toast and returns before the
                        // listener is told.
                        if (InteractivityErrorTypeEnum.EXIST_ORDER.equals(buttonModel.getErrorType())) {
                            EToast.showCustom(UIUtil.getActivity(view.getContext()), R.string.task_already_exist, 1);
                            return;
                        }
                        ChatDoInteractiveEventResolver.post(buttonModel.getType(),
                                chatInfoProvider.targetUserId(),
                                chatInfoProvider.getConversationId(),
                                buttonModel.isIconic(),
                                buttonModel.isFreeTry());
                    }
                }
            } else {
                // Non-iconic buttons post without the 2000 ms throttle, and only for types other
                // than PLAY_STORY and frame-changing types; those types just expand and notify the
                // listener.
                if (buttonModel.getType() != null
                        && buttonModel.getType() != ChatInteractiveType.PLAY_STORY
                        && !buttonModel.getType().isChangeFrame()) {
                    if (chatInfoProvider != null) {
                        if (UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType())) {
                            ChatRealityDoInteractiveEventResolver.postNormalInteractiveApply(buttonModel.getType(),
                                    chatInfoProvider.getConversationId(),
                                    chatInfoProvider.targetUserId(),
                                    buttonModel,
                                    view.getView());
                        } else {
                            ChatDoInteractiveEventResolver.post(buttonModel.getType(),
                                    chatInfoProvider.targetUserId(),
                                    chatInfoProvider.getConversationId(),
                                    buttonModel.isIconic(),
                                    buttonModel.isFreeTry(),
                                    view.getView());
                        }
                    }
                }
            }
            // trigger event
            if (eventListener != null) {
                // Reached after a successful activation whether or not anything was posted.
                eventListener.onInteractionTriggered(buttonModel, position);
            }
        } else {
            // A tap blocked by checkActivate still reaches the listener; the toast has already
            // been shown by checkActivate.
            if (eventListener != null) {
                eventListener.onInteractionTriggered(buttonModel, position);
            }
        }
    }

    /**
     * Returns true only when the track-pick dialog is shown. It returns false, so that normal
     * posting continues, when the companion does not qualify or the resolver has no pair for this
     * relation line and type.
     */
    private boolean tryHandleNextStageTrackPick(ChatBottomButtonModel buttonModel, int position) {
        if (buttonModel == null || !buttonModel.isIconic() || chatInfoProvider == null || view == null) {
            return false;
        }
        UserCompanionVO companionVO = chatInfoProvider.getCompanionVO();
        if (!shouldPresentNextStageTrackPick(companionVO)) {
            return false;
        }
        RelationLineEnum relationLine = companionVO.getRelationLine();
        ChatNextStageTrackResolver.Pair pair = ChatNextStageTrackResolver.resolvePair(
                relationLine,
                buttonModel.getType()
        );
        if (pair == null) {
            return false;
        }

        ChatNextStageTrackPickDialog dialog = new ChatNextStageTrackPickDialog(
                view.getContext(),
                pair.romanceType,
                pair.friendshipType,
                ChatNextStageTrackResolver.defaultFriendship(relationLine),
                (selectedType, keepFriendship) -> {
                    // The dialog can outlive the chat, so the providers and view are checked again
                    // when the user picks.
                    if (chatInfoProvider == null || view == null) {
                        return;
                    }
                    if (ThrottleUtils.isFastAction(2000)) {
                        return;
                    }
                    // The chosen type's own model is used if it is in the list; otherwise the
                    // tapped button's model stands in for cost and flags.
                    ChatBottomButtonModel selectedModel = model.getButtonModelByType(selectedType);
                    // The third argument is the inverse of keepFriendship, sent as the
                    // relation-line flag.
                    triggerSelectedNextStage(selectedType, selectedModel == null ? buttonModel : selectedModel, !keepFriendship);
                    if (eventListener != null) {
                        // The listener receives the originally tapped button and position, not the
                        // chosen type.
                        eventListener.onInteractionTriggered(buttonModel, position);
                    }
                }
        );
        dialog.show();
        return true;
    }

    /**
     * Only friend or rival companions at level 11 or above qualify. For example, level 10 gives
     * false, level 11 gives true, and a null level gives false.
     */
    private boolean shouldPresentNextStageTrackPick(UserCompanionVO companionVO) {
        if (companionVO == null) {
            return false;
        }
        IntimacyStepEnum step = companionVO.getStep();
        Integer level = companionVO.getLevel();
        return (IntimacyStepEnum.friend.equals(step) || IntimacyStepEnum.rival.equals(step))
                && level != null
                && level >= 11;
    }

    /**
     * NORMAL target users go through the reality apply path with the flag; all others post via
     * postWithRelationLine, which also carries the model's iconic, free-try and cost values.
     */
    private void triggerSelectedNextStage(ChatInteractiveType type,
                                          ChatBottomButtonModel buttonModel,
                                          Boolean relationLine) {
        if (chatInfoProvider == null) {
            return;
        }
        if (UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType())) {
            ChatRealityDoInteractiveEventResolver.postNormalInteractiveApply(
                    type,
                    chatInfoProvider.getConversationId(),
                    chatInfoProvider.targetUserId(),
                    buttonModel,
                    view.getView(),
                    relationLine
            );
            return;
        }
        ChatDoInteractiveEventResolver.postWithRelationLine(
                type,
                chatInfoProvider.targetUserId(),
                chatInfoProvider.getConversationId(),
                buttonModel.isIconic(),
                buttonModel.isFreeTry(),
                buttonModel.getCostLove(),
                relationLine
        );
    }

    /**
     * Returns true to allow the tap; each false path except the first shows a toast explaining the
     * block. Two gates apply in order: a relationship gate only when the step is not old and the
     * condition is unmet, then type checks for eye-roll, ACTION and GET_CUSTOM that run
     * regardless.
     */
    public boolean checkActivate(ChatInteractiveType type,
                                 boolean isOldStep,
                                 IntimacyEnum nextStage,
                                 boolean enabled,
                                 boolean conditionMet,
                                 boolean isExecutable,
                                 boolean customEnableState) {
        // No type or no view gives false with no toast, because the toasts need the view's
        // context.
        if (type == null || view == null) {
            return false;
        }
        if (!isOldStep && !conditionMet) {
            // Dating condition handling, outfit cannot be changed while in date.
            boolean isInDating = DatingChatInfoProvider.isInDating(chatInfoProvider);
            // Outfit changes are refused while the chat is in a date, before any iconic-stage
            // check.
            if (ChatInteractiveType.OUTFIT.equals(type) && isInDating) {
                EToast.showCustom(UIUtil.getActivity(view.getContext()), R.string.outfit_in_date_tip, 1);
                return false;
            } else {
                // Iconic level interactive conditions
                if (model.getIconicInteractivityType() != null) {
                    // The model's current iconic interactivity blocks certain types until it is
                    // completed. Under FIRST_KISS, kiss, date and custom are blocked with a toast
                    // naming the first kiss.
                    if (InteractivityTypeEnum.FIRST_KISS.equals(model.getIconicInteractivityType())) {
                        if (ChatInteractiveType.KISS.equals(type)
                                || ChatInteractiveType.DATE.equals(type)
                                || ChatInteractiveType.GET_CUSTOM.equals(type)) {
                            String starts = view.getContext().getString(R.string.complete_to_unlock, ChatInteractiveType.FIRST_KISS.getTitle(view.getContext()));
                            EToast.showCustom(UIUtil.getActivity(view.getContext()), starts, 1);
                            return false;
                        }
                    } else if (InteractivityTypeEnum.LONG_HUG.equals(model.getIconicInteractivityType())
                            || InteractivityTypeEnum.CROSS_LINE.equals(model.getIconicInteractivityType())) {
                        // Under LONG_HUG or CROSS_LINE, handshake, chill and custom are blocked.
                        if (ChatInteractiveType.SECRET_HANDSHAKE.equals(type)
                                || ChatInteractiveType.CHILL.equals(type)
                                || ChatInteractiveType.GET_CUSTOM.equals(type)) {
                            // The toast names whichever of the two stages is current, CROSS_LINE
                            // or LONG_HUG.
                            ChatInteractiveType nextStageType = InteractivityTypeEnum.CROSS_LINE.equals(model.getIconicInteractivityType())
                                    ? ChatInteractiveType.CROSS_LINE
                                    : ChatInteractiveType.LONG_HUG;
                            String starts = view.getContext().getString(R.string.complete_to_unlock, nextStageType.getTitle(view.getContext()));
                            EToast.showCustom(UIUtil.getActivity(view.getContext()), starts, 1);
                            return false;
                        }
                    } else if (InteractivityTypeEnum.GO_STEADY.equals(model.getIconicInteractivityType())) {
                        // Under GO_STEADY, five romance types are blocked, and the toast names the
                        // confession stage with the become_to_unlock text.
                        if (ChatInteractiveType.KISS.equals(type)
                                || ChatInteractiveType.DATE.equals(type)
                                || ChatInteractiveType.GET_CUSTOM.equals(type)
                                || ChatInteractiveType.HOLD_HANDS.equals(type)
                                || ChatInteractiveType.SEX.equals(type)) {
                            String starts = view.getContext().getString(R.string.become_to_unlock, ChatInteractiveType.CONFESSION.getTitle(view.getContext()));
                            EToast.showCustom(UIUtil.getActivity(view.getContext()), starts, 1);
                            return false;
                        }
                    } else if (InteractivityTypeEnum.PINKY_PACT.equals(model.getIconicInteractivityType())) {
                        // Under PINKY_PACT, the friendship types plus sex and custom are blocked,
                        // using the become_to_unlock text.
                        if (ChatInteractiveType.SECRET_HANDSHAKE.equals(type)
                                || ChatInteractiveType.CHILL.equals(type)
                                || ChatInteractiveType.TOUGH_TALK.equals(type)
                                || ChatInteractiveType.SEX.equals(type)
                                || ChatInteractiveType.GET_CUSTOM.equals(type)) {
                            String starts = view.getContext().getString(R.string.become_to_unlock, ChatInteractiveType.PINKY_PACT.getTitle(view.getContext()));
                            EToast.showCustom(UIUtil.getActivity(view.getContext()), starts, 1);
                            return false;
                        }
                    } else if (InteractivityTypeEnum.MOVE_IN.equals(model.getIconicInteractivityType())
                            || InteractivityTypeEnum.Marry.equals(model.getIconicInteractivityType())
                            || InteractivityTypeEnum.TAKE_VOW.equals(model.getIconicInteractivityType())
                            || InteractivityTypeEnum.Everbind.equals(model.getIconicInteractivityType())
                    ) {
                        // The four late stages share one blocked list; co-parenting is added only
                        // under Marry.
                        if (ChatInteractiveType.KISS.equals(type)
                                || ChatInteractiveType.DATE.equals(type)
                                || ChatInteractiveType.SECRET_HANDSHAKE.equals(type)
                                || ChatInteractiveType.CHILL.equals(type)
                                || ChatInteractiveType.TOUGH_TALK.equals(type)
                                || ChatInteractiveType.GET_CUSTOM.equals(type)
                                || ChatInteractiveType.HOLD_HANDS.equals(type)
                                || ChatInteractiveType.SEX.equals(type)
                                || (InteractivityTypeEnum.Marry.equals(model.getIconicInteractivityType()) && ChatInteractiveType.COPARENT.equals(type))
                        ) {
                            // The title defaults to LIVE_TOGETHER, which covers MOVE_IN, and is
                            // replaced for Marry, TAKE_VOW and Everbind.
                            String curType = ChatInteractiveType.LIVE_TOGETHER.getTitle(view.getContext());
                            if (InteractivityTypeEnum.Marry.equals(model.getIconicInteractivityType())) {
                                curType = ChatInteractiveType.MARRY.getTitle(view.getContext());
                            } else if (InteractivityTypeEnum.TAKE_VOW.equals(model.getIconicInteractivityType())) {
                                curType = ChatInteractiveType.TAKE_VOW.getTitle(view.getContext());
                            } else if (InteractivityTypeEnum.Everbind.equals(model.getIconicInteractivityType())) {
                                curType = ChatInteractiveType.FOREVER_SHIP.getTitle(view.getContext());
                            }
                            String starts = view.getContext().getString(R.string.complete_to_unlock, curType);
                            EToast.showCustom(UIUtil.getActivity(view.getContext()), starts, 1);
                            return false;
                        }
                    }
                }
                // Relationship level required tips
                if (nextStage != null) {
                    // When no iconic block applied and a next stage is known, the tap is refused
                    // with the requirement text. With a null nextStage, control falls through to
                    // the type checks and the tap can still pass.
                    String text = view.getContext().getString(R.string.when_your_relationship_reaches, nextStage.getText(view.getContext()));
                    SpannableString spannableString = null;
                    // Type-specific texts and magic-card links are used only when the cached
                    // system info's photo flag is TRUE; otherwise the generic requirement text is
                    // shown.
                    if (ResourceConfig.getInstance().getCachedSystemInfo() != null &&
                            ResourceConfig.getInstance().getCachedSystemInfo().getPhoto() != null
                            && Boolean.TRUE.equals(ResourceConfig.getInstance().getCachedSystemInfo().getPhoto().getPhotoNew())) {
                        if (ChatInteractiveType.OUTFIT.equals(type)) {
                            text = view.getContext().getString(R.string.outfit_limit_toast);
                        } else if (ChatInteractiveType.COPARENT.equals(type)) {
                            text = view.getContext().getString(R.string.raise_baby_limit_toast);
                            spannableString = assembleMagicCardTextLink(view.getContext(), text, false, type);
                        } else if (ChatInteractiveType.GET_CUSTOM.equals(type)) {
                            text = view.getContext().getString(R.string.approaches_custom);
                            spannableString = assembleMagicCardTextLink(view.getContext(), text, false, type, nextStage);
                        } else if (ChatInteractiveType.FIRST_KISS.equals(type)
                                || ChatInteractiveType.KISS.equals(type)
                                || ChatInteractiveType.HUG.equals(type)
                                || ChatInteractiveType.DATE.equals(type)
                                || ChatInteractiveType.HOLD_HANDS.equals(type)
                                || ChatInteractiveType.SEX.equals(type)
                                || ChatInteractiveType.TEAMS.equals(type)
                                || ChatInteractiveType.VALID_TEAMS.equals(type)
                                || ChatInteractiveType.LONG_HUG.equals(type)
                                || ChatInteractiveType.CROSS_LINE.equals(type)
                                || ChatInteractiveType.PINKY_PACT.equals(type)
                                || ChatInteractiveType.TAKE_VOW.equals(type)
                                || ChatInteractiveType.SECRET_HANDSHAKE.equals(type)
                                || ChatInteractiveType.CHILL.equals(type)
                                || ChatInteractiveType.TOUGH_TALK.equals(type)
                        ) {
                            spannableString = assembleMagicCardTextLink(view.getContext(), text, false, type, nextStage);
                        }
                    }
                    // Types outside the link list, such as OUTFIT, keep a null span and fall back
                    // to plain text.
                    if (spannableString != null) {
                        // Show text with link
                        EToast.showCustom(UIUtil.getActivity(view.getContext()), spannableString, 1);
                    } else {
                        EToast.showCustom(UIUtil.getActivity(view.getContext()), text, 1);
                    }
                    return false;
                }
            }
        }

        // These checks run for every tap that passes or skips the relationship gate: a disabled
        // eye-roll, a non-executable ACTION and a disabled custom each block with a toast.
        if (ChatInteractiveType.ROLL_EYES.equals(type) && !enabled) {
            EToast.showCustom(UIUtil.getActivity(view.getContext()), R.string.roll_eye_disable_msg, 1);
            return false;
        } else if (ChatInteractiveType.ACTION.equals(type) && !isExecutable) {
            // Action limit links to the subscription page.
            String text = view.getContext().getString(R.string.action_tip_to_subscrice);
            // isAction is true here, so the link text is the subscribe string and a click opens
            // the subscription route.
            EToast.showCustom(
                    UIUtil.getActivity(view.getContext()),
                    assembleMagicCardTextLink(view.getContext(), text, true, type),
                    1
            );
            return false;
        } else if (ChatInteractiveType.GET_CUSTOM.equals(type) && !customEnableState) {
            // GET_CUSTOM's link opens the magic-card route with no next stage, so no step argument
            // is sent.
            String text = view.getContext().getString(R.string.approaches_custom_new_level_new);
            EToast.showCustom(
                    UIUtil.getActivity(view.getContext()),
                    assembleMagicCardTextLink(view.getContext(), text, false, type),
                    1
            );
            return false;
        }
        return true;
    }

    private SpannableString assembleMagicCardTextLink(Context context, String text, boolean isAction, ChatInteractiveType type) {
        return assembleMagicCardTextLink(context, text, isAction, type, null);
    }

    public SpannableString assembleMagicCardTextLink(Context context, String text, boolean isAction, ChatInteractiveType type, IntimacyEnum nextStage) {
        return assembleMagicCardTextLink(context, text, isAction, type, nextStage, null);
    }

    /**
     * Builds "text. link" and makes the link part clickable, white and underlined. For example, a
     * 12-character text gives a span from 14 to 14 plus the link length. indexOf takes the first
     * match, so if the text itself contains the link word, the span covers that earlier
     * occurrence.
     */
    public SpannableString assembleMagicCardTextLink(Context context, String text, boolean isAction, ChatInteractiveType type, IntimacyEnum nextStage, View.OnClickListener linkClickListener) {
        // isAction selects the subscribe wording; every other caller gets the magic-card wording.
        String subscribeText = isAction ? context.getString(R.string.subscribe) : context.getString(R.string.magic_acce);
        String fullText = text + ". " + subscribeText;

        SpannableString spannableString = new SpannableString(fullText);

        int start = fullText.indexOf(subscribeText);
        int end = start + subscribeText.length();

        if (start >= 0) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Provider state is read at click time, not at build time, so a toast clicked
                    // after deactive does nothing and skips linkClickListener too.
                    if (chatInfoProvider != null) {
                        handleLinkClick(context, isAction, type,
                                (chatInfoProvider.getCompanionVO() != null && chatInfoProvider.getCompanionVO().getLevel() != null)
                                        ? chatInfoProvider.getCompanionVO().getLevel()
                                        : 0, nextStage);
                        if (linkClickListener != null) {
                            linkClickListener.onClick(widget);
                        }
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link color is forced to white over the default link color.
                    ds.setColor(ContextCompat.getColor(context, R.color.white)); // Set link color
                    ds.setUnderlineText(true); // Underline
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableString;
        } else {
            return null;
        }
    }

    /**
     * Opens either the subscription route (for actions) or the magic-card route. Its only caller
     * checks chatInfoProvider first, so the provider is non-null here.
     */
    private void handleLinkClick(Context context, boolean isAction, ChatInteractiveType type, int level, IntimacyEnum nextStage) {
        // The action link always opens the basic plan with the ACTION variant.
        if (isAction) {
            Map<String, Object> args = new HashMap<>();
            args.put("plan", SubscriptionGoodsNameEnum.basic.name());
            args.put("variant", SubscriptionGoodsSceneEnum.ACTION.name());
            RouterNav.launchFlutterActivity(UIUtil.getActivity(context), "/flutter/subscription", args);
        } else {
            // The magic-card route gets the companion, the feature title and the level (0 when
            // unknown); userType and step are added only when they resolve to non-null values.
            Map<String, Object> args = new HashMap<>();
            args.put("companionUserId", chatInfoProvider.targetUserId());
            args.put("companionAvatar", chatInfoProvider.targetUserAvatar());
            args.put("feature", type.getTitle(context));
            args.put("level", level);
            UserTypeEnum targetUserType = chatInfoProvider.targetUserType();
            if (targetUserType != null) {
                args.put("userType", targetUserType.name());
            }
            // The step name is derived from the type and the required next stage; a null stage, as
            // in the GET_CUSTOM and ACTION calls, is passed through to the resolver.
            String step = MagicCardStepResolver.resolveToStepName(type, nextStage);
            if (step != null) {
                args.put("step", step);
            }
            RouterNav.launchFlutterActivity(UIUtil.getActivity(context), "/flutter/magic-card", args);
        }
    }

    /**
     * Confirms the expanded button's interaction. When hearts are short, only the listener is told
     * and the button stays expanded. Otherwise the interaction is posted, the listener is told and
     * the button collapses.
     */
    @Override
    public void onConfirmClick(int position) {
        // Validate position
        if (position < 0 || position >= model.getButtonModelsSize()) {
            return;
        }
        var buttonModel = model.getButtonModelByIndex(position);
        // Free tries skip the cost check. For example, a cost of 30 with 20 hearts calls
        // onInsufficientLove(30, 20) and posts nothing.
        if (!buttonModel.isFreeTry() && buttonModel.getCostLove() > RightsManager.getInstance().getHeartNum()) {
            if (eventListener != null) {
                eventListener.onInsufficientLove(buttonModel.getCostLove(), RightsManager.getInstance().getHeartNum());
            }
        } else {
            // post BUS
            if (chatInfoProvider != null) {
                // The lock is set before the refresh so this eye-roll button and any list reloaded
                // later stay disabled until deactive or a forced reset.
                if (ChatInteractiveType.ROLL_EYES.equals(buttonModel.getType())) {
                    rollsEyeLocked = true;
                    refreshRollsEyeButton(false);
                }
                // NORMAL target users go through the reality path; the other path sends the
                // free-try flag and cost in place of the iconic flag.
                if (UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType())) {
                    ChatRealityDoInteractiveEventResolver.postNormalInteractiveApply(buttonModel.getType(),
                            chatInfoProvider.getConversationId(),
                            chatInfoProvider.targetUserId(),
                            buttonModel,
                            view.getView());
                } else {
                    ChatDoInteractiveEventResolver.post(buttonModel.getType(),
                            chatInfoProvider.targetUserId(),
                            chatInfoProvider.getConversationId(),
                            buttonModel.isFreeTry(),
                            buttonModel.getCostLove());
                }
            }
            // trigger event
            if (eventListener != null) {
                eventListener.onInteractionTriggered(buttonModel, position);
            }
            // Collapsing last closes any purchase view for this type after the listener has seen
            // the confirmation.
            handleCollapseButton(position);
        }
    }

    /**
     * Starts a video interaction: it refreshes the user's info under a loading overlay, then
     * checks avatar completion before routing. The listener is notified right away, before the
     * refresh finishes.
     */
    @Override
    public void onVideoClick(int position) {
        // Validate position
        if (position < 0 || position >= model.getButtonModelsSize()) {
            return;
        }
        if (view != null) {
            var buttonModel = model.getButtonModelByIndex(position);
            GlobalLoadingHelper.showLoading(UIUtil.getActivity(view.getContext()));
            // Avatar completion is checked only after the refreshed info arrives; on error the
            // loading overlay is simply removed.
            BusinessDataCacheManager.getInstance().refreshUgcUserInfo(new DataCallback<UserInfoOfUgcVO>() {
                @Override
                public void onSuccess(UserInfoOfUgcVO data) {
                    GlobalLoadingHelper.hideLoading();
                    // NORMAL target users post a reality video apply; others go to the local video
                    // flow.
                    if (chatInfoProvider != null && FinalizeMineAvatarDialog.avatarCompletionCheck(view.getContext(), null)) {
                        if (UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType())) {
                            ChatRealityDoInteractiveEventResolver.postInteractionVideoApply(
                                    chatInfoProvider.getConversationId(),
                                    chatInfoProvider.targetUserId(),
                                    buttonModel.getType()
                            );
                        } else {
                            doInteractionVideo(buttonModel);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    GlobalLoadingHelper.hideLoading();
                }
            });

            // trigger event
            if (eventListener != null) {
                eventListener.onVideoInteractionRequested(buttonModel, position);
            }
        }
    }

    /**
     * If a house view is shown, the room is captured and uploaded first and its URL becomes the
     * video background; otherwise navigation runs at once with no background URL.
     */
    public void doInteractionVideo(ChatBottomButtonModel model) {
        if (view.getHouseView() != null) {
            doRoomSnapshot(model);
        } else {
            navToVideoCreate(model, null);
        }
    }

    /**
     * On success it navigates with the uploaded file URL; on error it only logs, so the user stays
     * on the chat.
     */
    private void doRoomSnapshot(ChatBottomButtonModel modelData) {
        if (view == null) {
            return;
        }
        GlobalLoadingHelper.showLoading(UIUtil.getActivity(view.getContext()));
        HomeRoomSnapshotHelper.captureSelectedRoomAndUpload(UIUtil.getActivity(view.getContext()), view.getHouseView(), null, new HomeRoomSnapshotHelper.UploadResultCallback() {
            @Override
            public void onSuccess(String filePath, String fileUrl) {
                GlobalLoadingHelper.hideLoading();
                XLog.tag(TAG).d("doRoomSnapshot and upload: filePath=%s | fileUrl=%s", filePath, fileUrl);
                navToVideoCreate(modelData, fileUrl);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                GlobalLoadingHelper.hideLoading();
                XLog.tag(TAG).e("doRoomSnapshot onError: %s", errorMessage);
            }
        }, true);
    }

    /**
     * Opens the video-creation route for HUG or KISS with the chat and place details. Missing data
     * returns silently; a NORMAL target whose other side is on auto-pilot gets
     * onOtherAutoPilotActive instead.
     */
    private void navToVideoCreate(ChatBottomButtonModel buttonModel, String ugcBackgroundImageUrl) {
        if (buttonModel == null || buttonModel.getType() == null || chatInfoProvider == null || placeInfoProvider == null) {
            return;
        }
        // Notify when the other user's auto-pilot is active.
        if (UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType()) && buttonModel.isOtherAutoPilot()) {
            if (eventListener != null) {
                eventListener.onOtherAutoPilotActive();
            }
            return;
        }
        Map<String, Object> args = new HashMap<>();
        // The route receives the server key, not the enum name.
        args.put("actionType", buttonModel.getType().getServerKey());
        args.put("companionUserId", chatInfoProvider.targetUserId());
        args.put("conversationSessionId", chatInfoProvider.getSessionId());
        args.put("userLocationId", placeInfoProvider.getUserLocationId());
        args.put("locationId", placeInfoProvider.getLocationId());
        args.put("locationType", placeInfoProvider.getLocationType().name());
        if (chatInfoProvider.getGroupId() != null) {
            args.put("groupId", chatInfoProvider.getGroupId());
        }
        // Any provider that is not a PrivateChatInfoProvider counts as in-group, including dating
        // or other non-private kinds.
        args.put("isInGroup", !(chatInfoProvider instanceof PrivateChatInfoProvider));
        // A snapshot URL wins; otherwise the most suitable place resource's file path is used when
        // one exists.
        if (!TextUtils.isEmpty(ugcBackgroundImageUrl)) {
            args.put("ugcBackgroundImageUrl", ugcBackgroundImageUrl);
        } else {
            ResourceContentOptimizeDTO suitableResource = ResourceConfig.getInstance().getSuitableResource(placeInfoProvider.getResources());
            if (suitableResource != null) {
                args.put("ugcBackgroundImageUrl", suitableResource.getFilePath());
            }
        }
        // Only HUG and KISS map to a route; for any other type the arguments are built and nothing
        // opens.
        String routeName = "";
        if (ChatInteractiveType.HUG.equals(buttonModel.getType())) {
            routeName = "/flutter/create-hug-video";
        } else if (ChatInteractiveType.KISS.equals(buttonModel.getType())) {
            routeName = "/flutter/create-kiss-video";
        }
        if (!TextUtils.isEmpty(routeName)) {
            RouterNav.launchFlutterActivity(UIUtil.getActivity(view.getContext()), routeName, args);
        }
    }

    /**
     * Sets every button to one state in the model and in the view. With onlyAddElseInclusive true,
     * isStateInOrder skips changes that would move a button backwards; with false, every button is
     * overwritten. The value is then stored in allState for later lists.
     */
    @Override
    public void updateAllStates(IconButtonState state, boolean triggerAnimationOnStart, boolean onlyAddElseInclusive) {
        // Update model state
        for (int i = 0; i < model.getButtonModelsSize(); i++) {
            var buttonModel = model.getButtonModelByIndex(i);
            // Model and view are filtered separately, each by its own current state.
            if (!onlyAddElseInclusive || isStateInOrder(buttonModel.getState(), state)) {
                buttonModel.setState(state);
            }
        }

        // Update view
        if (view != null && view.getButtonCount() > 0) {
            // Assumes the view's button list is at least getButtonCount() long.
            for (int i = 0; i < view.getButtonCount(); i++) {
                var button = view.getButtonViews().get(i);
                if (!onlyAddElseInclusive || isStateInOrder(button.getCurrentState(), state)) {
                    button.setState(state, triggerAnimationOnStart);
                }
            }
        }

        // Only collapse when setting to normal state
        if (state == IconButtonState.NORMAL) {
            // With the filter on, a SELECT button keeps its state above; this collapse then forces
            // it to NORMAL and closes its purchase view. With no selection the index is -1 and the
            // call does nothing.
            handleCollapseButton(selectedPosition);
        }

        // Only reset selected position when not setting to SELECT state
        if (state != IconButtonState.SELECT) {
            // Only a SELECT update keeps the remembered selection.
            selectedPosition = -1;
        }
        // Stored last, so any new list set later takes this state through
        // applyContainerStateToModels.
        this.allState = state;
    }

    /**
     * Tells whether stateA may be replaced by stateB. For example, SELECT to NORMAL gives false,
     * NORMAL to START gives false, and START to NORMAL gives true.
     */
    private boolean isStateInOrder(IconButtonState stateA, IconButtonState stateB) {
        // SELECT is never overwritten, and NORMAL never goes back to START.
        if (stateA == IconButtonState.SELECT) {
            return false;
        } else if (stateA == IconButtonState.NORMAL && stateB == IconButtonState.START) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns every SELECT button to NORMAL; unlike handleCollapseButton, it does not send
     * onPurchaseViewClosed.
     */
    @Override
    public void collapseAllButtons() {
        // Collapse all buttons in the model
        for (int i = 0; i < model.getButtonModelsSize(); i++) {
            var buttonModel = model.getButtonModelByIndex(i);
            if (buttonModel.getState() == IconButtonState.SELECT) {
                buttonModel.setState(IconButtonState.NORMAL);
                // Update view
                if (view != null) {
                    view.updateButtonUI(i, true);
                }
            }
        }
        selectedPosition = -1;
    }

    /**
     * True while some button is expanded, because selectedPosition is -1 otherwise.
     */
    @Override
    public boolean hasExpandedButton() {
        return selectedPosition >= 0;
    }

    /**
     * Returns the first index whose type is the same enum constant, or -1 when none matches.
     */
    @Override
    public int findButtonPosition(ChatInteractiveType type) {
        for (int i = 0; i < model.getButtonModelsSize(); i++) {
            if (model.getButtonModelByIndex(i).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setEventListener(ChatBottomButtonContainerContract.EventListener listener) {
        this.eventListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public CustomInteractivityVO getCachedActionInfo() {
        return model.getCachedActionInfo();
    }

    /**
     * Only taps on a different button while one is expanded can be ignored. For example, with
     * button 2 expanded at 1000 ms, a tap on button 5 at 1250 ms is ignored (250 < 400); at 1500
     * ms the decision passes to ThrottleUtils.
     */
    private boolean shouldIgnoreConcurrentExpand(int newSelectedPosition) {
        // No current selection, or a tap on the selected button itself, is never ignored.
        if (selectedPosition < 0 || selectedPosition == newSelectedPosition) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now - lastExpandHandledTimeMs < EXPAND_EXCLUSIVE_THROTTLE_MS) {
            return true;
        }
        return ThrottleUtils.isFastAction(EXPAND_EXCLUSIVE_THROTTLE_MS);
    }

    /**
     * The parameter shadows the field; the old selection is read from the field before the
     * overwrite so purchase-view events can compare old and new.
     */
    private void handleExpandButton(int selectedPosition) {
        lastExpandHandledTimeMs = System.currentTimeMillis();
        if (allState == IconButtonState.START) {
            allState = IconButtonState.NORMAL;
        }
        int lastSelectedPosition = this.selectedPosition;
        // Collapsing the others first guarantees that only the new button ends in SELECT.
        var selectModel = model.getButtonModelByIndex(selectedPosition);
        // Collapse other expanded buttons
        collapseOtherButtons(selectedPosition);
        // Update model state
        selectModel.setState(IconButtonState.SELECT);
        this.selectedPosition = selectedPosition;
        if (view != null) {
            // Update button UI state
            view.updateButtonUI(selectedPosition, true);
            // Scroll to the clicked button
            view.scrollToButton(selectedPosition);
        }
        // Trigger purchase view request for specific button types
        if (eventListener != null) {
            // A null result is treated as no previous selection.
            var lastSelectModel = model.getButtonModelByIndex(lastSelectedPosition);
            // Purchase view events: if both old and new buttons use it, it is refreshed; if only
            // the new one does, it is requested; if only the old one does, it is closed. For
            // example, COFFEE then GIFT refreshes, and COFFEE then KISS closes COFFEE's view.
            if (shouldShowPurchaseView(selectModel.getType())) {
                if (lastSelectModel != null && shouldShowPurchaseView(lastSelectModel.getType())) {
                    // refresh list purchase view.
                    eventListener.onPurchaseViewRefreshed(selectModel.getType(), selectedPosition, selectModel);
                } else {
                    eventListener.onPurchaseViewRequested(selectModel.getType(), selectedPosition, selectModel);
                }
            } else if (lastSelectModel != null && shouldShowPurchaseView(lastSelectModel.getType())) {
                eventListener.onPurchaseViewClosed(lastSelectModel.getType(), lastSelectedPosition);
            }
        }
    }

    /**
     * Sets the button to NORMAL whatever its state and clears the selection if it was this one.
     * Returns true only when the type has a purchase view, even if no listener is set to hear the
     * close.
     */
    public boolean handleCollapseButton(int position) {
        // Validate position
        if (position < 0 || position >= model.getButtonModelsSize()) {
            return false;
        }
        var buttonModel = model.getButtonModelByIndex(position);
        if (buttonModel == null) {
            return false;
        }
        // Collapse this button
        buttonModel.setState(IconButtonState.NORMAL);
        if (selectedPosition == position) {
            selectedPosition = -1;
        }
        // Update button UI state
        if (view != null) {
            view.updateButtonUI(position, true);
        }
        // Close the purchase view for relevant types
        if (shouldShowPurchaseView(buttonModel.getType())) {
            if (eventListener != null) {
                eventListener.onPurchaseViewClosed(buttonModel.getType(), position);
            }
            return true;
        }
        return false;
    }

    /**
     * Other buttons in START are also moved to NORMAL, so the first expand takes the whole row out
     * of START.
     */
    private void collapseOtherButtons(int excludePosition) {
        // Collapse all buttons except the specified exclude position
        for (int i = 0; i < model.getButtonModelsSize(); i++) {
            if (i != excludePosition) {
                var buttonModel = model.getButtonModelByIndex(i);
                if (buttonModel.getState() == IconButtonState.SELECT
                        || buttonModel.getState() == IconButtonState.START
                ) {
                    buttonModel.setState(IconButtonState.NORMAL);
                    // Update button UI state
                    if (view != null) {
                        view.updateButtonUI(i, true);
                    }
                }
            }
        }
    }

    /**
     * These eight types open a purchase view when expanded and close it on collapse or when
     * another button takes the selection.
     */
    private boolean shouldShowPurchaseView(ChatInteractiveType type) {
        return type == ChatInteractiveType.COFFEE ||
                type == ChatInteractiveType.COCKTAIL ||
                type == ChatInteractiveType.FOOD ||
                type == ChatInteractiveType.GIFT ||
                type == ChatInteractiveType.OUTFIT ||
                type == ChatInteractiveType.PLAY_STORY ||
                type == ChatInteractiveType.PET_OUTFIT ||
                type == ChatInteractiveType.BABY_OUTFIT;
    }

    /**
     * Linear scan of the button's error codes; a null button or a null list counts as no match.
     */
    private boolean hasErrorCode(ChatBottomButtonModel buttonModel, int errorCode) {
        if (buttonModel == null || buttonModel.getErrorCodes() == null) {
            return false;
        }
        for (int code : buttonModel.getErrorCodes()) {
            if (code == errorCode) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any of the four TEAM_RECRUIT codes is present; onButtonClick uses it to send team
     * taps to the listener without gating.
     */
    private boolean hasRecruitUnavailableCode(ChatBottomButtonModel buttonModel) {
        return hasErrorCode(buttonModel, TEAM_RECRUIT_FULL_ERROR_CODE)
                || hasErrorCode(buttonModel, TEAM_RECRUIT_ALREADY_IN_TEAM_ERROR_CODE)
                || hasErrorCode(buttonModel, TEAM_RECRUIT_ALREADY_RECRUITED_ERROR_CODE)
                || hasErrorCode(buttonModel, TEAM_RECRUIT_FAILED_TODAY_ERROR_CODE);
    }

}
