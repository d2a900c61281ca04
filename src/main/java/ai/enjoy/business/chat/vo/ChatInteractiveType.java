/*
 * Lists chat interaction types, tying each server protocol key to a drawable icon and a string
 * title, where 0 in either slot means the type has no button art or label. Keys arriving from the
 * server are resolved through fromServerKey, which falls back to ERROR_NULL. The resolved constant
 * then drives rendering: getTitle and getDescriptionTip build text from a Context, and
 * getBgImageResId picks a button background from the button state and relation context. Static and
 * instance predicates sort the types into sets such as milestones, animated options, magic-card
 * support and autopilot blocking. getMatchedStep and getMagicCardToStep map each type to an
 * IntimacyStepEnum stage, and adjustType swaps gift types depending on whether the logged-in user
 * sent the message.
 */
package ai.enjoy.business.chat.vo;

import ai.enjoy.R;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.net.api.common.IntimacyStepEnum;
import ai.enjoy.net.api.common.RelationLineEnum;

import android.content.Context;

public enum ChatInteractiveType {
    /**
     * Milestone types. LIVE_TOGETHER through FOREVER_SHIP, except ADOPT_CHILD, are all matched by
     * isIconic and get a formatted milestone tip in getDescriptionTip. ADOPT_CHILD is in neither,
     * so its tip is "".
     */
    LIVE_TOGETHER("move_in", R.drawable.chat_btn_livetogether, R.string.chat_movein),
    FIRST_KISS("first_kiss", R.drawable.chat_btn_firstkiss, R.string.chat_first_kiss),
    LONG_HUG("long_hug", R.drawable.chat_btn_longhug, R.string.chat_long_hug),
    CROSS_LINE("cross_line", R.drawable.chat_btn_crossline, R.string.chat_cross_line),
    CONFESSION("go_steady", R.drawable.chat_btn_confession, R.string.chat_partner),
    PINKY_PACT("pinky_pact", R.drawable.chat_btn_pinkypact, R.string.chat_pinky_pact),
    ADOPT_CHILD("adopt_child", R.drawable.chat_btn_adopt, R.string.chat_adopt),
    MARRY("marry", R.drawable.chat_btn_marry, R.string.chat_marry),
    TAKE_VOW("take_vow", R.drawable.chat_btn_takevow, R.string.chat_take_vow),
    FOREVER_SHIP("everbind", R.drawable.chat_btn_forevership, R.string.chat_everbind),

    /**
     * COFFEE, COCKTAIL, GIFT and FOOD share the 2 background family, with a separate SELECT
     * drawable. SEND_GIFT and RESIVE_GIFT have no art, so getTitle returns "" for them; adjustType
     * converts between them and GIFT.
     */
    COFFEE("coffee", R.drawable.chat_btn_coffee, R.string.chat_coffee),
    COCKTAIL("wine", R.drawable.chat_btn_cocktail, R.string.chat_cocktail),
    GIFT("gift", R.drawable.chat_btn_gift, R.string.chat_gift),
    FOOD("food", R.drawable.chat_btn_food, R.string.chat_food),
    SEND_GIFT("send_gift", 0, 0),
    RESIVE_GIFT("resive_gift", 0, 0),
    CONSUME_ITEMS("consume_items", 0, 0),

    /**
     * Everyday interactions. None of them has its own branch in getBgImageResId, so each takes the
     * catch-all 1 background. All but COPARENT and SINGLE_PARENT animate according to
     * isChangeFrame.
     */
    HOLD_HANDS("hold_hand", R.drawable.chat_btn_holdhands, R.string.chat_hold_hand),
    HUG("hug", R.drawable.chat_btn_embrace, R.string.chat_hug),
    KISS("kiss", R.drawable.chat_btn_kisss, R.string.chat_kiss),
    SECRET_HANDSHAKE("secret_handshake", R.drawable.chat_btn_handshake, R.string.chat_secret_handshake),
    DATE("go_out", R.drawable.chat_btn_date, R.string.chat_date),
    CHILL("chill", R.drawable.chat_btn_chill, R.string.chat_chill),
    FESTIVAL("celebrate_festival", R.drawable.chat_btn_festival, R.string.chat_festival),
    SEX("make_out", R.drawable.chat_btn_makelove, R.string.chat_make_out),
    PHOTO("photo_album", R.drawable.chat_btn_photo, R.string.chat_photo),
    ANNIVERSARY("celebrate_anniversary", R.drawable.chat_btn_anniversary, R.string.chat_anniversary),
    TOUGH_TALK("tough_talk", R.drawable.chat_btn_toughtalk, R.string.chat_tough_talk),
    /**
     * CELEBRATE_CHILD and CELEBRATE_PET reuse BACK_FRIEND's icon drawable, so on the button only
     * their titles tell them apart.
     */
    CELEBRATE_CHILD("celebrate_child_bd", R.drawable.chat_btn_backfriend, R.string.chat_celebrate_child),
    CELEBRATE_PET("celebrate_pet_bd", R.drawable.chat_btn_backfriend, R.string.chat_celebrate_pet),
    COPARENT("coparent", R.drawable.icon_stage_coparenting, R.string.chat_coparent),
    SINGLE_PARENT("single_parent", R.drawable.chat_btn_singleparent, R.string.chat_single_parent),

    /**
     * BREAK_UP and BACK_FRIEND share the 3 background with GHOST. LEAVE has no art and falls to
     * the catch-all background.
     */
    BREAK_UP("break_up", R.drawable.chat_btn_brokenheart, R.string.chat_breakup),
    BACK_FRIEND("be_friend", R.drawable.chat_btn_backfriend, R.string.chat_be_friend),
    LEAVE("leave", 0, 0),

    ROLL_EYES("rolls_eye", R.drawable.chat_btn_rolleye, R.string.chat_rollseye),
    ACTION("action", R.drawable.chat_btn_action, R.string.chat_action),
    INVITE("invite", R.drawable.chat_btn_invite, R.string.chat_visit),
    /**
     * VISIT has no icon or title, yet isDisabledByOtherAutoPilot still lists it beside INVITE.
     */
    VISIT("visit", 0, 0),
    BREAK_ICE("break_ice", 0, 0),
    LONG_PRESS_HEAD("long_press_head", 0, 0),

    /**
     * OPEN_ALBUM has its own background pair in getBgImageResId. GET_CUSTOM and MORE_PHOTO fall to
     * the catch-all, and MORE_PHOTO shares OPEN_ALBUM's icon.
     */
    OPEN_ALBUM("open_photo_album", R.drawable.chat_btn_album, R.string.chat_album),
    GET_CUSTOM("demand_photo", R.drawable.ablum_intity_logo, R.string.chat_custom),
    HOME_PHOTO("home_group_photo", 0, 0),
    MORE_PHOTO("more_photos", R.drawable.chat_btn_album, R.string.chat_more_photo),
    LOCATION_DECORATE("location_decorate", 0, 0),
    CUSTOM_LOCATION_DECORATE("custom_location_decorate", 0, 0),
    CUSTOM_OUTFIT_DECORATE("custom_outfit_decorate", 0, 0),
    SEND_IMAGE("share_image", 0, 0),
    BE_SEEN("be_seen", 0, 0),
    IMAGE_FAILER("image_failer", 0, 0),
    LIVE_GROUP("live_group", 0, 0),
    MYSTERY_IMAGE("mystery_box_image", 0, 0),

    /**
     * GHOST uses the exit-style 3 background. OUTFIT shares the story 1 background family, with a
     * SELECT drawable.
     */
    GHOST("ghost", R.drawable.chat_btn_ghost, R.string.chat_ghost),
    OUTFIT("outfit", R.drawable.chat_btn_outfit, R.string.chat_outfit),
    OTHER_OUTFIT("use_other_outfit",0, 0),
    MY_OUTFIT("use_my_outfit",0, 0),

    TEAMS("recruit", R.drawable.chat_btn_temas, R.string.chat_recruit),
    VALID_TEAMS("valid_recruit", R.drawable.chat_btn_temas, R.string.chat_recruit),
    /**
     * This key differs from TEAM_QUIT's only in case. fromServerKey ignores case and returns the
     * first constant it meets in declaration order, so an input of "team_quit" resolves to
     * TEAM_OUT.
     */
    TEAM_OUT("TEAM_QUIT", 0, 0),
    TEAM_QUIT("team_quit", 0, 0),
    VENUES_INVITE("companion_decision", 0, 0),
    DEMAND_VIDEO("demand_video", 0, 0),


    BACK_STORY("backstory", R.drawable.chat_btn_backstory, R.string.chat_backstory),
    PLAY_STORY("play_story", R.drawable.chat_btn_story, R.string.chat_story),
    LOCK_GROUP_BTN("lock_group_btn", 0, 0),
    UNLOCK_GROUP_BTN("unlock_groupg_btn", 0, 0),
    APPLY_OUTFIT("appply_outfit", 0, 0),
    SYSTEM_TEXT("system_text", 0, 0),
    AUTOPILOT_CHANGE("group_autopliot_change", 0, 0),
    MINUTE_LEAVE("minute_leave", 0, 0),

    GIFTED_PHOTOS("gifted_photos", 0, 0),
    GIFTED_PHOTO("gifted_photo", 0, 0),

    DECORATE_ITEMS("decorate_items", 0, 0),
    INTERACTION_VIDEO("interaction_video", 0, 0),
    APPLY_VIDEO("applyVideo", 0, 0),
    TEAM_EARN_COIN("team_earn_coin", 0, 0),
    TEAM_COLLECT("team_collect", 0, 0),
    CAPTURE_MOMENT("capture_moment", 0, 0),

    /**
     * Baby and pet types. Most of them have tips in getDescriptionTip and count as magic-card
     * supported in isSupportNow; SET_SCENE, PET_ADOPT and ADVANCED_IMAGE do neither.
     */
    SET_SCENE("set_scene", 0, 0),
    BABY_FEED("feed", R.drawable.chat_btn_feed, R.string.chat_feed),
    BABY_PAT("pat", R.drawable.chat_btn_pat, R.string.chat_pat),
    BABY_GO_OUT("pet_go_out", R.drawable.chat_btn_goout, R.string.chat_go_out),
    BABY_PHOTO("photos", R.drawable.chat_btn_baby_photo, R.string.chat_baby_photo),
    BABY_EXERCISE("baby_exercise", R.drawable.chat_btn_exercise, R.string.chat_exercise),
    BABY_RELAX("baby_relax", R.drawable.chat_btn_relax, R.string.chat_relax),
    BABY_SOCIALIZE("baby_socialize", R.drawable.chat_btn_socialize, R.string.chat_socialize),
    BABY_TEACH("baby_teach", R.drawable.chat_btn_teach, R.string.chat_teach),
    BABY_RELOCATE("relocate", R.drawable.chat_btn_relocate, R.string.chat_relocate),
    BABY_GET_JOB("get_job", R.drawable.chat_btn_get_job, R.string.chat_get_job),
    TRAITS("traits", R.drawable.chat_btn_traits, R.string.chat_traits),
    BABY_OUTFIT("baby_outfit", 0, 0),
    /**
     * PET_OUTFIT reuses OUTFIT's icon, title and background branch, but getDescriptionTip has no
     * case for it and returns "".
     */
    PET_OUTFIT("pet_outfit", R.drawable.chat_btn_outfit, R.string.chat_outfit),
    PET_ADOPT("pet_adopt", 0, 0),
    ADVANCED_IMAGE("advanced_image", 0, 0),
    /**
     * Fallback that fromServerKey returns for a null or unmatched key. It has real art, so an
     * unknown type still renders as a button, with its own normal background in getBgImageResId.
     */
    ERROR_NULL("errorNull", R.drawable.chat_btn_new, R.string.chat_new),

    ;

    /**
     * Protocol key. fromServerKey compares it ignoring case, while isIconic and
     * isRealitySupportedIconic compare it exactly.
     */
    private final String serverKey;
    /**
     * 0 means the type has no icon; callers must check for 0 before loading the drawable.
     */
    private final int iconResId;
    /**
     * 0 means no title; getTitle maps it to "" instead of calling Context.getString.
     */
    private final int titleResId;
    /**
     * Mutable and shared process-wide, because each enum constant is a single instance, so a value
     * set for one chat is seen by every user of that constant. It stays null until setServerName
     * is called.
     */
    private String serverName;


    ChatInteractiveType(String serverKey, int iconResId, int titleResId){
        this.serverKey = serverKey;
        this.iconResId = iconResId;
        this.titleResId = titleResId;
    }


    public String getServerKey() {
        return serverKey;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * Writes shared state on the enum constant itself; concurrent or per-chat callers overwrite
     * each other's value.
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * A resource id of 0 returns "" rather than resolving, so the many types with no art yield an
     * empty title.
     */
    public String getTitle(Context context){
        return titleResId == 0 ? "" : context.getString(titleResId);
    }

    /**
     * Passes a null relation line, so for LIVE_TOGETHER and FOREVER_SHIP the friend/non-friend
     * choice is left to how RelationLineEnum.isFriendLine treats null.
     */
    public int getBgImageResId(IconButtonState state, boolean isRelation){
        return getBgImageResId(state, isRelation, null);
    }

    /**
     * Chooses a background drawable in two levels: first by isRelation, then by which group of
     * types this constant belongs to, then by state. Only START, and for some groups SELECT, get
     * distinct drawables; any other state takes the group's normal drawable. The state must be
     * non-null, because switching on a null enum throws NullPointerException.
     */
    public int getBgImageResId(IconButtonState state, boolean isRelation, RelationLineEnum relationLine){
        // When isRelation is false, every type gets the same 4 star/normal pair below, and the
        // relation line is ignored.
        if(isRelation) {
            if (this == LIVE_TOGETHER || this == FOREVER_SHIP) { //同居  / 永恒契约
                // The relation line only matters for these two types. A friend line gives the
                // friend variants of the 0 background; otherwise they use the plain 0 drawables,
                // the same ones the next group uses.
                if (RelationLineEnum.isFriendLine(relationLine)) {
                    switch (state) {
                        case START:
                            return R.drawable.chat_btnbg_0_star_friend;
                        default:
                            return R.drawable.chat_btnbg_0_normal_friend;
                    }
                } else {
                    switch (state) {
                        case START:
                            return R.drawable.chat_btnbg_0_star;
                        default:
                            return R.drawable.chat_btnbg_0_normal;
                    }
                }
            } else if (this == FIRST_KISS || this == CONFESSION || this == ADOPT_CHILD || this == MARRY || this == BABY_GET_JOB) {          // 初吻 / 告白 / 收养 /结婚
                switch (state) {
                    case START:
                        return R.drawable.chat_btnbg_0_star;
                    default:
                        return R.drawable.chat_btnbg_0_normal;
                }

            } else if (this == LONG_HUG || this == CROSS_LINE || this == PINKY_PACT || this == TAKE_VOW) {  // 长久拥抱 / 越线之爱/ 结婚誓约
                switch (state) {
                    case START:
                        return R.drawable.chat_btnbg_0_star_friend;
                    default:
                        return R.drawable.chat_btnbg_0_normal_friend;
                }
            } else if (this == COFFEE || this == COCKTAIL || this == GIFT || this == FOOD) { // 咖啡 酒 礼物 食物
                switch (state) {
                    case START:
                        return R.drawable.chat_btnbg_2_star;
                    // SELECT has its own drawable only in this group, in ACTION and in the
                    // OUTFIT/PLAY_STORY/PET_OUTFIT group; elsewhere SELECT falls to the normal
                    // drawable.
                    case SELECT:
                        return R.drawable.chat_btnbg_2_select;
                    default:
                        return R.drawable.chat_btnbg_2_normal;
                }

            } else if (this == BREAK_UP || this == BACK_FRIEND || this == GHOST) {  // 分手 / 回到友谊
                switch (state) {
                    case START:
                        return R.drawable.chat_btnbg_3_star;
                    default:
                        return R.drawable.chat_btnbg_3_normal;
                }

            } else if (this == ROLL_EYES) {     // 翻白眼
                switch (state) {
                    case START:
                        return R.drawable.chat_btnbg_6_star;
                    default:
                        return R.drawable.chat_btnbg_6_normal;
                }
            } else if (this == TEAMS) { //组队邀请
                switch (state) {
                    case START:
                        return R.drawable.chat_btnbg_6_star;
                    default:
                        return R.drawable.chat_btnbg_6_normal;
                }
            } else if (this == VALID_TEAMS) { //组队邀请过期
                switch (state) {
                    case START:
                        return R.drawable.chat_btnbg_1_start;
                    default:
                        return R.drawable.chat_btnbg_1_normal;
                }
            } else if (this == OPEN_ALBUM) { //整屏相册

                switch (state) {
                    case START:
                        return R.drawable.chat_btnbg_0_star;
                    default:
                        return R.drawable.chat_btnbg_album_normal;
                }

            } else if (this == ACTION) {      // 小动作
                switch (state) {
                    case START:
                        return R.drawable.chat_btnbg_6_star;
                    case SELECT:
                        return R.drawable.chat_btnbg_3_select;
                    default:
                        return R.drawable.chat_btnbg_6_normal;
                }
            } else if (this == INVITE || this == BABY_GO_OUT) {     // 来访
                switch (state) {
                    case START:
                        return R.drawable.chat_btnbg_7_start;
                    default:
                        return R.drawable.chat_btnbg_7_normal;
                }
            } else if (this == OUTFIT || this == PLAY_STORY || this == PET_OUTFIT) { // 小剧场 && 点击装扮形象
                switch (state) {
                    case START:
                        return R.drawable.chat_btnbg_1_start;
                    case SELECT:
                        return R.drawable.chat_btnbg_1_select;
                    default:
                        return R.drawable.chat_btnbg_1_normal;
                }
            } else if(this == BABY_RELOCATE){
                switch (state) {
                    case START:
                        return R.drawable.chat_btnbg_8_start;
                    default:
                        return R.drawable.chat_btnbg_8_normal;
                }
            } else if(this == BABY_FEED || this == BABY_PAT){
                switch (state){
                    case START:
                        return R.drawable.chat_btnbg_2_star;
                    default:
                        return R.drawable.chat_btnbg_2_normal;
                }
            } else {

                // Catch-all for every remaining type, including those with no art, such as LEAVE.
                switch (state) {
                    case START:
                        return R.drawable.chat_btnbg_1_start;
                    default:
                        // ERROR_NULL differs from the catch-all only outside START, where it gets
                        // its own normal drawable; in START it shares chat_btnbg_1_start.
                        return this == ERROR_NULL ? R.drawable.chat_btnbg_new_normal : R.drawable.chat_btnbg_1_normal;
                }
            }

        } else {
            switch (state){
                case START:
                    return R.drawable.chat_btnbg_4_star;
                default:
                    return R.drawable.chat_btnbg_4_normal;
            }
        }
    }

    /**
     * Builds the tip text from string resources. name is formatted in only for the interactions
     * whose resource takes it; the milestone, baby, SEX, ACTION, photo and TRAITS cases ignore it.
     * Any type not listed returns "".
     */
    public String getDescriptionTip(Context context, String name, boolean isSub){
        // Milestone cases: each loads its own lower-case title and formats it into one of two
        // shared templates. For example, LIVE_TOGETHER with isSub true gives setp_iconic_tip_sub
        // filled with the move_in_small text.
        switch(this){
            case LIVE_TOGETHER:
                String titleMoving = context.getString(R.string.move_in_small);
                return isSub ? context.getString(R.string.setp_iconic_tip_sub, titleMoving) : context.getString(R.string.setp_iconic_tip, titleMoving);
            case FIRST_KISS:
                String titleFirstKiss = context.getString(R.string.first_kiss_small);
                return isSub ? context.getString(R.string.setp_iconic_tip_sub, titleFirstKiss) : context.getString(R.string.setp_iconic_tip, titleFirstKiss);
            case LONG_HUG:
                String titleLongHug = context.getString(R.string.long_hug_small);
                return isSub ? context.getString(R.string.setp_iconic_tip_sub, titleLongHug) : context.getString(R.string.setp_iconic_tip, titleLongHug);
            case CROSS_LINE:
                String titleCrossLine = context.getString(R.string.cross_line_small);
                return isSub ? context.getString(R.string.setp_iconic_tip_sub, titleCrossLine) : context.getString(R.string.setp_iconic_tip, titleCrossLine);
            case PINKY_PACT:
                String titlePinkyPact = context.getString(R.string.pinky_pact_small);
                return isSub ? context.getString(R.string.setp_iconic_tip_sub, titlePinkyPact) : context.getString(R.string.setp_iconic_tip, titlePinkyPact);
            case CONFESSION:
                String titlePartner = context.getString(R.string.partner_small);
                return isSub ? context.getString(R.string.setp_iconic_tip_sub, titlePartner) : context.getString(R.string.setp_iconic_tip, titlePartner);
            case FOREVER_SHIP:
                String titleForeverShip = context.getString(R.string.everbind_small);
                return isSub ? context.getString(R.string.setp_iconic_tip_sub, titleForeverShip) : context.getString(R.string.setp_iconic_tip, titleForeverShip);
            case MARRY:
                String titleMarry = context.getString(R.string.marry_small);
                return isSub ? context.getString(R.string.setp_iconic_tip_sub, titleMarry) : context.getString(R.string.setp_iconic_tip, titleMarry);
            case TAKE_VOW:
                String titleTakeVow = context.getString(R.string.take_vow_small);
                return isSub ? context.getString(R.string.setp_iconic_tip_sub, titleTakeVow) : context.getString(R.string.setp_iconic_tip, titleTakeVow);
            case SEX:
                return context.getString(R.string.interactive_tip_sex);
            case TOUGH_TALK:
                return context.getString(R.string.interactive_tip_tough_talk, name);
            case COPARENT:
                return context.getString(R.string.interactive_tip_coparent, name);
            case HOLD_HANDS:
                return context.getString(R.string.interactive_tip_hold_hands, name);
            case HUG:
                return context.getString(R.string.interactive_tip_hug, name);
            case KISS:
                return context.getString(R.string.interactive_tip_kiss, name);
            case SECRET_HANDSHAKE:
                return context.getString(R.string.interactive_tip_secret_handshake, name);
            case DATE:
                return context.getString(R.string.interactive_tip_date, name);
            case CHILL:
                return context.getString(R.string.interactive_tip_chill, name);
            case ROLL_EYES:
                return context.getString(R.string.interactive_tip_roll_eyes, name);
            case ACTION:
                return context.getString(R.string.interactive_tip_action);
            case GHOST:
                return context.getString(R.string.interactive_tip_ghost, name);
            case OUTFIT:
                return context.getString(R.string.interactive_tip_outfit, name);
            case INVITE:
                return context.getString(R.string.interactive_tip_invite, name);
            case OPEN_ALBUM:
                return context.getString(R.string.interactive_tip_open_album, name);
            case GET_CUSTOM:
                return context.getString(R.string.interactive_tip_get_custom, name);
            // MORE_PHOTO and BABY_PHOTO fall through to the same tip.
            case MORE_PHOTO:
            case BABY_PHOTO:
                return context.getString(R.string.more_photo_tip);
            // VALID_TEAMS shares TEAMS's tip, just as it shares TEAMS's icon and title.
            case TEAMS:
            case VALID_TEAMS:
                return context.getString(R.string.interactive_tip_teams, name);
            case BABY_FEED:
                return context.getString(R.string.interactive_tip_feed);
            case BABY_PAT:
                return context.getString(R.string.interactive_tip_pat);
            case BABY_RELAX:
                return context.getString(R.string.interactive_tip_relax);
            case BABY_TEACH:
                return context.getString(R.string.interactive_tip_teach);
            case BABY_SOCIALIZE:
                return context.getString(R.string.interactive_tip_socialize);
            case BABY_EXERCISE:
                return context.getString(R.string.interactive_tip_exercise);
            case BABY_GO_OUT:
                return context.getString(R.string.interactive_tip_go_out);
            case BABY_RELOCATE:
                return context.getString(R.string.interactive_tip_relocate);
            case BABY_GET_JOB:
                return context.getString(R.string.interactive_tip_get_job);
            case TRAITS:
                return context.getString(R.string.interactive_tip_traits);
            // Reached by every type without a case, including ADOPT_CHILD, PET_OUTFIT, the
            // consumables and ERROR_NULL.
            default:
                return "";
        }
    }


    /**
     * Resolves a server key to a constant; it never returns null.
     */
    public static ChatInteractiveType fromServerKey(String key) {
        // A null key maps to the fallback before toLowerCase would throw NullPointerException.
        if (key == null){
            return ERROR_NULL;
        }
        String type = key.toLowerCase();
        // Linear scan in declaration order, with a case-insensitive match on serverKey; the first
        // hit wins. For example, "Hug" matches HUG, and "unknown_key" runs through every value and
        // then returns ERROR_NULL.
        for (ChatInteractiveType value : ChatInteractiveType.values()) {
            if (value.serverKey.equalsIgnoreCase(type)) {
                return value;
            }
        }
        // An unmatched key yields ERROR_NULL, not null, so callers cannot tell an unknown key from
        // a null one by the result alone.
        return ERROR_NULL;
    }


    /**
     * 选项加载gif动画
     */
    public boolean isChangeFrame(){
        // Twenty-one types load an animated frame. Baby types other than feed, exercise, relax,
        // socialize and teach do not animate, and neither does any milestone type.
        return this == HOLD_HANDS || this == HUG || this == KISS || this == SECRET_HANDSHAKE
                || this == CHILL || this == TOUGH_TALK || this == FESTIVAL || this == SEX
                || this == PHOTO || this == ANNIVERSARY || this == BREAK_UP || this == CELEBRATE_CHILD || this == CELEBRATE_PET
                || this == DATE || this == BACK_FRIEND || this == ROLL_EYES
                || this == BABY_FEED || this == BABY_EXERCISE || this == BABY_RELAX || this == BABY_SOCIALIZE || this == BABY_TEACH;
    }

    /**
     * 是否为 里程碑选项类型
     */
    public static boolean isIconic(String type){
        // Exact, case-sensitive comparison against raw key strings, unlike fromServerKey.
        // "FIRST_KISS" or null returns false, while "first_kiss" returns true. BABY_GET_JOB's
        // "get_job" counts as a milestone here; ADOPT_CHILD's "adopt_child" does not.
        return FIRST_KISS.getServerKey().equals(type)
                || LONG_HUG.getServerKey().equals(type)
                || CROSS_LINE.getServerKey().equals(type)
                || CONFESSION.getServerKey().equals(type)
                || PINKY_PACT.getServerKey().equals(type)
                || LIVE_TOGETHER.getServerKey().equals(type)
                || MARRY.getServerKey().equals(type)
                || TAKE_VOW.getServerKey().equals(type)
                || FOREVER_SHIP.getServerKey().equals(type)
                || BABY_GET_JOB.getServerKey().equals(type);
    }

    /**
     * A strict five-member subset of isIconic, compared the same case-sensitive way.
     */
    public static boolean isRealitySupportedIconic(String type){
        return FIRST_KISS.getServerKey().equals(type)
                || LONG_HUG.getServerKey().equals(type)
                || CROSS_LINE.getServerKey().equals(type)
                || CONFESSION.getServerKey().equals(type)
                || PINKY_PACT.getServerKey().equals(type);
    }

    /**
     * Compares enum constants, so a null argument returns false. Covers ten everyday interactions
     * plus the first five milestones; the later milestones, such as MARRY, are not blocked.
     */
    public static boolean isDisabledByOtherAutoPilot(ChatInteractiveType type) {
        return KISS.equals(type)
                || DATE.equals(type)
                || SECRET_HANDSHAKE.equals(type)
                || CHILL.equals(type)
                || TOUGH_TALK.equals(type)
                || HOLD_HANDS.equals(type)
                || SEX.equals(type)
                || VISIT.equals(type)
                || INVITE.equals(type)
                || OUTFIT.equals(type)

                || FIRST_KISS.equals(type)
                || LONG_HUG.equals(type)
                || CROSS_LINE.equals(type)
                || CONFESSION.equals(type)
                || PINKY_PACT.equals(type);
    }

    /**
     * 魔法卡是否支持
     */
    public boolean isSupportNow(){
        // Instance check that the type is in the magic-card set. It includes BABY_OUTFIT, which
        // has no icon, and leaves out types such as ADOPT_CHILD, PHOTO, FESTIVAL and ERROR_NULL.
        return ROLL_EYES.equals(this)
                || COCKTAIL.equals(this)
                || COFFEE.equals(this)
                || FOOD.equals(this)
                || GIFT.equals(this)
                || OUTFIT.equals(this)
                || HUG.equals(this)
                || KISS.equals(this)
                || SECRET_HANDSHAKE.equals(this)
                || DATE.equals(this)
                || CHILL.equals(this)
                || SEX.equals(this)
                || HOLD_HANDS.equals(this)
                || TOUGH_TALK.equals(this)

                || FIRST_KISS.equals(this)
                || LONG_HUG.equals(this)
                || CROSS_LINE.equals(this)
                || CONFESSION.equals(this)
                || PINKY_PACT.equals(this)
                || LIVE_TOGETHER.equals(this)
                || MARRY.equals(this)
                || TAKE_VOW.equals(this)
                || FOREVER_SHIP.equals(this)
                || GHOST.equals(this)
                || GET_CUSTOM.equals(this)
                || BREAK_UP.equals(this)
                || BACK_FRIEND.equals(this)

                || INVITE.equals(this)
                || PLAY_STORY.equals(this)
                || COPARENT.equals(this)
                || BABY_FEED.equals(this)
                || BABY_PAT.equals(this)
                || BABY_GO_OUT.equals(this)
                || PET_OUTFIT.equals(this)
                || BABY_PHOTO.equals(this)
                || BABY_EXERCISE.equals(this)
                || BABY_RELAX.equals(this)
                || BABY_SOCIALIZE.equals(this)
                || BABY_TEACH.equals(this)
                || BABY_RELOCATE.equals(this)
                || BABY_GET_JOB.equals(this)
                || BABY_OUTFIT.equals(this)
                ;
    }

    /**
     * 当前交互类型能够达到的 里程碑类型
     */
    public IntimacyStepEnum getMatchedStep(){
        // Every explicit friend case returns the same as the default, so only the cases returning
        // another stage change the result. KISS and DATE give flirtationship, CROSS_LINE gives
        // archrival, and any unlisted type gives friend.
        switch (this){
            case COFFEE:
                return IntimacyStepEnum.friend;
            case COCKTAIL:
                return IntimacyStepEnum.friend;
            case FOOD:
                return IntimacyStepEnum.friend;
            case GIFT:
                return IntimacyStepEnum.friend;
            case OUTFIT:
                return IntimacyStepEnum.friend;
            case HUG:
                return IntimacyStepEnum.friend;
            case KISS:
                return IntimacyStepEnum.flirtationship;
            case SECRET_HANDSHAKE:
                return IntimacyStepEnum.confidant;
            case DATE:
                return IntimacyStepEnum.flirtationship;
            case CHILL:
                return IntimacyStepEnum.confidant;
            case SEX:
                return IntimacyStepEnum.situationship;
            case PHOTO:
                return IntimacyStepEnum.friend;
            case ANNIVERSARY:
                return IntimacyStepEnum.friend;
            case FESTIVAL:
                return IntimacyStepEnum.friend;
            case CELEBRATE_CHILD:
                return IntimacyStepEnum.friend;
            case CELEBRATE_PET:
                return IntimacyStepEnum.friend;
            case TOUGH_TALK:
                return IntimacyStepEnum.bestie;
            case BREAK_UP:
                return IntimacyStepEnum.friend;
            case BACK_FRIEND:
                return IntimacyStepEnum.friend;
            case ROLL_EYES:
                return IntimacyStepEnum.friend;
            case HOLD_HANDS:
                return IntimacyStepEnum.situationship;
            case INVITE:
                return IntimacyStepEnum.friend;
            case GHOST:
                return IntimacyStepEnum.friend;
            case SINGLE_PARENT:
                return IntimacyStepEnum.friend;
            case BE_SEEN:
                return IntimacyStepEnum.friend;
            case GIFTED_PHOTOS:
                return IntimacyStepEnum.friend;
            case GIFTED_PHOTO:
                return IntimacyStepEnum.friend;
            case TEAMS:
            case VALID_TEAMS:
            case BREAK_ICE:
                return IntimacyStepEnum.friend;
            case FIRST_KISS:
                return IntimacyStepEnum.friend;
            case LONG_HUG:
                return IntimacyStepEnum.confidant;
            case CROSS_LINE:
                return IntimacyStepEnum.archrival;
            case CONFESSION:
                return IntimacyStepEnum.situationship;
            case PINKY_PACT:
                return IntimacyStepEnum.bestie;
            case ADOPT_CHILD:
                return IntimacyStepEnum.friend;
            case LIVE_TOGETHER:
                return IntimacyStepEnum.cohabitation;
            case MARRY:
                return IntimacyStepEnum.marriage;
            case TAKE_VOW:
                return IntimacyStepEnum.chosen_family;
            case FOREVER_SHIP:
                return IntimacyStepEnum.forevership;
            case BABY_FEED:
            case BABY_PAT:
            case BABY_GO_OUT:
            case BABY_TEACH:
            case BABY_SOCIALIZE:
            case BABY_RELAX:
            case BABY_EXERCISE:
            case BABY_RELOCATE:
            case BABY_OUTFIT:
                return IntimacyStepEnum.friend;
            case BABY_GET_JOB:
                return IntimacyStepEnum.friend;
            default:
                return IntimacyStepEnum.friend;
        }
    }

    /**
     * 魔法卡升级的目标里程碑 (魔法卡使用后，用户与当前AI升级之后的里程碑)
     */
    public IntimacyStepEnum getMagicCardToStep(){
        // Differs from getMatchedStep for several types. SECRET_HANDSHAKE, CHILL and TOUGH_TALK
        // reach flirtationship here instead of confidant or bestie, TAKE_VOW and COPARENT reach
        // marriage, and all the early milestones, such as FIRST_KISS or CONFESSION, fall to
        // friend.
        switch (this){
            case HOLD_HANDS:
                return IntimacyStepEnum.situationship;
            case HUG:
                return IntimacyStepEnum.friend;
            case SEX:
                return IntimacyStepEnum.situationship;
            case KISS:
            case DATE:
            case SECRET_HANDSHAKE:
            case CHILL:
            case TOUGH_TALK:
                return IntimacyStepEnum.flirtationship;
            case LIVE_TOGETHER:
                return IntimacyStepEnum.cohabitation;
            case MARRY:
            case TAKE_VOW:
            case COPARENT:
                return IntimacyStepEnum.marriage;
            case FOREVER_SHIP:
                return IntimacyStepEnum.forevership;
            default:
                return IntimacyStepEnum.friend;
        }
    }

    /**
     * 修正 送礼 展示
     */
    public static ChatInteractiveType adjustType(ChatInteractiveType type, String sendId){
        // Compares the sender id with the logged-in user id as strings. The userId null check
        // keeps a logged-out session from comparing against the text "null", so in that case the
        // type comes back unchanged.
        if(SEND_GIFT.equals(type) || DECORATE_ITEMS.equals(type)){
            Long userId = LoginManager.getInstance().getUserId();
            String uid = String.valueOf(userId);
            // A gift or decoration sent by someone else, including a null sendId, becomes
            // RESIVE_GIFT. For example, user 42 with sendId "7" turns SEND_GIFT into RESIVE_GIFT,
            // while DECORATE_ITEMS sent by the user stays DECORATE_ITEMS.
            if(userId != null && !uid.equals(sendId)){
                type = RESIVE_GIFT;
            }
        } else if(GIFT.equals(type)){
            Long userId = LoginManager.getInstance().getUserId();
            String uid = String.valueOf(userId);
            // A plain GIFT becomes SEND_GIFT only when the sender is the logged-in user. For
            // example, user 42 with sendId "42" gives SEND_GIFT, and a null sendId leaves GIFT.
            if(userId != null && uid.equals(sendId)){
                type = SEND_GIFT;
            }
        }

        // Any other type, including null, is returned as passed in.
        return type;
    }
}
