/*
 * Chooses which companion image, face box and posture a card uses, then turns them into pixel top
 * margins for the character tag, trait tags and chat bubble. Each instance holds a DisplayMode,
 * and its resolve methods pass it to static twins that callers can also use with any mode. In
 * VENUE_PROFILE the side profile wins, then the sitting profile, then the body image; FRONT_BODY
 * always uses the body image and its faceBox. The margin methods reuse those choices and scale
 * face box y values from a 1152 high image to the cell height.
 */
package ai.enjoy.business.ugc.place;

import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.utils.DensityUtil;

import android.text.TextUtils;

import java.util.List;

/**
 * Place/商店陪伴卡片展示解析：差异化仅在此类。
 */
public class CompanionProfileDisplayHelper {

    public enum PostureType {
        SIDE,
        SITTING,
        STANDING
    }

    public static final int IMAGE_STAND_WIDTH = 768;
    public static final int IMAGE_STAND_HEIGHT = 1152;
    /**
     * Image heights at or above this count as tall cells and pick the larger dp offsets for the
     * sitting fallback tag, trait and bubble margins.
     */
    private static final int TALL_CELL_IMAGE_HEIGHT_PX = 955;

    /** 展示模式：默认 VENUE_PROFILE。 */
    public enum DisplayMode {
        VENUE_PROFILE,
        FRONT_BODY
    }

    private DisplayMode displayMode = DisplayMode.VENUE_PROFILE;

    private static final int SIDE_STANDING_HEADER_CLEARANCE_DP = 20;
    private static final int SITTING_HEADER_CLEARANCE_DP = 40;
    private static final int CHAT_BUBBLE_SITTING_TOP_NORMAL_DP = 60;
    private static final int CHAT_BUBBLE_SITTING_TOP_TALL_DP = 125;
    private static final int SITTING_TAG_FALLBACK_NORMAL_DP = 75;
    private static final int SITTING_TAG_FALLBACK_TALL_DP = 140;
    private static final int TRAIT_OFFSET_FROM_IMAGE_TOP_NORMAL_DP = 50;
    private static final int TRAIT_OFFSET_FROM_IMAGE_TOP_TALL_DP = 80;
    private static final int TRAITS_ANCHOR_TOP_MIN_DP = 69;
    /** 特征标签与脸框下沿的最小间距（dp）。 */
    private static final int FACE_BOX_TRAITS_GAP_BELOW_DP = 8;
    /** 默认 -5dp，向上抬。 */
    private static final int LEGACY_CHARACTER_TAG_TOP_OFFSET_DP = -5;

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        // A null mode is ignored, so displayMode is never null.
        if (displayMode != null) {
            this.displayMode = displayMode;
        }
    }

    public String resolveDisplayUrl(UserCompanionVO vo) {
        return resolveDisplayUrl(displayMode, vo);
    }

    public static String resolveDisplayUrl(DisplayMode mode, UserCompanionVO vo) {
        if (vo == null) {
            return null;
        }
        if (mode == DisplayMode.FRONT_BODY) {
            return vo.getBody();
        }
        if (!TextUtils.isEmpty(vo.getSideProfile())) {
            return vo.getSideProfile();
        }
        if (!TextUtils.isEmpty(vo.getSittingProfile())) {
            return vo.getSittingProfile();
        }
        return vo.getBody();
    }

    public List<Integer> resolveFaceBox(UserCompanionVO vo) {
        return resolveFaceBox(displayMode, vo);
    }

    public static List<Integer> resolveFaceBox(DisplayMode mode, UserCompanionVO vo) {
        if (vo == null) {
            return null;
        }
        if (mode == DisplayMode.FRONT_BODY) {
            return vo.getFaceBox();
        }
        if (!TextUtils.isEmpty(vo.getSideProfile())) {
            // An invalid side or sitting box yields null instead of falling back to the body
            // faceBox, matching resolveDisplayUrl, which shows the side or sitting image in these
            // cases.
            return isValidBox(vo.getSideFaceBox()) ? vo.getSideFaceBox() : null;
        }
        if (!TextUtils.isEmpty(vo.getSittingProfile())) {
            return isValidBox(vo.getSittingFaceBox()) ? vo.getSittingFaceBox() : null;
        }
        return vo.getFaceBox();
    }

    public PostureType resolvePostureType(UserCompanionVO vo) {
        return resolvePostureType(displayMode, vo);
    }

    public static PostureType resolvePostureType(DisplayMode mode, UserCompanionVO vo) {
        // A null vo is treated as STANDING, which makes resolveChatBubbleTopMarginPx return -1 for
        // it.
        if (mode == DisplayMode.FRONT_BODY || vo == null) {
            return PostureType.STANDING;
        }
        if (!TextUtils.isEmpty(vo.getSideProfile())) {
            return PostureType.SIDE;
        }
        if (!TextUtils.isEmpty(vo.getSittingProfile())) {
            return PostureType.SITTING;
        }
        return PostureType.STANDING;
    }

    /**
     * Needs at least four non-null entries; the methods below use indexes 0 and 2 as x values and
     * 1 and 3 as y values.
     */
    public static boolean isValidBox(List<Integer> faceBox) {
        return faceBox != null
                && faceBox.size() >= 4
                && faceBox.get(0) != null
                && faceBox.get(1) != null
                && faceBox.get(2) != null
                && faceBox.get(3) != null;
    }

    /**
     * 角色标签 topMargin（px）：有脸框时按脸上边推算（坐姿与其他姿态留不同间距），不低于 -5dp；坐姿无脸框按格高兜底。
     */
    public int resolveCharacterTagTopMarginPx(UserCompanionVO vo, int imageHeightPx) {
        int legacyTopMarginPx = DensityUtil.dpToPx(LEGACY_CHARACTER_TAG_TOP_OFFSET_DP);
        if (vo == null || imageHeightPx <= 0) {
            return legacyTopMarginPx;
        }
        // Place 站姿且无侧面/坐姿图：返回默认值
        if (displayMode == DisplayMode.VENUE_PROFILE
                && resolvePostureType(vo) == PostureType.STANDING
                && TextUtils.isEmpty(vo.getSideProfile())
                && TextUtils.isEmpty(vo.getSittingProfile())) {
            return legacyTopMarginPx;
        }

        PostureType type = resolvePostureType(vo);
        List<Integer> box = resolveFaceBox(vo);
        int clearanceDp = type == PostureType.SITTING
                ? SITTING_HEADER_CLEARANCE_DP
                : SIDE_STANDING_HEADER_CLEARANCE_DP;

        // Example: y values 300 and 500 in a 1152px cell with a side image give 300 - 200*0.3 =
        // 240px minus 20dp; anything below -5dp is raised to -5dp.
        if (isValidBox(box)) {
            float topOffsetPx = topOffsetForFaceHeader(
                    box.get(1), box.get(3), imageHeightPx, clearanceDp);
            return Math.max(Math.round(topOffsetPx), legacyTopMarginPx);
        }

        // Without a valid box only sitting cards get a fixed offset, 140dp for cells at least
        // 955px high and 75dp otherwise; other postures get -5dp.
        if (type == PostureType.SITTING) {
            boolean tallCell = imageHeightPx >= TALL_CELL_IMAGE_HEIGHT_PX;
            int fallbackDp = tallCell ? SITTING_TAG_FALLBACK_TALL_DP : SITTING_TAG_FALLBACK_NORMAL_DP;
            return Math.max(DensityUtil.dpToPx(fallbackDp), legacyTopMarginPx);
        }

        return legacyTopMarginPx;
    }

    /**
     * 特征标签 topMargin（px）：图片顶部加偏移，不低于最小值；有脸框下沿时再保证与其留出间距。
     */
    public int resolveTraitsAnchorTopMarginPx(
            int imageTopPx,
            int imageHeightPx,
            boolean hasFaceBottom,
            float faceBottomPx) {
        int offsetDp = imageHeightPx >= TALL_CELL_IMAGE_HEIGHT_PX
                ? TRAIT_OFFSET_FROM_IMAGE_TOP_TALL_DP
                : TRAIT_OFFSET_FROM_IMAGE_TOP_NORMAL_DP;
        // Example: imageTopPx 0 in a 1000px cell uses the 80dp offset, and max with 69dp keeps
        // 80dp; a face bottom at 300px then raises it to 300px plus 8dp if that is larger.
        int anchoredTop = Math.max(
                DensityUtil.dpToPx(TRAITS_ANCHOR_TOP_MIN_DP),
                imageTopPx + DensityUtil.dpToPx(offsetDp));

        if (hasFaceBottom) {
            return Math.max(anchoredTop,
                    Math.round(faceBottomPx) + DensityUtil.dpToPx(FACE_BOX_TRAITS_GAP_BELOW_DP));
        }

        return anchoredTop;
    }

    /**
     * Place 坐姿返回气泡 topMargin（px），其余返回 -1。
     */
    public int resolveChatBubbleTopMarginPx(UserCompanionVO vo, int imageHeightPx) {
        // -1 tells callers there is no bubble margin; FRONT_BODY and non-sitting cards always get
        // it.
        if (resolvePostureType(vo) == PostureType.SITTING && displayMode == DisplayMode.VENUE_PROFILE) {
            return DensityUtil.dpToPx(imageHeightPx < TALL_CELL_IMAGE_HEIGHT_PX
                    ? CHAT_BUBBLE_SITTING_TOP_NORMAL_DP
                    : CHAT_BUBBLE_SITTING_TOP_TALL_DP);
        }
        return -1;
    }

    /**
     * 主区域 X 中心（0~1），基于 faceBox。
     * 当 centerX>0.6 或 <0.4 时取 0.5。
     */
    public static Float normalizedFaceHorizontalCenter(List<Integer> faceBox) {
        if (!isValidBox(faceBox)) {
            return null;
        }
        // 1536 is twice IMAGE_STAND_WIDTH, so this is the midpoint of x values 0 and 2 over 768.
        // Example: 300 and 500 give 800/1536 ≈ 0.52 and are kept; 500 and 700 give about 0.78,
        // outside 0.4 to 0.6, so 0.5 is returned.
        float centerX = (faceBox.get(0) + faceBox.get(2)) / 1536f;
        if (centerX > 0.6f || centerX < 0.4f) {
            return 0.5f;
        }
        return centerX;
    }

    /** 顶部 tag 锚点底边（px），当前原样返回。 */
    public int resolveTopTagAnchorBottomPx(int anchorBottomPx) {
        return anchorBottomPx;
    }

    public static float topOffsetForFaceHeader(
            int facePixelY1, int facePixelY2, int cellHeightPx, int extraTopOffsetDp) {

        // Scale from the 1152 standard image height to the cell, e.g. 1.0 for a 1152px cell and
        // 0.5 for 576px; the face top is then lifted by 30% of the scaled face height and by the
        // dp clearance.
        float cellHeightExpectPx = (float) cellHeightPx / (float) IMAGE_STAND_HEIGHT;

        return facePixelY1 * cellHeightExpectPx
                - (facePixelY2 - facePixelY1) * 0.3f * cellHeightExpectPx
                - DensityUtil.dpToPx(extraTopOffsetDp);
    }

    public boolean isShowingVenueProfile() {
        return displayMode == DisplayMode.VENUE_PROFILE;
    }

    public boolean isShowingFrontBody() {
        return displayMode == DisplayMode.FRONT_BODY;
    }
}
