/*
 * Turns interactivity events posted from the chat UI into actions for the chat that is open now.
 * The action may be a server request that starts, sends or finishes an interactivity, a
 * confirmation dialog, a Flutter page, a visit bubble or a locally inserted message. The static
 * post overloads fill in default arguments, wrap them in an InteractivitySendMessageEvent and hand
 * it to EventResolver.post. handleEvent drops any event whose conversation id differs from the
 * current chatInfoProvider's, then branches on the ChatInteractiveType and the iconic and finish
 * flags. Request results return through messagePresenter callbacks, which update loading state,
 * add system lines, adjust hearts and post follow-up events to other resolvers. Every branch
 * shares the view, the presenter and the two providers, so setInfoProvider must have supplied
 * providers with a conversation id before any event is acted on.
 */
package ai.enjoy.business.event;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.chat.RealitySocialChatController;
import ai.enjoy.business.chat.RelationLineSyncHelper;
import ai.enjoy.business.chat.adapter.MessageConverter;
import ai.enjoy.business.chat.babychat.SingleParentHelper;
import ai.enjoy.business.chat.vo.ActionableMessage;
import ai.enjoy.business.chat.vo.ChatInteractiveActionState;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.MessageDirection;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatMessagesContract;
import ai.enjoy.business.chat.widget.breakup.BreakUpFollowupSheetHelper;
import ai.enjoy.business.chat.widget.rightstoast.RightsToast;
import ai.enjoy.business.chat.widget.visitbubble.BubbleVisitView;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.ugc.avatar.FinalizeMineAvatarDialog;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.GenderEnum;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.conversation.ChatRoleEnum;
import ai.enjoy.net.api.conversation.UserStartInteractivityReqVO;
import ai.enjoy.net.api.conversation.UserStartInteractivityRespVO;
import ai.enjoy.net.api.cultivation.PetFeedMessageVO2;
import ai.enjoy.net.api.cultivation.PetPettingResultVO;
import ai.enjoy.net.api.interactivity.CompleteInteractivityRespVO;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;
import ai.enjoy.net.api.interactivity.InteractivityTypeEnum;
import ai.enjoy.net.api.interactivity.PlayVO;
import ai.enjoy.net.api.location.UserLocationBasicInfoVO;
import ai.enjoy.net.api.user.UserInfoOfUgcVO;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.DeviceTerritoryUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.dialog.TextDialog;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One instance serves one chat screen. The presenter is fixed at construction, while the view and
 * both providers can be swapped through the setters. Callbacks read these fields when the response
 * arrives, not when the request is sent, so they see whatever was set in between.
 */
public class ChatDoInteractiveEventResolver extends EventResolver<ChatDoInteractiveEventResolver.InteractivitySendMessageEvent> {
    /**
     * Log tag used by XLog when the ghost request or the venue visit request fails.
     */
    private static final String TAG = "ChatMessageSendEventResolver";

    /**
     * Sends the start, send and finish requests and adds local messages and loading indicators to
     * the message list. Every branch uses it.
     */
    private final ChatMessagesContract.Presenter messagePresenter;
    /**
     * Can be replaced through setMessageView, so the request callbacks check it for null before
     * they use its context or activity.
     */
    private ChatMessagesContract.View messageView;
    /**
     * Supplies the conversation id, session id, group id and target user details. handleEvent
     * ignores every event while this field is null or has no conversation id.
     */
    private ChatInfoProvider chatInfoProvider;
    /**
     * Supplies the location type, scene, user location id and location id for requests. When it is
     * a HouseInfoProvider, it also supplies a room id.
     */
    private PlaceInfoProvider placeInfoProvider;

    /**
     * Bound to the main looper so the delayed ghost toast is shown on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /** Conversation for which the break-up retention state below is tracked. */
    private String breakUpFlowConversationId;
    /**
     * Set together with breakUpRetentionEverShown when the retention line is added. It is cleared
     * again when handleBreakUp goes on to the real break-up, or when the conversation changes.
     */
    private boolean breakUpRetentionShown;
    /** true once the retention line has been shown for this conversation. */
    private boolean breakUpRetentionEverShown;

    /**
     * Stores the collaborators as given. The view and the providers may be null here and set later
     * through setMessageView and setInfoProvider.
     */
    public ChatDoInteractiveEventResolver(ChatMessagesContract.View messageView, ChatMessagesContract.Presenter messagePresenter,
                                          ChatInfoProvider chatInfoProvider, PlaceInfoProvider placeInfoProvider) {
        this.messageView = messageView;
        this.messagePresenter = messagePresenter;
        this.chatInfoProvider = chatInfoProvider;
        this.placeInfoProvider = placeInfoProvider;
    }

    /**
     * Charges or rewards hearts for a non-iconic event. It passes no interactivity id, no finish
     * flag, no anchor view and no pending message id, and the chained overloads add role USER and
     * a null romance-line flag.
     */
    public static void post(ChatInteractiveType type, Long targetUserId, String conversationId, boolean freeTry, int costHeart) {
        ChatDoInteractiveEventResolver.post(type, false, targetUserId, conversationId, null, false, freeTry, null, costHeart, null);
    }

    /**
     * Iconic variant with a zero heart cost, so the heart branch in the success callback does
     * nothing for events built here.
     */
    public static void post(ChatInteractiveType type, Long targetUserId, String conversationId, boolean isIconic, boolean freeTry) {
        ChatDoInteractiveEventResolver.post(type, isIconic, targetUserId, conversationId, null, false, freeTry, null, 0, null);
    }

    /**
     * Same as the iconic overload above, plus an anchor view that is stored on the event.
     */
    public static void post(ChatInteractiveType type, Long targetUserId, String conversationId, boolean isIconic, boolean freeTry, View anchorView) {
        ChatDoInteractiveEventResolver.post(type, isIconic, targetUserId, conversationId, null, false, freeTry, anchorView, 0, null);
    }

    /**
     * Fills in ChatRoleEnum.USER as the chat role and forwards to the overload that also takes a
     * role.
     */
    public static void post(ChatInteractiveType type, boolean isIconic, Long targetUserId, String conversationId, Long userInteractivityId, boolean isFinishInteractivity, boolean freeTry, View anchorView, int costHeart, String pendingMessageUniqueId) {
        ChatDoInteractiveEventResolver.post(type, isIconic, targetUserId, conversationId, userInteractivityId, isFinishInteractivity, freeTry, anchorView, costHeart, ChatRoleEnum.USER, pendingMessageUniqueId);
    }

    /**
     * Forwards with a null romance-line flag, which reaches UserStartInteractivityReqVO as null.
     */
    public static void post(ChatInteractiveType type, boolean isIconic, Long targetUserId, String conversationId, Long userInteractivityId, boolean isFinishInteractivity, boolean freeTry, View anchorView, int costHeart, ChatRoleEnum chatRole, String pendingMessageUniqueId) {
        ChatDoInteractiveEventResolver.post(type, isIconic, targetUserId, conversationId, userInteractivityId, isFinishInteractivity, freeTry, anchorView, costHeart, chatRole, pendingMessageUniqueId, null);
    }

    /**
     * Every post overload ends here. This one builds the event with all twelve fields and hands it
     * to the base EventResolver for delivery to handleEvent.
     */
    public static void post(ChatInteractiveType type, boolean isIconic, Long targetUserId, String conversationId, Long userInteractivityId, boolean isFinishInteractivity, boolean freeTry, View anchorView, int costHeart, ChatRoleEnum chatRole, String pendingMessageUniqueId, Boolean isRomanceLine) {
        EventResolver.post(new ChatDoInteractiveEventResolver.InteractivitySendMessageEvent(type, isIconic, targetUserId, conversationId, userInteractivityId, isFinishInteractivity, freeTry, anchorView, costHeart, chatRole, pendingMessageUniqueId, isRomanceLine));
    }

    /**
     * Carries the relation-line flag through to the request. The chat role is fixed to USER, and
     * no interactivity id, anchor view or pending message id is passed.
     */
    public static void postWithRelationLine(ChatInteractiveType type, Long targetUserId, String conversationId, boolean isIconic, boolean freeTry, int costHeart, Boolean isRomanceLine) {
        ChatDoInteractiveEventResolver.post(type, isIconic, targetUserId, conversationId, null, false, freeTry, null, costHeart, ChatRoleEnum.USER, null, isRomanceLine);
    }

    /**
     * Builds an event that carries only type, conversation id and payload. The target user id is
     * null, chatRole is null and cost is 0, so only branches that read the payload can act on it,
     * such as handleVenueVisit for VENUES_INVITE.
     */
    public static void postPayload(ChatInteractiveType type, String conversationId, Object payload) {
        EventResolver.post(new InteractivitySendMessageEvent(type, conversationId, payload));
    }

    /**
     * Replaces the view read by later callbacks. Callbacks already in flight will use the new
     * value.
     */
    public void setMessageView(ChatMessagesContract.View messageView) {
        this.messageView = messageView;
    }

    /**
     * Swaps both providers. Events for the new conversation pass the filter in handleEvent only
     * after this call.
     */
    public void setInfoProvider(PlaceInfoProvider placeInfoProvider, ChatInfoProvider chatInfoProvider) {
        this.placeInfoProvider = placeInfoProvider;
        this.chatInfoProvider = chatInfoProvider;
        // With no conversation, the break-up retention state is wiped so the next chat starts
        // fresh. handleBreakUp also resets it when the conversation id changes.
        if (chatInfoProvider == null || chatInfoProvider.getConversationId() == null) {
            this.breakUpFlowConversationId = null;
            this.breakUpRetentionShown = false;
            this.breakUpRetentionEverShown = false;
        }
    }

    /**
     * Dispatch order: lightweight actions sent directly, then DATE/CHILL/TOUGH_TALK, then SEX,
     * then iconic events (BABY_GET_JOB, start or finish), and finally non-iconic types each routed
     * to their own handler. A type that matches no branch is ignored.
     */
    @Override
    public void handleEvent(InteractivitySendMessageEvent message) {
        // Events for another conversation are dropped. For example, an event for conversation "a"
        // arriving while "b" is open does nothing, and so does any event while either provider is
        // null.
        if (placeInfoProvider == null || chatInfoProvider == null || chatInfoProvider.getConversationId() == null
                || !chatInfoProvider.getConversationId().equals(message.getConversationId())) {
            return;
        }
        // These gestures and baby care actions use sendInteractivityMessage, which returns a final
        // result instead of opening a multi-step interactivity.
        if (ChatInteractiveType.ROLL_EYES.equals(message.getType()) || ChatInteractiveType.HUG.equals(message.getType()) || ChatInteractiveType.KISS.equals(message.getType())
                || ChatInteractiveType.SECRET_HANDSHAKE.equals(message.getType()) || ChatInteractiveType.HOLD_HANDS.equals(message.getType())
                || ChatInteractiveType.LONG_PRESS_HEAD.equals(message.getType())
                || ChatInteractiveType.BABY_EXERCISE.equals(message.getType())
                || ChatInteractiveType.BABY_RELAX.equals(message.getType())
                || ChatInteractiveType.BABY_SOCIALIZE.equals(message.getType())
                || ChatInteractiveType.BABY_TEACH.equals(message.getType())
                || ChatInteractiveType.BABY_FEED.equals(message.getType())
                || ChatInteractiveType.BABY_PAT.equals(message.getType())) {
            // Unlike the iconic start path, this request includes the room id from
            // HouseInfoProvider.getRoomId(placeInfoProvider), and it passes the event's chatRole
            // field as given.
            UserStartInteractivityReqVO userStartInteractivityReqVO = new UserStartInteractivityReqVO(message.getTargetUserId(), InteractivityTypeEnum.Companion.fromType(message.getType().getServerKey()), message.chatRole, DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()), message.isFreeTry(), this.placeInfoProvider.getLocationType(), chatInfoProvider.getSessionId(), this.placeInfoProvider.getScene(), message.getUserInteractivityId(), false, null, null, null, placeInfoProvider.getUserLocationId(), this.placeInfoProvider.getLocationId(), HouseInfoProvider.getRoomId(placeInfoProvider), chatInfoProvider.getGroupId(), message.getIsRomanceLine());
            messagePresenter.sendInteractivityMessage(userStartInteractivityReqVO, new DataCallback<UserStartInteractivityRespVO>() {
                @Override
                public void onSuccess(UserStartInteractivityRespVO data) {
                    // The view may have been cleared or the chat closed while the request was in
                    // flight. In that case no local message or heart update is done.
                    if (messageView == null || chatInfoProvider == null) {
                        return;
                    }

                    // Marks the pending actionable message with update code 3. The iconic start
                    // and finish paths use code 2 for the same message id.
                    if (!TextUtils.isEmpty(message.getPendingMessageUniqueId())) {
                        ChatMessageUpdateEventResolver.postUpdate(3, chatInfoProvider.getConversationId(),
                                message.pendingMessageUniqueId);
                    }

                    // Clears any loading indicator first, then adds the "finished" system line
                    // built from the type and the target's name.
                    messagePresenter.setMessageLoading(false, null);
                    messagePresenter.addLocalSystemMessage(MessageConverter.getInteractiveShowTitleWithFinish(messageView.getViewContext(),
                            message.getType(), chatInfoProvider.targetUserName()));
                    // Shows a typing indicator on the received side for non-NORMAL targets, who
                    // are expected to reply. BABY_PAT is excluded because its result comes back
                    // through PetInteractEventResolver.
                    if (!UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType()) && !ChatInteractiveType.BABY_PAT.equals(message.getType())) {
                        messagePresenter.setMessageLoading(true, MessageDirection.RECEIVED);
                    }
                    // A positive cost is charged only when this is not a free try. A negative cost
                    // is a reward: costHeart -5 shows a toast for 5 and refreshes the balance. A
                    // cost of 0 leaves hearts untouched.
                    if (message.getCostHeart() > 0 && !message.isFreeTry()) {
                        CurrencyUpdateEventResolver.postDecreaseHeart(message.getCostHeart());
                        RightsManager.getInstance().refreshHeart(null);
                    } else if (message.getCostHeart() < 0) {
                        // 获取奖励心意值时弹出提示
                        RightsToast.show(messageView.getViewContext(), -(message.getCostHeart()), 0, 0);
                        RightsManager.getInstance().refreshHeart(null);
                    }
                    // The generic params object is turned into a typed PetFeedMessageVO2 by
                    // serializing it to JSON and parsing it back with the app's Gson. Missing
                    // params forward null days and a null message.
                    if (ChatInteractiveType.BABY_FEED.equals(message.getType())) {
                        PetFeedMessageVO2 feedResp = null;
                        if (data != null && data.getParams() != null) {
                            Gson gson = RetrofitAPIManager.getInstance().createGson();
                            feedResp = gson.fromJson(gson.toJson(data.getParams()), PetFeedMessageVO2.class);
                        }
                        Integer totalJoyDay = feedResp != null ? feedResp.getDaysOfBliss() : null;
                        PetInteractEventResolver.postFeedSuccess(message.getTargetUserId(), totalJoyDay,
                                feedResp != null ? feedResp.getMessage() : null);
                    } else if (ChatInteractiveType.BABY_PAT.equals(message.getType())) {
                        // Same JSON round trip into PetPettingResultVO. The days-of-bliss value
                        // sits inside the pet message, so a missing pet message yields null days.
                        PetPettingResultVO pettingResp = null;
                        if (data != null && data.getParams() != null) {
                            Gson gson = RetrofitAPIManager.getInstance().createGson();
                            pettingResp = gson.fromJson(gson.toJson(data.getParams()), PetPettingResultVO.class);
                        }
                        Integer totalJoyDay = pettingResp != null && pettingResp.getPetMessage() != null
                                ? pettingResp.getPetMessage().getDaysOfBliss() : null;
                        PetInteractEventResolver.postPattingSuccess(message.getTargetUserId(), totalJoyDay,
                                pettingResp != null ? pettingResp.getMessageVOList() : null,
                                pettingResp != null ? pettingResp.getPetMessage() : null);
                    }

                }

                @Override
                public void onError(int code, String errorMessage) {
                    // ROLL_EYES re-enables its action button through the refresh event. Every type
                    // shows the server's error text in a toast when a view is present.
                    if (messageView == null) {
                        return;
                    }
                    if (ChatInteractiveType.ROLL_EYES.equals(message.getType())) {
                        ChatActionButtonRefreshEventResolver.postFromMessage(message.getTargetUserId(), true);
                    }
                    EToast.showCustom(messageView.getActivity(), errorMessage, 0);
                }
            });
            // Posted right after the request is sent, not in the callback, so the happy animation
            // plays whether or not the request succeeds.
            if (ChatInteractiveType.BABY_PAT.equals(message.getType())) {
                PetInteractEventResolver.postOperation("pet_happy_anim_play", message.getTargetUserId());
            }
        } else if (ChatInteractiveType.DATE.equals(message.getType()) || ChatInteractiveType.CHILL.equals(message.getType()) || ChatInteractiveType.TOUGH_TALK.equals(message.getType())) {
            handleDate(message);
        } else if (ChatInteractiveType.SEX.equals(message.getType())) {
            handleMakeout(message);
        } else {
            // Iconic events use the start and finish request pair. Non-iconic events go to
            // type-specific UI handlers below.
            if (message.isIconic()) {
                // Among iconic events, BABY_GET_JOB opens a confirmation dialog instead of
                // starting an interactivity.
                if (ChatInteractiveType.BABY_GET_JOB.equals(message.getType())) {
                    handleBabyGetJob(message);
                } else {
                    // Without the finish flag the interactivity is started. With it, an existing
                    // userInteractivityId is completed.
                    if (!message.isFinishInteractivity()) {
                        // Here the room id argument is null, unlike the direct-send branch above.
                        UserStartInteractivityReqVO userStartInteractivityReqVO = new UserStartInteractivityReqVO(message.getTargetUserId(), InteractivityTypeEnum.Companion.fromType(message.getType().getServerKey()), message.getChatRole(), DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()), message.isFreeTry(), this.placeInfoProvider.getLocationType(), chatInfoProvider.getSessionId(), this.placeInfoProvider.getScene(), message.getUserInteractivityId(), false, null, null, null, placeInfoProvider.getUserLocationId(), this.placeInfoProvider.getLocationId(), null, chatInfoProvider.getGroupId(), message.getIsRomanceLine());
                        messagePresenter.startInteractivityMessage(userStartInteractivityReqVO, new DataCallback<UserStartInteractivityRespVO>() {
                            @Override
                            public void onSuccess(UserStartInteractivityRespVO data) {
                                if (chatInfoProvider == null) {
                                    return;
                                }
                                // In a reality chat with a NORMAL user, supported iconic types are
                                // broadcast to the group as an "apply" state with the ids the
                                // server returned. Otherwise the presenter plays the interactivity
                                // locally using the response params.
                                if (UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType()) && ChatInteractiveType.isRealitySupportedIconic(message.getType().getServerKey())) {
                                    RealitySocialChatController.broadcastHugKissHandMessage(chatInfoProvider.getGroupId(), ChatInteractiveActionState.apply, message.getType(), data.getUserInteractivityId(), data.getInteractivityId());
                                } else {
                                    messagePresenter.handleIconicInteractivity(message.getType(), data.getUserInteractivityId(), data.getParams());
                                }
                                if (!TextUtils.isEmpty(message.getPendingMessageUniqueId())) {
                                    ChatMessageUpdateEventResolver.postUpdate(2, chatInfoProvider.getConversationId(),
                                            message.pendingMessageUniqueId);
                                }
                            }

                            // Start failures are ignored here, so no toast or loading change
                            // follows.
                            @Override
                            public void onError(int code, String errorMessage) {
                            }
                        });
                    } else {
                        // Finishing needs the id of the running interactivity. When it is null,
                        // nothing is sent.
                        if (message.getUserInteractivityId() != null) {
                            // The completion request carries the session, the location type, the
                            // user location and the interactivity id, but no target user or type.
                            PlayVO playVO = new PlayVO();
                            playVO.setConversationSessionId(chatInfoProvider.getSessionId());
                            playVO.setLocationType(placeInfoProvider.getLocationType());
                            playVO.setUserLocationId(placeInfoProvider.getUserLocationId());
                            playVO.setUserInteractivityId(message.getUserInteractivityId());
                            messagePresenter.finishInteractivityMessageV2(playVO, new DataCallback<CompleteInteractivityRespVO>() {
                                @Override
                                public void onSuccess(CompleteInteractivityRespVO data) {
                                    if (messageView == null || chatInfoProvider == null) {
                                        return;
                                    }
                                    // Applies the relation-line change from the completion
                                    // response through the chat provider before the pending
                                    // message and the system line are updated.
                                    RelationLineSyncHelper.applyFinishRelationLine(chatInfoProvider, data);
                                    if (!TextUtils.isEmpty(message.getPendingMessageUniqueId())) {
                                        ChatMessageUpdateEventResolver.postUpdate(2, chatInfoProvider.getConversationId(),
                                                message.pendingMessageUniqueId);
                                    }

                                    messagePresenter.setMessageLoading(false, null);
                                    messagePresenter.addLocalSystemMessage(MessageConverter.getInteractiveShowTitleWithFinish(messageView.getViewContext(),
                                            message.getType(), chatInfoProvider.targetUserName()));
                                    // Refreshes the "my_place" section of the homepage after
                                    // completion.
                                    HomepageRefreshEventResolver.postRefresh("my_place");
                                }

                                @Override
                                public void onError(int code, String errorMessage) {
                                }
                            });
                        }
                    }
                }
            } else {
                if (ChatInteractiveType.GHOST.equals(message.getType())) {
                    // Ghosting needs a confirmation first. The request is sent only from the
                    // positive button.
                    if (messageView == null || placeInfoProvider == null) {
                        return;
                    }
                    Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
                    if (activity == null) {
                        return;
                    }
                    TextDialog confirmGhostTextDialog = new TextDialog();
                    confirmGhostTextDialog.setMainTitle(messageView.getViewContext().getString(R.string.ghosting_someone));
                    confirmGhostTextDialog.setSubText(messageView.getViewContext().getString(R.string.ghosting_someone_content));
                    confirmGhostTextDialog.setPositiveButtonText(messageView.getViewContext().getString(R.string.confirm));
                    confirmGhostTextDialog.setNegativeButtonText(messageView.getViewContext().getString(R.string.not_now));
                    confirmGhostTextDialog.setButtonClickListener(new OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(View view) {
                            // Re-checked at click time because the providers can be cleared while
                            // the dialog is open.
                            if (placeInfoProvider == null || chatInfoProvider == null) {
                                return;
                            }
                            doGhostRequest(message);
                        }

                        @Override
                        public void onNegativeClick(View view) {

                        }
                    });
                    // Shown on the current foreground activity under the tag "chat_ghost".
                    confirmGhostTextDialog.show(activity, "chat_ghost");
                } else if (ChatInteractiveType.GET_CUSTOM.equals(message.getType()) || ChatInteractiveType.OPEN_ALBUM.equals(message.getType()) || ChatInteractiveType.MORE_PHOTO.equals(message.getType())) {
                    // All three types open the same custom profile route. The target user id is
                    // passed as a string under "characterId".
                    Map<String, Object> params = new HashMap<>();
                    params.put("characterId", String.valueOf(message.getTargetUserId()));
                    RouterNav.launchFlutterActivity(ActivityLifecycleManager.getInstance().getCurrentActivity(), "/flutter/profile/custom", params);
                } else if (ChatInteractiveType.BABY_PHOTO.equals(message.getType())) {
                    handleBabyPhoto(message);
                } else if (ChatInteractiveType.INVITE.equals(message.getType())) {
                    showVisitBubble(message);
                } else if (ChatInteractiveType.VENUES_INVITE.equals(message.getType())) {
                    handleVenueVisit(message);
                } else if (ChatInteractiveType.SET_SCENE.equals(message.getType())) {
                    handleSetScene(message);
                } else if (ChatInteractiveType.BREAK_UP.equals(message.getType())) {
                    // The finish flag marks the follow-up step, which opens the sheet. Without it,
                    // the retention-or-proceed flow in handleBreakUp runs.
                    if (message.isFinishInteractivity()) {
                        showBreakUpFollowupSheet();
                    } else {
                        handleBreakUp(message);
                    }
                } else if (ChatInteractiveType.BACK_FRIEND.equals(message.getType())) {
                    handleBackFriend(message);
                } else if (ChatInteractiveType.COPARENT.equals(message.getType())) {
                    handleCoparent(message);
                } else if (ChatInteractiveType.SINGLE_PARENT.equals(message.getType())) {
                    handleSingleParent(message);
                } else if (ChatInteractiveType.BABY_RELOCATE.equals(message.getType())) {
                    handleBabyRelocate(message);
                } else if (ChatInteractiveType.BABY_GO_OUT.equals(message.getType())) {
                    handleBabyGoout(message);
                }
            }
        }
    }

    /**
     * Starts a DATE, CHILL or TOUGH_TALK interactivity. Objects.requireNonNull throws
     * NullPointerException before any request when the server key maps to no
     * InteractivityTypeEnum.
     */
    private void handleDate(InteractivitySendMessageEvent message) {
        UserStartInteractivityReqVO userStartInteractivityReqVO = new UserStartInteractivityReqVO(
                message.getTargetUserId(),
                Objects.requireNonNull(InteractivityTypeEnum.Companion.fromType(
                        message.getType().getServerKey())),
                message.getChatRole(),
                DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()),
                message.isFreeTry(),
                placeInfoProvider.getLocationType(),
                chatInfoProvider.getSessionId(),
                placeInfoProvider.getScene(),
                message.getUserInteractivityId(),
                false,
                null, null, null,
                placeInfoProvider.getUserLocationId(),
                placeInfoProvider.getLocationId(),
                null, chatInfoProvider.getGroupId(), message.getIsRomanceLine());
        messagePresenter.startInteractivityMessage(userStartInteractivityReqVO, new DataCallback<UserStartInteractivityRespVO>() {
            @Override
            public void onSuccess(UserStartInteractivityRespVO data) {
                if (chatInfoProvider == null) {
                    return;
                }
                // Free tries cost nothing. Otherwise, when the response has loverCost set and a
                // non-null loverCount, that count replaces the event's cost. For example,
                // loverCost true, loverCount 3 and costHeart 10 deduct 3, while loverCost false
                // deducts 10. A value of zero or less deducts nothing.
                if (!message.isFreeTry()) {
                    int costValue = data.getLoverCost() && data.getLoverCount() != null
                            ? data.getLoverCount()
                            : message.getCostHeart();
                    if (costValue > 0) {
                        CurrencyUpdateEventResolver.postDecreaseHeart(costValue);
                        RightsManager.getInstance().refreshHeart(null);
                    }
                }
                // Announces the session with the event's original costHeart and free-try flag, not
                // the costValue actually deducted, and includes the interaction type.
                ChatDateSessionEventResolver.postStarted(chatInfoProvider.getConversationId(),
                        chatInfoProvider.targetUserId(), data, message.getCostHeart(), message.isFreeTry(), message.getType());
            }

            @Override
            public void onError(int code, String errorMessage) {
                // The server's error text is shown only while a view is attached.
                if (messageView != null) {
                    EToast.showCustom(messageView.getActivity(), errorMessage, 0);
                }
            }
        });
    }

    /**
     * Follows the same request and heart rules as handleDate for SEX. It announces the session
     * through ChatMakeoutSessionEventResolver, which is not given the interaction type.
     */
    private void handleMakeout(InteractivitySendMessageEvent message) {
        UserStartInteractivityReqVO userStartInteractivityReqVO = new UserStartInteractivityReqVO(
                message.getTargetUserId(),
                Objects.requireNonNull(InteractivityTypeEnum.Companion.fromType(
                        message.getType().getServerKey())),
                message.getChatRole(),
                DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()),
                message.isFreeTry(),
                placeInfoProvider.getLocationType(),
                chatInfoProvider.getSessionId(),
                placeInfoProvider.getScene(),
                message.getUserInteractivityId(),
                false,
                null, null, null,
                placeInfoProvider.getUserLocationId(),
                placeInfoProvider.getLocationId(),
                null, chatInfoProvider.getGroupId(), message.getIsRomanceLine());
        messagePresenter.startInteractivityMessage(userStartInteractivityReqVO, new DataCallback<UserStartInteractivityRespVO>() {
            @Override
            public void onSuccess(UserStartInteractivityRespVO data) {
                if (chatInfoProvider == null) {
                    return;
                }
                if (!message.isFreeTry()) {
                    // Same rule as in handleDate: a server-side lover count overrides the event's
                    // cost when loverCost is set.
                    int costValue = data.getLoverCost() && data.getLoverCount() != null
                            ? data.getLoverCount()
                            : message.getCostHeart();
                    if (costValue > 0) {
                        CurrencyUpdateEventResolver.postDecreaseHeart(costValue);
                        RightsManager.getInstance().refreshHeart(null);
                    }
                }
                ChatMakeoutSessionEventResolver.postStarted(chatInfoProvider.getConversationId(),
                        chatInfoProvider.targetUserId(), data, message.getCostHeart(), message.isFreeTry());
            }

            @Override
            public void onError(int code, String errorMessage) {
                if (messageView != null) {
                    EToast.showCustom(messageView.getActivity(), errorMessage, 0);
                }
            }
        });
    }

    /**
     * The sheet needs a FragmentActivity that is not destroyed, plus both providers. If any is
     * missing, nothing is shown.
     */
    private void showBreakUpFollowupSheet() {
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        if (fragmentActivity.isDestroyed()) {
            return;
        }
        if (chatInfoProvider == null || placeInfoProvider == null) {
            return;
        }
        BreakUpFollowupSheetHelper.show(fragmentActivity, chatInfoProvider, placeInfoProvider);
    }

    /**
     * For a non-NORMAL target, the first break-up request in a conversation only adds a retention
     * line and returns. The next request proceeds. For example, first tap: reset, line shown,
     * return. Second tap: EverShown is true, so Shown is cleared and the break-up starts. Later
     * taps start it directly. NORMAL targets always proceed.
     */
    private void handleBreakUp(InteractivitySendMessageEvent event) {
        if (chatInfoProvider == null) {
            return;
        }
        String convId = chatInfoProvider.getConversationId();
        if (convId == null) {
            return;
        }
        boolean naive = UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType());
        // A different conversation than the one tracked resets both flags. Without this reset, the
        // line seen in one chat would suppress it in another.
        if (!Objects.equals(breakUpFlowConversationId, convId)) {
            breakUpFlowConversationId = convId;
            breakUpRetentionShown = false;
            breakUpRetentionEverShown = false;
        }
        // Both flags must be false and the target must not be NORMAL. Since EverShown stays true
        // for the conversation, the line is added at most once per conversation unless the state
        // is reset.
        if (!breakUpRetentionEverShown && !breakUpRetentionShown && !naive) {
            breakUpRetentionShown = true;
            breakUpRetentionEverShown = true;
            // Uses the view's context when one is attached, otherwise the application context, so
            // the line can be built without a view.
            String line = messageView != null
                    ? messageView.getViewContext().getString(R.string.break_up_retention_message)
                    : EnjoyApplication.getAppInstance().getString(R.string.break_up_retention_message);
            messagePresenter.addLocalCompanionTextForDisplay(line);
            return;
        }
        // Clears the one-shot flag before the presenter plays the break-up without an
        // interactivity payload.
        breakUpRetentionShown = false;
        messagePresenter.handleIconicInteractivity(ChatInteractiveType.BREAK_UP,
                event.getUserInteractivityId(), null);
    }

    /**
     * For non-NORMAL targets, a retention line is added first. Then a BACK_FRIEND actionable
     * message is built and delivered as if the companion had sent it.
     */
    private void handleBackFriend(InteractivitySendMessageEvent event) {
        if (chatInfoProvider == null) {
            return;
        }
        if (!UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType())) {
            String line = messageView != null
                    ? messageView.getViewContext().getString(R.string.back_friend_retention_message)
                    : EnjoyApplication.getAppInstance().getString(R.string.back_friend_retention_message);
            messagePresenter.addLocalCompanionTextForDisplay(line);
        }
        if (messagePresenter == null || messageView == null) {
            return;
        }
        String targetName = chatInfoProvider.targetUserName();
        String baseAgreeText = messageView.getViewContext().getString(
                R.string.back_friend_agree_request_prompt, targetName);
        // NORMAL targets get a friend-zone confirmation with sentinel id 9999 and role USER. Other
        // targets get the agree prompt with id 0 and role ASSISTANT.
        String companionContent = UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType())
                ? messageView.getViewContext().getString(R.string.sure_you_want_friendzone, targetName)
                : baseAgreeText;
        // stepMatch is true and isFinishActive false. The location type is taken from
        // placeInfoProvider when present, otherwise null.
        ActionableMessage actionableMessage = new ActionableMessage.Builder()
                .content(companionContent)
                .interactivityType(ChatInteractiveType.BACK_FRIEND)
                .isFinishActive(false)
                .userInteractivityId(UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType()) ? 9999L : 0L)
                .chatRole(UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType()) ? ChatRoleEnum.USER : ChatRoleEnum.ASSISTANT)
                .stepMatch(true)
                .companionUserId(chatInfoProvider.targetUserId())
                .companionUserName(targetName)
                .locationType(placeInfoProvider != null ? placeInfoProvider.getLocationType() : null)
                .build();
        actionableMessage.subActionType = 3;
        actionableMessage.setContentIndex(0);
        actionableMessage.setSessionId(chatInfoProvider.getSessionId());
        actionableMessage.setConversationId(chatInfoProvider.getConversationId());
        // Sender id, sender name and RECEIVED direction make the message render as coming from the
        // companion.
        actionableMessage.setSenderId(String.valueOf(chatInfoProvider.targetUserId()));
        actionableMessage.setSenderName(targetName);
        actionableMessage.setDirection(MessageDirection.RECEIVED);
        actionableMessage.setTimestamp(System.currentTimeMillis());
        // Posting it as an arrived message sends it through the same pipeline that renders server
        // messages.
        ChatMessageArrivedEventResolver.post(actionableMessage);
    }

    /**
     * Refreshes the user's UGC profile behind a global loader, then opens the create-baby page
     * only when avatar completion passes. The loader is hidden on both success and error.
     */
    private void handleCoparent(InteractivitySendMessageEvent message) {
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (!UIUtil.isActivityActive(activity)) {
            return;
        }
        GlobalLoadingHelper.showLoading(activity);
        BusinessDataCacheManager.getInstance().refreshUgcUserInfo(new DataCallback<UserInfoOfUgcVO>() {
            @Override
            public void onSuccess(UserInfoOfUgcVO result) {
                GlobalLoadingHelper.hideLoading();
                // The activity and chat can go away during the refresh, so both are checked again
                // before navigating.
                if (chatInfoProvider == null || !UIUtil.isActivityActive(activity)) {
                    return;
                }
                if (FinalizeMineAvatarDialog.avatarCompletionCheck(activity, null)) {
                    // Avatar and name are added only when non-empty. freeTry is added only when
                    // true, and the pending message id goes under "payloadActionableMsgUniqId".
                    Map<String, Object> args = new HashMap<>();
                    args.put("companionUserId", chatInfoProvider.targetUserId());
                    String companionAvatar = chatInfoProvider.targetUserAvatar();
                    if (!TextUtils.isEmpty(companionAvatar)) {
                        args.put("companionAvatar", companionAvatar);
                    }
                    String companionName = chatInfoProvider.targetUserName();
                    if (!TextUtils.isEmpty(companionName)) {
                        args.put("companionName", companionName);
                    }
                    if (message.isFreeTry()) {
                        args.put("freeTry", true);
                    }
                    if (!TextUtils.isEmpty(message.getPendingMessageUniqueId())) {
                        args.put("payloadActionableMsgUniqId", message.getPendingMessageUniqueId());
                    }
                    RouterNav.launchFlutterActivity(activity, "/flutter/create-baby", args);
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                GlobalLoadingHelper.hideLoading();
            }
        });
    }

    /**
     * Delegates with the current activity, the target and the pending message id, and passes null
     * for the last argument.
     */
    private void handleSingleParent(InteractivitySendMessageEvent event) {
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        SingleParentHelper.doHandleSingleParent(activity, event.getTargetUserId(), event.getPendingMessageUniqueId(), null);
    }

    /**
     * Forwards the relocate operation key with the target id to the pet resolver, which performs
     * it.
     */
    private void handleBabyRelocate(InteractivitySendMessageEvent event) {
        PetInteractEventResolver.postOperation("pet_relocate", event.getTargetUserId());
    }

    /**
     * Forwards the go-out operation key with the target id to the pet resolver.
     */
    private void handleBabyGoout(InteractivitySendMessageEvent event) {
        PetInteractEventResolver.postOperation("pet_go_out", event.getTargetUserId());
    }

    /**
     * Copies the providers into locals so the checks and the request use one consistent pair. The
     * callback uses these captured values, not the fields.
     */
    private void doGhostRequest(InteractivitySendMessageEvent message) {
        PlaceInfoProvider placeInfoProvider = this.placeInfoProvider;
        ChatInfoProvider chatInfoProvider = this.chatInfoProvider;
        if (placeInfoProvider == null || chatInfoProvider == null) {
            return;
        }
        LocationTypeEnum locationTypeEnum = placeInfoProvider.getLocationType();
        String sessionId = chatInfoProvider.getSessionId();
        InteractivitySceneEnum scene = placeInfoProvider.getScene();
        Long userLocationId = placeInfoProvider.getUserLocationId();
        Long locationId = placeInfoProvider.getLocationId();
        Long roomId = null;
        Long groupId = chatInfoProvider.getGroupId();
        // Only a HouseInfoProvider has a room. Other place providers leave roomId null.
        if (placeInfoProvider instanceof HouseInfoProvider) {
            HouseInfoProvider houseInfoProvider = (HouseInfoProvider) placeInfoProvider;
            roomId = houseInfoProvider.getRoomId();
        }
        // Copied into an effectively final local so the anonymous callback can capture it.
        Long finalRoomId = roomId;
        // The role is USER when no interactivity id exists and ASSISTANT when answering one. Free
        // try and the romance-line flag are fixed to false and null.
        UserStartInteractivityReqVO userStartInteractivityReqVO = new UserStartInteractivityReqVO(
                message.getTargetUserId(),
                InteractivityTypeEnum.Companion.fromType(message.getType().getServerKey()),
                message.getUserInteractivityId() == null ? ChatRoleEnum.USER : ChatRoleEnum.ASSISTANT,
                DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()),
                false,
                locationTypeEnum, sessionId, scene, message.getUserInteractivityId(),
                false, null,
                null, null, userLocationId, locationId, null, groupId, null
        );
        messagePresenter.sendInteractivityMessage(userStartInteractivityReqVO, new DataCallback<UserStartInteractivityRespVO>() {
            @Override
            public void onSuccess(UserStartInteractivityRespVO data) {
                // On success: the companion is removed from the place and room, the chat is
                // hidden, the group gets a success broadcast, and the home page refreshes.
                PlaceCompanionRemoveEventResolver.post(userLocationId, finalRoomId, message.getTargetUserId());
                ChatPlaceOperateEventResolver.post("chat_hide", userLocationId);
                // The finish toast waits 1500 ms. It is skipped if the view has been cleared by
                // then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (messageView == null) return;
                        RightsToast.show(messageView.getViewContext(), messageView.getViewContext().getString(R.string.ghosting_someone_finish_toast), RightsToast.DisplayMode.IN_ACTIVITY);
                    }
                }, 1500L);
                RealitySocialChatController.broadcastGhostMessage(groupId, ChatInteractiveActionState.success);
                HomepageRefreshEventResolver.postRefresh("my_place");
            }

            @Override
            public void onError(int code, String errorMessage) {
                // Failures are only logged. The user sees no toast.
                XLog.tag(ChatDoInteractiveEventResolver.TAG).e(errorMessage);
            }
        });
    }

    /**
     * Opens the photoshoot page for a baby companion. It needs the companion VO and an active
     * activity.
     */
    private void handleBabyPhoto(InteractivitySendMessageEvent message) {
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (chatInfoProvider == null || chatInfoProvider.getCompanionVO() == null || !UIUtil.isActivityActive(activity)) {
            return;
        }
        String companionAvatar = ResourceConfig.getInstance()
                .getFullResourceUrl(chatInfoProvider.getCompanionVO().getBody());
        // Query parameters are appended through Uri.Builder, so values are encoded. mainBody is
        // added only when the resource URL resolved to non-null.
        Uri.Builder uriBuilder = Uri.parse("/flutter/photoshoot").buildUpon()
                .appendQueryParameter("companionUserId", String.valueOf(message.getTargetUserId()))
                .appendQueryParameter("userType", UserTypeEnum.BABY.name())
                .appendQueryParameter("initialTab", "photoshoot");
        if (companionAvatar != null) {
            uriBuilder.appendQueryParameter("mainBody", companionAvatar);
        }
        RouterNav.launchFlutterActivityWithQueryParameters(activity, uriBuilder.build().toString());
    }

    /**
     * Builds and shows a visit bubble centred 150 dp offset. Its pay-and-start executor uses this
     * event's type, role and free-try flag.
     */
    private void showVisitBubble(InteractivitySendMessageEvent message) {
        final Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        BubbleVisitView visitView = new BubbleVisitView(activity);
        visitView.setCompanionUserId(message.getTargetUserId());
        // A NORMAL target puts the bubble in social mode, where invites go through onSocialInvite
        // instead of a direct visit.
        visitView.setSocial(UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType()));
        if (placeInfoProvider instanceof HouseInfoProvider) {
            visitView.setCurrentRoomId(((HouseInfoProvider) placeInfoProvider).getRoomId());
        }
        visitView.setCurrentUserLocationId(placeInfoProvider.getUserLocationId());
        visitView.setPayAndStartExecutor(new VisitPayAndStartExecutor(message));
        visitView.setOnVisitActionListener(vo -> {
            // Enters the chosen place and room. With no room info, or an empty list, the room id
            // is null, otherwise it is the first room's id.
            RouterNav.launchPlaceActivity(activity,
                    PlaceTypeEnum.fromServerType(vo.getLocationType()),
                    vo.getLocationId(),
                    vo.getUserLocationId(),
                    vo.getRoomInfo() == null || vo.getRoomInfo().isEmpty() ? null : vo.getRoomInfo().get(0).getRoomId(),
                    null, null, null, null);
            // Refreshes the chat action buttons after navigating away.
            ChatActionButtonRefreshEventResolver.post(message.getTargetUserId());
        });
        visitView.setOnSocialInviteListener(vo -> {
            if (chatInfoProvider == null) {
                return;
            }
            // Posts a location visit request for the current conversation and target to the
            // reality chat resolver.
            ChatRealityDoInteractiveEventResolver.postVisitLocationApply(
                    chatInfoProvider.getConversationId(), chatInfoProvider.targetUserId(), vo);
        });
        visitView.setOnAddPlaceListener(l -> {
            Map<String, Object> params = new HashMap<>();
            params.put("companionUserId", message.getTargetUserId());
            RouterNav.launchFlutterActivity(activity, "/flutter/visit-venues", params);
        });
        // Data is loaded before show so the bubble starts fetching as it appears.
        visitView.loadData();
        visitView.show(null, BubbleVisitView.Position.CENTER, DensityUtil.dpToPx(150.0F));
    }

    private void handleSetScene(InteractivitySendMessageEvent message) {
        // Prefers the chat view's activity and falls back to the foreground activity. The result
        // may still be null.
        Activity activity = messageView != null ? messageView.getActivity() : null;
        if (activity == null) {
            activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        }
        messagePresenter.onSetSceneEntryClick(activity);
    }

    /**
     * Works only when the payload is an ActionableMessage, normally from postPayload. Any other
     * payload does nothing. On success it opens the invited place with no room.
     */
    private void handleVenueVisit(InteractivitySendMessageEvent message) {
        VisitPayAndStartExecutor executor = new VisitPayAndStartExecutor(message);
        Object payload = message.getPayload();
        if (payload instanceof ActionableMessage) {
            ActionableMessage actionableMessage = (ActionableMessage) payload;
            // The ActionableMessage overload builds an INVITE request from the message's own ids
            // and location.
            executor.doPayAndStart(actionableMessage, new DataCallback<UserStartInteractivityRespVO>() {
                @Override
                public void onSuccess(UserStartInteractivityRespVO result) {
                    Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
                    if (activity != null) {
                        RouterNav.launchPlaceActivity(activity,
                                PlaceTypeEnum.fromServerType(actionableMessage.locationType),
                                actionableMessage.locationId,
                                actionableMessage.userLocationId,
                                null, null, null);
                    }
                }

                @Override
                public void onError(int code, String errorMessage) {
                    XLog.tag(ChatDoInteractiveEventResolver.TAG).e("handleVenueVisit: %s", errorMessage);
                }
            });
        }
    }

    /**
     * Asks for confirmation before opening the get-a-job page. It needs a chat and an active
     * foreground activity.
     */
    private void handleBabyGetJob(InteractivitySendMessageEvent message) {
        if (chatInfoProvider == null) {
            return;
        }
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (!UIUtil.isActivityActive(activity)) {
            return;
        }
        TextDialog confirmGhostTextDialog = new TextDialog();
        confirmGhostTextDialog.setMainTitle(EnjoyApplication.getAppInstance().getString(R.string.get_a_job));
        // Format arguments in order: the target's name, then possessive, object and possessive
        // pronouns for the companion's gender.
        confirmGhostTextDialog.setSubText(EnjoyApplication.getAppInstance().getString(R.string.get_job_desc, chatInfoProvider.targetUserName(),
                getGenderHis(chatInfoProvider.getCompanionVO()), getGenderHim(chatInfoProvider.getCompanionVO()), getGenderHis(chatInfoProvider.getCompanionVO())));
        confirmGhostTextDialog.setPositiveButtonText(EnjoyApplication.getAppInstance().getString(R.string.yes));
        confirmGhostTextDialog.setNegativeButtonText(EnjoyApplication.getAppInstance().getString(R.string.cancel));
        confirmGhostTextDialog.setButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onPositiveClick(View view) {
                Map<String, Object> params = new HashMap<>();
                params.put("companionUserId", message.getTargetUserId());
                RouterNav.launchFlutterActivity(activity, "/flutter/get-a-job", params);
            }

            @Override
            public void onNegativeClick(View view) {

            }
        });
        confirmGhostTextDialog.show(activity, "handleBabyGetJob dialog");
    }

    /**
     * Possessive pronoun: MALE gives his, FEMALE gives her, and any other gender or a null
     * companion gives their.
     */
    private String getGenderHis(UserCompanionVO userCompanionVO) {
        if (userCompanionVO != null) {
            if (GenderEnum.MALE.equals(userCompanionVO.getGender())) {
                return EnjoyApplication.getAppInstance().getString(R.string.his);
            } else if (GenderEnum.FEMALE.equals(userCompanionVO.getGender())) {
                return EnjoyApplication.getAppInstance().getString(R.string.her);
            } else {
                return EnjoyApplication.getAppInstance().getString(R.string.their);
            }
        }
        return EnjoyApplication.getAppInstance().getString(R.string.their);
    }

    /**
     * Object pronoun: MALE gives him, FEMALE gives her, and any other gender or a null companion
     * gives them.
     */
    private String getGenderHim(UserCompanionVO userCompanionVO) {
        if (userCompanionVO != null) {
            if (GenderEnum.MALE.equals(userCompanionVO.getGender())) {
                return EnjoyApplication.getAppInstance().getString(R.string.him);
            } else if (GenderEnum.FEMALE.equals(userCompanionVO.getGender())) {
                return EnjoyApplication.getAppInstance().getString(R.string.her);
            } else {
                return EnjoyApplication.getAppInstance().getString(R.string.them);
            }
        }
        return EnjoyApplication.getAppInstance().getString(R.string.them);
    }

    /**
     * Starts a visit interactivity for the bubble or for a venue invite. Both overloads return
     * without calling the callback when chatInfoProvider is null.
     */
    private class VisitPayAndStartExecutor implements BubbleVisitView.PayAndStartExecutor {
        private final InteractivitySendMessageEvent message;

        public VisitPayAndStartExecutor(InteractivitySendMessageEvent message) {
            this.message = message;
        }

        /**
         * Uses the location the user picked in the bubble and the companion id passed in. Type,
         * role, free try, interactivity id and romance line come from the captured event.
         */
        @Override
        public void doPayAndStart(UserLocationBasicInfoVO userLocationBasicInfoVO, Long companionUserId,
                                  DataCallback<UserStartInteractivityRespVO> callback) {
            if (chatInfoProvider == null) {
                return;
            }
            UserStartInteractivityReqVO userStartInteractivityReqVO = new UserStartInteractivityReqVO(
                    companionUserId,
                    InteractivityTypeEnum.Companion.fromType(message.getType().getServerKey()),
                    message.getChatRole(),
                    DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()),
                    message.isFreeTry(),
                    userLocationBasicInfoVO.getLocationType(),
                    chatInfoProvider.getSessionId(),
                    placeInfoProvider.getScene(),
                    message.getUserInteractivityId(),
                    false, null, null, null,
                    userLocationBasicInfoVO.getUserLocationId(),
                    userLocationBasicInfoVO.getLocationId(),
                    null,
                    chatInfoProvider.getGroupId(),
                    message.getIsRomanceLine()
            );
            messagePresenter.startInteractivityMessage(userStartInteractivityReqVO, callback);
        }

        /**
         * Fixes the type to INVITE, the role to ASSISTANT and free try to false. The companion,
         * interactivity id and location come from the actionable message, and the romance line is
         * null.
         */
        public void doPayAndStart(ActionableMessage actionableMessage, DataCallback<UserStartInteractivityRespVO> callback) {
            if (chatInfoProvider == null) {
                return;
            }
            UserStartInteractivityReqVO userStartInteractivityReqVO = new UserStartInteractivityReqVO(
                    actionableMessage.companionUserId,
                    InteractivityTypeEnum.INVITE,
                    ChatRoleEnum.ASSISTANT,
                    DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()),
                    false,
                    actionableMessage.locationType,
                    chatInfoProvider.getSessionId(),
                    placeInfoProvider.getScene(),
                    actionableMessage.userInteractivityId,
                    false, null, null, null,
                    actionableMessage.userLocationId,
                    actionableMessage.locationId,
                    null,
                    chatInfoProvider.getGroupId(), null
            );
            messagePresenter.startInteractivityMessage(userStartInteractivityReqVO, callback);
        }
    }

    /**
     * Carries everything a handler needs for one interaction. Only payload-free events built with
     * the full constructor set chatRole, and the type is the only final field.
     */
    public static class InteractivitySendMessageEvent {
        private final ChatInteractiveType type;
        private boolean isIconic = false;
        private Long targetUserId;
        private String conversationId;
        private Long userInteractivityId;
        private boolean isFinishInteractivity;
        private boolean freeTry;
        private View anchorView;
        /**
         * Positive means hearts are charged unless this is a free try, negative means a reward of
         * that size, and zero means no change.
         */
        private int costHeart;
        private ChatRoleEnum chatRole;
        /**
         * Id of the actionable message that triggered the event. When set, success paths post an
         * update for it, and some routes forward it.
         */
        private String pendingMessageUniqueId;
        /**
         * Set only by the payload constructor. handleVenueVisit expects an ActionableMessage here.
         */
        private Object payload;
        /**
         * Kept nullable so "not specified" (null) can be told apart from false when it goes into
         * the request.
         */
        private Boolean isRomanceLine;

        /**
         * Leaves target user, role and flags at their defaults (null, false, 0), so only
         * payload-reading branches can use this event.
         */
        public InteractivitySendMessageEvent(ChatInteractiveType type, String conversationId, Object payload) {
            this.type = type;
            this.conversationId = conversationId;
            this.payload = payload;
        }

        /**
         * Non-iconic default: role USER, zero cost, no interactivity id or pending message.
         */
        public InteractivitySendMessageEvent(ChatInteractiveType type, Long targetUserId, String conversationId) {
            this(type, false, targetUserId, conversationId, null, false, false, null, 0, ChatRoleEnum.USER, null, null);
        }

        /**
         * Same defaults as above, with the iconic flag given by the caller.
         */
        public InteractivitySendMessageEvent(ChatInteractiveType type, Long targetUserId, String conversationId, boolean isIconic) {
            this(type, isIconic, targetUserId, conversationId, null, false, false, null, 0, ChatRoleEnum.USER, null, null);
        }

        public InteractivitySendMessageEvent(ChatInteractiveType type, boolean isIconic, Long targetUserId, String conversationId, Long userInteractivityId, boolean isFinishInteractivity, boolean freeTry, View anchorView, int costHeart, ChatRoleEnum chatRole, String pendingMessageUniqueId, Boolean isRomanceLine) {
            this.type = type;
            this.isIconic = isIconic;
            this.targetUserId = targetUserId;
            this.conversationId = conversationId;
            this.userInteractivityId = userInteractivityId;
            this.isFinishInteractivity = isFinishInteractivity;
            this.freeTry = freeTry;
            this.anchorView = anchorView;
            this.costHeart = costHeart;
            this.chatRole = chatRole;
            this.pendingMessageUniqueId = pendingMessageUniqueId;
            this.isRomanceLine = isRomanceLine;
        }

        public ChatInteractiveType getType() {
            return type;
        }

        public boolean isIconic() {
            return isIconic;
        }

        public Long getTargetUserId() {
            return targetUserId;
        }

        public String getConversationId() {
            return conversationId;
        }

        public Long getUserInteractivityId() {
            return userInteractivityId;
        }

        public boolean isFinishInteractivity() {
            return isFinishInteractivity;
        }

        public boolean isFreeTry() {
            return freeTry;
        }

        public View getAnchorView() {
            return anchorView;
        }

        public int getCostHeart() {
            return costHeart;
        }

        public ChatRoleEnum getChatRole() {
            return chatRole;
        }

        public String getPendingMessageUniqueId() {
            return pendingMessageUniqueId;
        }

        public Object getPayload() {
            return payload;
        }

        public Boolean getIsRomanceLine() {
            return isRomanceLine;
        }
    }

}
