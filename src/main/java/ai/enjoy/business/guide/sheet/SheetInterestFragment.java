/*
 * Builds the interest-selection step of the guide sheet. It makes one InterestCell per
 * GuideConstants.InterestType; tapping a cell toggles it, animating a DescriptionCell in directly
 * below it or back out. The selection is kept as positions in interestItems, and the same
 * positions index interestCells and key descriptionCells, so the three collections must be built
 * in the same order. The next button only shows a different variant when nothing is selected.
 * Pressing it writes the selected titles into the shared request data and sends them to the
 * activity. It then fades in the generate-tips layout, opens SheetStoryFragment 1200 ms later, and
 * restores the main content 300 ms after that.
 */
package ai.enjoy.business.guide.sheet;

import ai.enjoy.R;
import ai.enjoy.business.guide.sheet.widgets.DescriptionCell;
import ai.enjoy.business.guide.sheet.widgets.InterestCell;
import ai.enjoy.business.guide.sheet.widgets.SheetHeaderView;
import ai.enjoy.business.guide.vo.GuideConstants;
import ai.enjoy.net.api.user.CompleteInfoReqVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.EnjoyButton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Guide Sheet Interest (Interest Fragment)
 * 兴趣选择，支持多选和描述展开
 */
public class SheetInterestFragment extends BaseGuideSheetFragment {
    
    private SheetHeaderView headerView;
    private ScrollView scrollView;
    private LinearLayout interestContainer;
    private EnjoyButton nextButton;

    private View mainContentLayout;
    private View generateTipsLayout;
    
    /**
     * Runs the delayed navigation and the later reset on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    
    // 数据
    private List<InterestItem> interestItems = new ArrayList<>();
    /**
     * Position i holds the cell for interestItems position i. Container positions differ, because
     * description cells are inserted between the interest cells.
     */
    private List<InterestCell> interestCells = new ArrayList<>();
    /**
     * Keyed by interest position and holding only descriptions currently shown or being added. An
     * entry is dropped as soon as its fade-out starts, while the view stays in the container until
     * the animation ends.
     */
    private Map<Integer, DescriptionCell> descriptionCells = new HashMap<>();
    /**
     * A HashSet of positions, so iterating it does not follow tap order. The order of the tags
     * built from it comes from the set, not from the user.
     */
    private Set<Integer> selectedInterests = new HashSet<>();
    
    // 按钮颜色常量
    private static final int COLOR_BUTTON_DISABLED = 0xFF2A2A2A;
    private static final int COLOR_BUTTON_START = 0xFFFF8D25;
    private static final int COLOR_BUTTON_END = 0xFFEF5400;

    
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide_sheet_interest;
    }
    

    @Override
    protected void initViews(View view) {
        headerView = view.findViewById(R.id.header_view);
        scrollView = view.findViewById(R.id.scroll_view);
        interestContainer = view.findViewById(R.id.interest_container);
        nextButton = view.findViewById(R.id.next_button);
        mainContentLayout = view.findViewById(R.id.main_content_layout);
        generateTipsLayout = view.findViewById(R.id.generate_tips_layout);

        
        // setupInterestData must run before setupInterestCells because the cells are built from
        // interestItems. The button runs last so its state reflects the current selection.
        setupHeader();
        setupInterestData();
        setupInterestCells();
        setupNextButton();
    }
    
    // ==================== 初始化 ====================
    
    private void setupHeader() {
        headerView.setOnActionClickListener(() -> {
            onBackPressed();
        });
        
        headerView.setTipsVisible(false);
        headerView.setSubTitle(getString(R.string.you_are_here_for));
        headerView.setSubTitleVisible(true);
    }
    
    /**
     * One item per enum constant in declaration order, so an item's position equals its constant's
     * ordinal.
     */
    private void setupInterestData() {
        interestItems.clear();
        for (GuideConstants.InterestType type : GuideConstants.InterestType.values()) {
            interestItems.add(new InterestItem(type.getName(), type.getDescription()));
        }
    }
    
    private void setupInterestCells() {
        // Clears the container and both lookups so a rebuild starts empty. Descriptions for
        // interests that are still selected are re-added at the end.
        interestContainer.removeAllViews();
        interestCells.clear();
        descriptionCells.clear();
        
        for (int i = 0; i < interestItems.size(); i++) {
            // A final copy of the loop index, captured by the click lambda so each cell toggles
            // its own position.
            final int index = i;
            InterestItem item = interestItems.get(i);
            
            InterestCell cell = new InterestCell(requireContext());
            cell.configure(item, selectedInterests.contains(index));
            cell.setOnClickListener(v -> onInterestCellClicked(index));
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Puts a 12 dp gap between cells but none above the first one.
            if (i > 0) {
                params.topMargin = dpToPx(12);
            }
            interestContainer.addView(cell, params);
            interestCells.add(cell);
        }
        // Restores descriptions for interests selected before the rebuild, each inserted right
        // after its own cell.
        for (int index : selectedInterests) {
            addDescriptionCell(index);
        }
    }
    
    private void setupNextButton() {
        updateButtonState();
        ThrottleUtils.setThrottleClick(nextButton, v -> {
            goToNextStep();
        });

    }


    // ==================== 兴趣选择 ====================
    
    private void onInterestCellClicked(int index) {
        // remove(index) on a Set<Integer> boxes the int and removes that value, so it removes the
        // value, not an element by position.
        if (selectedInterests.contains(index)) {
            // 取消选择
            selectedInterests.remove(index);
            removeDescriptionCell(index);
        } else {
            // 选择
            selectedInterests.add(index);
            addDescriptionCell(index);
        }
        
        // 更新选中状态
        if (index < interestCells.size()) {
            // Only redraws the tapped cell's checked look; the description view was already added
            // or removed above.
            interestCells.get(index).updateSelection(selectedInterests.contains(index));
        }
        
        updateButtonState();
    }
    
    private void addDescriptionCell(int index) {
        // Positions past the item list are ignored, so no cell is created.
        if (index >= interestItems.size()) return;
        
        InterestItem item = interestItems.get(index);
        DescriptionCell descCell = new DescriptionCell(requireContext());
        descCell.configure(item.getDescription());
        
        // 设置初始状态（隐藏）
        descCell.setAlpha(0f);
        // Starts fully transparent and 20 dp above its resting place; the animation below brings
        // it to alpha 1 and offset 0.
        descCell.setTranslationY(-dpToPx(20));
        
        // 找到对应的 InterestCell 位置
        int cellIndex = findCellIndexInContainer(index);
        if (cellIndex >= 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Top padding rather than a margin gives the 12 dp gap between the cell and its
            // description.
            descCell.setPadding(0, dpToPx(12), 0, 0);
            interestContainer.addView(descCell, cellIndex + 1, params);
        }
        
        // Stored even when the cell was not found and the description was never inserted.
        descriptionCells.put(index, descCell);
        
        // 显示动画
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(descCell, "alpha", 0f, 1f);
        alphaAnim.setDuration(300);
        
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(descCell, "translationY", -dpToPx(20), 0f);
        translateAnim.setDuration(300);
        // A tension of 1.2 lets the view slide slightly past its resting place before settling.
        translateAnim.setInterpolator(new OvershootInterpolator(1.2f));
        
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alphaAnim, translateAnim);
        set.start();
    }
    
    private void removeDescriptionCell(int index) {
        DescriptionCell descCell = descriptionCells.get(index);
        if (descCell == null) return;
        
        // Removed from the map at once, so re-selecting during the 250 ms fade creates a fresh
        // description while the old view finishes fading.
        descriptionCells.remove(index);
        
        // 隐藏动画
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(descCell, "alpha", 1f, 0f);
        alphaAnim.setDuration(250);
        
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(descCell, "translationY", 0f, -dpToPx(20));
        translateAnim.setDuration(250);
        translateAnim.setInterpolator(new DecelerateInterpolator());
        
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alphaAnim, translateAnim);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is only detached after the fade so the exit is visible; until then it
                // still occupies a container slot.
                interestContainer.removeView(descCell);
            }
        });
        set.start();
    }
    
    private int findCellIndexInContainer(int interestIndex) {
        // Returns -1 for an unknown position. Otherwise it scans the container by identity,
        // because description cells shift container positions.
        if (interestIndex >= interestCells.size()) return -1;

        InterestCell targetCell = interestCells.get(interestIndex);
        for (int i = 0; i < interestContainer.getChildCount(); i++) {
            if (interestContainer.getChildAt(i) == targetCell) {
                return i;
            }
        }
        return -1;
    }
    
    private void updateButtonState() {
        if (nextButton != null) {
            // The button is disabled while nothing is selected.
            nextButton.setEnabled(!selectedInterests.isEmpty());
            
            if (!selectedInterests.isEmpty()) {
                // Variant 1 is used while at least one interest is selected and variant 2 when
                // none is. The check on nextButton covers the case where the layout lacks the
                // button.
                nextButton.setVariant(1);
            } else {
                nextButton.setVariant(2);
            }
        }
    }
    
    /**
     * Paints a left-to-right two-color gradient with 28 dp corners and white text.
     */
    private void setButtonGradientBackground(Button button, int startColor, int endColor) {
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor}
        );
        gradient.setCornerRadius(dpToPx(28));
        button.setBackground(gradient);
        button.setTextColor(0xFFFFFFFF);
    }
    
    /**
     * Paints one solid color with 28 dp corners and semi-transparent white text.
     */
    private void setButtonSolidBackground(Button button, int color) {
        GradientDrawable gradient = new GradientDrawable();
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setCornerRadius(dpToPx(28));
        gradient.setColor(color);
        button.setBackground(gradient);
        button.setTextColor(0x66FFFFFF);
    }
    
    // ==================== 生成提示动画 ====================
    
    private void switchToGenerateTips() {
        // 1. 淡出主内容
        mainContentLayout.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction(() -> mainContentLayout.setVisibility(View.INVISIBLE))
                .start();
        
        // 2. 淡入生成提示（延迟200ms）
        generateTipsLayout.setVisibility(View.VISIBLE);
        // Alpha is zeroed as the layout becomes visible so the fade starts transparent. It waits
        // 200 ms and fades for 200 ms, overlapping the 300 ms fade-out of the main content between
        // 200 and 300 ms.
        generateTipsLayout.setAlpha(0f);
        generateTipsLayout.animate()
                .alpha(1f)
                .setDuration(200)
                .setStartDelay(200)
                .start();
    }
    
    private void resetToMainContent() {
        // Cancelling stops running fades; ViewPropertyAnimator skips withEndAction on cancel, so a
        // stale INVISIBLE cannot land after this reset.
        mainContentLayout.animate().cancel();
        generateTipsLayout.animate().cancel();
        mainContentLayout.setVisibility(View.VISIBLE);
        mainContentLayout.setAlpha(1f);
        generateTipsLayout.setVisibility(View.GONE);
        generateTipsLayout.setAlpha(0f);
    }

    // ==================== 公开方法 ====================
    
    public List<InterestItem> getSelectedInterestItems() {
        // Order follows set iteration, and positions past the item list are skipped.
        List<InterestItem> selected = new ArrayList<>();
        for (int index : selectedInterests) {
            if (index < interestItems.size()) {
                selected.add(interestItems.get(index));
            }
        }
        return selected;
    }
    
    public List<String> getSelectedInterestListString() {
        List<String> selected = new ArrayList<>();
        for (int index : selectedInterests) {
            if (index < interestItems.size()) {
                // Returns titles; these become the prefer tags and the list passed to the next
                // fragment.
                selected.add(interestItems.get(index).getTitle());
            }
        }
        return selected;
    }
    
    // ==================== 工具方法 ====================
    
    private int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }
    
    // ==================== 跳转逻辑 ====================

    private void goToNextStep() {
        // With no callback nothing happens: no data is sent, no animation plays and no navigation
        // occurs.
        if (dataCallback == null) return;

        // The request object comes from the callback and is changed in place before it is sent.
        CompleteInfoReqVO requestData = dataCallback.getSheetData();

        // 将选中的兴趣标题列表设置到 preferTags
        List<String> selectedLabels = getSelectedInterestListString();
        requestData.setPreferTags(selectedLabels);



        Bundle combinDataToSend = new Bundle();
        combinDataToSend.putSerializable("requestData", requestData);
        sendDataToActivity(combinDataToSend);


        // The tips layout fades in at once while navigation waits 1200 ms, leaving the tips on
        // screen for about that long.
        switchToGenerateTips();
        
        // 延迟跳转
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                // The cast holds because getSelectedInterestListString builds an ArrayList.
                bundle.putStringArrayList("selected_interest_list", (ArrayList<String>) getSelectedInterestListString());
                
                openNextFragment(SheetStoryFragment.class, bundle);
                
                // Restores the main content 300 ms after navigating, so coming back shows the list
                // rather than the tips.
                handler.postDelayed(() -> resetToMainContent(), 300);
            }
        }, 1200);
    }
    
    /**
     * Nothing is loaded here; the whole screen is built in initViews.
     */
    @Override
    protected void loadData(Bundle data) {
    }
    
    // ==================== 数据模型 ====================
    
    public static class InterestItem {
        /**
         * The title is what is sent as a prefer tag; the description fills the DescriptionCell.
         */
        private String title;
        private String description;
        
        public InterestItem(String title, String description) {
            this.title = title;
            this.description = description;
        }
        
        public String getTitle() { return title; }
        public String getDescription() { return description; }
    }
}
