/*
 * Shows a bottom sheet that offers to rekindle a chat with a named companion. A caller goes
 * through show(), which runs configure() before show(), so the plain fields are set before
 * onViewCreated reads them. onStart stretches the window to full screen, removes the dim and pins
 * it to the bottom. onViewCreated then applies text specs, a fixed button size and a day or night
 * palette, and animates the card in. Each button dismisses the dialog first and then calls one
 * Listener method, if a listener is set.
 */
package ai.enjoy.business.chat.privatechat.rekindle

import ai.enjoy.R
import ai.enjoy.utils.DensityUtil
import ai.enjoy.utils.UIUtil
import ai.enjoy.widgets.EnjoyButton
import ai.enjoy.widgets.dialog.EnjoyDialog
import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

/**
 * “续回这段关系”（Rekindle）底部 Dialog。
 */
class RekindleDialog : EnjoyDialog(R.layout.layout_rekindle_dialog) {

    /**
     * Called after the dialog has already been dismissed; a tap on either button triggers exactly
     * one of these.
     */
    interface Listener {
        fun onRekindle()
        fun onNotNow()
    }

    companion object {
        private const val TAG = "RekindleDialog"

        fun show(
            activity: Activity,
            companionName: String,
            showUgcBadge: Boolean,
            darkStyle: Boolean,
            listener: Listener
        ) {
            RekindleDialog().also {
                it.configure(companionName, showUgcBadge, darkStyle, listener)
            }.show(activity, TAG)
        }
    }

    /**
     * If configure() is never called, these defaults apply: an empty name, a hidden badge, day
     * colours and no callbacks.
     */
    private var companionName: String = ""
    private var showUgcBadge: Boolean = false
    private var darkStyle: Boolean = false
    private var listener: Listener? = null

    fun configure(
        companionName: String,
        showUgcBadge: Boolean,
        darkStyle: Boolean,
        listener: Listener
    ) {
        this.companionName = companionName
        this.showUgcBadge = showUgcBadge
        this.darkStyle = darkStyle
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated instance has lost its name, style and listener, which are plain fields and
        // not saved. It closes itself instead of showing without callbacks.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Returns early when there is no dialog window, for example before the dialog exists, so
        // none of the layout changes below are made.
        val dialogWindow = dialog?.window ?: return
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialogWindow.decorView.setPadding(0, 0, 0, 0)
        // The changed gravity is written back through the attributes setter so the window applies
        // it.
        val lp = dialogWindow.attributes
        lp.gravity = Gravity.BOTTOM
        dialogWindow.attributes = lp
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cardView = view.findViewById<View>(R.id.rekindle_card)
        val nameView = view.findViewById<TextView>(R.id.rekindle_name)
        val ugcBadgeView = view.findViewById<TextView>(R.id.rekindle_ugc_badge)
        val tipView = view.findViewById<TextView>(R.id.rekindle_tip)
        val confirmButton = view.findViewById<EnjoyButton>(R.id.rekindle_confirm_button)
        val notNowBtn = view.findViewById<TextView>(R.id.rekindle_not_now_button)

        // Reads fields that configure() set before show().
        nameView.text = companionName
        ugcBadgeView.visibility = if (showUgcBadge) View.VISIBLE else View.GONE

        confirmButton.setText(R.string.rekindle_action)

        // Hind typeface with explicit weight.
        applyHindTextSpec(nameView, 20f, 700)
        applyHindTextSpec(ugcBadgeView, 14f, 400)
        applyHindTextSpec(tipView, 14f, 400)
        // The confirm button is styled through its inner labelView, not directly as a TextView.
        applyHindTextSpec(confirmButton.labelView, 16f, 700)
        applyHindTextSpec(notNowBtn, 16f, 700)
        // Runs after the text specs, so the button ends at 314 by 52 dp whatever its label size.
        setFixedButtonSize(confirmButton)

        // Night swaps the card and tag backgrounds and sets all text to white; day uses brand,
        // orange and gray colours.
        if (darkStyle) {
            cardView.setBackgroundResource(R.drawable.bg_rekindle_card_night)
            nameView.setTextColor(ContextCompat.getColor(view.context, R.color.white))
            ugcBadgeView.setTextColor(ContextCompat.getColor(view.context, R.color.white))
            ugcBadgeView.setBackgroundResource(R.drawable.bg_rekindle_tag_night)
            tipView.setTextColor(ContextCompat.getColor(view.context, R.color.white))
            notNowBtn.setTextColor(ContextCompat.getColor(view.context, R.color.white))
        } else {
            cardView.setBackgroundResource(R.drawable.bg_rekindle_card_day)
            nameView.setTextColor(ContextCompat.getColor(view.context, R.color.brand_600))
            ugcBadgeView.setTextColor(ContextCompat.getColor(view.context, R.color.orange_700))
            ugcBadgeView.setBackgroundResource(R.drawable.bg_rekindle_tag_day)
            tipView.setTextColor(ContextCompat.getColor(view.context, R.color.gray_600))
            notNowBtn.setTextColor(ContextCompat.getColor(view.context, R.color.gray_600))
        }

        // Dismisses first, so the callback runs with the dialog already closing; with a null
        // listener the tap only closes it.
        confirmButton.setOnClickListener {
            dismiss()
            listener?.onRekindle()
        }
        notNowBtn.setOnClickListener {
            dismiss()
            listener?.onNotNow()
        }

        // Simple entrance animation on the card.
        cardView.alpha = 0f
        // Starts invisible, 94% scale and 36 px lower, then eases to full opacity, full scale and
        // its resting position over 220 ms.
        cardView.scaleX = 0.94f
        cardView.scaleY = 0.94f
        cardView.translationY = 36f
        cardView.animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .translationY(0f)
            .setDuration(220L)
            .start()
    }

    /**
     * Sets the line height equal to the text size converted to pixels, with font padding off and
     * no extra spacing, so each line is exactly as tall as the font size: 16 sp gives a 16 sp
     * line.
     */
    private fun applyHindTextSpec(textView: TextView, sizeSp: Float, weight: Int) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        textView.setIncludeFontPadding(false)
        textView.setLineSpacing(0f, 1f)
        TextViewCompat.setLineHeight(textView, DensityUtil.sp2Px(textView.context, sizeSp))
        UIUtil.applyHindTypefaceWithWeight(textView.context, textView, weight)
    }

    private fun setFixedButtonSize(confirmButton: EnjoyButton) {
        // Returns without changes when the button has no layout params yet.
        val lp = confirmButton.layoutParams ?: return
        val fixedWidthPx = DensityUtil.dp2px(confirmButton.context, 314f)
        val fixedHeightPx = DensityUtil.dp2px(confirmButton.context, 52f)
        // Writes the params back only when they differ, which skips a needless relayout;
        // minimumHeight is set either way.
        if (lp.width != fixedWidthPx || lp.height != fixedHeightPx) {
            lp.width = fixedWidthPx
            lp.height = fixedHeightPx
            confirmButton.layoutParams = lp
        }
        confirmButton.minimumHeight = fixedHeightPx
    }
}
