/*
 * Base for Flutter-hosted screens, with the same startup as the native base: portrait lock,
 * restore check and full-screen system bars. After that it reads the transition animation and page
 * name from the intent and registers a result launcher with PageAttachFeature, cleared again in
 * onDestroy. Results come back through onActivityResult, which drops one known Flutter exception
 * and sends request code 24343 to PageAttachFeature. finish chooses its animations from the parsed
 * transition, and the font scale is pinned to 1.0.
 */
package ai.enjoy.base;

import ai.enjoy.R;
import ai.enjoy.business.pageattach.PageAttachFeature;
import ai.enjoy.business.ugc.place.music.PlaySceneProvider;
import ai.enjoy.mgr.LanguageManager;
import ai.enjoy.pages.FlutterTransparentActivity;
import ai.enjoy.utils.ImmersiveUtil;
import ai.enjoy.utils.PermissionHelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;

import com.elvishew.xlog.XLog;
import com.safedk.android.utils.Logger;

import java.util.Map;

/**
 * 基础 Flutter 页面
 */
public class FlutterBaseActivity extends FlutterTransparentActivity implements IPageIdentifier, PlaySceneProvider {
    private static final String TAG = "FlutterBaseActivity";

    /**
     * The extra holds a PageTransitionAnimEnum constant name, which parseIntent turns back into
     * the enum with valueOf.
     */
    public static final String INTENT_PARAM_KEY_TRANSITION_IN_ANIM = "transition_in_anim";
    // 页面唯一命名识别符
    public static final String INTENT_PARAM_KEY_PAGE_NAME = "page_name_identifier";
    /**
     * Fixed request code that marks page-attach launches in onActivityResult; other codes go only
     * to super.
     */
    private static final int REQUEST_CODE_PAGE_ATTACH_FLUTTER = 24343;

    /**
     * Null when the extra is missing or not a valid constant name; finish then uses the default
     * animations.
     */
    private PageTransitionAnimEnum transitionInAnim;
    private String pageNameIdentifier;
    private ActivityResultLauncher<Intent> flutterPageLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 锁定竖向屏幕
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 检查Activity是否需要恢复
        if (ActivityRestorer.checkRestore(this)) {
            return; // 如果需要恢复，直接返回，不继续初始化
        }

        // 设置透明状态栏和导航栏
        ImmersiveUtil.applyTransparentSystemBars(this);

        // 隐藏Android系统状态栏&底部按键导航栏, 占满全屏
        ImmersiveUtil.hideSystemBars(this);

        parseIntent();
        // Runs only after the restore check passes, so a redirected activity never registers with
        // PageAttachFeature.
        initFlutterPageLauncher();
    }

    private void initFlutterPageLauncher() {
        StartFlutterPageForResult contract = new StartFlutterPageForResult();
        // Instead of a registry-backed launcher, launch calls startActivityForResult with the
        // fixed request code, so results arrive in onActivityResult; unregister does nothing.
        flutterPageLauncher = new ActivityResultLauncher<Intent>() {
            @Override
            public void launch(Intent input, @Nullable ActivityOptionsCompat options) {
                // A null input is ignored, and options become a Bundle, or null when none are
                // given.
                if (input == null) {
                    return;
                }
                Bundle optionsBundle = options == null ? null : options.toBundle();
                safedk_FlutterBaseActivity_startActivityForResult_b90339fee28604fcbfee8a0887545b64(
                        FlutterBaseActivity.this, input, REQUEST_CODE_PAGE_ATTACH_FLUTTER, optionsBundle);
            }

            // Logs the call, then does nothing for a null intent and otherwise starts it for
            // result.
            public static void safedk_FlutterBaseActivity_startActivityForResult_b90339fee28604fcbfee8a0887545b64(FlutterBaseActivity flutterBaseActivity, Intent intent, int i, @Nullable Bundle bundle) {
                Logger.d("SafeDK-Special|SafeDK: Call> Lai/enjoy/base/FlutterBaseActivity;->startActivityForResult(Landroid/content/Intent;ILandroid/os/Bundle;)V");
                if (intent == null) {
                    return;
                }
                flutterBaseActivity.startActivityForResult(intent, i, bundle);
            }

            @Override
            public void unregister() {
            }

            @Override
            public ActivityResultContract<Intent, ?> getContract() {
                // The contract is only exposed here; results are parsed with its static
                // parseFlutterResult.
                return contract;
            }
        };
        // Registers this activity's launcher, then syncs it; onDestroy removes the registration by
        // passing null.
        PageAttachFeature.getInstance().setActivityResultLauncher(this, flutterPageLauncher);
        PageAttachFeature.getInstance().syncForActivity(this);
    }

    private void parseIntent() {
        if (getIntent() == null) {
            return;
        }
        String strTransitionInAnim = getIntent().getStringExtra(INTENT_PARAM_KEY_TRANSITION_IN_ANIM);
        try {
            // Enum.valueOf throws NullPointerException when the extra is absent and
            // IllegalArgumentException for an unknown name; both are caught and logged, and the
            // field stays null.
            transitionInAnim = PageTransitionAnimEnum.valueOf(strTransitionInAnim);
        } catch (Exception e) {
            XLog.tag(TAG).e("parseIntent: ", e);
        }
        // May be null, and getIdentifier returns it as it is.
        pageNameIdentifier = getIntent().getStringExtra(INTENT_PARAM_KEY_PAGE_NAME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only the process-text reply-already-submitted case is swallowed, and it also skips
            // the page-attach handling below; any other IllegalStateException is rethrown
            // unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (IllegalStateException throwable) {
            if (FlutterActivityResultExceptionGuard.isProcessTextReplyAlreadySubmitted(throwable)) {
                XLog.tag(TAG).w(
                        "Ignore duplicate Flutter process-text activity result: requestCode=%d, resultCode=%d",
                        requestCode,
                        resultCode
                );
                return;
            }
            throw throwable;
        }
        // Reached only when super completed without throwing.
        if (requestCode == REQUEST_CODE_PAGE_ATTACH_FLUTTER) {
            Map<String, Object> result = StartFlutterPageForResult.parseFlutterResult(resultCode, data);
            XLog.tag(TAG).d("StartFlutterPageForResult: %s", result);
            PageAttachFeature.getInstance().onFlutterActivityResult(this, result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper gets the result after super, so both the framework and the helper see it.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so PageAttachFeature keeps no launcher for a destroyed activity.
        PageAttachFeature.getInstance().setActivityResultLauncher(this, null);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The transition override below is applied after finish so that it animates this closing.
        super.finish();

        //关闭页面动画
        int animResid = R.anim.slide_out_bottom;
        // Worked cases: a null transition gives enter fade_in and exit slide_out_bottom; NONE
        // gives 0 and 0, meaning no animation; any other value gives fade_in and that value's
        // reverse animation.
        if (transitionInAnim != null) {
            animResid = (PageTransitionAnimEnum.NONE.equals(transitionInAnim))
                    ? 0 : transitionInAnim.getReverseAnimResId();
        }
        //关闭页面，叠加透明渐显动画
        overridePendingTransition(
                !PageTransitionAnimEnum.NONE.equals(transitionInAnim)
                        ? R.anim.fade_in : 0,
                animResid);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Same locale handling and font-scale pinning as the native base.
        Context context = LanguageManager.attachBaseContext(newBase);

        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.fontScale = 1.0f;

        context = context.createConfigurationContext(configuration);
        super.attachBaseContext(context);
    }

    /**
     * 重写 onConfigurationChanged 强制恢复系统字体大小异常调整
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        newConfig.fontScale = 1.0f;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Class getJavaClass() {
        return getClass();
    }

    @Override
    public String getClassName() {
        return getClass().getCanonicalName();
    }

    @Override
    public String getIdentifier() {
        // Unlike the native base, the identifier is the intent's page-name extra, not the class
        // name, and is null when the extra is absent.
        return pageNameIdentifier;
    }
}
