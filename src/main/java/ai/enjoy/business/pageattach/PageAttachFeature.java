/*
 * Keeps a registry of feature declarations and attaches a feature view to the matching activities'
 * host FrameLayouts, driven by activity start, resume and destroy callbacks once init has
 * registered this singleton as a listener. register, the lifecycle callbacks and
 * setVisibleForCurrentPage all go through syncForActivity, which runs syncForActivityNow on the
 * main thread. syncForActivityNow matches the page identifier against every declaration, then
 * attaches missing features and detaches ones that no longer match. Attached items and result
 * launchers are kept per activity in weak maps. Launchers are pushed to the attachables, Flutter
 * results are routed to them, and visibility is switched on the host container together with the
 * attachable.
 */
package ai.enjoy.business.pageattach;

import ai.enjoy.base.IPageIdentifier;
import ai.enjoy.mgr.ActivityLifecycleManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 页面挂载能力。
 */
public final class PageAttachFeature implements ActivityLifecycleManager.ActivityLifecycleListener {

    private static final String TAG = "PageAttachFeature";

    /**
     * Created eagerly; the private constructor makes getInstance the only way to reach it.
     */
    private static final PageAttachFeature INSTANCE = new PageAttachFeature();

    /**
     * Keyed by featureId in registration order, which is the order sync walks and the order
     * Flutter results are offered; registering the same featureId again replaces the declaration
     * but keeps its original position.
     */
    private final Map<String, Declaration> declarations = new LinkedHashMap<>();
    /**
     * Weak keys keep this map from holding finished activities alive; each inner map goes from
     * featureId to the item attached to that activity.
     */
    private final Map<Activity, Map<String, AttachedItem>> attachedItems = new WeakHashMap<>();
    /**
     * Launcher set for each activity, handed to every attachable of that activity on attach and on
     * each sync.
     */
    private final Map<Activity, ActivityResultLauncher<Intent>> pageLaunchers = new WeakHashMap<>();
    /**
     * Guards init and destroy so the lifecycle listener is registered at most once and
     * unregistered only if it was registered.
     */
    private boolean initialized;

    private PageAttachFeature() {
    }

    public static PageAttachFeature getInstance() {
        return INSTANCE;
    }

    /**
     * Idempotent: a second call returns without registering the listener again.
     */
    public synchronized void init() {
        if (initialized) {
            return;
        }
        ActivityLifecycleManager.getInstance().registerListener(this);
        initialized = true;
    }

    /**
     * Syncs the current activity right away, so a page already on screen gets the new feature
     * without waiting for its next start or resume.
     */
    public synchronized void register(@NonNull Declaration declaration) {
        declarations.put(declaration.featureId, declaration);
        XLog.tag(TAG).d(
                "register featureId=%s exact=%s prefix=%s initiallyVisibleExact=%s initiallyVisiblePrefix=%s currentActivity=%s",
                declaration.featureId,
                declaration.exactIdentifiers,
                declaration.prefixIdentifiers,
                declaration.initiallyVisibleExactIdentifiers,
                declaration.initiallyVisiblePrefixIdentifiers,
                ActivityLifecycleManager.getInstance().getCurrentActivity()
        );
        syncForActivity(ActivityLifecycleManager.getInstance().getCurrentActivity());
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        syncForActivity(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        syncForActivity(activity);
    }

    /**
     * No sync here; the activity's items are detached and its launcher dropped so neither map
     * keeps entries for it.
     */
    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        detachAll(activity);
        pageLaunchers.remove(activity);
    }

    /**
     * Finishing or destroyed activities are skipped so nothing is attached to a page on its way
     * out; view work is moved to the UI thread when called from another thread.
     */
    public void syncForActivity(@Nullable Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            XLog.tag(TAG).d("sync skipped activity=%s", activity);
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            syncForActivityNow(activity);
        } else {
            activity.runOnUiThread(() -> syncForActivityNow(activity));
        }
    }

    /**
     * For each declaration a non-match detaches any existing item, and a match attaches when there
     * is no item or its view has left the host. For example, identifier "com.x.HomeActivity"
     * against prefix "com.x." attaches, and a later page "com.y.Other" detaches it.
     */
    private synchronized void syncForActivityNow(@NonNull Activity activity) {
        String identifier = resolveIdentifier(activity);
        Map<String, AttachedItem> activityItems = attachedItems.get(activity);
        for (Declaration declaration : declarations.values()) {
            boolean shouldAttach = declaration.matches(identifier);
            AttachedItem item = activityItems == null ? null : activityItems.get(declaration.featureId);
            XLog.tag(TAG).d(
                    "sync activity=%s identifier=%s featureId=%s shouldAttach=%s attached=%s",
                    activity.getClass().getCanonicalName(),
                    identifier,
                    declaration.featureId,
                    shouldAttach,
                    item != null && !item.isDetached()
            );
            // A stale, already detached item is still passed to detach so its map entry is removed
            // and its onDetach runs.
            if (!shouldAttach) {
                if (item != null) {
                    detach(activity, declaration.featureId);
                }
                continue;
            }

            // When isDetached is true because the view was moved out of its container, a new
            // attachable is created from the factory and replaces the old entry at the put below.
            if (item == null || item.isDetached()) {
                item = attach(activity, declaration, identifier);
                if (item != null) {
                    // Read again because detach in an earlier iteration can remove this activity's
                    // map once it is empty, leaving the local reference pointing at an orphaned
                    // map.
                    activityItems = attachedItems.get(activity);
                    if (activityItems == null) {
                        activityItems = new LinkedHashMap<>();
                        attachedItems.put(activity, activityItems);
                    }
                    activityItems.put(declaration.featureId, item);
                }
            }

            // Reapplied on every sync, so items attached before the launcher was stored also
            // receive it.
            ActivityResultLauncher<Intent> launcher = pageLaunchers.get(activity);
            if (item != null && launcher != null) {
                item.attachable.setActivityResultLauncher(launcher);
            }
        }
    }

    /**
     * Returns null without calling the factory when the resolver finds no host, so the next sync
     * tries again. Otherwise the view is added full width, wrap height and top aligned, then
     * onAttach runs and the launcher (possibly null) is set. Last comes the initial visibility
     * without animation, where false also hides the whole host container.
     */
    @Nullable
    private AttachedItem attach(@NonNull Activity activity, @NonNull Declaration declaration, @NonNull String identifier) {
        Host host = declaration.hostResolver.resolve(activity);
        if (host == null) {
            XLog.tag(TAG).w(
                    "attach skipped: host is null featureId=%s activity=%s identifier=%s",
                    declaration.featureId,
                    activity.getClass().getCanonicalName(),
                    identifier
            );
            return null;
        }

        Attachable attachable = declaration.factory.create(activity);
        View attachView = attachable.getAttachView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP
        );
        host.container.addView(attachView, layoutParams);
        XLog.tag(TAG).d(
                "attach success featureId=%s activity=%s identifier=%s host=%s childCount=%s view=%s",
                declaration.featureId,
                activity.getClass().getCanonicalName(),
                identifier,
                host.container,
                host.container.getChildCount(),
                attachView
        );
        attachable.onAttach(activity);
        attachable.setActivityResultLauncher(pageLaunchers.get(activity));

        AttachedItem item = new AttachedItem(host, attachable);
        boolean initiallyVisible = declaration.shouldShowInitially(identifier);
        XLog.tag(TAG).d(
                "attach initial visibility featureId=%s identifier=%s initiallyVisible=%s",
                declaration.featureId,
                identifier,
                initiallyVisible
        );
        item.setVisible(initiallyVisible, false);
        return item;
    }

    /**
     * A null launcher removes the stored entry and is pushed as null to live items so they drop
     * the old one; detached items are left alone.
     */
    public void setActivityResultLauncher(@Nullable Activity activity,
                                          @Nullable ActivityResultLauncher<Intent> launcher) {
        if (launcher == null) {
            pageLaunchers.remove(activity);
        } else {
            pageLaunchers.put(activity, launcher);
        }
        Map<String, AttachedItem> activityItems = attachedItems.get(activity);
        if (activityItems == null) {
            return;
        }
        for (AttachedItem item : activityItems.values()) {
            if (!item.isDetached()) {
                item.attachable.setActivityResultLauncher(launcher);
            }
        }
    }

    /**
     * Syncs first so a feature the current page should have is attached before the lookup. Off the
     * main thread that sync is only posted, so an item it would create is not yet seen and false
     * is returned. Returns true once the change is applied or posted.
     */
    public boolean setVisibleForCurrentPage(@NonNull String featureId, boolean visible, boolean animated) {
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null) {
            return false;
        }
        syncForActivity(activity);
        AttachedItem item = getAttachedItem(activity, featureId);
        if (item == null) {
            XLog.tag(TAG).w(
                    "setVisible failed: feature not attached featureId=%s activity=%s visible=%s",
                    featureId,
                    activity.getClass().getCanonicalName(),
                    visible
            );
            return false;
        }
        XLog.tag(TAG).d(
                "setVisible featureId=%s activity=%s visible=%s animated=%s",
                featureId,
                activity.getClass().getCanonicalName(),
                visible,
                animated
        );
        if (Looper.myLooper() == Looper.getMainLooper()) {
            item.setVisible(visible, animated);
        } else {
            activity.runOnUiThread(() -> item.setVisible(visible, animated));
        }
        return true;
    }

    /**
     * Does not sync, so it reports the state left by the last sync; detached items count as not
     * attached.
     */
    public boolean isAttachedToCurrentPage(@NonNull String featureId) {
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null) {
            return false;
        }
        return getAttachedItem(activity, featureId) != null;
    }

    /**
     * Reads visibility from the attachable itself, not from the host container.
     */
    public boolean isVisibleForCurrentPage(@NonNull String featureId) {
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        AttachedItem item = activity == null ? null : getAttachedItem(activity, featureId);
        return item != null && item.attachable.isFeatureVisible();
    }

    /**
     * False both when the feature is not attached to that activity and when the attachable does
     * not handle the result.
     */
    public boolean onFlutterActivityResult(@Nullable Activity activity,
                                           @NonNull String featureId,
                                           @NonNull Map<String, Object> result) {
        AttachedItem item = getAttachedItem(activity, featureId);
        return item != null && item.attachable.onFlutterActivityResult(result);
    }

    /**
     * Offered to the activity's live items in attach order; the first one that returns true
     * consumes the result and later items never see it.
     */
    public boolean onFlutterActivityResult(@Nullable Activity activity, @NonNull Map<String, Object> result) {
        Map<String, AttachedItem> activityItems = attachedItems.get(activity);
        if (activityItems == null) {
            return false;
        }
        for (AttachedItem item : activityItems.values()) {
            if (!item.isDetached() && item.attachable.onFlutterActivityResult(result)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public Attachable getAttached(@NonNull Activity activity, @NonNull String featureId) {
        AttachedItem item = getAttachedItem(activity, featureId);
        return item == null ? null : item.attachable;
    }

    /**
     * Detached items are reported as null, so callers never get an attachable whose view has left
     * its host.
     */
    @Nullable
    private AttachedItem getAttachedItem(@Nullable Activity activity, @NonNull String featureId) {
        Map<String, AttachedItem> activityItems = attachedItems.get(activity);
        if (activityItems == null) {
            return null;
        }
        AttachedItem item = activityItems.get(featureId);
        return item == null || item.isDetached() ? null : item;
    }

    /**
     * Removes the entry before detaching, and drops the activity's map once empty so
     * getAttachedItem sees no stale container.
     */
    private synchronized void detach(@NonNull Activity activity, @NonNull String featureId) {
        Map<String, AttachedItem> activityItems = attachedItems.get(activity);
        if (activityItems == null) {
            return;
        }
        AttachedItem item = activityItems.remove(featureId);
        if (item != null) {
            item.detach();
        }
        if (activityItems.isEmpty()) {
            attachedItems.remove(activity);
        }
    }

    /**
     * The activity entry is removed first, so lookups during each item's onDetach already find
     * nothing.
     */
    private synchronized void detachAll(@NonNull Activity activity) {
        Map<String, AttachedItem> activityItems = attachedItems.remove(activity);
        if (activityItems == null) {
            return;
        }
        for (AttachedItem item : new ArrayList<>(activityItems.values())) {
            item.detach();
        }
    }

    /**
     * Declarations are kept, so a later init resumes with the same registrations; only
     * attachments, launchers and the listener are cleared.
     */
    public synchronized void destroy() {
        if (initialized) {
            ActivityLifecycleManager.getInstance().unregisterListener(this);
            initialized = false;
        }
        for (Activity activity : new ArrayList<>(attachedItems.keySet())) {
            detachAll(activity);
        }
        pageLaunchers.clear();
    }

    /**
     * Anonymous and local classes have no canonical name, giving null, which matchesIdentifier
     * treats as matching nothing.
     */
    @NonNull
    private static String resolveIdentifier(@NonNull Activity activity) {
        if (activity instanceof IPageIdentifier) {
            return ((IPageIdentifier) activity).getIdentifier();
        }
        return activity.getClass().getCanonicalName();
    }

    /** 每个挂载点声明。 */
    public static final class Declaration {
        private final String featureId;
        private final AttachableFactory factory;
        private final HostResolver hostResolver;
        private final Set<String> exactIdentifiers;
        private final Set<String> prefixIdentifiers;
        private final Set<String> initiallyVisibleExactIdentifiers;
        private final Set<String> initiallyVisiblePrefixIdentifiers;

        private Declaration(@NonNull Builder builder) {
            this.featureId = builder.featureId;
            this.factory = builder.factory;
            this.hostResolver = builder.hostResolver;
            this.exactIdentifiers = builder.exactIdentifiers;
            this.prefixIdentifiers = builder.prefixIdentifiers;
            this.initiallyVisibleExactIdentifiers = builder.initiallyVisibleExactIdentifiers;
            this.initiallyVisiblePrefixIdentifiers = builder.initiallyVisiblePrefixIdentifiers;
        }

        @NonNull
        public static Builder builder(@NonNull String featureId) {
            return new Builder(featureId);
        }

        /**
         * Decides whether the feature is attached at all; whether it is visible at first is a
         * separate check.
         */
        private boolean matches(@NonNull String identifier) {
            return matchesIdentifier(identifier, exactIdentifiers, prefixIdentifiers);
        }

        /**
         * Uses its own identifier sets. A page in exactIdentifiers {"A"} with empty initially
         * visible sets gets the feature attached but hidden until setVisibleForCurrentPage shows
         * it.
         */
        private boolean shouldShowInitially(@NonNull String identifier) {
            return matchesIdentifier(identifier, initiallyVisibleExactIdentifiers, initiallyVisiblePrefixIdentifiers);
        }

        /**
         * Exact lookup first, then a linear scan of prefixes. Empty prefixes are skipped so ""
         * cannot match every page, and an empty identifier matches nothing.
         */
        private static boolean matchesIdentifier(@NonNull String identifier,
                                                 @NonNull Set<String> exactIdentifiers,
                                                 @NonNull Set<String> prefixIdentifiers) {
            if (TextUtils.isEmpty(identifier)) {
                return false;
            }
            if (exactIdentifiers.contains(identifier)) {
                return true;
            }
            for (String prefix : prefixIdentifiers) {
                if (!TextUtils.isEmpty(prefix) && identifier.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Set methods add to what earlier calls supplied rather than replacing it; the built
         * Declaration holds these same set instances.
         */
        public static final class Builder {
            private final String featureId;
            private AttachableFactory factory;
            private HostResolver hostResolver;
            private final Set<String> exactIdentifiers = new HashSet<>();
            private final Set<String> prefixIdentifiers = new HashSet<>();
            private final Set<String> initiallyVisibleExactIdentifiers = new HashSet<>();
            private final Set<String> initiallyVisiblePrefixIdentifiers = new HashSet<>();

            private Builder(@NonNull String featureId) {
                this.featureId = featureId;
            }

            @NonNull
            public Builder factory(@NonNull AttachableFactory factory) {
                this.factory = factory;
                return this;
            }

            @NonNull
            public Builder hostResolver(@NonNull HostResolver hostResolver) {
                this.hostResolver = hostResolver;
                return this;
            }

            @NonNull
            public Builder exactIdentifiers(@NonNull Set<String> identifiers) {
                exactIdentifiers.addAll(identifiers);
                return this;
            }

            @NonNull
            public Builder prefixIdentifiers(@NonNull Set<String> identifiers) {
                prefixIdentifiers.addAll(identifiers);
                return this;
            }

            @NonNull
            public Builder initiallyVisibleExactIdentifiers(@NonNull Set<String> identifiers) {
                initiallyVisibleExactIdentifiers.addAll(identifiers);
                return this;
            }

            @NonNull
            public Builder initiallyVisiblePrefixIdentifiers(@NonNull Set<String> identifiers) {
                initiallyVisiblePrefixIdentifiers.addAll(identifiers);
                return this;
            }

            /**
             * Factory and resolver are required; identifier sets may stay empty, giving a
             * declaration that never attaches.
             */
            @NonNull
            public Declaration build() {
                if (factory == null) {
                    throw new IllegalStateException("AttachableFactory is required.");
                }
                if (hostResolver == null) {
                    throw new IllegalStateException("HostResolver is required.");
                }
                return new Declaration(this);
            }
        }
    }

    /** 挂载对象工厂。 */
    public interface AttachableFactory {

        /**
         * Called once per attach, including each reattach after the previous view left its host.
         */
        @NonNull
        Attachable create(@NonNull Activity activity);
    }

    /** 挂载宿主。 */
    public interface HostResolver {

        /**
         * Returning null skips attaching for this sync; the next sync asks again.
         */
        @Nullable
        Host resolve(@NonNull Activity activity);
    }

    /** 挂载功能。 */
    public interface Attachable {

        /**
         * isDetached and detach compare the parent of the view returned here with the host
         * container, so the result must be the same view that was added.
         */
        @NonNull
        View getAttachView();

        default void onAttach(@NonNull Activity activity) {
        }

        default void setActivityResultLauncher(@Nullable ActivityResultLauncher<Intent> launcher) {
        }

        /**
         * Called after the host is made visible when showing, and before the host is hidden when
         * hiding.
         */
        void setFeatureVisible(boolean visible, boolean animated);

        boolean isFeatureVisible();

        default void onDetach() {
        }

        default boolean onFlutterActivityResult(@NonNull Map<String, Object> result) {
            return false;
        }
    }

    /** 功能挂载宿主。 */
    public static final class Host {
        /**
         * Container the feature view is added to; its own visibility is switched with the feature.
         */
        private final FrameLayout container;
        /**
         * When true, detach removes the container from its parent; when false, the container stays
         * and is hidden once it has no children.
         */
        private final boolean removeOnDetach;

        public Host(@NonNull FrameLayout container, boolean removeOnDetach) {
            this.container = container;
            this.removeOnDetach = removeOnDetach;
        }
    }

    private static final class AttachedItem {
        private final Host host;
        private final Attachable attachable;

        private AttachedItem(@NonNull Host host, @NonNull Attachable attachable) {
            this.host = host;
            this.attachable = attachable;
        }

        /**
         * True once the view's parent is anything other than this host container, including no
         * parent at all.
         */
        private boolean isDetached() {
            return attachable.getAttachView().getParent() != host.container;
        }

        /**
         * Showing makes the host visible and brings it to the front before the attachable is told,
         * so the feature is not drawn inside a hidden or covered container; hiding tells the
         * attachable first and then sets the host to GONE.
         */
        private void setVisible(boolean visible, boolean animated) {
            if (visible) {
                host.container.setVisibility(View.VISIBLE);
                host.container.bringToFront();
            }
            attachable.setFeatureVisible(visible, animated);
            if (!visible) {
                host.container.setVisibility(View.GONE);
            }
            XLog.tag(TAG).d(
                    "item visibility changed visible=%s animated=%s hostVisibility=%s viewVisibility=%s hostWidth=%s hostHeight=%s viewWidth=%s viewHeight=%s",
                    visible,
                    animated,
                    host.container.getVisibility(),
                    attachable.getAttachView().getVisibility(),
                    host.container.getWidth(),
                    host.container.getHeight(),
                    attachable.getAttachView().getWidth(),
                    attachable.getAttachView().getHeight()
            );
        }

        /**
         * onDetach runs before the view is removed. The view is removed only if it is still in
         * this container, so a view already moved elsewhere is not taken from its new parent.
         */
        private void detach() {
            View view = attachable.getAttachView();
            attachable.onDetach();
            if (view.getParent() == host.container) {
                host.container.removeView(view);
            }
            if (host.removeOnDetach) {
                // A container with no parent is left as is.
                ViewGroup parent = (ViewGroup) host.container.getParent();
                if (parent != null) {
                    parent.removeView(host.container);
                }
            } else if (host.container.getChildCount() == 0) {
                host.container.setVisibility(View.GONE);
            }
        }
    }
}
