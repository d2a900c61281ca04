/*
 * Binds an ActionMessage into a chat row. bind writes the content text, or an empty string when it
 * is null, and then hands the row to OneMoreActionFeature.bindActionCard through an anonymous
 * ActionCardSurface. The feature then decides which refresh, highlight and more buttons, heart
 * cost, side area and click handlers are shown or wired. Each surface callback maps onto this
 * holder's views or private helpers. The optional views are null-checked before use, while bgView
 * and messageLabel are used directly.
 */
package ai.enjoy.business.chat.adapter;

import ai.enjoy.R;
import ai.enjoy.business.chat.onemoreaction.OneMoreActionFeature;
import ai.enjoy.business.chat.vo.ActionMessage;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.IconFontView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 动作消息ViewHolder
 */
public class ActionMessageViewHolder extends RecyclerView.ViewHolder {
    
    private CardView bgView;
    private TextView messageLabel;
    private IconFontView refreshActionBtn;
    private IconFontView highlightActionBtn;
    private IconFontView moreActionBtn;
    /**
     * Larger tap area around the more button. bindMoreClick gives it the same listener as
     * moreActionBtn, and setMoreActionVisible toggles it together with the button and the cost
     * view.
     */
    private View moreActionArea;
    private View moreActionCostView;
    private TextView moreActionCostLabel;
    /**
     * Column beside the bubble. Its visibility also sets the bubble's right margin in
     * setSideActionAreaVisible.
     */
    private View messageSideActionArea;
    
    public ActionMessageViewHolder(@NonNull View itemView) {
        super(itemView);
        initViews(itemView);
    }
    
    private void initViews(View itemView) {
        bgView = itemView.findViewById(R.id.bg_view);
        messageLabel = itemView.findViewById(R.id.message_label);
        refreshActionBtn = itemView.findViewById(R.id.message_refresh);
        highlightActionBtn = itemView.findViewById(R.id.message_highlight);
        moreActionBtn = itemView.findViewById(R.id.message_more);
        moreActionArea = itemView.findViewById(R.id.message_more_area);
        moreActionCostView = itemView.findViewById(R.id.message_more_cost);
        moreActionCostLabel = itemView.findViewById(R.id.message_more_cost_label);
        messageSideActionArea = itemView.findViewById(R.id.messageActionArea);
        
        // 动作消息不显示底部继续按钮
        View buttonArea = itemView.findViewById(R.id.continue_button);
        // The layout contains a continue button that action messages do not use. It is hidden once
        // here and this holder never shows it again.
        buttonArea.setVisibility(View.GONE);
    }
    
    public void bind(ActionMessage action, Context context, OneMoreActionFeature actionFeature) {
        // A null message returns before any view is touched, so the row keeps whatever the
        // previous bind set.
        if (action == null) return;
        
        // 设置消息内容
        String content = action.getContent() != null ? action.getContent() : "";
        messageLabel.setText(content);
        
        bindOneMoreAction(actionFeature, action);
    }

    private void bindOneMoreAction(OneMoreActionFeature actionFeature, ActionMessage action) {
        // Without a feature, the side area is collapsed, which also resets the bubble margin to 0.
        // Taps on the text and bubble are cleared so a reused row does not keep another message's
        // handler.
        if (actionFeature == null) {
            setSideActionAreaVisible(false);
            bindContentClick(false, null);
            return;
        }
        actionFeature.bindActionCard(action, new OneMoreActionFeature.ActionCardSurface() {
            @Override
            public void setRefreshVisible(boolean visible) {
                if (refreshActionBtn != null) {
                    refreshActionBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void setHighlightVisible(boolean visible) {
                if (highlightActionBtn != null) {
                    highlightActionBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void setMoreVisible(boolean visible) {
                setMoreActionVisible(visible);
            }

            @Override
            public void setMoreHeartCost(int heartCost) {
                setMoreActionHeartCost(heartCost);
            }

            @Override
            public void setSideAreaVisible(boolean visible) {
                setSideActionAreaVisible(visible);
            }

            @Override
            public void bindHighlightClick(Runnable onClick) {
                if (highlightActionBtn != null) {
                    ThrottleUtils.setThrottleClick(highlightActionBtn, v -> onClick.run());
                }
            }

            @Override
            public void bindMoreClick(Runnable onClick) {
                // One listener instance is shared by the button and its area, so a tap on either
                // runs the same Runnable.
                View.OnClickListener listener = v -> onClick.run();
                if (moreActionBtn != null) {
                    ThrottleUtils.setThrottleClick(moreActionBtn, listener);
                }
                if (moreActionArea != null) {
                    ThrottleUtils.setThrottleClick(moreActionArea, listener);
                }
            }

            @Override
            public void bindContentClick(boolean clickable, Runnable onClick) {
                ActionMessageViewHolder.this.bindContentClick(clickable, onClick);
            }
        });
    }

    private void bindContentClick(boolean clickable, Runnable onClick) {
        // A non-clickable state or a missing action clears both listeners instead of leaving
        // earlier ones attached.
        if (!clickable || onClick == null) {
            messageLabel.setOnClickListener(null);
            bgView.setOnClickListener(null);
            return;
        }

        View.OnClickListener listener = v -> onClick.run();
        ThrottleUtils.setThrottleClick(messageLabel, listener);
        ThrottleUtils.setThrottleClick(bgView, listener);
    }

    private void setSideActionAreaVisible(boolean visible) {
        if (messageSideActionArea != null) {
            messageSideActionArea.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        // Showing the side area gives the bubble a 36dp right margin to make room for it; hiding
        // it sets the margin back to 0. The margin changes only when the bubble's params are
        // FrameLayout.LayoutParams, and setLayoutParams is called again so the change is applied.
        ViewGroup.LayoutParams layoutParams = bgView.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
            frameLayoutParams.rightMargin = visible ? dpToPx(36) : 0;
            bgView.setLayoutParams(frameLayoutParams);
        }
    }

    private void setMoreActionVisible(boolean visible) {
        // The button, its area and the cost view always share one visibility, so the cost never
        // appears without the button.
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (moreActionArea != null) {
            moreActionArea.setVisibility(visibility);
        }
        if (moreActionBtn != null) {
            moreActionBtn.setVisibility(visibility);
        }
        if (moreActionCostView != null) {
            moreActionCostView.setVisibility(visibility);
        }
    }

    private void setMoreActionHeartCost(int heartCost) {
        if (moreActionCostLabel != null) {
            // The cost is shown as its plain decimal value, for example 3 becomes "3".
            moreActionCostLabel.setText(String.valueOf(heartCost));
        }
    }
    
    private int dpToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }
}
