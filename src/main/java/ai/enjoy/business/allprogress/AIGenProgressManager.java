/*
 * Keeps a single floating progress badge for AI generation tasks on top of the visible activity,
 * fed by a repeating server poll. init registers a lifecycle listener that tracks the resumed
 * activity and whether the app is in the foreground. That listener builds the badge on resume and
 * strips it on pause. beginTimer polls every 10 seconds, and each reply is posted to the main
 * thread into handleData. handleData stores the latest plan, updates the shared expand flag, may
 * open the avatar-finalize dialog, and then creates, updates or removes the badge. When a reply
 * carries no task the timer is cancelled, so beginTimer must be called again for the next task.
 */
package ai.enjoy.business.allprogress;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.applovin.AppLovinADManager;
import ai.enjoy.business.ugc.avatar.FinalizeMineAvatarDialog;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.AiGeneraterFeatureTypeEnum;
import ai.enjoy.net.api.common.AiGeneraterSubFeatureTypeEnum;
import ai.enjoy.net.api.cultivation.AiGeneratorPlanVO;
import ai.enjoy.net.api.cultivation.PhotoApiService;
import ai.enjoy.net.api.cultivation.PhotoProcessingActionVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.DensityUtil;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.elvishew.xlog.XLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class AIGenProgressManager {
    private static final String TAG = "BuildingManager";
    /**
     * Boxed Integer set as the badge's tag and matched by findViewWithTag, which compares with
     * equals; lookup returns the first match, so each content view is meant to hold one badge.
     */
    private static final int VIEW_TAG = 5000;
    private static final int POLLING_INTERVAL = 10000; // 轮询间隔，单位毫秒；

    /**
     * Weak so the singleton does not keep a closed activity alive; set on resume and in
     * showBuildingView, and never reset to null afterwards.
     */
    private WeakReference<Activity> currentActivityRef;

    /**
     * Written on the main thread by the lifecycle listener and read on the Timer thread by
     * requestProcess.
     */
    private boolean inBackground = false;

    private AiGeneratorPlanVO currentModel; // 当前进度的model
    private Long currentGenerateId; // 当前正在生成中的ID
    private boolean isInitialized = false;
    private boolean ifHasPopAvatarSelect = false;

    /**
     * Timer runs its task on its own background thread, which is why poll results are posted to
     * mainHandler before touching views.
     */
    private Timer pollingTimer;
    private ActivityLifecycleManager.ActivityLifecycleListener lifecycleListener;

    /**
     * Shared across activities and starts true; decides the badge's first width (167dp expanded,
     * 44dp collapsed) and is read back by the view through isGlobalExpanded.
     */
    private boolean isGlobalExpanded = true;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: the instance is built on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once.
     */
    private static class Holder {
        private static final AIGenProgressManager INSTANCE = new AIGenProgressManager();
    }

    public static AIGenProgressManager getInstance() {
        return Holder.INSTANCE;
    }

    private AIGenProgressManager() {
    }

    /**
     * 初始化AI生成进度管理
     * 设置生命周期监听
     */
    public void init() {
        // Makes repeated init calls no-ops so the listener is never registered twice.
        if (isInitialized) {
            return;
        }

        // 注册 Activity 生命周期监听器
        lifecycleListener = new ActivityLifecycleManager.ActivityLifecycleListener() {
            @Override
            public void onActivityStarted(Activity activity) {
                inBackground = false;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivityRef = new WeakReference<>(activity);
                inBackground = false;
                // A badge is only built when the page allows it and a task is in progress (model
                // with a feature type); there is no existence check, so this relies on the pause
                // handler having removed the earlier badge.
                if (PageVisibleResolver.canShow(activity)) {
                    if (currentModel != null && currentModel.getFeatureType() != null) {
                        createBuildingView(activity, currentModel);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (PageVisibleResolver.canShow(activity)) {
                    // Removed without animation so the outgoing page holds no badge while the next
                    // page builds its own; cleanup runs before detaching.
                    removeBuildingViewImmediately(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // A stop alone is not treated as background, since when switching pages the next
                // activity may already be current; only when none remains are poll requests
                // skipped.
                if (ActivityLifecycleManager.getInstance().getCurrentActivity() == null) {
                    inBackground = true;
                }
            }


            @Override
            public void onActivityDestroyed(Activity activity) {
                // findBuildingView returns null for a finishing activity, so this cleanup only
                // reaches badges of activities destroyed without finishing.
                AIGenProgressView view = findBuildingView(activity);
                if (view != null) {
                    view.cleanup();
                }
            }
        };

        // 直接向 ActivityLifecycleManager 注册监听器
        ActivityLifecycleManager.getInstance().registerListener(lifecycleListener);

        isInitialized = true;
        XLog.tag(TAG).d("BuildingManager initialized with ActivityLifecycleManager listener");
    }

    /**
     * 反初始化，清理资源
     */
    public void uninit() {
        if (!isInitialized) {
            return;
        }

        // 取消注册监听器
        if (lifecycleListener != null) {
            // Detaching the listener and cancelling the timer leaves currentModel and any attached
            // badge as they are.
            ActivityLifecycleManager.getInstance().unregisterListener(lifecycleListener);
            lifecycleListener = null;
        }

        cancelTimer();
        isInitialized = false;

        XLog.tag(TAG).d("BuildingManager uninitialized");
    }

    /**
     * 开始轮询定时器
     * 每10秒调用一次进度接口
     */
    public void beginTimer() {
        // Cancelling first means repeated calls replace the timer rather than stack timers; delay
        // 0 gives an immediate first poll, then one every 10,000 ms.
        cancelTimer();
        pollingTimer = new Timer();
        pollingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestProcess();
            }
        }, 0, POLLING_INTERVAL);
    }

    /**
     * 取消轮询定时器
     */
    public void cancelTimer() {
        // Timer.cancel drops scheduled runs; a run already in progress still finishes and may
        // still post a result.
        if (pollingTimer != null) {
            pollingTimer.cancel();
            pollingTimer = null;
        }
    }

    /**
     * 请求AI生成进度
     */
    private void requestProcess() {
        // The timer keeps ticking while in background; each tick just returns until an activity
        // starts again.
        if (inBackground) {
            // App 处于后台，不请求进度接口
            return;
        }

        DataCallback<AiGeneratorPlanVO> callback = new DataCallback<AiGeneratorPlanVO>() {
            @Override
            public void onSuccess(AiGeneratorPlanVO data) {
                // Network callbacks may arrive off the main thread, and handleData touches views,
                // so it is posted to the main looper.
                mainHandler.post(() -> {
                    handleData(data);
                });
            }

            @Override
            public void onError(int errCode, String errorMessage) {
                // Errors are only logged: model and badge keep their last state, and the next tick
                // retries.
                XLog.tag(TAG).e("requestProcess: errCode=%d | errorMessage=%s", errCode, errorMessage);
            }
        };

        // An empty query map asks for plain progress; removeLoading calls the same endpoint with
        // action fields.
        RetrofitAPIManager.getInstance()
                .provideClientApi(PhotoApiService.class)
                .getAllProcessingPhoto2(new HashMap<>())
                .enqueue(new CommonCallback<BaseResponse<AiGeneratorPlanVO>, AiGeneratorPlanVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<AiGeneratorPlanVO>> call, Response<BaseResponse<AiGeneratorPlanVO>> response, AiGeneratorPlanVO data) {
                        callback.onSuccess(data);
                    }
                });
    }

    /**
     * 处理进度数据，更新UI
     * @param data AI生成计划数据
     */
    private void handleData(AiGeneratorPlanVO data) {
        // Stored before the activity check so a later resume or showBuildingView can still draw
        // it; a null reply clears the model.
        currentModel = data;

        // 更新全局展开状态
        updateGlobalExpandState(data);

        // 自动触发逻辑
        autoTrigger();

        Activity activity = getCurrentActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        // 如果没有任务进度数据，移除loading view
        if (data == null || data.getFeatureType() == null) {
            // No task: fade the badge out, stop polling, expand again, and forget the generate id
            // so the next task counts as new even with the same id.
            removeBuildingView(activity);
            cancelTimer();
            
            // 任务完成，重置全局展开状态
            isGlobalExpanded = true;
            currentGenerateId = null;
        } else {
            // 所有可见流程共用一个view，view是独占的
            AIGenProgressView view = findBuildingView(activity);
            // An existing badge is updated in place and raised above views the page added later;
            // visibility is recomputed because the page rules may now differ.
            if (view != null) {
                // 如果View已存在，确保它在最上层
                bringToFront(view);
                // 更新进度数据 (更新UI内容和展开状态)
                view.updateProcess(data, this);
                view.setVisibility(shouldShowBuilding(activity) ? View.VISIBLE : View.GONE);
            } else {
                createBuildingView(activity, data);
            }
        }
    }

    private void autoTrigger(){
        if (currentModel == null || currentModel.getFeatureType() == null) {
            return;
        }

        if (AiGeneraterFeatureTypeEnum.userAvatar.equals(currentModel.getFeatureType())) {
            // Only a finished avatar task triggers the dialog, e.g. queueCount 0 with ratio 100
            // shows it, queueCount 1 with ratio 100 does not; every poll re-checks this, so
            // repeats are blocked in canShowFinalizeDialog.
            if (currentModel.getAiTaskProgress() != null
                    && currentModel.getAiTaskProgress().getQueueCount() != null
                    && currentModel.getAiTaskProgress().getQueueCount() == 0
                    && currentModel.getAiTaskProgress().getRatio() == 100) {
                Activity activity = getCurrentActivity();
                if (canShowFinalizeDialog(activity)) {
                    FinalizeMineAvatarDialog.show(
                            activity,
                            null,
                            currentModel.getFeatureId(),
                            currentModel.getFeatureType().name(),
                            null
                    );
                }
            }
        }
    }
    /**
     * The dialog needs a live FragmentActivity, no ad on screen, a FragmentManager whose state is
     * not yet saved (transactions after that are rejected), and no dialog already showing under
     * that tag, which stops a new copy every 10 seconds.
     */
    private boolean canShowFinalizeDialog(Activity activity) {
        if (activity == null) return false;
        if (activity.isFinishing()) return false;
        if (activity.isDestroyed()) return false;

        if (AppLovinADManager.getInstance().isShowingAd()) return false;

        if (!(activity instanceof FragmentActivity)) return false;

        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        if (fm.isStateSaved()) return false;
        if (fm.findFragmentByTag("FinalizeMineAvatarDialogV2") != null) return false;

        return true;
    }

    private void updateGlobalExpandState(AiGeneratorPlanVO data) {
        // Null data or a null id leaves the flag unchanged.
        if (data == null || data.getAiGeneratorId() == null) return;
        
        Long newId = data.getAiGeneratorId();
        // First sighting expands, later sightings collapse: poll with id 7 gives expanded and
        // stores 7, next poll with 7 collapses, a poll with 8 expands again; a new task is
        // expanded for about one interval.
        if (newId.equals(currentGenerateId)) {
            // 已经记录过了
            // 确保折叠
            isGlobalExpanded = false;
        } else {
            // 新的 GenerateId，展开以提醒用户
            isGlobalExpanded = true;
            currentGenerateId = newId;
        }
    }

    public boolean isGlobalExpanded() {
        return isGlobalExpanded;
    }

    /**
     * Lets the view record the user's toggle; the next poll with the same id still forces
     * collapsed.
     */
    public void setGlobalExpanded(boolean expanded) {
        this.isGlobalExpanded = expanded;
    }

    /**
     * 创建进度显示View
     * @param activity 当前Activity
     * @param data AI生成计划数据
     */
    private void createBuildingView(Activity activity, AiGeneratorPlanVO data) {
        // Checks only whether the page may host a badge, not whether one exists; callers check
        // existence themselves.
        if (!shouldShowBuilding(activity)) {
            return;
        }

        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup contentView = rootView.findViewById(android.R.id.content);

        // 计算考虑状态栏后的位置
        int paddingTop = getStatusBarHeight(activity) + dpToPx(activity, 57.5f);

        // 创建独立的Building View
        AIGenProgressView buildingView = new AIGenProgressView(activity);
        buildingView.setTag(VIEW_TAG);

        // 初始宽度根据全局展开状态决定
        int initialWidth = isGlobalExpanded ? dpToPx(activity, 167) : dpToPx(activity, 44);

        // 设置布局参数（宽度、高度）
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                initialWidth,
                dpToPx(activity, 44)
        );

        // 设置固定位置
        params.leftMargin = dpToPx(activity, 16);
        params.topMargin = paddingTop;
        params.gravity = Gravity.START | Gravity.TOP;

        // 添加到内容视图
        contentView.addView(buildingView, params);

        // 设置进度
        buildingView.updateProcess(data, this);

        buildingView.setAlpha(1f);

        // 检查并设置是否可见
        buildingView.setVisibility(shouldShowBuilding(activity) ? View.VISIBLE : View.GONE);
    }

    /**
     * 移除进度显示View (带动画)
     * @param activity 当前Activity
     */
    private void removeBuildingView(Activity activity) {
        // Fades over 250 ms, then detaches and cleans up; until the end action runs the badge is
        // still attached and found by findBuildingView.
        AIGenProgressView buildingView = findBuildingView(activity);
        if (buildingView != null) {
            // 淡出动画
            buildingView.animate()
                    .alpha(0f)
                    .setDuration(250)
                    .withEndAction(() -> {
                        // Parent is checked because the badge may already have been detached
                        // during the fade, e.g. by the pause handler.
                        ViewGroup parent = (ViewGroup) buildingView.getParent();
                        if (parent != null) {
                            parent.removeView(buildingView);
                        }
                        buildingView.cleanup();
                    })
                    .start();
        }
    }

    /**
     * 立即移除进度显示View (无动画)
     * @param activity 当前Activity
     */
    private void removeBuildingViewImmediately(Activity activity) {
        AIGenProgressView buildingView = findBuildingView(activity);
        if (buildingView != null) {
            buildingView.cleanup();
            ViewGroup parent = (ViewGroup) buildingView.getParent();
            if (parent != null) {
                parent.removeView(buildingView);
            }
        }
    }

    /**
     * 查找指定Activity中的进度显示View
     * @param activity 当前Activity
     * @return AIGenProgressView或null
     */
    private AIGenProgressView findBuildingView(Activity activity) {
        // Returning null for a finishing activity makes every caller skip pages that are closing.
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup contentView = rootView.findViewById(android.R.id.content);

        View view = contentView.findViewWithTag(VIEW_TAG);
        return view instanceof AIGenProgressView ? (AIGenProgressView) view : null;
    }

    /**
     * 将View置于最前面
     * @param view 要置于前面的View
     */
    private void bringToFront(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.bringChildToFront(view);
        }
    }

    /**
     * 判断是否应该显示进度View
     * @param activity 当前Activity
     * @return 是否应该显示
     */
    private boolean shouldShowBuilding(Activity activity) {
        return PageVisibleResolver.canShow(activity);
    }

    /**
     * 获取当前Activity
     * @return 当前Activity
     */
    private Activity getCurrentActivity() {
        // Prefers the weak reference; the lifecycle manager is only asked while no reference was
        // ever set, so a collected referent yields null.
        return currentActivityRef != null ? currentActivityRef.get() : ActivityLifecycleManager.getInstance().getCurrentActivity();
    }

    /**
     * 显示进度View
     * @param activity 当前Activity
     */
    public void showBuildingView(Activity activity) {
        // With a known task the badge is built on the next main-loop pass, re-checking inside the
        // post so two quick calls add one badge; without one, a single request is made and the
        // timer is not started.
        if (activity != null && !activity.isFinishing()) {
            currentActivityRef = new WeakReference<>(activity);

            // 如果有当前数据，立即显示
            if (currentModel != null && currentModel.getFeatureType() != null) {
                AIGenProgressView view = findBuildingView(activity);
                if (view == null) {
                    mainHandler.post(() -> {
                        if (findBuildingView(activity) == null) {
                            createBuildingView(activity, currentModel);
                        }
                    });
                }
            } else {
                // 否则立即请求一次数据
                requestProcess();
            }
        }
    }

    /**
     * 隐藏进度View
     */
    public void hideBuildingView() {
        // Only sets GONE; the next poll with a task resets visibility from PageVisibleResolver, so
        // hiding lasts until then.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            AIGenProgressView view = findBuildingView(activity);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 移除加载状态
     * @param featureId 功能ID
     * @param type AI生成功能类型
     * @param subFeatureCode 子功能类型代码
     */
    public void removeLoading(Long featureId, AiGeneraterFeatureTypeEnum type, String subFeatureCode) {
        // 移除当前的
        if (currentModel == null || currentModel.getFeatureType() == null) {
            return;
        }
        // ugcNewLocation and companionAvatar may be cleaned with a null feature id; every other
        // type needs one.
        if (AiGeneraterFeatureTypeEnum.ugcNewLocation.equals(type)
                || AiGeneraterFeatureTypeEnum.companionAvatar.equals(type)
        ) {
            // 跳过验证，直接处理
        } else {
            if (featureId == null) {
                 return;
            }
        }

        DataCallback<AiGeneratorPlanVO> callback = new DataCallback<AiGeneratorPlanVO>() {
            @Override
            public void onSuccess(AiGeneratorPlanVO data) {
                mainHandler.post(() -> {
                    handleData(data);
                });
            }
            // Failures are ignored; the badge stays until a later poll changes it.
            @Override
            public void onError(int errCode, String errorMessage) {
            }
        };
        
        PhotoProcessingActionVO actionVO = new PhotoProcessingActionVO();
        actionVO.setFeatureId(featureId);
        actionVO.setFeatureType(type);
        // The sub-feature is only sent when a code is given, mapped through getByCode.
        if (!TextUtils.isEmpty(subFeatureCode)) {
            actionVO.setSubFeatureType(AiGeneraterSubFeatureTypeEnum.getByCode(subFeatureCode));
        }
        // The reply is handled exactly like a poll result, so an empty reply removes the badge and
        // stops the timer.
        actionVO.setAction("cleanState");

        RetrofitAPIManager.getInstance()
                .provideClientApi(PhotoApiService.class)
                .getAllProcessingPhoto2(actionVO.toQueryMap())
                .enqueue(new CommonCallback<BaseResponse<AiGeneratorPlanVO>, AiGeneratorPlanVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<AiGeneratorPlanVO>> call, Response<BaseResponse<AiGeneratorPlanVO>> response, AiGeneratorPlanVO data) {
                        callback.onSuccess(data);
                    }
                });

    }

    /**
     * 获取状态栏高度的辅助方法
     */
    private int getStatusBarHeight(Activity activity) {
        int result = 0;
        // Reads the system status bar dimension by name; an id of 0 means it was not found and
        // height 0 is used.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private int dpToPx(Activity activity, float dp) {
        return DensityUtil.dpToPx(dp);
    }

    /**
     * 获取当前进度模型
     * @return 当前AI生成计划数据
     */
    public AiGeneratorPlanVO getCurrentModel() {
        // Latest plan from the last reply handled, or null when none was stored or the last reply
        // was empty.
        return currentModel;
    }

}
