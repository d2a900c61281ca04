/*
 * Draws a dark vertical column of stage names taken from StageDataManager's reversed stage list,
 * with a 1dp black divider between rows. setStageUpData rebuilds the rows only when the baby mode
 * or the relation line changes. It then recolours every row relative to the current step (locked,
 * done or current) and adds an arrow to the current row. Rows are located later by tag rather than
 * by stored references: a row's container has tag index+200, its name text has index+333 and its
 * arrow has 500+index.
 */
package ai.enjoy.business.profile.widget.steppopup;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.business.notification.NotificationStageUp;
import ai.enjoy.net.api.common.RelationLineEnum;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Objects;

/**
 * 全阶段折叠显示
 */
public class AllStageView extends LinearLayout {

    /**
     * This height is in dp, and the parent lays the view out at the same 379dp. It is divided
     * evenly among the rows.
     */
    private static final int VIEW_HEIGHT = 379;

    private NotificationStageUp stageUpData;
    /**
     * Together with the two fields below, records which mode and relation line the current rows
     * were built for, so an unchanged call can reuse them.
     */
    private boolean stageListBuilt;
    private boolean boundBabyMode;
    private RelationLineEnum boundRelationLine;

    public AllStageView(Context context) {
        super(context);
        init();
    }

    public AllStageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#353537"));
    }

    /**
     * 设置数据
     */
    public void setStageUpData(NotificationStageUp data) {
        this.stageUpData = data;
        ensureStageListBuilt();
        updateStageStatus();
    }

    private void ensureStageListBuilt() {
        boolean babyMode = isBabyMode();
        RelationLineEnum rle = resolveRelationLine();
        // Skips the rebuild when the rows exist and the mode is unchanged. In baby mode the
        // relation line is ignored, because baby rows come from growth stages.
        if (stageListBuilt && boundBabyMode == babyMode && (babyMode || Objects.equals(rle, boundRelationLine))) {
            return;
        }
        removeAllViews();
        boundBabyMode = babyMode;
        boundRelationLine = rle;
        // Set to true even when buildStageList then adds nothing, so later calls with the same key
        // do not retry the build.
        stageListBuilt = true;
        buildStageList();
    }

    private boolean isBabyMode() {
        return stageUpData != null && stageUpData.isBaby();
    }

    private RelationLineEnum resolveRelationLine() {
        // A missing relation line falls back to the default. As a result, null and the default
        // compare equal in the rebuild check.
        return stageUpData != null && stageUpData.getRelationLine() != null ? stageUpData.getRelationLine() : RelationLineEnum.getDefault();
    }

    private void buildStageList() {
        List<StageInfoModel> data = StageDataManager.getInstance().getStageInfoListReversed(this.stageUpData);
        if (data.isEmpty()) {
            return;
        }
        int count = StageDataManager.getInstance().getStageListCount(this.stageUpData);
        // 每个步骤的高度
        int stepHeight = (dpToPx(VIEW_HEIGHT) - dpToPx(17)) / count;
        // The loop stops at the smaller of the list size and the count, so a count larger than the
        // list never indexes past its end.
        for (int i = 0, end = Math.min(data.size(), count); i < end; i++) {
            StageInfoModel stageInfo = data.get(i);
            // 添加分割线（除了第一个）
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(Color.BLACK);
                LayoutParams dividerParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        dpToPx(1)
                );
                dividerParams.leftMargin = dpToPx(8);
                dividerParams.rightMargin = dpToPx(8);
                divider.setLayoutParams(dividerParams);
                this.addView(divider);
            }

            // 创建行容器
            LinearLayout lineLayout = new LinearLayout(getContext());
            lineLayout.setTag(i + 200);
            lineLayout.setOrientation(HORIZONTAL);
            lineLayout.setGravity(Gravity.CENTER_VERTICAL);
            LayoutParams lineParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    stepHeight
            );
            lineLayout.setLayoutParams(lineParams);

            // 步骤名称
            TextView nameTextView = new TextView(getContext());
            nameTextView.setTag(i + 333);
            nameTextView.setTextColor(Color.parseColor("#FFFFFF"));
            nameTextView.setTextSize(12f);
            nameTextView.setGravity(Gravity.CENTER);
            nameTextView.setText(getStepDisplayName(stageInfo));
            UIUtil.applyHindTypefaceWithWeight(getContext(), nameTextView, 700);
            LayoutParams nameParams = new LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT,
                    1
            );
            nameTextView.setLayoutParams(nameParams);
            lineLayout.addView(nameTextView);

            this.addView(lineLayout);
        }
    }

    /**
     * Recolours the rows on each data update without rebuilding them. It re-reads the list in the
     * same reversed order, so index i matches the tags assigned during the build.
     */
    private void updateStageStatus() {
        if (stageUpData == null || !stageListBuilt) {
            return;
        }
        IntimacyEnum currentStep = IntimacyEnum.fromServerKey(stageUpData.getCurrentStepName());
        String currentGrowthStage = stageUpData.getCurrentStepName();
        List<StageInfoModel> list = StageDataManager.getInstance().getStageInfoListReversed(this.stageUpData);
        for (int i = 0, end = Math.min(list.size(), StageDataManager.getInstance().getStageListCount(this.stageUpData)); i < end; i++) {
            StageInfoModel stageInfo = list.get(i);
            LinearLayout lineLayout = findViewWithTag(i + 200);
            TextView nameTextView = findViewWithTag(i + 333);
            if (lineLayout == null || nameTextView == null) {
                continue;
            }
            final int COLOR_LOCK = Color.parseColor("#98BBD3");
            final int COLOR_DONE = Color.parseColor("#FFFFFF");
            final int COLOR_CURRENT = Color.parseColor("#DEFF73");
            // Old arrows are removed first so that repeated updates never stack a second arrow on
            // a row.
            removeArrowFromContainer(lineLayout);
            if (isBabyMode()) {
                String stepStage = stageInfo.getGrowthStage();
                // In baby mode the rows are compared by growth-stage string. If none of the three
                // checks matches, the row keeps its previous colour and gets no arrow.
                if (StageUpDialogDataHelper.isGrowthStageLessThan(stepStage, currentGrowthStage)) {
                    nameTextView.setTextColor(COLOR_LOCK);
                } else if (StageUpDialogDataHelper.isGrowthStageGreaterThan(stepStage, currentGrowthStage)) {
                    nameTextView.setTextColor(COLOR_DONE);
                } else if (StageUpDialogDataHelper.isSameGrowthStage(stepStage, currentGrowthStage)) {
                    nameTextView.setTextColor(COLOR_CURRENT);
                    addCurrentStepArrow(lineLayout, i);
                }
                continue;
            }
            IntimacyEnum stepType = IntimacyEnum.fromServerKey(stageInfo.getStepType());
            if (stepType.isLessThan(currentStep)) {
                nameTextView.setTextColor(COLOR_LOCK);
            } else if (stepType.isGreaterThan(currentStep)) {
                nameTextView.setTextColor(COLOR_DONE);
            } else {
                nameTextView.setTextColor(COLOR_CURRENT);
                addCurrentStepArrow(lineLayout, i);
                // When the rival tag is set, the current row's label reads "Rival" in place of the
                // FRIEND stage's name.
                if (StageUpDialogDataHelper.isFriendshipRivalTag(stageUpData, IntimacyEnum.fromServerKey(stageUpData.getCurrentStepName()))
                        && IntimacyEnum.FRIEND.equals(stepType)) {
                    nameTextView.setText("Rival");
                }
            }
        }
    }

    private void addCurrentStepArrow(LinearLayout lineLayout, int lineIndex) {
        ImageView arrowImageView = new ImageView(getContext());
        arrowImageView.setTag(500 + lineIndex);
        arrowImageView.setImageResource(R.drawable.current_step_arrow);
        LayoutParams arrowParams = new LayoutParams(
                dpToPx(10),
                dpToPx(24)
        );
        lineLayout.addView(arrowImageView, arrowParams);
    }

    private void removeArrowFromContainer(LinearLayout container) {
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            // 箭头的 tag 为 500 + 行索引
            if (child instanceof ImageView && child.getTag() instanceof Integer && (Integer) child.getTag() >= 500) {
                container.removeView(child);
            }
        }
    }

    /**
     * The label comes from the growth-stage resolver in baby mode, and from the step's intimacy
     * type otherwise.
     */
    private String getStepDisplayName(StageInfoModel stageInfo) {
        if (isBabyMode()) {
            return StageUpDialogDataHelper.resolveGrowthStage(stageInfo.getGrowthStage()).getText(getContext());
        }
        IntimacyEnum stepType = IntimacyEnum.fromServerKey(stageInfo.getStepType());
        return stepType.getText(getContext());
    }

    /**
     * Density is read from the application instance rather than from this view's context.
     */
    private int dpToPx(int dp) {
        return DensityUtil.dpToPx(EnjoyApplication.getAppInstance(), dp);
    }
}
