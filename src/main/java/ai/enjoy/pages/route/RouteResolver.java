/*
 * Routes an incoming link URI to the first of a fixed chain of handlers that accepts it, and shows
 * a "coming soon" toast when none does. handleSchemeUri splits the URI into host, path and a
 * string map of query parameters once, then passes them down the chain: in-app web page, app-link
 * hosts, custom links, registered native pages, Flutter routes, payment callback, AdjustManager,
 * and finally the system browser for http/https. Each handler returns true to stop the chain or
 * false to let the next one try. The UGC routes fetch task details over the network and open their
 * page later, from the response callback. handleFallback uses isReadyForRouting to choose between
 * the splash page and the homepage.
 */
package ai.enjoy.pages.route;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.adjust.AdjustManager;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.purchase.PurchaseManager;
import ai.enjoy.business.purchase.stripe.StripePayment;
import ai.enjoy.business.team.TeamNativeCoordinator;
import ai.enjoy.mgr.PreloadResourceManager;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.AiGeneraterFeatureTypeEnum;
import ai.enjoy.net.api.companion.UgcTaskResultVO;
import ai.enjoy.net.api.cultivation.UGCApiService;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.HomepageActivity;
import ai.enjoy.pages.route.handler.CustomLinkHandler;
import ai.enjoy.splash.SplashLaunchSource;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Scheme URL统一路由解析器
 * 
 * 处理顺序：
 * 1. h5 / webview 链接 —— 打开 H5 页面
 * 2. App Links、自定义链接、Native 页面、Flutter 页面、支付回调、Adjust 链接
 * 3. 其余 http/https 链接交给系统处理
 * 
 */
public class RouteResolver {
    
    private static final String TAG = "RouteResolver";
    
    /**
     * 处理基于 Scheme 的 URL 链接
     *
     * @param context 上下文
     * @param url 原始URL
     */
    public static boolean handleSchemeUrl(Context context, String url) {
        // A null or empty string returns false before parsing, so handleSchemeUri is never reached
        // and no toast is shown.
        if (TextUtils.isEmpty(url))
            return false;

        Uri uri = Uri.parse(url);
        return handleSchemeUri(context, uri);
    }
    
    /**
     * 处理基于 Scheme 的 URL 链接
     *
     * @param context 上下文
     * @param uri URI对象
     */
    public static boolean handleSchemeUri(Context context, Uri uri) {
        // A null URI is logged as an empty string here and then rejected below without a toast.
        XLog.tag(TAG).d("handleSchemeUri: uri=%s", uri == null ? "" : uri.toString());
        if (uri == null) {
            XLog.tag(TAG).e("onCreate: uri == null");
            return false;
        }
        
        // Every handler keys on the host, so a URI without one, such as an opaque "scheme:data"
        // form, cannot match anything and returns false at once.
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            XLog.tag(TAG).e("onCreate: host == null");
            return false;
        }
        
        String path = uri.getPath();
        if (path == null)
            path = "";
        
        // 解析查询参数
        Map<String, String> params = parseQueryParameters(uri);

        // From here the order of the checks decides the outcome, because the first handler that
        // returns true wins. For example, a host+path that is both a registered native route and a
        // key in the Flutter map opens the native page.
        XLog.tag(TAG).d("handleSchemeUri: host=%s, path=%s, params=%s", host, path, formatParamsForLog(params));

        // 1. Webview
        if (handleWebview(context, host, path, params))
            return true;

        // 2. Deep Link
        if (handleAppLinks(context, uri, host, path, params))
            return true;
        
        // 2. 处理自定义链接
        if (CustomLinkHandler.handleCustomLink(context, uri, host, path, params))
            return true;
        
        // 3. Native页面 --> /page/host+path ；页面存在的情况下
        if (handleNativePage(context, host, path, params))
            return true;
        
        
        // 4. Flutter页面 --> 特定路径映射
        if (handleFlutterPage(context, host, path, params))
            return true;
        
        // 5. 支付回调
        if (handleCallbackUrl(context, host, path, params))
            return true;
        
        // 6. Adjust链接
        if (AdjustManager.getInstance().handleDeepLink(context, uri, params))
            return true;

        // 7. 外部链接 ——> 交由系统（浏览器）处理
        if (handleExternalUrl(context, uri))
            return true;
        
        // 无法处理的链接，提示敬请期待
        XLog.tag(TAG).d("handleSchemeUri: \u65e0\u6cd5\u5904\u7406\u7684\u94fe\u63a5-<%s>", uri.toString());
        // This is reached only after every handler has declined. The method still returns false
        // even though the user sees the toast.
        EToast.showCustom(UIUtil.getActivity(context), R.string.coming_soon, 0);
        
        return false;
    }
    
    /**
     * H5 web 页面解析与路由。优先处理。
     *
     * @param context 上下文
     * @param host URI主机
     * @param path URI路径
     * @param params 参数Map
     * @return 是否成功路由
     */
    private static boolean handleWebview(Context context, String host, String path, Map<String, String> params) {
        // Only the hosts "h5" and "webview" are handled here; every other host falls through to
        // the app-link check.
        if (!("h5".equals(host) || "webview".equals(host))) {
            return false;
        }

        // 目标地址，应用内只打开应用自身的 https 页面
        String targetUrl = params.get("url");

        // 隐私政策 / 用户协议
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith("/privacy")) {
                targetUrl = "https://help.app.example/privacy";
            } else if (path.startsWith("/eula")) {
                targetUrl = "https://help.app.example/terms";
            }
        }

        // 其他地址不在应用内打开，交由系统（浏览器）处理
        if (!TextUtils.isEmpty(targetUrl) && !isAppWebUrl(Uri.parse(targetUrl))) {
            // A target that is not an app web page goes to handleExternalUrl. If its scheme is not
            // http/https, or its host is an app-link host, that call returns false and
            // handleSchemeUri carries on with the next handler.
            return handleExternalUrl(context, Uri.parse(targetUrl));
        }

        // 3. 构建参数Bundle
        Postcard postcard = ARouter.getInstance().build("/page/h5");
        // An empty target still opens the h5 page, only without extra_url; the problem is logged
        // but not reported to the caller.
        if (!TextUtils.isEmpty(targetUrl)) {
            postcard.withString("extra_url", targetUrl);
        } else {
            XLog.tag(TAG).e("handleWebview: target url is empty, uri=%s/%s", host, path);
        }

        // 4. 实际路由操作
        postcard.navigation(context);

        // Returns true once navigation has been requested, without checking whether the h5 route
        // resolved.
        return true;
    }
    
    /**
     * 处理 Deep Link 链接，目前只处理 Adjust Link 的情况
     */
    private static boolean handleAppLinks(Context context, Uri uri, String host, String path, Map<String, String> params) {
        // Only hosts that match isAppLinks(String) exactly are handled here; all others go on to
        // CustomLinkHandler.
        if (!isAppLinks(host))
            return false;

        return handleAdjustLinks(context, uri, params);
    }

    /**
     * The boolean from AdjustManager decides whether an app-link host stops the chain; false lets
     * the link continue to the later handlers.
     */
    private static boolean handleAdjustLinks(Context context, Uri uri, Map<String, String> params) {
        return AdjustManager.getInstance().handleDeepLink(context, uri, params);
    }


    /**
     * 处理Native页面
     * [注意] 原因是链接定义跟实际页面路由定义也有些不一致。我们这里尽可能兼容性处理！
     * 当地址参数等处理有异常 则不能都进行兜底！
     */
    public static boolean handleNativePage(Context context, String host, String path, Map<String, String> params) {
        String nativePagePath = host + path;

        // 1. 构建路由路径
        // host+path 组成路由本地路径，参数直接传递。

        nativePagePath = "/page/" + nativePagePath;

        // 2. 构建参数Bundle
        Postcard postcard = ARouter.getInstance().build(nativePagePath);
        postcard.withBoolean("_from_arouter", true);
        // 其余的参数透传
        for (Map.Entry<String, String> entry : params.entrySet()) {
            postcard.withString(entry.getKey(), entry.getValue());
        }

        // 检验页面是否存在
        if (!isRouteExist(postcard)) {
            // isRouteExist resolves the postcard against the route table; an unregistered path
            // returns false so the Flutter mapping gets its turn.
            XLog.tag(TAG).e("\u6ca1\u6709\u5339\u914d\u7684Native\u8def\u7531: " + nativePagePath);
            return false;
        }

        // 3. 实际路由操作
        postcard.navigation(context);

        XLog.tag(TAG).i("\u6210\u529f\u8def\u7531\u5230Native: " + nativePagePath);
        return true;
    }

    /**
     * Only host+path keys present in RouteConfig.LINK_TO_FLUTTER_PATH_MAP are handled. Most
     * branches only adjust targetPath or targetParam and then fall through to the single launch at
     * the end. The UGC chooseLook/detail branch and the validation failures return early instead.
     */
    private static boolean handleFlutterPage(Context context, String host, String path, Map<String, String> params) {
        String nativePagePath = host + path;
        if (!RouteConfig.LINK_TO_FLUTTER_PATH_MAP.containsKey(nativePagePath))
            return false;

        String targetPath = RouteConfig.LINK_TO_FLUTTER_PATH_MAP.get(nativePagePath);
        Map<String, Object> targetParam = new HashMap<>();

        // 判断 user/share 的目标地址
        if ("user/share".equals(nativePagePath)) {
            // The destination only replaces the mapped path for the two listed values; any other
            // or missing destination keeps the value from the map.
            String destination = params.get("destination");
            if ("inviteFriends".equals(destination)) {
                targetPath = "/flutter/share-to-earn/invite";
            } else if ("share".equals(destination)) {
                targetPath = "/flutter/share-to-earn/share";
            }
        } else if ("ugc/list".equals(nativePagePath)) {
            // The destination selects the starting tab. For example, destination=outfits gives
            // tabName "moments". An unlisted destination is offered to
            // TeamNativeCoordinator.applyCreationStudioTeamDestination. If that declines and the
            // destination is "music", the link goes back to the chain. Otherwise the mapped page
            // opens with whatever targetParam holds, possibly nothing.
            String destination = params.get("destination");
            if ("character".equals(destination)) {
                targetParam.put("tabName", "characters");
            } else if ("outfits".equals(destination)) {
                targetParam.put("tabName", "moments");
            } else if ("venues".equals(destination)) {
                targetParam.put("tabName", "venues");
            } else if ("things".equals(destination)) {
                targetParam.put("tabName", "things");
            } else if ("story".equals(destination) || "stories".equals(destination)) {
                targetParam.put("tabName", "stories");
                // subDestination is forwarded only for the story tabs, and only when it is
                // non-empty.
                String subDestination = params.get("subDestination");
                if (!TextUtils.isEmpty(subDestination))
                    targetParam.put("subDestination", subDestination);
            } else if (!TeamNativeCoordinator.applyCreationStudioTeamDestination(destination, targetParam)) {
                if ("music".equals(destination)) {
                    // music 不走 Flutter 页面，交给后续分发处理
                    return false;
                }
            }
        } else if ("ugc/chooseLook".equals(nativePagePath) || "ugc/detail".equals(nativePagePath)) {
            // Both bizId and type are required; if either is missing the method returns false and
            // the later handlers still get the link.
            String bizId = params.get("bizId");
            if (TextUtils.isEmpty(bizId))
                return false;
            String type = params.get("type");
            if (TextUtils.isEmpty(type))
                return false;

            try {
                // A non-numeric bizId throws NumberFormatException, which the catch turns into
                // false. A parsed id returns true as soon as the request is enqueued; the page
                // itself opens later from the callback.
                Long id = Long.parseLong(bizId);

                // 根据 id 和 type 请求任务详情后跳转
                if ("ugc/chooseLook".equals(nativePagePath)) {
                    RouteResolver.jumpToChooseLook(UIUtil.getActivity(context), type, id);
                } else {
                    RouteResolver.jumpToUGCDetail(UIUtil.getActivity(context), type, id);
                }
                
                return true;
            } catch (Exception e) {
                XLog.tag(TAG).e("handleFlutterPage: ", e);
                return false;
            }
        } else if ("chat/album".equals(nativePagePath) || "chat/ablum".equals(nativePagePath)) {
            // The keys "chat/album" and "chat/ablum" share this branch. The userId must be present
            // and parse as a long, which is passed as characterId; otherwise the method returns
            // false.
            String userId = params.get("userId");
            if (TextUtils.isEmpty(userId)) {
                XLog.tag(TAG).e("handleFlutterPage: userId is empty");
                return false;
            }
            try {
                targetParam.put("characterId", Long.parseLong(userId));
            } catch (Exception e) {
                XLog.tag(TAG).e("handleFlutterPage: ", e);
                
                return false;
            }

            // destinationType picks the profile sub-page, and an unlisted value keeps the mapped
            // path. subDestinationType is then appended to whichever path is current. For example,
            // customPhotos plus subDestinationType=x gives "/flutter/profile/custom/x".
            String destinationType = params.get("destinationType");
            if (TextUtils.isEmpty(destinationType)) {
                // profile page/home
                targetPath = "/flutter/profile";
            } else if ("publicPhotos".equals(destinationType)) {
                // profile page/media
                targetPath = "/flutter/profile/media"; 
            } else if ("customPhotos".equals(destinationType)) {
                // 私图
                targetPath = "/flutter/profile/custom";
            } else if ("outfit".equals(destinationType)) {
                // profile page/outfit
                targetPath = "/flutter/profile/outfit";
            }

            String subDestinationType = params.get("subDestinationType");
            if (!TextUtils.isEmpty(subDestinationType)) {
                targetPath = targetPath + "/" + subDestinationType;
            }
        }

        // 3. 实际路由操作
        RouterNav.launchFlutterActivity(UIUtil.getActivity(context), targetPath, targetParam);

        return true;
    }

    
    /**
     * 处理支付回调
     */
    private static boolean handleCallbackUrl(Context context, String host, String path, Map<String, String> params) {
        // Only the host web_payment_callback is handled, and it returns true for both success and
        // failure. Boolean.parseBoolean accepts only "true", in any case, so a missing or other
        // value such as "1" takes the failure path. On that path errorType may be null.
        if ("web_payment_callback".equals(host)) {
            String success = params.get("success");
            String orderId = params.get("orderId");
            String goodsGroup = params.get("goodsGroup");
            if (!TextUtils.isEmpty(success) && Boolean.parseBoolean(success)) {
                // 支付成功回调
                PurchaseManager.getInstance().providePayment(StripePayment.class)
                        .onStripePaymentResult(true,null, orderId, goodsGroup);
            } else {
                // 支付失败回调
                String errorType = params.get("errorType");
                PurchaseManager.getInstance().providePayment(StripePayment.class)
                        .onStripePaymentResult(false, errorType, orderId, goodsGroup);
            }
            
            return true;
        }
        return false;
    }

    /**
     * 兜底处理外部 URL：非应用内支持的 http/https 链接
     * 统一交给系统浏览器或第三方处理
     */
    private static boolean handleExternalUrl(Context context, Uri uri) {
        // A null URI, a missing scheme, or any scheme other than http/https (compared
        // case-insensitively) is declined here.
        if (uri == null)
            return false;
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme))
            return false;

        if (!("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)))
            return false;

        // The host is checked against the same app-link hosts as handleAppLinks, so the app's own
        // links never open in a browser.
        if (RouteResolver.isAppLinks(uri)) {
            // 应用自身的链接不交给浏览器处理。
            return false;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, for
            // example an application context; Android throws without it in that case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            XLog.tag(TAG).i("\u6210\u529f\u4ea4\u7531\u7cfb\u7edf\u5904\u7406\u5916\u90e8\u94fe\u63a5: " + uri.toString());
            
            return true;
        } catch (Exception e) {
            // Any failure to start the intent, such as no app able to view the URI, returns false,
            // so handleSchemeUri ends by showing the toast.
            XLog.tag(TAG).e("\u65e0\u6cd5\u6253\u5f00\u5916\u90e8\u94fe\u63a5: " + uri.toString(), e);
            return false;
        }
    }
    
    /**
     * 检查路由路径是否存在对应的Activity
     */
    public static boolean isRouteExist(Postcard postcard) {
        try {
            // completion fills in the postcard's destination from the route table and throws when
            // the path is not registered; the catch turns that into false.
            LogisticsCenter.completion(postcard);
            
            return postcard != null && postcard.getDestination() != null;
        } catch (Exception e) {
            // 路由无法补全时抛出异常，视为不存在
        }
        
        return false;
    }
    
    /**
     * 处理主路由无法处理的情况
     * 启动闪屏页完成初始化
     * 
     * @param context 上下文
     * @param uri 原始URI
     */
    public static void handleFallback(Context context, Uri uri) {
        // When setup is not finished, the splash page receives the link as nav_url so that routing
        // can resume afterwards; a null URI is passed as "". Once ready, this method opens the
        // homepage and drops the link.
        XLog.tag(TAG).d("handleFallback: uri=%s", uri == null ? "" : uri.toString());

        if (!isReadyForRouting()) {
            // 显式启动闪屏页，携带导航参数（用于完成初始化后继续路由）
            ARouter.getInstance()
                    .build("/page/splash")
                    .withString("nav_url", uri == null ? "" : uri.toString())
                    .withString("splash_launch_source", SplashLaunchSource.DEEP_LINK_FALLBACK.name())
                    .navigation(context);
        } else {
            HomepageActivity.launch(UIUtil.getActivity(context));
        }
    }

    /**
     * Produces text such as "a:1, b:2", with null keys or values shown as empty. The order follows
     * HashMap iteration, not the order in the query string.
     */
    private static String formatParamsForLog(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key == null ? "" : key)
                    .append(':')
                    .append(value == null ? "" : value);
        }
        return sb.toString();
    }

    /**
     * 解析URI查询参数
     */
    private static Map<String, String> parseQueryParameters(Uri uri) {
        // Always returns a map, never null. For a repeated key, getQueryParameter returns only the
        // first value, so "?a=1&a=2" gives a="1". Empty names are skipped, and a valueless "?flag"
        // maps to "". An exception, for example from an opaque URI, leaves whatever was collected
        // so far.
        Map<String, String> params = new HashMap<>();
        if (uri == null)
            return params;
        try {
            Set<String> names = uri.getQueryParameterNames();
            if (names == null || names.isEmpty()) {
                return params;
            }
            for (String name : names) {
                if (TextUtils.isEmpty(name)) continue;
                String value = uri.getQueryParameter(name);
                params.put(name, value == null ? "" : value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.tag(TAG).e("parseQueryParameters: ", e);
        }
        return params;
    }


    /**
     * True only when all three hold: the user is logged in, the resource config has been
     * initialised, and no preload is still needed.
     */
    public static boolean isInitialized() {
        // 检查是否完成初始化
        boolean loginStatus = LoginManager.getInstance().isLoggedIn();
        // 检查资源是否已下载好
        boolean resourceInited = ResourceConfig.getInstance().isInited();
                // 检查预加载是否完成、或者说没有进行无界面预加载的必要
        boolean preloadDone = !PreloadResourceManager.getInstance().isPreloadNeeded();

        return loginStatus && resourceInited && preloadDone;
    }

    /**
     * A missing user info or a null tutorial flag counts as not completed; the null check comes
     * before the Boolean is unboxed.
     */
    private static boolean isTutorialCompleted() {
        // 检查新用户引导
        UserInfoVO userInfo = LoginManager.getInstance().getUserInfo();
        return userInfo != null && userInfo.getTutorialCompleted() != null && userInfo.getTutorialCompleted();
    }

    /**
     * isReadyForRouting requires both the initialisation checks and a completed tutorial;
     * handleFallback uses it to choose between the splash page and the homepage.
     */
    public static boolean isReadyForRouting() {
        return isInitialized() && isTutorialCompleted();
    }
    
    /**
     * 根据flutter的tag和bizId跳转到对应的页面
     * */
    private static void jumpToChooseLook(Activity context, String type, Long bizId) {
        // The task VO is turned into a plain Map by a Gson round trip, serialising it and then
        // parsing the result. The Flutter page receives that map under "model". On error,
        // handleFallback runs with a null URI, which opens the splash page or the homepage, and
        // the error message is shown.
        DataCallback<UgcTaskResultVO> callback = new DataCallback<UgcTaskResultVO>() {
            @Override
            public void onSuccess(UgcTaskResultVO data) {
                Gson gson = RetrofitAPIManager.getInstance().createGson();
                Map dataMap = gson.fromJson(gson.toJson(data), Map.class);
                Map<String, Object> params = new HashMap<>();
                params.put("model", dataMap);

                RouterNav.launchFlutterActivity(context, "/flutter/pick-a-look", params);
            }

            @Override
            public void onError(int code, String message) {
                RouteResolver.handleFallback(context, null);
                EToast.showCustom(context, message, 0);
            }
        };
        RetrofitAPIManager.getInstance().provideClientApi(UGCApiService.class)
                .getTaskDetail(bizId, type)
                .enqueue(new CommonCallback<BaseResponse<UgcTaskResultVO>, UgcTaskResultVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UgcTaskResultVO>> call, Response<BaseResponse<UgcTaskResultVO>> response, UgcTaskResultVO data) {
                        callback.onSuccess(data);
                    }
                });
    }

    /**
     * Follows the same fetch-and-convert path as jumpToChooseLook but opens the
     * generating-avatar-detail page. On error it only shows the message and performs no fallback
     * navigation.
     */
    private static void jumpToUGCDetail(Activity context, String type, Long bizId) {
        // 详情统一按 companionAvatar 类型查询
        final String finalTypestr = AiGeneraterFeatureTypeEnum.companionAvatar.name();
        DataCallback<UgcTaskResultVO> callback = new DataCallback<UgcTaskResultVO>() {
            @Override
            public void onSuccess(UgcTaskResultVO data) {
                Gson gson = RetrofitAPIManager.getInstance().createGson();
                Map dataMap = gson.fromJson(gson.toJson(data), Map.class);
                Map<String, Object> params = new HashMap<>();
                params.put("model", dataMap);

                String path = "/flutter/generating-avatar-detail";
                RouterNav.launchFlutterActivity(context, path, params);
            }

            @Override
            public void onError(int code, String message) {
                EToast.showCustom(context, message, 0);
            }
        };
        RetrofitAPIManager.getInstance().provideClientApi(UGCApiService.class)
                .getTaskDetail(bizId, finalTypestr)
                .enqueue(new CommonCallback<BaseResponse<UgcTaskResultVO>, UgcTaskResultVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UgcTaskResultVO>> call, Response<BaseResponse<UgcTaskResultVO>> response, UgcTaskResultVO data) {
                        callback.onSuccess(data);
                    }
                });
    }

    /**
     * 应用自身的 H5 页面：https 且为应用的帮助页域名
     */
    private static boolean isAppWebUrl(Uri uri) {
        // Requires an https scheme, compared case-insensitively, and a host equal to the help
        // domain or to the host of RouteConfig.PRIVACY_URL. For example, the same host over http
        // returns false, so handleWebview sends it to the browser.
        return "https".equalsIgnoreCase(uri.getScheme())
                && ("help.app.example".equalsIgnoreCase(uri.getHost())
                || Uri.parse(RouteConfig.PRIVACY_URL).getHost().equalsIgnoreCase(uri.getHost()));
    }

    /**
     * Null-safe wrapper: a null URI or a URI without a host is never treated as an app link.
     */
    private static boolean isAppLinks(Uri uri) {
        return uri != null && uri.getHost() != null && isAppLinks(uri.getHost());
    }

    /**
     * Hosts are compared with equals, so the match is exact and case-sensitive against the four
     * RouteConfig app-link hosts.
     */
    private static boolean isAppLinks(String host) {
        return RouteConfig.APP_LINK_PATH_HOST_ADJUST.equals(host)
                || RouteConfig.APP_LINK_PATH_HOST_ADJUST_DEV.equals(host)
                || RouteConfig.APP_LINK_PATH_HOST_ENJOY_API.equals(host)
                || RouteConfig.APP_LINK_PATH_HOST_CHATTY_LAND.equals(host)
                ;
    }

}
