/*
 * Defines the fixed set of interactivity kinds, each with a numeric id, a wire string and a
 * display label, and offers lookups and category checks over that set. Gson reads and writes each
 * constant through its SerializedName value, which in every constant equals its type string. The
 * companion object builds a type-string map once from values() and answers id lookups by a linear
 * scan, so callers can turn either form into a constant or null. Fixed sublists decide which kinds
 * count as image kinds, which form the family-ignore list, and which get a default timeout.
 */
package ai.enjoy.net.api.interactivity

import com.google.gson.annotations.SerializedName

/**
 * id, type and aliasName are independent of each other: ids do not follow declaration order
 * (INVITE is 3, VISIT is 2), and aliasName need not be unique, for example PRIVATE_GET_CONNECT and
 * GROUP_GET_CONNECT both show "Get Connected".
 */
enum class InteractivityTypeEnum(val id: Long, val type: String, val aliasName: String) {
    /**
     * Each SerializedName must stay equal to the constant's type string, because Gson goes by the
     * annotation while fromType goes by type, and a mismatch would make the two disagree.
     */
    @SerializedName("invite")
    INVITE(3, "invite", "Invite"),

    @SerializedName("visit")
    VISIT( 2, "visit", "Visit"),

    @SerializedName("hug")
    HUG( 4, "hug", "Hug"),
    @SerializedName("kiss")
    KISS( 18, "kiss", "Kiss"),
    /**
     * The label here is "Date", not derived from the wire string "go_out", so display text cannot
     * be built from type.
     */
    @SerializedName("go_out")
    GO_OUT(5, "go_out", "Date"),

    @SerializedName("make_out")
    MAKE_OUT(7, "make_out", "Make Out"),

    @SerializedName("hold_hand")
    HOLD_HAND(6, "hold_hand", "Hold Hand"),

    @SerializedName("move_in")
    MOVE_IN(14, "move_in", "Move In"),

    @SerializedName("photo_album")
    PHOTO_ALBUM( 10, "photo_album", "Album"),

    @SerializedName("be_friend")
    BE_FRIEND( 20, "be_friend", "Friendzone"),

    @SerializedName("break_up")
    BREAK_UP( 19, "break_up", "Break up"),
    @SerializedName("rekindle")
    REKINDLE( 21, "rekindle", "Rekindle"),

    @SerializedName("first_kiss")
    FIRST_KISS( 15, "first_kiss", "First Kiss"),

    @SerializedName("long_hug")
    LONG_HUG( 337, "long_hug", "Long Hug"),

    @SerializedName("cross_line")
    CROSS_LINE( 346, "cross_line", "Cross Line"),

    @SerializedName("go_steady")
    GO_STEADY( 13, "go_steady", "Partner"),
    @SerializedName("pinky_pact")
    PINKY_PACT( 338, "pinky_pact", "Pinky Pact"),
    /**
     * Marry and Everbind have mixed-case constant names, but the annotation keeps their JSON form
     * lowercase as "marry" and "everbind".
     */
    @SerializedName("marry")
    Marry( 335, "marry", "Marry"),
    @SerializedName("take_vow")
    TAKE_VOW( 339, "take_vow", "Take Vow"),
    @SerializedName("everbind")
    Everbind( 336, "everbind", "Everbind"),


    @SerializedName("leave")
    LEAVE( 22, "leave", "Leave"),

    @SerializedName("rolls_eye")
    ROLLS_EYE( 23, "rolls_eye", "Rolls Eye"),

    @SerializedName("action")
    ACTION( 24, "action", "Action"),

    @SerializedName("long_press_head")
    LONG_PRESS_HEAD( 25, "long_press_head", "Long Press Head"),

    @SerializedName("send_gift")
    SEND_GIFT( 100, "send_gift", "send_gift"),
    @SerializedName("consume_items")
    CONSUME_ITEMS( 101, "consume_items", "consume_items"),

    @SerializedName("decorate_items")
    DECORATE_ITEMS( 128, "decorate_items", "decorate_items"),

    @SerializedName("break_ice")
    BREAK_ICE( 102, "break_ice", "break_ice"),

    @SerializedName("private_chat")
    PRIVATE_CHAT( 103, "private_chat", "Chill with a Local"),
    @SerializedName("group_chat")
    GROUP_CHAT( 104, "group_chat", "Start Group Chat"),
    @SerializedName("private_connect")
    PRIVATE_GET_CONNECT( 105, "private_connect", "Get Connected"),
    @SerializedName("group_connect")
    GROUP_GET_CONNECT( 106, "group_connect", "Get Connected"),

    @SerializedName("open_photo_album")
    OPEN_PHOTO_ALBUM( 107, "open_photo_album", "Open Photo Album"),
    @SerializedName("adopt_child")
    ADOPT_CHILD( 17, "adopt_child", "Adopt"),

    @SerializedName("demand_photo")
    DEMAND_PHOTO( 108, "demand_photo", "Custom"),
    @SerializedName("capchat_demand_photo")
    CAPCHAT_DEMAND_PHOTO( 109, "capchat_demand_photo", "Custom"),
    @SerializedName("capchat_action")
    CAPCHAT_ACTION( 110, "capchat_action", "Action"),

    @SerializedName("more_photos")
    MORE_PHOTOS( 125, "more_photos", "More Photos"),

    @SerializedName("companion_decision")
    COMPANION_DECISION( 123, "companion_decision", "Companion Decision"),

    @SerializedName("location_decorate")
    LOCATION_DECORATE( 11, "location_decorate", "Location Decorate"),

    @SerializedName("location_decorate_v2")
    LOCATION_DECORATE_V2( 31, "location_decorate_v2", "Location Decorate V2"),

    @SerializedName("live_group")
    LIVE_GROUP( 12, "live_group", "Live Group"),

    @SerializedName("be_seen")
    BE_SEEN( 111, "be_seen", "Be Seen"),

    @SerializedName("share_image")
    SHARE_IMAGE( 112, "share_image", "Share Image"),

    @SerializedName("ugc_new_location")
    UGC_NEW_LOCATION( 16, "ugc_new_location", "Ugc New Location"),

    @SerializedName("mystery_box_image")
    MYSTERY_BOX_IMAGE( 114, "mystery_box_image", "Mystery Box Image"),

    @SerializedName("outfit")
    OUTFIT( 8, "outfit","Outfit"),

    @SerializedName("ghost")
    GHOST( 116, "ghost", "Ghost"),

    @SerializedName("use_other_outfit")
    USE_OTHER_OUTFIT( 117, "use_other_outfit", "Use Other Outfit"),

    @SerializedName("use_my_outfit")
    USE_MY_OUTFIT( 118, "use_my_outfit", "Use My Outfit"),

    @SerializedName("recruit")
    RECRUIT( 119, "recruit", "Recruit"),

    @SerializedName("team_earn_coin")
    TEAM_EARN_COIN( 120, "team_earn_coin", "Team earn coin"),

    @SerializedName("team_collect")
    TEAM_COLLECT( 121, "team_collect", "Team collect"),

    @SerializedName("team_quit")
    TEAM_QUIT( 122, "team_quit", "Team quit"),

    @SerializedName("demand_video")
    DEMAND_VIDEO( 124, "demand_video", "Demand Video"),

    @SerializedName("advanced_image")
    ADVANCED_IMAGE( 126, "advanced_image", "Advanced Image"),
    @SerializedName("items_ugc")
    ITEMS_UGC( 127, "items_ugc", "Things"),

    @SerializedName("gifted_photos")
    GIFTED_PHOTOS( 129, "gifted_photos", "Gifted Photos"),

    @SerializedName("interaction_video")
    INTERACTION_VIDEO( 130, "interaction_video", "Interaction Video"),

    @SerializedName("home_group_photo")
    HOME_GROUP_PHOTO( 131, "home_group_photo", "Home Group Photo"),

    @SerializedName("pet_outfit")
    PET_OUTFIT( 177, "pet_outfit", "Pet Outfit"),

    @SerializedName("clothing_outfit")
    CLOTHING_OUTFIT( 227, "clothing_outfit", "Clothing Outfit"),

    @SerializedName("live_photo")
    LIVE_PHOTO( 277, "live_photo", "Live Photo"),

    @SerializedName("pet_clothing_outfit")
    PET_CLOTHING_OUTFIT( 327, "pet_clothing_outfit", "Pet Clothing Outfit"),

    @SerializedName("baby_outfit")
    BABY_OUTFIT( 343, "baby_outfit", "Baby Outfit"),

    @SerializedName("baby_clothing_outfit")
    BABY_CLOTHING_OUTFIT( 344, "baby_clothing_outfit", "Baby Clothing Outfit"),

    @SerializedName("ugc_new_music")
    UGC_NEW_MUSIC(328, "ugc_new_music", "Ugc New Music"),

    @SerializedName("capture_moment")
    CAPTURE_MOMENT( 329, "capture_moment", "Capture Moment"),

    @SerializedName("makeout_capture_moment")
    MAKEOUT_CAPTURE_MOMENT( 351, "makeout_capture_moment", "Makeout Capture Moment"),


    @SerializedName("coparent")
    COPARENT( 340, "coparent", "Coparent"),
    @SerializedName("backstory")
    BACKSTORY( 341, "backstory", "Backstory"),
    @SerializedName("traits")
    TRAITS( 342, "traits", "Traits"),


    @SerializedName("tough_talk")
    TOUGH_TALK( 353, "tough_talk", "Tough Talk"),

    @SerializedName("chill")
    CHILL( 354, "chill", "Chill"),

    @SerializedName("secret_handshake")
    SECRET_HANDSHAKE( 355, "secret_handshake", "Secret Handshake"),

    @SerializedName("play_story")
    PLAY_STORY( 330, "play_story", "Story"),

    @SerializedName("set_scene")
    SET_SCENE( 352, "set_scene", "Set Scene"),

    @SerializedName("feed")
    FEED( 360, "feed", "feed"),

    @SerializedName("pat")
    PAT( 361, "pat", "Pat"),

    @SerializedName("clean")
    CLEAN( 362, "clean", "Clean"),

    @SerializedName("pet_go_out")
    PET_GO_OUT( 363, "pet_go_out", "Pet Go Out"),

    @SerializedName("baby_talk")
    BABY_TALK( 364, "baby_talk", "Baby Talk"),

    @SerializedName("baby_exercise")
    BABY_EXERCISE( 365, "baby_exercise", "Baby Exercise"),

    @SerializedName("baby_relax")
    BABY_RELAX( 366, "baby_relax", "Baby Relax"),

    @SerializedName("baby_socialize")
    BABY_SOCIALIZE( 367, "baby_socialize", "Baby Socialize"),

    @SerializedName("baby_teach")
    BABY_TEACH( 368, "baby_teach", "Baby Teach"),

    @SerializedName("relocate")
    RELOCATE( 369, "relocate", "Relocate"),

    @SerializedName("get_job")
    GET_JOB( 370, "get_job", "Get a job"),

    /**
     * The semicolon ends the constant list and is required because the enum body goes on with a
     * companion object.
     */
    @SerializedName("photos")
    PHOTOS(371, "photos", "Photos");


    companion object {

        /**
         * Built once when the companion object initializes, after all constants exist; associateBy
         * keeps the last constant for a repeated key, but every type string here is distinct, so
         * each maps to exactly one constant.
         */
        private val typeMap = values().associateBy(InteractivityTypeEnum::type)
        /**
         * Exact, case-sensitive match: fromType("hug") gives HUG, while "Hug", an unknown string
         * or null give null because the map holds no such key.
         */
        fun fromType(type: String?): InteractivityTypeEnum? = typeMap[type]

        /**
         * True only for BE_SEEN and SHARE_IMAGE; a null argument gives false because the list
         * holds no null, and the list is built anew on each call.
         */
        fun imageDescTypes(type:InteractivityTypeEnum?): Boolean {
            return listOf<InteractivityTypeEnum>(InteractivityTypeEnum.BE_SEEN, InteractivityTypeEnum.SHARE_IMAGE).contains(type)
        }

        /**
         * Repeats the imageDescTypes check and adds MYSTERY_BOX_IMAGE, so every kind that passes
         * imageDescTypes also passes here, but not the reverse.
         */
        fun imageTypes(type:InteractivityTypeEnum?): Boolean {
            return listOf<InteractivityTypeEnum>(InteractivityTypeEnum.BE_SEEN, InteractivityTypeEnum.SHARE_IMAGE, InteractivityTypeEnum.MYSTERY_BOX_IMAGE).contains(type)
        }

        /**
         * Overlaps the one-hour set in getDefaultTimeoutSeconds but adds BREAK_UP, BE_FRIEND and
         * GHOST and leaves out VISIT, INVITE and HUG.
         */
        private val FAMILY_IGNORE_INTERACTIVITY_TYPES = listOf(
            KISS, GO_OUT, HOLD_HAND,
            MAKE_OUT, FIRST_KISS, LONG_HUG, CROSS_LINE, GO_STEADY, PINKY_PACT, MOVE_IN, TAKE_VOW, BREAK_UP,
            BE_FRIEND, GHOST, CHILL, TOUGH_TALK, SECRET_HANDSHAKE
        )

        /**
         * Walks the constants in declaration order and returns the first whose id equals the
         * argument, so null or an unused id such as 9 gives null; each call copies the values()
         * array and may check every constant.
         */
        fun getById(id: Long?): InteractivityTypeEnum? = InteractivityTypeEnum.values().firstOrNull { it.id == id }


        /**
         * Returns 3600 seconds, one hour, for the listed kinds and -1 for all others; for example
         * SEND_GIFT falls to the else branch and gets -1.
         */
        fun getDefaultTimeoutSeconds(interactivityTypeEnum: InteractivityTypeEnum): Int {
            return when (interactivityTypeEnum) {
                // A constant added to the enum lands in the else branch and gets -1 unless it is
                // also listed here.
                VISIT, INVITE, HUG, MAKE_OUT, KISS,
                GO_OUT, HOLD_HAND, GO_STEADY, MOVE_IN,
                FIRST_KISS, LONG_HUG, CROSS_LINE, PINKY_PACT, TAKE_VOW, CHILL, TOUGH_TALK, SECRET_HANDSHAKE -> 3600
                else -> {
                    -1
                }
            }
        }

        /**
         * Hands back the same list instance on every call, not a copy, typed as a read-only List.
         */
        fun getFAMILY_IGNORE_INTERACTIVITY_TYPES() : List<InteractivityTypeEnum> {
            return FAMILY_IGNORE_INTERACTIVITY_TYPES
        }
    }

}
