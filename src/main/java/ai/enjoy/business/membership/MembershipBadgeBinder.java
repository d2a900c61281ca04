/*
 * Static helpers that set a MembershipBadgeView's level text size for each screen context and
 * decide whether a membership level should appear at all. Each apply*Style method passes a fixed
 * sp size to the view through one null-guarded helper. bind hides the badge unless shouldShow
 * passes, then hands drawing to the view. Styling and binding are independent: a text size set
 * once stays on the view across later binds.
 */
package ai.enjoy.business.membership;

import ai.enjoy.net.api.membership.MembershipLevelVO;

public final class MembershipBadgeBinder {

    public static final int SCENE_BADGE_SIZE_DP = 12;
    public static final int AVATAR_BADGE_WIDTH_DP = 20;
    public static final int AVATAR_BADGE_HEIGHT_DP = 18;
    public static final int CHAT_HEADER_BADGE_SIZE_DP = 20;

    /**
     * Text sizes in sp, one for each apply*Style method; each replaces the 8sp default that the
     * view sets in its constructor.
     */
    private static final float SCENE_TEXT_SIZE_SP = 4.2f;
    private static final float AVATAR_TEXT_SIZE_SP = 8.3f;
    private static final float CHAT_HEADER_TEXT_SIZE_SP = 8.3f;
    private static final float CHAT_DETAIL_TEXT_SIZE_SP = 7f;
    private static final float OTHER_HOME_TEXT_SIZE_SP = 9f;

    private MembershipBadgeBinder() {
    }

    public static void applySceneStyle(MembershipBadgeView badgeView) {
        applyTextSize(badgeView, SCENE_TEXT_SIZE_SP);
    }

    public static void applyAvatarStyle(MembershipBadgeView badgeView) {
        applyTextSize(badgeView, AVATAR_TEXT_SIZE_SP);
    }

    public static void applyChatHeaderStyle(MembershipBadgeView badgeView) {
        applyTextSize(badgeView, CHAT_HEADER_TEXT_SIZE_SP);
    }

    public static void applyChatDetailStyle(MembershipBadgeView badgeView) {
        applyTextSize(badgeView, CHAT_DETAIL_TEXT_SIZE_SP);
    }

    public static void applyOtherHomeStyle(MembershipBadgeView badgeView) {
        applyTextSize(badgeView, OTHER_HOME_TEXT_SIZE_SP);
    }

    /**
     * A null view is ignored. A null level or a level of 0 or less is passed on as null, so the
     * view hides itself instead of keeping an earlier badge on screen.
     */
    public static void bind(MembershipBadgeView badgeView, MembershipLevelVO level) {
        if (badgeView == null) {
            return;
        }
        if (!shouldShow(level)) {
            badgeView.bind(null);
            return;
        }
        badgeView.bind(level);
    }

    /**
     * True only for a non-null level with a positive safeLevel, so level 3 shows and level 0
     * hides. The view repeats this same test in its own bind.
     */
    public static boolean shouldShow(MembershipLevelVO level) {
        return level != null && level.safeLevel() > 0;
    }
    /**
     * The null guard lets callers style an optional badge view without checking it at each call.
     */
    private static void applyTextSize(MembershipBadgeView badgeView, float textSizeSp) {
        if (badgeView != null) {
            badgeView.setLevelTextSizeSp(textSizeSp);
        }
    }
}
