/*
 * Computes, in dp, the translations that line up a character marker and a membership or team badge
 * with an anchor point, and picks the height of the top badge. The results are plain numbers
 * bundled into Translation. Nothing here touches views.
 */
package ai.enjoy.business.ugc.place.widgets;

/**
 * 会员标 / 组队标与角色地图标对齐的纯数学逻辑。
 */
final class MapCellSocialMarkerAnchorLogic {

    private MapCellSocialMarkerAnchorLogic() {}

    /**
     * @param anchorLeftFromCenterDp           锚点距中心的水平偏移（dp）
     * @param anchorTopFromCenterDp            锚点距中心的垂直偏移（dp）
     * @param characterLeftFromScreenCenterDp  角色标签距地图中心水平偏移
     * @param characterTopFromScreenCenterDp   角色标签相对定位中心的垂直偏移（dp）
     * @param characterVisualHeightDp          角色标签可视高度（dp）
     * @param widgetWidthDp                    标的宽度（dp）
     * @param stackBelowCharacter              true 时横向再左移半个标宽
     */
    static Translation topCenterAnchorTranslation(
            float anchorLeftFromCenterDp,
            float anchorTopFromCenterDp,
            float characterLeftFromScreenCenterDp,
            float characterTopFromScreenCenterDp,
            float characterVisualHeightDp,
            float widgetWidthDp,
            boolean stackBelowCharacter
    ) {
        // For example, an anchor 20 dp right of center, a 14 dp widget, no stacking, and a
        // character at 0 give x = 20. With stacking, x = 20 - 7 = 13.
        float left0 = anchorLeftFromCenterDp
                + (stackBelowCharacter ? (-widgetWidthDp / 2f) : 0f)
                - characterLeftFromScreenCenterDp;
        // The anchor is moved up by half the character's visible height and by the character's own
        // vertical offset. An anchor at 0 with a 24 dp height and a 10 dp offset gives 0 - 12 - 10
        // = -22.
        float top0 = anchorTopFromCenterDp
                - characterVisualHeightDp / 2f
                - characterTopFromScreenCenterDp;
        // The membership badge starts one widget width to the right of the character position, on
        // the same y. In the example above, that is x = 34, y = -22.
        return new Translation(left0, top0, left0 + widgetWidthDp, top0);
    }

    /**
     * topAnchor 标（会员/组队）可视高度：有组队标时取两者较大值，否则为会员标高度。
     */
    static float topAnchorMarkerVisualHeight(float membershipBadgeHeightDp, float teamRecruitBadgeHeightDp,
                                             boolean hasTeamBadge) {
        // Without a team badge, the team height is ignored even if it is larger.
        if (!hasTeamBadge) {
            return membershipBadgeHeightDp;
        }
        return Math.max(membershipBadgeHeightDp, teamRecruitBadgeHeightDp);
    }

    /**
     * An immutable result holding the character and membership translations, in dp, in the order
     * the constructor takes them.
     */
    static final class Translation {
        final float characterTranslationX;
        final float characterTranslationY;
        final float membershipTranslationX;
        final float membershipTranslationY;

        Translation(float characterTranslationX, float characterTranslationY,
                    float membershipTranslationX, float membershipTranslationY) {
            this.characterTranslationX = characterTranslationX;
            this.characterTranslationY = characterTranslationY;
            this.membershipTranslationX = membershipTranslationX;
            this.membershipTranslationY = membershipTranslationY;
        }
    }
}
