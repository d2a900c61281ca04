/*
 * Claims a mystery-box image for the open chat once notification permission allows it, then marks
 * the last mystery-box message finished. A forced event tries at once with its own interactivity
 * id. If permission is missing, it shows a dialog that either requests the permission or opens the
 * app settings. In the settings case the id is stored in pendingUserInteractivityId, and a later
 * non-forced event retries with that stored id. A successful claim clears it.
 */
package ai.enjoy.business.event;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.chat.widget.ChatMessagesContract;
import ai.enjoy.utils.PermissionHelper;
import ai.enjoy.widgets.dialog.TextDialog;

import android.app.Activity;
import android.view.View;

import com.elvishew.xlog.XLog;

public class ChatMysteryBoxMessageFinishEventResolver extends EventResolver<ChatMysteryBoxMessageFinishEventResolver.ChatMysteryBoxMessageFinishEvent> {

    private final ChatMessagesContract.Presenter chatPresenter;
    private ChatMessagesContract.View chatView;
    /**
     * Set only when the user is sent to settings and cleared after a successful claim; non-forced
     * events act only while it is non-null.
     */
    private Long pendingUserInteractivityId;
    private static final String TAG = "ChatMysteryBoxMessageFinishEventResolver";

    public static class ChatMysteryBoxMessageFinishEvent {
        private final Long userInteractivityId;
        private final String msgUniqueId;
        private String conversationId;
        private boolean isForceExecute;

        public ChatMysteryBoxMessageFinishEvent(String conversationId, Long userInteractivityId, String msgUniqueId, boolean isForceExecute) {
            this.conversationId = conversationId;
            this.userInteractivityId = userInteractivityId;
            this.msgUniqueId = msgUniqueId;
            this.isForceExecute = isForceExecute;
        }

        public String getConversationId() {
            return conversationId;
        }

        public Long getUserInteractivityId() {
            return userInteractivityId;
        }

        public String getMsgUniqueId() {
            return msgUniqueId;
        }

        public boolean isForceExecute() {
            return isForceExecute;
        }
    }

    public ChatMysteryBoxMessageFinishEventResolver(ChatMessagesContract.Presenter chatPresenter) {
        this.chatPresenter = chatPresenter;
    }

    public void setChatView(ChatMessagesContract.View chatView) {
        this.chatView = chatView;
    }

    public void setPendingUserInteractivityId(Long pendingUserInteractivityId) {
        this.pendingUserInteractivityId = pendingUserInteractivityId;
    }

    @Override
    public void handleEvent(ChatMysteryBoxMessageFinishEvent chatMysteryBoxMessageFinishEvent) {
        // Events for any conversation other than the one open in the presenter's model are
        // ignored, as is every event that arrives before a view is set.
        if (chatView == null ||
                chatPresenter == null || chatPresenter.getChatMessagesModel() == null || chatPresenter.getChatMessagesModel().getChatInfoProvider() == null
                || chatPresenter.getChatMessagesModel().getChatInfoProvider().getConversationId() == null || !chatPresenter.getChatMessagesModel().getChatInfoProvider().getConversationId().equals(chatMysteryBoxMessageFinishEvent.getConversationId())) {
            return;
        }
        if (chatMysteryBoxMessageFinishEvent.isForceExecute()) {
            handleMysteryBoxImage(chatView.getActivity(), chatMysteryBoxMessageFinishEvent.getUserInteractivityId(), true);
        } else {
            // A non-forced event ignores its own interactivity id and retries the stored one. If
            // permission is still missing, no dialog is shown again.
            if (pendingUserInteractivityId != null) {
                handleMysteryBoxImage(chatView.getActivity(), pendingUserInteractivityId, false);
            } else {
                XLog.tag(TAG).d("handleEvent: do not need to execute");
            }
        }
    }

    /**
     * With permission the claim runs immediately. Without it, only a forced call shows the dialog,
     * and a non-forced call returns having done nothing.
     */
    private void handleMysteryBoxImage(Activity activity, Long userInteractivityId, boolean isForceExecute) {
        if (PermissionHelper.hasPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS)) {
            doMysteryBoxReceive(userInteractivityId);
        } else if (isForceExecute) {
            TextDialog textDialog = new TextDialog();
            textDialog.setMainTitle(activity.getString(R.string.allow_notifications));
            textDialog.setNegativeButtonText(activity.getString(R.string.maybe_later));
            boolean isPermissionDeniedPermanently;
            // The permanent-denial result chooses the dialog text and is kept so the positive
            // button can choose between the settings screen and a runtime request.
            if (isPermissionDeniedPermanently = PermissionHelper.isPermissionDeniedPermanently(activity, android.Manifest.permission.POST_NOTIFICATIONS)) {
                textDialog.setSubText(activity.getString(R.string.enable_push_for_image));
                textDialog.setPositiveButtonText(activity.getString(R.string.goto_setting));
            } else {
                textDialog.setSubText(activity.getString(R.string.allow_receive_image));
                textDialog.setPositiveButtonText(activity.getString(R.string.allow));
            }
            PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    doMysteryBoxReceive(userInteractivityId);
                }

                @Override
                public void onPermissionDenied() {

                }

                @Override
                public void onPermissionDeniedPermanently() {

                }
            };
            // Copied into a final local so the anonymous listener can capture it.
            boolean isDeniedPermanentlyF = isPermissionDeniedPermanently;
            textDialog.setButtonClickListener(new OnButtonClickListener() {
                @Override
                public void onPositiveClick(View view) {
                    if (isDeniedPermanentlyF) {
                        PermissionHelper.openAppSettings(activity);
                        // Opening settings gives no callback here, so the id is stored for a later
                        // non-forced event to retry.
                        setPendingUserInteractivityId(userInteractivityId);
                    } else {
                        // On grant, the callback claims the image directly; this path stores no
                        // pending id.
                        PermissionHelper.requestPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS, permissionCallback);
                    }
                }

                @Override
                public void onNegativeClick(View view) {

                }
            });
            textDialog.show(activity, "MysteryBox");
        }
    }

    private void doMysteryBoxReceive(Long userInteractivityId) {
        chatPresenter.getChatMessagesModel().mysteryBoxImageReceive(userInteractivityId, new DataCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // Only a successful claim finishes the message and clears the pending id. An error
                // leaves any pending id in place for a later non-forced retry.
                chatPresenter.finishLastMysteryBoxMessage();
                setPendingUserInteractivityId(null);
            }

            @Override
            public void onError(int code, String error) {

            }
        });
    }

    public static void post(String conversationId, Long userInteractivityId, String msgUniqueId, boolean isForceExecute) {
        post(new ChatMysteryBoxMessageFinishEvent(conversationId, userInteractivityId, msgUniqueId, isForceExecute));
    }
}
