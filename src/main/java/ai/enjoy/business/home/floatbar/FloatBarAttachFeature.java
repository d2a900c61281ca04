/*
 * Declares a float bar for Flutter pages to PageAttachFeature. A page matches by exact identifier
 * (only the store magic route) or by prefix (no prefixes declared). register supplies a factory
 * that builds a FloatBarView per Activity and a resolver that finds the container view to attach
 * it to. sync, the visibility calls and the result forwarding then delegate to PageAttachFeature,
 * keyed by FEATURE_ID. The only state is a static registered flag, which register guards with
 * synchronization.
 */
package ai.enjoy.business.home.floatbar;

import ai.enjoy.R;
import ai.enjoy.business.pageattach.PageAttachFeature;
import ai.enjoy.utils.ImmersiveUtil;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvishew.xlog.XLog;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class FloatBarAttachFeature {
    private static final String TAG = "FloatBarAttachFeature";
    /**
     * Marks a host created by resolveHost so that findExistingHost can find it again. Later
     * resolutions reuse that host instead of stacking new ones.
     */
    private static final String HOST_TAG = "enjoy:home_float_bar_host";

    public static final String FEATURE_ID = "home_float_bar";
    public static final String STORE_MAGIC_IDENTIFIER = "/flutter/store/magic";

    /**
     * 列表里的字符串是 Flutter 页面 identifier。
     */
    public static final Set<String> EXACT_ATTACH_IDENTIFIERS = Collections.singleton(STORE_MAGIC_IDENTIFIER);

    /**
     * 这些 Flutter 页面改用 prefix 匹配。
     */
    public static final Set<String> PREFIX_ATTACH_IDENTIFIERS = Collections.emptySet();

    /**
     * Both sets are empty, so no identifier is declared for initial visibility.
     */
    public static final Set<String> INITIALLY_VISIBLE_EXACT_IDENTIFIERS = Collections.emptySet();
    public static final Set<String> INITIALLY_VISIBLE_PREFIX_IDENTIFIERS = Collections.emptySet();

    /**
     * Read and written only inside the synchronized register, so concurrent callers register the
     * declaration once.
     */
    private static boolean registered = false;

    private FloatBarAttachFeature() {
    }

    public static synchronized void register() {
        if (registered) {
            XLog.tag(TAG).d("register skipped: already registered");
            return;
        }
        XLog.tag(TAG).d("register exact=%s prefix=%s initiallyVisibleExact=%s initiallyVisiblePrefix=%s",
                EXACT_ATTACH_IDENTIFIERS,
                PREFIX_ATTACH_IDENTIFIERS,
                INITIALLY_VISIBLE_EXACT_IDENTIFIERS,
                INITIALLY_VISIBLE_PREFIX_IDENTIFIERS);
        PageAttachFeature.getInstance().init();
        // The immutable constant sets are copied into fresh LinkedHashSets, so the builder
        // receives its own sets in declaration order.
        PageAttachFeature.getInstance().register(
                PageAttachFeature.Declaration.builder(FEATURE_ID)
                        .exactIdentifiers(new LinkedHashSet<>(EXACT_ATTACH_IDENTIFIERS))
                        .prefixIdentifiers(new LinkedHashSet<>(PREFIX_ATTACH_IDENTIFIERS))
                        .initiallyVisibleExactIdentifiers(new LinkedHashSet<>(INITIALLY_VISIBLE_EXACT_IDENTIFIERS))
                        .initiallyVisiblePrefixIdentifiers(new LinkedHashSet<>(INITIALLY_VISIBLE_PREFIX_IDENTIFIERS))
                        .factory(FloatBarAttachFeature::createFloatBar)
                        .hostResolver(FloatBarAttachFeature::resolveHost)
                        .build()
        );
        // Set only after registration returns normally. If init or register throws, a later call
        // tries again.
        registered = true;
    }

    public static void sync(Activity activity) {
        XLog.tag(TAG).d("sync activity=%s", activity);
        PageAttachFeature.getInstance().syncForActivity(activity);
    }

    public static void setActivityResultLauncher(Activity activity, ActivityResultLauncher<Intent> launcher) {
        PageAttachFeature.getInstance().setActivityResultLauncher(activity, launcher);
    }

    /**
     * 把 Flutter 页面返回的结果转发给当前 attach 的 FloatBar。
     */
    public static boolean onFlutterActivityResult(Activity activity, Map<String, Object> flutterMap) {
        // The result is whatever PageAttachFeature returns for this feature's id.
        return PageAttachFeature.getInstance().onFlutterActivityResult(activity, FEATURE_ID, flutterMap);
    }

    public static boolean setVisibleForCurrentPage(boolean visible) {
        return PageAttachFeature.getInstance().setVisibleForCurrentPage(FEATURE_ID, visible, false);
    }

    public static boolean isAttachedToCurrentPage() {
        return PageAttachFeature.getInstance().isAttachedToCurrentPage(FEATURE_ID);
    }

    public static boolean isVisibleForCurrentPage() {
        return PageAttachFeature.getInstance().isVisibleForCurrentPage(FEATURE_ID);
    }

    @NonNull
    private static PageAttachFeature.Attachable createFloatBar(@NonNull Activity activity) {
        XLog.tag(TAG).d("createFloatBar activity=%s", activity.getClass().getCanonicalName());
        return new FloatBarView(activity);
    }

    @Nullable
    private static PageAttachFeature.Host resolveHost(@NonNull Activity activity) {
        // First choice is a float_header FrameLayout already in the Activity's layout. It is
        // forced visible, unclipped and raised above its siblings.
        View existingHost = activity.findViewById(R.id.float_header);
        if (existingHost instanceof FrameLayout) {
            // 布局里已预埋 float_header 时直接复用，不再额外挂宿主层。
            existingHost.setVisibility(View.VISIBLE);
            ((FrameLayout) existingHost).setClipChildren(false);
            ((FrameLayout) existingHost).setClipToPadding(false);
            existingHost.bringToFront();
            XLog.tag(TAG).d("resolveHost existing float_header activity=%s visibility=%s width=%s height=%s childCount=%s",
                    activity.getClass().getCanonicalName(),
                    existingHost.getVisibility(),
                    existingHost.getWidth(),
                    existingHost.getHeight(),
                    ((FrameLayout) existingHost).getChildCount());
            // The second Host argument is false only for this layout-owned container. It is true
            // for both hosts that this class adds under android.R.id.content.
            return new PageAttachFeature.Host((FrameLayout) existingHost, false);
        }

        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            XLog.tag(TAG).w("resolveHost failed: android.R.id.content missing activity=%s",
                    activity.getClass().getCanonicalName());
            // Without a content view there is nowhere to add a host, so the resolver returns null.
            return null;
        }

        FrameLayout host = findExistingHost(content);
        // A tagged host from an earlier resolution is reused, so a second resolution on the same
        // Activity adds no duplicate.
        if (host != null) {
            host.setVisibility(View.VISIBLE);
            host.bringToFront();
            XLog.tag(TAG).d("resolveHost reused dynamic host activity=%s visibility=%s width=%s height=%s childCount=%s",
                    activity.getClass().getCanonicalName(),
                    host.getVisibility(),
                    host.getWidth(),
                    host.getHeight(),
                    host.getChildCount());
            return new PageAttachFeature.Host(host, true);
        }

        // New host: full width and content height, pinned to the top, unclipped so children can
        // overflow. It passes through ImmersiveUtil.fitSystemWindows.
        host = new FrameLayout(activity);
        host.setTag(HOST_TAG);
        // A clickable host consumes touches on its own area instead of letting them reach views
        // underneath.
        host.setClickable(true);
        host.setClipChildren(false);
        host.setClipToPadding(false);
        ImmersiveUtil.fitSystemWindows(host, true, false);
        content.addView(host, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP
        ));
        // 动态创建的宿主层置于最上层，避免被其他子 View 盖住。
        host.bringToFront();
        XLog.tag(TAG).d("resolveHost created dynamic host activity=%s contentChildCount=%s",
                activity.getClass().getCanonicalName(),
                content.getChildCount());
        return new PageAttachFeature.Host(host, true);
    }

    @Nullable
    private static FrameLayout findExistingHost(@NonNull ViewGroup content) {
        // Scans only the direct children of content and returns the first tagged FrameLayout.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof FrameLayout && HOST_TAG.equals(child.getTag())) {
                return (FrameLayout) child;
            }
        }
        return null;
    }
}
