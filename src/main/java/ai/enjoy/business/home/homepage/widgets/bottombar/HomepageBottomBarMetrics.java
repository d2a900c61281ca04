/*
 * Dimension constants in dp for the homepage bottom bar, its entry buttons and the dice entry's
 * icon, animation and labels. Views convert them to pixels with DensityUtil before use.
 */
package ai.enjoy.business.home.homepage.widgets.bottombar;

public final class HomepageBottomBarMetrics {

    /**
     * Also used as the create bubble panel's width. Changing it therefore resizes that overlay as
     * well as the bar.
     */
    public static final int BAR_WIDTH_DP = 220;
    public static final int BAR_HEIGHT_DP = 54;
    public static final int BUTTON_WIDTH_DP = 68;
    public static final int BUTTON_HEIGHT_DP = 54;
    /**
     * Applied as both left and right margin of the middle entry, so three 68 dp buttons plus two 8
     * dp gaps span 204 + 16 = 220 dp, which equals BAR_WIDTH_DP.
     */
    public static final int BUTTON_GAP_DP = 8;
    public static final int IOS_BUTTON_WIDTH_DP = 68;
    public static final int IOS_BUTTON_HEIGHT_DP = 50;

    public static final float PILL_CORNER_RADIUS_DP = 26f;
    public static final float IOS_PILL_CORNER_RADIUS_DP = 26f;

    public static final int PILL_ICON_LABEL_GAP_DP = 2;
    public static final int DICE_ANIMATION_SIZE_DP = 20;
    public static final int DICE_LABEL_BOTTOM_MARGIN_DP = 6;
    public static final int DICE_ICON_TOP_MARGIN_DP = 8;
    public static final int DICE_ICON_SIZE_DP = 26;

    private HomepageBottomBarMetrics() {
    }
}
