/*
 * Runs the refresh action on the newest received assistant message: it decides whether the action
 * is shown, opens an edit dialog seeded with that message's text, fetches a suggested rewrite,
 * submits the user's content, and replaces the last message with the conversation the server
 * returns. The model provides the message list and both network calls, and the Host provides the
 * view, place data, scene coordinator and loading indicator. A pause tracker is shared by
 * shouldShowAction and getAutoDismissDelayMs. It freezes the auto-dismiss countdown while the
 * dialog is open, and setEditStateChanged switches it and notifies the listener. When an attempt
 * ends without a replacement, markActionAppeared flags the message so the action is not offered
 * again.
 */
package ai.enjoy.business.chat.refresh;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.chat.adapter.MessageConverter;
import ai.enjoy.business.chat.setscene.SetSceneCoordinator;
import ai.enjoy.business.chat.vo.AudioMessage;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.vo.MessageDirection;
import ai.enjoy.business.chat.vo.MessageType;
import ai.enjoy.business.chat.vo.TextMessage;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatMessagesContract;
import ai.enjoy.business.chat.widget.refresh.ChatRefreshEditDialog;
import ai.enjoy.business.event.ChatMessageArrivedEventResolver;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.AudioPlayManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.api.conversation.ChatRoleEnum;
import ai.enjoy.net.api.conversation.SubmitRefreshConversationReqVO;
import ai.enjoy.net.api.conversation.SubmitRefreshConversationRespVO;
import ai.enjoy.net.api.conversation.SuggestRefreshConversationReqVO;
import ai.enjoy.net.api.conversation.SuggestRefreshConversationRespVO;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.dialog.TextDialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvishew.xlog.XLog;

import java.util.List;

public class ChatRefreshFeature {
    private static final String TAG = "ChatRefreshFeature";

    private final ChatMessagesContract.Model model;
    private final Host host;
    /**
     * Paused while the edit dialog is open; it adds up paused time for one message so that the
     * countdown leaves out editing time.
     */
    private final ChatRefreshTimerPauseTracker refreshActionTimerPauseTracker = new ChatRefreshTimerPauseTracker();
    private EditStateListener editStateListener;

    public ChatRefreshFeature(@NonNull ChatMessagesContract.Model model, @NonNull Host host) {
        this.model = model;
        this.host = host;
    }

    public void setEditStateListener(@Nullable EditStateListener editStateListener) {
        this.editStateListener = editStateListener;
    }

    /**
     * Every condition must hold: the message is the model's last actable message and also the last
     * non-null entry in the list, it is a received TEXT or AUDIO message from the assistant that
     * uses no-response, it has a dismiss window, the timer is not paused, time remains, it has not
     * shown the action before, and the chat is not a group. The delay check goes through
     * getPausedDuration, which can reset the tracker's accounting when the message differs from
     * the one last tracked.
     */
    public boolean shouldShowAction(@Nullable ChatMessage message) {
        if (message == null || !model.isLastActableMessage(message) || !isLatestMessage(message)) {
            return false;
        }
        if (!MessageDirection.RECEIVED.equals(message.getDirection())) {
            return false;
        }
        if (!MessageType.TEXT.equals(message.getMessageType())
                && !MessageType.AUDIO.equals(message.getMessageType())) {
            return false;
        }
        return ChatRoleEnum.ASSISTANT.equals(message.getRole())
                && message.isUseNoResponse()
                && message.getNonActiveMilliseconds() != null
                && !refreshActionTimerPauseTracker.isPaused()
                && getAutoDismissDelayMs(message) > 0
                && !message.hasAppearedRefresh()
                && !model.isInGroup();
    }

    /**
     * Returns the window minus the time elapsed since the message timestamp, not counting paused
     * time. For example, a 10000 ms window, a message 4000 ms old and 1500 ms paused give an
     * elapsed time of 2500 and a result of 7500. The result is negative once the window has run
     * out, and -1 when the message has no window.
     */
    public long getAutoDismissDelayMs(@Nullable ChatMessage message) {
        if (message == null || message.getNonActiveMilliseconds() == null) {
            return -1;
        }
        long now = System.currentTimeMillis();
        long pausedDuration = refreshActionTimerPauseTracker.getPausedDuration(message, now);
        long elapsed = Math.max(0, now - message.getTimestamp() - pausedDuration);
        return message.getNonActiveMilliseconds().intValue() - elapsed;
    }

    /**
     * Checks shouldShowAction again so that a stale tap on an expired or already used action does
     * nothing; the message id must parse as the numeric conversation id.
     */
    public void start(@Nullable ChatMessage message) {
        ChatMessagesContract.View view = host.getRefreshView();
        PlaceInfoProvider placeInfoProvider = host.getRefreshPlaceInfoProvider();
        if (!shouldShowAction(message) || view == null || placeInfoProvider == null) {
            return;
        }

        Long conversationId = parseConversationId(message, "refreshMessage");
        if (conversationId == null) {
                return;
            }

        // Stops any audio playback before the dialog opens.
        AudioPlayManager.getInstance().stop();
        ChatRefreshEditDialog dialog = new ChatRefreshEditDialog();
        // One-slot array shared by the dialog listener and the suggest callback; onConfirm passes
        // on whatever failure message has been recorded by the time the user confirms.
        final String[] suggestFailureMessage = new String[1];
        dialog.setGuideContent(getGuideContent(message));
        dialog.setListener(new ChatRefreshEditDialog.Listener() {
            @Override
            public void onConfirm(String content, String aiSuggestContent) {
                // Resumes the timer without redrawing the list, because submit decides what
                // happens to the message next.
                setEditStateChanged(false, message, false);
                submit(message, content, aiSuggestContent, suggestFailureMessage[0]);
            }

            @Override
            public void onClose() {
                // Closing resumes the countdown and redraws, so the action can show again with the
                // time it had left.
                setEditStateChanged(false, message, true);
            }

            @Override
            public boolean onStartOverScene() {
                // Returns false without touching the edit state when the coordinator or view is
                // gone.
                SetSceneCoordinator coordinator = host.getRefreshSetSceneCoordinator();
                ChatMessagesContract.View refreshView = host.getRefreshView();
                if (coordinator == null || refreshView == null) {
                    return false;
                }
                setEditStateChanged(false, message, false);
                coordinator.showEditDialog(refreshView.getActivity(), true);
                return true;
            }
        });
        // Pauses the countdown before the dialog shows, so the time spent editing does not use up
        // the dismiss window.
        setEditStateChanged(true, message, true);
        dialog.show(view.getActivity(),"chat_refresh_edit");
        ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestSuggest(conversationId, dialog, suggestFailureMessage);
            }
        }, 100);
    }

    public void markActionAppeared(@Nullable ChatMessage message) {
        if (message == null || TextUtils.isEmpty(message.getUniqId())) {
            return;
        }
        // Flags every list item with the same uniqId that is not yet flagged and drops its pending
        // auto-dismiss schedule; the list is redrawn only if at least one item changed.
        int updatedCount = model.updateMessages(item -> {
            if (item == null
                    || !message.getUniqId().equals(item.getUniqId())
                    || item.hasAppearedRefresh()) {
                return false;
            }
            item.invalidateRefreshAutoDismissSchedule();
            item.setHasAppearedRefresh(true);
            return true;
        });
        ChatMessagesContract.View view = host.getRefreshView();
        if (updatedCount > 0 && view != null) {
            view.notifyDataSetChanged();
        }
    }

    /**
     * Only the last non-null entry is compared, and null entries at the end are skipped; an empty
     * list or a message without a uniqId gives false.
     */
    private boolean isLatestMessage(@Nullable ChatMessage message) {
        if (message == null || TextUtils.isEmpty(message.getUniqId())) {
            return false;
        }
        List<ChatMessage> allMessages = model.getAllMessages();
        if (allMessages == null || allMessages.isEmpty()) {
            return false;
        }
        for (int i = allMessages.size() - 1; i >= 0; i--) {
            ChatMessage item = allMessages.get(i);
            if (item == null) {
                continue;
            }
            return message.getUniqId().equals(item.getUniqId());
        }
        return false;
    }

    private void requestSuggest(@NonNull Long conversationId,
                                @NonNull ChatRefreshEditDialog dialog,
                                @NonNull String[] suggestFailureMessage) {
        // A null request means required chat or place fields are missing; no loading state is
        // shown and no suggestion arrives.
        SuggestRefreshConversationReqVO request = buildSuggestRequest(conversationId);
        if (request == null) {
            return;
        }
        dialog.showLoading();
        model.suggestRefreshConversation(request, new DataCallback<SuggestRefreshConversationRespVO>() {
            @Override
            public void onSuccess(SuggestRefreshConversationRespVO data) {
                dialog.hideLoading();
                if (data == null) {
                    return;
                }
                dialog.setSuggestedContent(data.getContent());
            }

            @Override
            public void onError(int code, String msg) {
                dialog.hideLoading();
                // When the suggestion fails, the user may submit empty content, and the error text
                // is kept so submit can show it.
                dialog.setAllowEmptySubmit(true);
                suggestFailureMessage[0] = msg;
                XLog.tag(TAG).w("suggestRefreshConversation failed: code=%d, msg=%s", code, msg);
            }
        });
    }

    private void submit(@NonNull ChatMessage message,
                        @Nullable String content,
                        @Nullable String aiSuggestContent,
                        @Nullable String suggestFailureMessage) {
        // Empty content makes no network call: the action is marked as used and the stored suggest
        // failure message, if any, is shown.
        if (TextUtils.isEmpty(content)) {
            markActionAppeared(message);
            showNoChangeDialog(suggestFailureMessage);
            XLog.tag(TAG).w("submitRefreshConversation: empty content after suggest timeout, keep original");
            return;
        }
        Long conversationId = parseConversationId(message, "submitRefreshConversation");
        if (conversationId == null) {
            return;
        }
        SubmitRefreshConversationReqVO request = buildSubmitRequest(conversationId, content, aiSuggestContent);
        if (request == null) {
            return;
        }
        // The outcome depends on the response: a null body counts as no change, a rejection reason
        // opens a confirm dialog first, and anything else is applied at once with the modified
        // toast.
        model.submitRefreshConversation(request, new DataCallback<SubmitRefreshConversationRespVO>() {
            @Override
            public void onSuccess(SubmitRefreshConversationRespVO data) {
                if (data == null) {
                    markActionAppeared(message);
                    showNoChangeDialog(null);
                    return;
                }
                if (!TextUtils.isEmpty(data.getRejectionReason())) {
                    showRejectionDialog(message, data);
                    return;
                }
                applySubmitResult(message, data, true);
            }

            @Override
            public void onError(int code, String msg) {
                // Clears the loading indicator on failure; on the success path, applySubmitResult
                // turns it on instead.
                host.setRefreshMessageLoading(false, null);
                markActionAppeared(message);
                showNoChangeDialog(msg);
                XLog.tag(TAG).w("submitRefreshConversation failed: code=%d, msg=%s", code, msg);
            }
        });
    }

    /**
     * Shows nothing when the message is empty, so a silent failure leaves no dialog.
     */
    private void showNoChangeDialog(@Nullable String message) {
        ChatMessagesContract.View view = host.getRefreshView();
        if (view == null || TextUtils.isEmpty(message)) {
            return;
        }
        TextDialog dialog = new TextDialog();
        dialog.setSubText(message);
        dialog.setPositiveButtonText(view.getViewContext().getString(R.string.confirm));
        dialog.show(view.getActivity(), "chat_refresh_no_change");
    }

    /**
     * Confirming the rejection still applies the returned conversation, without the toast; the
     * negative button does nothing, so the message is neither replaced nor flagged.
     */
    private void showRejectionDialog(@NonNull ChatMessage message,
                                     @NonNull SubmitRefreshConversationRespVO data) {
        ChatMessagesContract.View view = host.getRefreshView();
        if (view == null) {
            return;
        }
        TextDialog dialog = new TextDialog();
        dialog.setSubText(data.getRejectionReason());
        dialog.setPositiveButtonText(view.getViewContext().getString(R.string.confirm));
        dialog.setButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onPositiveClick(View v) {
                applySubmitResult(message, data, false);
            }

            @Override
            public void onNegativeClick(View v) {
            }
        });
        dialog.show(view.getActivity(), "chat_refresh_rejection");
    }

    /**
     * Marks every returned message as having appeared so none of them offers a refresh. It then
     * removes the original message only if it is still the last one; otherwise nothing is posted
     * and the original stays unflagged.
     */
    private void applySubmitResult(@NonNull ChatMessage message,
                                   @NonNull SubmitRefreshConversationRespVO data,
                                   boolean showModifiedToast) {
        List conversationList = data.getConversationList();
        if (conversationList == null || conversationList.isEmpty()) {
            markActionAppeared(message);
            XLog.tag(TAG).w("submitRefreshConversation: conversationList is empty");
            return;
        }
        List<ChatMessage> refreshedMessages = MessageConverter.convertMessageVOList(conversationList,
                userId -> ChatInfoProvider.getCompatUserName(userId, model.getChatInfoProvider()));
        for (ChatMessage refreshedMessage : refreshedMessages) {
            if (refreshedMessage != null) {
                refreshedMessage.setHasAppearedRefresh(true);
            }
        }
        boolean replaced = model.removeOnlyLastMessageByUniqueId(message.getUniqId());
        if (!replaced) {
            XLog.tag(TAG).w("submitRefreshConversation: original message is not latest, uniqueId=%s", message.getUniqId());
            return;
        }
        ChatMessagesContract.View view = host.getRefreshView();
        if (view != null) {
            view.notifyDataSetChanged();
        }
        // Shows a received-side loading indicator while the replacement messages are posted one
        // after another as arrival events.
        host.setRefreshMessageLoading(true, MessageDirection.RECEIVED);
        boolean isImmersiveMode = BusinessDataCacheManager.getInstance().getChatImmersiveMode(model.getChatInfoProvider());
        // Delays for three messages are 1000, 2500 and 4000 ms in immersive mode, and 0, 1500 and
        // 3000 ms otherwise.
        int baseDelay = isImmersiveMode ? 1000 : 0;
        int messageInterval = 1500;
        int delayMillis = baseDelay;
        for (ChatMessage refreshedMessage : refreshedMessages) {
            ChatMessageArrivedEventResolver.post(refreshedMessage, 0, delayMillis);
            delayMillis += messageInterval;
        }
        if (showModifiedToast && view != null) {
            EToast.showCustom(view.getActivity(), R.string.chat_refresh_character_response_modified, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns null and logs a warning if the place provider, target user, user location, session
     * id, location type or scene is missing; the group id is added only when a chat info provider
     * exists.
     */
    @Nullable
    private SuggestRefreshConversationReqVO buildSuggestRequest(@Nullable Long conversationId) {
        PlaceInfoProvider placeInfoProvider = host.getRefreshPlaceInfoProvider();
        Long targetUserId = model.getTargetUserId();
        Long userLocationId = placeInfoProvider == null ? null : placeInfoProvider.getUserLocationId();
        String companionSessionId = model.getSessionId();
        if (placeInfoProvider == null
                || targetUserId == null
                || userLocationId == null
                || TextUtils.isEmpty(companionSessionId)
                || placeInfoProvider.getLocationType() == null
                || placeInfoProvider.getScene() == null) {
            XLog.tag(TAG).w("buildSuggestRefreshRequest: missing required chat or place fields");
            return null;
        }
        SuggestRefreshConversationReqVO request = new SuggestRefreshConversationReqVO();
        request.setCompanionUserId(targetUserId);
        request.setConversationId(conversationId);
        request.setUserLocationId(userLocationId);
        request.setConversationSessionId(companionSessionId);
        request.setLocation(placeInfoProvider.getLocationType());
        request.setScene(placeInfoProvider.getScene());
        if (model.getChatInfoProvider() != null) {
            request.setGroupId(model.getChatInfoProvider().getGroupId());
        }
        return request;
    }

    /**
     * Uses the same required-field checks as buildSuggestRequest, but this request carries the
     * user content and the AI suggestion and sets no group id.
     */
    @Nullable
    private SubmitRefreshConversationReqVO buildSubmitRequest(@Nullable Long conversationId,
                                                              @Nullable String content,
                                                              @Nullable String aiSuggestContent) {
        PlaceInfoProvider placeInfoProvider = host.getRefreshPlaceInfoProvider();
        Long targetUserId = model.getTargetUserId();
        Long userLocationId = placeInfoProvider == null ? null : placeInfoProvider.getUserLocationId();
        String companionSessionId = model.getSessionId();
        if (placeInfoProvider == null
                || targetUserId == null
                || userLocationId == null
                || TextUtils.isEmpty(companionSessionId)
                || placeInfoProvider.getLocationType() == null
                || placeInfoProvider.getScene() == null) {
            XLog.tag(TAG).w("buildSubmitRefreshRequest: missing required chat or place fields");
            return null;
        }
        SubmitRefreshConversationReqVO request = new SubmitRefreshConversationReqVO();
        request.setCompanionUserId(targetUserId);
        request.setConversationSessionId(companionSessionId);
        request.setUserLocationId(userLocationId);
        request.setContent(content);
        request.setLocation(placeInfoProvider.getLocationType());
        request.setScene(placeInfoProvider.getScene());
        request.setConversationId(conversationId);
        request.setAiSuggestContent(aiSuggestContent);
        return request;
    }

    /**
     * The message id is expected to be a decimal long; an empty or non-numeric id is logged with
     * the action label and gives null.
     */
    @Nullable
    private Long parseConversationId(@Nullable ChatMessage message, @NonNull String action) {
        if (message == null || TextUtils.isEmpty(message.getId())) {
            XLog.tag(TAG).w("%s: message id is empty", action);
            return null;
        }
        try {
            return Long.parseLong(message.getId());
        } catch (NumberFormatException e) {
            XLog.tag(TAG).w("%s: invalid message id=%s", action, message.getId());
            return null;
        }
    }

    /**
     * Uses the content of a text or audio message as the dialog guide; other message types give
     * null.
     */
    @Nullable
    private String getGuideContent(@Nullable ChatMessage message) {
        if (message instanceof TextMessage) {
            return ((TextMessage) message).getContent();
        }
        if (message instanceof AudioMessage) {
            return ((AudioMessage) message).getContent();
        }
        return null;
    }

    private void notifyEditStateChanged(boolean editing) {
        if (editStateListener != null) {
            editStateListener.onEditStateChanged(editing);
        }
    }

    /**
     * Dropping the message's auto-dismiss schedule makes it be computed again from the updated
     * pause state. Listeners receive the paused flag as the editing flag, and refreshView controls
     * whether the list is redrawn.
     */
    private void setEditStateChanged(boolean paused,
                                     @Nullable ChatMessage message,
                                     boolean refreshView) {
        refreshActionTimerPauseTracker.setPaused(paused, message);
        if (message != null) {
            message.invalidateRefreshAutoDismissSchedule();
        }
        notifyEditStateChanged(paused);
        ChatMessagesContract.View view = host.getRefreshView();
        if (refreshView && view != null) {
            view.notifyDataSetChanged();
        }
    }

    /**
     * Supplied by the owning screen; any getter may return null, and callers then skip their UI
     * work.
     */
    public interface Host {
        @Nullable
        PlaceInfoProvider getRefreshPlaceInfoProvider();

        @Nullable
        ChatMessagesContract.View getRefreshView();

        @Nullable
        SetSceneCoordinator getRefreshSetSceneCoordinator();

        void setRefreshMessageLoading(boolean loading, @Nullable MessageDirection direction);
    }

    /**
     * Receives true when the edit dialog opens, and false on confirm, close or start-over.
     */
    public interface EditStateListener {
        void onEditStateChanged(boolean editing);
    }
}
