/*
 * Runs the app's launch screen, which takes one of two paths chosen from the intent. A restored
 * activity gets a light layout, and any other launch gets the full splash with a fading background
 * and a simulated percentage bar. Both paths end in initData, which logs in and then reports three
 * tasks (login, system config and currency) to a shared TaskCoordinator. The coordinator's
 * completion callback calls navigateToMain, which hands routing to SplashLaunchSourceHandler and
 * finishes, and a failure shows the retry button, which reruns initData. The hasNavigated flag is
 * shared by the progress thread and navigateToMain, and mainHandler carries the delayed UI work
 * until onDestroy clears it.
 */
package ai.enjoy;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.status.UserPresenceManager;
import ai.enjoy.business.ugc.place.music.MusicPlayManager;
import ai.enjoy.mgr.AblyManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.PreloadResourceManager;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.common.SystemInfoVO;
import ai.enjoy.net.api.login.UserInfoOfLoginVO;
import ai.enjoy.net.api.rights.RightsQuantityDTO;
import ai.enjoy.splash.SplashLaunchSource;
import ai.enjoy.splash.SplashLaunchSourceHandler;
import ai.enjoy.utils.EnjoyBuildConfig;
import ai.enjoy.utils.ImmersiveUtil;
import ai.enjoy.utils.InstallSourceUtil;
import ai.enjoy.utils.taskcoordinator.TaskCoordinator;
import ai.enjoy.utils.taskcoordinator.TaskResult;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.EnjoyButton;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.elvishew.xlog.XLog;

import java.util.List;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";

    // 渐变动画持续时间（毫秒）
    private static final long GRADIENT_ANIMATION_DURATION = 2 * 1000;

    // 最大等待时间（毫秒）
    private static final long MAX_LOADING_TIME = 15 * 1000;

    public static final String PARAMS_KEY_NAV_URL = "nav_url";

    public static final String EXTRA_LAUNCH_SOURCE = "splash_launch_source";

    // Views
    private ImageView gradientBgView;

    private ImageView logoView;

    private TextView percentageLabel;

    private TextView loadingLabel;

    private ProgressBar progressBar;

    private TextView versionLabel;

    private View progressArea;

    private EnjoyButton retryButton;

    /**
     * Main-looper handler that carries progress updates posted from the worker thread and the
     * delayed navigation check; it is created in initViews or on the restore path.
     */
    private Handler mainHandler;

    /**
     * Kept in a field so onDestroy can remove it from the decor view if the activity dies before
     * the posted start runs.
     */
    private Runnable startAnimationRunnable;

    // 进度相关
    private int currentProgress = 0;

    /**
     * Set when navigation begins, so the progress thread stops early and repeated completion
     * callbacks navigate once; it is reset to false when no user info is found so a retry can
     * navigate.
     */
    private boolean hasNavigated = false;

    /**
     * Written by the ARouter injector from the nav_url extra, which is why it is not private.
     */
    String redirectUrl;

    /** 启动来源处理器 */
    private SplashLaunchSourceHandler launchSourceHandler;

    /** 任务协调器 */
    private TaskCoordinator taskCoordinator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Install splash screen
        SplashScreen.installSplashScreen(this);
        // installSplashScreen has to run before super.onCreate, as the androidx splash screen API
        // requires.
        super.onCreate(savedInstanceState);

        // Activity 恢复启动时进入精简流程
        if (isActivityRestoreLaunch()) {
            // This path skips the animated layout, initViews and ARouter injection, so retryButton
            // and progressArea stay null on it.
            onCreateForActivityRestore(savedInstanceState);
            return;
        }

        // default part
        onCreateDefault(savedInstanceState);
    }

    private boolean isActivityRestoreLaunch() {
        return SplashLaunchSource.ACTIVITY_RESTORE == resolveLaunchSourceFromIntent();
    }

    private SplashLaunchSource resolveLaunchSourceFromIntent() {
        // Reads nav_url straight from the intent, because at this point ARouter has not injected
        // redirectUrl.
        String nav = (getIntent() != null) ? getIntent().getStringExtra(PARAMS_KEY_NAV_URL) : null;
        return SplashLaunchSourceHandler.resolve(getIntent(), nav);
    }

    /**
     * 从 Activity Restore 恢复场景，不需要展示开屏动画和加载流程
     */
    private void onCreateForActivityRestore(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash_restore);
        // navigateToMain posts through mainHandler, and initViews, which normally creates it, does
        // not run on this path.
        mainHandler = new Handler(Looper.getMainLooper());
        launchSourceHandler = new SplashLaunchSourceHandler(this);
        String nav = (getIntent() != null) ? getIntent().getStringExtra(PARAMS_KEY_NAV_URL) : null;
        // The raw nav_url extra is passed in place of redirectUrl, since injection is skipped on
        // restore.
        launchSourceHandler.parseIntent(getIntent(), nav, savedInstanceState);
        // 需要等到数据加载完成再进入主页
        scheduleRestoreBootstrapAfterFirstFrame();
    }

    /**
     * 等到主UI展示完成之后，再进行其他任务的处理
     */
    private void scheduleRestoreBootstrapAfterFirstFrame() {
        // Posting to the decor view defers login and data loading until after the current layout
        // pass, so the restore layout is drawn first.
        getWindow().getDecorView().post(() -> {
            ImmersiveUtil.hideSystemBars(this);
            // Created inside the post just before initData uses it; the count of 3 matches
            // login_request, config_request and currency_request.
            taskCoordinator = new TaskCoordinator(3, createTaskCoordinatorCallback());
            initData();
        });
    }

    private void onCreateDefault(Bundle savedInstanceState) {
        // 设置全屏
        ImmersiveUtil.hideSystemBars(this);

        // Log push notification data for debugging
        logIntentExtras();

        XLog.tag(TAG).d(
                "favor: channel=%s, isOfficial=%s, installSource=%s",
                EnjoyBuildConfig.getChannel(),
                String.valueOf(EnjoyBuildConfig.isOfficialFlavor()),
                String.valueOf(InstallSourceUtil.getInstallerPackageNameCompat(this, getPackageName()))
        );

        // 设置全屏显示
        setupFullScreen();

        // 设置内容视图
        setContentView(R.layout.activity_splash);

        // 注入 ARouter 参数
        ARouter.getInstance().inject(this);

        // 获取处理器实例
        launchSourceHandler = new SplashLaunchSourceHandler(this);

        // 解析 Intent 参数（使用处理器）
        parseIntent(savedInstanceState);

        // 初始化视图
        initViews();

        // 设置返回按钮拦截
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            // An enabled callback with an empty body consumes back presses, so the user cannot
            // leave the splash while it loads.
            @Override
            public void handleOnBackPressed() {
                // Ignore back gesture/button on splash page.
            }
        });

        // Built before the branch below, because both branches end up in initData, which resets
        // the coordinator and reports to it.
        taskCoordinator = new TaskCoordinator(3, createTaskCoordinatorCallback());

        // 检查是否需要预加载
        if (PreloadResourceManager.getInstance().isPreloadNeeded()) {
            // 延迟启动动画
            startAnimationRunnable = () -> {
                // The post can run after finish() or destruction has begun, so work is skipped
                // then.
                if (!isFinishing() && !isDestroyed()) {
                    // 开始渐变背景动画
                    startGradientAnimation();
                    // 开始加载进度
                    startLoading();
                }
            };

            // The animation and loading start only after the decor view has been laid out, and
            // initData runs later when the simulated progress reaches 100.
            getWindow().getDecorView().post(startAnimationRunnable);
            setupTimeout();
        } else {
            // 直接初始化数据并跳转
            initData();
        }
    }

    /**
     * 创建任务协调器回调
     */
    private TaskCoordinator.CoordinatorCallback createTaskCoordinatorCallback() {
        return new TaskCoordinator.CoordinatorCallback() {
            @Override
            public void onAllTasksCompleted(List<TaskResult> results) {
                XLog.tag(TAG).d("onAllTasksCompleted");
                // navigateToMain checks hasNavigated, so a repeated completion callback does
                // nothing.
                navigateToMain();
            }

            @Override
            public void onTaskFailed(String taskId, Throwable error) {
                XLog.tag(TAG).d("onTaskFailed: taskId=%s", String.valueOf(taskId));
                // retryButton is null on the restore path, where initViews never runs.
                if (retryButton != null) {
                    retryButton.setVisibility(View.VISIBLE);
                }
                // The toast names the failed task, for example "currency_request: failed".
                EToast.showCustom(
                        SplashActivity.this,
                        taskId + ": failed",
                        Toast.LENGTH_SHORT
                );
            }
        };
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The coordinator is reset before each attempt, because the retry button calls initData
        // again after the earlier attempt has already reported its tasks.
        taskCoordinator.reset();
        // Config and currency requests start only inside login success, so a failed login reports
        // only login_request.
        LoginManager.getInstance(this).init(true, new LoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfoOfLoginVO userInfo) {
                XLog.tag("login").d("onLoginSuccessInSplash");
                // 订阅通知
                AblyManager.getInstance(EnjoyApplication.getAppInstance()).enjoySubscribeChannel(
                        userInfo.getUserId()
                );
                UserPresenceManager.getInstance().onColdStartLoginSuccess();

                // Only the login, config and currency outcomes reach the coordinator; the preload,
                // rights and stage calls below are not awaited.
                taskCoordinator.completeTask("login_request");
                // 本地预加载资源信息
                PreloadResourceManager.getInstance().preloadResource();

                // 领取权益次数
                RightsManager.getInstance().rewardGetRequest();
                // 获取权益数据
                RightsManager.getInstance().refreshUserSubscriptionRights();

                // 从服务器获取 SystemInfoVO
                ResourceConfig.getInstance().fetchSystemInfo(new DataCallback<SystemInfoVO>() {
                    @Override
                    public void onSuccess(SystemInfoVO data) {
                        taskCoordinator.completeTask("config_request");
                        // Location resources are preloaded only after system info has arrived
                        // successfully.
                        PreloadResourceManager.getInstance().preloadLocationResources();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // No throwable is supplied; the failure callback here uses only the task
                        // id.
                        taskCoordinator.failTask("config_request", null);
                    }
                });

                // 刷新货币
                RightsManager.getInstance().refreshCurrency(new DataCallback<List<RightsQuantityDTO>>() {
                    @Override
                    public void onSuccess(List<RightsQuantityDTO> data) {
                        taskCoordinator.completeTask("currency_request");
                    }

                    @Override
                    public void onError(int code, String message) {
                        taskCoordinator.failTask("currency_request", null);
                    }
                });

                // 刷新 stage 信息
                BusinessDataCacheManager.getInstance().refreshAllStageInfo(null);

                // A null music flag counts as off, so music is enabled only when getMusic() is
                // exactly true.
                MusicPlayManager.getInstance().setDisableMusic(userInfo.getMusic() == null || !userInfo.getMusic());
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMessage) {
                XLog.tag("login").d("onLoginFailed:%d | %s", errorCode, errorMessage);
                // Only login_request fails here, because config and currency are never started on
                // this path.
                taskCoordinator.failTask("login_request", null);
            }
        });
    }

    /**
     * 设置全屏显示
     */
    private void setupFullScreen() {
        ImmersiveUtil.hideSystemBars(this);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        mainHandler = new Handler(Looper.getMainLooper());
        gradientBgView = findViewById(R.id.gradient_bg_view);
        logoView = findViewById(R.id.logo_view);
        percentageLabel = findViewById(R.id.percentage_label);
        loadingLabel = findViewById(R.id.loading_label);
        progressBar = findViewById(R.id.splash_progress_bar);
        versionLabel = findViewById(R.id.version_label);
        progressArea = findViewById(R.id.progress_area);
        retryButton = findViewById(R.id.retry_btn);
        // A retry reruns the whole login chain, not just the task that failed.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

        // 设置版本号
        setVersionText();
    }

    /**
     * 设置版本号文本
     */
    private void setVersionText() {
        // These are the fallbacks if the package lookup throws; the build type part is always the
        // fixed text "release".
        String versionName = "1.0.0";
        String buildType = "release";

        try {
            versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0)
                    .versionName;
        } catch (Exception e) {
            // 忽略异常
        }

        // For example, versionName 2.3.1 gives "version v2.3.1 (release)".
        versionLabel.setText("version v" + versionName + " (" + buildType + ")");
    }

    /**
     * 启动渐变背景动画
     */
    private void startGradientAnimation() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // 初始状态：透明
        gradientBgView.setAlpha(0f);
        gradientBgView.setVisibility(View.VISIBLE);

        // 使用 Glide 加载图片
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Decoding at screen size in RGB_565 keeps the full-screen bitmap at two bytes per pixel
        // instead of four.
        RequestOptions options = new RequestOptions()
                .override(width, height)
                .format(DecodeFormat.PREFER_RGB_565)
                .centerCrop();

        Glide.with(this)
                .load(R.drawable.start_preload_bg)
                .apply(options)
                .into(gradientBgView);

        // 创建淡入动画
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(gradientBgView, "alpha", 0f, 1f);
        fadeIn.setDuration(GRADIENT_ANIMATION_DURATION);
        fadeIn.setInterpolator(new LinearInterpolator());
        fadeIn.start();
    }

    /**
     * 开始加载进度
     */
    private void startLoading() {
        // 显示进度条区域
        progressArea.setVisibility(View.VISIBLE);

        // 启动进度模拟线程
        new Thread(() -> {
            try {
                // The loop steps from 0 to 100 inclusive, sleeping 50 ms for the first 30 steps,
                // 80 ms for the next 60 and 100 ms for the last 11. A full run takes about 1500 +
                // 4800 + 1100 = 7400 ms.
                for (int i = 0; i <= 100; i++) {
                    // Stops posting progress once navigation has begun.
                    if (hasNavigated) {
                        return;
                    }

                    // Copied to a final local because the lambda posted to mainHandler must
                    // capture an effectively final value, and the loop variable is not.
                    final int progress = i;
                    // Views are only touched on the main thread, so each value is posted there
                    // rather than applied from this worker.
                    mainHandler.post(() -> updateProgress(progress));

                    // 动态调整进度速度
                    if (i < 30) {
                        // 前30%快速加载
                        Thread.sleep(50);
                    } else if (i < 90) {
                        // 30-90%正常加载
                        Thread.sleep(80);
                    } else {
                        // 最后10%慢速加载
                        Thread.sleep(100);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * 更新进度显示
     */
    private void updateProgress(int progress) {
        currentProgress = progress;

        // 更新百分比标签
        percentageLabel.setText(progress + "%");

        // 更新进度条
        progressBar.setProgress(progress);

        // 更新加载文本
        if (progress >= 100) {
            // Reaching 100 is what starts login on the preload path: completePreload runs first,
            // then initData.
            loadingLabel.setText("Complete!");

            // 完成预加载
            PreloadResourceManager.getInstance().completePreload();

            // 初始化数据
            initData();
        } else {
            loadingLabel.setText("Loading");
        }
    }

    private void setupTimeout() {
    }

    /**
     * 跳转到主页面
     */
    private void navigateToMain() {
        // Guards against navigating twice when completion is reported more than once.
        if (hasNavigated) {
            return;
        }
        hasNavigated = true;

        // After a 300 ms delay the check reads the user stored in LoginManager, not data from the
        // task callbacks.
        mainHandler.postDelayed(() -> {
            // Finishing the tasks is not enough on its own; navigation also needs LoginManager to
            // hold user info at this moment.
            if (LoginManager.getInstance().getUserInfo() != null) {
                if (retryButton != null) {
                    retryButton.setVisibility(View.GONE);
                }

                // 使用处理器统一处理所有跳转
                launchSourceHandler.handleRedirect();

                // 关闭Splash页面
                finish();

                // 页面过渡动画
                overridePendingTransition(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                );
            } else {
                // Cleared so that a later retry which completes all tasks can run navigateToMain
                // again.
                hasNavigated = false;
                EToast.showCustom(
                        SplashActivity.this,
                        "login failed, please try later!",
                        Toast.LENGTH_LONG
                );

                // Both views are null-checked because the restore layout never binds them.
                if (progressArea != null) {
                    progressArea.setVisibility(View.GONE);
                }
                if (retryButton != null) {
                    retryButton.setVisibility(View.VISIBLE);
                }

                XLog.tag(TAG).e("\u7528\u6237\u4fe1\u606f\u4e3a\u7a7a\uff0c\u4f46\u662f\u8fdb\u5165\u4e86navigateToMain\u6d41\u7a0b");
            }
        }, 300);
    }

    /**
     * 解析Intent参数
     */
    private void parseIntent(Bundle savedInstanceState) {
        // redirectUrl must already hold the injected nav_url value, so this runs after
        // ARouter.inject in onCreateDefault.
        launchSourceHandler.parseIntent(getIntent(), redirectUrl, savedInstanceState);
    }

    /**
     * 非任务根且为启动器 Intent 时视为重复启动
     */
    private boolean shouldIgnoreDuplicateLauncherIntent() {
        return !isTaskRoot() && SplashLaunchSourceHandler.isLauncherIntent(getIntent());
    }

    /**
     * 记录Intent中的所有extras（用于调试）
     */
    private void logIntentExtras() {
        if (getIntent() == null) {
            XLog.tag(TAG).d("Push Debug: intent is null");
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras == null || extras.isEmpty()) {
            XLog.tag(TAG).d("Push Debug: no extras in intent");
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Push Debug: intent extras {\n");
        for (String key : extras.keySet()) {
            // Values of any type are logged along with their simple class name, or "null" when the
            // value is missing.
            Object value = extras.get(key);
            sb.append("  ").append(key).append(" = ").append(value)
                    .append(" (").append(value != null ? value.getClass().getSimpleName() : "null")
                    .append(")\n");
        }
        sb.append("}");

        XLog.tag(TAG).i(sb.toString());
    }

    @Override
    protected void onDestroy() {
        // Removes the pending start runnable so the animation and progress loading cannot begin on
        // a destroyed activity.
        if (getWindow() != null && getWindow().getDecorView() != null && startAnimationRunnable != null) {
            getWindow().getDecorView().removeCallbacks(startAnimationRunnable);
        }
        super.onDestroy();
        if (mainHandler != null) {
            // Dropping all pending messages cancels queued progress updates and the 300 ms
            // navigation check.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }
}
