/*
 * Holds the string and class constants that deep-link handling and page navigation share: link
 * hosts, link path keys, query parameter names and values, and route paths for native pages under
 * "/page/" and Flutter pages under "/flutter". The class has no methods and no mutable state. Its
 * only members that are not strings are an immutable map from link path keys to Flutter routes and
 * an immutable list of three Activity classes. Several constants repeat the same literal across
 * groups, so changing one value does not carry over to its twins or to the map's literal keys.
 */
package ai.enjoy.pages.route;

import ai.enjoy.pages.BarPlaceActivity;
import ai.enjoy.pages.HomePlaceActivity;
import ai.enjoy.pages.VenuesActivity;

import android.app.Activity;

import java.util.List;
import java.util.Map;

/**
 * Every member is public static final and is set when the class loads. A null or a duplicate key
 * in the map below would therefore fail class initialisation rather than a later lookup.
 */
public class RouteConfig {

    /**
     * 深链别名设置
     */
    public static final String APP_LINK_PATH_HOST_ADJUST = "enjoylabs.go.link";
    /**
     * These are bare hostnames with no scheme or path. The development host differs from the one
     * above only in its first label.
     */
    public static final String APP_LINK_PATH_HOST_ADJUST_DEV = "enjoydevlabs.go.link";

    /**
     * 深链别名设置
     */
    public static final String APP_LINK_PATH_HOST_ENJOY_API = "api.enjoy.ai";
    public static final String APP_LINK_PATH_HOST_CHATTY_LAND = "api.chattyland.com";

    /**
     * app 深链 顶级路由表
     */
    public static final String LINK_PATH_KEY_WEBVIEW = "webview";
    public static final String WEBVIEW_LINK_PARAM_KEY_URL = "url";

    /**
     * This top-level key has the two sub-keys that follow. The same text "h5" ends
     * PAGE_PATH_WEBVIEW, which is "/page/" + "h5".
     */
    public static final String LINK_PATH_KEY_H5 = "h5";
    public static final String LINK_PATH_SUB_KEY_EULA = "eula";
    public static final String LINK_PATH_SUB_KEY_PRIVACY = "privacy";

    public static final String LINK_PATH_KEY_GOOGLE_LOGIN = "googleLogin";

    public static final String APP_LINK_PATH_KEY_WHITELIST =  "whiteList";

    /**
     * The values do not follow the style of the constant names. For example,
     * APP_LINK_PATH_KEY_STORY is "share_story" and APP_LINK_PATH_KEY_UGC_VENUE is "ugcVenues", and
     * camelCase sits next to snake_case, so go by each value as written.
     */
    public static final String APP_LINK_PATH_KEY_PUBLIC_PHOTO = "publicPhoto";
    public static final String APP_LINK_PATH_KEY_CUSTOM_PHOTO = "customPhoto";
    public static final String APP_LINK_PATH_KEY_OUTFIT = "outfit";
    public static final String APP_LINK_PATH_KEY_AVATAR = "avatar";
    public static final String APP_LINK_PATH_KEY_FEED = "feed";
    public static final String APP_LINK_PATH_KEY_PHOTO_INVITE =  "socialPhotoInvite";
    public static final String APP_LINK_PATH_KEY_GROUP_INVITE =  "group_invite";
    public static final String APP_LINK_PATH_KEY_HOME_DETAIL = "homeDetail";
    public static final String APP_LINK_PATH_KEY_HIGHLIGHT = "highlight";
    public static final String APP_LINK_PATH_KEY_BABY = "baby";
    public static final String APP_LINK_PATH_KEY_PURCHASE_REDEEM = "purchase_redeem";
    public static final String APP_LINK_PATH_KEY_STORY = "share_story";
    /**
     * Unlike every other key in this group, this one spans two segments, "landing" and then
     * "storyClips".
     */
    public static final String APP_LINK_PATH_KEY_STORY_CLIPS = "landing/storyClips";
    public static final String APP_LINK_PATH_KEY_GOODS = "goods";
    public static final String APP_LINK_PATH_KEY_COFFEE_BAR_CHAT = "coffeeBarChat";
    public static final String APP_LINK_PATH_KEY_PET_OUTFIT = "petOutfit";
    public static final String APP_LINK_PATH_KEY_UGC_VENUE = "ugcVenues";

    /**
     * 首页place详情的深链参数
     */
    public static final String HOME_DETAIL_LINK_PARMA_KEY_USER_LOCATION_ID = "id";
    /**
     * The constant name mentions a user location id, but the parameter actually sent is only "id";
     * go by the value.
     */
    public static final String HOME_DETAIL_LINK_PARAM_KEY_PLAY_GAME = "playGame";

    public static final String INTENT_PARAM_KEY_FROM_AROUTER = "_from_arouter";

    /**
     * 隐私政策和使用条款
     */
    public static final String TERMS_RUL = "https://help.enjoy.ai/terms";
    /**
     * These are absolute https URLs rather than path keys, so they need none of the host constants
     * above.
     */
    public static final String PRIVACY_URL = "https://help.enjoy.ai/privacy";

    /**
     * The prefix ends in a slash, so suffixes appended to it must not start with one: "/page/" +
     * "splash" gives "/page/splash".
     */
    public static final String PAGE_PATH_PREFIX = "/page/";

    public static final String PAGE_PATH_SPLASH = PAGE_PATH_PREFIX+ "splash";
    public static final String PAGE_PATH_WEBVIEW = PAGE_PATH_PREFIX+ "h5";
    /**
     * This route equals PAGE_PATH_PREFIX + LINK_PATH_HOME_DETAIL ("/page/" + "home/detail"), but
     * the link key is its own literal, so the two stay in step only if both are edited. The coffee
     * bar route below pairs with LINK_PATH_COFFEE_BAR the same way.
     */
    public static final String PAGE_PATH_HOME_DETAIL = PAGE_PATH_PREFIX+ "home/detail";
    public static final String PAGE_PATH_COFFEE_BAR = PAGE_PATH_PREFIX+ "coffeebar";

    /**
     * This is the root of the Flutter routes, but the routes that follow repeat "/flutter" as
     * literal text instead of building on this constant, so changing it alone moves none of them.
     */
    public static final String PAGE_PATH_FLUTTER = "/flutter";

    public static final String PAGE_PATH_GET_JOB = "/flutter/get-a-job";

    public static final String PAGE_PATH_VISIT_VENUES = "/flutter/visit-venues";

    public static final String PAGE_PATH_SHARE_TO_EARN_INVITE = "/flutter/share-to-earn/invite";

    public static final String PAGE_PATH_SHARE_TO_EARN_SHARE = "/flutter/share-to-earn/share";

    public static final String PAGE_PATH_PROFILE = "/flutter/profile";
    public static final String PAGE_PATH_PROFILE_CUSTOM = "/flutter/profile/custom";
    public static final String PAGE_PATH_PROFILE_OUTFIT = "/flutter/profile/outfit";
    public static final String PAGE_PATH_PROFILE_MEDIA = "/flutter/profile/media";

    public static final String PAGE_PATH_MY_FAMILY = "/flutter/my-family";

    public static final String PAGE_PATH_BAZAAR = "/flutter/bazaar";
    public static final String PAGE_PATH_BAZAAR_TUTORIAL = "/flutter/bazaar/tutorial";
    public static final String PAGE_PATH_BAZAAR_DETAIL = "/flutter/bazaar/detail";

    public static final String PAGE_PATH_BUY_CLOTHING = "/flutter/buy-clothing";

    public static final String PAGE_PATH_CREATE_AVATAR = "/flutter/create-avatar";
    public static final String PAGE_PATH_GENERATING_AVATAR_DETAIL = "/flutter/generating-avatar-detail";
    /**
     * This holds the same route as PAGE_PATH_GENERATING_AVATAR_DETAIL, so both names open one
     * page. It is also the value the map below gives for "ugc/detail".
     */
    public static final String PAGE_PATH_UGC_DETAIL = "/flutter/generating-avatar-detail";
    public static final String PAGE_PATH_TASKS = "/flutter/tasks";
    public static final String PAGE_PATH_CHOOSE_CHARACTER = "/flutter/choose-invitable-character";
    public static final String PAGE_PATH_CHOOSE_ADV_CHARACTER = "/flutter/choose-adv-characters";
    public static final String PAGE_PATH_CREATE_CHARACTER = "/flutter/create-character";
    public static final String PAGE_PATH_CHARACTER_DETAIL = "/flutter/detail/character";
    public static final String PAGE_PATH_PICK_A_LOOK = "/flutter/pick-a-look";
    public static final String PAGE_PATH_CUSTOM_OUTFIT = "/flutter/custom-outfit";

    public static final String PAGE_PATH_STORY_DETAIL = "/flutter/story/detail";
    public static final String PAGE_PATH_STORY_SERIES = "/flutter/story/series";

    public static final String PAGE_PATH_MAGIC_CARD = "/flutter/magic-card";
    public static final String PAGE_PATH_INVENTORY = "/flutter/inventory";
    public static final String PAGE_PATH_CREATION_STUDIO = "/flutter/creation-studio";
    public static final String PAGE_PATH_CREATION_STUDIO_CHARACTER = "/flutter/creation-studio/characters";
    public static final String PAGE_PATH_CREATION_STUDIO_TEAM = "/flutter/creation-studio/teams";
    public static final String PAGE_PATH_CREATION_STUDIO_STORY = "/flutter/creation-studio/story";
    public static final String PAGE_PATH_CREATION_STUDIO_MOMENTS = "/flutter/creation-studio/moments";
    public static final String PAGE_PATH_CREATION_STUDIO_THINGS = "/flutter/creation-studio/things";
    public static final String PAGE_PATH_CREATION_STUDIO_VENUES = "/flutter/creation-studio/venues";
    public static final String PAGE_PATH_CREATE_HUG_VIDEO = "/flutter/create-hug-video";
    public static final String PAGE_PATH_CREATE_KISS_VIDEO = "/flutter/create-kiss-video";
    public static final String PAGE_PATH_CREATE_BABY = "/flutter/create-baby";
    // 设置页面-订阅页面
    public static final String PAGE_PATH_SUBSCRIPTION = "/flutter/subscription";
    /**
     * This is a link key, not a route: the map below turns "iap/subscription" into the route
     * declared just above it. The wishlist key "iap/activity" pairs with PAGE_PATH_WISHLIST_SURVEY
     * in the same way.
     */
    public static final String LINK_PATH_SUBSCRIPTION = "iap/subscription";
    // 设置页面-wishlist说明页
    public static final String PAGE_PATH_WISHLIST_SURVEY = "/flutter/wishlist-survey";

    public static final String LINK_PATH_WISHLIST_SURVEY = "iap/activity";
    // 收件箱页面
    public static final String PAGE_PATH_MAIL_BOX = "/flutter/mailbox";
    // 收件箱用户行为页面
    public static final String PAGE_PATH_MAIL_BOX_USER_ACTION = "/flutter/mailbox/user-action";
    // 制作视频首页
    public static final String PAGE_PATH_TEMPLATE_CREATOR = "/flutter/templateCreator";

    public static final String PAGE_PATH_FEATURE_GATE = "/flutter/feature-gate";
    public static final String PAGE_PATH_CREATE_HOME = "/flutter/create-home";
    public static final String PAGE_PATH_CREATE_VENUE = "/flutter/create-venue";
    public static final String PAGE_PATH_CREATE_FURNITURE = "/flutter/create-furniture";

    public static final String PAGE_PATH_PHOTO_SHOOT = "/flutter/photoshoot";

    /**
     * things
     */
    public static final String PAGE_PATH_THINGS_DETAIL = "/flutter/things/detail";
    /**
     * These are two-segment link keys with no leading slash, and all three are keys of
     * LINK_TO_FLUTTER_PATH_MAP; for example, "user/inventory" maps to "/flutter/inventory".
     */
    public static final String LINK_PATH_USER_ME = "user/me";
    public static final String LINK_PATH_USER_INVENTORY = "user/inventory";
    public static final String LINK_PATH_USER_SHARE = "user/share";

    public static final String PAGE_PATH_IAP_GOLD = "/flutter/iap/gold";
    public static final String PAGE_PATH_IAP_ORE = "/flutter/iap/ore";
    /**
     * Each insufficient-balance route nests one segment under its purchase route:
     * "/flutter/iap/gold" plus "/insufficient".
     */
    public static final String PAGE_PATH_IAP_GOLD_INSUFFICIENT = "/flutter/iap/gold/insufficient";
    public static final String PAGE_PATH_IAP_HEART =  "/flutter/iap/heart";
    public static final String PAGE_PATH_IAP_HEART_INSUFFICIENT = "/flutter/iap/heart/insufficient";
    

    /**
     * 自由发展区
     */
    public static final String PAGE_PATH_MATCH3 = "/flutter/game/match3";

    public static final String PAGE_PATH_THEME_POSTER = "/flutter/theme-poster";
    public static final String PAGE_PATH_UNLOCK_NEXT_STAGE = "/flutter/unlock-next-stage";
    public static final String PAGE_PATH_USER_INDEX = "/flutter/user-index";

    public static final String PAGE_PATH_SINGLE_PARENT = "/flutter/single-parent";


    /**
     * 爱豆回聊tab的二级目录深链
     */
    public static final String LINK_PATH_CHAT_ABLUM = "chat/ablum";
    /**
     * Both spellings of the album key are kept, and both are keys of the map below with the same
     * route, "/flutter/profile".
     */
    public static final String LINK_PATH_CHAT_ALBUM = "chat/album";
    public static final String LINK_PATH_CHAT_INVITE_HOST = "chat";
    /**
     * The invite link is split into a host, "chat", and a path, "/invite", which keeps its leading
     * slash; no other LINK_PATH_ constant begins with a slash.
     */
    public static final String LINK_PATH_CHAT_INVITE_PATH = "/invite";

    /**
     * This is the host of the payment callback link, and the four keys below, going by their
     * prefix, name its parameters. The outcome travels under the key literally named "success".
     */
    public static final String LINK_PATH_HOST_STRIPE_PAYMENT_CALLBACK = "web_payment_callback";

    public static final String STRIPE_CALLBACK_LINK_PARAM_KEY_RESULT = "success";
    public static final String STRIPE_CALLBACK_LINK_PARAM_KEY_ERROR_TYPE = "errorType";
    public static final String STRIPE_CALLBACK_LINK_PARAM_KEY_ORDER_ID = "orderId";
    public static final String STRIPE_CALLBACK_LINK_PARAM_KEY_GOODS_GROUP = "goodsGroup";


    /**
     * 跳转到mailbox的深链
     */
    public static final String MAIL_BOX_USER_ACTION_PARAM_KEY_ACTION = "action";
    /**
     * These are values for the "action" key. The _COMPANION entries are separate values, not
     * suffixes added to the base ones at run time.
     */
    public static final String MAIL_BOX_USER_ACTION_VALUE_LEAVE_MESSAGE = "leave_message";
    public static final String MAIL_BOX_USER_ACTION_VALUE_SEND_GIFT = "send_gift";
    public static final String MAIL_BOX_USER_ACTION_VALUE_LEAVE_MESSAGE_COMPANION = "leave_message_companion";
    public static final String MAIL_BOX_USER_ACTION_VALUE_SEND_GIFT_COMPANION = "send_gift_companion";
    public static final String MAIL_BOX_USER_ACTION_PARAM_KEY_RECEIVER_USER_ID = "receiverUserId";
    public static final String MAIL_BOX_USER_ACTION_PARAM_KEY_ROOM_ID = "roomId";
    /**
     * These have the same key text as CHAT_INVITE_LINK_PARAM_KEY_LOCATION_TYPE and
     * CHAT_INVITE_LINK_PARAM_KEY_LOCATION_ID, so a rename in one group leaves the other unchanged.
     */
    public static final String MAIL_BOX_USER_ACTION_PARAM_KEY_LOCATION_TYPE = "locationType";
    public static final String MAIL_BOX_USER_ACTION_PARAM_KEY_LOCATION_ID = "locationId";
    public static final String MAIL_BOX_USER_ACTION_PARAM_KEY_USER_LOCATION_ID = "userLocationId";


    public static final String PAGE_PATH_TEAM_CREATE = "/flutter/team/create";
    public static final String PAGE_PATH_TEAM_RECRUIT = "/flutter/team/recruit";
    public static final String PAGE_PATH_TEAM_RECRUIT_RESULT = "/flutter/team/recruit/result";
    public static final String PAGE_PATH_TEAM_CHOOSE_RECRUIT_COMPANION = "/flutter/team/choose-recruit-companion";
    public static final String PAGE_PATH_TEAM_DETAIL = "/flutter/team/detail";
    public static final String PAGE_PATH_MOMENTS_DETAIL = "/flutter/moments/detail";
    public static final String PAGE_PATH_MOMENTS_PROGRESS_DETAIL = "/flutter/moments/progress-detail";
    public static final String PAGE_PATH_VENUES_DETAIL = "/flutter/venues/detail";
    /**
     * This key shares the text "destination" with UGC_LIST_LINK_PARAM_KEY_DESTINATION; the values
     * paired with it here are "inviteFriends" and "share".
     */
    public static final String SHARE_LINK_PARAM_KEY_DESTINATION = "destination";
    public static final String SHARE_LINK_PARAM_VALUE_INVITE_FRIENDS = "inviteFriends";
    public static final String SHARE_LINK_PARAM_VALUE_SHARE = "share";
    public static final String CHAT_INVITE_LINK_PARAM_VALUE_USER_SOCIAL = "user_social";
    public static final String CHAT_INVITE_LINK_PARAM_VALUE_LIVE_GROUP = "live_group";


    public static final String CHAT_INVITE_LINK_PARAM_KEY_LOCATION_TYPE= "locationType";
    public static final String CHAT_INVITE_LINK_PARAM_KEY_LOCATION_ID= "locationId";
    public static final String CHAT_INVITE_LINK_PARAM_KEY_GROUP_TYPE = "groupType";
    public static final String CHAT_INVITE_LINK_PARAM_KEY_GROUP_ID= "groupId";
    public static final String CHAT_INVITE_LINK_PARAM_KEY_SENDER_USER_ID= "senderUserId";
    public static final String CHAT_INVITE_LINK_PARAM_KEY_USER_LOCATION_AREA_ID= "userLocationAreaId";


    /**
     * This is the same text, "companionUserId", as CREATE_BABY_PARAM_KEY_COMPANION_USER_ID.
     */
    public static final String GET_JOB_PARAM_KEY_COMPANION_USER_ID = "companionUserId";


    /**
     * 点击ugc post list的链接 之后启动tool界面用到的参数
     */
    public static final String UGC_LIST_LINK_PARAM_KEY_DESTINATION = "destination";
    /**
     * The values below are singular or plural as given ("stories" and "story", "character",
     * "team"). They differ from the creation studio tab values near the end, such as "characters"
     * and "teams".
     */
    public static final String UGC_LIST_LINK_PARAM_KEY_SUB_DESTINATION = "subDestination";
    public static final String UGC_LIST_LINK_PARAM_VALUE_STORIES = "stories";
    public static final String UGC_LIST_LINK_PARAM_VALUE_STORY = "story";
    public static final String UGC_LIST_LINK_PARAM_VALUE_OUTFITS = "outfits";
    public static final String UGC_LIST_LINK_PARAM_VALUE_CHARACTER = "character";
    public static final String UGC_LIST_LINK_PARAM_VALUE_TEAM = "team";
    public static final String UGC_LIST_LINK_PARAM_VALUE_THINGS = "things";
    public static final String UGC_LIST_LINK_PARAM_VALUE_VENUES = "venues";
    public static final String UGC_LIST_LINK_PARAM_VALUE_MUSIC = "music";

    /**
     * Both bizId constants hold the same text, so the baby-confirm and task links use one
     * parameter name.
     */
    public static final String UGC_BABY_CONFIRM_LINK_PARAM_KEY_BIZ_ID = "bizId";

    /**
     * This is another generic "type" key; WATCH_ADS_LINK_PARAM_KEY_TYPE uses the same text with
     * its own values, "love" and "gold_coin".
     */
    public static final String UGC_TASK_LINK_PARAM_KEY_TYPE = "type";
    public static final String UGC_TASK_LINK_PARAM_KEY_BIZ_ID = "bizId";



    /**
     * 启动tool界面redirectType类型
     */
    public static final String LINK_PATH_UGC_LIST = "ugc/list";
    public static final String LINK_PATH_UGC_CHOOSE_LOOK = "ugc/chooseLook";
    /**
     * Unlike its neighbours "ugc/list", "ugc/chooseLook" and "ugc/detail", this key has no entry
     * in LINK_TO_FLUTTER_PATH_MAP.
     */
    public static final String LINK_PATH_UGC_BABY_CONFIRM = "ugc/babyConfirm";

    public static final String LINK_PATH_UGC_DETAIL = "ugc/detail";

    public static final String LINK_PATH_HOME_DETAIL = "home/detail";
    public static final String LINK_PATH_COFFEE_BAR = "coffeebar";

    public static final String LINK_PATH_WATCH_ADS_HOST = "watchAds";
    public static final String WATCH_ADS_LINK_PARAM_KEY_TYPE = "type";
    public static final String WATCH_ADS_LINK_PARAM_VALUE_LOVE = "love";

    public static final String WATCH_ADS_LINK_PARAM_VALUE_COIN = "gold_coin";


    /**
     * These are the destination values for the album link. "outfit" is declared a few lines down,
     * and its text equals APP_LINK_PATH_KEY_OUTFIT.
     */
    public static final String CHAT_ALBUM_LINK_PARAM_DESTINATION_VALUE_PUBLIC = "publicPhotos";
    public static final String CHAT_ALBUM_LINK_PARAM_DESTINATION_VALUE_CUSTOM = "customPhotos";
    public static final String CHAT_ALBUM_LINK_PARAM_KEY_ID = "userId";
    public static final String CHAT_ALBUM_LINK_PARAM_KEY_DESTINATION_TYPE = "destinationType";
    public static final String CHAT_ALBUM_LINK_PARAM_KEY_DESTINATION_SUB_TYPE = "subDestinationType";

    public static final String CHAT_ALBUM_LINK_PARAM_DESTINATION_VALUE_OUTFIT = "outfit";
    public static final String CHAT_ALBUM_LINK_PARAM_DESTINATION_SUB_VALUE_SCREEN = "customScreens";
    public static final String CHAT_ALBUM_LINK_PARAM_DESTINATION_SUB_VALUE_MEDIA = "customMedia";
    public static final String CHAT_ALBUM_LINK_PARAM_DESTINATION_SUB_VALUE_ALL = "customAllLatest";
    public static final String CHAT_ALBUM_LINK_PARAM_DESTINATION_SUB_VALUE_LIKES = "customLikes";


    /**
     * Map.of builds this immutable map, and Map.of accepts at most ten pairs. It already holds
     * ten, so an eleventh entry needs Map.ofEntries. Keys and values are literals, not the
     * constants above, so editing LINK_PATH_USER_ME does not change the key "user/me". Map.of
     * rejects null and duplicate keys and gives no fixed iteration order.
     */
    public static final Map<String, String> LINK_TO_FLUTTER_PATH_MAP = Map.of(
            "iap/subscription", "/flutter/subscription", // 订阅页面
            "iap/activity", "/flutter/wishlist-survey", // wishlist
            "user/me", "/flutter/user-index",
            "user/inventory", "/flutter/inventory",
            "user/share", "/flutter/share-to-earn/share",
            "ugc/list", "/flutter/creation-studio",
            "ugc/chooseLook", "/flutter/pick-a-look",
            "ugc/detail", "/flutter/generating-avatar-detail",
            "chat/album", "/flutter/profile", // chat-album
            "chat/ablum", "/flutter/profile"
    );

    public static final String CREATE_BABY_PARAM_KEY_COMPANION_USER_ID = "companionUserId";

    public static final String CREATE_BABY_PARAM_KEY_COMPANION_NAME = "companionName";

    public static final String CREATE_BABY_PARAM_KEY_COMPANION_AVATAR = "companionAvatar";
    public static final String CREATE_BABY_PARAM_KEY_COMPANION_OUTFIT_AVATAR_URL = "companionOutfitAvatarUrl";
    public static final String CREATE_BABY_PARAM_KEY_SELF_OUTFIT_AVATAR_URL = "selfOutfitAvatarUrl";
    /**
     * This is the same text as SINGLE_PARENT_PARAM_KEY_PAYLOAD_ACTIONABLE_MSG_UNIQ_ID,
     * "payloadActionableMsgUniqId".
     */
    public static final String CREATE_BABY_PARAM_KEY_PAYLOAD_ACTIONABLE_MSG_UNIQ_ID = "payloadActionableMsgUniqId";

    public static final String CREATE_BABY_PARAM_KEY_FREE_TRY = "freeTry";

    public static final String SINGLE_PARENT_PARAM_KEY_PAYLOAD_COMPANION_USER_ID = "payloadCompanionUserId";
    public static final String SINGLE_PARENT_PARAM_KEY_PAYLOAD_ACTIONABLE_MSG_UNIQ_ID = "payloadActionableMsgUniqId";


    /**
     * List.of makes this an immutable list of exactly three Activity classes in the order written.
     * Adding a class means editing this declaration, because the list cannot be changed at run
     * time.
     */
    public static final List<Class<? extends Activity>> chatPlaceActivityClasses = List.of(
        BarPlaceActivity.class, HomePlaceActivity.class, VenuesActivity.class
    );

    /**
     * Going by their prefix, these are the parameters for the babyNoInteraction host declared
     * below. The roomId text matches MAIL_BOX_USER_ACTION_PARAM_KEY_ROOM_ID.
     */
    public static final String BABY_NO_INTERACTION_LINK_PARAM_KEY_USER_ID = "userId";
    public static final String BABY_NO_INTERACTION_LINK_PARAM_KEY_HOUSE_ID = "houseId";
    public static final String BABY_NO_INTERACTION_LINK_PARAM_KEY_ROOM_ID = "roomId";

    public static final String LINK_PATH_BABY_NO_INTERACTION_HOST = "babyNoInteraction";

    /**
     * 创作工坊顶tab深链相关key
     */
    public static final String CREATION_STUDIO_PARAM_KEY_TAB_NAME = "tabName";
    /**
     * The tab values are lowercase. "fusion" has no matching route among the creation studio paths
     * above, and "stories" sits beside a route ending in "story".
     */
    public static final String CREATION_STUDIO_TAB_STORIES = "stories";
    public static final String CREATION_STUDIO_TAB_FUSION = "fusion";
    public static final String CREATION_STUDIO_TAB_CHARACTERS = "characters";
    public static final String CREATION_STUDIO_TAB_TEAMS = "teams";
    public static final String CREATION_STUDIO_TAB_MOMENTS = "moments";
    public static final String CREATION_STUDIO_TAB_THINGS = "things";
    public static final String CREATION_STUDIO_TAB_VENUES = "venues";

    /**
     * This value is written in PascalCase, unlike the lowercase tab values above.
     */
    public static final String CREATOR_STORY_TAB_CREATED_BY_ME = "CreatedByMe";

}
