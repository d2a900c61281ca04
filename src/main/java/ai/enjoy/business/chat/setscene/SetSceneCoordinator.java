/*
 * Runs the set-scene flow for a chat. A dialog collects a custom opening line, a
 * start-interactivity call pays for and opens the interaction, stale opening messages are removed,
 * and a set-scene request then posts the user's opening and the assistant replies into the chat.
 * showEditDialog may fetch a location opening before showing the dialog; confirming the dialog
 * runs payAndStartThenSetScene, whose success leads to requestSetConversationScene and
 * finishSetSceneInteractivity. cachedSceneOpening is shared state written by callers, the location
 * fetch and the pay context, and read when the dialog is built. Every path after
 * SetSceneStageUpGate.onSetSceneFlowStarted reaches onSetSceneFlowFinished; the set-scene outcomes
 * then flush any stage-up dialog that was held back meanwhile.
 */
package ai.enjoy.business.chat.setscene;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.adapter.MessageConverter;
import ai.enjoy.business.chat.privatechat.dating.DatingChatInfoProvider;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.vo.MessageDirection;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatMessagesPresenter;
import ai.enjoy.business.event.ChatMessageArrivedEventResolver;
import ai.enjoy.business.event.PlaceNotificationEventResolver;
import ai.enjoy.business.notification.NotificationStageUp;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.conversation.ChatRoleEnum;
import ai.enjoy.net.api.conversation.ConversationRespVO;
import ai.enjoy.net.api.conversation.UserStartInteractivityReqVO;
import ai.enjoy.net.api.conversation.UserStartInteractivityRespVO;
import ai.enjoy.net.api.interactivity.InteractivityApiService;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;
import ai.enjoy.net.api.interactivity.InteractivityTypeEnum;
import ai.enjoy.net.api.interactivity.PlayVO;
import ai.enjoy.net.api.interactivity.SetConversationSceneReqVO;
import ai.enjoy.net.api.location.LocationApiService;
import ai.enjoy.net.api.location.UserLocationOpeningDTO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.DeviceTerritoryUtil;
import ai.enjoy.utils.ThreadUtil;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvishew.xlog.XLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户自定义开场白 → 付费 → 移除旧开场白消息 → 设置会话场景并写入开场白。
 */
public class SetSceneCoordinator {

    private static final String TAG = "SetSceneCoordinator";

    private final ChatMessagesPresenter messagesPresenter;
    private final PlaceInfoProvider placeInfoProvider;
    private final ChatInfoProvider chatInfoProvider;

    /**
     * Latest non-empty opening seen from any source; every write is guarded by a non-empty check,
     * so once set it is replaced but never cleared.
     */
    @Nullable
    private String cachedSceneOpening;

    public SetSceneCoordinator(@NonNull ChatMessagesPresenter messagesPresenter,
                               @NonNull PlaceInfoProvider placeInfoProvider,
                               @NonNull ChatInfoProvider chatInfoProvider) {
        this.messagesPresenter = messagesPresenter;
        this.placeInfoProvider = placeInfoProvider;
        this.chatInfoProvider = chatInfoProvider;
    }

    /**
     * Null or empty input is ignored, so an opening cached earlier survives.
     */
    public void rememberSceneOpening(@Nullable String opening) {
        if (!TextUtils.isEmpty(opening)) {
            cachedSceneOpening = opening;
        }
    }

    /**
     * With preferLocationOpening and a known location id, the dialog waits for an asynchronous
     * opening fetch; otherwise it opens at once with the cached or message-derived opening.
     */
    public void showEditDialog(@NonNull Activity activity, boolean preferLocationOpening) {
        if (activity == null || messagesPresenter == null) {
            return;
        }
        Runnable showDialog = () -> presentEditDialog(activity, resolveOpeningForDialog(preferLocationOpening));
        if (!preferLocationOpening || placeInfoProvider == null || placeInfoProvider.getLocationId() == null) {
            showDialog.run();
            return;
        }
        // Only a non-empty server opening replaces the cache; a failed fetch reports null and the
        // dialog still opens with whatever was cached before.
        fetchLocationOpening(placeInfoProvider.getLocationId(), openingFromServer -> {
            if (!TextUtils.isEmpty(openingFromServer)) {
                cachedSceneOpening = openingFromServer;
            }
            presentEditDialog(activity, resolveOpeningForDialog(true));
        });
    }

    /**
     * The entry click passes false, so this path never makes the network fetch.
     */
    public void onSetSceneEntryClick(@NonNull Activity activity) {
        showEditDialog(activity, false);
    }

    /**
     * Confirming starts the pay-then-set-scene chain with the edited text; cancelling does
     * nothing, so no gate state is touched.
     */
    private void presentEditDialog(@NonNull Activity activity, @Nullable String openingForDialog) {
        SetSceneEditDialog dialog = new SetSceneEditDialog(openingForDialog);
        dialog.setListener(new SetSceneEditDialog.Listener() {
            @Override
            public void onConfirm(String content) {
                payAndStartThenSetScene(activity, content);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(activity, "set_scene_edit");
    }

    @Nullable
    private String resolveOpeningForDialog(boolean preferLocationOpening) {
        if (preferLocationOpening && !TextUtils.isEmpty(cachedSceneOpening)) {
            return cachedSceneOpening;
        }
        if (!TextUtils.isEmpty(cachedSceneOpening)) {
            return cachedSceneOpening;
        }
        if (messagesPresenter != null && messagesPresenter.getChatMessagesModel() != null) {
            String fromMessages = SetSceneHelper.findSceneOpeningFromMessages(
                    messagesPresenter.getChatMessagesModel().getAllMessages());
            if (!TextUtils.isEmpty(fromMessages)) {
                return fromMessages;
            }
        }
        return null;
    }

    private void payAndStartThenSetScene(@NonNull Activity activity, @NonNull String content) {
        if (messagesPresenter == null || placeInfoProvider == null || chatInfoProvider == null) {
            return;
        }
        // The companion id and session id are checked before the gate is started, so an early
        // return here leaves the gate untouched and only logs a warning.
        Long companionUserId = SetSceneHelper.resolveCompanionUserIdForSetScene(chatInfoProvider);
        String sessionId = messagesPresenter.getChatMessagesModel().getSessionId();
        if (companionUserId == null || TextUtils.isEmpty(sessionId)) {
            XLog.tag(TAG).w("payAndStartThenSetScene: missing companionUserId or sessionId");
            return;
        }

        // From this call on, every exit must reach onSetSceneFlowFinished, or the gate stays held
        // and deferred stage-up dialogs are never shown.
        SetSceneStageUpGate.onSetSceneFlowStarted();

        // The start request carries the SET_SCENE type, the USER role, the device territory, the
        // place's location ids and type, the session, and the group id.
        UserStartInteractivityReqVO startReq = new UserStartInteractivityReqVO(
                companionUserId,
                InteractivityTypeEnum.SET_SCENE,
                ChatRoleEnum.USER,
                DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()),
                false, placeInfoProvider.getLocationType(), sessionId,
                resolveInteractivityScene(), null, false,
                null, null, null,
                placeInfoProvider.getUserLocationId(),
                placeInfoProvider.getLocationId(), null,
                chatInfoProvider.getGroupId(), null);

        messagesPresenter.startInteractivityMessage(startReq, new DataCallback<UserStartInteractivityRespVO>() {
            @Override
            public void onSuccess(UserStartInteractivityRespVO data) {
                // A response that cannot be parsed into a pay context ends the flow here, before
                // any message is removed.
                SetScenePayContext payContext = SetSceneHelper.parsePayContext(data);
                if (payContext == null) {
                    SetSceneStageUpGate.onSetSceneFlowFinished();
                    XLog.tag(TAG).w("payAndStartThenSetScene: invalid pay context");
                    return;
                }
                // A location opening returned with the payment refreshes the cache, so the next
                // dialog opens with it.
                if (!TextUtils.isEmpty(payContext.locationOpening)) {
                    cachedSceneOpening = payContext.locationOpening;
                }
                // Old opening messages are dropped locally before the set-scene request, and the
                // same ids are sent in that request.
                removeStaleOpeningMessages(payContext.removedConversationIds);
                requestSetConversationScene(content, payContext);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                SetSceneStageUpGate.onSetSceneFlowFinished();
                XLog.tag(TAG).w("payAndStartThenSetScene failed: %d %s", errorCode, errorMessage);
            }
        });
    }

    /**
     * Runs only when the server reported removed ids; in that case the set-scene entry is also
     * removed. An empty list leaves the chat unchanged.
     */
    private void removeStaleOpeningMessages(@Nullable List<Long> removedIds) {
        if (messagesPresenter == null || removedIds == null || removedIds.isEmpty()) {
            return;
        }
        messagesPresenter.removeMessagesByServerIds(removedIds);
        messagesPresenter.removeSetSceneEntry();
    }

    /**
     * 仅在付费/start 成功后调用。无论后端 set-scene 是否返回 NPC 消息，都必须完成互动并解除排队弹窗。
     */
    private void requestSetConversationScene(@NonNull String customOpening,
                                             @NonNull SetScenePayContext payContext) {
        // The caller has already started the gate, so each early return here must also release it.
        if (messagesPresenter == null || placeInfoProvider == null
                || messagesPresenter.getChatMessagesModel().getChatInfoProvider() == null) {
            SetSceneStageUpGate.onSetSceneFlowFinished();
            return;
        }
        Long companionUserId = SetSceneHelper.resolveCompanionUserIdForSetScene(chatInfoProvider);
        String sessionId = messagesPresenter.getChatMessagesModel().getSessionId();
        String conversationId = messagesPresenter.getChatMessagesModel().getChatInfoProvider().getConversationId();
        if (companionUserId == null || TextUtils.isEmpty(sessionId)) {
            SetSceneStageUpGate.onSetSceneFlowFinished();
            return;
        }

        // Shows a received-side loading indicator, which is cleared in both response callbacks.
        messagesPresenter.setMessageLoading(true, MessageDirection.RECEIVED);

        SetConversationSceneReqVO req = new SetConversationSceneReqVO();
        req.setScene(resolveInteractivityScene().name());
        req.setUserLocationId(placeInfoProvider.getUserLocationId());
        req.setLocationType(placeInfoProvider.getLocationType());
        req.setCompanionUserId(companionUserId);
        req.setConversationSessionId(sessionId);
        req.setLocationId(placeInfoProvider.getLocationId());
        req.setChatRole(ChatRoleEnum.USER);
        req.setCustomOpening(customOpening);
        req.setTerritory(DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()));
        // Forwards the same removed ids that were deleted locally, so the server and the chat
        // agree.
        req.setRemovedConversationIds(payContext.removedConversationIds);
        // The group id is set only when present; otherwise the request leaves it unset.
        if (chatInfoProvider != null && chatInfoProvider.getGroupId() != null) {
            req.setGroupId(chatInfoProvider.getGroupId());
        }

        // Uses a 20-second read timeout for this call; the opening fetch uses the default client.
        RetrofitAPIManager.getInstance()
                .provideClientApiWithReadTimeout(InteractivityApiService.class, 20L, TimeUnit.SECONDS)
                .setConversationScene(req)
                .enqueue(new Callback<BaseResponse<List<ConversationRespVO>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<ConversationRespVO>>> call,
                                         Response<BaseResponse<List<ConversationRespVO>>> response) {
                        // A null body, such as an HTTP error, gives a null list and takes the
                        // empty branch below.
                        messagesPresenter.setMessageLoading(false, null);
                        List<ConversationRespVO> list = response.body() != null ? response.body().getData() : null;
                        // With no messages returned, the interaction is still finished and the
                        // gate released at once; nothing is posted and the entry stays.
                        if (list == null || list.isEmpty()) {
                            finishSetSceneInteractivity(payContext);
                            SetSceneStageUpGate.onSetSceneFlowFinished();
                            flushDeferredStageUp();
                            return;
                        }
                        // The user submit id comes from the first returned item only and is null
                        // when that item has none.
                        String userSubmitId = list.get(0).getUserSubmitId() != null
                                ? String.valueOf(list.get(0).getUserSubmitId()) : null;
                        ChatMessage userMsg = SetSceneHelper.buildSceneStreamMessage(
                                customOpening, conversationId, sessionId, userSubmitId);
                        // The user's opening is posted with zero delay, ahead of the replies in
                        // posting order.
                        ChatMessageArrivedEventResolver.post(userMsg, 0, 0L);

                        // 回复消息逐条错开 1500ms 投递
                        long delay = 0L;
                        // Example: three non-null replies are posted at 0, 1500 and 3000 ms. Null
                        // entries are skipped and do not advance the delay.
                        List<ChatMessage> assistantMessages = MessageConverter.convertMessageVOList(list,
                                userId -> ChatInfoProvider.getCompatUserName(userId, chatInfoProvider));
                        for (ChatMessage msg : assistantMessages) {
                            if (msg != null) {
                                ChatMessageArrivedEventResolver.post(msg, 0, delay);
                                delay += 1500L;
                            }
                        }
                        // On a non-empty result the entry is removed, the interaction finished and
                        // the hearts refreshed.
                        messagesPresenter.removeSetSceneEntry();
                        finishSetSceneInteractivity(payContext);
                        RightsManager.getInstance().refreshHeart(null);
                        // The gate is released 500 ms later, so a held stage-up dialog can appear
                        // while later replies, for example the one at 1500 ms, are still pending.
                        ThreadUtil.postDelayed(() -> {
                            SetSceneStageUpGate.onSetSceneFlowFinished();
                            flushDeferredStageUp();
                        }, 500L);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<ConversationRespVO>>> call, Throwable t) {
                        // On a transport failure, finishSetSceneInteractivity is not called; only
                        // the loading state, the gate and the deferred stage-up are handled.
                        messagesPresenter.setMessageLoading(false, null);
                        SetSceneStageUpGate.onSetSceneFlowFinished();
                        flushDeferredStageUp();
                        XLog.tag(TAG).e("setConversationScene failed", t);
                    }
                });
    }

    /**
     * Builds the finish request from the pay context's ids plus the current place and session. The
     * null callback means its outcome is ignored.
     */
    private void finishSetSceneInteractivity(@NonNull SetScenePayContext payContext) {
        if (messagesPresenter == null || placeInfoProvider == null) {
            return;
        }
        PlayVO finishReq = new PlayVO();
        finishReq.setInteractivityId(payContext.interactivityId);
        finishReq.setUserInteractivityId(payContext.userInteractivityId);
        finishReq.setLocationType(placeInfoProvider.getLocationType());
        finishReq.setUserLocationId(placeInfoProvider.getUserLocationId());
        finishReq.setConversationSessionId(messagesPresenter.getChatMessagesModel().getSessionId());
        finishReq.setScene(resolveInteractivityScene().name());
        messagesPresenter.finishInteractivityMessage(finishReq, null);
    }

    @NonNull
    private InteractivitySceneEnum resolveInteractivityScene() {
        if (chatInfoProvider != null && DatingChatInfoProvider.isInDating(chatInfoProvider)) {
            return InteractivitySceneEnum.date;
        }
        if (placeInfoProvider != null && placeInfoProvider.getScene() != null) {
            return placeInfoProvider.getScene();
        }
        return InteractivitySceneEnum.normal;
    }

    /**
     * The callback is invoked exactly once per fetch: with the opening, or with null for a missing
     * body, missing data or a failure.
     */
    private void fetchLocationOpening(long locationId, OpeningCallback callback) {
        RetrofitAPIManager.getInstance().provideClientApi(LocationApiService.class)
                .opening(locationId)
                .enqueue(new Callback<BaseResponse<UserLocationOpeningDTO>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<UserLocationOpeningDTO>> call,
                                         Response<BaseResponse<UserLocationOpeningDTO>> response) {
                        String opening = null;
                        if (response.body() != null && response.body().getData() != null) {
                            opening = response.body().getData().getOpening();
                        }
                        callback.onOpening(opening);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<UserLocationOpeningDTO>> call, Throwable t) {
                        callback.onOpening(null);
                    }
                });
    }

    /**
     * Takes the stage-up held by the gate while the flow ran and, if there is one, shows it with
     * this chat's place info.
     */
    private void flushDeferredStageUp() {
        NotificationStageUp pending = SetSceneStageUpGate.consumePendingStageUp();
        if (pending != null) {
            PlaceNotificationEventResolver.showDeferredStageUpDialog(pending, placeInfoProvider);
        }
    }

    /**
     * Gives the asynchronous opening fetch a single result hook, which receives null when no
     * opening is available.
     */
    private interface OpeningCallback {
        void onOpening(@Nullable String opening);
    }
}
