/*
 * Tracks the app's activities by registering itself as the Application's lifecycle callback. It
 * keeps three pieces of shared state, all guarded by the instance lock: a creation-ordered list of
 * weak references with the oldest at index 0, a weak pointer to the resumed activity, and a count
 * of started activities. Each framework callback updates that state under the lock, then notifies
 * registered listeners outside it. App foreground and background events fire only when the started
 * count crosses between 0 and 1. The launch and finish helpers use the same list, and nothing is
 * tracked until init has run.
 */
package ai.enjoy.mgr;

import ai.enjoy.LoginDialogActivity;
import ai.enjoy.SplashActivity;
import ai.enjoy.business.guide.sheet.GuideSheetActivity;
import ai.enjoy.pages.HomepageActivity;
import ai.enjoy.pages.route.SchemeResolveActivity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvishew.xlog.XLog;
import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity 生命周期管理器
 * 统一管理 Activity 栈、当前 Activity 引用和 Activity 启动
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Volatile so that threads skipping the lock in getInstance's double-checked locking see a
     * fully constructed instance.
     */
    private static volatile ActivityLifecycleManager sInstance;
    /**
     * Entries are only added at the end by onActivityCreated, so the last entry is the newest.
     * Weak references do not keep activities alive; entries whose referent was collected are
     * pruned by cleanDestroyedActivities or by the loops that skip null referents.
     */
    private final List<WeakReference<Activity>> mActivityStack = new ArrayList<>();
    /**
     * Bound to the main looper, so work posted through it by recreateAllActivities and
     * runOnMainThread runs on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so each notify loop walks a snapshot. A listener that registers or
     * unregisters during a callback cannot break that iteration, and the registration methods need
     * no lock.
     */
    private final CopyOnWriteArrayList<ActivityLifecycleListener> mLifecycleListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<AppLifecycleListener> mAppLifecycleListeners = new CopyOnWriteArrayList<>();
    /**
     * Set on resume. It is cleared on pause or destroy only while it still points to that same
     * activity, so a late pause of A arriving after B has resumed leaves B in place.
     */
    private WeakReference<Activity> mCurrentActivityRef;
    private Context mApplicationContext;
    private boolean mInitialized = false;
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped. For example, A starts (1), B
     * starts (2), A stops (1): the count never reaches 0, so no background event fires.
     */
    private int mForegroundActivityCount = 0;
    /**
     * Paired with the count so each foreground or background transition is reported once.
     */
    private boolean mIsAppInForeground = false;

    private ActivityLifecycleManager() {
    }

    /**
     * Double-checked locking: the lock is taken only while the instance has not been created yet.
     */
    public static ActivityLifecycleManager getInstance() {
        if (sInstance == null) {
            synchronized (ActivityLifecycleManager.class) {
                if (sInstance == null) {
                    sInstance = new ActivityLifecycleManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化管理器，必须在 Application.onCreate() 中调用
     */
    public synchronized void init(@NonNull Application application) {
        // Repeat calls return early, so the callbacks are registered once and no lifecycle event
        // is counted twice.
        if (mInitialized) return;
        mApplicationContext = application.getApplicationContext();
        // Activities created before this registration never enter the stack and are not counted as
        // started.
        application.registerActivityLifecycleCallbacks(this);
        mInitialized = true;
    }

    /**
     * 反初始化管理器，解除注册的 Activity 生命周期回调并清理引用
     */
    public synchronized void unInit(@NonNull Application application) {
        if (!mInitialized) return;
        // Clears all state, including both listener lists. After a later init the stack starts
        // empty and the count starts at zero, and listeners must register again.
        application.unregisterActivityLifecycleCallbacks(this);
        mCurrentActivityRef = null;
        mActivityStack.clear();
        mApplicationContext = null;
        mForegroundActivityCount = 0;
        mIsAppInForeground = false;
        mLifecycleListeners.clear();
        mAppLifecycleListeners.clear();
        mInitialized = false;
    }

    // ==================== Activity 引用管理 ====================

    /**
     * 获取当前显示的 Activity (resumed 状态)
     */
    public synchronized Activity getCurrentActivity() {
        // Returns null between one activity's pause and the next one's resume, or once the
        // referent has been collected.
        return mCurrentActivityRef != null ? mCurrentActivityRef.get() : null;
    }

    /**
     * 获取当前栈顶的 Activity（可能是刚 created 还没 resumed 的）
     */
    public synchronized Activity getTopActivity() {
        // Pruning first keeps a collected last entry from hiding the live activity beneath it.
        cleanDestroyedActivities();
        if (mActivityStack.isEmpty()) return null;
        WeakReference<Activity> topRef = mActivityStack.get(mActivityStack.size() - 1);
        return topRef != null ? topRef.get() : null;
    }

    /**
     * 获取上一个 Activity（栈中倒数第二个）
     * 栈底（即 index = 0）是最早创建的 Activity
     */
    public synchronized Activity getPreviousActivity() {
        cleanDestroyedActivities();
        // With live entries [Splash, Home, Detail] this returns Home; with fewer than two live
        // entries it returns null.
        if (mActivityStack.size() < 2) {
            return null;
        }
        WeakReference<Activity> prevRef = mActivityStack.get(mActivityStack.size() - 2);
        return prevRef != null ? prevRef.get() : null;
    }

    /**
     * 判断栈中上一个 Activity 是否是指定类（使用 equals 精确匹配）
     */
    public synchronized boolean isPreviousActivity(Class<? extends Activity> clazz) {
        Activity previous = getPreviousActivity();
        // Exact class match, so an instance of a subclass of clazz yields false here while
        // isPreviousActivityInstanceOf yields true.
        return previous != null && previous.getClass().equals(clazz);
    }

    /**
     * 判断栈中上一个 Activity 是否是指定类或其子类（使用 isInstance 匹配）
     */
    public synchronized boolean isPreviousActivityInstanceOf(Class<? extends Activity> clazz) {
        Activity previous = getPreviousActivity();
        return previous != null && clazz.isInstance(previous);
    }

    public Context getApplicationContext() {
        // Null before init and after unInit.
        return mApplicationContext;
    }

    public synchronized boolean isApplicationInForeground() {
        // True while at least one activity sits between onActivityStarted and onActivityStopped.
        return mForegroundActivityCount > 0;
    }

    /**
     * 获取当前 Activity 栈大小
     */
    public synchronized int getActivityStackSize() {
        cleanDestroyedActivities();
        return mActivityStack.size();
    }

    // ==================== Activity 生命周期监听器管理 ====================

    /**
     * 注册 Activity 生命周期监听器（持有强引用）
     */
    public void registerListener(@NonNull ActivityLifecycleListener listener) {
        // The contains check stops a second registration of an equal listener from receiving every
        // event twice.
        if (listener != null && !mLifecycleListeners.contains(listener)) {
            mLifecycleListeners.add(listener);
        }
    }

    /**
     * 取消注册 Activity 生命周期监听器
     */
    public void unregisterListener(@NonNull ActivityLifecycleListener listener) {
        if (listener != null) {
            mLifecycleListeners.remove(listener);
        }
    }

    /**
     * 清空所有 Activity 生命周期监听器
     */
    public void clearAllListeners() {
        mLifecycleListeners.clear();
    }

    /**
     * 获取当前 Activity 生命周期监听器数量
     */
    public int getListenerCount() {
        return mLifecycleListeners.size();
    }

    // ==================== 应用前后台监听器管理 ====================

    /**
     * 注册应用前后台监听器
     * - 应用进入前台（至少有一个 Activity onStarted）时触发 onAppForeground
     * - 应用进入后台（所有 Activity onStopped）时触发 onAppBackground
     */
    public void registerAppLifecycleListener(@NonNull AppLifecycleListener listener) {
        if (listener != null && !mAppLifecycleListeners.contains(listener)) {
            mAppLifecycleListeners.add(listener);
        }
    }

    /**
     * 取消注册应用前后台监听器
     */
    public void unregisterAppLifecycleListener(@NonNull AppLifecycleListener listener) {
        if (listener != null) {
            mAppLifecycleListeners.remove(listener);
        }
    }

    /**
     * 清空所有应用前后台监听器
     */
    public void clearAllAppLifecycleListeners() {
        mAppLifecycleListeners.clear();
    }

    /**
     * 获取当前应用前后台监听器数量
     */
    public int getAppLifecycleListenerCount() {
        return mAppLifecycleListeners.size();
    }

    /**
     * Each call is wrapped in its own try/catch, so a throwing listener only gets its stack trace
     * printed and the remaining listeners are still called.
     */
    private void notifyAppForeground() {
        for (AppLifecycleListener listener : mAppLifecycleListeners) {
            try {
                listener.onAppForeground();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyAppBackground() {
        for (AppLifecycleListener listener : mAppLifecycleListeners) {
            try {
                listener.onAppBackground();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ==================== 通知方法 ====================

    private void notifyActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Same isolation as the app-level notifiers: listeners are called in registration order
        // over a snapshot, and an exception from one is printed without stopping the rest.
        for (ActivityLifecycleListener listener : mLifecycleListeners) {
            try {
                listener.onActivityCreated(activity, savedInstanceState);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyActivityStarted(Activity activity) {
        for (ActivityLifecycleListener listener : mLifecycleListeners) {
            try {
                listener.onActivityStarted(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyActivityResumed(Activity activity) {
        for (ActivityLifecycleListener listener : mLifecycleListeners) {
            try {
                listener.onActivityResumed(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyActivityPaused(Activity activity) {
        for (ActivityLifecycleListener listener : mLifecycleListeners) {
            try {
                listener.onActivityPaused(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyActivityStopped(Activity activity) {
        for (ActivityLifecycleListener listener : mLifecycleListeners) {
            try {
                listener.onActivityStopped(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityLifecycleListener listener : mLifecycleListeners) {
            try {
                listener.onActivitySaveInstanceState(activity, outState);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyActivityDestroyed(Activity activity) {
        for (ActivityLifecycleListener listener : mLifecycleListeners) {
            try {
                listener.onActivityDestroyed(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ==================== Activity 启动方法 ====================

    /**
     * 启动普通 Activity
     */
    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(clazz, null);
    }

    /**
     * 启动带参数的 Activity
     */
    public void startActivity(Class<? extends Activity> clazz, @Nullable Bundle extras) {
        // Uses the resumed, not-finishing activity as the context so the new screen joins that
        // activity's task without extra flags.
        Activity activity = getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, clazz);
            if (extras != null) intent.putExtras(extras);
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
        } else if (mApplicationContext != null) {
            Intent intent = new Intent(mApplicationContext, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (extras != null) intent.putExtras(extras);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(mApplicationContext, intent);
        }
    }

    /**
     * 通用单例 Activity 启动方法
     * 在打开目标 Activity 之前，先关闭所有 excludeClasses 中包含的 Activity
     * 
     * @param clazz 要打开的目标 Activity 类
     * @param excludeClasses 需要关闭的 Activity 类列表
     */
    public void startActivitySingleInstance(@NonNull Class<? extends Activity> clazz, 
                                             @NonNull List<Class<? extends Activity>> excludeClasses) {
        startActivitySingleInstance(clazz, excludeClasses, null);
    }

    /**
     * 通用单例 Activity 启动方法（带参数）
     * 在打开目标 Activity 之前，先关闭所有 excludeClasses 中包含的 Activity
     * 
     * @param clazz 要打开的目标 Activity 类
     * @param excludeClasses 需要关闭的 Activity 类列表
     * @param extras 传递给目标 Activity 的参数
     */
    public void startActivitySingleInstance(@NonNull Class<? extends Activity> clazz, 
                                             @NonNull List<Class<? extends Activity>> excludeClasses, 
                                             @Nullable Bundle extras) {
        // Finishing and removing entries happen under the lock. The launch below runs after the
        // lock is released.
        synchronized (this) {
            cleanDestroyedActivities();
            Iterator<WeakReference<Activity>> iterator = mActivityStack.iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next().get();
                if (activity == null) continue;

                // List.contains compares Class objects exactly, so subclasses of an excluded class
                // stay open. The entry is removed now, and the later onActivityDestroyed for it
                // finds nothing left to remove.
                if (excludeClasses.contains(activity.getClass())) {
                    if (!activity.isFinishing()) activity.finish();
                    iterator.remove();
                }
            }
        }
        // If the resumed activity was just finished above, isFinishing is true, so startActivity
        // falls back to the application context with FLAG_ACTIVITY_NEW_TASK.
        startActivity(clazz, extras);
    }

    /**
     * 跳转到其他 Activity 并清除整个当前任务栈（全新开始）
     */
    public void startActivityAndClearTask(Class<? extends Activity> clazz) {
        // Always starts from the application context. FLAG_ACTIVITY_CLEAR_TASK requires
        // FLAG_ACTIVITY_NEW_TASK, and together they finish every activity in the task and make
        // clazz its new root. Before init nothing happens.
        if (mApplicationContext != null) {
            Intent intent = new Intent(mApplicationContext, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(mApplicationContext, intent);
        }
    }

    /**
     * 跳转到其他 Activity 并清除到指定 Activity 之上的所有 Activity（SINGLE_TOP）
     */
    public void startActivityClearTop(Class<? extends Activity> clazz) {
        Activity activity = getCurrentActivity();
        // Same context choice as startActivity: a usable resumed activity first, otherwise the
        // application context.
        Context context = activity != null && !activity.isFinishing() ? activity : mApplicationContext;

        if (context != null) {
            Intent intent = new Intent(context, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // An identity check is enough because context is either the activity or this exact
            // application-context object. The application context needs FLAG_ACTIVITY_NEW_TASK to
            // start an activity.
            if (context == mApplicationContext) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
        }
    }

    /**
     * 跳转到指定 Activity。如果目标 Activity 已在栈中，则关闭其上方的所有 Activity，否则以 clearTop 方式打开
     */
    public void startActivityAndFinishOthers(Class<? extends Activity> clazz) {
        // The search runs oldest first, so the earliest instance of clazz becomes the target.
        // Every later live entry is then finished, including later instances of the same class.
        // For example, [Home, A, Home, B] with clazz Home finishes A, the second Home and B.
        synchronized (this) {
            cleanDestroyedActivities();
            // Find the target activity in the stack
            Activity targetActivity = null;
            for (WeakReference<Activity> ref : mActivityStack) {
                Activity activity = ref.get();
                if (activity != null && activity.getClass().equals(clazz)) {
                    targetActivity = activity;
                    break;
                }
            }
            
            // When no target is found, startActivityClearTop runs while this lock is still held.
            // Java monitors are reentrant, so its synchronized getCurrentActivity call does not
            // block.
            if (targetActivity != null) {
                // Target exists, finish all activities above it (exclusive)
                List<Activity> toFinish = new ArrayList<>();
                boolean foundTarget = false;
                for (WeakReference<Activity> ref : mActivityStack) {
                    Activity activity = ref.get();
                    if (activity == null) continue;
                    if (activity == targetActivity) {
                        foundTarget = true;
                        continue;
                    }
                    if (foundTarget) {
                        toFinish.add(activity);
                    }
                }
                // Finished activities stay in the list until their own onActivityDestroyed removes
                // them.
                for (Activity activity : toFinish) {
                    if (!activity.isFinishing()) activity.finish();
                }
            } else {
                // Target doesn't exist, open it in clearTop mode
                startActivityClearTop(clazz);
            }
        }
    }

    /**
     * 关闭所有 Activity
     */
    public synchronized void finishAllActivities() {
        // Finishes each live, not-yet-finishing activity and then drops every entry at once. The
        // onActivityDestroyed calls that follow find nothing left to remove.
        cleanDestroyedActivities();
        for (WeakReference<Activity> ref : mActivityStack) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) activity.finish();
        }
        mActivityStack.clear();
    }

    /**
     * 重建所有 Activity
     * 对栈中所有存活的 Activity 调用 {@link Activity#recreate()}，触发它们销毁并重新创建。
     */
    public void recreateAllActivities() {
        // The candidates are copied under the lock. The posted task iterates this private list,
        // not mActivityStack, which the destroy and create callbacks from recreation will change.
        List<Activity> activitiesToRecreate = new ArrayList<>();
        synchronized (this) {
            cleanDestroyedActivities();
            for (WeakReference<Activity> ref : mActivityStack) {
                Activity activity = ref.get();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activitiesToRecreate.add(activity);
                }
            }
        }
        if (activitiesToRecreate.isEmpty()) return;
        // Posted to the main looper so recreate runs on the UI thread from any caller. The
        // finishing and destroyed checks are repeated because state can change before the task
        // runs.
        mMainHandler.post(() -> {
            for (Activity activity : activitiesToRecreate) {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.recreate();
                }
            }
        });
    }

    /**
     * 关闭指定的 Activity
     */
    public synchronized void finishActivity(Class<? extends Activity> clazz) {
        // No prior prune is needed: the loop itself drops collected entries. Every live instance
        // of exactly clazz is finished and removed, not just the first one.
        Iterator<WeakReference<Activity>> iterator = mActivityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next().get();
            if (activity == null) {
                iterator.remove();
                continue;
            }
            if (activity.getClass().equals(clazz)) {
                if (!activity.isFinishing()) activity.finish();
                iterator.remove();
            }
        }
    }

    // ==================== ActivityLifecycleCallbacks 实现 ====================

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        synchronized (this) {
            // The only place entries are added, which keeps the stack in creation order.
            mActivityStack.add(new WeakReference<>(activity));
        }
        notifyActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        boolean shouldNotifyForeground = false;
        synchronized (this) {
            // The first started activity moves the count from 0 to 1. Only that transition sets
            // the flag and marks a foreground notification.
            mForegroundActivityCount++;
            if (mForegroundActivityCount == 1 && !mIsAppInForeground) {
                mIsAppInForeground = true;
                shouldNotifyForeground = true;
            }
        }
        // Per-activity listeners hear onStarted before the app-level onAppForeground event, and
        // both run outside the lock.
        notifyActivityStarted(activity);
        if (shouldNotifyForeground) {
            notifyAppForeground();
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        synchronized (this) {
            // Replaces the pointer on every resume, so the most recently resumed activity wins.
            mCurrentActivityRef = new WeakReference<>(activity);
        }
        notifyActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        synchronized (this) {
            Activity current = mCurrentActivityRef != null ? mCurrentActivityRef.get() : null;
            // Cleared only when the pausing activity is the one recorded. When B resumed before
            // A's pause arrived, B stays current.
            if (current == activity) mCurrentActivityRef = null;
        }
        notifyActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        boolean shouldNotifyBackground = false;
        synchronized (this) {
            // The last stop moves the count from 1 to 0. Only that transition clears the flag and
            // raises a single background event after the per-activity stop notification.
            mForegroundActivityCount--;
            if (mForegroundActivityCount == 0 && mIsAppInForeground) {
                mIsAppInForeground = false;
                shouldNotifyBackground = true;
            }
        }
        notifyActivityStopped(activity);
        if (shouldNotifyBackground) {
            notifyAppBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        // Changes no state; the call is only forwarded to the listeners.
        notifyActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        boolean navigateToHomepage = false;
        synchronized (this) {
            // Decides the fallback before this activity's entry is removed. A size of 1 whose only
            // entry is this activity means it is the last one. For example, [Detail] being
            // destroyed triggers the fallback, while [Home, Detail] has size 2 and does not.
            cleanDestroyedActivities();
            // 当前是最后一个 Activity
            if (mActivityStack.size() == 1) {
                // 且当前是即将被销毁的 Activity
                if (mActivityStack.get(0).get() == activity) {
                    // 且不是以下Activity
                    // 不是首页Activity
                    boolean isHomepage = activity.getClass().equals(HomepageActivity.class);
                    // 不是闪屏页Activity
                    boolean isSplash = activity.getClass().equals(SplashActivity.class);
                    // 不是外部链接跳转引导页Activity
                    boolean isOuterGuide = activity.getClass().equals(SchemeResolveActivity.class);
                    // 不是登录页
                    boolean isLogin = activity.getClass().equals(LoginDialogActivity.class);
                    // Excludes the entry, splash, scheme-resolve, login and guide-sheet classes.
                    // It also excludes configuration-change recreation, where the same screen is
                    // created again right away.
                    if (!isHomepage && !isSplash && !isOuterGuide && !isLogin
                            // 不是配置变更导致的重建
                            && !activity.isChangingConfigurations()
                            // 不是引导页Activity
                            && !activity.getClass().equals(GuideSheetActivity.class)
                            ) {
                        navigateToHomepage = true;
                    }
                }
            }
            // Removes both collected references and this activity's entry, which keeps the stack
            // limited to live activities.
            Iterator<WeakReference<Activity>> iterator = mActivityStack.iterator();
            while (iterator.hasNext()) {
                Activity a = iterator.next().get();
                // 如果弱引用对象已被GC或就是当前被销毁的 Activity 时，移除引用
                if (a == null || a == activity) iterator.remove();
            }
            Activity current = mCurrentActivityRef != null ? mCurrentActivityRef.get() : null;
            // Prevents getCurrentActivity from returning a destroyed activity when it was
            // destroyed without a matching pause clearing the pointer.
            if (current == activity) mCurrentActivityRef = null;
        }
        if (navigateToHomepage) {
            // mActivityStack 只剩当前即将销毁的最后一个 Activity，新开一个首页并清除任务栈
            XLog.tag("ActivityLifecycleManager").i("Homepage fallback triggered on last activity destroyed: %s", activity.getClass().getSimpleName());
            // Runs after the lock is released. It uses the application context because no activity
            // remains to start from.
            startActivityAndClearTask(HomepageActivity.class);
        }
        // Listeners hear about the destruction only after the state update and any fallback
        // launch.
        notifyActivityDestroyed(activity);
    }

    // ==================== 内部方法 ====================

    private synchronized void cleanDestroyedActivities() {
        // Synchronized so it can also be called on its own. When called from the synchronized
        // methods above, reentrancy lets it take the same lock again.
        Iterator<WeakReference<Activity>> iterator = mActivityStack.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == null) iterator.remove();
        }
    }

    /**
     * Runs the action inline when already on the main thread; otherwise it queues the action on
     * the main looper, where it runs later.
     */
    private void runOnMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mMainHandler.post(action);
        }
    }

    /**
     * Logs the call through the logger, then starts the intent from the given activity. A null
     * intent returns without starting anything.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Same as the Activity variant but starts from any Context. The caller must supply
     * FLAG_ACTIVITY_NEW_TASK when the context is not an activity.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    // ==================== 监听器接口 ====================

    /**
     * Activity 生命周期监听器
     */
    public interface ActivityLifecycleListener {
        /**
         * Every callback has an empty default, so an implementation overrides only the events it
         * needs.
         */
        default void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

        default void onActivityStarted(@NonNull Activity activity) {}

        default void onActivityResumed(@NonNull Activity activity) {}

        default void onActivityPaused(@NonNull Activity activity) {}

        default void onActivityStopped(@NonNull Activity activity) {}

        default void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

        default void onActivityDestroyed(@NonNull Activity activity) {}
    }

    /**
     * 应用前后台状态监听器
     * - onAppForeground: 应用进入前台（至少有一个 Activity onStarted）
     * - onAppBackground: 应用进入后台（所有 Activity onStopped）
     */
    public interface AppLifecycleListener {
        /**
         * 应用进入前台时调用
         * 触发条件：应用从后台切换到前台，即第一个 Activity onStarted 时
         */
        default void onAppForeground() {}

        /**
         * 应用进入后台时调用
         * 触发条件：应用从前台切换到后台，即最后一个 Activity onStopped 时
         */
        default void onAppBackground() {}
    }
}
