/*
 * Draws room tabs as rounded pill buttons on top of SecondaryTabBar. createTabView builds each
 * button in the unselected style and wires its click to the inherited selection state and
 * listener. updateTabState restyles a tab when the selection changes, switching between a
 * half-transparent gray fill and an opaque orange-to-brown gradient with bold text.
 */
package ai.enjoy.business.home.homeplace;

import ai.enjoy.R;
import ai.enjoy.business.home.homeplace.room.RoomTabData;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.twoleveltabview.SecondaryTabBar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * 二级房间Tab栏组件
 * 使用Button作为标签视图
 */
public class RoomTabBar extends SecondaryTabBar<RoomTabData> {
    public RoomTabBar(Context context) {
        super(context);
    }

    public RoomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each tab is a single-line button between 80dp and 180dp wide, cut off with an ellipsis. The
     * position captured in the click lambda is the index later passed to setSelectedTab.
     */
    @Override
    protected View createTabView(RoomTabData data, final int position) {
        // 使用Button作为标签视图
        Button button = new Button(getContext());
        button.setMaxWidth(dpToPx(180));
        button.setMinWidth(dpToPx(80));
        // A zero minimum height lets the 30dp layout height override the button's default minimum
        // height.
        button.setMinHeight(0);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setSingleLine(true);
        button.setText(data.getTitle());
        button.setTextSize(16);
        UIUtil.applyHindTypefaceWithWeight(getContext(),button,700);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        // 默认状态：圆角矩形背景
        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setCornerRadius(dpToPx(24));
        defaultDrawable.setColor(ContextCompat.getColor(getContext(), R.color.gray_3));
        button.setBackground(defaultDrawable);
        // Half alpha marks the tab as unselected until updateTabState selects it.
        button.setAlpha(0.5f);

        // 设置按钮高度：30dp，左右内边距：12dp
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(30));
        button.setPadding(dpToPx(12), 0, dpToPx(12), 0);


        lp.leftMargin = dpToPx(6);
        lp.rightMargin = dpToPx(6);
        button.setLayoutParams(lp);

        // 设置点击监听
        button.setOnClickListener(v -> {
            // Clicking the tab that is already selected does nothing, so the listener fires only
            // on a real change.
            if (selectedPosition != position) {
                setSelectedTab(position, true);
                if (onTabSelectedListener != null) {
                    onTabSelectedListener.onTabSelected(position);
                }
            }
        });

        return button;
    }

    @Override
    protected void updateTabState(int position, boolean selected) {
        // Out-of-range positions are ignored, and only TextView tabs are restyled; Button is a
        // TextView.
        if (position < 0 || position >= tabViews.size()) return;

        View tabView = tabViews.get(position);
        if (tabView instanceof TextView) {
            TextView button = (TextView) tabView;
            tabView.setSelected(selected);
            button.setSelected(selected);

            if (selected) {
                // 选中状态：加粗，渐变背景
                // 设置加粗
                button.setTypeface(button.getTypeface(), Typeface.BOLD);

                // 文字颜色为白色
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                // 创建渐变背景
                GradientDrawable selectedDrawable = new GradientDrawable();
                selectedDrawable.setCornerRadius(dpToPx(24));
                // 渐变颜色：#FBB371 到 #7F3A15
                selectedDrawable.setColors(new int[]{
                        Color.parseColor("#FBB371"),
                        Color.parseColor("#7F3A15")
                });
                tabView.setBackground(selectedDrawable);
                tabView.setAlpha(1f);
            }else {
                // 未选中状态：恢复正常
                Typeface normalTypeface = Typeface.create(button.getTypeface(), Typeface.NORMAL);
                button.setTypeface(normalTypeface);

                button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                GradientDrawable defaultDrawable = new GradientDrawable();
                defaultDrawable.setCornerRadius(dpToPx(24));
                defaultDrawable.setColor(ContextCompat.getColor(getContext(), R.color.gray_3));
                tabView.setBackground(defaultDrawable);
                // Alpha goes back to 0.5 to match the style set in createTabView.
                button.setAlpha(0.5f);
            }
        }
    }
}
