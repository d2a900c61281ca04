/*
 * Handles every message the Flutter side sends to native code and turns each one into native work.
 * onReceive reads the message type and hands the message to one handler, which either shows a
 * toast or in-app banner, updates the shared caches (BusinessDataCacheManager,
 * AIGenProgressManager, MusicPlayManager, RightsManager), posts refresh events through the event
 * resolvers, or builds a notification JSON and feeds it to NotificationHandler. A "data_sync"
 * message is split by two names: the section picks the handler and the module names the action
 * (CREATE, UPDATE, ON and so on) that each handler checks. A raw toast can carry underline ranges,
 * and tapping one sends an EToastCallbackTapEvent back to Flutter with the toast and range ids.
 */
package ai.enjoy.business.event.flutter;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.allprogress.AIGenProgressManager;
import ai.enjoy.business.chat.adapter.MessageConverter;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.event.AdjustDoEventResolver;
import ai.enjoy.business.event.BarStyleChangedEventResolver;
import ai.enjoy.business.event.ChatActionButtonRefreshEventResolver;
import ai.enjoy.business.event.ChatLiveTogetherHouseBuildEventResolver;
import ai.enjoy.business.event.ChatMessageUpdateEventResolver;
import ai.enjoy.business.event.ChatPlaceOperateEventResolver;
import ai.enjoy.business.event.ChatUnlockStageEventResolver;
import ai.enjoy.business.event.FloatBarRefreshEventResolver;
import ai.enjoy.business.event.HomepageRefreshEventResolver;
import ai.enjoy.business.event.HouseCompanionsRefreshEventResolver;
import ai.enjoy.business.event.PetInteractEventResolver;
import ai.enjoy.business.event.PetRoomRemoveEventResolver;
import ai.enjoy.business.event.PlaceCompanionsLocalRefreshEventResolver;
import ai.enjoy.business.event.PlaceOperationViewStatusEventResolver;
import ai.enjoy.business.event.VenuesDataSyncRefreshEventResolver;
import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.business.guide.tutorial.TutorialHelper;
import ai.enjoy.business.guide.vo.GuideStepEnum;
import ai.enjoy.business.home.floatbar.FloatBarModel;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.notification.handler.InAppNotificationManager;
import ai.enjoy.business.notification.handler.NotificationHandler;
import ai.enjoy.business.pushguide.PushGuideManager;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.ugc.place.music.MusicPlayManager;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.msgdispatcher.MessageDispatcher;
import ai.enjoy.mgr.msgdispatcher.MessageReceiver;
import ai.enjoy.mgr.msgdispatcher.flutter.MessageDispatcherChannel;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.activity.BatchClaimRewardReqVO;
import ai.enjoy.net.api.common.AiGeneraterFeatureTypeEnum;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.interactivity.InteractivityTypeEnum;
import ai.enjoy.net.api.location.DecorateItemVO;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.api.rights.RightsQuantityDTO;
import ai.enjoy.pages.presenters.tutorial.TutorialModel;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.CommonUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Toast;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * note: 该类处理的都是flutter向native发送过来的消息
 */
public class FlutterMessageReceiver implements MessageReceiver<MessageDispatcherChannel.FlutterMessage> {
    /**
     * Log tag used for every XLog line this receiver writes.
     */
    private static final String TAG = "FlutterMessageReceiver";
    /**
     * Message type whose data carries a bizName and a state string; onReceive routes it to
     * handleStateNotify.
     */
    public static final String MESSAGE_TYPE_STATE_NOTIFY = "state_notify";

    /**
     * Message type whose data holds a "targets" list naming which cached content must be reloaded.
     */
    private static final String TYPE_CONTENT_INVALIDATED = "content_invalidated";
    /**
     * Message type whose data map goes unchanged to PushGuideManager.
     */
    private static final String TYPE_PUSH_GUIDE_REQUESTED = "push_guide_requested";
    /**
     * Message type that builds an in-app notification from style and title fields and hands it to
     * NotificationHandler.
     */
    private static final String TYPE_DEV_NOTIFICATION_PREVIEW = "dev_notification_preview";
    /**
     * Key of the list in a content_invalidated message; its elements are compared against the
     * TARGET_ values below.
     */
    private static final String KEY_TARGETS = "targets";
    /**
     * Target that makes handleContentInvalidated refresh the currency through RightsManager.
     */
    private static final String TARGET_RIGHTS = "rights";
    /**
     * Target that restarts the AI generation timer and refreshes the primary outfit tabs.
     */
    private static final String TARGET_PROFILE_OUTFITS = "profileOutfits";
    
    // common key
    public final static String KEY_USER_ID = "userId";
    /**
     * Keys read from the data maps of several message kinds.
     */
    public final static String KEY_COMPANION_USER_ID = "companionUserId";
    public final static String KEY_BIZ_NAME = "bizName";
    public static final String KEY_STATE = "state";
    public static final String KEY_INTERACTIVITY_TYPE = "interactivityType";
    public static final String KEY_ACTIONABLE_MSG_UNIQ_ID = "actionableMsgUniqId";

    /**
     * State value that, with bizName bazaar_main, can start the tutorial-complete flow.
     */
    public static final String VALUE_STATE_LOAD_FINISH = "load_finish";
    /**
     * The only bizName handleStateNotify acts on; any other name is ignored.
     */
    public static final String VALUE_BAZAAR_MAIN = "bazaar_main";
    
    // toast field
    private static final String E_TOAST_MESSAGE_TOAST = "e_toast";
    /**
     * Toast type shown as a native custom toast, optionally with clickable underlined ranges, and
     * not as an in-app banner.
     */
    private static final String E_TOAST_MESSAGE_TYPE_RAW = "raw";
    private static final String E_TOAST_MESSAGE_TYPE_FAIL = "fail";
    private static final String E_TOAST_MESSAGE_TYPE_SUCCESS = "success";
    private static final String E_TOAST_MESSAGE_TYPE_NORMAL = "normal";
    private static final String E_TOAST_MESSAGE_TYPE_IMAGE_URL = "image_url";
    private static final String E_TOAST_MESSAGE_TYPE_IMAGE = "image";
    private static final String E_TOAST_MESSAGE_TYPE_ORE_IMAGE = "ore_image";
    /**
     * A non-empty toastId together with at least one valid underline range turns a raw toast into
     * a clickable one; the id is sent back to Flutter on tap.
     */
    private static final String KEY_TOAST_ID = "toastId";
    private static final String KEY_UNDERLINE_RANGES = "underlineRanges";
    /**
     * Per-range id sent back to Flutter so it can tell which underlined span was tapped.
     */
    private static final String KEY_CALLBACK_ID = "callbackId";
    /**
     * Start index and length of one underline range, both counted in chars of the toast content.
     */
    private static final String KEY_START = "start";
    private static final String KEY_LENGTH = "length";
    /**
     * Task type and body text of the notification that postOutfitSubmittedNotification builds
     * after an outfit create.
     */
    private static final String OUTFIT_SUBMITTED_TASK_TYPE = "outfit_generation_submitted";
    private static final String OUTFIT_SUBMITTED_TOAST = "Purchased! Fitting in progress.";

    /**
     * A null message is dropped; otherwise the type string picks exactly one handler, and types
     * not listed are only logged.
     */
    @Override
    public void onReceive(MessageDispatcherChannel.FlutterMessage flutterMessage) {
        if (flutterMessage == null) {
            return;
        }
        XLog.tag(TAG).d("Received Flutter message: " + flutterMessage.toString());

        String type = flutterMessage.getType();
        // The string switch needs getType() to be non-null; "navigation" and "data_sync" are
        // matched by literal while the other types use the constants above.
        switch (type) {
            // 处理导航消息
            case "navigation":
                handleNavigation(flutterMessage);
                break;
                
            // 处理数据同步消息
            case "data_sync":
                handleDataSync(flutterMessage);
                break;
            case TYPE_PUSH_GUIDE_REQUESTED:
                handlePushGuideRequested(flutterMessage);
                break;
            case TYPE_CONTENT_INVALIDATED:
                handleContentInvalidated(flutterMessage);
                break;
            case TYPE_DEV_NOTIFICATION_PREVIEW:
                handleDevNotificationPreview(flutterMessage);
                break;
            // flutter 发来的 toast
            case E_TOAST_MESSAGE_TOAST:
                handleEToast(flutterMessage);
                break;
            case MESSAGE_TYPE_STATE_NOTIFY:
                handleStateNotify(flutterMessage);
                break;

            default:
                XLog.tag(TAG).d("Unknown message type: " + type);
        }
    }
    
    // 处理push guide请求
    private void handlePushGuideRequested(MessageDispatcherChannel.FlutterMessage flutterMessage) {
        XLog.tag(TAG).d("Push guide request received: " + flutterMessage.getData());
        PushGuideManager.getInstance().handleGenerationSubmitted(flutterMessage.getData());
    }
    // 处理 toast
    private void handleEToast(MessageDispatcherChannel.FlutterMessage flutterMessage) {
        Map<String, Object> msgData = flutterMessage.getData();
        if (msgData == null) {
            XLog.tag(TAG).w("EToast message type received by Native but data is null ...");
            return;
        }
        String content = CommonUtil.obtainString(msgData, "content");
        if (content == null || content.isEmpty()) {
            XLog.w("EToast message send by flutter content is null or empty");
            return;
        }

        String toastType = CommonUtil.obtainString(msgData, "toastType");
        if (toastType == null) {
            XLog.tag(TAG).w("EToast message send by flutter toastType is null");
            return;
        }
        // A missing toastOnClose key reads as false, so the type switch below decides.
        boolean toastOnClose = CommonUtil.obtainBoolean(msgData, "toastOnClose", false);
        if (toastOnClose) {
            EToast.showSystem(content, Toast.LENGTH_SHORT);
            return;
        }
        // The six styled types become in-app banners; raw becomes a custom toast; any other type
        // is logged and nothing is shown.
        switch (toastType) {
            case E_TOAST_MESSAGE_TYPE_SUCCESS:
            case E_TOAST_MESSAGE_TYPE_NORMAL:
            case E_TOAST_MESSAGE_TYPE_IMAGE_URL:
            case E_TOAST_MESSAGE_TYPE_FAIL:
            case E_TOAST_MESSAGE_TYPE_IMAGE:
            case E_TOAST_MESSAGE_TYPE_ORE_IMAGE:
                showInAppBannerFromFlutter(msgData, content, toastType);
                break;
            case E_TOAST_MESSAGE_TYPE_RAW:
                // Falls back to a plain custom toast when no toastId or no valid range exists; the
                // break skips that fallback once the underlined toast was shown.
                if (showUnderlineToastIfPresent(msgData, content)) {
                    break;
                }
                EToast.showCustom(ActivityLifecycleManager.getInstance().getCurrentActivity(), content, Toast.LENGTH_SHORT);
                break;
            default:
                XLog.tag(TAG).w("EToast message send by flutter with a illegal type " + toastType);
        }
    }

    /**
     * Returns true only after it has shown a toast. It needs a non-empty toastId and at least one
     * range that passes parseUnderlineRanges; otherwise it shows nothing and returns false so the
     * caller shows the plain text.
     */
    private boolean showUnderlineToastIfPresent(Map<String, Object> msgData, String content) {
        String toastId = CommonUtil.obtainString(msgData, KEY_TOAST_ID);
        if (toastId == null || toastId.isEmpty()) {
            return false;
        }
        // Ranges are checked against the content length here, so every setSpan below stays inside
        // the string.
        List<ToastUnderlineRange> ranges = parseUnderlineRanges(msgData.get(KEY_UNDERLINE_RANGES), content.length());
        if (ranges.isEmpty()) {
            return false;
        }

        // Ranges are neither merged nor checked for overlap; each one adds its own pair of spans
        // in list order.
        SpannableString spannable = new SpannableString(content);
        for (ToastUnderlineRange range : ranges) {
            final int start = range.start;
            // End is exclusive: start 4 with length 5 covers chars 4 to 8 and gives end 9.
            final int end = range.start + range.length;
            spannable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Both spans share the same bounds; the click span captures toastId and this range's
            // callbackId so each tap reports its own range.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    MessageDispatcher.getInstance().postFlutterMessage(
                            new EToastCallbackTapEvent(toastId, range.callbackId));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Draws the linked text white and underlined instead of the default link
                    // colour.
                    ds.setColor(Color.WHITE);
                    ds.setUnderlineText(true);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The styled text goes to the same custom toast used for plain raw toasts, on the current
        // activity.
        EToast.showCustom(ActivityLifecycleManager.getInstance().getCurrentActivity(), spannable, Toast.LENGTH_SHORT);
        return true;
    }

    /**
     * Flutter lists arrive as untyped List and Map objects, so the casts are checked with
     * instanceof first and the warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    private List<ToastUnderlineRange> parseUnderlineRanges(Object underlineRanges, int contentLength) {
        List<ToastUnderlineRange> ranges = new ArrayList<>();
        if (!(underlineRanges instanceof List)) {
            return ranges;
        }

        List<Object> rawRanges = (List<Object>) underlineRanges;
        for (Object item : rawRanges) {
            if (!(item instanceof Map)) {
                continue;
            }
            // Only String keys are copied, so the map can be read with the String-keyed CommonUtil
            // helpers; entries under other key types are dropped.
            Map<Object, Object> rawMap = (Map<Object, Object>) item;
            Map<String, Object> rangeMap = new HashMap<>();
            for (Map.Entry<Object, Object> entry : rawMap.entrySet()) {
                if (entry.getKey() instanceof String) {
                    rangeMap.put((String) entry.getKey(), entry.getValue());
                }
            }
            String callbackId = CommonUtil.obtainString(rangeMap, KEY_CALLBACK_ID);
            // A missing start or length reads as -1, which the check below rejects.
            int start = CommonUtil.obtainInt(rangeMap, KEY_START, -1);
            int length = CommonUtil.obtainInt(rangeMap, KEY_LENGTH, -1);
            // Keeps a range only if it has a non-empty callbackId, start >= 0, length > 0 and ends
            // within the content. For "Tap here" (length 8), start 4 length 4 passes, while start
            // 5 length 4 reaches 9 and is logged and skipped.
            if (callbackId == null || callbackId.isEmpty() || start < 0 || length <= 0 || start + length > contentLength) {
                XLog.tag(TAG).w("Invalid toast underline range from Flutter: " + rawMap);
                continue;
            }
            ranges.add(new ToastUnderlineRange(start, length, callbackId));
        }
        return ranges;
    }

    /**
     * Holder for one range that passed validation; the click span keeps a reference to it.
     */
    private static class ToastUnderlineRange {
        final int start;
        final int length;
        final String callbackId;

        ToastUnderlineRange(int start, int length, String callbackId) {
            this.start = start;
            this.length = length;
            this.callbackId = callbackId;
        }
    }

    /**
     * Builds the banner payload from the message: style comes from the toast type, imageUrl is
     * read only for image_url, and duration and render delay are copied when present.
     */
    private void showInAppBannerFromFlutter(Map<String, Object> msgData, String content, String toastType) {
        InAppNotificationManager.Payload payload = new InAppNotificationManager.Payload(content);
        payload.style = resolveInAppStyle(toastType);
        if (E_TOAST_MESSAGE_TYPE_IMAGE_URL.equals(toastType)) {
            payload.imageUrl = CommonUtil.obtainString(msgData, "imageUrl");
        }
        // Only a positive duration replaces the payload's own default; zero, negative or missing
        // leave it as the Payload constructor set it.
        Long durationMs = CommonUtil.obtainLong(msgData, "durationMs");
        if (durationMs != null && durationMs > 0) {
            payload.durationMs = durationMs;
        }
        // Unlike duration, any present render delay is copied, including zero or a negative
        // number.
        Long renderDelayMs = CommonUtil.obtainLong(msgData, "renderDelayMs");
        if (renderDelayMs != null) {
            payload.renderDelayMs = renderDelayMs;
        }
        InAppNotificationManager.show(payload);
    }

    /**
     * Maps each styled toast type to its banner style. Any other string falls back to NORMAL; from
     * handleEToast only the six listed types reach this method.
     */
    private static InAppNotificationManager.Style resolveInAppStyle(String toastType) {
        if (E_TOAST_MESSAGE_TYPE_NORMAL.equals(toastType)) {
            return InAppNotificationManager.Style.NORMAL;
        }
        if (E_TOAST_MESSAGE_TYPE_SUCCESS.equals(toastType)) {
            return InAppNotificationManager.Style.SUCCESS;
        }
        if (E_TOAST_MESSAGE_TYPE_FAIL.equals(toastType)) {
            return InAppNotificationManager.Style.FAIL;
        }
        if (E_TOAST_MESSAGE_TYPE_IMAGE.equals(toastType)) {
            return InAppNotificationManager.Style.IMAGE;
        }
        if (E_TOAST_MESSAGE_TYPE_ORE_IMAGE.equals(toastType)) {
            return InAppNotificationManager.Style.ORE_IMAGE;
        }
        if (E_TOAST_MESSAGE_TYPE_IMAGE_URL.equals(toastType)) {
            return InAppNotificationManager.Style.IMAGE_URL;
        }
        return InAppNotificationManager.Style.NORMAL;
    }

    /**
     * Reads "url" from the data map and asks RouterNav to open it from the current activity.
     */
    private void handleNavigation(MessageDispatcherChannel.FlutterMessage flutterMessage) {
        String url = (String) flutterMessage.getData().get("url");
        XLog.tag(TAG).d("Navigate to: " + url);
        RouterNav.navWithUrl(ActivityLifecycleManager.getInstance().getCurrentActivity(), url);
    }
    
    /**
     * Reads moduleName (the action), sectionName (the data area) and an optional userId, then lets
     * the section choose the handler; sections not listed fall to default and do nothing.
     */
    private void handleDataSync(MessageDispatcherChannel.FlutterMessage flutterMessage) {
        String moduleName = (String) flutterMessage.getData().get("moduleName");
        String sectionName = (String) flutterMessage.getData().get("sectionName");
        // obtainLong is used instead of a cast, so the id is read through CommonUtil rather than
        // required to be a Long.
        Long userId = CommonUtil.obtainLong(flutterMessage.getData(), "userId");

        XLog.tag(TAG).d("Data sync: " + moduleName + " | " + sectionName + " | " + userId);

        // Each handler below compares dsfme itself and ignores actions it does not know.
        DataSyncFlutterModuleEnum dsfme = DataSyncFlutterModuleEnum.fromName(moduleName);
        DataSyncFlutterSectionEnum dsfse = DataSyncFlutterSectionEnum.fromName(sectionName);
        switch (dsfse) {
            case AVATAR:
                handleAvatarDataSync(dsfme);
                break;
            case MAIN_LOOK:
                handleMainLookDataSync(dsfme);
                break;
            case CHARACTER:
                handleCharacterDataSync(dsfme, userId);
                break;
            case VENUE:
                handleVenueDataSync(dsfme, flutterMessage.getData());
                break;
            case HOME:
                handleHomeDataSync(dsfme, flutterMessage.getData());
                break;
            case VENUE_STYLE:
                handleBarStyle(dsfme, flutterMessage.getData());
                break;
            case STAGE:
                handleStageDataSync(dsfme, flutterMessage.getData());
                break;
            case OUTFIT:
                handleOutfitDataSync(dsfme, flutterMessage.getData());
                break;
            case MUSIC:
                handleMusicDataSync(dsfme);
                break;
            case GENDER:
                handleGenderDataSync(dsfme);
                break;
            case BABY:
                handleBabyDataSync(dsfme, flutterMessage.getData());
                break;
            case ADULT:
                handleAdultDataSync(dsfme, userId);
                break;
            case USER_SOCIAL:
            case AUTOPILOT:
            case SEE_OTHER_USERS:
                // The three social switches share one handler, which needs the section to know
                // which user flag to set.
                handleSocialSettingsDataSync(dsfse, dsfme);
                break;
            default:
                break;
        }
    }

    /**
     * CREATE starts the generation timer, refreshes the my_crew homepage and the float bar, then,
     * with a userId, refreshes the chat action button. FINALIZE hides the chat, removes the pet
     * room and refreshes my_place. Other actions do nothing.
     */
    private void handleBabyDataSync(DataSyncFlutterModuleEnum dsfme, Map<String, Object> flutterData) {
        Long userId = CommonUtil.obtainLong(flutterData, "userId");
        if (DataSyncFlutterModuleEnum.CREATE.equals(dsfme)) {
            // 1. begin time
            AIGenProgressManager.getInstance().beginTimer();
            // 2. postRefresh
            HomepageRefreshEventResolver.postRefresh("my_crew");
            // 3. postRefresh
            FloatBarRefreshEventResolver.postRefresh();
            // 4. postRefresh
            if (userId != null) {
                ChatActionButtonRefreshEventResolver.post(userId);
                // The three chat events below run only when Flutter names the actionable message,
                // and all target the conversation id built from the user id.
                String actionableMsgUniqId = CommonUtil.obtainString(flutterData, KEY_ACTIONABLE_MSG_UNIQ_ID);
                if (!TextUtils.isEmpty(actionableMsgUniqId)) {
                    ChatMessageUpdateEventResolver.postUpdate(
                            3,
                            MessageConverter.assembleConversationId(String.valueOf(userId)),
                            actionableMsgUniqId);
                    ChatMessageUpdateEventResolver.postUpdateLoadingMessage(
                            MessageConverter.assembleConversationId(String.valueOf(userId)), false, userId, null
                    );
                    // Adds a system message whose text is the COPARENT finish title, built with an
                    // empty extra argument.
                    ChatMessageUpdateEventResolver.postAddSystemMessage(
                            MessageConverter.assembleConversationId(String.valueOf(userId)),
                            MessageConverter.getInteractiveShowTitleWithFinish(EnjoyApplication.getAppInstance(), ChatInteractiveType.COPARENT, "")
                    );
                }
            }
        } else if (DataSyncFlutterModuleEnum.FINALIZE.equals(dsfme)) {
            //1. 解散
            ChatPlaceOperateEventResolver.postPlaceChatCustom("chat_hide", null, MessageConverter.assembleConversationId(String.valueOf(userId)));
            PetRoomRemoveEventResolver.postDelayWithForce(userId, 1000L);
            //2. 刷新place的数据
            HomepageRefreshEventResolver.postRefresh("my_place");
        }
    }

    /**
     * CREATE runs the same first three steps as a baby create and then refreshes the chat action
     * button for userId; there are no actionable-message steps and other actions do nothing.
     */
    private void handleAdultDataSync(DataSyncFlutterModuleEnum dsfme, Long userId) {
        if (DataSyncFlutterModuleEnum.CREATE.equals(dsfme)) {
            // 1. begin time
            AIGenProgressManager.getInstance().beginTimer();
            // 2. postRefresh
            HomepageRefreshEventResolver.postRefresh("my_crew");
            // 3. postRefresh
            FloatBarRefreshEventResolver.postRefresh();
            // 4. postRefresh
            ChatActionButtonRefreshEventResolver.post(userId);
        }
    }

    /**
     * On UPDATE the user info is fetched again and the avatar URL from the result goes into
     * FloatBarModel; a null result or an error leaves the float bar as it was.
     */
    private void handleGenderDataSync(DataSyncFlutterModuleEnum dsfme) {
        if (DataSyncFlutterModuleEnum.UPDATE.equals(dsfme)) {
            BusinessDataCacheManager.getInstance().refreshUserInfo(new DataCallback<UserInfoVO>() {
                @Override
                public void onSuccess(UserInfoVO result) {
                    if (result != null) {
                        FloatBarModel.updateAvatarUrl(result.getAvatar());
                    }
                }

                @Override
                public void onError(int code, String message) {

                }
            });
        }
    }

    /**
     * 处理用户社交设置相关的数据同步
     * 更新本地用户信息
     *
     * @param dsfse 数据同步部分枚举（USER_SOCIAL、AUTOPILOT 或 SEE_OTHER_USERS）
     * @param dsfme 操作类型（ON 或 OFF）
     */
    private void handleSocialSettingsDataSync(DataSyncFlutterSectionEnum dsfse, DataSyncFlutterModuleEnum dsfme) {
        // Runs for USER_SOCIAL, AUTOPILOT and SEE_OTHER_USERS only; each branch changes the cached
        // user info object in place and skips the change when no user is cached.
        XLog.tag(TAG).d("handleSocialSettingsDataSync: section=%s | action=%s", dsfse.name(), dsfme.name());

        if (DataSyncFlutterSectionEnum.USER_SOCIAL.equals(dsfse)) {
            if (BusinessDataCacheManager.getInstance().getCachedUserInfo() != null) {
                // Social is set on only when the action is ON and the stand is completed: ON with
                // getStandCompleted false stores false, and OFF always stores false.
                BusinessDataCacheManager.getInstance().getCachedUserInfo()
                    .setUserSocial(DataSyncFlutterModuleEnum.ON.equals(dsfme) && BusinessDataCacheManager.getInstance().getCachedUserInfo().getStandCompleted());
            }
            // Posted even when no user is cached, so the social limit refresh does not depend on
            // the cache update above.
            PlaceCompanionsLocalRefreshEventResolver.postRefreshSocialLimit();
        } else if (DataSyncFlutterSectionEnum.AUTOPILOT.equals(dsfse)) {
            if (BusinessDataCacheManager.getInstance().getCachedUserInfo() != null) {
                // Any action other than ON, OFF included, stores false.
                BusinessDataCacheManager.getInstance().getCachedUserInfo()
                    .setAutopilot(DataSyncFlutterModuleEnum.ON.equals(dsfme));
            }
        } else if (DataSyncFlutterSectionEnum.SEE_OTHER_USERS.equals(dsfse)) {
            if (BusinessDataCacheManager.getInstance().getCachedUserInfo() != null) {
                BusinessDataCacheManager.getInstance().getCachedUserInfo()
                    .setSeeOtherUsers(DataSyncFlutterModuleEnum.ON.equals(dsfme));
            }
        }
    }

    /**
     * Only CREATE acts, and it only starts the generation progress timer.
     */
    private void handleAvatarDataSync(DataSyncFlutterModuleEnum dsfme) {
        if (DataSyncFlutterModuleEnum.CREATE.equals(dsfme)) {
            // 1. begin time
            AIGenProgressManager.getInstance().beginTimer();
        }
    }

    /**
     * On UPDATE the user info is refetched first; the three refresh events are posted only from
     * onSuccess, so they follow a completed refetch, and on error nothing is posted.
     */
    private void handleMainLookDataSync(DataSyncFlutterModuleEnum dsfme) {
        if (DataSyncFlutterModuleEnum.UPDATE.equals(dsfme)) {
            // 1. update local data
            BusinessDataCacheManager.getInstance().refreshUserInfo(new DataCallback<UserInfoVO>() {
                @Override
                public void onSuccess(UserInfoVO result) {
                    // 2. postRefresh
                    FloatBarRefreshEventResolver.postRefresh();
                    // 3. postRefresh
                    HomepageRefreshEventResolver.postRefresh("my_crew");
                    // 4. postRefresh place
                    ChatPlaceOperateEventResolver.post(
                            "status_dashboard_refresh", null);
                }

                @Override
                public void onError(int code, String message) {

                }
            });
        }
    }

    /**
     * FINALIZE removes the companionAvatar loading entry for the user, when one is given, and
     * reports the creation event whether or not a userId was present. CREATE, ADD and DELETE
     * refresh my_crew and the float bar; other actions are ignored.
     */
    private void handleCharacterDataSync(DataSyncFlutterModuleEnum dsfme, Long userId) {
        if (DataSyncFlutterModuleEnum.FINALIZE.equals(dsfme)) {
            // 1. remove loading
            if (userId != null) {
                AIGenProgressManager.getInstance().removeLoading(
                        userId, AiGeneraterFeatureTypeEnum.companionAvatar, null);
            }
            // 2. 上报创建成功事件
            AdjustDoEventResolver.postAdjustEvent("createPublicCompanionSuccess");
        } else if (DataSyncFlutterModuleEnum.CREATE.equals(dsfme)
                || DataSyncFlutterModuleEnum.ADD.equals(dsfme)
                || DataSyncFlutterModuleEnum.DELETE.equals(dsfme)) {
            // 1. postRefresh 主页
            HomepageRefreshEventResolver.postRefresh("my_crew");
            // 2. postRefresh 首页
            FloatBarRefreshEventResolver.postRefresh();
        }
    }

    /**
     * CREATE, ADD and DELETE refresh my_place and the venue data; ADD and DELETE also update the
     * place view's added state. UPDATE and other actions do nothing.
     */
    private void handleVenueDataSync(DataSyncFlutterModuleEnum dsfme, Map<String, Object> flutterData) {
        if (DataSyncFlutterModuleEnum.CREATE.equals(dsfme)
                || DataSyncFlutterModuleEnum.ADD.equals(dsfme)
                || DataSyncFlutterModuleEnum.DELETE.equals(dsfme)) {
            // 1. postRefresh 主页
            HomepageRefreshEventResolver.postRefresh("my_place");
            // 2. postRefresh place
            Long locationId = CommonUtil.obtainLong(flutterData, "locationId");
            Long userLocationId = CommonUtil.obtainLong(flutterData, "userLocationId");
            // Both ids are posted as read, so either may be null when Flutter leaves it out.
            VenuesDataSyncRefreshEventResolver.postRefresh(locationId, userLocationId);
            // 3. 添加或删除时刷新 place view 状态
            if (locationId != null
                    && (DataSyncFlutterModuleEnum.ADD.equals(dsfme)
                    || DataSyncFlutterModuleEnum.DELETE.equals(dsfme))) {
                // The flag is true for ADD and false for DELETE; CREATE never reaches this call,
                // and a missing locationId skips it.
                PlaceOperationViewStatusEventResolver.postVenueAddedStatus(
                        locationId, DataSyncFlutterModuleEnum.ADD.equals(dsfme));
            }
        }
    }

    /**
     * CREATE, DELETE and ADD refresh my_place; only ADD tells chat the house was built and allows
     * relocation.
     */
    private void handleHomeDataSync(DataSyncFlutterModuleEnum dsfme, Map<String, Object> flutterData) {

        if (DataSyncFlutterModuleEnum.CREATE.equals(dsfme)
                || DataSyncFlutterModuleEnum.DELETE.equals(dsfme)
                || DataSyncFlutterModuleEnum.ADD.equals(dsfme)
        ) {
            // 1. postRefresh 主页
            HomepageRefreshEventResolver.postRefresh("my_place");

            if (DataSyncFlutterModuleEnum.ADD.equals(dsfme)) {
                // 2. 通知chat界面house已建立
                String interactivityType = CommonUtil.obtainString(flutterData, KEY_INTERACTIVITY_TYPE);
                // The house-built event is sent only when Flutter gives an interactivity type; it
                // is resolved with fromType before posting.
                if (interactivityType != null) {
                    ChatLiveTogetherHouseBuildEventResolver.post(
                            0L, InteractivityTypeEnum.Companion.fromType(interactivityType));
                }
                // 3. 允许 relocate
                HouseCompanionsRefreshEventResolver.postRefreshHouseDetailCanRelocate(true);
                PetInteractEventResolver.postUpdateCanPetRelocate(true);
            }
        }
    }

    /**
     * On UPDATE with a non-empty map, the "decorates" value is turned into a typed list, stored in
     * the cache, and a bar style refresh is posted for the cached bar location.
     */
    private void handleBarStyle(DataSyncFlutterModuleEnum  dsfme, Map<String, Object>  flutterData) {
        if (DataSyncFlutterModuleEnum.UPDATE.equals(dsfme)) {
            if (flutterData == null || flutterData.isEmpty()) {
                return;
            }
            Object decoratesObj = flutterData.get("decorates");
            ArrayList<DecorateItemVO> decorateStyleList = null;
            // The channel delivers plain lists and maps, so the value is written to JSON and read
            // back with the app's Gson as ArrayList<DecorateItemVO>. A missing key serialises to
            // "null", which Gson reads back as null, and that null is stored. On a parse error the
            // cache is left unchanged, and the bar style event is still posted afterwards.
            try {
                Gson gson = RetrofitAPIManager.getInstance().createGson();
                Type decoratesType = new TypeToken<ArrayList<DecorateItemVO>>() {}.getType();
                decorateStyleList = gson.<ArrayList<DecorateItemVO>>fromJson(gson.toJson(decoratesObj),decoratesType);
                BusinessDataCacheManager.getInstance().setDecorateStyleList(decorateStyleList);
            } catch (Exception e) {
                XLog.tag(TAG).e("handleBarStyle: ", e);
            }

            // post event
            BarStyleChangedEventResolver.postRefresh(BusinessDataCacheManager.getInstance().getBarUserLocationId());
        }
    }

    /**
     * Only UNLOCK acts; userId and the resolved interactivity type are posted even when null.
     */
    private void handleStageDataSync(DataSyncFlutterModuleEnum  dsfme, Map<String, Object>  flutterData) {
        if (DataSyncFlutterModuleEnum.UNLOCK.equals(dsfme)) {
            Long userId = CommonUtil.obtainLong(flutterData, "userId");
            // Resolved with fromType like the other lookups. A missing key gives a null type.
            String interactivityType = CommonUtil.obtainString(flutterData, KEY_INTERACTIVITY_TYPE);
            InteractivityTypeEnum interactivityTypeEnum = interactivityType != null
                    ? InteractivityTypeEnum.Companion.fromType(interactivityType)
                    : null;
            ChatUnlockStageEventResolver.post(userId, interactivityTypeEnum);
        }
    }

    /**
     * On CREATE it starts the progress timer, shows an "outfit submitted" notification, then picks
     * which outfit tabs to refresh from the interactivity type; other actions do nothing.
     */
    private void handleOutfitDataSync(DataSyncFlutterModuleEnum dsfme, Map<String, Object> flutterData) {
        if (DataSyncFlutterModuleEnum.CREATE.equals(dsfme)) {
            AIGenProgressManager.getInstance().beginTimer();
            postOutfitSubmittedNotification();

            // The data map may be null here, so the type is read only when a map exists.
            String interactivityType = flutterData != null
                    ? CommonUtil.obtainString(flutterData, KEY_INTERACTIVITY_TYPE)
                    : null;
            // A missing or empty type, or one fromType maps to null, matches the first check, so
            // only the place tabs refresh. OUTFIT and CLOTHING_OUTFIT do the same. Pet and baby
            // outfit types refresh the pet tabs and the place tabs. Any other resolved type
            // refreshes neither.
            if (shouldRefreshPrimaryOutfitTabGridsAfterOutfitCreate(interactivityType)) {
                ChatPlaceOperateEventResolver.post(
                        "outfit_primary_tabs_refresh", null);
            } else if (shouldRefreshPrimaryPetOutfitTabGridsAfterOutfitCreate(interactivityType)) {
                PetInteractEventResolver.postOperation(
                        "pet_outfit_primary_tabs_refresh", null);
                ChatPlaceOperateEventResolver.post(
                        "outfit_primary_tabs_refresh", null);
            }
        }
    }

    /**
     * Targets are checked one by one, so {"targets":["rights","profileOutfits"]} both refreshes
     * the currency and refreshes the outfit tabs.
     */
    private void handleContentInvalidated(MessageDispatcherChannel.FlutterMessage flutterMessage) {
        Map<String, Object> data = flutterMessage.getData();
        if (data == null) {
            XLog.tag(TAG).w("handleContentInvalidated: data is null");
            return;
        }
        if (containsTarget(data, TARGET_RIGHTS)) {
            RightsManager.getInstance().refreshCurrency(null);
        }
        if (containsTarget(data, TARGET_PROFILE_OUTFITS)) {
            AIGenProgressManager.getInstance().beginTimer();
            ChatPlaceOperateEventResolver.post(
                    "outfit_primary_tabs_refresh", null);
        }
    }

    /**
     * Returns true only if the targets value is a List with an element equal to the given string;
     * non-string elements never match, and a missing or non-list value gives false.
     */
    private boolean containsTarget(Map<String, Object> data, String target) {
        Object targetsObj = data.get(KEY_TARGETS);
        if (!(targetsObj instanceof List)) {
            return false;
        }
        List<?> targets = (List<?>) targetsObj;
        for (Object each : targets) {
            if (target.equals(each)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for a missing or empty type, for a type that fromType maps to null, and for
     * OUTFIT or CLOTHING_OUTFIT.
     */
    private boolean shouldRefreshPrimaryOutfitTabGridsAfterOutfitCreate(String interactivityType) {
        if (interactivityType == null || interactivityType.isEmpty()) {
            return true;
        }
        InteractivityTypeEnum ite = InteractivityTypeEnum.Companion.fromType(interactivityType);
        if (ite == null) {
            return true;
        }
        return ite == InteractivityTypeEnum.OUTFIT
                || ite == InteractivityTypeEnum.CLOTHING_OUTFIT;
    }

    /**
     * Called only after the check above returned false, so its null and empty branches matter only
     * when it is called elsewhere; for resolved types it accepts the pet and baby outfit kinds.
     */
    private boolean shouldRefreshPrimaryPetOutfitTabGridsAfterOutfitCreate(String interactivityType) {
        if (interactivityType == null || interactivityType.isEmpty()) {
            return true;
        }
        InteractivityTypeEnum ite = InteractivityTypeEnum.Companion.fromType(interactivityType);
        if (ite == null) {
            return true;
        }
        return ite == InteractivityTypeEnum.PET_OUTFIT
                || ite == InteractivityTypeEnum.PET_CLOTHING_OUTFIT
                || ite == InteractivityTypeEnum.BABY_OUTFIT
                || ite == InteractivityTypeEnum.BABY_CLOTHING_OUTFIT;
    }

    /**
     * Builds a CUSTOM notification map for the logged-in user, serialises it with Gson and passes
     * the JSON to a new NotificationHandler. Nothing is shown when no user is logged in.
     */
    private void postOutfitSubmittedNotification() {
        Long userId = LoginManager.getInstance().getUserId();
        if (userId == null) {
            XLog.tag(TAG).w("postOutfitSubmittedNotification: userId is null, skip");
            return;
        }

        // The same timestamp is used as notificationId and addTime.
        long currentTimeMillis = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("body", OUTFIT_SUBMITTED_TOAST);
        params.put("taskType", OUTFIT_SUBMITTED_TASK_TYPE);
        params.put("success", true);

        Map<String, Object> notificationMap = new HashMap<>();
        notificationMap.put("notificationId", currentTimeMillis);
        notificationMap.put("notificationType", "CUSTOM");
        notificationMap.put("status", "waiting");
        notificationMap.put("channel", "CONVERSATION");
        notificationMap.put("template", "");
        notificationMap.put("addTime", currentTimeMillis);
        notificationMap.put("rewind", false);
        notificationMap.put("userId", userId);
        notificationMap.put("params", params);

        new NotificationHandler().handleNotification(new Gson().toJson(notificationMap));
    }

    /**
     * Builds a notification like postOutfitSubmittedNotification, but its type and params come
     * from the message's notificationType, style and title. A null data map or no logged-in user
     * skips it.
     */
    private void handleDevNotificationPreview(MessageDispatcherChannel.FlutterMessage flutterMessage) {
        Map<String, Object> data = flutterMessage.getData();
        if (data == null) {
            return;
        }
        Long userId = LoginManager.getInstance().getUserId();
        if (userId == null) {
            XLog.tag(TAG).w("handleDevNotificationPreview: userId is null, skip");
            return;
        }

        String style = CommonUtil.obtainString(data, "style");
        String title = CommonUtil.obtainString(data, "title");
        String notificationType = resolvePreviewNotificationType(data, style);
        Map<String, Object> params = buildPreviewParams(notificationType, title);

        Map<String, Object> notificationMap = new HashMap<>();
        long currentTimeMillis = System.currentTimeMillis();
        notificationMap.put("notificationId", currentTimeMillis);
        notificationMap.put("notificationType", notificationType);
        notificationMap.put("status", "waiting");
        notificationMap.put("channel", "CONVERSATION");
        notificationMap.put("template", "");
        notificationMap.put("addTime", currentTimeMillis);
        notificationMap.put("rewind", false);
        notificationMap.put("userId", userId);
        notificationMap.put("params", params);

        new NotificationHandler().handleNotification(new Gson().toJson(notificationMap));
    }

    /**
     * A non-empty notificationType in the data wins. Otherwise the style is matched ignoring case:
     * "FAIL" gives UGC_TASK_FAILED, "normal" CUSTOM, "image" ACTIVITY_TASK_FINISH, and anything
     * else, null included, LOCATION_DECORATE_FINISH.
     */
    private String resolvePreviewNotificationType(Map<String, Object> data, String style) {
        String notificationType = CommonUtil.obtainString(data, "notificationType");
        if (notificationType != null && !notificationType.isEmpty()) {
            return notificationType;
        }
        if ("fail".equalsIgnoreCase(style)) {
            return "UGC_TASK_FAILED";
        }
        if ("normal".equalsIgnoreCase(style)) {
            return "CUSTOM";
        }
        if ("image".equalsIgnoreCase(style)) {
            return "ACTIVITY_TASK_FINISH";
        }
        return "LOCATION_DECORATE_FINISH";
    }

    /**
     * The body is the title, or a fixed preview text when the title is null or empty. An explicit
     * notificationType with no case here gets the LOCATION_DECORATE_FINISH params while keeping
     * its own type name in the map.
     */
    private Map<String, Object> buildPreviewParams(String notificationType, String title) {
        Map<String, Object> params = new HashMap<>();
        String body = title == null || title.isEmpty() ? "Dev in-app notification preview" : title;
        switch (notificationType) {
            case "CUSTOM":
                params.put("itemsScene", "crisis_loyalty");
                params.put("body", body);
                params.put("taskType", "dev_preview");
                params.put("success", true);
                break;
            case "ACTIVITY_TASK_FINISH":
                params.put("userActivityTaskRecordId", 1);
                params.put("finishTaskTitle", "Dev");
                params.put("finishTaskDescription", body);
                break;
            case "UGC_TASK_FAILED":
                params.put("body", body);
                params.put("taskType", "companionAvatar");
                params.put("threadId", "1");
                break;
            case "LOCATION_DECORATE_FINISH":
            default:
                params.put("body", body);
                params.put("taskType", "ugcNewLocation");
                params.put("threadId", "1");
                break;
        }
        return params;
    }

    /**
     * ON enables music and OFF disables it; other actions leave the player alone. The cached
     * user's music flag is then set from the player's state, so it follows the player even when
     * the action was neither ON nor OFF.
     */
    private void handleMusicDataSync(DataSyncFlutterModuleEnum  dsfme) {
        if (DataSyncFlutterModuleEnum.ON.equals(dsfme)) {
            MusicPlayManager.getInstance().setDisableMusic(false);
        } else if (DataSyncFlutterModuleEnum.OFF.equals(dsfme)) {
            MusicPlayManager.getInstance().setDisableMusic(true);
        }
        if (BusinessDataCacheManager.getInstance().getCachedUserInfo() != null) {
            BusinessDataCacheManager.getInstance().getCachedUserInfo().setMusic(!MusicPlayManager.getInstance().isDisableMusic());
        }
        // Refetches user info with no callback, so the result is not awaited before the BGM event
        // below is posted.
        BusinessDataCacheManager.getInstance().refreshUserInfo(null);
        // post event 更新背景音乐
        ChatPlaceOperateEventResolver.post("bgm_music_update", null);
    }

    /**
     * Needs a data map with both bizName and state; a missing one is logged as an error and the
     * message is dropped.
     */
    private void handleStateNotify(MessageDispatcherChannel.FlutterMessage flutterMessage) {
        if (flutterMessage.getData() == null) {
            XLog.tag(TAG).e("handleStateNotify: data is null");
            return;
        }
        String bizName = CommonUtil.obtainString(flutterMessage.getData(), KEY_BIZ_NAME);
        String state = CommonUtil.obtainString(flutterMessage.getData(), KEY_STATE);

        if (bizName == null || state == null) {
            XLog.tag(TAG).e("handleStateNotify: bizName or state is null");
            return;
        }

        switch (bizName) {
            case VALUE_BAZAAR_MAIN:
                handleBazaarState(state);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the tutorial-complete flow only when the bazaar reports load_finish while the guide
     * is at the BAZAAR_FIRST step; other states or steps do nothing.
     */
    private void handleBazaarState(String state) {
        if (VALUE_STATE_LOAD_FINISH.equals(state)) {
            // check state
            if (GuideStepEnum.BAZAAR_FIRST.equals(GuideManager.getInstance().getGuideStep())) {
                doTutorialCompleteDialog(ActivityLifecycleManager.getInstance().getCurrentActivity());
            }
        }
    }

    // 领取完奖励完成教程
    private void doTutorialCompleteDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        GlobalLoadingHelper.showLoading(activity, true);
        // 批量领取home和coffeeshop的奖励
        TutorialModel model = new TutorialModel();
        BatchClaimRewardReqVO reqVO = new BatchClaimRewardReqVO();
        List<LocationTypeEnum> locationTypeEnums = new ArrayList<>();
        locationTypeEnums.add(LocationTypeEnum.MyHome);
        locationTypeEnums.add(LocationTypeEnum.CoffeeShop);
        reqVO.setLocationTypeEnums(locationTypeEnums);

        model.batchClaimTutorialReward(reqVO, new DataCallback<RightsQuantityDTO>() {
            @Override
            public void onSuccess(RightsQuantityDTO result) {
                GlobalLoadingHelper.hideLoading();
                // The cached currency is updated from the claim result before the completion flow
                // starts.
                RightsManager.getInstance().updateCachedCurrency(result);
                // 进入教程完成流程
                TutorialHelper.tutorialCompleteFlow(activity, null, null);
            }

            @Override
            public void onError(int code, String message) {
                GlobalLoadingHelper.hideLoading();
            }
        });
    }

}
