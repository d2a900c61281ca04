/*
 * Drives the homepage dice. It fetches the roll cost to show either the free state or a progress
 * state on the bottom bar. When the dice is tapped it sends a try-once request, and after a fixed
 * delay it either shows a result card that grows from the dice into a bottom card area, or reports
 * the failure. The isDiceRolling flag stops rolls from overlapping, and the currentLuckyCardView
 * reference lets each new card remove the one before it; a card can only appear after
 * setRootContainer has supplied a laid-out container. Card actions open place pages or the
 * inventory, or start a join-team flow that checks the current team, calls finish-recruit and
 * opens a Flutter result page with codec-friendly parameters.
 */
package ai.enjoy.business.home.homepage.luckychance;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.home.homepage.widgets.bottombar.HomepageBottomBarView;
import ai.enjoy.business.home.homepage.widgets.bottombar.HomepageLuckyChanceCardView;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.team.TeamNativeCoordinator;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.mgr.sound.SoundEffect;
import ai.enjoy.mgr.sound.SoundEffectManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.lucky.ChanceEventApiService;
import ai.enjoy.net.api.lucky.LuckyChanceTryOnceVO;
import ai.enjoy.net.api.lucky.LuckyCostCalculationVO;
import ai.enjoy.net.api.lucky.LuckyFinishRecruitReqVO;
import ai.enjoy.net.api.lucky.LuckyFinishRecruitVO;
import ai.enjoy.net.api.user_team.UserTeamDetailInfoVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ImmersiveUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.dialog.TextDialog;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 首页 Lucky Chance：管理底部骰子、成本刷新、抽卡、入队与结果页入口。
 */
public class HomepageLuckyChanceFeature {

    /**
     * Error code that completeDiceRoll answers with the buy-ore dialog instead of a toast.
     */
    private static final int ERROR_CODE_OUT_OF_ORE = 500036;
    /**
     * Wait between the tryOnce response and the end of the rolling state, applied to both success
     * and error, so the rolling look lasts at least this long after the reply.
     */
    private static final long DICE_ROLL_COMPLETE_DELAY_MS = 1000L;
    /**
     * Divisor turning the server's times count into bar progress, so a times of 3 gives 0.5; the
     * quotient is passed on as computed.
     */
    private static final float DICE_PROGRESS_MAX_TIMES = 6f;
    /**
     * Card geometry in dp, converted to pixels in showLuckyCard: a margin on each side, a fixed
     * height, and a gap kept above the bottom edge.
     */
    private static final int LUCKY_CARD_HORIZONTAL_MARGIN_DP = 30;
    private static final int LUCKY_CARD_HEIGHT_DP = 172;
    private static final int LUCKY_CARD_BOTTOM_OFFSET_DP = 6;

    private final Activity activity;
    private final HomepageBottomBarView bottomBarView;
    /**
     * Bound to the main looper so the delayed completion touches views on the UI thread, whatever
     * thread delivers the network callback.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ViewGroup rootContainer;
    /**
     * The card currently shown; showLuckyCard removes it before adding a new one.
     */
    private HomepageLuckyChanceCardView currentLuckyCardView;
    /**
     * True from rollDice until completeDiceRoll runs; both handleClick and onTryAgain check it
     * before rolling again.
     */
    private boolean isDiceRolling;

    public HomepageLuckyChanceFeature(Activity activity, HomepageBottomBarView bottomBarView) {
        this.activity = activity;
        this.bottomBarView = bottomBarView;
    }

    /**
     * 结果卡片会在首页根容器内展示，需要预先注入容器。
     */
    public void setRootContainer(ViewGroup rootContainer) {
        // Without this call, or before the container has a positive size, showLuckyCard returns
        // without showing anything.
        this.rootContainer = rootContainer;
    }

    /**
     * 处理底部骰子点击，统一保留按压反馈与防重复抽卡逻辑。
     */
    public void handleClick() {
        // Press feedback plays before the rolling check, so a tap during a roll still responds
        // visually but starts nothing.
        bottomBarView.playDicePressFeedback();
        if (isDiceRolling) {
            return;
        }
        rollDice();
    }

    /**
     * 刷新骰子状态：根据当前成本决定显示免费态或进度态。
     */
    public void refreshCost() {
        // Errors are ignored, so a failed refresh leaves the previous dice state on screen.
        DataCallback<LuckyCostCalculationVO> callback = new DataCallback<LuckyCostCalculationVO>() {
            @Override
            public void onSuccess(LuckyCostCalculationVO data) {
                applyDiceCost(data);
            }

            @Override
            public void onError(int code, String msg) {
            }
        };

        RetrofitAPIManager.getInstance().provideClientApi(ChanceEventApiService.class)
                .costCalculation()
                .enqueue(new CommonCallback<BaseResponse<LuckyCostCalculationVO>, LuckyCostCalculationVO>(callback) {
                    // Hands the unwrapped payload to the shared callback, which applies it to the
                    // bar.
                    @Override
                    public void onResponseDo(Call<BaseResponse<LuckyCostCalculationVO>> call,
                                             Response<BaseResponse<LuckyCostCalculationVO>> response,
                                             LuckyCostCalculationVO result) {
                        callback.onSuccess(result);
                    }
                });
    }

    /**
     * 应用成本数据，补齐成本为 0 时的免费态展示。
     */
    private void applyDiceCost(LuckyCostCalculationVO data) {
        // A null payload leaves the current display untouched.
        if (data == null) {
            return;
        }

        Integer cost = data.getCost();
        // A missing cost counts as 0; a cost of 0 or below shows the free state and resets
        // progress to empty.
        if ((cost != null ? cost : 0) <= 0) {
            bottomBarView.setDiceFree(true);
            bottomBarView.setDiceProgress(0f);
            return;
        }

        bottomBarView.setDiceFree(false);
        // A missing times counts as 0; for example times 4 gives 4 / 6 ≈ 0.667 progress.
        int times = data.getTimes() != null ? data.getTimes() : 0;
        bottomBarView.setDiceProgress(times / DICE_PROGRESS_MAX_TIMES);
    }

    /**
     * 发起 tryOnce；请求结束后延迟 1000ms 再完成滚动表现。
     */
    private void rollDice() {
        // The flag and the rolling look are set before the request goes out, so taps while it is
        // in flight are ignored.
        isDiceRolling = true;
        bottomBarView.setDiceRolling(true);
        SoundEffectManager.getInstance().play(SoundEffect.getRandomDice(), 0.2f);

        DataCallback<LuckyChanceTryOnceVO> callback = new DataCallback<LuckyChanceTryOnceVO>() {
            @Override
            public void onSuccess(LuckyChanceTryOnceVO data) {
                // Success passes code 0 and no message; completeDiceRoll checks the result first,
                // so these values are never read.
                completeDiceRollLater(data, 0, null);
            }

            @Override
            public void onError(int code, String message) {
                // A null result sends completeDiceRoll into its error branches.
                completeDiceRollLater(null, code, message);
            }
        };

        RetrofitAPIManager.getInstance().provideClientApi(ChanceEventApiService.class)
                .tryOnce()
                .enqueue(new CommonCallback<BaseResponse<LuckyChanceTryOnceVO>, LuckyChanceTryOnceVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<LuckyChanceTryOnceVO>> call,
                                             Response<BaseResponse<LuckyChanceTryOnceVO>> response,
                                             LuckyChanceTryOnceVO result) {
                        callback.onSuccess(result);
                    }
                });
    }

    /**
     * 用主线程延迟承接骰子结束态。
     */
    private void completeDiceRollLater(@Nullable LuckyChanceTryOnceVO result, int errorCode, @Nullable String errorMessage) {
        // Both outcomes end the roll only after the fixed delay.
        mainHandler.postDelayed(() -> completeDiceRoll(result, errorCode, errorMessage), DICE_ROLL_COMPLETE_DELAY_MS);
    }

    /**
     * 结束抽卡流程：成功展示卡片并刷新现状，余额不足弹出购买提示，其他错误原样提示。
     */
    private void completeDiceRoll(@Nullable LuckyChanceTryOnceVO result, int errorCode, @Nullable String errorMessage) {
        // The flag and visual state are cleared before the activity check, so the dice is unlocked
        // even when the screen is closing.
        isDiceRolling = false;
        bottomBarView.setDiceRolling(false);

        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // After a successful roll, cost and currency are fetched again because the roll may have
        // changed both.
        if (result != null) {
            showLuckyCard(result);
            refreshCost();
            RightsManager.getInstance().refreshCurrency(null);
            return;
        }

        if (errorCode == ERROR_CODE_OUT_OF_ORE) {
            showOutOfOreDialog();
            return;
        }

        // An empty or null message ends the roll with no feedback.
        if (!TextUtils.isEmpty(errorMessage)) {
            EToast.showCustom(activity, errorMessage, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 在首页根容器内展示结果卡片，从骰子位置展开到底部卡片区域。
     */
    private void showLuckyCard(LuckyChanceTryOnceVO model) {
        // Target geometry comes from the container's width and height, so an absent or unmeasured
        // container skips the card entirely.
        if (rootContainer == null || rootContainer.getWidth() <= 0 || rootContainer.getHeight() <= 0) {
            return;
        }

        // Only one result card can be attached at a time; the previous one is detached first.
        removeCurrentLuckyCard();

        HomepageLuckyChanceCardView cardView = new HomepageLuckyChanceCardView(activity);
        cardView.bind(model);
        cardView.setOnActionListener(new HomepageLuckyChanceCardView.OnActionListener() {
            @Override
            public void onTryAgain(HomepageLuckyChanceCardView self) {
                // Try again closes this card and rerolls only if no roll is in progress; press
                // feedback plays either way.
                self.dismiss();
                bottomBarView.playDicePressFeedback();
                if (!isDiceRolling) {
                    rollDice();
                }
            }

            @Override
            public void onVisit(HomepageLuckyChanceCardView self, @Nullable Long mapId) {
                self.dismiss();
                RouterNav.launchPlaceActivity(activity, PlaceTypeEnum.VENUES, mapId, null, null, null, null);
            }

            @Override
            public void onMeet(HomepageLuckyChanceCardView self, @Nullable Long mapId) {
                self.dismiss();
                // mapId goes into two single-item lists; a null mapId gives lists holding one
                // null.
                RouterNav.launchPlaceActivity(activity, PlaceTypeEnum.COFFEE_BAR, null, null, Collections.singletonList(mapId), Collections.singletonList(mapId), null);
            }

            @Override
            public void onJoinTeam(HomepageLuckyChanceCardView self, LuckyChanceTryOnceVO chanceEvent) {
                // The card is not closed here; finishLuckyRecruit closes it only once the recruit
                // succeeds.
                handleLuckyJoinTeam(self, chanceEvent);
            }

            @Override
            public void onOpenInventory(HomepageLuckyChanceCardView self) {
                self.dismiss();
                RouterNav.launchFlutterActivity(activity, "/flutter/inventory", null);
            }
        });

        // Recorded before the view is attached so a later card can find and remove it.
        currentLuckyCardView = cardView;
        SoundEffectManager.getInstance().play(luckyCardSound(model.getCategoryType()), 0.2f);

        // The start rectangle is the dice entry view in container coordinates, so the card appears
        // to grow out of the dice.
        Rect fromRect = rectInRoot(bottomBarView.getDiceEntryView(), rootContainer);
        // Example: with a 1080 px wide root and 3 px per dp, each margin is 90 px, so the card is
        // 900 px wide, starts at left 90 and is 516 px tall.
        int targetWidth = rootContainer.getWidth() - DensityUtil.dpToPx(LUCKY_CARD_HORIZONTAL_MARGIN_DP * 2);
        int targetHeight = DensityUtil.dpToPx(LUCKY_CARD_HEIGHT_DP);
        int targetLeft = DensityUtil.dpToPx(LUCKY_CARD_HORIZONTAL_MARGIN_DP);
        int statusBarHeight = ImmersiveUtil.getStatusBarHeight(activity);
        // Example: root height 2400, status bar 72, gap 18 px and height 516 give 2400 − 72 − 18 −
        // 516 = 1794 as the target top.
        int targetTop = rootContainer.getHeight() - statusBarHeight - DensityUtil.dpToPx(LUCKY_CARD_BOTTOM_OFFSET_DP) - targetHeight;

        // Sizes are kept at least 1 px so the first layout has a usable size even if the dice view
        // reports zero.
        FrameLayout.LayoutParams initialParams = new FrameLayout.LayoutParams(
                Math.max(1, fromRect.width()),
                Math.max(1, fromRect.height())
        );
        initialParams.leftMargin = fromRect.left;
        initialParams.topMargin = fromRect.top;
        rootContainer.addView(cardView, initialParams);

        cardView.setAlpha(0f);
        cardView.setScaleX(0.5f);
        cardView.setScaleY(0.5f);
        // The pivot is the top-left corner so scaling grows from the same point the margins
        // position.
        cardView.setPivotX(0f);
        cardView.setPivotY(0f);

        // One animator changes size and margins each frame while a view property animation fades
        // and scales the card; both last 500 ms and start together.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500L);
        animator.addUpdateListener(a -> {
            float progress = (float) a.getAnimatedValue();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            params.width = lerp(Math.max(1, fromRect.width()), targetWidth, progress);
            params.height = lerp(Math.max(1, fromRect.height()), targetHeight, progress);
            params.leftMargin = lerp(fromRect.left, targetLeft, progress);
            // The target top is clamped to 0 so a short container never pushes the card above its
            // top edge.
            params.topMargin = lerp(fromRect.top, Math.max(0, targetTop), progress);
            cardView.setLayoutParams(params);
        });
        animator.start();
        cardView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(500L).start();
    }

    /**
     * 获取按 category 映射的音效。
     */
    private int luckyCardSound(@Nullable String categoryType) {
        // Category matching ignores case; null or any other value falls back to the first card
        // sound.
        if ("uncommon".equalsIgnoreCase(categoryType)) {
            return SoundEffect.TOWN_LUCKY_CARD_2;
        }
        if ("rare".equalsIgnoreCase(categoryType)) {
            return SoundEffect.TOWN_LUCKY_CARD_3;
        }
        if ("mythic".equalsIgnoreCase(categoryType)) {
            return SoundEffect.TOWN_LUCKY_CARD_4;
        }
        return SoundEffect.TOWN_LUCKY_CARD_1;
    }

    /**
     * 计算源视图在目标根容器中的位置，供卡片浮层做起始位移。
     */
    private Rect rectInRoot(View target, View root) {
        // Subtracting the root's screen position from the target's gives the offset inside the
        // root; for example dice at (500, 2200) and root at (0, 72) give left 500, top 2128.
        int[] targetPos = new int[2];
        int[] rootPos = new int[2];
        target.getLocationOnScreen(targetPos);
        root.getLocationOnScreen(rootPos);
        int left = targetPos[0] - rootPos[0];
        int top = targetPos[1] - rootPos[1];
        return new Rect(left, top, left + target.getWidth(), top + target.getHeight());
    }

    /**
     * 线性插值，供骰子区域向最终卡片区域扩展时复用。
     */
    private int lerp(int start, int end, float progress) {
        // Example: start 150, end 900, progress 0.5 gives 150 + 750 × 0.5 = 525.
        return Math.round(start + (end - start) * progress);
    }

    /**
     * 清理当前首页已挂起的结果卡片，避免重复抽卡时多个浮层叠加。
     */
    private void removeCurrentLuckyCard() {
        if (currentLuckyCardView == null) {
            return;
        }
        // Removes the card only if it is still attached to a ViewGroup; the reference is cleared
        // in both cases.
        if (currentLuckyCardView.getParent() instanceof ViewGroup) {
            ((ViewGroup) currentLuckyCardView.getParent()).removeView(currentLuckyCardView);
        }
        currentLuckyCardView = null;
    }

    /**
     * 显示 ore 不足弹窗。
     */
    private void showOutOfOreDialog() {
        TextDialog dialog = new TextDialog();
        dialog.setMainTitle(activity.getString(R.string.homepage_lucky_out_of_ore_title));
        dialog.setSubText(activity.getString(R.string.homepage_lucky_out_of_ore_content));
        dialog.setPositiveButtonText(activity.getString(R.string.homepage_lucky_buy_directly));
        dialog.setNegativeButtonText(activity.getString(R.string.cancel));
        dialog.setButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onPositiveClick(View v) {
                // Confirming opens the ore purchase page; cancel adds no action of its own.
                RouterNav.launchFlutterActivity(activity, "/flutter/iap/ore", null);
            }

            @Override
            public void onNegativeClick(View v) {
            }
        });
        dialog.show(activity, "homepage_lucky_out_of_ore");
    }

    /**
     * 处理 Lucky Chance 卡片的 I want to join team 流程：先拉当前队伍，再走 finish-recruit。
     */
    private void handleLuckyJoinTeam(HomepageLuckyChanceCardView cardView, LuckyChanceTryOnceVO model) {
        // The loading overlay stays up across both requests; each exit branch in this method and
        // in finishLuckyRecruit hides it.
        GlobalLoadingHelper.showLoading(activity, true, false);
        TeamNativeCoordinator.fetchCurrentTeam(true, new DataCallback<UserTeamDetailInfoVO>() {
            @Override
            public void onSuccess(UserTeamDetailInfoVO detailInfo) {
                // With no current team or no team id, a toast asks for a team and the flow stops
                // with the card still open.
                if (detailInfo == null || detailInfo.getTeamId() == null) {
                    GlobalLoadingHelper.hideLoading();
                    EToast.showCustom(activity, R.string.homepage_lucky_have_team_to_use, Toast.LENGTH_SHORT);
                    return;
                }
                // finishLuckyRecruit takes over the overlay, so it is not hidden here.
                finishLuckyRecruit(cardView, model);
            }

            @Override
            public void onError(int code, String msg) {
                GlobalLoadingHelper.hideLoading();
                if (!TextUtils.isEmpty(msg)) {
                    EToast.showCustom(activity, msg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 调用 finish-recruit，并在成功后刷新队伍缓存、收起卡片，跳转结果页。
     */
    private void finishLuckyRecruit(HomepageLuckyChanceCardView cardView, LuckyChanceTryOnceVO model) {
        // Without a record id nothing is sent; the overlay is hidden and the card stays open with
        // no message.
        Long chanceEventUserRecordId = model.getChanceEventUserRecordId();
        if (chanceEventUserRecordId == null) {
            GlobalLoadingHelper.hideLoading();
            return;
        }

        DataCallback<LuckyFinishRecruitVO> callback = new DataCallback<LuckyFinishRecruitVO>() {
            @Override
            public void onSuccess(LuckyFinishRecruitVO data) {
                GlobalLoadingHelper.hideLoading();
                cardView.dismiss();
                // The cached team is invalidated so the next fetch reloads it with the new member.
                TeamNativeCoordinator.invalidateCurrentTeam();
                openLuckyRecruitResult(data);
            }

            @Override
            public void onError(int code, String msg) {
                GlobalLoadingHelper.hideLoading();
                if (!TextUtils.isEmpty(msg)) {
                    EToast.showCustom(activity, msg, Toast.LENGTH_SHORT);
                }
            }
        };

        RetrofitAPIManager.getInstance().provideClientApi(ChanceEventApiService.class)
                .finishRecruit(new LuckyFinishRecruitReqVO(chanceEventUserRecordId))
                .enqueue(new CommonCallback<BaseResponse<LuckyFinishRecruitVO>, LuckyFinishRecruitVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<LuckyFinishRecruitVO>> call,
                                             Response<BaseResponse<LuckyFinishRecruitVO>> response,
                                             LuckyFinishRecruitVO result) {
                        callback.onSuccess(result);
                    }
                });
    }

    /**
     * 打开 Lucky finish-recruit 返回的招募结果页。
     */
    private void openLuckyRecruitResult(LuckyFinishRecruitVO result) {
        Map<String, Object> params = buildLuckyRecruitResultParams(result);
        RouterNav.launchFlutterActivity(activity, "/flutter/team/recruit/result", params);
    }

    /**
     * 把 Lucky finish-recruit 返回值转换为结果页需要的 Flutter 参数。
     */
    static Map<String, Object> buildLuckyRecruitResultParams(LuckyFinishRecruitVO result) {
        // Keys whose value is null are left out of the map, except recruitSuccess, which is always
        // set to true.
        Map<String, Object> params = new HashMap<>();
        // The team id is narrowed with intValue, so the route receives an Integer.
        putLongAsInt(params, "teamId", result.getTeamId());
        putIfNonNull(params, "teamTask", result.getTeamTask());
        putIfNonNull(params, "memberType", normalizeTeamMemberType(result.getMemberType()));
        putIfNonNull(params, "ability", result.getAbility());
        putIfNonNull(params, "connections", result.getConnections());
        putIfNonNull(params, "loyalty", toFlutterRouteNumber(result.getLoyalty()));
        params.put("recruitSuccess", true);
        putIfNonNull(params, "weeklyIncomeRanges", buildWeeklyIncomeRanges(result.getWeeklyIncomeRanges()));

        // From the companion map, userId is kept only when numeric (stored as a long), and name
        // and avatar are copied as they are.
        Map<String, Object> companionInfo = result.getCompanionInfo();
        if (companionInfo != null) {
            putNumberAsLong(params, "recruitMemberUserId", companionInfo.get("userId"));
            putIfNonNull(params, "companionName", companionInfo.get("fullName"));
            putIfNonNull(params, "companionAvatar", companionInfo.get("avatar"));
        }
        return params;
    }

    /**
     * 将 loyalty / min / max 统一转成 Flutter method channel 可稳定解码的基础数值类型。
     */
    @Nullable
    private static Object toFlutterRouteNumber(@Nullable Object value) {
        // Null values, non-numbers, and Integer, Long, Float and Double pass through unchanged;
        // BigDecimal is normalized, and any other Number type, such as BigInteger or Short,
        // becomes a double.
        if (!(value instanceof Number) || value instanceof Integer || value instanceof Long
                || value instanceof Float || value instanceof Double) {
            return value;
        }
        if (value instanceof BigDecimal) {
            return toStandardCodecNumber((BigDecimal) value);
        }
        return ((Number) value).doubleValue();
    }

    /**
     * 整数值在 int32 范围内转为 int，否则转为 long；带小数或超出 long 范围时转为 double。
     */
    @NonNull
    private static Number toStandardCodecNumber(@NonNull BigDecimal value) {
        // Examples: 5.00 strips to 5 with scale 0 and returns int 5; 3000000000 returns a long;
        // 2.5 returns a double; 1E+20 has scale −20, overflows longValueExact and returns a
        // double.
        BigDecimal normalized = value.stripTrailingZeros();
        if (normalized.scale() <= 0) {
            try {
                long longValue = normalized.longValueExact();
                if (longValue >= Integer.MIN_VALUE && longValue <= Integer.MAX_VALUE) {
                    return (int) longValue;
                }
                return longValue;
            } catch (ArithmeticException ignored) {
                return value.doubleValue();
            }
        }
        return value.doubleValue();
    }

    /**
     * Stores the value as an int via intValue, and only when it is non-null.
     */
    private static void putLongAsInt(Map<String, Object> params, String key, @Nullable Long value) {
        if (value != null) {
            params.put(key, value.intValue());
        }
    }

    /**
     * Stores any numeric value as a long; non-numbers, including null, are skipped.
     */
    private static void putNumberAsLong(Map<String, Object> params, String key, @Nullable Object value) {
        if (value instanceof Number) {
            params.put(key, ((Number) value).longValue());
        }
    }

    /**
     * 规范化 teamMember 的身份枚举：去除首尾空白并转为大写。
     */
    @Nullable
    private static String normalizeTeamMemberType(@Nullable String memberType) {
        // Example: " member " becomes "MEMBER"; Locale.US keeps the upper-casing independent of
        // the device language.
        return memberType == null ? null : memberType.trim().toUpperCase(Locale.US);
    }

    /**
     * Copies only incomeType and the two quantity bounds from each range, with the bounds
     * converted to codec-friendly numbers.
     */
    @Nullable
    private static List<Map<String, Object>> buildWeeklyIncomeRanges(@Nullable List<Map<String, Object>> weeklyIncomeRanges) {
        // A null list returns null, so the caller omits the key.
        if (weeklyIncomeRanges == null) {
            return null;
        }
        List<Map<String, Object>> params = new ArrayList<>(weeklyIncomeRanges.size());
        for (Map<String, Object> source : weeklyIncomeRanges) {
            // A null entry becomes an empty map, so the list keeps its original length and order.
            if (source == null) {
                params.add(Collections.emptyMap());
                continue;
            }
            Map<String, Object> target = new HashMap<>();
            putIfNonNull(target, "incomeType", source.get("incomeType"));
            putIfNonNull(target, "minQuantity", toFlutterRouteNumber(source.get("minQuantity")));
            putIfNonNull(target, "maxQuantity", toFlutterRouteNumber(source.get("maxQuantity")));
            params.add(target);
        }
        return params;
    }

    /**
     * Skipping null values means the key is simply absent from the map rather than present with a
     * null value.
     */
    private static void putIfNonNull(Map<String, Object> params, String key, @Nullable Object value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
