/*
 * Turns a raw push JSON string into in-app reactions: event-bus posts, Flutter bridge messages,
 * navigation and queued banners. handleNotification first checks the raw tree for mailbox pushes
 * and hands them to Flutter. Otherwise it deserializes the envelope with the mapper-built Gson,
 * drops failed messages, sends the invite-reward refresh, and lets handleCustomPush claim family
 * pushes. Remaining messages go to processParams, which dispatches on the concrete params class.
 * When that yields false, maybeShowTemplateInAppNotification may show the server template instead.
 * The only instance state is the Gson; everything else goes through singleton managers and the
 * current foreground activity.
 */
package ai.enjoy.business.notification.handler;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.FlutterBaseActivity;
import ai.enjoy.business.allprogress.AIGenProgressManager;
import ai.enjoy.business.chat.adapter.MessageConverter;
import ai.enjoy.business.chat.autopilot.SocialChatPeerKeyboardRelay;
import ai.enjoy.business.chat.tempexit.TempExitManager;
import ai.enjoy.business.chat.widget.reality.invite.RealityInviteOverlayManager;
import ai.enjoy.business.event.ChatMessageArrivedEventResolver;
import ai.enjoy.business.event.ChatPlaceOperateEventResolver;
import ai.enjoy.business.event.ChatRealityInteractiveEventResolver;
import ai.enjoy.business.event.ChatRealityInviteForceJoinEventResolver;
import ai.enjoy.business.event.ChatRealitySocialLifecycleEventResolver;
import ai.enjoy.business.event.ChatRealityStatusEventResolver;
import ai.enjoy.business.event.FeatureGateRefreshEventResolver;
import ai.enjoy.business.event.GroupChangeEventResolver;
import ai.enjoy.business.event.HomepageRefreshEventResolver;
import ai.enjoy.business.event.PetExcretaCleanEventResolver;
import ai.enjoy.business.event.PlaceNotificationEventResolver;
import ai.enjoy.business.event.flutter.FeatureGateUnlockedEvent;
import ai.enjoy.business.event.flutter.InviteRewardRefreshEvent;
import ai.enjoy.business.event.flutter.MailboxPushEvent;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.notification.NotificationActivityTaskFinish;
import ai.enjoy.business.notification.NotificationAlbumUpdate;
import ai.enjoy.business.notification.NotificationCustomToast;
import ai.enjoy.business.notification.NotificationDatingData;
import ai.enjoy.business.notification.NotificationExpChange;
import ai.enjoy.business.notification.NotificationGroupAction;
import ai.enjoy.business.notification.NotificationGroupBegin;
import ai.enjoy.business.notification.NotificationGrowthImageFinish;
import ai.enjoy.business.notification.NotificationGrowthStageUp;
import ai.enjoy.business.notification.NotificationImage;
import ai.enjoy.business.notification.NotificationInAppToast;
import ai.enjoy.business.notification.NotificationLevelUp;
import ai.enjoy.business.notification.NotificationMakeoutData;
import ai.enjoy.business.notification.NotificationMoodChange;
import ai.enjoy.business.notification.NotificationNewPhotoGenerating;
import ai.enjoy.business.notification.NotificationNormalData;
import ai.enjoy.business.notification.NotificationPetExcreta;
import ai.enjoy.business.notification.NotificationRollEye;
import ai.enjoy.business.notification.NotificationSocialAction;
import ai.enjoy.business.notification.NotificationSocialInteractive;
import ai.enjoy.business.notification.NotificationSocialInvite;
import ai.enjoy.business.notification.NotificationStageUp;
import ai.enjoy.business.notification.NotificationSubscribeData;
import ai.enjoy.business.notification.NotificationTeamOut;
import ai.enjoy.business.notification.NotificationUgcCharacterCompleted;
import ai.enjoy.business.notification.NotificationVisitHome;
import ai.enjoy.business.notification.base.NotificationMessage;
import ai.enjoy.business.notification.base.NotificationType;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.msgdispatcher.MessageDispatcher;
import ai.enjoy.net.api.conversation.ConversationRespVO;
import ai.enjoy.net.api.cultivation.PetExcretaTypeEnum;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.api.user.AppUsageStageEnum;
import ai.enjoy.pages.HomePlaceActivity;
import ai.enjoy.pages.route.RouteResolver;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.SPUtil;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 通知处理器
 * 解析推送 JSON，根据 params 类型分发到对应处理方法
 */
public class NotificationHandler {
    private static final String TAG = "NotificationHandler";
    /**
     * Built once so mailbox "extend" objects deserialize into a generic String-to-Object map
     * instead of a fixed class; getExtendString and getExtendInt later cope with the loosely typed
     * values such maps hold.
     */
    private static final Type MAP_STRING_OBJECT_TYPE =
            new TypeToken<Map<String, Object>>() {}.getType();

    /**
     * One Gson per handler, reused for the envelope and for mailbox extend maps; it is final and
     * set only in the constructor.
     */
    private final Gson gson;

    public NotificationHandler() {
        // processParams branches on the concrete params classes, so the envelope must be decoded
        // by the Gson from NotificationTypeMapper; a params value of any other class only reaches
        // the unknown-type log.
        this.gson = NotificationTypeMapper.createGson();
    }

    /**
     * 处理推送通知
     *
     * @param jsonString 推送消息 JSON 字符串
     */
    public void handleNotification(String jsonString) {
        // Everything runs inside one try, so a malformed push or any Exception thrown by a
        // downstream handler is logged and swallowed rather than reaching the caller.
        try {
            // getAsJsonObject throws when the top-level JSON is an array or a primitive, which
            // ends up in the catch below.
            JsonObject root = JsonParser.parseString(jsonString).getAsJsonObject();

            // Mailbox pushes are recognised on the raw tree before envelope decoding and return
            // here, so they never get the invite refresh, params handling or template banner.
            if (handleRawMessageType(root)) {
                return;
            }

            // 1. 解析 NotificationMessage
            NotificationMessage<?> message = gson.fromJson(root, NotificationMessage.class);
            // The comparison is against the literal, so a null status passes, and "FAILED" in any
            // letter case is dropped.
            if ("failed".equalsIgnoreCase(message.getStatus())) {
                Log.e(TAG, "Message failed: " + message.getNotificationType());
                return;
            }
            Log.d(TAG, "Received notification: type=" + message.getNotificationType()
                    + ", status=" + message.getStatus()
                    + ", channel=" + message.getChannel()
                    + ", notificationId=" + message.getNotificationId());

            // 2. 邀请类推送成功时通知 Flutter 刷新邀请奖励
            dispatchInviteRewardRefreshIfNeeded(message);

            // 3. 自定义推送或 params 已由专用处理展示时，不再弹模板 InApp
            if (handleCustomPush(root, message)) {
                // A claimed family push stops here, skipping both the params dispatch and the
                // template fallback.
                return;
            }
            // A push without params skips processParams and goes straight to the template
            // fallback.
            Object typedParams = message.getParams();
            // True only when a params handler reports that it showed or fully consumed the
            // notification; a rejected message or a non-banner handler gives false.
            boolean handledBySpecialParams = typedParams != null && processParams(typedParams, message);
            if (!handledBySpecialParams) {
                // The fallback runs its own type and user checks, so a false from processParams
                // does not by itself mean a banner appears.
                maybeShowTemplateInAppNotification(message);
            }
        } catch (Exception e) {
            // Parse failures and handler exceptions alike end here; no state is rolled back for
            // steps that already ran.
            Log.e(TAG, "Failed to parse notification", e);
        }
    }

    /**
     * Returns true only when the top-level "messageType" equals the mailbox constant exactly
     * (case-sensitive); for example "mailBox" is consumed, while a missing field or "mailbox"
     * returns false and normal processing continues.
     */
    private boolean handleRawMessageType(JsonObject root) {
        String messageType = getString(root, "messageType");
        if (!MESSAGE_TYPE_MAILBOX.equals(messageType)) {
            return false;
        }

        JsonElement extendElement = root.get("extend");
        Map<String, Object> extend = null;
        // An absent or JSON-null extend leaves the map null. An extend that is not a JSON object
        // makes Gson throw, and the catch in handleNotification logs it.
        if (extendElement != null && !extendElement.isJsonNull()) {
            extend = gson.fromJson(extendElement, MAP_STRING_OBJECT_TYPE);
        }
        dispatchMailboxPush(messageType, extend);
        return true;
    }

    /**
     * Chooses among three outcomes by foreground state: post only, post and navigate, or drop.
     */
    private void dispatchMailboxPush(String messageType, Map<String, Object> extend) {
        MailboxPushEvent event = new MailboxPushEvent(messageType, extend);
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        // A Flutter screen is already in front, so posting on the bridge is enough and no route is
        // pushed.
        if (activity instanceof FlutterBaseActivity) {
            MessageDispatcher.getInstance().postFlutterMessage(event);
            return;
        }
        // For a live non-Flutter activity the event is posted before the mailbox route launches. A
        // launch failure is only logged, and the event has already been sent.
        if (activity != null && !activity.isFinishing()) {
            MessageDispatcher.getInstance().postFlutterMessage(event);
            try {
                RouterNav.launchFlutterActivity(activity, "/flutter/mailbox", null);
            } catch (Exception e) {
                XLog.e(TAG, "Failed to launch mailbox route for mailbox push", e);
            }
            return;
        }

        // With no activity, or one that is finishing, the push is discarded and not even the
        // bridge event is posted.
        XLog.w(TAG, "Mailbox push ignored because current activity is unavailable");
    }

    /**
     * Claims the message only when all three hold: the type is CUSTOM_PUSH, the message belongs to
     * the logged-in user, and FamilyPushCoordinator recognises its task type. Any miss returns
     * false so the normal pipeline continues.
     */
    private boolean handleCustomPush(JsonObject root, NotificationMessage<?> message) {
        if (!NotificationType.CUSTOM_PUSH.equals(message.getNotificationType())) {
            return false;
        }
        Long currentUserId = LoginManager.getInstance().getUserId();
        // A null message user ID or a different user falls through; processParams and the template
        // fallback apply the same user test and reject it too.
        if (message.getUserId() == null || !message.getUserId().equals(currentUserId)) {
            return false;
        }

        String taskType = resolveCustomPushTaskType(root, message.getParams());
        if (!FamilyPushCoordinator.isFamilyPush(NotificationType.CUSTOM_PUSH.getValue(), taskType)) {
            return false;
        }

        // getCurrentActivity may hand over null here when nothing usable is in front; the
        // coordinator receives it as is.
        FamilyPushCoordinator.handleFamilyPush(getCurrentActivity(), taskType);
        return true;
    }

    /**
     * The top-level "taskType" wins over the params field. With root "A" and params "B" the result
     * is "A". It is null when neither is present or params is not a custom-toast object.
     */
    private String resolveCustomPushTaskType(JsonObject root, Object params) {
        String taskType = getString(root, "taskType");
        if (taskType != null) {
            return taskType;
        }
        if (params instanceof NotificationCustomToast) {
            return ((NotificationCustomToast) params).getTaskType();
        }
        return null;
    }

    /**
     * Null-tolerant string read: a missing key, JSON null, or an element whose getAsString throws
     * (such as a JSON object) gives null, and a number such as 5 gives "5".
     */
    private static String getString(JsonObject root, String key) {
        if (root == null || key == null || !root.has(key)) {
            return null;
        }
        JsonElement element = root.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        try {
            return element.getAsString();
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * 邀请成功、新增邀请次数等推送后通知 Flutter 刷新邀请奖励。
     * <p>仅处理 {@link NotificationMessage#isProcessable() 可处理} 且属于当前用户的消息，与后续 params 分支条件一致。
     */
    private void dispatchInviteRewardRefreshIfNeeded(NotificationMessage<?> message) {
        // Uses the same processable and same-user gates as processParams, so the refresh fires
        // only for messages that branch would also accept.
        if (message == null || !message.isProcessable()) {
            return;
        }
        Long currentUserId = LoginManager.getInstance().getUserId();
        if (message.getUserId() == null || !message.getUserId().equals(currentUserId)) {
            return;
        }
        NotificationType type = message.getNotificationType();
        // Only these three invite types trigger the refresh, and the event carries no payload.
        if (NotificationType.USER_INVITE_SUCCESS.equals(type)
                || NotificationType.CAPCHAT_USER_INVITE_SUCCESS.equals(type)
                || NotificationType.ADD_INVITE_NUMBER.equals(type)) {
            MessageDispatcher.getInstance().postFlutterMessage(
                    new InviteRewardRefreshEvent());
        }
    }

    /**
     * 根据 params 实际类型分发处理
     *
     * @param params      反序列化后的具体类型实例
     * @param withMessage 完整消息，可用于获取 status 等外层字段
     * @return 是否已展示应用内通知
     */
    private boolean processParams(Object params, NotificationMessage<?> withMessage) {
        // 不可处理的消息直接返回
        if (!withMessage.isProcessable()) {
            // A non-processable message returns false. The template fallback does not test
            // processability, so such a message can still produce a template banner for the
            // current user.
            XLog.tag("NotificationHandler").w(
                    "processParams: message is not processable, status=%s",
                    withMessage.getStatus());
            return false;
        }
        Long currentUserId = LoginManager.getInstance().getUserId();
        // A null user ID on the message always counts as a mismatch, even if the login user ID is
        // also null.
        if (withMessage.getUserId() == null || !withMessage.getUserId().equals(currentUserId)) {
            XLog.tag("NotificationHandler").w(
                    "processParams: message userId not match, message userId=%s | login userId=%s",
                    String.valueOf(withMessage.getUserId()),
                    String.valueOf(LoginManager.getInstance().getUserId()));
            return false;
        }
        // Branch order matters because the first instanceof match wins. Only the image, album,
        // in-app toast, activity-task, custom and UGC-completed branches return their own result.
        // Every other branch falls through to the final false, so after its side effects the
        // template banner is still tried.
        if (params instanceof NotificationLevelUp) {
            handleLevelUp((NotificationLevelUp) params, withMessage);
        } else if (params instanceof NotificationStageUp) {
            handleStageUp((NotificationStageUp) params, withMessage);
        } else if (params instanceof NotificationGrowthStageUp) {
            handleGrowthStageUp((NotificationGrowthStageUp) params, withMessage);
        } else if (params instanceof NotificationNormalData) {
            handleInvite((NotificationNormalData) params, withMessage);
        } else if (params instanceof NotificationMakeoutData) {
            handleMakeoutInvite((NotificationMakeoutData) params, withMessage);
        } else if (params instanceof NotificationDatingData) {
            handleDatingInvite((NotificationDatingData) params, withMessage);
        } else if (params instanceof NotificationSubscribeData) {
            handleSubscribe((NotificationSubscribeData) params, withMessage);
        } else if (params instanceof NotificationExpChange) {
            handleExpChange((NotificationExpChange) params, withMessage);
        } else if (params instanceof NotificationRollEye) {
            handleRollEyes((NotificationRollEye) params, withMessage);
        } else if (params instanceof NotificationImage) {
            // The image event is posted before the banner decision, so subscribers see it even
            // when no banner is shown.
            return handleChangeBodyImage((NotificationImage) params, withMessage);
        } else if (params instanceof NotificationAlbumUpdate) {
            return handleAlbumUpdate((NotificationAlbumUpdate) params, withMessage);
        } else if (params instanceof NotificationInAppToast) {
            return handleInAppToast((NotificationInAppToast) params, withMessage);
        } else if (params instanceof NotificationActivityTaskFinish) {
            return handleActivityTaskFinish((NotificationActivityTaskFinish) params);
        } else if (params instanceof NotificationCustomToast) {
            return handleCustom((NotificationCustomToast) params, withMessage);
        } else if (params instanceof NotificationTeamOut) {
            handleTeamOut((NotificationTeamOut) params, withMessage);
        } else if (params instanceof NotificationGroupBegin) {
            handleInitGroup((NotificationGroupBegin) params, withMessage);
        } else if (params instanceof NotificationMoodChange) {
            handleMoodChange((NotificationMoodChange) params, withMessage);
        } else if (params instanceof NotificationSocialInteractive) {
            handleSocialInteractive((NotificationSocialInteractive) params, withMessage);
        } else if (params instanceof NotificationSocialInvite) {
            handleSocialInvite((NotificationSocialInvite) params, withMessage);
        } else if (params instanceof NotificationVisitHome) {
            handleVisitHome((NotificationVisitHome) params, withMessage);
        } else if (params instanceof NotificationPetExcreta) {
            handlePetExcreta((NotificationPetExcreta) params, withMessage);
        } else if (params instanceof NotificationNewPhotoGenerating) {
            handleNewPhotoGenerating((NotificationNewPhotoGenerating) params, withMessage);
        } else if (params instanceof NotificationUgcCharacterCompleted) {
            return handleUgcCharacterCompleted((NotificationUgcCharacterCompleted) params, withMessage);
        } else if (params instanceof NotificationSocialAction) {
            handleSocialAction((NotificationSocialAction) params, withMessage);
        } else if (params instanceof NotificationGroupAction) {
            handleGroupAction((NotificationGroupAction) params, withMessage);
        } else if (params instanceof NotificationGrowthImageFinish) {
            handleGrowthImageFinishAction(((NotificationGrowthImageFinish) params), withMessage);
        } else {
            // The unknown class is only logged; the false that follows still allows a template
            // banner.
            Log.w(TAG, "Unknown params type: " + params.getClass().getSimpleName()
                    + " for notificationType: " + withMessage.getNotificationType());
        }
        // False here means no banner came from params, which lets handleNotification try the
        // template.
        return false;
    }

    // ==================== 账户相关 ====================

    private void handleLevelUp(NotificationLevelUp data, NotificationMessage<?> msg) {
        Log.d(TAG, "Level Up: currentLevel=" + data.getCurrentLevel() + ", goldCoin=" + data.getGoldCoin());
        // The params object itself is the event posted on the dispatcher bus; the other
        // dispatcher-based handlers below follow the same pattern.
        MessageDispatcher.getInstance().post(data);
    }

    private void handleStageUp(NotificationStageUp data, NotificationMessage<?> msg) {
        Log.d(TAG, "Stage Up: nextStepName=" + data.getNextStepName());
        MessageDispatcher.getInstance().post(data);
    }

    private void handleGrowthStageUp(NotificationGrowthStageUp data, NotificationMessage<?> msg) {
        Log.d(TAG, "handleGrowthStageUp: newGrowthStage=" + data.getNewGrowthStage());
        MessageDispatcher.getInstance().post(data);
    }

    // ==================== 互动相关 ====================

    private void handleInvite(NotificationNormalData data, NotificationMessage<?> msg) {
        Log.d(TAG, "Invite: interactivityType=" + data.getInteractivityType()
                + ", companionUserId=" + data.getCompanionUserId());
        MessageDispatcher.getInstance().post(data);
    }

    private void handleMakeoutInvite(NotificationMakeoutData data, NotificationMessage<?> msg) {
        Log.d(TAG, "Makeout Invite: start=" + data.isStart());
        MessageDispatcher.getInstance().post(data);
    }

    private void handleDatingInvite(NotificationDatingData data, NotificationMessage<?> msg) {
        Log.d(TAG, "Dating Invite: interactivityType=" + data.getInteractivityType());
    }

    private void handleSubscribe(NotificationSubscribeData data, NotificationMessage<?> msg) {
        Log.d(TAG, "Subscribe: errorMsg=" + data.getErrorMsg());
    }

    // ==================== 成长相关 ====================

    private void handleExpChange(NotificationExpChange data, NotificationMessage<?> msg) {
        Log.d(TAG, "Exp Change: newLevel=" + data.getNewLevel() + ", newStep=" + data.getNewStep());
        MessageDispatcher.getInstance().post(data);
    }

    // ==================== 聊天相关 ====================

    private void handleChatMessage(Object data, NotificationMessage<?> msg) {
        Log.d(TAG, "Chat Message received");
    }

    private void handleRollEyes(NotificationRollEye data, NotificationMessage<?> msg) {
        // Counts zero for a null list so the log line cannot throw.
        Log.d(TAG, "Roll Eyes: messages count=" + (data.getMessages() != null ? data.getMessages().size() : 0));
        List<ConversationRespVO> messages = data.getMessages();
        if (messages != null) {
            // Each conversation is converted with its own userName and posted as an arrived chat
            // message before any red-dot update.
            for (ConversationRespVO r:messages){
                ChatMessageArrivedEventResolver.post(MessageConverter.convertMessageVO(r, r.getUserName()));
            }
            // Red dots are updated only when the list is non-null, after all messages have been
            // posted.
            updateTempExit(data.getMessages());
        }

    }

    private void updateTempExit(List<ConversationRespVO> data) {
        // Entries that are null or lack a user or group ID are skipped; every other entry marks
        // that user and group pair with a red dot.
        for (ConversationRespVO vo : data) {
            if (vo == null || vo.getUserId() == null || vo.getGroupId() == null) {
                continue;
            }
            TempExitManager.getInstance().updateReddot(vo.getUserId(), vo.getGroupId(), true);
        }
    }

    // ==================== 形象相关 ====================

    private boolean handleChangeBodyImage(NotificationImage data, NotificationMessage<?> msg) {
        Log.d(TAG, "Change Body Image: expression=" + data.getExpression()
                + ", changeMyExpression=" + data.getChangeMyExpression());
        // Posted unconditionally; the banner that follows is limited to the two outfit types.
        MessageDispatcher.getInstance().post(data);
        if (!shouldShowInAppByImageType(msg.getNotificationType())) {
            return false;
        }
        // Converting to an in-app toast reuses its style, image and click rules; for example
        // OUTFIT_FAIL gets the FAIL style and a tap opens the outfit profile for the threadId.
        return handleInAppToast(toInAppToast(data), msg);
    }

    private boolean handleAlbumUpdate(NotificationAlbumUpdate data, NotificationMessage<?> msg) {
        Log.d(TAG, "Album Update: photoNew=" + data.isPhotoNew()
                + ", companionUserId=" + data.getCompanionUserId());
        // Unlike the image branch, nothing is posted for album updates; only the four album and
        // demand-photo types lead to a banner.
        if (!shouldShowInAppByAlbumType(msg.getNotificationType())) {
            return false;
        }
        return handleInAppToast(toInAppToast(data), msg);
    }

    // ==================== 其他 ====================

    private void handleTeamOut(NotificationTeamOut data, NotificationMessage<?> msg) {
        Log.d(TAG, "Team Out: loyalty=" + data.getLoyalty());
    }

    private void handleInitGroup(NotificationGroupBegin data, NotificationMessage<?> msg) {
        Log.d(TAG, "Init Group: groupId=" + data.getGroupId() + ", type=" + data.getType());
        // companionUserId is filled from the message's userId only when the params lack one and
        // that ID is set and differs from the logged-in user.
        if (data.getCompanionUserId() == null
                && msg.getUserId() != null
                && !msg.getUserId().equals(LoginManager.getInstance().getUserId())) {
            data.setCompanionUserId(msg.getUserId());
        }
        // Posted whether or not the companion was filled.
        GroupChangeEventResolver.postChange(data);
    }

    private void handleMoodChange(NotificationMoodChange data, NotificationMessage<?> msg) {
        Log.d(TAG, "Mood Change: mood=" + data.getMood() + ", userId=" + data.getUserId());
        ChatRealityInteractiveEventResolver.postMoodChangeEvent(data);
    }

    private void handleSocialInteractive(NotificationSocialInteractive data, NotificationMessage<?> msg) {
        Log.d(TAG, "Social Interactive: type=" + data.getSocialInteractiveType() + ", userName=" + data.getUserName());
        ChatRealityInteractiveEventResolver.postInteractiveEvent(data);
    }

    private void handleSocialInvite(NotificationSocialInvite data, NotificationMessage<?> msg) {
        // liveGroup 强制邀请直接加入，其余展示邀请浮层
        if ("liveGroup".equals(data.getGroupType()) && Boolean.TRUE.equals(data.getForce())) {
            // Boolean.TRUE.equals treats a null force flag as false, so only an explicit true on a
            // "liveGroup" invite joins directly.
            ChatRealityInviteForceJoinEventResolver.postInviteJoin(data);
            return;
        }
        // All other invites, including a null group type, go to the overlay.
        RealityInviteOverlayManager.getInstance().showInvite(data);
    }

    private void handleVisitHome(NotificationVisitHome data, NotificationMessage<?> msg) {
        MessageDispatcher.getInstance().post(data);
    }

    private void handlePetExcreta(NotificationPetExcreta data, NotificationMessage<?> msg) {
        MessageDispatcher.getInstance().post(data);
    }

    private void handleNewPhotoGenerating(NotificationNewPhotoGenerating data, NotificationMessage<?> msg) {
        AIGenProgressManager.getInstance().beginTimer();
    }

    private boolean handleUgcCharacterCompleted(NotificationUgcCharacterCompleted data, NotificationMessage<?> msg) {
        AIGenProgressManager.getInstance().beginTimer();
        // The banner uses SUCCESS style with no image; its click action first tries the URL and
        // then the pick-a-look route.
        return showBanner(data.getBody(), InAppNotificationManager.Style.SUCCESS, null, buildUgcCompletedClickAction(data));
    }

    private void handleSocialAction(NotificationSocialAction action, NotificationMessage<?> msg) {
        // The lifecycle event is posted first. The type string is then compared with
        // NotificationType constant names, so for example "MINUTE_LEAVE" sets a peer's temporary
        // leave and "MINUTE_BACK" clears it for that group and sender.
        ChatRealitySocialLifecycleEventResolver.postAction(action);
        if (action != null && action.getSocialMessageType() != null) {
            if (NotificationType.MINUTE_LEAVE.name().equals(action.getSocialMessageType())) {
                TempExitManager.getInstance().applyPeerMinuteLeave(action);
            } else if (NotificationType.MINUTE_BACK.name().equals(action.getSocialMessageType())) {
                TempExitManager.getInstance().clearPeerMinuteLeave(action.getGroupId(), action.getSenderId());
            } else if (NotificationType.SOCIAL_USER_LEAVE.name().equals(action.getSocialMessageType())) {
                TempExitManager.getInstance().clearPeerMinuteLeaveIfSender(action.getSenderId());
            }
        }
    }

    /**
     * 社交群组状态提醒 {@link NotificationGroupAction} 触发处理逻辑。
     */
    private void handleGroupAction(NotificationGroupAction action, NotificationMessage<?> msg) {
        // The group status is posted for every action; only the keyboard type with a positive
        // groupId also drives the keyboard relay.
        ChatRealityStatusEventResolver.postGroupStatus(action.getGroupId(), action);

        // 键盘同步：对端键盘状态同步
        if (action != null && "GROUP_STATUS_KEYBOARD".equals(action.getType())
                && action.getGroupId() != null && action.getGroupId() > 0) {
            // A missing kebordShow value counts as hidden.
            SocialChatPeerKeyboardRelay.notifyPeerKeyboard(action.getGroupId(),
                    Boolean.TRUE.equals(action.getKebordShow()));
        }
    }

    private void handleGrowthImageFinishAction(NotificationGrowthImageFinish params, NotificationMessage<?> msg) {
        // The place event is posted before the "my_place" homepage refresh is requested.
        PlaceNotificationEventResolver.post(params);
        HomepageRefreshEventResolver.postRefresh("my_place");
    }

    // ==================== 应用内通知（队列展示） ====================

    private boolean handleInAppToast(NotificationInAppToast data, NotificationMessage<?> msg) {
        // For DEMAND_PHOTO_SUCCESS with extend subFeatureType "interaction_video" the server body
        // is replaced by fixed text. String.valueOf makes a missing key "null", which does not
        // match.
        String body = data.getBody();
        if (NotificationType.DEMAND_PHOTO_SUCCESS.equals(msg.getNotificationType())
                && data.getExtend() != null
                && "interaction_video".equals(String.valueOf(data.getExtend().get("subFeatureType")))) {
            body = "Your video memory is ready.";
        }
        // The click action is built now but runs only on tap, using the type and data captured
        // here.
        return showBanner(body,
                resolveInAppToastStyle(msg.getNotificationType()),
                resolveInAppToastImageUrl(data),
                buildInAppToastClickAction(msg.getNotificationType(), data));
    }

    /**
     * Every CUSTOM_TOAST message is consumed and returns true, even for unrecognised task types.
     * CUSTOM goes through task-specific routes or a banner, and any other type returns false.
     */
    private boolean handleCustom(NotificationCustomToast data, NotificationMessage<?> msg) {
        NotificationType notificationType = msg.getNotificationType();
        if (NotificationType.CUSTOM_TOAST.equals(notificationType)) {
            if (CUSTOM_TOAST_TASK_APP_USAGE_STAGE.equals(data.getTaskType())) {
                handleCustomToastAppUsageStage();
                return true;
            }
            if (CUSTOM_TOAST_TASK_PET_EXCRETA_CLEAN.equals(data.getTaskType())) {
                handleCustomToastPetExcretaClean(data);
                return true;
            }
            if (CUSTOM_TOAST_TASK_BABY_GROWTH_VISUALIZATION_ERROR.equals(data.getTaskType())) {
                // The growth-visualization error skips showBanner and shows a localized FAIL
                // banner for 3000 ms instead of the 2000 ms default.
                InAppNotificationManager.Payload payload = new InAppNotificationManager.Payload(
                        EnjoyApplication.getAppInstance().getString(R.string.growth_visualization_error_tip)
                );
                payload.style = InAppNotificationManager.Style.FAIL;
                payload.durationMs = 3000L;
                InAppNotificationManager.show(payload);
            }
            return true;
        }
        // Types other than CUSTOM return false here, which lets the template fallback decide.
        if (!NotificationType.CUSTOM.equals(notificationType)) {
            return false;
        }
        if (CUSTOM_TASK_ADVANCED_TRAITS.equals(data.getTaskType())) {
            // A null triggerUserId becomes the string "null" before the conversation ID is
            // assembled.
            String conversationId = MessageConverter.assembleConversationId(String.valueOf(data.getTriggerUserId()));
            ChatPlaceOperateEventResolver.postCustom("advanced_trait_lottie", conversationId);
            return true;
        }
        if (CUSTOM_TASK_STORY_CLIPS.equals(data.getTaskType())) {
            // Opens the stories tab with the "CreatedByMe" sub-destination.
            openCreationStudioTab("stories","CreatedByMe");
            return true;
        }
        InAppNotificationManager.Style style = resolveCustomStyle(data);
        // The banner result is ignored and true is returned, so an empty body shows nothing and
        // the template is not tried either.
        showBanner(data.getBody(), style, null, buildCustomClickAction(data));
        return true;
    }

    private boolean handleActivityTaskFinish(NotificationActivityTaskFinish data) {
        // With title "Daily" and description "Win" the text is "Daily: Win". An empty title gives
        // "Win". When both are empty the text is "", showBanner returns false and the template
        // fallback runs.
        String title = TextUtils.isEmpty(data.getFinishTaskTitle()) ? "" : data.getFinishTaskTitle() + ": ";
        String description = data.getFinishTaskDescription() == null ? "" : data.getFinishTaskDescription();
        return showBanner(title + description, InAppNotificationManager.Style.IMAGE, null, this::openTasks);
    }

    private boolean maybeShowTemplateInAppNotification(NotificationMessage<?> msg) {
        // A null message and GROUP_STATUS_FINISH never get a template banner.
        if (msg == null || NotificationType.GROUP_STATUS_FINISH.equals(msg.getNotificationType())) {
            return false;
        }
        NotificationType type = msg.getNotificationType();
        // Custom types are excluded because handleCustom already decides their display.
        if (NotificationType.CUSTOM.equals(type) || NotificationType.CUSTOM_TOAST.equals(type)) {
            return false;
        }
        if (!isMessageForCurrentUser(msg)) {
            return false;
        }

        // The server template text is the banner title, after the same emptiness and placeholder
        // checks that showBanner repeats.
        String content = msg.getTemplate();
        if (!isDisplayableBannerTitle(content)) {
            return false;
        }
        // Only ITEMS_SELL_COMPLETED gets a tap action, which opens the inventory; other template
        // banners have none.
        Runnable onClickAction = NotificationType.ITEMS_SELL_COMPLETED.equals(type) ? this::openInventory : null;
        return showBanner(content, InAppNotificationManager.Style.IMAGE, null, onClickAction);
    }

    private boolean isMessageForCurrentUser(NotificationMessage<?> msg) {
        Long messageUserId = msg.getUserId();
        Long currentUserId = LoginManager.getInstance().getUserId();
        return messageUserId != null && messageUserId.equals(currentUserId);
    }

    /**
     * Examples: null, "" or "   " give false; "{}" gives false; "{user_name}" gives false because
     * the whole trimmed string is one placeholder; "Hi {name}" gives true because the regex must
     * match the entire string.
     */
    private static boolean isDisplayableBannerTitle(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String normalizedText = text.trim();
        if (normalizedText.isEmpty() || "{}".equals(normalizedText)) {
            return false;
        }
        // 排除未替换的占位符模板，如 {name}
        return !normalizedText.matches("^\\{[a-zA-Z_][a-zA-Z0-9_]*\\}$");
    }

    /**
     * Every banner except the growth error goes through here: the title is validated, trimmed, and
     * shown for 2000 ms, and the method returns whatever InAppNotificationManager.show reports.
     */
    private boolean showBanner(String title,
                               InAppNotificationManager.Style style,
                               String imageUrl,
                               Runnable onClick) {
        if (!isDisplayableBannerTitle(title)) {
            return false;
        }
        InAppNotificationManager.Payload payload = new InAppNotificationManager.Payload(title.trim());
        payload.style = style;
        payload.imageUrl = imageUrl;
        payload.onClick = onClick;
        payload.durationMs = 2000L;
        return InAppNotificationManager.show(payload);
    }

    /**
     * Steps run in order: persist the engaged flag, update the cached user info, request a
     * feature-gate refresh, then tell Flutter by route or bridge.
     */
    private void handleCustomToastAppUsageStage() {
        // The preference write is skipped when no application instance exists; the later steps
        // still run.
        if (EnjoyApplication.getAppInstance() != null) {
            SPUtil.put(EnjoyApplication.getAppInstance(), "ifEngaged", true);
        }

        UserInfoVO userInfo = LoginManager.getInstance().getUserInfo();
        // Without cached user info only a warning is logged; the refresh and the Flutter notice
        // still happen.
        if (userInfo != null) {
            userInfo.setAppUsageStage(AppUsageStageEnum.ENGAGED);
            BusinessDataCacheManager.getInstance().setCachedUserInfo(userInfo);
            ChatPlaceOperateEventResolver.post("status_dashboard_refresh", null);
        } else {
            XLog.w(TAG, "FeatureGate unlocked event emitted without cached user info");
        }
        FeatureGateRefreshEventResolver.postRefresh();

        Activity currentActivity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        // On a Flutter screen only the bridge event is sent and no popup route opens.
        if (currentActivity instanceof FlutterBaseActivity) {
            MessageDispatcher.getInstance().postFlutterMessage(
                    new FeatureGateUnlockedEvent(AppUsageStageEnum.ENGAGED.name(), CUSTOM_TOAST_TASK_APP_USAGE_STAGE)
            );
            return;
        }
        // On a live native screen the popup route is launched, and the bridge event is sent only
        // if that launch throws.
        if (currentActivity != null && !currentActivity.isFinishing()) {
            try {
                RouterNav.launchFlutterActivity(currentActivity, "/flutter/feature-gate", null);
            } catch (Exception e) {
                XLog.e(TAG, "Failed to launch FeatureGate popup route, fallback to bridge", e);
                MessageDispatcher.getInstance().postFlutterMessage(
                        new FeatureGateUnlockedEvent(AppUsageStageEnum.ENGAGED.name(), CUSTOM_TOAST_TASK_APP_USAGE_STAGE)
                );
            }
            return;
        }
        // With no usable activity the bridge event is the only signal sent.
        MessageDispatcher.getInstance().postFlutterMessage(
                new FeatureGateUnlockedEvent(AppUsageStageEnum.ENGAGED.name(), CUSTOM_TOAST_TASK_APP_USAGE_STAGE)
        );
    }

    private void handleCustomToastPetExcretaClean(NotificationCustomToast data) {
        // The index, room ID and type are required, and any missing one silently drops the
        // clean-up. The house ID is optional and is passed on as null.
        if (data == null
                || data.getExcretaIndex() == null
                || data.getRoomId() == null
                || TextUtils.isEmpty(data.getExcretaType())) {
            return;
        }
        // An unrecognised type string ends here without any event.
        PetExcretaTypeEnum excretaTypeEnum = parsePetExcretaType(data.getExcretaType());
        if (excretaTypeEnum == null) {
            return;
        }
        PetExcretaCleanEventResolver.post(
                data.getHouseId() != null ? data.getHouseId().longValue() : null,
                data.getRoomId().longValue(),
                data.getExcretaIndex(),
                excretaTypeEnum
        );
    }

    private PetExcretaTypeEnum parsePetExcretaType(String excretaType) {
        if (TextUtils.isEmpty(excretaType)) {
            return null;
        }
        try {
            // Uppercasing with Locale.US keeps the match independent of the device language, so a
            // lower-case value matches the upper-case constant of the same spelling; anything else
            // becomes null.
            return PetExcretaTypeEnum.valueOf(excretaType.toUpperCase(Locale.US));
        } catch (Exception ignored) {
            return null;
        }
    }

    private InAppNotificationManager.Style resolveInAppToastStyle(NotificationType type) {
        // A null type defaults to SUCCESS.
        if (type == null) {
            return InAppNotificationManager.Style.SUCCESS;
        }
        // These four failure types are the only ones styled as FAIL.
        if (NotificationType.ALBUM_PHOTO_FAILED.equals(type)
                || NotificationType.DEMAND_PHOTO_FAILED.equals(type)
                || NotificationType.UGC_TASK_FAILED.equals(type)
                || NotificationType.OUTFIT_FAIL.equals(type)) {
            return InAppNotificationManager.Style.FAIL;
        }
        return InAppNotificationManager.Style.SUCCESS;
    }

    private String resolveInAppToastImageUrl(NotificationInAppToast data) {
        // An empty URL is turned into null so that the banner has no image.
        if (data != null && !TextUtils.isEmpty(data.getImageUrl())) {
            return data.getImageUrl();
        }
        return null;
    }

    private boolean shouldShowInAppByAlbumType(NotificationType type) {
        return NotificationType.ALBUM_PHOTO_SUCCESS.equals(type)
                || NotificationType.ALBUM_PHOTO_FAILED.equals(type)
                || NotificationType.DEMAND_PHOTO_SUCCESS.equals(type)
                || NotificationType.DEMAND_PHOTO_FAILED.equals(type);
    }

    private boolean shouldShowInAppByImageType(NotificationType type) {
        return NotificationType.OUTFIT.equals(type)
                || NotificationType.OUTFIT_FAIL.equals(type);
    }

    /**
     * Copies the six fields that the in-app toast path reads. For null input the toast is empty,
     * its null body fails the title check, and no banner appears.
     */
    private NotificationInAppToast toInAppToast(NotificationAlbumUpdate data) {
        NotificationInAppToast inAppToast = new NotificationInAppToast();
        if (data == null) {
            return inAppToast;
        }
        inAppToast.setBody(data.getBody());
        inAppToast.setImageUrl(data.getImageUrl());
        inAppToast.setUrl(data.getUrl());
        inAppToast.setThreadId(data.getThreadId());
        inAppToast.setTaskType(data.getTaskType());
        inAppToast.setExtend(data.getExtend());
        return inAppToast;
    }

    /**
     * Same copy as the album variant; the two differ only in source class.
     */
    private NotificationInAppToast toInAppToast(NotificationImage data) {
        NotificationInAppToast inAppToast = new NotificationInAppToast();
        if (data == null) {
            return inAppToast;
        }
        inAppToast.setBody(data.getBody());
        inAppToast.setImageUrl(data.getImageUrl());
        inAppToast.setUrl(data.getUrl());
        inAppToast.setThreadId(data.getThreadId());
        inAppToast.setTaskType(data.getTaskType());
        inAppToast.setExtend(data.getExtend());
        return inAppToast;
    }

    /**
     * Priority order: an explicit false success gives FAIL even when itemsScene is
     * "crisis_loyalty"; a null success does not count as failure; only then does "crisis_loyalty"
     * give NORMAL.
     */
    private InAppNotificationManager.Style resolveCustomStyle(NotificationCustomToast data) {
        if (data == null) {
            return InAppNotificationManager.Style.SUCCESS;
        }
        if (Boolean.FALSE.equals(data.getSuccess())) {
            return InAppNotificationManager.Style.FAIL;
        }
        if ("crisis_loyalty".equals(data.getItemsScene())) {
            return InAppNotificationManager.Style.NORMAL;
        }
        return InAppNotificationManager.Style.SUCCESS;
    }

    /**
     * The destination is chosen from the notification type at tap time. Profile routes need a
     * numeric threadId, and unlisted types try the toast URL.
     */
    private Runnable buildInAppToastClickAction(NotificationType type, NotificationInAppToast data) {
        return () -> {
            if (type == null) {
                return;
            }
            switch (type) {
                case ALBUM_PHOTO_SUCCESS:
                case ALBUM_PHOTO_FAILED:
                    openProfileMedia(data == null ? null : data.getThreadId());
                    break;
                case DEMAND_PHOTO_SUCCESS:
                    openProfileCustom(data == null ? null : data.getThreadId());
                    break;
                case DEMAND_PHOTO_FAILED:
                    openCreationStudioTab("moments");
                    break;
                case UGC_TASK_FAILED:
                    // A failed UGC task of type userAvatar opens the user index; other failed
                    // tasks open the creation studio root.
                    if (data != null && CUSTOM_TASK_USER_AVATAR.equals(data.getTaskType())) {
                        openUserIndex();
                        break;
                    }
                    openCreationStudio();
                    break;
                case LOCATION_DECORATE_FINISH:
                case LOCATION_CUSTOMIZE_FINISH:
                    openCreationStudioTab("venues");
                    break;
                case OUTFIT:
                case OUTFIT_FAIL:
                    openProfileOutfit(data == null ? null : data.getThreadId());
                    break;
                default:
                    // If the URL cannot be routed, the tap does nothing.
                    if (data != null) {
                        tryOpenUrl(data.getUrl());
                    }
                    break;
            }
        };
    }

    private Runnable buildCustomClickAction(NotificationCustomToast data) {
        return () -> {
            // A routable extend "url" takes priority and ends the action; only when it is absent
            // or not handled is the task type consulted.
            if (data != null && tryOpenUrl(getExtendString(data.getExtend(), "url"))) {
                return;
            }
            if (data == null) {
                return;
            }
            String taskType = data.getTaskType();
            if (CUSTOM_TASK_PET_OUTFIT.equals(taskType)) {
                // getExtendInt accepts a number or a numeric string. For example 12.0 or "12"
                // opens house 12, while "abc" or a missing key opens nothing.
                Integer petHouseId = getExtendInt(data.getExtend(), "petHouseId");
                if (petHouseId != null) {
                    openOtherHome(petHouseId.longValue());
                }
            } else if (CUSTOM_TASK_UGC_NEW_MUSIC.equals(taskType)) {
                openCreationStudioTab("venues");
            } else if (CUSTOM_TASK_ITEMS_UGC.equals(taskType)) {
                openCreationStudioTab("things");
            }
        };
    }

    private Runnable buildUgcCompletedClickAction(NotificationUgcCharacterCompleted data) {
        return () -> {
            // A routable URL wins. After it, userAvatar tasks stop, and the rest need a numeric
            // threadId and a task type.
            if (data == null || tryOpenUrl(data.getUrl())) {
                return;
            }
            if (CUSTOM_TASK_USER_AVATAR.equals(data.getTaskType())) {
                return;
            }
            Long bizId = parseLong(data.getThreadId());
            if (bizId == null || TextUtils.isEmpty(data.getTaskType())) {
                return;
            }
            Activity activity = getCurrentActivity();
            if (activity == null) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("type", data.getTaskType());
            // For threadId "345" the pick-a-look route receives bizId 345 as a Long along with the
            // task type.
            params.put("bizId", bizId);
            RouterNav.launchFlutterActivity(activity, "/flutter/pick-a-look", params);
        };
    }

    private boolean tryOpenUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return false;
        }
        if (RouteResolver.handleSchemeUrl(activity, url)) {
            return true;
        }
        // 相对路径补全为应用内 scheme 后再尝试
        String curUrl = url;
        // Only one leading slash is removed, so "//a" becomes "/a".
        if (curUrl.startsWith("/")) {
            curUrl = curUrl.substring(1);
        }
        if (curUrl.contains("://")) {
            return false;
        }
        return RouteResolver.handleSchemeUrl(activity, "enjoy://" + curUrl);
    }

    private void openProfileMedia(String characterId) {
        openProfileWithRoute("/flutter/profile/media", characterId);
    }

    private void openProfileCustom(String characterId) {
        openProfileWithRoute("/flutter/profile/custom", characterId);
    }

    private void openProfileOutfit(String characterId) {
        openProfileWithRoute("/flutter/profile/outfit", characterId);
    }

    /**
     * Opens the given Flutter route with a numeric characterId; a null activity or a non-numeric
     * ID such as "abc" does nothing.
     */
    private void openProfileWithRoute(String route, String characterId) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        Long cid = parseLong(characterId);
        if (cid == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("characterId", cid);
        RouterNav.launchFlutterActivity(activity, route, params);
    }

    private void openCreationStudio() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        RouterNav.launchFlutterActivity(
                activity,
                "/flutter/creation-studio",
                buildCreationStudioParams(null)
        );
    }

    private void openCreationStudioTab(String tabName) {
        openCreationStudioTab(tabName, null);
    }

    private void openCreationStudioTab(String tabName, String subDestination) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        RouterNav.launchFlutterActivity(
                activity,
                "/flutter/creation-studio",
                buildCreationStudioParams(tabName, subDestination)
        );
    }

    private Map<String, Object> buildCreationStudioParams(String tabName) {
        return buildCreationStudioParams(tabName, null);
    }

    /**
     * Empty tab and sub-destination values are left out. The cached bar location is added unless
     * it is null or -1, which is treated the same as absent.
     */
    private Map<String, Object> buildCreationStudioParams(String tabName, String subDestination) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(tabName)) {
            params.put("tabName", tabName);
        }
        if (!TextUtils.isEmpty(subDestination)) {
            params.put("subDestination", subDestination);
        }
        Long locationId = BusinessDataCacheManager.getInstance().getBarLocationId();
        if (locationId != null && locationId != -1L) {
            params.put("locationId", locationId);
        }
        return params;
    }

    private void openUserIndex() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        RouterNav.launchFlutterActivity(
                activity,
                "/flutter/user-index",
                null
        );
    }

    private void openInventory() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        RouterNav.launchFlutterActivity(
                activity,
                "/flutter/inventory",
                null
        );
    }

    private void openTasks() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        RouterNav.launchFlutterActivity(
                activity,
                "/flutter/tasks",
                null
        );
    }

    private void openOtherHome(long petHouseId) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        HomePlaceActivity.launch(activity, petHouseId, null, null, null);
    }

    /**
     * Returns null for a finishing or destroyed activity. This check is stricter than the ones in
     * dispatchMailboxPush and handleCustomToastAppUsageStage, which test only isFinishing.
     */
    private Activity getCurrentActivity() {
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    /**
     * Examples: "42" gives 42, while "4.2", " 42" or "" give null because Long.parseLong accepts
     * only a bare integer.
     */
    private Long parseLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Long.parseLong(value);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Non-string values are stringified; for example a Double 3.0 becomes "3.0".
     */
    private String getExtendString(Map<String, Object> extend, String key) {
        if (extend == null || TextUtils.isEmpty(key)) {
            return null;
        }
        Object value = extend.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Numbers are truncated, so 12.7 gives 12. Strings must be plain integers: "12" gives 12,
     * "12.0" gives null. Other value types give null.
     */
    private Integer getExtendInt(Map<String, Object> extend, String key) {
        if (extend == null || TextUtils.isEmpty(key)) {
            return null;
        }
        Object value = extend.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Task-type constants are compared with equals, so matching is case-sensitive and the
     * differing letter cases among them must match the server exactly.
     */
    private static final String CUSTOM_TOAST_TASK_APP_USAGE_STAGE = "APP_USAGE_STAGE";
    private static final String CUSTOM_TOAST_TASK_PET_EXCRETA_CLEAN = "PET_EXCRETA_CLEAN";
    /**
     * Matched exactly against the top-level messageType in handleRawMessageType.
     */
    private static final String MESSAGE_TYPE_MAILBOX = "mailBox";
    private static final String CUSTOM_TOAST_TASK_BABY_GROWTH_VISUALIZATION_ERROR = "BABY_GROWTH_VISUALIZATION_ERROR";
    private static final String CUSTOM_TASK_ADVANCED_TRAITS = "advanced_traits";
    private static final String CUSTOM_TASK_PET_OUTFIT = "pet_outfit";
    private static final String CUSTOM_TASK_UGC_NEW_MUSIC = "ugc_new_music";
    private static final String CUSTOM_TASK_ITEMS_UGC = "items_ugc";
    private static final String CUSTOM_TASK_USER_AVATAR = "userAvatar";
    private static final String CUSTOM_TASK_STORY_CLIPS = "STORY_CLIPS";
}
