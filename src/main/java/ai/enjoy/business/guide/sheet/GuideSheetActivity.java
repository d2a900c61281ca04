/*
 * Hosts the guide questionnaire as a stack of BaseGuideSheetFragment pages in one container, then
 * routes the user onward. On a fresh start, a user who already has a username skips straight to
 * finishSheet; anyone else gets SheetStartFragment, with the step set to BEGINNING. Pages navigate
 * through openFragment and goBack, where fragmentStack mirrors the added fragments by tag and the
 * last tag is the visible page. Pages push answers into requestData through onFragmentDataChanged,
 * and submitRegistration sends it through the presenter. finishSheet then picks the next screen
 * from the ABTest value and records the matching guide step.
 */
package ai.enjoy.business.guide.sheet;

import ai.enjoy.R;
import ai.enjoy.base.BaseActivity;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.business.guide.triplechoice.TripleChoiceActivity;
import ai.enjoy.business.guide.triplechoice.TripleChoicePreloader;
import ai.enjoy.business.guide.vo.GuideConstants;
import ai.enjoy.business.guide.vo.GuideStepEnum;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.mgr.ABTestManager;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.api.user.CompleteInfoReqVO;
import ai.enjoy.net.api.user.RegisterCompleteInfoVO;
import ai.enjoy.pages.HomepageActivity;
import ai.enjoy.utils.AndroidVersionUtil;
import ai.enjoy.utils.ImmersiveUtil;
import ai.enjoy.utils.PermissionHelper;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.loading.GlobalLoadingDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导 Sheet 容器 Activity
 * 负责托管 Fragment 页面、维护导航栈、数据传递和网络请求处理
 */
public class GuideSheetActivity extends BaseActivity implements GuideSheetDataCallback, GuideSheetContract.View {

    private static final String TAG = "GuideSheetActivity";

    // Fragment 容器 ID，可通过 setFragmentContainerId 修改
    private int fragmentContainerId = android.R.id.content;

    // Fragment 栈：记录每个 Fragment 的 tag
    private List<String> fragmentStack = new ArrayList<>();

    // 请求数据 key
    public static final String KEY_REQUEST_DATA = "requestData";

    // 业务数据
    private CompleteInfoReqVO requestData ;

    private GuideSheetContract.Presenter presenter;
    private GlobalLoadingDialog loadingDialog;

    // Fragment tag 前缀
    private static final String FRAGMENT_CONTAINER_TAG_PREFIX = "guide_fragment_";

    /**
     * 对外启动方法：以当前 Activity 为来源，关闭所有 Activity 后启动本页面
     */
    public static void launch() {
        // With no current activity there is no context to start from, so the call does nothing.
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if(activity==null){
            return ;
        }
        // finishAllActivities is called before the start, and the activity captured above is still
        // used as the Intent's context.
        ActivityLifecycleManager.getInstance().finishAllActivities();
        activity.startActivity(new Intent(activity, GuideSheetActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide_sheet);
        // The layout's container replaces the android.R.id.content default before any fragment is
        // added.
        fragmentContainerId = R.id.fragment_container;
        ImmersiveUtil.fitSystemWindows(findViewById(fragmentContainerId), true, true);
        // 使用新的 OnBackPressedDispatcher
        setupBackPressedHandler();

        // 初始化 Presenter
        presenter = new GuideSheetPresenter();
        presenter.attachView(this);

        loadingDialog = new GlobalLoadingDialog(this);

        // Only a fresh start opens pages or routes away. On recreation the fragment manager
        // restores the fragments itself, so only the tag stack and requestData are read back, to
        // match them.
        if (savedInstanceState == null) {
            if (isSheetFinishedBefore()) {
                ensureAbTestAndFinishSheet();
                // Returning here keeps startGuideFlow from adding a start page while the activity
                // routes away.
                return;
            }
            startGuideFlow();
        } else {
            // 屏幕旋转时恢复状态
            fragmentStack = savedInstanceState.getStringArrayList("fragment_stack");
            if (fragmentStack == null) {
                fragmentStack = new ArrayList<>();
            }
            // 恢复 requestData（可能为null，表示还没有设置）
            Object data = savedInstanceState.getSerializable(KEY_REQUEST_DATA);
            if (data instanceof CompleteInfoReqVO) {
                requestData = (CompleteInfoReqVO) data;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存 Fragment 栈
        outState.putStringArrayList("fragment_stack", new ArrayList<>(fragmentStack));
        // 保存 requestData（如果不为null）
        if (requestData != null) {
            // A null requestData is simply not saved, so on restore a missing key leaves it null,
            // meaning nothing has been set yet.
            outState.putSerializable(KEY_REQUEST_DATA, requestData);
        }
    }

    /**
     * 是否已做过引导。
     * 判定：用户名不为空，即表示已完成过信息提交。
     */
    private boolean isSheetFinishedBefore() {
        String username = LoginManager.getInstance().getUsername();
        // Any non-empty username counts as done; an empty or null one sends the user through the
        // questionnaire.
        return !TextUtils.isEmpty(username);
    }

    /**
     * 若 cafemap 实验缓存已存在则直接走 finishSheet；否则主动拉取 experiment-list 再走。
     */
    private void ensureAbTestAndFinishSheet() {
        String cafemapFeatureIds = GuideConstants.getExperimentFeatureIds("tutorial_force_cafe_map");
        ABTestManager abTestManager = ABTestManager.getInstance();
        // On a cache hit finishSheet runs at once; otherwise a loading dialog covers the refresh
        // and finishSheet runs from its callback.
        if (abTestManager.isExperimentCacheComplete(cafemapFeatureIds)) {
            XLog.tag(TAG).d("ensureAbTestAndFinishSheet: cache hit, featureIds=%s", cafemapFeatureIds);
            finishSheet();
            return;
        }
        XLog.tag(TAG).i("ensureAbTestAndFinishSheet: cache miss, refresh from list, featureIds=%s", cafemapFeatureIds);
        showLoading();
        abTestManager.refreshExperimentFromList(cafemapFeatureIds, () -> {
            // The refresh can return after the activity started finishing; then nothing is
            // started, and onDestroy dismisses the dialog.
            if (isFinishing()) {
                return;
            }
            hideLoading();
            finishSheet();
        });
    }

    /**
     * 设置返回按钮处理
     */
    private void setupBackPressedHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Every back press goes through goBack, so the page stack is popped before the
                // activity itself closes.
                goBack();
            }
        });
    }

    /**
     * 启动引导流程，打开第一个页面
     */
    private void startGuideFlow() {
        // 默认打开开始页面
        Bundle data = new Bundle();
        openFragment(SheetStartFragment.class, data);

        // 设置引导步骤为开始
        GuideManager.getInstance().setGuideStep(GuideStepEnum.BEGINNING);
    }

    /**
     * 打开新的 Fragment 页面
     *
     * @param fragmentClass Fragment 类
     * @param data          传递的数据
     */
    @Override
    public void openFragment(Class<? extends BaseGuideSheetFragment> fragmentClass, Bundle data) {
        // When ThrottleUtils reports a fast action the request is dropped silently, with no page
        // added and no tag pushed.
        if (ThrottleUtils.isFastAction()) {
            return;
        }
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();

            // 生成唯一的 Fragment tag（包含时间戳避免标签冲突）
            String fragmentTag = FRAGMENT_CONTAINER_TAG_PREFIX + fragmentClass.getSimpleName() + "_" + System.currentTimeMillis();

            // 创建新的 Fragment 实例
            BaseGuideSheetFragment fragment = BaseGuideSheetFragment.newInstance(fragmentClass, data);

            // 使用 FragmentTransaction
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // 需要跳过动画优化的设备，使用简单淡入淡出动画
            if (AndroidVersionUtil.needsFragmentAnimationWorkaround()) {
                // Only enter and exit animations are given, and goBack sets none on these devices
                // either.
                transaction.setCustomAnimations(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                );
            } else {
                // 正常设备使用滑动动画
                transaction.setCustomAnimations(
                        R.anim.slide_in_right,      // enter
                        R.anim.slide_out_left,      // exit
                        R.anim.slide_in_left,       // popEnter
                        R.anim.slide_out_right      // popExit
                );
            }

            // 隐藏当前 Fragment（如果有）
            if (!fragmentStack.isEmpty()) {
                // The previous top page is hidden, not removed, so its view and entered state
                // survive and goBack can show it again.
                String currentFragmentTag = fragmentStack.get(fragmentStack.size() - 1);
                Fragment currentFragment = fragmentManager.findFragmentByTag(currentFragmentTag);
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
            }

            // 添加并显示新 Fragment
            transaction.add(fragmentContainerId, fragment, fragmentTag);
            // commitNow applies the transaction synchronously, so the tag is pushed only after the
            // fragment is really added. If anything above throws, the stack is unchanged and a
            // toast shows the error.
            transaction.commitNow();


            // 记录到栈中
            fragmentStack.add(fragmentTag);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "打开页面失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 返回上一页
     */
    @Override
    public void goBack() {
        if (ThrottleUtils.isFastAction()) {
            return;
        }
        // With one page or none left, back closes the activity instead of leaving an empty
        // container.
        if (fragmentStack.size() > 1) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // 需要跳过动画优化的设备，不设置动画
            if (!AndroidVersionUtil.needsFragmentAnimationWorkaround()) {
                transaction.setCustomAnimations(
                        R.anim.slide_in_left,       // enter
                        R.anim.slide_out_right      // exit
                );
            }
            // 移除当前 Fragment
            String currentFragmentTag = fragmentStack.remove(fragmentStack.size() - 1);
            // The tag was popped first, so the stack no longer lists this page even if the
            // fragment manager cannot find it.
            Fragment currentFragment = fragmentManager.findFragmentByTag(currentFragmentTag);
            if (currentFragment != null) {
                transaction.remove(currentFragment);
            }

            // 显示上一个 Fragment
            if (!fragmentStack.isEmpty()) {
                String previousFragmentTag = fragmentStack.get(fragmentStack.size() - 1);
                Fragment previousFragment = fragmentManager.findFragmentByTag(previousFragmentTag);
                if (previousFragment != null) {
                    transaction.show(previousFragment);
                }
            }

            // Removal and show happen in one synchronous commit, so the stack and the visible page
            // agree when goBack returns.
            transaction.commitNow();
        } else {
            finish();
        }
    }

    @Override
    public void onFragmentDataChanged(Bundle data) {
        if (data != null) {
            // Only a CompleteInfoReqVO under KEY_REQUEST_DATA replaces requestData; a null bundle
            // or one without it changes nothing. Pages therefore send the whole object each time,
            // not single fields.
            Object reqData = data.getSerializable(KEY_REQUEST_DATA);
            if (reqData instanceof CompleteInfoReqVO) {
                requestData = (CompleteInfoReqVO) reqData;
            }
        }
    }

    @Override
    public void submitRegistration(DataCallback<RegisterCompleteInfoVO> callback) {
        // requestData is passed as is and may still be null if no page has sent data, unlike
        // getSheetData, which substitutes an empty object.
        performNetworkSubmit(requestData, callback);
    }

    private void performNetworkSubmit(CompleteInfoReqVO request, DataCallback<RegisterCompleteInfoVO> callback) {
            // With no presenter the callback is never called. Both branches hide loading, but this
            // method never shows it.
            if (presenter != null) {
                presenter.guideSheetCompleteInfo(request, new DataCallback<RegisterCompleteInfoVO>() {
                    @Override
                    public void onSuccess(RegisterCompleteInfoVO data) {
                        hideLoading();
                        // The activity's own handling runs first, so the user cache and guide step
                        // are set before the page's callback runs.
                        onRegistrationSuccess(data);
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        hideLoading();
                        onRegistrationFailed(code, message);
                        if (callback != null) {
                            callback.onError(code, message);
                        }
                    }
                });
            }
    }

    @Override
    public void finishSheet() {
        // A throttled call returns without routing, and the activity stays open.
        if (ThrottleUtils.isFastAction()) {
            return;
        }
        // 根据 forceCafeMap 字段处理跳转逻辑
        String forceCafeMap = "";
        // A missing experiment value becomes an empty string, and the support check below then
        // judges that string.
        if(ABTestManager.getInstance().getTutorialForceCafeMapEnum()==null){
            forceCafeMap = "";
        }else{
            forceCafeMap = ABTestManager.getInstance().getTutorialForceCafeMapEnum().getName();
        }

        XLog.tag(TAG).d("finishSheet: tutorialType=%s",forceCafeMap);

        // forceCafeMap 值兜底收拢
        if(!GuideConstants.TutorialForceCafeMapEnum.isSupported(forceCafeMap)){
            XLog.tag(TAG).d("finishSheet: 兜底转换到default类型");
            forceCafeMap = GuideConstants.TutorialForceCafeMapEnum.CAFE.getName();
        }
        if(forceCafeMap.equals(GuideConstants.TutorialForceCafeMapEnum.TRIPLE_CHOICE.getName())){
            // 进入三选一页
            // 显示loading，加载三选一预置数据
            showLoading();
            // Both outcomes set the same step and open TripleChoiceActivity. Success with a
            // non-empty list passes the preloaded triples; any other result passes null.
            TripleChoicePreloader.getInstance().startPreload((success, triples) -> {
                hideLoading();
                if (success && triples != null && !triples.isEmpty()) {
                    GuideManager.getInstance().setGuideStep(GuideStepEnum.TUTORIAL_TRIPLE_CHOICE);
                    startActivity(TripleChoiceActivity.createIntent(this, triples));
                    finish();
                } else {
                    // 预加载失败，进入空三选一页
                    GuideManager.getInstance().setGuideStep(GuideStepEnum.TUTORIAL_TRIPLE_CHOICE);
                    startActivity(TripleChoiceActivity.createIntent(this, null));
                    finish();
                }
            });
        }else if(forceCafeMap.equals(GuideConstants.TutorialForceCafeMapEnum.BAZAAR_FIRST.getName())){
            GuideManager.getInstance().setGuideStep(GuideStepEnum.BAZAAR_FIRST);
            // The raw experiment name goes to the homepage so it can tell the bazaar-first case
            // from the others.
            HomepageActivity.launch(this,forceCafeMap);
            finish();
        }else {
            // This branch covers CAFE and any other supported name not matched above.
            HomepageActivity.launch(this,forceCafeMap);
            GuideManager.getInstance().setGuideStep(GuideStepEnum.TUTORIAL_HOMEPAGE);
            // 进入咖啡馆
            finish();
        }
    }



    @Override
    public CompleteInfoReqVO getSheetData() {
        // The empty fallback object is not kept, so a page's edits to it are lost unless sent back
        // through onFragmentDataChanged.
        return requestData == null ? new CompleteInfoReqVO() : requestData;
    }

    @Override
    public GuideSheetContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showToast(String message) {
        EToast.showCustom(this, message, Toast.LENGTH_SHORT);
    }

    private void onRegistrationSuccess(RegisterCompleteInfoVO data) {
        XLog.tag(TAG).d("onRegistrationSuccess: ");
        // 保存用户信息到缓存
        if (data.getUserInfoVO() != null) {
            BusinessDataCacheManager.getInstance().setCachedUserInfo(data.getUserInfoVO());
        }
        // 解析 experiment 保存结果
        ABTestManager.getInstance().parseExperimentMap(data.getExperiment());

        // 根据实验判断下一步引导步骤
        if(GuideConstants.TutorialFlowType.LONG_FROM_4.equals(ABTestManager.getInstance().getTutorialFlowType())){
            GuideManager.getInstance().setGuideStep(GuideStepEnum.SHEET_LONGFORM_4);
        }else{
            GuideManager.getInstance().setGuideStep(GuideStepEnum.SHEET_LONGFORM_3);
        }
    }

    private void onRegistrationFailed(int errorCode, String errorMessage) {
        XLog.tag(TAG).e("onRegistrationFailed: errorCode=%d, errorMessage=%s", errorCode,
                errorMessage != null ? errorMessage : "");
        // The log replaces a null message with an empty string, but the toast gets the message
        // unchanged.
        showToast(errorMessage);
    }

    /**
     * 设置 Fragment 容器 ID
     */
    public void setFragmentContainerId(int containerId) {
        // This only affects fragments added after the call; onCreate sets the id to
        // R.id.fragment_container.
        this.fragmentContainerId = containerId;
    }

    /**
     * 获取当前显示的 Fragment
     */
    public BaseGuideSheetFragment getCurrentFragment() {
        if (fragmentStack.isEmpty()) {
            return null;
        }
        String currentTag = fragmentStack.get(fragmentStack.size() - 1);
        // Returns null when the fragment manager has no fragment under the top tag.
        return (BaseGuideSheetFragment) getSupportFragmentManager().findFragmentByTag(currentTag);
    }

    /**
     * 清空所有 Fragment
     */
    public void clearAllFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 移除所有 Fragment
        for (String tag : fragmentStack) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }

        transaction.commitNow();
        // The stack is cleared after the commit, so the next goBack sees no pages and finishes the
        // activity.
        fragmentStack.clear();
    }

    // ========== Activity 生命周期：用于处理 Fragment 调用 startActivityForResult 后的返回 ==========
    /**
     * 处理从子 Activity 返回的结果，转发给当前显示的 Fragment。
     * Fragment 可重写 onActivityResult 处理回调。
     *
     * @param requestCode 请求码，用于区分不同的请求
     * @param resultCode 结果码，Activity.RESULT_OK(-1) 或 RESULT_CANCELED(0)
     * @param data 回传的 Intent，可能为 null
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseGuideSheetFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            // Only the top page receives the result, so a page that started an activity must still
            // be on top when it returns.
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ========== Activity 生命周期：权限请求结果 ==========
    /**
     * 处理运行时权限请求结果，转发给 PermissionHelper。
     *
     * @param requestCode 请求码
     * @param permissions 本次请求的权限列表
     * @param grantResults 与 permissions 一一对应的授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to PermissionHelper, not to the fragments, so pages wait for permissions
        // through that helper.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // This covers the path where the refresh callback in ensureAbTestAndFinishSheet skips
        // hideLoading because the activity is finishing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
