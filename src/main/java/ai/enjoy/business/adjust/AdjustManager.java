/*
 * Singleton that starts the Adjust attribution SDK, reports app events, purchases and Play Store
 * subscriptions to it, and turns incoming deep links into in-app navigation. initAdjustSDK
 * configures and starts the SDK once, guarded by isInited, and points the session, event and
 * attribution listeners back at this same instance and at AdjustAttributionSyncManager.
 * handleDeepLink is the entry point for links: app-link hosts are routed by URL path and also
 * resolved and passed to the SDK, while other URIs are routed by host. doHandleDeepLink sends that
 * key to one handler per route. Handlers parse ids from the caller's string map, often start
 * network requests whose callbacks open pages, and call RouteResolver.handleFallback when a route
 * cannot finish.
 */
package ai.enjoy.business.adjust;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.FlutterBaseActivity;
import ai.enjoy.business.chat.FromSourceInfo;
import ai.enjoy.business.chat.groupchat.GroupChatManager;
import ai.enjoy.business.chat.reality.handler.RealityInviteHandler;
import ai.enjoy.business.event.AdjustDoEventResolver;
import ai.enjoy.business.event.flutter.BazaarFeedEvent;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.msgdispatcher.MessageDispatcher;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.VoidCallback;
import ai.enjoy.net.api.common.IntimacyStepEnum;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.UserSocialInviteReasonEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.BizResultVO;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.conversation.ChatRoleEnum;
import ai.enjoy.net.api.conversation.UserStartInteractivityReqVO;
import ai.enjoy.net.api.conversation.UserStartInteractivityRespVO;
import ai.enjoy.net.api.cultivation.LiveGroupVO;
import ai.enjoy.net.api.cultivation.ShareDecodeReqVO;
import ai.enjoy.net.api.cultivation.ShareDecodeVO;
import ai.enjoy.net.api.cultivation.UGCApiService;
import ai.enjoy.net.api.interactivity.InteractivityApiService;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;
import ai.enjoy.net.api.interactivity.InteractivityTypeEnum;
import ai.enjoy.net.api.invite.InviteApiService;
import ai.enjoy.net.api.invite.UserInviteVO;
import ai.enjoy.net.api.invite.UserRedeemHomeReqVO;
import ai.enjoy.net.api.invite.UserRedeemReqVO;
import ai.enjoy.net.api.location.LocationApiService;
import ai.enjoy.net.api.location.PetLocationDTO;
import ai.enjoy.net.api.location.PetLocationReqVO;
import ai.enjoy.net.api.login.UserInfoOfLoginVO;
import ai.enjoy.net.api.story.StoryApiService;
import ai.enjoy.net.api.story.UserTemplateRelationshipVO;
import ai.enjoy.net.api.user.CompanionTypeEnum;
import ai.enjoy.net.api.user.InviteUserSocialVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.BarPlaceActivity;
import ai.enjoy.pages.HomePlaceActivity;
import ai.enjoy.pages.HomepageActivity;
import ai.enjoy.pages.VenuesActivity;
import ai.enjoy.pages.route.RouteResolver;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.CommonUtil;
import ai.enjoy.utils.DeviceTerritoryUtil;
import ai.enjoy.utils.EnjoyBuildConfig;
import ai.enjoy.utils.SPUtil;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustDeeplink;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustLinkResolution;
import com.adjust.sdk.AdjustPlayStoreSubscription;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnGoogleAdIdReadListener;
import com.elvishew.xlog.XLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * AdjustSDK管理类
 */
public class AdjustManager {

    /**
     * SharedPreferences key for the running count of voice messages sent. It is read and written
     * only by postVoiceSendEvent, and that method stops counting once the stored value passes 100.
     */
    private static final String SP_KEY_VOICE_MSG_SEND_COUNT = "voice_msg_send_count";
    private static final String TAG = "AdjustManager";

    /**
     * Set only at the end of initAdjustSDK, so a second call returns early. It is a plain field
     * with no locking, so the guard assumes calls come from a single thread.
     */
    private boolean isInited = false;

    /**
     * 事件解析器
     */
    private AdjustDoEventResolver eventResolver;

    /**
     * Private so that the only instance is the one built by Holder. It creates the event resolver
     * and registers AdjustDoEvent with it, so that event type is known to the resolver before
     * anything else uses it.
     */
    private AdjustManager() {
        eventResolver = new AdjustDoEventResolver();
        eventResolver.register(AdjustDoEventResolver.AdjustDoEvent.class);
    }

    /**
     * Holder idiom: the JVM loads Holder and builds INSTANCE on the first getInstance call, so
     * construction is lazy and happens once without explicit locking.
     */
    private static class Holder {
        private static final AdjustManager INSTANCE = new AdjustManager();
    }

    public static AdjustManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 初始化AdjustSDK
     */
    public void initAdjustSDK(Context context) {
        // Repeated calls log and return without touching the SDK, so a context or user id passed
        // later is not applied.
        if (isInited) {
            XLog.tag(TAG).d("initAdjustSDK: already inited");
            return;
        }
        // The app token follows isDebug, while the environment follows isDebugOrStage. A stage
        // build therefore uses the release token against the sandbox environment.
        String appToken = EnjoyBuildConfig.isDebug() ? "YOUR_ADJUST_APP_TOKEN_DEBUG" : "YOUR_ADJUST_APP_TOKEN";
        String environment = EnjoyBuildConfig.isDebugOrStage() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        config.setLogLevel(EnjoyBuildConfig.isDebug() ? LogLevel.VERBOSE : LogLevel.WARN);
        config.enableCostDataInAttribution();
        // The external device id is the logged-in user's id at init time, turned into a string. If
        // init runs before login, that value is whatever getUserId returns then, and this method
        // does not update it later.
        config.setExternalDeviceId(String.valueOf(LoginManager.getInstance().getUserId()));
        // All four tracking listeners are method references on the singleton, which is the same
        // object as this one, so callbacks only log through XLog.
        config.setOnSessionTrackingSucceededListener(AdjustManager.getInstance()::onSessionTrackingSucceeded);
        config.setOnSessionTrackingFailedListener(AdjustManager.getInstance()::onSessionTrackingFailed);
        config.setOnEventTrackingSucceededListener(AdjustManager.getInstance()::onEventTrackingSucceeded);
        config.setOnEventTrackingFailedListener(AdjustManager.getInstance()::onEventTrackingFailed);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // Each attribution update is logged and then handed to
                // AdjustAttributionSyncManager tagged "listener", which lets that manager tell
                // pushed attribution apart from attribution it requested itself.
                XLog.tag(TAG).d("onAttributionChanged: %s", attribution == null ? "null" : attribution.toString());
                AdjustAttributionSyncManager.getInstance().onAttributionReceived(attribution, "listener");
            }
        });
        // The config must be complete before initSdk, because every listener and option above is
        // set on it first.
        Adjust.initSdk(config);
        // The advertising id is read asynchronously and only logged. Nothing else in this class
        // stores it.
        Adjust.getGoogleAdId(context, new OnGoogleAdIdReadListener() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                XLog.tag(TAG).d("onGoogleAdIdRead: %s", googleAdId);
            }
        });
        // Attribution is requested only after initSdk, so the SDK is running when the sync manager
        // asks for the current value.
        AdjustAttributionSyncManager.getInstance().requestCurrentAttribution();
        isInited = true;
    }

    /**
     * Counts voice messages in SharedPreferences and fires milestone events. For example, a stored
     * 10 becomes 11, new11reply is tracked and 11 is saved. A stored 100 becomes 101, no event
     * fires and 101 is saved. From then on the early return stops all further writes, so each
     * milestone can fire only once per install.
     */
    public void postVoiceSendEvent(Context context) {
        int val = SPUtil.getInt(context, SP_KEY_VOICE_MSG_SEND_COUNT, 0);
        if (val > 100) {
            return;
        }

        // The increment happens before the checks, so the milestone compared against is the count
        // that includes the current message.
        val++;
        if (val == 11) {
            // 发送11条语音消息事件
            commonEvent(AdjustEventType.new11reply);
        } else if (val == 21) {
            // 发送21条语音消息事件
            commonEvent(AdjustEventType.new21reply);
        } else if (val == 50) {
            // 发送50条语音消息事件
            commonEvent(AdjustEventType.new50reply);
        } else if (val == 100) {
            // 发送100条语音消息事件
            commonEvent(AdjustEventType.new100reply);
        }
        // 更新发送消息的次数
        SPUtil.put(context, SP_KEY_VOICE_MSG_SEND_COUNT, val);
    }

    /**
     * 发送普通Adjust事件
     */
    public void commonEvent(AdjustEventType eventType) {
        XLog.tag(TAG).d("commonEvent: eventType=%s, eventToken=%s, userId=%s", eventType.name(), eventType.getEventToken(), String.valueOf(LoginManager.getInstance().getUserId()));
        // The event token comes from the enum constant, and a userId callback parameter is
        // attached so server callbacks can be matched to the user at send time.
        AdjustEvent event = new AdjustEvent(eventType.getEventToken());
        event.addCallbackParameter("userId", String.valueOf(LoginManager.getInstance().getUserId()));
        Adjust.trackEvent(event);
    }

    /**
     * 发送购买事件
     */
    public void purchaseEvent(String featureId, String price, String currency) {
        XLog.tag(TAG).d("purchaseEvent: featureId=%s, price=%s, currency=%s, userId=%s",
                String.valueOf(featureId),
                String.valueOf(price),
                String.valueOf(currency),
                String.valueOf(LoginManager.getInstance().getUserId()));
        // Every purchase is reported under the single AllPurchases token; featureId is what tells
        // the products apart.
        AdjustEvent event = new AdjustEvent(AdjustEventType.AllPurchases.getEventToken());
        event.addCallbackParameter("userId", String.valueOf(LoginManager.getInstance().getUserId()));
        event.addCallbackParameter("featureId", featureId);
        // Null price and currency are sent as empty strings so the callback parameters stay
        // strings.
        event.addCallbackParameter("price", price == null ? "" : price);
        event.addCallbackParameter("currency", currency == null ? "" : currency);
        // Revenue is set only when price parses as a double. A null or non-numeric price, for
        // example "4,99", throws NumberFormatException; the exception is logged and the event is
        // still tracked without revenue.
        try {
            event.setRevenue(Double.parseDouble(price == null ? "" : price), currency == null ? "" : currency);
        } catch (NumberFormatException e) {
            XLog.tag(TAG).e("purchaseEvent: ", e);
        }
        Adjust.trackEvent(event);
    }

    /**
     * 发送Adjust订阅事件
     */
    public void subscriptionEvent(Long priceMicros, String displayPrice, String currency, String sku, String orderId, String signature, String purchaseToken, long purchaseTime) {
        // Prefers the display price over the caller's micros. With displayPrice "4.99" the micros
        // become 4990000 whatever priceMicros holds.
        Long translatedPriceMicros = normalizeSubscriptionPrice(displayPrice, priceMicros);
        XLog.tag(TAG).d("subscriptionEvent: priceMicros=%s | displayPrice=%s | currency=%s | sku=%s | orderId=%s | signature=%s | purchaseToken=%s | purchaseTime=%s | userId=%s",
                String.valueOf(translatedPriceMicros),
                String.valueOf(displayPrice),
                String.valueOf(currency),
                String.valueOf(sku),
                String.valueOf(orderId),
                String.valueOf(signature),
                // 不在日志中输出购买凭证
                purchaseToken == null ? "null" : "***",
                String.valueOf(purchaseTime),
                String.valueOf(LoginManager.getInstance().getUserId()));
        // A null normalized price becomes 0 micros, and a null currency defaults to "USD". The
        // sku, order id, signature and purchase token are passed through as given.
        AdjustPlayStoreSubscription subscription = new AdjustPlayStoreSubscription(
                translatedPriceMicros == null ? 0L : translatedPriceMicros,
                currency == null ? "USD" : currency, sku, orderId, signature, purchaseToken);
        subscription.setPurchaseTime(purchaseTime);
        subscription.addCallbackParameter("userId", String.valueOf(LoginManager.getInstance().getUserId()));
        subscription.addCallbackParameter("featureId", sku);
        subscription.addCallbackParameter("price", translatedPriceMicros == null ? "" : String.valueOf(translatedPriceMicros));
        // displayPrice is sent as given when present; otherwise it is rebuilt from priceMicros, so
        // the two parameters agree in the common case.
        subscription.addCallbackParameter("displayPrice", normalizeDisplayPrice(displayPrice, priceMicros));
        Adjust.trackPlayStoreSubscription(subscription);
    }

    /**
     * Converts a decimal display string to micros, falling back to priceMicros. For " 4.991234567
     * ", trimming and shifting six places gives 4991234.567, and rounding DOWN gives 4991234. A
     * negative value, or a string BigDecimal cannot parse such as one with a currency symbol,
     * returns priceMicros, which may be null.
     */
    private Long normalizeSubscriptionPrice(String displayPrice, Long priceMicros) {
        if (!TextUtils.isEmpty(displayPrice)) {
            try {
                BigDecimal price = new BigDecimal(displayPrice.trim());
                if (price.signum() >= 0) {
                    // movePointRight(6) multiplies by one million exactly, and setScale with DOWN
                    // drops any fraction of a micro instead of rounding up.
                    return price.movePointRight(6).setScale(0, RoundingMode.DOWN).longValue();
                }
            } catch (Exception ignored) {
            }
        }
        return priceMicros;
    }

    /**
     * Returns the display price as given, or derives it from micros. Null micros with an empty
     * display price returns "", which keeps the callback parameter non-null.
     */
    private String normalizeDisplayPrice(String displayPrice, Long priceMicros) {
        if (!TextUtils.isEmpty(displayPrice)) {
            return displayPrice;
        }
        if (priceMicros == null) {
            return "";
        }
        // Dividing by one million always ends in a finite decimal, so the scale-less divide cannot
        // throw. For example, 4990000 gives "4.99" and 5000000 gives "5".
        return BigDecimal.valueOf(priceMicros)
                .divide(BigDecimal.valueOf(1_000_000L))
                .toPlainString();
    }

    /**
     * 用户登录后设置全局参数（如userId）
     */
    public void onUserLogin() {
        // Sets userId as a global callback parameter, so it rides on every later SDK callback on
        // top of the per-event userId added in commonEvent and purchaseEvent.
        Adjust.addGlobalCallbackParameter("userId", String.valueOf(LoginManager.getInstance().getUserId()));
    }

    /**
     * 用户退出登录后移除全局参数
     */
    public void onUserLogout() {
        // Must pair with onUserLogin, or events sent after logout keep carrying the previous
        // user's id.
        Adjust.removeGlobalCallbackParameter("userId");
    }

    // 事件监听回调
    public void onSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
        XLog.tag(TAG).d("onSessionTrackingSucceeded: %s", sessionSuccessResponseData == null ? "" : sessionSuccessResponseData.message);
    }

    public void onSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
        XLog.tag(TAG).e("onSessionTrackingFailed: %s", sessionFailureResponseData == null ? "" : sessionFailureResponseData.message);
    }

    public void onEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
        XLog.tag(TAG).d("onEventTrackingSucceeded: token=%s, message=%s",
                eventSuccessResponseData == null ? "" : eventSuccessResponseData.eventToken,
                eventSuccessResponseData == null ? "" : eventSuccessResponseData.message);
    }

    public void onEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
        XLog.tag(TAG).e("onEventTrackingFailed: %s",
                eventFailureResponseData == null ? "" : eventFailureResponseData.eventToken,
                eventFailureResponseData == null ? "" : eventFailureResponseData.message);
    }

    // ---------------------adjust deeplink------------------------------------
    // 支持的深链路径
    // /homeDetail?id={}&shareUserId={} 打开home/detail页面，并且调用redeemFromHomeLink
    // /ugcVenues?locationId={} 打开场馆详情页，需要locationId
    // googleLogin 无入参，拉起google授权登录界面
    // /goods?goodId={goodId}  其中goodId为货物id
    // /avatar?code={invite_code}&userId={userId}
    // /baby?houseId={}&roomId={}&id={petId}
    // /customPhoto?companionId={companionId}
    // /feed?id={feedId}
    // /landing/storyClips?storyTemplateId={templateId}

    public boolean handleDeepLink(Context context, Uri deeplinkUri, Map<String, String> map) {
        // A null URI is reported as unhandled, and the caller decides what to do next.
        if (deeplinkUri == null) {
            return false;
        }

        final String host = deeplinkUri.getHost();
        // App-link hosts return true even when no route matched, because the fallback page is
        // opened here in that case.
        if (isAdjustAppLink(host)) {
            if (!doHandleDeepLink(context, deeplinkUri, map)) {
                RouteResolver.handleFallback(context, deeplinkUri);
            }
            // Link resolution runs after local routing and asynchronously. The resolved URI goes
            // to Adjust.processDeeplink with the application context, so the callback does not
            // hold the caller's activity, and attribution is requested again because a processed
            // link can change it.
            AdjustLinkResolution.resolveLink(deeplinkUri.toString(), new String[]{
                    "enjoylabs.go.link",
                    "enjoydevlabs.go.link"
            }, new AdjustLinkResolution.AdjustLinkResolutionCallback() {
                @Override
                public void resolvedLinkCallback(Uri resolvedLinkUri) {
                    Adjust.processDeeplink(new AdjustDeeplink(resolvedLinkUri), context.getApplicationContext());
                    AdjustAttributionSyncManager.getInstance().requestCurrentAttribution();
                }
            });
            return true;
        }
        // For URIs on other hosts, the route result goes straight back to the caller, with no
        // fallback and no SDK processing.
        return doHandleDeepLink(context, deeplinkUri, map);
    }

    private boolean doHandleDeepLink(Context context, Uri deeplinkUri, Map<String, String> map) {
        if (deeplinkUri == null) {
            return false;
        }

        final String uriHost = deeplinkUri.getHost();
        final String uriPath = deeplinkUri.getPath();
        String keyPath = uriHost;
        if (isAdjustAppLink(uriHost)) {
            keyPath = uriPath;
        }
        if (TextUtils.isEmpty(keyPath)) {
            return false;
        }
        // Paths begin with a slash, so it is stripped to make keys such as "landing/storyClips"
        // match the case labels.
        if (keyPath.startsWith("/")) {
            keyPath = keyPath.substring(1);
        }

        switch (keyPath) {
            case "coffeeBarChat":
                return handleBarPlaceRoute(context, deeplinkUri, map);
            case "feed":
                return handleBazaarFeedRoute(context, map);
            case "customPhoto":
            case "publicPhoto":
            case "outfit":
                return handlePhotoRoute(context, keyPath, map);
            case "landing/storyClips":
            case "share_story":
                return handleStoryRoute(context, map);
            case "purchase_redeem":
                return handlePurchaseRedeemRoute(context, map);
            case "group_invite":
                return handleGroupInvite(context, deeplinkUri, map);
            case "petOutfit":
                return handlePetOutfitRoute(context, map);
            case "socialPhotoInvite":
                return handlePhotoInviteRoute(context, deeplinkUri, map);
            case "googleLogin":
                return handleGoogleLoginRoute(context);
            case "homeDetail":
                return handleHomeDetailRoute(context, keyPath, map);
            case "whiteList":
                return handleWhiteListRoute(context, keyPath, map);
            case "ugcVenues":
                return handleVenueRoute(context, keyPath, map);
            case "goods":
                return handleGoodsRoute(context, keyPath, map);
            case "avatar":
                return handleAvatarRoute(context, deeplinkUri, map);
            case "baby":
                return handleBabyMeetRoute(context, deeplinkUri, map);
            // "highlight" shares the default branch, so it shows the same "not supported" toast
            // and log as any unknown key, then returns false.
            case "highlight":
            default:
                EToast.show(UIUtil.getActivity(context), String.format("doHandleDeepLink: keyPath=%s is not supported now", keyPath), Toast.LENGTH_SHORT);
                XLog.tag(TAG).d("doHandleDeepLink: keyPath=%s is not supported now", keyPath);
                break;
        }

        return false;
    }

    /**
     * Only these two exact hosts count as app links; subdomains and case variants do not match.
     */
    private boolean isAdjustAppLink(String uriHost) {
        return "enjoylabs.go.link".equals(uriHost) || "enjoydevlabs.go.link".equals(uriHost);
    }

    /**
     * Starts Google sign-in from the best available activity, trying the caller's activity first
     * and the current foreground activity second. Returns true once sign-in has started; a
     * successful login needs no action here.
     */
    private boolean handleGoogleLoginRoute(Context context) {
        Activity activity = UIUtil.getActivity(context);
        if (!UIUtil.isActivityActive(activity)) {
            activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        }
        if (!UIUtil.isActivityActive(activity)) {
            XLog.tag(TAG).e("handleGoogleLoginRoute: no active activity");
            return false;
        }
        final Activity targetActivity = activity;
        LoginManager.getInstance().startGoogleSignIn(activity, true, new LoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfoOfLoginVO userInfo) {

            }

            @Override
            public void onLoginFailed(int errorCode, String errorMessage) {
                // The activity may finish while sign-in is running, so it is checked before
                // posting and again on the UI thread, because it can be destroyed between the two
                // checks.
                if (!UIUtil.isActivityActive(targetActivity)) {
                    return;
                }
                final String finalErrorMessage = errorMessage;
                final Activity liveActivity = targetActivity;
                liveActivity.runOnUiThread(() -> {
                    if (UIUtil.isActivityActive(liveActivity)) {
                        EToast.showCustom(liveActivity, finalErrorMessage, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
        return true;
    }

    /**
     * Returns true at once. Navigation waits for the bar location cache to be filled, then opens
     * the native "coffeebar" page, and falls back to the default route if that page is not handled
     * or the cache load fails.
     */
    private boolean handleBarPlaceRoute(Context context, Uri deeplinkUri, Map<String, String> map) {
        BusinessDataCacheManager.getInstance().ensureBarLocationInfo(new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if (!RouteResolver.handleNativePage(context, "coffeebar", "", map)) {
                    RouteResolver.handleFallback(context, deeplinkUri);
                }
            }

            @Override
            public void onError(int code, String message) {
                XLog.tag(TAG).e(message);
                RouteResolver.handleFallback(context, deeplinkUri);
            }
        });
        return true;
    }

    /**
     * Needs a numeric "id". For example, "42" opens feed 42, while "abc" or a missing id logs and
     * returns false before any activity check.
     */
    private boolean handleBazaarFeedRoute(Context context, Map<String, String> map) {
        if (map == null) {
            return false;
        }
        String feedsIdStr = map.get("id");
        if (TextUtils.isEmpty(feedsIdStr)) {
            XLog.tag(TAG).e("handleBazaarFeedRoute: feedsId is empty");
            return false;
        }
        Long feedsId;
        try {
            feedsId = Long.parseLong(feedsIdStr);
        } catch (Exception e) {
            XLog.tag(TAG).e("handleBazaarFeedRoute: invalid feedsId=%s", feedsIdStr);
            return false;
        }

        Activity activity = UIUtil.getActivity(context);
        // Checks the context's own activity rather than resolveAliveActivity; openBazaarFeed
        // re-resolves it later on the main thread.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            XLog.tag(TAG).e("handleBazaarFeedRoute: activity is unavailable");
            return false;
        }

        openBazaarFeed(activity, feedsId);
        return true;
    }

    /**
     * customPhoto/publicPhoto/outfit
     *
     * @param context 上下文
     * @param map     参数映射
     * @return 是否处理成功
     */
    private boolean handlePhotoRoute(Context context, String keyPath, Map<String, String> map) {
        // Opens a Flutter profile sub-page for a companion, where the route key picks the page:
        // publicPhoto goes to media, customPhoto to custom, and outfit to outfit.
        if (map == null) {
            return false;
        }

        String target = "/flutter/profile";
        if ("publicPhoto".equals(keyPath)) {
            target = "/flutter/profile/media";
        } else if ("customPhoto".equals(keyPath)) {
            target = "/flutter/profile/custom";
        } else if ("outfit".equals(keyPath)) {
            target = "/flutter/profile/outfit";
        }

        // companionId is required and must parse as a long. It is passed to Flutter under the name
        // "characterId", so the key the Flutter page reads differs from the link parameter.
        String companionId = map.get("companionId");
        if (TextUtils.isEmpty(companionId)) {
            return false;
        }
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("characterId", Long.parseLong(companionId));
        } catch (Exception e) {
            XLog.tag(TAG).e("handlePhotoRoute: ", e);
            return false;
        }
        RouterNav.launchFlutterActivity(UIUtil.getActivity(context), target, params);
        return true;
    }

    /**
     * Looks up the user's link to a story template on the server. An in-progress story opens its
     * detail page by storyId; otherwise the start page for the template opens. Returns true as
     * soon as the request is queued, and shows errors later as toasts.
     */
    private boolean handleStoryRoute(Context context, Map<String, String> map) {
        if (map == null) {
            return false;
        }

        String storyTemplateIdStr = map.get("storyTemplateId");
        if (TextUtils.isEmpty(storyTemplateIdStr)) {
            XLog.tag(TAG).e("handleStoryRoute: storyTemplateId is empty");
            return false;
        }
        Integer storyTemplateId;
        try {
            storyTemplateId = Integer.parseInt(storyTemplateIdStr);
        } catch (Exception e) {
            XLog.tag(TAG).e("handleStoryRoute: invalid storyTemplateId=%s", storyTemplateIdStr);
            return false;
        }

        // resolveAliveActivity prefers the current foreground activity, so the request is tied to
        // whatever screen is on top, which may not be the context's own activity.
        Activity activity = resolveAliveActivity(UIUtil.getActivity(context));
        if (activity == null) {
            XLog.tag(TAG).e("handleStoryRoute: activity is unavailable");
            return false;
        }

        StoryApiService storyApiService = RetrofitAPIManager.getInstance().provideClientApi(StoryApiService.class);
        storyApiService.getUserTemplateRelationship(storyTemplateId).enqueue(new Callback<BaseResponse<UserTemplateRelationshipVO>>() {
            @Override
            public void onResponse(Call<BaseResponse<UserTemplateRelationshipVO>> call, Response<BaseResponse<UserTemplateRelationshipVO>> response) {
                // A missing body, a failed business result or null data all count as failure. The
                // server message is shown when there is a body, and "response failed" when there
                // is none.
                BaseResponse<UserTemplateRelationshipVO> baseResponse = response.body();
                if (baseResponse == null || !baseResponse.isSuccess() || baseResponse.getData() == null) {
                    String errMsg = baseResponse == null ? "response failed" : baseResponse.getMessage();
                    XLog.tag(TAG).e("handleStoryRoute: getUserTemplateRelationship failed, %s", errMsg);
                    EToast.showCustom(activity, errMsg, Toast.LENGTH_SHORT);
                    return;
                }

                // Resolved again because the network round trip can outlast the activity picked
                // before the request.
                Activity liveActivity = resolveAliveActivity(activity);
                if (liveActivity == null) {
                    XLog.tag(TAG).e("handleStoryRoute: activity is unavailable after relationship request");
                    return;
                }

                UserTemplateRelationshipVO relationship = baseResponse.getData();
                // inProgress is three-valued: TRUE needs a storyId, FALSE opens the template start
                // page, and null is treated as invalid content.
                if (Boolean.TRUE.equals(relationship.getInProgress())) {
                    Integer storyId = relationship.getStoryId();
                    if (storyId == null) {
                        XLog.tag(TAG).e("handleStoryRoute: in-progress relationship missing storyId, templateId=%s", storyTemplateId);
                        EToast.showCustom(liveActivity, "invalid share content", Toast.LENGTH_SHORT);
                        return;
                    }
                    openStoryDetail(liveActivity, storyId);
                } else if (Boolean.FALSE.equals(relationship.getInProgress())) {
                    openStoryStart(liveActivity, storyTemplateId);
                } else {
                    XLog.tag(TAG).e("handleStoryRoute: relationship missing inProgress, templateId=%s", storyTemplateId);
                    EToast.showCustom(liveActivity, "invalid share content", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<UserTemplateRelationshipVO>> call, Throwable t) {
                XLog.tag(TAG).e("handleStoryRoute: getUserTemplateRelationship network failed, %s", t.getMessage());
                EToast.showCustom(activity, "network error", Toast.LENGTH_SHORT);
            }
        });
        return true;
    }

    private void openStoryDetail(Activity activity, int storyId) {
        Map<String, Object> params = new HashMap<>();
        params.put("storyId", storyId);
        RouterNav.launchFlutterActivity(activity, "/flutter/story/detail", params);
    }

    private void openStoryStart(Activity activity, int storyTemplateId) {
        Map<String, Object> params = new HashMap<>();
        params.put("storyTemplateId", storyTemplateId);
        RouterNav.launchFlutterActivity(activity, "/iap/story/start", params);
    }

    /**
     * 处理礼包码兑换deepLink
     */
    private boolean handlePurchaseRedeemRoute(Context context, Map<String, String> map) {
        // Needs a non-empty "code" and an alive activity. The redeem screen is launched through
        // runOnMainThread so it works when called off the UI thread; the code is passed through
        // without checks.
        if (map == null) {
            return false;
        }

        String codeStr = map.get("code");
        if (TextUtils.isEmpty(codeStr)) {
            XLog.tag(TAG).e("handlePurchaseRedeemRoute: code is empty");
            return false;
        }

        Activity activity = resolveAliveActivity(UIUtil.getActivity(context));
        if (activity == null) {
            XLog.tag(TAG).e("handlePurchaseRedeemRoute: activity is unavailable");
            return false;
        }

        ThreadUtil.runOnMainThread(() -> HomepageActivity.launchPurchaseRedeem(activity, codeStr));

        return true;
    }

    /**
     * Joins a group from shareContent and then opens its place chat. It takes the set of groups
     * the user is already in, joins, refreshes again, and treats the first group missing from that
     * set as the new one. Any failure along the chain falls back to the default route.
     */
    private boolean handleGroupInvite(Context context, Uri deeplinkUri, Map<String, String> map) {
        if (map == null) {
            return false;
        }

        // An empty shareContent shows a toast posted to the main thread, because the toast needs a
        // Looper, and returns false.
        String shareContent = map.get("shareContent");
        if (TextUtils.isEmpty(shareContent)) {
            ThreadUtil.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "invalid share content", Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }

        // 先刷新群列表，记录已在的群
        List<Long> existGroupIdList = new ArrayList<Long>();
        // existGroupIdList is filled by this first callback and read by the second refresh
        // callback. The callbacks are nested, so the read happens only after the snapshot is
        // complete.
        GroupChatManager.getInstance().refreshLiveGroupList(new DataCallback<List<LiveGroupVO>>() {
            @Override
            public void onSuccess(List<LiveGroupVO> data) {
                if (data != null) {
                    for (LiveGroupVO groupVO : data) {
                        if (groupVO == null) {
                            continue;
                        }
                        existGroupIdList.add(groupVO.getGroupId());
                    }
                }
                GroupChatManager.getInstance().shareJoin(shareContent, new DataCallback<BizResultVO>() {
                    @Override
                    public void onSuccess(BizResultVO joinResult) {
                        GroupChatManager.getInstance().refreshLiveGroupList(new DataCallback<List<LiveGroupVO>>() {
                            @Override
                            public void onSuccess(List<LiveGroupVO> data) {
                                Long newGroupId = null;
                                Long userId = null;
                                // Groups with a null id are skipped, and so are groups already in
                                // the snapshot. The loop stops at the first new group and takes
                                // its first valid normal user as the chat partner.
                                for (LiveGroupVO groupVO : data) {
                                    if (groupVO == null || groupVO.getGroupId() == null || existGroupIdList.contains(groupVO.getGroupId())) {
                                        continue;
                                    }
                                    // 找到了新加入的群
                                    newGroupId = groupVO.getGroupId();
                                    userId = GroupChatManager.getFirstValidNormalUserId(groupVO);
                                    break;
                                }

                                // If both refreshes return the same groups, for example when the
                                // user was already a member, no new group is found and the
                                // fallback route opens instead.
                                if (newGroupId == null || userId == null) {
                                    XLog.tag(TAG).e("handleGroupInvite: newGroupId or userId is empty, newGroupId=%s | userId=%s",
                                            String.valueOf(newGroupId),
                                            String.valueOf(userId));
                                    // 获取新加入的群失败，直接打开默认页面
                                    RouteResolver.handleFallback(context, deeplinkUri);
                                    return;
                                }
                                // autoOpen false hands the place chat the ids from the join
                                // result, with the new group attached through FromSourceInfo.
                                navToPlaceChat(false, newGroupId, joinResult.getLocationId(), joinResult.getUserLocationId(), joinResult.getRoomId(), joinResult.getLocationType(), userId);
                            }

                            @Override
                            public void onError(int code, String message) {
                                XLog.tag(TAG).e("handleGroupInvite: get new group list failed");
                                // 获取新加入的群失败，直接打开默认页面
                                RouteResolver.handleFallback(context, deeplinkUri);
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String message) {
                        XLog.tag(TAG).e("handleGroupInvite: shareJoin failed");
                        // 加入群失败，直接打开默认页面
                        RouteResolver.handleFallback(context, deeplinkUri);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                XLog.tag(TAG).e("handleGroupInvite: get exist group list failed");
                // 获取已在的群失败，直接打开默认页面
                RouteResolver.handleFallback(context, deeplinkUri);
            }
        });

        // Runs as soon as the request chain starts, before any callback, so the default page opens
        // at once and the place chat opens on top of it later if the join succeeds.
        RouteResolver.handleFallback(context, deeplinkUri);

        return true;
    }

    /**
     * Builds INVITE source info for the given user and group and opens the place screen, with the
     * place type mapped from the server's location type.
     */
    private void navToPlaceChat(boolean autoOpen, Long groupId,
                                Long locationId, Long userLocationId, Long roomId,
                                LocationTypeEnum serverPlaceType, Long userId) {
        PlaceTypeEnum placeType = PlaceTypeEnum.fromServerType(serverPlaceType);
        FromSourceInfo fromSourceInfo;
        fromSourceInfo = new FromSourceInfo(userId, FromSourceInfo.SourceType.INVITE, autoOpen);
        fromSourceInfo.setGroupId(groupId);
        // Uses the lifecycle manager's current activity rather than a caller context, since this
        // runs deep inside async callbacks. The single user id fills both user-id lists.
        RouterNav.launchPlaceActivity(ActivityLifecycleManager.getInstance().getCurrentActivity(),
                placeType,
                locationId, userLocationId, roomId,
                List.of(userId), List.of(userId), fromSourceInfo, null);
    }


    /**
     * Opens the home place for a numeric "houseId". Parsing and logging go through parseLongParam,
     * so an empty or non-numeric value returns false.
     */
    private boolean handlePetOutfitRoute(Context context, Map<String, String> map) {
        if (map == null) {
            return false;
        }
        String houseIdStr = map.get("houseId");
        Long houseId = parseLongParam("handlePetOutfitRoute", "houseId", houseIdStr);
        if (houseId == null) {
            return false;
        }

        Activity activity = resolveAliveActivity(UIUtil.getActivity(context));
        if (activity == null) {
            XLog.tag(TAG).e("handlePetOutfitRoute: activity is unavailable");
            return false;
        }

        HomePlaceActivity.launch(activity, houseId, null, null, null);
        return true;
    }

    /**
     * 处理拍照邀请路由：直接带id时发起邀请，否则通过shareContent解码出邀请用户id
     */
    private boolean handlePhotoInviteRoute(Context context, Uri deeplinkUri, Map<String, String> map) {
        // Two ways in: a direct numeric "id" invites that user at once, and otherwise
        // "shareContent" is decoded on the server to find the user. A non-numeric id returns false
        // and does not try shareContent.
        if (map == null) {
            return false;
        }

        String userId = map.get("id");
        if (!TextUtils.isEmpty(userId)) {
            Long pickUserId = parseLongParam("handlePhotoInviteRoute", "id", userId);
            if (pickUserId == null) {
                return false;
            }
            startSocialPhotoInvite(context, pickUserId);
            // Both branches open the fallback page right after starting the asynchronous invite,
            // so the invite screen, if any, lands on top of it.
            RouteResolver.handleFallback(context, deeplinkUri);
            return true;
        }

        String shareContent = map.get("shareContent");
        if (TextUtils.isEmpty(shareContent)) {
            XLog.tag(TAG).e("handlePhotoInviteRoute: id and shareContent are empty");
            return false;
        }
        ShareDecodeReqVO shareDecodeReqVO = new ShareDecodeReqVO();
        shareDecodeReqVO.setShareContent(shareContent);

        // Receives the decoded share. Null data or a null featureId ends silently, and a featureId
        // equal to the logged-in user's id is ignored so the user cannot invite themself. Decode
        // errors show the server message as a toast.
        DataCallback<ShareDecodeVO> dataCallback = new DataCallback<ShareDecodeVO>() {
            @Override
            public void onSuccess(ShareDecodeVO data) {
                if (data == null || data.getFeatureId() == null) {
                    XLog.tag(TAG).e("handlePhotoInviteRoute: decoded featureId is empty");
                    return;
                }

                Long currentUserId = LoginManager.getInstance().getUserId();
                if (data.getFeatureId().equals(currentUserId)) {
                    return;
                }

                startSocialPhotoInvite(context, data.getFeatureId());
            }

            @Override
            public void onError(int code, String message) {
                EToast.showCustom(UIUtil.getActivity(context), message, Toast.LENGTH_SHORT);
            }
        };

        UGCApiService ugcApiService = RetrofitAPIManager.getInstance().provideClientApi(UGCApiService.class);
        ugcApiService.decodeShare(shareDecodeReqVO).enqueue(new CommonCallback<BaseResponse<ShareDecodeVO>, ShareDecodeVO>(dataCallback) {
            @Override
            public void onResponseDo(Call<BaseResponse<ShareDecodeVO>> call, Response<BaseResponse<ShareDecodeVO>> response, ShareDecodeVO data) {
                if (dataCallback != null) {
                    dataCallback.onSuccess(data);
                }
            }
        });

        RouteResolver.handleFallback(context, deeplinkUri);
        return true;
    }

    /**
     * The bar location cache must be filled first, because startChatInvite reads the bar location
     * ids from BusinessDataCacheManager. A place screen opens only for invite reasons that
     * shouldOpenSocialInvitePlace accepts; invite errors show a toast.
     */
    private void startSocialPhotoInvite(Context context, Long pickUserId) {
        if (pickUserId == null) {
            return;
        }

        BusinessDataCacheManager.getInstance().ensureBarLocationInfo(new DataCallback<>() {
            @Override
            public void onSuccess(Boolean data) {
                new RealityInviteHandler(context)
                        .startChatInvite(
                                pickUserId,
                                BusinessDataCacheManager.getInstance().getBarLocationId(),
                                BusinessDataCacheManager.getInstance().getBarUserLocationId(),
                                null,
                                "",
                                new DataCallback<>() {
                                    @Override
                                    public void onSuccess(InviteUserSocialVO data) {
                                        if (shouldOpenSocialInvitePlace(data)) {
                                            openSocialInvitePlace(context, pickUserId, data);
                                        }
                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        EToast.showCustom(UIUtil.getActivity(context), message, Toast.LENGTH_SHORT);
                                    }
                                });
            }

            // A failure to load the bar location ends the invite with no toast or fallback.
            @Override
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * True only for READY, WAITING and READY_WITH_AUTO_PILOT. Any other reason, a null reason or a
     * null result keeps the user where they are.
     */
    private boolean shouldOpenSocialInvitePlace(InviteUserSocialVO inviteUserSocialVO) {
        if (inviteUserSocialVO == null) {
            return false;
        }
        UserSocialInviteReasonEnum reason = inviteUserSocialVO.getReason();
        return UserSocialInviteReasonEnum.READY.equals(reason)
                || UserSocialInviteReasonEnum.WAITING.equals(reason)
                || UserSocialInviteReasonEnum.READY_WITH_AUTO_PILOT.equals(reason);
    }

    /**
     * Opens the coffee bar place for the invited user, with autoOpen true and the invite result
     * attached, using the cached bar location ids. It does nothing if no activity is alive.
     */
    private void openSocialInvitePlace(Context context, Long pickUserId, InviteUserSocialVO inviteUserSocialVO) {
        Activity activity = resolveAliveActivity(UIUtil.getActivity(context));
        if (activity == null) {
            XLog.tag(TAG).e("openSocialInvitePlace: activity is unavailable");
            return;
        }

        Long barLocationId = BusinessDataCacheManager.getInstance().getBarLocationId();
        Long barUserLocationId = BusinessDataCacheManager.getInstance().getBarUserLocationId();
        FromSourceInfo fromSourceInfo = new FromSourceInfo(pickUserId, FromSourceInfo.SourceType.INVITE, true);
        fromSourceInfo.setSocialInviteResult(inviteUserSocialVO);
        List<Long> involvedUserIds = List.of(pickUserId);

        RouterNav.launchPlaceActivity(activity,
                PlaceTypeEnum.COFFEE_BAR,
                barLocationId, barUserLocationId, null,
                involvedUserIds, involvedUserIds, fromSourceInfo, null);
    }

    /**
     * Parses a long or returns null, logging which method and parameter failed. For example, "12a"
     * logs "invalid id=12a" and returns null, and an empty value logs "id is empty".
     */
    private Long parseLongParam(String methodName, String paramName, String paramValue) {
        if (TextUtils.isEmpty(paramValue)) {
            XLog.tag(TAG).e("%s: %s is empty", methodName, paramName);
            return null;
        }

        try {
            return Long.parseLong(paramValue);
        } catch (Exception e) {
            XLog.tag(TAG).e("%s: invalid %s=%s", methodName, paramName, paramValue);
            return null;
        }
    }

    /**
     * Runs on the main thread and re-resolves the activity there. If the top activity is already a
     * Flutter host, the feed id is posted as a Flutter message instead of stacking a new detail
     * page.
     */
    private void openBazaarFeed(Activity activity, Long feedId) {
        ThreadUtil.runOnMainThread(() -> {
            Activity liveActivity = resolveAliveActivity(activity);
            if (liveActivity == null) {
                XLog.tag(TAG).e("openBazaarFeed: activity is unavailable");
                return;
            }

            if (liveActivity instanceof FlutterBaseActivity) {
                MessageDispatcher.getInstance().postFlutterMessage(new BazaarFeedEvent(feedId));
                return;
            }

            Map<String, Object> params = new HashMap<>();
            params.put("feedId", feedId);
            RouterNav.launchFlutterActivity(liveActivity, "/flutter/bazaar/detail", params);
        });
    }

    /**
     * Sends a fire-and-forget home-link redeem request, then opens the native "home/detail" page.
     * If either id is missing or not numeric, Long.parseLong throws and only the redeem is
     * skipped; the page still opens, and its handler's result is returned.
     */
    private boolean handleHomeDetailRoute(Context context, String keyPath, Map<String, String> map) {
        if (map == null) {
            return false;
        }

        String idStr = map.get("id");
        String shareUserIdStr = map.get("shareUserId");

        try {
            Long shareUserId = Long.parseLong(shareUserIdStr);
            Long homeId = Long.parseLong(idStr);
            UserRedeemHomeReqVO userRedeemHomeReqVO = new UserRedeemHomeReqVO();
            userRedeemHomeReqVO.setHomeId(homeId);
            userRedeemHomeReqVO.setShareUserId(shareUserId);

            InviteApiService inviteApiService = RetrofitAPIManager.getInstance().provideClientApi(InviteApiService.class);
            inviteApiService.redeemFromHomeLink(userRedeemHomeReqVO).enqueue(new VoidCallback(null));
        } catch (Exception e) {
            XLog.tag(TAG).e("handleHomeDetailRoute: ", e);
        }

        return RouteResolver.handleNativePage(context, "home/detail", "", map);
    }

    /**
     * Sends a home-link redeem request naming the companion's author instead of a share user. It
     * returns false on every path, so for app-link hosts handleDeepLink then runs the fallback
     * route.
     */
    private boolean handleWhiteListRoute(Context context, String keyPath, Map<String, String> map) {
        if (map == null) {
            return false;
        }

        String houseIdStr = map.get("houseId");
        String companionIdStr = map.get("companionId");

        try {
            Long companionAuthorUserId = Long.parseLong(companionIdStr);
            Long homeId = Long.parseLong(houseIdStr);
            UserRedeemHomeReqVO userRedeemHomeReqVO = new UserRedeemHomeReqVO();
            userRedeemHomeReqVO.setHomeId(homeId);
            userRedeemHomeReqVO.setCompanionUserId(companionAuthorUserId);

            InviteApiService inviteApiService = RetrofitAPIManager.getInstance().provideClientApi(InviteApiService.class);
            inviteApiService.redeemFromHomeLink(userRedeemHomeReqVO).enqueue(new VoidCallback(null));
        } catch (Exception e) {
            XLog.tag(TAG).e("handleWhiteListRoute: ", e);
        }

        return false;
    }

    /**
     * Needs a numeric "locationId", which opens the venue screen with the other arguments null; a
     * parse failure returns false.
     */
    private boolean handleVenueRoute(Context context, String keyPath, Map<String, String> map) {
        if (map == null) {
            return false;
        }

        String locationIdStr = map.get("locationId");
        if (TextUtils.isEmpty(locationIdStr)) {
            return false;
        }

        try {
            Long locationId = Long.parseLong(locationIdStr);
            VenuesActivity.launch(UIUtil.getActivity(context), locationId, null, null, null);
        } catch (Exception e) {
            XLog.tag(TAG).e("handleVenueRoute: ", e);
            return false;
        }

        return true;
    }

    /**
     * Opens the Flutter creation-studio page for a numeric "goodId". The value is sent under the
     * key "goodsId", and the cached bar location is added when one is known.
     */
    private boolean handleGoodsRoute(Context context, String keyPath, Map<String, String> map) {
        if (map == null) {
            return false;
        }

        String goodsIdStr = map.get("goodId");
        if (TextUtils.isEmpty(goodsIdStr)) {
            return false;
        }

        Map<String, Object> params = new HashMap<>();
        try {
            params.put("goodsId", Long.parseLong(goodsIdStr));
            Long barLocationId = BusinessDataCacheManager.getInstance().getBarLocationId();
            // A null or -1 bar location id counts as not loaded, so locationId is left out of the
            // params rather than sent as -1.
            if (barLocationId != null && barLocationId != -1) {
                params.put("locationId", barLocationId);
            }
            RouterNav.launchFlutterActivity(UIUtil.getActivity(context), "/flutter/creation-studio/things", params);
        } catch (Exception e) {
            XLog.tag(TAG).e("handleGoodsRoute: ", e);
            return false;
        }

        return true;
    }

    /**
     * The referral "code" redeem runs on its own and does not depend on the user id. A missing or
     * non-numeric "userId" returns false even though the redeem request has already been queued.
     */
    private boolean handleAvatarRoute(Context context, Uri uri, Map<String, String> map) {
        if (map == null) {
            return false;
        }

        String codeStr = map.get("code");
        doShareRedeem(context, codeStr);

        String userIdStr = map.get("userId");
        try {
            Long userId = Long.parseLong(userIdStr);
            doInviteRoute(context, userId, uri);
        } catch (Exception e) {
            XLog.tag(TAG).e("handleAvatarRoute: ", e);
            return false;
        }

        return true;
    }

    /**
     * Looks up where a pet is and opens that home place. The pet "id" must pass
     * CommonUtil.isPositive and an activity must be alive; otherwise false is returned before
     * anything is queued.
     */
    private boolean handleBabyMeetRoute(Context context, Uri uri, Map<String, String> map) {
        final Activity activity = resolveAliveActivity(UIUtil.getActivity(context));
        if (map == null || !UIUtil.isActivityActive(activity)) {
            return false;
        }
        // /baby?houseId={}&roomId={}&id={petId}
        CommonUtil.obtainLongInStringMap(map, "houseId");
        CommonUtil.obtainLongInStringMap(map, "roomId");
        Long petId = CommonUtil.obtainLongInStringMap(map, "id");
        if (!CommonUtil.isPositive(petId)) {
            return false;
        }
        final PetLocationReqVO petLocationReqVO = new PetLocationReqVO();
        petLocationReqVO.setPetId(petId);
        final DataCallback<PetLocationDTO> callback = new DataCallback<PetLocationDTO>() {
            @Override
            public void onSuccess(PetLocationDTO data) {
                final FromSourceInfo fromSourceInfo = new FromSourceInfo(petId, FromSourceInfo.SourceType.NORMAL, true);
                fromSourceInfo.setCompanionTypeEnum(CompanionTypeEnum.BABY);
                RouterNav.launchPlaceActivity(activity, PlaceTypeEnum.HOME, null, data.getUserLocationId(), data.getRoomId(),
                        null, List.of(petId), fromSourceInfo, null);
            }

            @Override
            public void onError(int code, String message) {
                RouteResolver.handleFallback(context, uri);
            }
        };
        // The location request is queued one second later, and the fallback page below opens at
        // once, so the pet's home place is launched on top of that page when the response arrives.
        ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                LocationApiService clientApi = RetrofitAPIManager.getInstance().provideClientApi(LocationApiService.class);
                clientApi.petLocation(petLocationReqVO)
                        .enqueue(new CommonCallback<BaseResponse<PetLocationDTO>, PetLocationDTO>(callback) {
                            @Override
                            public void onResponseDo(Call<BaseResponse<PetLocationDTO>> call, Response<BaseResponse<PetLocationDTO>> response, PetLocationDTO data) {
                                callback.onSuccess(data);
                            }
                        });
            }
        }, 1000L);
        RouteResolver.handleFallback(context, uri);
        return true;
    }

    /**
     * Redeems a referral code in two steps: it fetches the user's invite info, and only if that
     * says the code can be redeemed does it call the redeem API. An empty code does nothing, and
     * errors in either step are ignored.
     */
    private void doShareRedeem(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        final DataCallback<UserInviteVO> getInviteInfoCallback = new DataCallback<UserInviteVO>() {
            @Override
            public void onSuccess(UserInviteVO inviteInfo) {
                // 可兑换时才调用兑换接口
                if (inviteInfo.getCanRedeem()) {
                    DataCallback<Void> inviteRedeemCallback = new DataCallback<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            // The success toast fills the coin and love amounts from the invite
                            // info, showing 100 and 1 when the server leaves them null.
                            String goldSuccess = context.getString(R.string.redeem_success,
                                    inviteInfo.getEnableGoldCoin() == null ? "100" : String.valueOf(inviteInfo.getEnableGoldCoin()),
                                    inviteInfo.getEnableLove() == null ? "1" : String.valueOf(inviteInfo.getEnableLove())
                            );
                            EToast.showCustom(UIUtil.getActivity(context), goldSuccess, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onError(int code, String message) {
                        }
                    };
                    UserRedeemReqVO userRedeemReqVO = new UserRedeemReqVO();
                    userRedeemReqVO.setReferralCode(code);
                    InviteApiService inviteApiService = RetrofitAPIManager.getInstance().provideClientApi(InviteApiService.class);
                    inviteApiService.inviteRedeem(userRedeemReqVO).enqueue(new VoidCallback(inviteRedeemCallback));
                }
            }

            @Override
            public void onError(int code, String message) {
            }
        };
        InviteApiService inviteApiService = RetrofitAPIManager.getInstance().provideClientApi(InviteApiService.class);
        inviteApiService.getUserInviteInfo().enqueue(new CommonCallback<BaseResponse<UserInviteVO>, UserInviteVO>(getInviteInfoCallback) {
            @Override
            public void onResponseDo(Call<BaseResponse<UserInviteVO>> call, Response<BaseResponse<UserInviteVO>> response, UserInviteVO data) {
                getInviteInfoCallback.onSuccess(data);
            }
        });
    }

    /**
     * Loads the companion record for a user id and hands it to doLocationJump. A null id, a failed
     * request or a false result from doLocationJump all open the fallback page.
     */
    private void doInviteRoute(Context context, Long userId, Uri uri) {
        if (userId == null) {
            RouteResolver.handleFallback(context, uri);
            return;
        }
        final DataCallback<UserCompanionVO> getCompanionCallback = new DataCallback<UserCompanionVO>() {
            @Override
            public void onSuccess(UserCompanionVO data) {
                boolean handleOk = doLocationJump(data, context, uri);
                if (!handleOk) {
                    RouteResolver.handleFallback(context, uri);
                }
            }

            @Override
            public void onError(int code, String message) {
                XLog.tag(TAG).e(message);
                RouteResolver.handleFallback(context, uri);
            }
        };
        LocationApiService locationApiService = RetrofitAPIManager.getInstance().provideClientApi(LocationApiService.class);
        locationApiService.getCompanion(userId).enqueue(new CommonCallback<BaseResponse<UserCompanionVO>, UserCompanionVO>(getCompanionCallback) {
            @Override
            public void onResponseDo(Call<BaseResponse<UserCompanionVO>> call, Response<BaseResponse<UserCompanionVO>> response, UserCompanionVO data) {
                getCompanionCallback.onSuccess(data);
            }
        });
    }

    /**
     * Picks where to go from the companion's intimacy step and user type. At the unknown step, a
     * non-normal user opens the bar with the companion as the only user. At any other step, a
     * non-normal user starts an INVITE interaction at the main house and opens the home place on
     * success. Normal users or a null companion id return false.
     */
    private boolean doLocationJump(UserCompanionVO userCompanionVO, Context context, Uri uri) {
        if (userCompanionVO == null || userCompanionVO.getCompanionUserId() == null) {
            return false;
        }

        if (IntimacyStepEnum.unknown.equals(userCompanionVO.getStep())) {
            if (UserTypeEnum.NORMAL.equals(userCompanionVO.getUserType())) {
                return false;
            }
            // 直接进酒吧
            BarPlaceActivity.launch(UIUtil.getActivity(context), null, null, null, List.of(userCompanionVO.getCompanionUserId()), List.of(userCompanionVO.getCompanionUserId()), null, null);
            return true;
        }

        if (UserTypeEnum.NORMAL.equals(userCompanionVO.getUserType())) {
            return false;
        }

        // 进家
        final DataCallback<UserStartInteractivityRespVO> dataCallback = new DataCallback<UserStartInteractivityRespVO>() {
            @Override
            public void onSuccess(UserStartInteractivityRespVO data) {
                HomePlaceActivity.launch(UIUtil.getActivity(context), BusinessDataCacheManager.getInstance().getMainHouseId(), null, null, null);
            }

            @Override
            public void onError(int code, String message) {
                XLog.tag(TAG).e(message);
                RouteResolver.handleFallback(context, uri);
            }
        };
        // Most fields of the interaction request are left null or false. The key fields are the
        // companion id, INVITE type, USER role, the device territory, the MyHome location type,
        // the normal scene and the main house id.
        UserStartInteractivityReqVO instance = new UserStartInteractivityReqVO(
                userCompanionVO.getCompanionUserId(),
                InteractivityTypeEnum.INVITE,
                ChatRoleEnum.USER,
                DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()),
                false,
                LocationTypeEnum.MyHome,
                null,
                InteractivitySceneEnum.normal,
                null,
                false,
                null,
                null,
                null,
                BusinessDataCacheManager.getInstance().getMainHouseId(),
                null,
                null,
                null,
                null);
        InteractivityApiService iApi = RetrofitAPIManager.getInstance().provideClientApi(InteractivityApiService.class);
        iApi.startInteractivityMessage(instance).enqueue(new CommonCallback<BaseResponse<UserStartInteractivityRespVO>, UserStartInteractivityRespVO>(dataCallback) {
            @Override
            public void onResponseDo(Call<BaseResponse<UserStartInteractivityRespVO>> call, Response<BaseResponse<UserStartInteractivityRespVO>> response, UserStartInteractivityRespVO data) {
                dataCallback.onSuccess(data);
            }
        });
        // True means only that the request was queued; a later failure opens the fallback page
        // from the callback instead.
        return true;
    }

    /**
     * Returns the current foreground activity if it is neither finishing nor destroyed, otherwise
     * the given activity under the same test, otherwise null. The result can therefore differ from
     * the activity passed in.
     */
    private Activity resolveAliveActivity(Activity sourceActivity) {
        Activity currentActivity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
            return currentActivity;
        }
        if (sourceActivity != null && !sourceActivity.isFinishing() && !sourceActivity.isDestroyed()) {
            return sourceActivity;
        }
        return null;
    }
}
