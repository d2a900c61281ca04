/*
 * Estimates the heights, in dp, of the stage cells in the stage-up dialog and turns them into top
 * margins for a vertical stack whose cell centres follow a fixed offset table. A cell's height is
 * the larger of two parts: the left column (padding, reward-to-level gap, level row and reward
 * slots) and the right button area, both derived from StageInfoModel fields.
 * computeCellTopMarginsPx takes the cell heights in pixels plus a caller-supplied dp converter and
 * places each cell so that its centre lands on the running offset. It returns the gap to leave
 * above each cell.
 */
package ai.enjoy.business.profile.widget.steppopup;

import java.util.List;

/**
 * Layout estimation helper for the stage-up dialog.
 * Reward presence and interactivity buttons drive the cell layout.
 */
public final class StageUpLayoutHelper {

    /**
     * The private constructor prevents instantiation, so the class is used only through its static
     * members.
     */
    private StageUpLayoutHelper() {}

    /** Viewport height in dp. */
    public static final int VIEWPORT_HEIGHT_DP = 379;

    /** Top inset of the left stage column in dp. */
    public static final int LEFT_STAGE_TOP_INSET_DP = 17;

    public static final int COIN_REWARD_SLOT_HEIGHT_DP = 30;
    public static final int LOVE_REWARD_SLOT_HEIGHT_DP = 42;
    private static final int REWARD_ROW_GAP_DP = 3;

    public static final int REWARD_TO_LEVEL_GAP_DP = 15;
    public static final int CURRENT_CELL_REWARD_TO_LEVEL_GAP_DP = 90;

    private static final int LEVEL_ROW_HEIGHT_DP = 20;
    private static final int CELL_VERTICAL_PADDING_DP = 16;

    private static final int BUTTON_AREA_BASE_DP = 128;
    private static final int BUTTON_ROW_STEP_DP = 76;
    private static final int ICONIC_ONLY_MIN_RIGHT_HEIGHT_DP = 52;

    /**
     * Center offsets per cell: the first is absolute, later ones are steps from the previous center.
     */
    public static final int[] CELL_CENTER_OFFSETS_DP = {
            187, 227, 348, 437, 484, 533, 533, 533, 533, 533, 533, 533, 533
    };

    /**
     * Center Y for the given cell index (first cell uses the full offset, later cells use the step).
     */
    public static int getCellCenterOffsetDp(int index) {
        if (CELL_CENTER_OFFSETS_DP.length == 0) {
            return 0;
        }
        // Indices past the end of the table reuse the last step, so index 20 returns 533.
        if (index < CELL_CENTER_OFFSETS_DP.length) {
            return CELL_CENTER_OFFSETS_DP[index];
        }
        return CELL_CENTER_OFFSETS_DP[CELL_CENTER_OFFSETS_DP.length - 1];
    }

    /**
     * Count interactivity buttons shown in the dialog (skip kind "action").
     */
    public static int countDisplayButtons(StageInfoModel data) {
        if (data == null) {
            return 0;
        }
        List<String> types = data.getNewInteractivityTypes();
        if (types == null || types.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (String type : types) {
            // Null entries and "action" in any letter case are skipped, so ["chat", "ACTION",
            // null, "call"] counts as 2.
            if (type != null && !"action".equalsIgnoreCase(type)) {
                count++;
            }
        }
        return count;
    }

    private static boolean showsLoveReward(StageInfoModel data) {
        if (data == null) {
            return false;
        }
        List<Integer> range = data.getLevelRange();
        // The love reward appears only when the first level in the range is above 3: [4, 6] shows
        // it, while [3, 5] or an empty list does not.
        return range != null && !range.isEmpty()
                && range.get(0) != null && range.get(0) > 3;
    }

    private static boolean showsCoinReward(StageInfoModel data) {
        // Any non-null coin value counts, zero included.
        return data != null && data.getUserGoldCoin() != null;
    }

    public static boolean hasVisibleReward(StageInfoModel data) {
        return showsLoveReward(data) || showsCoinReward(data);
    }

    public static int getRewardToLevelGapDp(StageInfoModel data, boolean isCurrentCell) {
        // Only the current cell with a visible reward gets the 90 dp gap; every other case uses 15
        // dp.
        if (isCurrentCell && hasVisibleReward(data)) {
            return CURRENT_CELL_REWARD_TO_LEVEL_GAP_DP;
        }
        return REWARD_TO_LEVEL_GAP_DP;
    }

    private static boolean hasIconicType(StageInfoModel data) {
        if (data == null) {
            return false;
        }
        String iconic = data.getIconicInteractivityType();
        return iconic != null && !iconic.isEmpty();
    }

    /**
     * Minimum left-column height (padding + reward-to-level gap + level row + reward slots).
     */
    public static int estimateLeftContentMinHeightDp(StageInfoModel data, boolean isCurrentCell) {
        // Worked example for the current cell with love only: 16 + 90 + 20 = 126, plus 42, plus 30
        // + 3 = 201, which matches love plus coin. A non-current cell with no reward gives 16 + 15
        // + 20 + 30 = 81.
        int height = CELL_VERTICAL_PADDING_DP
                + getRewardToLevelGapDp(data, isCurrentCell)
                + LEVEL_ROW_HEIGHT_DP;

        boolean hasLove = showsLoveReward(data);
        boolean hasCoin = showsCoinReward(data);

        if (hasLove) {
            height += LOVE_REWARD_SLOT_HEIGHT_DP;
            // A love-only cell reserves the same height as love + coin
            if (!hasCoin) {
                height += COIN_REWARD_SLOT_HEIGHT_DP + REWARD_ROW_GAP_DP;
            }
        }
        if (hasCoin) {
            height += COIN_REWARD_SLOT_HEIGHT_DP;
        }
        if (!hasLove && !hasCoin) {
            // With no reward at all, the height of one coin slot is still reserved.
            height += COIN_REWARD_SLOT_HEIGHT_DP;
        }
        if (hasLove && hasCoin) {
            height += REWARD_ROW_GAP_DP;
        }
        return height;
    }

    public static int estimateButtonAreaHeightDp(StageInfoModel data) {
        int displayButtons = countDisplayButtons(data);
        if (displayButtons <= 0) {
            if (hasIconicType(data)) {
                return ICONIC_ONLY_MIN_RIGHT_HEIGHT_DP;
            }
            return 0;
        }
        // One button gives 128 dp and three give 128 + 76 × 2 = 280 dp; with no buttons, an iconic
        // type alone reserves 52 dp, otherwise 0.
        return BUTTON_AREA_BASE_DP + BUTTON_ROW_STEP_DP * (displayButtons - 1);
    }

    public static int estimateCellHeightDp(StageInfoModel data) {
        return estimateCellHeightDp(data, false);
    }

    public static int estimateCellHeightDp(StageInfoModel data, boolean isCurrentCell) {
        // For example, a non-current cell with no reward (81) and one button (128) comes out at
        // 128 dp.
        return Math.max(
                estimateLeftContentMinHeightDp(data, isCurrentCell),
                estimateButtonAreaHeightDp(data));
    }

    @FunctionalInterface
    public interface DpConverter {
        int toPx(int dp);
    }

    /**
     * Top margin (px) for each cell: first cell from its center offset; later cells follow cumulative centers.
     */
    public static int[] computeCellTopMarginsPx(int[] cellHeightsPx, DpConverter converter) {
        int count = cellHeightsPx.length;
        int[] topMargins = new int[count];
        int cumulativeCentersPx = 0;
        int prevTopPx = 0;
        int prevHeightPx = 0;

        for (int i = 0; i < count; i++) {
            int heightPx = cellHeightsPx[i];
            if (i == 0) {
                int centerPx = converter.toPx(getCellCenterOffsetDp(0));
                // With a converter that doubles, the 187 dp centre becomes 374 px, and a 200 px
                // cell gets top 274. If the top is clamped to 0, the running centre is taken from
                // the clamped top, which shifts every later cell.
                topMargins[i] = Math.max(0, centerPx - heightPx / 2);
                prevTopPx = topMargins[i];
                prevHeightPx = heightPx;
                cumulativeCentersPx = prevTopPx + prevHeightPx / 2;
                continue;
            }

            cumulativeCentersPx += converter.toPx(getCellCenterOffsetDp(i));
            // Halving uses integer division, so odd heights round down. Continuing the example,
            // step 227 dp becomes 454 px and the centre moves to 828; a 300 px cell gets top 678,
            // and with the previous bottom at 474 the margin is 204.
            int topPx = cumulativeCentersPx - heightPx / 2;
            topMargins[i] = Math.max(0, topPx - (prevTopPx + prevHeightPx));
            prevTopPx = topPx;
            prevHeightPx = heightPx;
        }
        return topMargins;
    }
}
