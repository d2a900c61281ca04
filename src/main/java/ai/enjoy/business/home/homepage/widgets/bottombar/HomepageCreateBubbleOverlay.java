/*
 * Shows a menu of create options in a full-screen overlay added to the activity's content root,
 * positioned just above a given anchor view. show builds the item list, then the panel of rows. It
 * places the panel from the anchor's and root's screen positions and fades everything in. A
 * transparent scrim behind the panel and each row both lead to dismiss, which fades the overlay
 * out and removes it. A fixed tag keeps at most one overlay in the root, because a new show
 * removes the previous one first.
 */
package ai.enjoy.business.home.homepage.widgets.bottombar;

import ai.enjoy.R;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class HomepageCreateBubbleOverlay {

    /**
     * Marks the overlay inside the content root so a later show can find and replace it.
     */
    private static final String OVERLAY_TAG = "homepage_create_bubble_overlay";
    private static final float GAP_ABOVE_CREATE_BUTTON_DP = 8f;

    /**
     * Receives the chosen item after the overlay has started dismissing.
     */
    public interface OnItemClickListener {
        void onItemClick(BubbleItem item);
    }

    /**
     * The declaration order does not set the menu order; buildItems does.
     */
    public enum BubbleItem {
        CREATE_MY_AVATAR,
        CREATE_CHARACTER,
        BUY_CLOTHING,
        ARRANGE_PHOTOSHOOT
    }

    private HomepageCreateBubbleOverlay() {
    }

    /**
     * The listener is invoked without a null check when a row is tapped, so it must be non-null.
     * createView must already be laid out on screen for its location to be meaningful.
     */
    public static void show(Activity activity, View createView, boolean canCreateMyAvatar, OnItemClickListener listener) {
        // Without a content root there is nothing to attach to, so the call shows nothing.
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }

        // A previous overlay is removed at once, without its fade, so two menus never stack.
        View existing = root.findViewWithTag(OVERLAY_TAG);
        if (existing != null) {
            root.removeView(existing);
        }

        FrameLayout overlay = new FrameLayout(activity);
        overlay.setTag(OVERLAY_TAG);
        overlay.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Fills the overlay and is added before the panel, so the panel draws on top. Any tap
        // outside the panel hits the scrim and dismisses.
        View scrim = new View(activity);
        scrim.setBackgroundColor(Color.TRANSPARENT);
        scrim.setOnClickListener(v -> dismiss(overlay));
        overlay.addView(scrim, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        List<BubbleItem> items = buildItems(canCreateMyAvatar);
        // Dismiss only starts the fade-out, so the listener runs while the overlay is still
        // fading.
        LinearLayout bubblePanel = buildPanel(activity, items, item -> {
            dismiss(overlay);
            listener.onItemClick(item);
        });

        // Both positions are screen coordinates. Subtracting the root's origin gives the anchor's
        // offset within the root, which is what the panel margins need.
        int[] anchorLoc = new int[2];
        createView.getLocationOnScreen(anchorLoc);
        int[] rootLoc = new int[2];
        root.getLocationOnScreen(rootLoc);

        int bubbleWidth = DensityUtil.dpToPx(HomepageBottomBarMetrics.BAR_WIDTH_DP);
        // Must equal the row height used in buildPanel, since the panel's height is computed here
        // as rows times this value.
        int rowHeight = DensityUtil.dpToPx(45);
        int bubbleHeight = rowHeight * items.size();
        int gap = DensityUtil.dpToPx(GAP_ABOVE_CREATE_BUTTON_DP);

        // Place the panel just above the create button, left-aligned with it
        int bubbleTop = anchorLoc[1] - rootLoc[1] - bubbleHeight - gap;
        // Example at density 3 with four items: rowHeight is 135 px, the panel is 540 px tall and
        // the gap is 24 px. An anchor at screen y 1800 in a root at y 100 gives a top of 1800 -
        // 100 - 540 - 24 = 1136.
        int bubbleLeft = anchorLoc[0] - rootLoc[0];

        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                bubbleWidth,
                bubbleHeight
        );
        panelParams.gravity = Gravity.START | Gravity.TOP;
        panelParams.leftMargin = bubbleLeft;
        // When there is less room above the anchor than the panel needs, the top is pinned to the
        // root's edge instead of going negative; the panel may then cover the button.
        panelParams.topMargin = Math.max(0, bubbleTop);
        overlay.addView(bubblePanel, panelParams);

        // Both the overlay and the panel start transparent and fade to full over 250 ms. The
        // panel's visible alpha is the product of the two.
        bubblePanel.setAlpha(0f);
        overlay.setAlpha(0f);
        root.addView(overlay);

        overlay.animate().alpha(1f).setDuration(250).start();
        bubblePanel.animate().alpha(1f).setDuration(250).start();
    }

    /**
     * Returns three or four items: the avatar option first only when allowed, then the three fixed
     * options in this order, which becomes the row order.
     */
    private static List<BubbleItem> buildItems(boolean canCreateMyAvatar) {
        List<BubbleItem> items = new ArrayList<>();
        if (canCreateMyAvatar) {
            items.add(BubbleItem.CREATE_MY_AVATAR);
        }
        items.add(BubbleItem.CREATE_CHARACTER);
        items.add(BubbleItem.BUY_CLOTHING);
        items.add(BubbleItem.ARRANGE_PHOTOSHOOT);
        return items;
    }

    private static LinearLayout buildPanel(Activity activity, List<BubbleItem> items, OnItemClickListener listener) {
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundResource(R.drawable.homepage_create_bubble_bg);
        // Bottom padding of 10 dp inside the panel background.
        panel.setPadding(0, 0, 0, DensityUtil.dpToPx(10));

        int rowHeight = DensityUtil.dpToPx(45);
        int horizontalPadding = DensityUtil.dpToPx(20);

        for (int i = 0; i < items.size(); i++) {
            BubbleItem item = items.get(i);
            TextView row = new TextView(activity);
            // Each row label is the item's text prefixed with "+ ".
            row.setText("+ " + labelFor(activity, item));
            row.setTextColor(Color.BLACK);
            row.setTextSize(16f);
            row.setTypeface(row.getTypeface(), Typeface.BOLD);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            row.setMinHeight(rowHeight);
            row.setBackground(ContextCompat.getDrawable(activity, R.drawable.homepage_create_bubble_row_bg));

            // Each row captures its own item, and its taps go through ThrottleUtils rather than a
            // plain click listener.
            ThrottleUtils.setThrottleClick(row, v -> listener.onItemClick(item));

            panel.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    rowHeight
            ));
        }

        return panel;
    }

    /**
     * The two create labels have line breaks replaced with spaces so they fit single-line rows.
     * The default branch is reached only by a constant without a case here, and it yields a row
     * reading just "+ ".
     */
    private static String labelFor(Activity activity, BubbleItem item) {
        switch (item) {
            case CREATE_MY_AVATAR:
                return activity.getString(R.string.create_my_own_avatar).replace("\n", " ");
            case CREATE_CHARACTER:
                return activity.getString(R.string.create_character).replace("\n", " ");
            case BUY_CLOTHING:
                return activity.getString(R.string.homepage_bubble_buy_clothing);
            case ARRANGE_PHOTOSHOOT:
                return activity.getString(R.string.homepage_bubble_arrange_photoshoot);
            default:
                return "";
        }
    }

    /**
     * Fades to transparent over 300 ms, then removes the overlay from whatever parent it has at
     * that moment. The null check covers an overlay already removed by a newer show, or by a
     * second dismiss whose end action ran first.
     */
    private static void dismiss(View overlay) {
        overlay.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction(() -> {
                    ViewGroup parent = (ViewGroup) overlay.getParent();
                    if (parent != null) {
                        parent.removeView(overlay);
                    }
                })
                .start();
    }
}
