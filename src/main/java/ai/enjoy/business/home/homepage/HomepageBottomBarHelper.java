/*
 * Runs the homepage bottom bar: it routes the create, dice and story entry clicks to pages, hides
 * the bar for users in the new usage stage, and switches the story entry between continue and
 * create using an async fetch of one ongoing story. The create bubble's photoshoot and
 * buy-clothing items first open a companion picker through the launcher from
 * setFlutterPageLauncher and record a pending action. The host must pass Flutter results to
 * onFlutterActivityResult, which reads the first chosen companion and opens the matching page.
 * Scroll deltas from attachToRecyclerView slide the bar off screen and back to the translationY
 * recorded by layoutBottomBar.
 */
package ai.enjoy.business.home.homepage;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.home.homepage.luckychance.HomepageLuckyChanceFeature;
import ai.enjoy.business.home.homepage.widgets.bottombar.HomepageBottomBarView;
import ai.enjoy.business.home.homepage.widgets.bottombar.HomepageCreateBubbleOverlay;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.api.relation.RelationUseSceneEnum;
import ai.enjoy.net.api.story.StoryApiService;
import ai.enjoy.net.api.story.StoryListItemVO;
import ai.enjoy.net.api.user.AppUsageStageEnum;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ImmersiveUtil;
import ai.enjoy.utils.ThrottleUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class HomepageBottomBarHelper {

    private static final String TAG = "HomepageBottomBarHelper";

    /** 点击防抖间隔（毫秒） */
    private static final long CLICK_THROTTLE_MS = 800;

    /**
     * 滚动隐藏/显示动画：自定义三次贝塞尔曲线 (0.49, 0.05, 0.38, 0.69)，隐藏时长 280ms，显示时长 300ms
     */
    private static final long SCROLL_HIDE_DURATION_MS = 280;
    private static final long SCROLL_SHOW_DURATION_MS = 300;
    /**
     * One curve is shared by the hide and show animations, so both move with the same easing and
     * differ only in duration.
     */
    private static final PathInterpolator SCROLL_INTERPOLATOR =
            new PathInterpolator(0.49f, 0.05f, 0.38f, 0.69f);

    /**
     * 滚动距离阈值（dp，100dp 转换为像素）
     */
    private static final float SCROLL_THRESHOLD_PX = DensityUtil.dpToPx(100);

    private final Activity activity;
    private final HomepageBottomBarView bottomBarView;
    private final HomepageLuckyChanceFeature luckyChanceFeature;

    /**
     * Stays null until the host calls setFlutterPageLauncher; while it is null, the photoshoot and
     * buy-clothing items only log a warning and open nothing.
     */
    private ActivityResultLauncher<Intent> flutterPageLauncher;
    /** 当前正在执行的选角动作，用于在结果回调中静默处理 */
    private PendingChooseCompanionAction pendingChooseCompanionAction = PendingChooseCompanionAction.NONE;

    /**
     * Holds 0f until the post in layoutBottomBar runs after layout. showBottomBar animates back to
     * this value, so it should be recorded before the first show.
     */
    private float originalTranslationY;
    /**
     * Signed sum of dy since the last direction change, hide or show. Positive values mean the
     * list content moved up.
     */
    private float accumulatedScrollDelta;
    /**
     * Set for the whole 280ms hide animation, because alpha only drops to 0 in the end action.
     * Without it, further scroll events would restart the hide.
     */
    private boolean isAnimatingHide;
    /** 未完结故事 storyId；为 null 表示无未完结故事，走创作室列表 */
    private Integer ongoingStoryId;

    /**
     * The lucky chance feature drives the same bar view, and visibility is applied at once from
     * the cached user info.
     */
    public HomepageBottomBarHelper(Activity activity, HomepageBottomBarView bottomBarView) {
        this.activity = activity;
        this.bottomBarView = bottomBarView;
        this.luckyChanceFeature = new HomepageLuckyChanceFeature(activity, bottomBarView);
        bottomBarView.setOnEntryClickListener(new HomepageBottomBarView.OnEntryClickListener() {
            @Override public void onCreateClick() {
                handleCreateClick();
            }

            @Override public void onDiceClick() {
                handleDiceClick();
            }

            @Override public void onStoryClick() {
                handleStoryClick();
            }
        });
        updateVisibilityForUserStage();
    }

    public void setFlutterPageLauncher(ActivityResultLauncher<Intent> launcher) {
        this.flutterPageLauncher = launcher;
    }

    /**
     * 统一处理 Flutter 页回调（用于静默执行选角后的下一步）。
     *
     * @return true 表示该回调由本功能消费，调用方应 return。
     */
    public boolean onFlutterActivityResult(Map<String, Object> resultData) {
        // When no picker result is awaited, or the data is null, the method returns false and the
        // caller handles the result as usual.
        if (pendingChooseCompanionAction == PendingChooseCompanionAction.NONE || resultData == null) {
            return false;
        }
        PendingChooseCompanionAction action = pendingChooseCompanionAction;
        // The pending action is cleared as soon as any non-null result arrives, so a result from
        // another page also drops it and returns false below.
        pendingChooseCompanionAction = PendingChooseCompanionAction.NONE;

        Object pageName = resultData.get("PAGE_NAME");
        if (!(pageName instanceof String) || !"/flutter/choose-invitable-character".equals(pageName)) {
            return false;
        }

        Map<String, Object> chosenMap = parseFirstChosenCompanionMap(resultData);
        if (chosenMap == null || extractCompanionUserId(chosenMap) == null) {
            // A picker result with no first choice or no positive companion userId is still
            // consumed (true), but nothing opens.
            return true;
        }

        switch (action) {
            case PHOTOSHOOT:
                launchPhotoshoot(chosenMap);
                break;
            case BUY_CLOTHING:
                launchBuyClothing(chosenMap);
                break;
            default:
                break;
        }
        return true;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Only the vertical delta is used. Each call adds one more listener, and every
                // listener feeds the same accumulator.
                handleScroll(dy);
            }
        });
    }

    /**
     * 宿主页 onResume 时调用，刷新成本、可见性（新用户阶段）与创作室入口状态（续编/创作故事）。
     */
    public void onResume() {
        // The ongoing story fetch is async, so the story entry mode changes when the response
        // arrives, not during onResume.
        refreshOngoingStory();
        luckyChanceFeature.refreshCost();
        updateVisibilityForUserStage();
    }

    /**
     * 为幸运抽取功能设置根容器，为底部栏设置底部外边距（导航栏高度 + 20dp），
     * 并在布局完成后记录原始的 translationY。
     */
    public void layoutBottomBar(ViewGroup contentView) {
        ViewGroup rootContainer = activity.findViewById(android.R.id.content);
        // The activity's android.R.id.content is preferred, and the passed contentView is used
        // only if that lookup returns null.
        luckyChanceFeature.setRootContainer(rootContainer != null ? rootContainer : contentView);
        int navBarHeight = ImmersiveUtil.getNavigationBarHeight(activity);
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) bottomBarView.getLayoutParams();
        // For example, with a 48px navigation bar and dpToPx(20) equal to 60px, the bottom margin
        // becomes 108px.
        params.bottomMargin = navBarHeight + DensityUtil.dpToPx(20);
        bottomBarView.setLayoutParams(params);

        // Posting defers the read until after the pending layout pass, so the stored value
        // reflects the laid-out bar.
        bottomBarView.post(() -> originalTranslationY = bottomBarView.getTranslationY());
    }

    // ==================== 用户阶段判断 ====================

    /** 根据用户阶段更新底部栏可见性，新用户阶段隐藏底部栏。 */
    private void updateVisibilityForUserStage() {
        UserInfoVO userInfo = BusinessDataCacheManager.getInstance().getCachedUserInfo();
        // Missing cached user info counts as not new, so the bar stays visible.
        boolean isNewUser = userInfo != null
                && AppUsageStageEnum.NEW.equals(userInfo.getAppUsageStage());
        bottomBarView.setVisibility(isNewUser ? View.GONE : View.VISIBLE);
    }

    // ==================== 入口点击处理 ====================

    /**
     * Create 入口点击：弹出气泡菜单。
     */
    private void handleCreateClick() {
        // Clicks within 800ms of the last recorded fast action are dropped before the overlay is
        // shown.
        if (ThrottleUtils.isFastAction(CLICK_THROTTLE_MS)) {
            return;
        }
        boolean hasAvatar = hasUserAvatar();
        // The overlay gets whether the avatar is missing, and it calls launchCreateBubbleItem with
        // the item the user picks.
        HomepageCreateBubbleOverlay.show(activity, bottomBarView.getCreateEntryView(),
                !hasAvatar, this::launchCreateBubbleItem);
    }

    /**
     * Dice 骰子入口点击：交由幸运抽取功能处理。
     */
    private void handleDiceClick() {
        luckyChanceFeature.handleClick();
    }

    /**
     * Story 入口点击：有未完结故事则跳转故事详情，否则跳转创作室（故事 tab）。
     */
    private void handleStoryClick() {
        if (ThrottleUtils.isFastAction(CLICK_THROTTLE_MS)) {
            return;
        }
        // This value comes from the most recent refreshOngoingStory response. Until the first
        // response arrives it is null, and the click opens the creation studio's stories tab.
        if (ongoingStoryId != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("storyId", ongoingStoryId);
            RouterNav.launchFlutterActivity(activity, "/flutter/story/detail", params);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("tabName", "stories");
            RouterNav.launchFlutterActivity(activity, "/flutter/creation-studio", params);
        }
    }

    // ==================== 气泡选项跳转 ====================

    private void launchCreateBubbleItem(HomepageCreateBubbleOverlay.BubbleItem item) {
        // Avatar and character creation open their pages directly, while photoshoot and buy
        // clothing first go through the companion picker.
        switch (item) {
            case CREATE_MY_AVATAR:
                RouterNav.launchFlutterActivity(activity, "/flutter/create-avatar", null);
                break;
            case CREATE_CHARACTER:
                RouterNav.launchFlutterActivity(activity, "/flutter/create-character", null);
                break;
            case ARRANGE_PHOTOSHOOT:
                launchChooseCharacterForPhotoshoot();
                break;
            case BUY_CLOTHING:
                launchChooseCharacterForBuyClothing();
                break;
        }
    }

    private void launchChooseCharacterForPhotoshoot() {
        launchChooseCharacter(RelationUseSceneEnum.THEME, PendingChooseCompanionAction.PHOTOSHOOT);
    }

    private void launchChooseCharacterForBuyClothing() {
        launchChooseCharacter(RelationUseSceneEnum.OUTFIT, PendingChooseCompanionAction.BUY_CLOTHING);
    }

    private void launchChooseCharacter(RelationUseSceneEnum useScene, PendingChooseCompanionAction action) {
        if (flutterPageLauncher == null) {
            XLog.tag(TAG).w("launchChooseCharacter: flutterPageLauncher is null, action=%s", action);
            return;
        }
        Map<String, Object> filterParams = new HashMap<>();
        // The enum constant name is sent as a string, for example THEME for the photoshoot flow.
        filterParams.put("useScene", useScene.name());

        Map<String, Object> routeParams = new HashMap<>();
        routeParams.put("filter", filterParams);

        Intent intent = RouterNav.assembleFlutterActivityIntent(
                activity, "/flutter/choose-invitable-character", null, routeParams, false);
        // The pending action is recorded right before the launch, so onFlutterActivityResult can
        // map the picker result back to this flow.
        pendingChooseCompanionAction = action;
        flutterPageLauncher.launch(intent);
    }

    /**
     * Expects resultData["data"]["chosen"] to be a non-empty list and returns its first element
     * when that is a map. A cast failure, such as "data" not being a map, is logged and yields
     * null.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> parseFirstChosenCompanionMap(Map<String, Object> resultData) {
        if (!resultData.containsKey("data")) {
            return null;
        }
        try {
            Map<String, Object> data = (Map<String, Object>) resultData.get("data");
            Object chosenObj = data != null ? data.get("chosen") : null;
            if (!(chosenObj instanceof List<?>)) {
                return null;
            }
            List<?> chosenList = (List<?>) chosenObj;
            if (chosenList.isEmpty()) {
                return null;
            }
            Object firstItem = chosenList.get(0);
            if (firstItem instanceof Map<?, ?>) {
                return (Map<String, Object>) firstItem;
            }
        } catch (Exception e) {
            XLog.tag(TAG).e("parseFirstChosenCompanionMap: ", e);
        }
        return null;
    }

    /**
     * Returns the companion's userId only when "companion" is a map and "userId" is a Number
     * greater than 0. For example, 0, a negative value or the string "12" all give null.
     */
    private Long extractCompanionUserId(Map<String, Object> chosenMap) {
        Object companionObj = chosenMap.get("companion");
        if (!(companionObj instanceof Map<?, ?>)) {
            return null;
        }
        Map<String, Object> companionMap = (Map<String, Object>) companionObj;
        Object userIdObj = companionMap.get("userId");
        if (userIdObj instanceof Number) {
            long userId = ((Number) userIdObj).longValue();
            if (userId > 0) {
                return userId;
            }
        }
        return null;
    }

    private void launchPhotoshoot(Map<String, Object> chosenMap) {
        Long companionUserId = extractCompanionUserId(chosenMap);
        if (companionUserId == null) {
            return;
        }
        // For a userId of 42, this builds "/flutter/photoshoot?companionUserId=42".
        String pageUri = Uri.parse("/flutter/photoshoot")
                .buildUpon()
                .appendQueryParameter("companionUserId", String.valueOf(companionUserId))
                .build()
                .toString();
        RouterNav.launchFlutterActivityWithQueryParameters(activity, pageUri);
    }

    private void launchBuyClothing(Map<String, Object> chosenMap) {
        Long companionUserId = extractCompanionUserId(chosenMap);
        if (companionUserId == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The whole chosen entry map is passed as the character, not just its userId.
        params.put("character", chosenMap);
        RouterNav.launchFlutterActivity(activity, "/flutter/buy-clothing", params);
    }

    /**
     * 从缓存的用户信息中判断是否已建立用户数字形象：standCompleted == true 表示已完成。
     */
    private boolean hasUserAvatar() {
        UserInfoVO userInfo = BusinessDataCacheManager.getInstance().getCachedUserInfo();
        return userInfo != null && Boolean.TRUE.equals(userInfo.getStandCompleted());
    }

    // ==================== 故事入口：是否有未完结故事 ====================

    /**
     * 刷新「是否有未完结故事」状态，用于底部栏故事入口显示 Continue/Create。
     */
    public void refreshOngoingStory() {
        // Only the first item's storyId is used. An error resets the id to null, so the entry
        // falls back to create mode.
        DataCallback<List<StoryListItemVO>> callback = new DataCallback<List<StoryListItemVO>>() {
            @Override
            public void onSuccess(List<StoryListItemVO> list) {
                Integer storyId = null;
                if (list != null && !list.isEmpty() && list.get(0).getStoryId() != null) {
                    storyId = list.get(0).getStoryId();
                }
                applyOngoingStory(storyId);
            }

            @Override
            public void onError(int code, String msg) {
                applyOngoingStory(null);
            }
        };
        RetrofitAPIManager.getInstance()
                .provideClientApi(StoryApiService.class)
                .listMyStory(1, 1, "Ongoing")
                .enqueue(new CommonCallback<BaseResponse<List<StoryListItemVO>>, List<StoryListItemVO>>(callback) {
                    @Override
                    public void onResponseDo(
                            Call<BaseResponse<List<StoryListItemVO>>> call,
                            Response<BaseResponse<List<StoryListItemVO>>> response,
                            List<StoryListItemVO> list
                    ) {
                        // The unwrapped list is handed to the shared callback, so success and
                        // error both end in applyOngoingStory.
                        callback.onSuccess(list);
                    }
                });
    }

    private void applyOngoingStory(@Nullable Integer storyId) {
        // The field and the view mode are updated together, so the click target always matches the
        // label shown.
        ongoingStoryId = storyId;
        bottomBarView.setStoryContinueMode(ongoingStoryId != null);
    }

    // ==================== 滚动联动显示/隐藏 ====================

    private void handleScroll(int dy) {
        // A GONE bar, as for new-stage users, ignores scrolling entirely, and the accumulator
        // keeps its value.
        if (bottomBarView.getVisibility() != View.VISIBLE) return;

        accumulatedScrollDelta += dy;

        // 方向反转时重置累积量
        if (accumulatedScrollDelta > 0 && dy < 0
                || accumulatedScrollDelta < 0 && dy > 0) {
            // dy is added before this check. For example, an accumulator of 150 plus dy -10 gives
            // 140, which is still positive while dy is negative, so it restarts at -10.
            accumulatedScrollDelta = dy;
        }

        // With a threshold of 300px, four scroll events of dy 80 reach 320 and hide the bar.
        // Reaching -300 shows it again.
        if (accumulatedScrollDelta >= SCROLL_THRESHOLD_PX) {
            hideBottomBar();
        } else if (accumulatedScrollDelta <= -SCROLL_THRESHOLD_PX) {
            showBottomBar();
        }
    }

    private void hideBottomBar() {
        // An alpha below 1 means the bar is already hidden, and the flag covers the animation
        // still in progress.
        if (bottomBarView.getAlpha() < 1f || isAnimatingHide) return;
        isAnimatingHide = true;
        // Moving down by the full screen height puts the bar fully off screen wherever it started.
        // Setting alpha to 0 at the end then marks the hidden state that showBottomBar checks.
        float screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        bottomBarView.animate()
                .translationY(screenHeight)
                .setDuration(SCROLL_HIDE_DURATION_MS)
                .setInterpolator(SCROLL_INTERPOLATOR)
                .withEndAction(() -> {
                    isAnimatingHide = false;
                    bottomBarView.setAlpha(0f);
                })
                .start();
        // Resetting the accumulator means another full threshold of scrolling is needed before the
        // next hide or show.
        accumulatedScrollDelta = 0;
    }

    private void showBottomBar() {
        // The bar is only shown once fully hidden (alpha 0), so a show request during the hide
        // animation, while alpha is still 1, is ignored.
        if (bottomBarView.getAlpha() > 0f) return;
        float screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // 从屏幕底部外移动到原位
        bottomBarView.setTranslationY(screenHeight);
        bottomBarView.setAlpha(1f);
        bottomBarView.animate()
                .translationY(originalTranslationY)
                .setDuration(SCROLL_SHOW_DURATION_MS)
                .setInterpolator(SCROLL_INTERPOLATOR)
                .start();
        accumulatedScrollDelta = 0;
    }

    /**
     * NONE means no picker result is awaited. The other two values choose the page opened after a
     * companion is picked.
     */
    private enum PendingChooseCompanionAction {
        NONE,
        PHOTOSHOOT,
        BUY_CLOTHING
    }
}
