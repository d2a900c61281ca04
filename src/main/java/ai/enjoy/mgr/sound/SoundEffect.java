/*
 * Names the raw audio resources the app plays as int constants, so callers pass a constant such as
 * SEND_GIFT instead of the resource reference; the class only holds values, and its one method
 * picks one of the seven dice sounds at random.
 */
package ai.enjoy.mgr.sound;

import ai.enjoy.R;

/**
 * Final with a private constructor, so it can neither be subclassed nor instantiated; every member
 * is static.
 */
public final class SoundEffect {

    private SoundEffect() {
    }

    public static final int BIG_UPGRADE_ALERT = R.raw.zapsplat_multimedia_game_sound_friendly_cut;
    public static final int SEND_GIFT = R.raw.zapsplat_multimedia_musical_logo_branding_signat;
    public static final int PET_ADOPT_SUCCESS = R.raw.zapsplat_multimedia_alert_chime_short_musical_notification_cute_child_like_002_64919;
    public static final int SEND_SHELTER_SUCCESS = R.raw.zapsplat_multimedia_game_sound_relaxing_game_soft_twinkling_chimes_goodbye_finish_001_53798;
    public static final int TAP_DOG = R.raw.zapsplat_multimedia_game_sound_harp_glissando_ascending_fast_109430;
    public static final int PAT_DOG_POP_COIN = R.raw.zapsplat_multimedia_game_sound_collect_item_star_pick_up_001_108903;
    public static final int PAT_DOG_TOAST_LOVE = R.raw.zapsplat_multimedia_game_sound_mallet_generic_plink_105335;
    public static final int PAT_DOG_CLEAN_SHIT = R.raw.zapsplat_human_baby_fart_010_91323;
    public static final int PAT_DOG_CLEAN_FOOT = R.raw.zapsplat_multimedia_game_sound_retro_arcade_style_jump_004_108841;
    public static final int FEED_DOG_TOAST = R.raw.zapsplat_multimedia_game_sound_mildly_negative_105336;

    /**
     * The four lucky card sounds are separate constants with no random picker, unlike the dice
     * group below.
     */
    public static final int TOWN_LUCKY_CARD_1 = R.raw.sound_town_lucky_card_1;
    public static final int TOWN_LUCKY_CARD_2 = R.raw.sound_town_lucky_card_2;
    public static final int TOWN_LUCKY_CARD_3 = R.raw.sound_town_lucky_card_3;
    public static final int TOWN_LUCKY_CARD_4 = R.raw.sound_town_lucky_card_4;

    public static final int DICE_1 = R.raw.sound_dice_1;
    public static final int DICE_2 = R.raw.sound_dice_2;
    public static final int DICE_3 = R.raw.sound_dice_3;
    public static final int DICE_4 = R.raw.sound_dice_4;
    public static final int DICE_5 = R.raw.sound_dice_5;
    public static final int DICE_6 = R.raw.sound_dice_6;
    public static final int DICE_7 = R.raw.sound_dice_7;

    /**
     * Picks uniformly among the seven dice ids: Math.random() returns a value in [0, 1), so
     * multiplying by 7 and truncating gives an index from 0 to 6, e.g. 0.5 gives 3.5, truncated to
     * 3, which is DICE_4. The array is rebuilt on each call.
     */
    public static int getRandomDice() {
        int[] ids = {DICE_1, DICE_2, DICE_3, DICE_4, DICE_5, DICE_6, DICE_7};
        return ids[(int) (Math.random() * ids.length)];
    }
}
