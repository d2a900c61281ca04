/*
 * Maps a companion id onto one of 21 fixed background drawables, so the same id always yields the
 * same image.
 */
package ai.enjoy.business.chat.widget.story;

import ai.enjoy.R;

final class StoryCompanionBackgroundHelper {

    private static final int BACKGROUND_COUNT = 21;

    private StoryCompanionBackgroundHelper() {
    }

    static int getImageResId(long companionId) {
        // Java's % keeps the sign of the dividend, so negative ids are shifted into range: -5 % 21
        // is -5, which becomes 16.
        int displayIndex = (int) (companionId % BACKGROUND_COUNT);
        if (displayIndex < 0) {
            displayIndex += BACKGROUND_COUNT;
        }
        // A remainder of 0 maps to the last image so indexes run from 1 to 21; id 42 gives 0 and
        // then 21.
        if (displayIndex == 0) {
            displayIndex = BACKGROUND_COUNT;
        }
        switch (displayIndex) {
            case 1:
                return R.drawable.story_companion_bg1;
            case 2:
                return R.drawable.story_companion_bg2;
            case 3:
                return R.drawable.story_companion_bg3;
            case 4:
                return R.drawable.story_companion_bg4;
            case 5:
                return R.drawable.story_companion_bg5;
            case 6:
                return R.drawable.story_companion_bg6;
            case 7:
                return R.drawable.story_companion_bg7;
            case 8:
                return R.drawable.story_companion_bg8;
            case 9:
                return R.drawable.story_companion_bg9;
            case 10:
                return R.drawable.story_companion_bg10;
            case 11:
                return R.drawable.story_companion_bg11;
            case 12:
                return R.drawable.story_companion_bg12;
            case 13:
                return R.drawable.story_companion_bg13;
            case 14:
                return R.drawable.story_companion_bg14;
            case 15:
                return R.drawable.story_companion_bg15;
            case 16:
                return R.drawable.story_companion_bg16;
            case 17:
                return R.drawable.story_companion_bg17;
            case 18:
                return R.drawable.story_companion_bg18;
            case 19:
                return R.drawable.story_companion_bg19;
            case 20:
                return R.drawable.story_companion_bg20;
            case 21:
            // After the normalisation above the index is always 1 to 21, so default only shares
            // case 21's image.
            default:
                return R.drawable.story_companion_bg21;
        }
    }
}
