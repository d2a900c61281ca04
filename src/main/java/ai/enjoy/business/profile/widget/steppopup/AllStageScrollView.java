package ai.enjoy.business.profile.widget.steppopup;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;
import java.util.Objects;

/**
 * Scrolling column of stage cells with a "now" marker over the current stage. The up/down buttons
 * sit outside the ScrollView, so they stay fixed while the content scrolls. Cells are built once
 * per baby mode and relation line, and refreshed in place otherwise.
 */
public class AllStageScrollView extends FrameLayout {

    // constants
    private static final int LEFT_SPACING_IN_DP = 62;

    // views
    private ScrollView mainScrollView;
    private FrameLayout rootContainer;
    private LinearLayout contentView;
    private View grayLine;
    private View yellowLine;
    private FrameLayout nowLevelContainer;
    private ImageView nowLevelIndicator;
    private LinearLayout levelView;
    private TextView levelLabel;
    private InteractiveButtonView iconicButton;
    private Button upButton;
    private Button downButton;

    // state
    private NotificationStageUp stageUpData;
    /**
     * Scroll offset that centres the current cell. The scroll listener and both buttons measure
     * against it.
     */
    private int currentOffsetY = 0;
    /** Whether the stage cells have been created. */
    private boolean stageListBuilt;
    /** Baby mode the cells were built for. */
    private boolean boundBabyMode;
    private RelationLineEnum boundRelationLine;

    public AllStageScrollView(Context context) {
        super(context);
        init();
    }

    public AllStageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.parseColor("#6E6966"));
        setVerticalScrollBarEnabled(true);
        // Allow child views to extend beyond this boundary (for "UP" buttons)
        setClipChildren(false);
        setClipToPadding(false);
        initContentView();
        setupScrollListener();
    }

    /**
     * Initialize content view
     */
    private void initContentView() {
        // Scroll view
        mainScrollView = new ScrollView(getContext());
        mainScrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // Root container (allow child views to extend beyond boundaries)
        rootContainer = new FrameLayout(getContext());
        rootContainer.setClipChildren(false);
        rootContainer.setClipToPadding(false);
        rootContainer.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // Content view (contains all stage cells)
        contentView = new LinearLayout(getContext());
        contentView.setOrientation(LinearLayout.VERTICAL);
        // Allow child views to extend beyond boundaries (for "UP" buttons)
        contentView.setClipChildren(false);
        contentView.setClipToPadding(false);
        contentView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // Gray line (initial height set to 0, updated later based on contentView height)
        grayLine = new View(getContext());
        grayLine.setBackgroundColor(Color.parseColor("#353537"));
        FrameLayout.LayoutParams grayLineParams = new FrameLayout.LayoutParams(
                dpToPx(33),
                dpToPx(0)
        );
        // The gray line spans 62dp to 95dp, centred near 78.5dp. The yellow line is centred in a
        // container at 44dp, which is about 79dp when the 70dp level view is the widest child, so
        // it overlays the gray line.
        grayLineParams.leftMargin = dpToPx(LEFT_SPACING_IN_DP);
        grayLine.setLayoutParams(grayLineParams);
        rootContainer.addView(grayLine);

        // Now level container (height 0, updated in updateNowLevelContainerPosition)
        nowLevelContainer = new FrameLayout(getContext());
        FrameLayout.LayoutParams nowLevelParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0  // Will be set to fixed height in updateNowLevelContainerPosition
        );
        // Placeholder only: updateNowLevelContainerPosition replaces it with TOP|LEFT and explicit
        // margins.
        nowLevelParams.gravity = Gravity.BOTTOM;
        nowLevelParams.leftMargin = dpToPx(44);
        nowLevelContainer.setLayoutParams(nowLevelParams);

        // Yellow line
        yellowLine = new View(getContext());
        yellowLine.setBackgroundColor(Color.parseColor("#FFDE70"));
        FrameLayout.LayoutParams yellowLineParams = new FrameLayout.LayoutParams(
                dpToPx(33),
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Integer division: 61 / 2 is 30, not 30.5.
        yellowLineParams.topMargin = dpToPx(61 / 2);  // Half the indicator height (30dp)
        yellowLineParams.gravity = Gravity.CENTER_HORIZONTAL;
        yellowLine.setLayoutParams(yellowLineParams);
        nowLevelContainer.addView(yellowLine);

        // Now level indicator
        nowLevelIndicator = new ImageView(getContext());
        nowLevelIndicator.setImageResource(R.drawable.level_now_tip_logo);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                dpToPx(60),
                dpToPx(61)
        );
        indicatorParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        nowLevelIndicator.setLayoutParams(indicatorParams);
        nowLevelContainer.addView(nowLevelIndicator);

        // Level view
        levelView = new LinearLayout(getContext());
        levelView.setOrientation(LinearLayout.VERTICAL);
        levelView.setBackgroundResource(R.drawable.bg_yellow_stroke_round_10);
        levelView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Edge distance 1dp: 0dp left/right, 1dp top/bottom
        levelView.setPadding(dpToPx(0), dpToPx(1), dpToPx(0), dpToPx(1));
        FrameLayout.LayoutParams levelParams = new FrameLayout.LayoutParams(
                dpToPx(70),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        levelParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        levelParams.topMargin = dpToPx(50);
        levelView.setLayoutParams(levelParams);

        // Level label
        levelLabel = new TextView(getContext());
        levelLabel.setTextColor(Color.parseColor("#2B1500"));
        levelLabel.setTextSize(14);
        levelLabel.getPaint().setFakeBoldText(true);
        levelLabel.setGravity(Gravity.CENTER);
        UIUtil.applyRobotoTypefaceWithWeight(getContext(), levelLabel, 700);
        levelView.addView(levelLabel);

        nowLevelContainer.addView(levelView);

        // Iconic button
        iconicButton = new InteractiveButtonView(getContext());
        iconicButton.setVisibility(View.GONE);
        FrameLayout.LayoutParams iconicParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        iconicParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        iconicParams.topMargin = dpToPx(90);
        iconicButton.setLayoutParams(iconicParams);
        nowLevelContainer.addView(iconicButton);

        // Buttons (added to this view as an overlay, not in contentView)
        upButton = new Button(getContext());
        upButton.setVisibility(View.GONE);
        upButton.setBackgroundResource(R.drawable.stage_scroll_up);
        // Both buttons do the same thing: scroll back to currentOffsetY.
        upButton.setOnClickListener(v -> scrollToCurrentPosition());

        downButton = new Button(getContext());
        downButton.setVisibility(View.GONE);
        downButton.setBackgroundResource(R.drawable.stage_scroll_down);
        downButton.setOnClickListener(v -> scrollToCurrentPosition());

        // Assemble structure
        rootContainer.addView(contentView);
        rootContainer.addView(nowLevelContainer);
        mainScrollView.addView(rootContainer); // 仅 rootContainer 参与滚动

        // Assemble final structure - buttons are separate from scrollView
        addView(mainScrollView);

        // Add buttons directly to ViewGroup (fixed overlay, not in scrollView)
        FrameLayout.LayoutParams upParams = new FrameLayout.LayoutParams(
                dpToPx(86),
                dpToPx(70)
        );
        // The up button sits at the bottom edge and the down button at the top edge.
        upParams.gravity = Gravity.BOTTOM;
        upParams.leftMargin = dpToPx(36);
        addView(upButton, upParams);

        FrameLayout.LayoutParams downParams = new FrameLayout.LayoutParams(
                dpToPx(86),
                dpToPx(70)
        );
        downParams.gravity = Gravity.TOP;
        downParams.leftMargin = dpToPx(36);
        addView(downButton, downParams);
    }

    /**
     * Set stage data. Cells are rebuilt only when the mode or relation line changes.
     */
    public void setStageUpData(NotificationStageUp data) {
        this.stageUpData = data;
        // Build first: updateUI returns early until stageListBuilt is true.
        ensureStageListBuilt();
        updateUI();
    }

    private void ensureStageListBuilt() {
        boolean babyMode = isBabyMode();
        RelationLineEnum rle = resolveRelationLine();
        // In baby mode the relation line is ignored, so a changed line alone does not trigger a
        // rebuild.
        if (stageListBuilt && boundBabyMode == babyMode
                && (babyMode || Objects.equals(rle, boundRelationLine))) {
            return;
        }
        // Clear the old cells so a rebuild cannot leave duplicate tags in contentView.
        contentView.removeAllViews();
        boundBabyMode = babyMode;
        boundRelationLine = rle;
        // Set before building, so an empty stage list still counts as built and is not retried
        // until the mode or line changes.
        stageListBuilt = true;
        createStageCells();
    }

    private boolean isBabyMode() {
        return stageUpData != null && stageUpData.isBaby();
    }

    private RelationLineEnum resolveRelationLine() {
        if (stageUpData != null && stageUpData.getRelationLine() != null) {
            return stageUpData.getRelationLine();
        }
        return RelationLineEnum.getDefault();
    }

    /**
     * Create one cell per stage; content is updated later in updateUI().
     */
    private void createStageCells() {
        List<StageInfoModel> allStages = StageDataManager.getInstance().getStageInfoListReversed(stageUpData);
        if (allStages.isEmpty()) {
            return;
        }
        // Baby-mode rows get a null relation line. updateUI and the iconic button use the same
        // rule.
        RelationLineEnum rowRelationLine = isBabyMode() ? null : boundRelationLine;
        for (int i = 0; i < allStages.size(); i++) {
            StageInfoModel model = allStages.get(i);
            StageInteractiveCell cell = new StageInteractiveCell(getContext());
            // Tag = list index + 222. applyCellTopMargins and updateUI look cells up with the same
            // offset, and findViewWithTag matches boxed Integers by equals.
            cell.setTag(i + 222);
            cell.setRelationLine(rowRelationLine);
            cell.setStageModel(model);
            cell.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            contentView.addView(cell);
        }
    }

    /**
     * Set each cell's top margin from the measured (or estimated) cell heights.
     */
    private void applyCellTopMargins() {
        List<StageInfoModel> allStages = StageDataManager.getInstance().getStageInfoListReversed(stageUpData);
        if (allStages.isEmpty()) {
            return;
        }
        // Before the first layout contentView may report width 0. Fall back to this view's width.
        int cellWidth = contentView.getWidth();
        if (cellWidth <= 0) {
            cellWidth = getWidth();
        }
        int[] contentHeights = new int[allStages.size()];
        for (int i = 0; i < allStages.size(); i++) {
            StageInfoModel model = allStages.get(i);
            StageInteractiveCell cell = (StageInteractiveCell) contentView.findViewWithTag(i + 222);
            // Height source in order of preference: laid-out height, then measured at cellWidth,
            // then an estimate from the model. The estimate uses the same current-stage test as
            // updateUI.
            if (cell != null && cell.getHeight() > 0) {
                contentHeights[i] = cell.getHeight();
            } else if (cell != null && cellWidth > 0) {
                contentHeights[i] = cell.measureContentHeight(cellWidth);
            } else {
                boolean isCurrent = stageUpData != null && stageUpData.getCurrentStepName() != null
                        && (isBabyMode()
                        ? StageUpDialogDataHelper.isSameGrowthStage(
                                model.getGrowthStage(),
                                stageUpData.getCurrentStepName())
                        : IntimacyEnum.fromServerKey(model.getStepType())
                                == IntimacyEnum.fromServerKey(stageUpData.getCurrentStepName()));
                contentHeights[i] = dpToPx(
                        StageUpLayoutHelper.estimateCellHeightDp(model, isCurrent));
            }
        }

        // Margins depend on neighbouring heights, so all heights are collected before any margin
        // is set.
        int[] topMarginsPx = StageUpLayoutHelper.computeCellTopMarginsPx(contentHeights, dp -> dpToPx(dp));
        for (int i = 0; i < allStages.size(); i++) {
            StageInteractiveCell cell = (StageInteractiveCell) contentView.findViewWithTag(i + 222);
            if (cell != null) {
                ViewGroup.LayoutParams lp = cell.getLayoutParams();
                if (lp instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
                    llp.topMargin = topMarginsPx[i];
                    cell.setLayoutParams(llp);
                }
            }
        }
        // Margins only take effect after a new layout pass.
        contentView.requestLayout();
    }

    /**
     * Update gray line height to match contentView height (include margins as they ARE the distance between cells)
     */
    private void updateGrayLineHeight() {
        ViewGroup.LayoutParams grayLineParams = grayLine.getLayoutParams();
        int contentHeight = contentView.getHeight();
        // contentView's height includes the cell margins, so the line spans the gaps between cells
        // too.
        grayLineParams.height = contentHeight;
        grayLine.setLayoutParams(grayLineParams);
    }

    /**
     * Two posts are needed. The first runs after the cells have been laid out and sets the margins
     * from their heights. The second runs after the re-layout those margins cause, so the action
     * sees final cell positions.
     */
    private void runAfterCellLayout(Runnable action) {
        contentView.post(() -> {
            applyCellTopMargins();
            contentView.post(action);
        });
    }

    /**
     * Update UI with current level and find current cell
     */
    private void updateUI() {
        if (stageUpData == null || !stageListBuilt) {
            return;
        }
        // Update level label
        if (stageUpData.isBaby()) {
            levelLabel.setText(getContext().getString(R.string.stage_up_current_growth));
        } else {
            Integer currentLevel = stageUpData.getCurrentLevel();
            // A null level leaves the label's previous text unchanged.
            if (currentLevel != null) {
                String levelText = getContext().getString(R.string.stage_up_you_are_level, currentLevel);
                levelLabel.setText(levelText);
            }
        }

        // Find current cell and update indicator
        String currentStepName = stageUpData.getCurrentStepName();
        IntimacyEnum currentStep = IntimacyEnum.fromServerKey(currentStepName);
        List<StageInfoModel> allStages = StageDataManager.getInstance().getStageInfoListReversed(stageUpData);
        
        StageInteractiveCell currentCell = null;
        RelationLineEnum rowRelationLine = isBabyMode() ? null : boundRelationLine;

        // Find matching cell
        for (int i = 0; i < allStages.size(); i++) {
            StageInfoModel model = allStages.get(i);
            // A null cell means the list is longer than the built cells; that row is skipped.
            StageInteractiveCell cell = (StageInteractiveCell) contentView.findViewWithTag(i + 222);
            if (cell != null) {
                cell.setUserName(stageUpData.getUserName());
                cell.setRelationLine(rowRelationLine);
                boolean isCurrentCell;
                boolean shouldHideButton;
                if (isBabyMode()) {
                    isCurrentCell = StageUpDialogDataHelper.isSameGrowthStage(
                            model.getGrowthStage(),
                            currentStepName);
                    shouldHideButton = StageUpDialogDataHelper.isGrowthStageLessThan(
                            model.getGrowthStage(),
                            currentStepName);
                } else {
                    IntimacyEnum stageStep = IntimacyEnum.fromServerKey(model.getStepType());
                    isCurrentCell = stageStep == currentStep;
                    // Stages before the current one lose their iconic button.
                    shouldHideButton = stageStep.isLessThan(currentStep);
                }
                cell.setAsCurrentCell(isCurrentCell);
                // Only the current cell drives the shared iconic button. If no cell matches, the
                // button keeps its previous visibility. If several match, the last one wins.
                if (isCurrentCell) {
                    if (model.getIconicInteractivityType() != null) {
                        iconicButton.setVisibility(View.VISIBLE);
                        iconicButton.setRelationLine(rowRelationLine);
                        ChatInteractiveType interactiveType = ChatInteractiveType.fromServerKey(
                                model.getIconicInteractivityType());
                        iconicButton.setInteractiveType(interactiveType);
                        iconicButton.setCompleted(true);
                    } else {
                        iconicButton.setVisibility(View.GONE);
                    }
                    currentCell = cell;
                }
                if (shouldHideButton) {
                    cell.hideIconicButton();
                }
            }
        }
        
        // Center current cell in ScrollView only after cell heights are measured
        if (currentCell != null) {
            StageInteractiveCell targetCell = currentCell;
            runAfterCellLayout(() -> scrollToCellPosition(targetCell));
        } else {
            // With no current cell, no scroll happens and the marker is not positioned; only the
            // gray line is resized.
            runAfterCellLayout(this::updateGrayLineHeight);
        }
    }

    /**
     * Scroll to a specific cell position and setup dynamic elements
     */
    private void scrollToCellPosition(View cell) {
        // This view's height serves as the viewport height. Until it and the cell have been laid
        // out, retry on the next frame.
        int scrollViewHeight = getHeight();
        if (scrollViewHeight <= 0) {
            post(() -> scrollToCellPosition(cell));
            return;
        }
        
        // cell is a direct child of contentView, so cell.getTop() is the distance from contentView's top
        int cellTopInContentView = cell.getTop();
        int cellHeight = cell.getHeight();
        if (cellHeight <= 0) {
            // Cell not laid out yet, wait for next layout pass
            post(() -> scrollToCellPosition(cell));
            return;
        }
        
        // Calculate the center position of the cell relative to contentView's top
        int cellCenterInContentView = cellTopInContentView + (cellHeight / 2);
        
        // Calculate target scroll offset: we want cell center at ScrollView center
        int targetScrollY = cellCenterInContentView - (scrollViewHeight / 2);
        
        // Update currentOffsetY for scroll listener calculations
        currentOffsetY = Math.max(0, targetScrollY);
        
        // Clamp
        int totalHeight = contentView.getHeight();
        // Example: content 1000px in a 600px viewport allows at most 400. A target of 700 becomes
        // 400, and a negative target becomes 0.
        int maxScroll = Math.max(0, totalHeight - scrollViewHeight);
        currentOffsetY = Math.min(currentOffsetY, maxScroll);
        
        mainScrollView.smoothScrollTo(0, currentOffsetY);
        
        // Setup now level container and start animation
        updateNowLevelContainerPosition(cell);
        // Hidden until the slide-in starts 500ms later, so it never appears at its new position
        // before animating.
        nowLevelContainer.setAlpha(0f);
        
        // Update gray line height based on contentView height
        updateGrayLineHeight();
        
        // Start now level container animation (slide from bottom with alpha)
        postDelayed(() -> {
            AnimationHelper.slideInFromBottom(nowLevelContainer, 500L, null);
        }, 500L);
        
        // Start the cell's button animation
        if (cell instanceof StageInteractiveCell) {
            StageInteractiveCell cellView = (StageInteractiveCell) cell;
            // Only StageInteractiveCell has a button animation; other views skip it.
            cellView.startButtonAnimation();
        }
    }
    
    /**
     * Update nowLevelContainer position and dependent element positions based on cell position
     */
    private void updateNowLevelContainerPosition(View cell) {
        // Calculate cell center Y position relative to contentView
        int cellTopInContentView = cell.getTop();
        int cellHeight = cell.getHeight();
        int cellCenterInContentView = cellTopInContentView + (cellHeight / 2);
        
        // Constants for dimensions
        final int indicatorHeight = dpToPx(61);
        final int halfIndicatorHeight = indicatorHeight / 2;
        final int halfIconicButtonHeight = dpToPx(52) / 2;
        final int levelViewGap = dpToPx(12);

        // Container top: 86dp plus half the indicator height above the cell center
        final int rootTopInContentView = cellCenterInContentView - dpToPx(86) - halfIndicatorHeight;

        // For FrameLayout, use Gravity.TOP and set leftMargin/topMargin to move view
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) nowLevelContainer.getLayoutParams();
        containerParams.gravity = Gravity.TOP|Gravity.LEFT;  // Use TOP so leftMargin/topMargin work correctly
        containerParams.leftMargin = dpToPx(LEFT_SPACING_IN_DP - 18);
        // The top is clamped to 0 for cells near the start of the list.
        containerParams.topMargin = Math.max(0, rootTopInContentView);
        // The container runs from its top to the end of the content, but is never shorter than
        // 120dp.
        containerParams.height = Math.max(dpToPx(120), contentView.getHeight() - containerParams.topMargin);
        nowLevelContainer.setLayoutParams(containerParams);

        // Position level indicator at the container top (offset if the top was clamped)
        FrameLayout.LayoutParams indicatorParams = (FrameLayout.LayoutParams) nowLevelIndicator.getLayoutParams();
        indicatorParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;  // Use TOP so topMargin works correctly
        // Zero unless the top was clamped. For example, a rootTop of -50 gives a container top of
        // 0 and an indicator top of -50.
        int indicatorTopInContainer = rootTopInContentView - containerParams.topMargin;
        indicatorParams.topMargin = indicatorTopInContainer;
        nowLevelIndicator.setLayoutParams(indicatorParams);

        // Position level view: below indicator
        FrameLayout.LayoutParams levelViewParams = (FrameLayout.LayoutParams) levelView.getLayoutParams();
        levelViewParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        // The level view starts 49dp below the indicator top, overlapping the indicator's bottom
        // by 12dp.
        levelViewParams.topMargin = indicatorTopInContainer + indicatorHeight - levelViewGap;
        levelView.setLayoutParams(levelViewParams);

        // Position iconic button: vertically centered on the cell center
        FrameLayout.LayoutParams iconicParams = (FrameLayout.LayoutParams) iconicButton.getLayoutParams();
        iconicParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        // Converted to container coordinates so the 52dp button's centre lands on the cell centre.
        iconicParams.topMargin = cellCenterInContentView - halfIconicButtonHeight - containerParams.topMargin;
        iconicButton.setLayoutParams(iconicParams);

        // Update yellow line position: reuse indicatorTopInContainer
        FrameLayout.LayoutParams yellowLineParams = (FrameLayout.LayoutParams) yellowLine.getLayoutParams();
        yellowLineParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        yellowLineParams.topMargin = indicatorTopInContainer + dpToPx(30);  // 指针高度的一半 = 30dp
        // The yellow line runs from the indicator's midpoint to the container bottom.
        yellowLineParams.height = containerParams.height - yellowLineParams.topMargin;
        yellowLine.setLayoutParams(yellowLineParams);
    }

    /**
     * Setup scroll listener to show up/down buttons
     */
    private void setupScrollListener() {
        mainScrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            int scrollViewHeight = getHeight();
            // Half the viewport height. Scrolling further than this from currentOffsetY in either
            // direction shows a return button.
            int threshold = scrollViewHeight / 2;
            
            // Positive when scrolled further down than the current cell's offset.
            int deltaY = scrollY - currentOffsetY;
            
            if (deltaY > threshold) {
                // Scrolled down past threshold: show down button
                upButton.setVisibility(GONE);
                downButton.setVisibility(VISIBLE);
            } else if (deltaY < -threshold) {
                // Scrolled up past threshold: show up button
                upButton.setVisibility(VISIBLE);
                downButton.setVisibility(GONE);
            } else {
                // Within threshold: hide both buttons
                upButton.setVisibility(GONE);
                downButton.setVisibility(GONE);
            }
        });
    }

    /**
     * Scroll to current cell position (for up/down buttons)
     */
    private void scrollToCurrentPosition() {
        mainScrollView.smoothScrollTo(0, currentOffsetY);
    }

    /**
     * Convert dp to pixels
     */
    private int dpToPx(int dp) {
        // Uses the application context, so it works before this view is attached.
        return DensityUtil.dpToPx(EnjoyApplication.getAppInstance(), dp);
    }
}
