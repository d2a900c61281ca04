/*
 * Shows an "add" cell in the tab grid. Its layout is inflated into this FrameLayout, and a
 * throttled click anywhere on the cell calls the registered OnAddActionListener. The label can be
 * set from a string or a resource ID, and setDisabled dims the cell and turns off its enabled
 * state.
 */
package ai.enjoy.business.chat.widget.tabgrid.items;

import ai.enjoy.R;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.IconFontView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 通用的"添加"格子项视图
 * <p>
 * 功能：
 * - 显示 "+" 图标 + 文字（可自定义）
 * - 点击事件通过 {@link OnAddActionListener} 回调
 */
public class GridAddItemView extends FrameLayout {

    private IconFontView addIcon;
    private TextView createLabel;

    private OnAddActionListener actionListener;

    public GridAddItemView(@NonNull Context context) {
        this(context, null);
    }

    public GridAddItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridAddItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.grid_item_add_cell, this, true);
        addIcon = findViewById(R.id.add_icon);
        createLabel = findViewById(R.id.create_label);
        ThrottleUtils.setThrottleClick(this, view -> {
            // Taps made before a listener is set do nothing.
            if (actionListener != null) {
                actionListener.onAddClick();
            }
        });
    }

    /**
     * 设置标题文字
     */
    public void setCreateText(String text) {
        // Null or empty text keeps the current label, while the resource-ID overload always
        // applies.
        if (text != null && !text.isEmpty()) {
            createLabel.setText(text);
        }
    }

    /**
     * 设置标题文字（资源ID版本）
     */
    public void setCreateText(int textResId) {
        createLabel.setText(textResId);
    }

    /**
     * 设置图标（当前不做处理）
     */
    public void setAddIcon(int iconResId) {

    }

    /**
     * 设置禁用状态
     */
    public void setDisabled(boolean disabled) {
        // 0.5 alpha when disabled, 1.0 when enabled.
        setAlpha(disabled ? 0.5f : 1.0f);
        setEnabled(!disabled);
    }

    public void setOnAddActionListener(OnAddActionListener listener) {
        // A later call replaces the listener, and null turns off the callback.
        this.actionListener = listener;
    }

    // ========== 回调接口 ==========

    public interface OnAddActionListener {
        void onAddClick();
    }
}
