/*
 * Runs a timed, self-advancing finishing screen for a guide sheet: a circular progress ring creeps
 * toward 99% while a chain of animated stages plays, then the ring jumps to 100% and the sheet
 * callback is told to finish. Stages are linked through the main-thread Handler and animator end
 * listeners: avatars pop in around a centre avatar, then fade out for an info text and a scrolling
 * content view, which after three seconds give way to a score, a star rating that slides down, and
 * a trophy with fireworks. Views for the later stages are built in code and added to the
 * fragment's root view, so they appear only when that root is a ViewGroup. Delayed steps re-check
 * that the view is still alive, and onDestroyView sets a flag and drops all pending Handler posts
 * so no stage runs against a torn-down view.
 */
package ai.enjoy.business.guide.sheet.longform3;

import ai.enjoy.R;
import ai.enjoy.business.guide.sheet.BaseGuideSheetFragment;
import ai.enjoy.business.guide.sheet.widgets.CircularProgressView;
import ai.enjoy.business.guide.sheet.widgets.FireworksView;
import ai.enjoy.business.guide.sheet.widgets.InfoContentView;
import ai.enjoy.business.guide.sheet.widgets.RatingView;
import ai.enjoy.business.guide.sheet.widgets.ScrollContentView;
import ai.enjoy.business.guide.sheet.widgets.TrophyView;
import ai.enjoy.business.guide.vo.GuideConstants;
import ai.enjoy.utils.UIUtil;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields keep each stage's views so later stages and onDestroyView can reach them; the
 * rating-stage views stay null until setupRatingViews runs.
 */
public class SheetFinalizeFragment extends BaseGuideSheetFragment {

    /**
     * Bundle key whose string value loadData turns into abGuideType through fromName.
     */
    public final static String KEY_AB_GUIDE_TYPE = "ab_guide_type";

    /**
     * Set only in loadData, with CAFE as the fallback.
     */
    private GuideConstants.TutorialForceCafeMapEnum abGuideType;
    // UI组件
    private CircularProgressView circularProgressView;
    private InfoContentView infoContentView;
    private FrameLayout avatarContainer;
    /**
     * Filled later by the post in setupAvatars, in avatarImages order: index 0 is the centre
     * avatar and indices 1 to 9 follow the avatarPositions rows, so the index lists in
     * startAvatarAnimations rely on this order.
     */
    private List<ImageView> avatarViews = new ArrayList<>();
    private ScrollContentView scrollContentView;
    private LinearLayout scoreView;
    private RatingView ratingView;
    private TrophyView trophyView;
    private FireworksView fireworksView;

    // 进度控制
    private float currentProgress = 0.01f;
    /**
     * Bound to the main looper so every posted step, including view changes and animator setup,
     * runs on the UI thread; onDestroyView clears all of its pending posts at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in onDestroyView and reset in initViews; posted runnables and animator listeners check
     * it before touching views.
     */
    private boolean viewDestroyed = false;

    // 进度条动画Runnable
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops without reposting once the view is gone or the ring has reached the 0.99 cap,
            // so an extra post at that point does nothing.
            if (viewDestroyed || circularProgressView == null || currentProgress >= 0.99f) {
                return;
            }

            // Starting from 0.01 and adding 0.01 every 90 ms, the ring needs 98 steps, about 8.8
            // seconds, to reach 0.99; the clamp absorbs float rounding so the value stays at or
            // below 0.99, and only completeProgressAndNavigate sets 1.0.
            currentProgress += 0.01f;
            if (currentProgress > 0.99f) {
                currentProgress = 0.99f;
            }
            circularProgressView.setProgress(currentProgress);

            // Reposts itself only while below the cap, so the chain ends on its own even if the
            // later stages never complete.
            if (currentProgress < 0.99f) {
                handler.postDelayed(this, 90);
            }
        }
    };

    // 头像图片资源
    private final int[] avatarImages = {
            R.drawable.login_finalize_avatar0,
            R.drawable.login_finalize_avatar8,
            R.drawable.login_finalize_avatar10,
            R.drawable.login_finalize_avatar1,
            R.drawable.login_finalize_avatar2,
            R.drawable.login_finalize_avatar3,
            R.drawable.login_finalize_avatar4,
            R.drawable.login_finalize_avatar5,
            R.drawable.login_finalize_avatar6,
            R.drawable.login_finalize_avatar7
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide_sheet_finalize;
    }

    /**
     * Receives the inflated root, looks up the three views declared in the layout and starts the
     * whole timed sequence at once.
     */
    @Override
    protected void initViews(View rootView) {
        // The fragment can get a new view after onDestroyView; without this reset the flag from
        // the old view would make every guarded step return early.
        viewDestroyed = false;

        circularProgressView = rootView.findViewById(R.id.circular_progress_view);
        infoContentView = rootView.findViewById(R.id.info_content_view);
        avatarContainer = rootView.findViewById(R.id.avatar_container);

        // Avatar creation is deferred to a post, so startAnimations runs before avatarViews is
        // filled; avatar animation starts 200 ms later and skips any index not yet created.
        setupAvatars();
        startAnimations();
    }

    @Override
    protected void loadData(Bundle arguments) {
        if (arguments != null) {
            abGuideType = GuideConstants.TutorialForceCafeMapEnum.fromName(arguments.getString(KEY_AB_GUIDE_TYPE));
        }

        // Any null result, from a missing Bundle or from fromName, falls back to CAFE.
        if(abGuideType == null){
            abGuideType = GuideConstants.TutorialForceCafeMapEnum.CAFE;
        }
    }

    /**
     * 设置头像布局
     */
    private void setupAvatars() {
        // Clearing both the container and the list keeps avatarViews index-aligned with the
        // container's children if setup runs again.
        avatarContainer.removeAllViews();
        avatarViews.clear();

        // Deferred with post so getHeight is read on a later main-loop turn than inflation, once a
        // layout pass has normally given the container its size.
        avatarContainer.post(() -> {
            // 防止在回调时视图已被销毁
            if (!isViewActive()) {
                return;
            }

            Context context = getContext();
            if (context == null) {
                return;
            }

            // The horizontal centre comes from the full screen width, not the container's width,
            // so the placement assumes the container spans the screen; the vertical centre is the
            // container's own middle.
            int screenCenterX = getScreenWidth() / 2;
            int containerCenterY = avatarContainer.getHeight() / 2;

            // 中心大头像 70dp
            ImageView centerAvatar = createAvatarView(context, avatarImages[0], dpToPx(70));
            FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(
                    dpToPx(70), dpToPx(70));
            // Margins put the avatar's centre on the reference point: subtract half the size, then
            // shift right 6 dp. With density 2 and a 1080 px screen, leftMargin is 540 - 70 + 12 =
            // 482 px.
            centerParams.leftMargin = screenCenterX - dpToPx(70 / 2) + dpToPx(6);
            centerParams.topMargin = containerCenterY - dpToPx(70 / 2);
            avatarContainer.addView(centerAvatar, centerParams);
            avatarViews.add(centerAvatar);

            // 周围小头像的位置数据
            int[][] avatarPositions = {
                    {-148, -112, 42},  // 相对中心的左右偏移(dp), 上下偏移(dp), 尺寸(dp)
                    {153, -45, 60},
                    {14, -106, 54},
                    {107, -61, 92},
                    {125, 45, 80},
                    {21, 106, 63},
                    {-89, 82, 94},
                    {-162, -8, 66},
                    {-83, -86, 90}
            };

            // 创建周围的头像
            for (int i = 0; i < 9; i++) {
                // Each row is x offset, y offset and size in dp; row i uses image i + 1 because
                // image 0 belongs to the centre avatar.
                int[] posData = avatarPositions[i];
                int size = posData[2];

                ImageView avatar = createAvatarView(context, avatarImages[i + 1], dpToPx(size));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        dpToPx(size), dpToPx(size));
                // Same centring as the centre avatar, plus the row's offsets; half the size is an
                // integer dp division before conversion. For row {21, 106, 63} at density 2: left
                // = centerX - 62 + 54, top = centerY - 62 + 212.
                params.leftMargin = screenCenterX - dpToPx(size / 2) + dpToPx(posData[0] + 6);
                params.topMargin = containerCenterY - dpToPx(size / 2) + dpToPx(posData[1]);

                avatarContainer.addView(avatar, params);
                avatarViews.add(avatar);
            }
        });
    }

    /**
     * 创建头像视图
     */
    private ImageView createAvatarView(Context context, int imageResId, int sizePx) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(imageResId);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Starts invisible at 0.4 scale, the same values animateAvatar begins from, so each avatar
        // stays hidden until its turn and does not jump when its animation starts.
        imageView.setAlpha(0f);
        imageView.setScaleX(0.4f);
        imageView.setScaleY(0.4f);

        // 设置圆形切割
        imageView.setClipToOutline(true);
        // The oval is taken from the view's width and height whenever the outline is queried, and
        // clipToOutline cuts the square image to that circle.
        imageView.setOutlineProvider(new android.view.ViewOutlineProvider() {
            @Override
            public void getOutline(View view, android.graphics.Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });

        return imageView;
    }

    /**
     * 开始动画序列
     */
    private void startAnimations() {
        // The ring starts at once; avatars follow 200 ms later.
        startCircularProgressAnimation();
        handler.postDelayed(this::startAvatarAnimations, 200);
    }

    /**
     * 开始环形进度条动画
     */
    private void startCircularProgressAnimation() {
        // Removing first keeps a second copy of the runnable from running alongside the first,
        // which would double the ring's speed.
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, 90);
    }

    /**
     * 开始头像淡入和缩放动画
     */
    private void startAvatarAnimations() {
        if (!isViewActive()) {
            return;
        }

        // 先依次显示的头像索引
        int[] previewIndices = {0, 3, 5, 7, 9};

        // 逐个显示预览头像
        for (int i = 0; i < previewIndices.length; i++) {
            // Index 0 is the centre and 3, 5, 7 and 9 are surrounding avatars; with 200 ms steps
            // they start at 0, 200, 400, 600 and 800 ms.
            int index = previewIndices[i];
            // An index not yet created, as when the setupAvatars post has not run, is skipped and
            // that avatar keeps its alpha of 0.
            if (index < avatarViews.size()) {
                ImageView avatar = avatarViews.get(index);
                long delay = i * 200L;
                animateAvatar(avatar, delay);
            }
        }

        // 剩余头像几乎同时一起显示
        handler.postDelayed(() -> {
            if (!isViewActive()) {
                return;
            }

            // Runs 1000 ms after the previews were scheduled, after the last preview at 800 ms has
            // started; it animates only the avatars missing from previewIndices, then schedules
            // showScrollContentView for 1000 ms later.
            for (int i = 0; i < avatarViews.size(); i++) {
                // 跳过已经显示过的头像
                boolean isPreview = false;
                for (int previewIndex : previewIndices) {
                    if (i == previewIndex) {
                        isPreview = true;
                        break;
                    }
                }

                if (!isPreview) {
                    ImageView avatar = avatarViews.get(i);
                    // Indices 1, 2 and 4 give negative delays, which Handler treats as zero, so
                    // they start together; index 6 starts after 150 ms and index 8 after 450 ms.
                    long delay = (i - previewIndices.length) * 150L;
                    animateAvatar(avatar, delay);
                }
            }

            // 头像显示完毕后切换视图
            handler.postDelayed(this::showScrollContentView, 1000);
        }, 1000);
    }

    /**
     * 动画显示单个头像
     */
    private void animateAvatar(ImageView avatar, long delay) {
        // Each avatar gets its own delayed post, so the view is re-checked when it fires.
        handler.postDelayed(() -> {
            if (!isViewActive()) {
                return;
            }

            // 淡入缩放动画
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(avatar, "alpha", 0f, 1f);
            fadeIn.setDuration(300);

            // The avatar grows past full size to 1.2 while fading in; the listener then settles it
            // back to 1.0 over 200 ms, giving each avatar a 500 ms pop.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(avatar, "scaleX", 0.4f, 1.2f);
            scaleX.setDuration(300);

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(avatar, "scaleY", 0.4f, 1.2f);
            scaleY.setDuration(300);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(fadeIn, scaleX, scaleY);
            animatorSet.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isViewActive()) {
                        return;
                    }

                    // 回弹缩放动画
                    ObjectAnimator scaleBackX = ObjectAnimator.ofFloat(avatar, "scaleX", 1.2f, 1f);
                    scaleBackX.setDuration(200);

                    ObjectAnimator scaleBackY = ObjectAnimator.ofFloat(avatar, "scaleY", 1.2f, 1f);
                    scaleBackY.setDuration(200);

                    AnimatorSet bounceSet = new AnimatorSet();
                    bounceSet.playTogether(scaleBackX, scaleBackY);
                    bounceSet.start();
                }
            });
            animatorSet.start();
        }, delay);
    }

    /**
     * 显示滚动内容卡片视图
     */
    private void showScrollContentView() {
        if (!isViewActive()) {
            return;
        }

        // The info text changes at once, while the avatars are still fading out.
        infoContentView.updateContent("2,650,000", "Venues & Items", "Create Your Own World");

        // The whole avatar container fades as one over 250 ms, and the scroll view is created only
        // after that fade ends.
        ObjectAnimator avatarFadeOut = ObjectAnimator.ofFloat(avatarContainer, "alpha", 1f, 0f);
        avatarFadeOut.setDuration(250);

        avatarFadeOut.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isViewActive()) {
                    return;
                }

                Context context = getContext();
                ViewGroup rootLayout = getRootViewGroup();
                if (context == null || rootLayout == null) {
                    return;
                }

                // 创建Scroll组件
                scrollContentView = new ScrollContentView(context);
                scrollContentView.setAlpha(0f); // 初始透明

                // 添加到根布局
                RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // These rules apply only when the root view is a RelativeLayout.
                scrollParams.addRule(RelativeLayout.BELOW, R.id.info_content_view);
                // Added to the fragment's root view instead of coming from the layout; the field
                // keeps it so showRatingContent and onDestroyView can reach it.
                rootLayout.addView(scrollContentView, scrollParams);

                ObjectAnimator scrollFadeIn = ObjectAnimator.ofFloat(scrollContentView, "alpha", 0f, 1f);
                scrollFadeIn.setDuration(250);
                scrollFadeIn.start();

                // 停留3秒后显示评分内容
                handler.postDelayed(() -> {
                    if (!isViewActive()) {
                        return;
                    }

                    // Runs three seconds after the scroll view began fading in.
                    showRatingContent();
                }, 3000);
            }
        });
        avatarFadeOut.start();
    }

    /**
     * 显示评分内容
     */
    private void showRatingContent() {
        if (!isViewActive()) {
            return;
        }

        // Scroll and info views fade out together over 250 ms; both are removed only when the fade
        // ends, so neither is cut off mid-fade.
        ObjectAnimator scrollViewFadeOut = ObjectAnimator.ofFloat(scrollContentView, "alpha", 1f, 0f);
        ObjectAnimator infoFadeOut = ObjectAnimator.ofFloat(infoContentView, "alpha", 1f, 0f);
        AnimatorSet fadeOutSet = new AnimatorSet();
        fadeOutSet.playTogether(scrollViewFadeOut, infoFadeOut);
        fadeOutSet.setDuration(250);
        fadeOutSet.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isViewActive()) {
                    return;
                }

                Context context = getContext();
                ViewGroup rootLayout = getRootViewGroup();
                if (context == null || rootLayout == null) {
                    return;
                }

                // 移除Scroll组件
                if (scrollContentView != null) {
                    ((ViewGroup) scrollContentView.getParent()).removeView(scrollContentView);
                    // With the field cleared, onDestroyView skips stopScrolling for this detached
                    // view.
                    scrollContentView = null;
                }

                // 移除Info组件
                ((ViewGroup) infoContentView.getParent()).removeView(infoContentView);

                // 创建并显示评分内容
                setupRatingViews(context, rootLayout);
            }
        });
        fadeOutSet.start();
    }

    /**
     * 设置评分相关视图
     */
    private void setupRatingViews(Context context, ViewGroup rootLayout) {
        // 创建评分容器
        scoreView = new LinearLayout(context);
        // The score column stays at alpha 0 until showRatingAnimation fades it in together with
        // the star rating.
        scoreView.setOrientation(LinearLayout.VERTICAL);
        scoreView.setGravity(Gravity.CENTER);
        scoreView.setAlpha(0f);

        // 评分数值
        TextView scoreValue = new TextView(context);
        scoreValue.setText("4.8");
        scoreValue.setTextColor(Color.parseColor("#F48723"));
        scoreValue.setTextSize(36f);
        scoreValue.setGravity(Gravity.CENTER);
        UIUtil.applyHindTypefaceWithWeight(context, scoreValue, 700);
        scoreView.addView(scoreValue);

        // 评分标签
        TextView ratingLabel = new TextView(context);
        ratingLabel.setText("Rated by Users");
        ratingLabel.setTextColor(Color.WHITE);
        ratingLabel.setTextSize(28f);
        ratingLabel.setGravity(Gravity.CENTER);
        UIUtil.applyHindTypefaceWithWeight(context, ratingLabel, 700);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = dpToPx(0);
        ratingLabel.setLayoutParams(labelParams);
        scoreView.addView(ratingLabel);

        // 添加评分容器到布局
        RelativeLayout.LayoutParams scoreParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centred below the inflated layout's loading_label view, with a 48 dp gap.
        scoreParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scoreParams.addRule(RelativeLayout.BELOW, R.id.loading_label);
        scoreParams.topMargin = dpToPx(48);
        rootLayout.addView(scoreView, scoreParams);

        // 创建星级评分视图
        ratingView = new RatingView(context);
        // A generated id is needed because trophyView is placed above this view by id; trophyView
        // needs one too because fireworksView aligns its top to it.
        ratingView.setId(View.generateViewId());
        ratingView.setAlpha(0f);

        // 屏幕底部39dp
        RelativeLayout.LayoutParams ratingParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dpToPx(69));
        // This is the final resting place, centred 39 dp above the bottom and 69 dp tall;
        // showRatingAnimation starts the view higher through a translation and slides it back
        // here.
        ratingParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ratingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ratingParams.bottomMargin = dpToPx(39);
        rootLayout.addView(ratingView, ratingParams);

        // 创建奖杯视图
        trophyView = new TrophyView(context);
        trophyView.setId(View.generateViewId());
        trophyView.setAlpha(0f);
        RelativeLayout.LayoutParams trophyParams = new RelativeLayout.LayoutParams(
                dpToPx(177), dpToPx(198));
        trophyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The trophy sits 36 dp above the rating view's laid-out position, which its translation
        // does not change, so the trophy stays put while the rating view slides.
        trophyParams.addRule(RelativeLayout.ABOVE, ratingView.getId());
        trophyParams.bottomMargin = dpToPx(36);
        rootLayout.addView(trophyView, trophyParams);

        // 创建烟花视图
        fireworksView = new FireworksView(context);
        fireworksView.setAlpha(0f);
        RelativeLayout.LayoutParams fireworksParams = new RelativeLayout.LayoutParams(
                dpToPx(177), dpToPx(198));
        fireworksParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        fireworksParams.addRule(RelativeLayout.ALIGN_TOP, trophyView.getId());
        // Same size as the trophy, aligned with its top and raised 20 dp; being added last, it is
        // drawn over the trophy.
        fireworksParams.topMargin = dpToPx(-20);
        rootLayout.addView(fireworksView, fireworksParams);

        // 显示评分动画
        showRatingAnimation();
    }

    /**
     * 显示评分动画
     */
    private void showRatingAnimation() {
        // Posted so the newly added scoreView has been laid out and getBottom returns its
        // position.
        scoreView.post(() -> {
            if (!isViewActive()) {
                return;
            }

            // 获取屏幕高度
            int screenHeight = getResources().getDisplayMetrics().heightPixels;

            // 获取scoreView底部的Y位置
            int scoreViewBottom = scoreView.getBottom();

            // 计算从scoreView底部到屏幕底部的剩余空间
            int remainingSpaceHeight = screenHeight - scoreViewBottom;

            // 计算RatingView初始位置应该在剩余空间的中央
            int ratingViewInitialPosition = scoreViewBottom + (remainingSpaceHeight / 2);

            // 计算RatingView最终位置（底部39dp）
            int ratingViewFinalPosition = screenHeight - dpToPx(39);

            int ratingViewInitialCenterY = ratingViewInitialPosition;
            // The start point is the middle of the space below the score, the end point is the
            // centre of the view in its bottom slot. With a 2000 px screen, density 1 and score
            // bottom 800: start 800 + 600 = 1400, end 1961 - 34 = 1927, translation 527, so the
            // view starts 527 px higher.
            int ratingViewFinalCenterY = ratingViewFinalPosition - dpToPx(69) / 2; // 减去RatingView高度的一半得到中心点

            // 计算位移距离
            float translationY = ratingViewFinalCenterY - ratingViewInitialCenterY;

            // 设置RatingView的初始平移位置
            ratingView.setTranslationY(-translationY);

            ObjectAnimator scoreFadeIn = ObjectAnimator.ofFloat(scoreView, "alpha", 0f, 1f);
            ObjectAnimator ratingFadeIn = ObjectAnimator.ofFloat(ratingView, "alpha", 0f, 1f);
            AnimatorSet fadeInSet = new AnimatorSet();
            fadeInSet.playTogether(scoreFadeIn, ratingFadeIn);
            fadeInSet.setDuration(250);
            // When both fades end, the stars animate and the slide down begins one second later.
            fadeInSet.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isViewActive()) {
                        return;
                    }

                    // 开始五角星动画
                    ratingView.startStarAnimation();

                    // 1秒后开始位移
                    handler.postDelayed(() -> startRatingMoveAnimation(), 1000);
                }
            });
            fadeInSet.start();
        });
    }

    /**
     * 开始RatingView位移动画
     */
    private void startRatingMoveAnimation() {
        if (!isViewActive()) {
            return;
        }

        // Animates from the offset set in showRatingAnimation back to 0, the bottom slot from its
        // layout params; tension 0.7 lets it pass 0 briefly before settling.
        float currentTranslationY = ratingView.getTranslationY();
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(ratingView, "translationY",
                currentTranslationY, 0f);
        moveAnimator.setDuration(800);
        moveAnimator.setInterpolator(new OvershootInterpolator(0.7f));
        moveAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isViewActive()) {
                    return;
                }

                showTrophyAndFireworks();
            }
        });
        moveAnimator.start();
    }

    /**
     * 显示奖杯和烟花效果
     */
    private void showTrophyAndFireworks() {
        if (!isViewActive()) {
            return;
        }

        // Trophy and fireworks fade in together over 250 ms while the trophy's own animation
        // starts at once; fireworks begin 200 ms later and the progress completes one second after
        // that.
        ObjectAnimator trophyFadeIn = ObjectAnimator.ofFloat(trophyView, "alpha", 0f, 1f);
        ObjectAnimator fireworksFadeIn = ObjectAnimator.ofFloat(fireworksView, "alpha", 0f, 1f);
        AnimatorSet trophyFadeInSet = new AnimatorSet();
        trophyFadeInSet.playTogether(trophyFadeIn, fireworksFadeIn);
        trophyFadeInSet.setDuration(250);
        trophyFadeInSet.start();

        // 播放奖杯动画
        trophyView.showTrophyAnimation();

        // 200ms后播放烟花动画
        handler.postDelayed(() -> {
            if (!isViewActive()) {
                return;
            }

            fireworksView.startFireworksAnimation();

            // 1秒后设置进度为100%
            handler.postDelayed(this::completeProgressAndNavigate, 1000);
        }, 200);
    }

    /**
     * 完成进度并导航到下一页
     */
    private void completeProgressAndNavigate() {
        // A pending progressRunnable would still see currentProgress below 0.99, add 0.01 and
        // overwrite the 1.0 set here with a lower value; by the stage timings this point comes
        // about 9 seconds after start, close to when the ring reaches its cap.
        if (!isViewActive() || circularProgressView == null) {
            return;
        }

        // 停止当前的进度Runnable，避免与setProgress(1.0F)冲突
        handler.removeCallbacks(progressRunnable);

        // 设置完成进度并在动画完成后稍微延迟再跳转页面
        circularProgressView.setProgress(1.0F);

        handler.postDelayed(this::navigateToNextPage, 500);
    }

    /**
     * 导航到下一页
     */
    private void navigateToNextPage() {
        // dataCallback is inherited; when it is null, the sheet is not finished from here.
        if (!isViewActive() || dataCallback == null) {
            return;
        }

        dataCallback.finishSheet();
    }

    /**
     * 检查视图是否处于激活状态
     */
    private boolean isViewActive() {
        // All four must hold: the flag catches steps that run after onDestroyView, while isAdded,
        // getView and getContext cover a fragment that is detached or has no view.
        return !viewDestroyed && isAdded() && getView() != null && getContext() != null;
    }

    /**
     * 获取根布局的ViewGroup
     */
    private ViewGroup getRootViewGroup() {
        View view = getView();
        // Returns null when the root is not a ViewGroup, which makes the scroll and rating stages
        // return without adding their views.
        return view instanceof ViewGroup ? (ViewGroup) view : null;
    }

    @Override
    public void onDestroyView() {
        // The flag is set before the Handler is cleared because animator listeners still running
        // are not Handler posts and can only stop through this check.
        viewDestroyed = true;

        // 清理所有回调
        handler.removeCallbacksAndMessages(null);

        // 清理scrollContentView
        if (scrollContentView != null) {
            // Stopped here because the scroll view is removed only in showRatingContent; after
            // that stage the field is already null.
            scrollContentView.stopScrolling();
            scrollContentView = null;
        }
        super.onDestroyView();
    }

    /**
     * dp转px
     */
    private int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 2.625, 70 dp is 183.75 and becomes 184 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * 获取屏幕宽度
     */
    private int getScreenWidth() {
        // Full display width in pixels, which setupAvatars halves to get its horizontal centre.
        return getResources().getDisplayMetrics().widthPixels;
    }
}
