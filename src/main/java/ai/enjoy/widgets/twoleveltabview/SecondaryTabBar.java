/*
 * Shows a horizontally scrolling row of tabs, one view per SecondaryTabData, inside a single
 * LinearLayout child. setTabs rebuilds the row so that tabViews and tabs match index for index,
 * then selects tab 0. A click on an unselected tab calls setSelectedTab with animate set, which
 * restyles the old and new tabs, scrolls the new one toward the centre and then notifies the
 * OnTabSelectedListener. Selections made in code restyle and scroll but do not notify the
 * listener.
 */
package ai.enjoy.widgets.twoleveltabview;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级标签栏组件
 * 显示次要标签，支持滚动和选择
 */
public class SecondaryTabBar<T extends SecondaryTabData> extends HorizontalScrollView {
    
    private LinearLayout tabContainer;
    protected List<View> tabViews;
    private List<T> tabs;
    /**
     * This value is not reset when the tabs change. After an empty list it keeps its old value,
     * and getSelectedTabData then returns null.
     */
    protected int selectedPosition = 0;
    protected OnTabSelectedListener onTabSelectedListener;
    
    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }
    
    public SecondaryTabBar(Context context) {
        super(context);
        init();
    }
    
    public SecondaryTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public SecondaryTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    protected void init() {
        setHorizontalScrollBarEnabled(false);
        setFillViewport(false);
        
        // 创建标签容器
        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        tabContainer.setLayoutParams(containerParams);
        // The row is padded by 12dp on the left and right and 11dp on the top and bottom. The
        // tabs' left offsets used for centring include the 12dp left inset.
        tabContainer.setPadding(dpToPx(12), dpToPx(11), dpToPx(12), dpToPx(11));
        
        // The container is the scroll view's only child, and all tabs are added to it rather than
        // to this view.
        addView(tabContainer);
        
        tabs = new ArrayList<>();
        tabViews = new ArrayList<>();
    }
    
    /**
     * 设置标签数据
     */
    public void setTabs(List<T> tabData) {
        // The caller's list is kept as is. Old views are dropped before new ones are built, so
        // index i in tabViews always refers to index i in tabs.
        this.tabs = tabData != null ? tabData : new ArrayList<>();
        
        // 清除现有标签
        tabViews.clear();
        tabContainer.removeAllViews();
        
        // 创建新标签
        for (int i = 0; i < this.tabs.size(); i++) {
            View tabView = createTabView(this.tabs.get(i), i);
            tabViews.add(tabView);
            tabContainer.addView(tabView);
        }
        
        // 默认显示第一个选中
        if (!this.tabs.isEmpty()) {
            // selectedPosition may still hold an index from the previous list. For example, with
            // old index 3 and a new list of 2 tabs, updateTabState(3, false) returns early and tab
            // 0 is then styled as selected.
            setSelectedTab(0, false);
        }
    }
    
    /**
     * 创建标签视图
     */
    protected View createTabView(T tabData, int position) {
        View tab = LayoutInflater.from(getContext()).inflate(R.layout.secondary_tab_item, tabContainer, false);
        TextView tabText = tab.findViewById(R.id.tab_text);
        
        tabText.setText(tabData.getTitle());
        
        // 设置点击事件
        tab.setOnClickListener(v -> {
            // The position is captured when the view is created, so a click on the tab that is
            // already selected does nothing and fires no callback.
            if (selectedPosition != position) {
                setSelectedTab(position, true);
                if (onTabSelectedListener != null) {
                    onTabSelectedListener.onTabSelected(position);
                }
            }
        });
        
        return tab;
    }
    

    
    /**
     * 设置选中标签
     * @param position 选中的标签位置
     * @param animate 是否立即滚动（点击时为true，数据初始化时为false）
     */
    public void setSelectedTab(int position, boolean animate) {
        // An out-of-range position leaves the selection and styles unchanged.
        if (position < 0 || position >= tabs.size()) return;
        
        int prevPosition = selectedPosition;
        selectedPosition = position;
        
        // 更新之前的标签状态
        updateTabState(prevPosition, false);
        // 更新当前标签状态
        updateTabState(position, true);
        
        // 滚动到选中标签
        if (animate) {
            // 点击时立即滚动，确保用户能看到反馈
            scrollTabToCenter(position);
        } else {
            // 初始化时延迟滚动，等待布局完成
            post(() -> scrollTabToCenter(position));
        }
    }
    
    /**
     * 更新标签状态
     */
    protected void updateTabState(int position, boolean selected) {
        if (position < 0 || position >= tabViews.size()) return;
        
        View tabView = tabViews.get(position);
        // Styling applies only when the inflated tab's root is itself a TextView. Any other root
        // gets no selected state, colour, weight or background change.
        if (tabView instanceof TextView) {
            TextView textView = (TextView) tabView;
            
            // 使用系统selected状态
            tabView.setSelected(selected);
            textView.setSelected(selected);
            
            if (selected) {
                // 选中状态：品牌色文本 + 选中背景drawable
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_500));
                UIUtil.applyRobotoTypefaceWithWeight(getContext(),textView, 500);
                tabView.setBackgroundResource(R.drawable.secondary_tab_selected);
            } else {
                // 未选中状态：灰色文本 + 普通背景drawable
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_600));
                UIUtil.applyRobotoTypefaceWithWeight(getContext(),textView, 400);
                tabView.setBackgroundResource(R.drawable.secondary_tab_normal);
            }
        }
    }
    
    /**
     * 获取当前选中的标签数据
     */
    public T getSelectedTabData() {
        if (tabs != null && selectedPosition < tabs.size()) {
            return tabs.get(selectedPosition);
        }
        return null;
    }
    
    /**
     * 滚动标签到中心位置
     */
    private void scrollTabToCenter(int position) {
        if (position < 0 || position >= tabViews.size()) return;
        
        View tabView = tabViews.get(position);
        
        // 获取ScrollView的宽度
        int scrollViewWidth = getWidth();
        
        // 获取标签的位置和宽度
        int tabLeft = tabView.getLeft();
        int tabWidth = tabView.getWidth();
        
        // 计算目标滚动位置，使标签居中
        int targetScrollX = tabLeft - (scrollViewWidth / 2) + (tabWidth / 2);
        
        // 平滑滚动到目标位置
        smoothScrollTo(targetScrollX, 0);
    }
    
    /**
     * 获取当前选中的位置
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }
    
    /**
     * 设置标签选中监听器
     */
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.onTabSelectedListener = listener;
    }
    
    /**
     * dp转px
     */
    protected int dpToPx(float dp) {
        // The application context is used here, not the view's own context.
        return DensityUtil.dpToPx(EnjoyApplication.getAppInstance(), dp);
    }
}
