/*
 * Renders one row of the stage-up popup from a StageInfoModel. The row has a level label with its
 * connecting line, a reward area with a love slot and a coin slot, an optional iconic interaction
 * button, and a container of newly unlocked interaction buttons. setStageModel runs a full refresh
 * through updateUI, while setAsCurrentCell re-runs only the spacing and minimum-height steps; both
 * of those steps take the stored model and the current-cell flag through StageUpLayoutHelper.
 * Relation line and user name are pushed to the child button views when set, and
 * measureContentHeight lets a parent size the row for a given width.
 */
package ai.enjoy.business.profile.widget.steppopup;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.home.homeplace.baby.GrowthStageEnum;
import ai.enjoy.net.api.common.RelationLineEnum;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

/**
 * 阶段互动Cell
 *
 * 加载 layout_stage_up_cell.xml，负责：
 * - 展示等级标签（LVx）
 * - 展示升级奖励（爱心 + 金币）
 * - 展示互动按钮
 * - 计算并应用最小高度
 */
public class StageInteractiveCell extends ConstraintLayout {

    /** 阶段数据 */
    private StageInfoModel stageModel;
    
    /** 当前用户名称 */
    private String userName;
    
    /** 关系线类型（用于互动按钮资源解析） */
    private RelationLineEnum relationLine;

    /**
     * Marks the row for the stage the user is currently in; it changes reward spacing and
     * estimated height, and hides the iconic button.
     */
    private boolean isCurrentCell = false;

    // Views
    private TextView levelLabel;
    private CoinAndHeartView coinLoveView;
    private View lineView;
    private View coinHeartArea;
    private CoinAndHeartView loveView;
    private InteractiveButtonView iconicButton;
    private InteractiveButtonContainer buttonContainer;

    public StageInteractiveCell(Context context) {
        super(context);
        init();
    }

    public StageInteractiveCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Both clipping flags are off, so children may draw beyond the row's bounds and into its
        // padding.
        setClipChildren(false);
        setClipToPadding(false);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 加载布局
        LayoutInflater.from(getContext()).inflate(R.layout.layout_stage_up_cell, this, true);

        levelLabel = findViewById(R.id.level_label);
        lineView = findViewById(R.id.center_line);
        coinHeartArea = findViewById(R.id.coin_heart_area);
        loveView = findViewById(R.id.coin_tips);
        coinLoveView = findViewById(R.id.love_tips);
        iconicButton = findViewById(R.id.iconic_button);
        buttonContainer = findViewById(R.id.interactive_btn_container);
    }

    /**
     * 设置阶段数据并更新UI
     */
    public void setStageModel(StageInfoModel model) {
        // The model must be stored first: every update step reads stageModel rather than a
        // parameter.
        this.stageModel = model;
        updateUI();
    }

    /**
     * 设置用户名称
     */
    public void setUserName(String userName) {
        this.userName = userName;
        buttonContainer.setUserName(userName);
    }

    /**
     * 设置关系线类型（影响互动按钮资源解析）
     */
    public void setRelationLine(@Nullable RelationLineEnum relationLine) {
        this.relationLine = relationLine;
        if (buttonContainer != null) buttonContainer.setRelationLine(relationLine);
        if (iconicButton != null) iconicButton.setRelationLine(relationLine);
    }

    public void setAsCurrentCell(boolean current) {
        // The flag is stored before the two layout steps because both read it. Passing false does
        // not show the iconic button again; only a later setStageModel can.
        this.isCurrentCell = current;
        updateRewardPosition();
        applyCellMinHeight();
        if (current) {
            hideIconicButton();
        }
    }

    public void hideButtons() {
        buttonContainer.setVisibility(GONE);
    }

    /**
     * 更新UI
     */
    private void updateUI() {
        // Without a model nothing is touched, so the views keep their inflated or previous state.
        if (stageModel == null) return;

        updateLevelLabel();
        updateRewardArea();
        updateRewardPosition();
        applyCellMinHeight();

        // 更新互动按钮（没有新互动类型时只显示线条，不显示按钮）
        List<String> allInteractions = stageModel.getNewInteractivityTypes();
        // Null and empty both hide the container, and the container receives the model only when
        // it is shown.
        if (allInteractions != null && !allInteractions.isEmpty()) {
            buttonContainer.setStageModel(stageModel);
            buttonContainer.setVisibility(VISIBLE);
        } else {
            buttonContainer.setVisibility(GONE);
        }

        if (stageModel.getIconicInteractivityType() == null) {
            iconicButton.setVisibility(GONE);
        } else {
            // When the key does not resolve, the iconic button's visibility is left as it was.
            ChatInteractiveType iconicType = ChatInteractiveType.fromServerKey(stageModel.getIconicInteractivityType());
            if (iconicType != null) {
                iconicButton.setRelationLine(relationLine);
                iconicButton.setInteractiveType(iconicType);
                // The iconic button gets an empty user name, while the container gets the name
                // passed to setUserName.
                iconicButton.setUserName("");
                iconicButton.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 更新级别标签和连接线
     */
    private void updateLevelLabel() {
        // 成长阶段：用 growthStage 枚举文案
        String growthStage = stageModel.getGrowthStage();
        // Growth text is used only when levelRange is absent; a model with both growthStage and a
        // non-empty levelRange takes the LV path below.
        if (!TextUtils.isEmpty(growthStage)
                && (stageModel.getLevelRange() == null || stageModel.getLevelRange().isEmpty())) {
            GrowthStageEnum growthEnum = StageUpDialogDataHelper.resolveGrowthStage(growthStage);
            String text = growthEnum.getText(getContext());
            if (TextUtils.isEmpty(text)) {
                levelLabel.setText("");
                // INVISIBLE rather than GONE keeps the label's and line's space in the layout.
                levelLabel.setVisibility(INVISIBLE);
                lineView.setVisibility(INVISIBLE);
            } else {
                levelLabel.setText(text);
                levelLabel.setVisibility(VISIBLE);
                lineView.setVisibility(VISIBLE);
            }
            return;
        }

        // 亲密关系：用 levelRange 显示 LVx
        List<Integer> levelRange = stageModel.getLevelRange();
        if (levelRange == null || levelRange.isEmpty()) {
            levelLabel.setText("");
            levelLabel.setVisibility(INVISIBLE);
            lineView.setVisibility(INVISIBLE);
            return;
        }

        // Only the start of the range is shown; e.g. [5, 9] gives "LV5", while a first value of 0
        // or null hides both label and line.
        Integer levelRangeItem = levelRange.get(0);
        if (levelRangeItem == null || levelRangeItem == 0) {
            // levelRange 首值为空或 0 时隐藏标签
            levelLabel.setText("");
            levelLabel.setVisibility(INVISIBLE);
            lineView.setVisibility(INVISIBLE);
        } else {
            levelLabel.setText("LV" + levelRangeItem);
            levelLabel.setVisibility(VISIBLE);
            lineView.setVisibility(VISIBLE);
        }
    }

    /**
     * 更新奖励区域
     * 有奖励显示，没奖励隐藏
     */
    private void updateRewardArea() {
        boolean hasLoveValue = shouldShowLoveReward();
        boolean hasGoldCoin = stageModel.getUserGoldCoin() != null;

        // Both slots are cleared before either is filled, so nothing from an earlier model
        // survives a second setStageModel call.
        resetRewardSlot(loveView);
        resetRewardSlot(coinLoveView);

        if (hasLoveValue) {
            // The love slot is switched to love-only mode and given no value here.
            loveView.setLoveOnly(true);
            loveView.setVisibility(VISIBLE);
        } else {
            hideRewardSlot(loveView);
        }

        if (hasGoldCoin) {
            // The coin amount goes in with a null love value, so this slot shows only the coin.
            coinLoveView.setRewards(stageModel.getUserGoldCoin(), null);
            coinLoveView.setVisibility(VISIBLE);
        } else {
            // With no coin, the slot stays INVISIBLE with a 30 dp minimum height. A missing love
            // reward uses GONE with no height instead, so only the coin slot keeps its space.
            applyCoinSlotPlaceholder(coinLoveView);
        }

        // 无论有无数据，始终显示奖励区域（布局占位）
        coinHeartArea.setVisibility(VISIBLE);
    }

    private void resetRewardSlot(CoinAndHeartView view) {
        view.clearForPlaceholder();
        view.setMinimumHeight(0);
    }

    private void hideRewardSlot(CoinAndHeartView view) {
        view.clearForPlaceholder();
        view.setVisibility(GONE);
        view.setMinimumHeight(0);
    }

    private void applyCoinSlotPlaceholder(CoinAndHeartView view) {
        view.clearForPlaceholder();
        // 无金币时占位不展示，避免出现空胶囊
        view.setVisibility(INVISIBLE);
        view.setMinimumHeight(dpToPx(30));
    }

    private boolean shouldShowLoveReward() {
        List<Integer> levelRange = stageModel.getLevelRange();
        if (levelRange == null || levelRange.isEmpty()) return false;
        Integer levelStart = levelRange.get(0);
        // Love is shown only from level 4 up: [4, 6] shows it, while [1, 3] and a null first value
        // do not.
        return levelStart != null && levelStart > 3;
    }

    /**
     * 根据阶段数据与是否为当前 Cell，调整奖励区域与等级标签的间距。
     */
    private void updateRewardPosition() {
        ViewGroup.LayoutParams params = coinHeartArea.getLayoutParams();
        // The margin is applied only when the area's params are ConstraintLayout.LayoutParams; any
        // other type leaves the margin untouched.
        if (!(params instanceof LayoutParams)) {
            return;
        }
        LayoutParams layoutParams = (LayoutParams) params;
        // StageUpLayoutHelper gives the gap in dp, based on the model and isCurrentCell, and it is
        // converted to px before use.
        layoutParams.bottomMargin = dpToPx(
                StageUpLayoutHelper.getRewardToLevelGapDp(stageModel, isCurrentCell));
        coinHeartArea.setLayoutParams(layoutParams);
    }

    public void hideIconicButton() {
        iconicButton.setVisibility(GONE);
    }

    /**
     * 应用Cell最小高度
     */
    private void applyCellMinHeight() {
        if (stageModel == null) return;

        // StageUpLayoutHelper's estimated height in dp becomes the view's minimum, so
        // measureContentHeight never returns less than this estimate.
        int cellHeight = StageUpLayoutHelper.estimateCellHeightDp(stageModel, isCurrentCell);
        setMinimumHeight(dpToPx(cellHeight));
    }

    /**
     * 按给定宽度测量真实内容高度（不小于最小高度）
     */
    int measureContentHeight(int widthPx) {
        // Measures with an exact width and unbounded height, then returns the larger of the
        // measured height and the minimum; e.g. content measuring 120 px with a 150 px minimum
        // returns 150. As a side effect, the call overwrites this view's measured size.
        int widthSpec = MeasureSpec.makeMeasureSpec(widthPx, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(widthSpec, heightSpec);
        int measured = getMeasuredHeight();
        int min = getMinimumHeight();
        return Math.max(measured, min);
    }

    /**
     * 开始互动按钮入场动画
     */
    public void startButtonAnimation() {
        // A container that is GONE, because the stage has no new interactions or hideButtons was
        // called, is not animated.
        if (buttonContainer.getVisibility() != VISIBLE) return;

        // Scale is zeroed at once so the buttons stay invisible during the 500 ms delay, then grow
        // to full size over 600 ms.
        buttonContainer.setScaleX(0f);
        buttonContainer.setScaleY(0f);

        postDelayed(() -> {
            AnimationHelper.scale(buttonContainer, 0f, 1f, 600L, null);
        }, 500L);
    }

    /**
     * dp 转 px
     */
    private int dpToPx(int dp) {
        // Converts using the application context rather than this view's context.
        return DensityUtil.dpToPx(EnjoyApplication.getAppInstance(), dp);
    }
}
