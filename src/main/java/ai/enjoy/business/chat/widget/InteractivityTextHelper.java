/*
 * Builds user-facing text for chat interactivity types by mapping each ChatInteractiveType to a
 * string resource, formatted with the companion's name where that resource takes one.
 * getInteractivityTextWithAI and getInteractivityTextWithKeyword cover the same core types but use
 * different resources. The keyword variant also covers gift, album, outfit, venue and other types.
 * getShowTitleWithKeyWordOverLevel returns a message for each type without any name.
 * interactionVideoActionName turns a video action key into one of three fixed English words. The
 * three text methods return an empty string for null inputs or types they don't list.
 */
package ai.enjoy.business.chat.widget;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.notification.NotificationSocialInteractive;

import android.content.Context;

public class InteractivityTextHelper {

    /**
     * Mostly uses the interactivity_wants_to_* resources, with userName as the single format
     * argument.
     */
    public static String getInteractivityTextWithAI(Context context,
                                                    ChatInteractiveType type,
                                                    String userName) {
        // Any null argument returns an empty string before any resource is read.
        if (context == null || type == null || userName == null) {
            return "";
        }
        switch (type) {
            case LIVE_TOGETHER:
                return context.getString(R.string.interactivity_wants_to_move_in, userName);
            case FIRST_KISS:
                return context.getString(R.string.interactivity_wants_to_first_kiss, userName);
            case LONG_HUG:
                return context.getString(R.string.interactivity_wants_to_long_hug, userName);
            case CROSS_LINE:
                return context.getString(R.string.interactivity_wants_to_cross_line, userName);
            case CONFESSION:
                return context.getString(R.string.interactivity_wants_to_go_steady, userName);
            case PINKY_PACT:
                return context.getString(R.string.interactivity_wants_to_pinky_pact, userName);
            case HOLD_HANDS:
                return context.getString(R.string.interactivity_wants_to_hold_hands, userName);
            case HUG:
                return context.getString(R.string.interactivity_wants_to_embrace, userName);
            case KISS:
                return context.getString(R.string.interactivity_wants_to_kiss, userName);
            case SECRET_HANDSHAKE:
                return context.getString(R.string.interactivity_wants_to_secret_handshake, userName);
            case SEX:
                return context.getString(R.string.interactivity_wants_to_make_out, userName);
            case PHOTO:
                return context.getString(R.string.interactivity_wants_to_celebrate, userName);
            case CELEBRATE_CHILD:
                return context.getString(R.string.interactivity_wants_to_coparent, userName);
            case DATE:
                return context.getString(R.string.interactivity_wants_to_go_out, userName);
            case CHILL:
                return context.getString(R.string.interactivity_wants_to_chill, userName);
            case TOUGH_TALK:
                return context.getString(R.string.interactivity_wants_to_tough_talk, userName);
            case INVITE:
                // INVITE uses the same resource as in getInteractivityTextWithKeyword.
                return context.getString(R.string.interactivity_invite_companion, userName);
            // BE_SEEN ignores userName, because its resource is read without a format argument.
            case BE_SEEN:
                return context.getString(R.string.interactivity_be_seen_begin);
            case MARRY:
                return context.getString(R.string.interactivity_wants_to_marry, userName);
            case TAKE_VOW:
                return context.getString(R.string.interactivity_wants_to_take_vow, userName);
            case FOREVER_SHIP:
                return context.getString(R.string.interactivity_wants_to_everbind, userName);
            case CONSUME_ITEMS:
                return context.getString(R.string.interactivity_treat_food_or_drink, userName);
            // Any type not listed, such as the gift, outfit and venue types, gives an empty string
            // here.
            default:
                return "";
        }
    }

    public static String getInteractivityTextWithKeyword(Context context,
                                                         ChatInteractiveType type,
                                                         String userName,
                                                         String placeName) {
        // The guard leaves placeName out; only the VENUES_INVITE case reads it.
        if (context == null || type == null || userName == null) {
            return "";
        }
        switch (type) {
            case LIVE_TOGETHER:
                return context.getString(R.string.interactivity_move_in_with_companion, userName);
            case FIRST_KISS:
                return context.getString(R.string.interactivity_first_kiss_with_companion, userName);
            case LONG_HUG:
                return context.getString(R.string.interactivity_long_hug_with_companion, userName);
            case CROSS_LINE:
                return context.getString(R.string.interactivity_cross_line_with_companion, userName);
            case CONFESSION:
                return context.getString(R.string.interactivity_go_steady_with_companion, userName);
            case PINKY_PACT:
                return context.getString(R.string.interactivity_pinky_pact_with_companion, userName);
            case HOLD_HANDS:
                return context.getString(R.string.interactivity_hold_hands_with_companion, userName);
            case HUG:
                return context.getString(R.string.interactivity_embrace_companion, userName);
            case KISS:
                return context.getString(R.string.interactivity_kiss_companion, userName);
            case SECRET_HANDSHAKE:
                return context.getString(R.string.interactivity_secret_handshake_with_companion, userName);
            case SEX:
                return context.getString(R.string.interactivity_make_out_with_companion, userName);
            case PHOTO:
                return context.getString(R.string.interactivity_celebrate_with_companion, userName);
            case CELEBRATE_CHILD:
                return context.getString(R.string.interactivity_adopt_child_with_companion, userName);
            case DATE:
                return context.getString(R.string.interactivity_go_out_with_companion, userName);
            case CHILL:
                return context.getString(R.string.interactivity_chill_with_companion, userName);
            case TOUGH_TALK:
                return context.getString(R.string.interactivity_tough_talk_with_companion, userName);
            case INVITE:
                return context.getString(R.string.interactivity_invite_companion, userName);
            case BE_SEEN:
                return context.getString(R.string.interactivity_be_seen_begin);
            case MARRY:
                return context.getString(R.string.interactivity_get_married, userName);
            case TAKE_VOW:
                return context.getString(R.string.interactivity_take_vow_with, userName);
            case FOREVER_SHIP:
                return context.getString(R.string.interactivity_everbind_with, userName);
            case CONSUME_ITEMS:
                return context.getString(R.string.interactivity_treat_food_or_drink, userName);
            // SEND_GIFT falls through to GIFT, so both produce the same text.
            case SEND_GIFT:
            case GIFT:
                return context.getString(R.string.interactivity_give_gift, userName);
            //百科相册尝试 ->【OPEN_ALBUM】
            case OPEN_ALBUM:
                return context.getString(R.string.interactivity_open_album, userName);
            // 更多照片数量 -> 【MORE_PHOTO】
            //自定义解锁中 -> 【GET_CUSTOM】
            case GET_CUSTOM:
            case MORE_PHOTO:
                return context.getString(R.string.interactivity_get_custom_active, userName);
            //选中百科地点（背景）-> 【LOCATION_DECORATE】
            case LOCATION_DECORATE:
                return context.getString(R.string.interactivity_location_decorate, userName);
            case MYSTERY_IMAGE:
                return context.getString(R.string.interactivity_mystery_image_accept, userName);
            // All three outfit types produce the same text.
            case OUTFIT:
            case MY_OUTFIT:
            case OTHER_OUTFIT:
                return context.getString(R.string.interactivity_get_outfits, userName);
            case TEAMS:
                return context.getString(R.string.interactivity_recruit_with_name, userName);
            case VENUES_INVITE:
                // The only case with two format arguments: userName first, then placeName.
                return context.getString(R.string.chat_venues_invite, userName, placeName);
            case CAPTURE_MOMENT:
                // CAPTURE_MOMENT and COPARENT read resources without passing userName.
                return context.getString(R.string.capture_moment);
            case COPARENT:
                return context.getString(R.string.interactivity_coparent_with);
            default:
                return "";
        }
    }

    /**
     * Takes no name. Returns a fixed message for each type, read from resources except for MARRY
     * and FOREVER_SHIP, whose English text is written inline. BE_SEEN and any type not listed give
     * an empty string.
     */
    public static String getShowTitleWithKeyWordOverLevel(Context context, ChatInteractiveType type) {
        if (context == null || type == null) {
            return "";
        }

        switch (type) {
            case LIVE_TOGETHER:
                return context.getString(R.string.approaches_move_in);
            case FIRST_KISS:
                return context.getString(R.string.approaches_first_kiss);
            case LONG_HUG:
                return context.getString(R.string.approaches_long_hug);
            case CROSS_LINE:
                return context.getString(R.string.approaches_cross_line);
            case CONFESSION:
                return context.getString(R.string.approaches_go_steady);
            case PINKY_PACT:
                return context.getString(R.string.approaches_pinky_pact);
            case HOLD_HANDS:
                return context.getString(R.string.approaches_holdhand);
            case HUG:
                return context.getString(R.string.approaches_hug);
            case KISS:
                return context.getString(R.string.approaches_kiss);
            case SECRET_HANDSHAKE:
                return context.getString(R.string.approaches_secret_handshake);
            case SEX:
                return context.getString(R.string.approaches_makeout);
            case PHOTO:
                return context.getString(R.string.approaches_photo_album);
            case CELEBRATE_CHILD:
                return context.getString(R.string.approaches_adopt);
            case DATE:
                return context.getString(R.string.approaches_date);
            case CHILL:
                return context.getString(R.string.approaches_chill);
            case TOUGH_TALK:
                return context.getString(R.string.approaches_tough_talk);
            case INVITE:
                return context.getString(R.string.approaches_invite);
            case BE_SEEN:
                return "";
            case MARRY:
                return "You can only marry when your relationship approaches marriage.";
            case TAKE_VOW:
                return context.getString(R.string.approaches_take_vow);
            case FOREVER_SHIP:
                return "You can only everbind when your relationship approaches forevership.";
            // Both custom decorate types return the same approaches_custom text.
            case CUSTOM_OUTFIT_DECORATE:
                return context.getString(R.string.approaches_custom);
            case CUSTOM_LOCATION_DECORATE:
                return context.getString(R.string.approaches_custom);
            case COPARENT:
                // COPARENT reuses the raise_baby_limit_toast resource.
                return context.getString(R.string.raise_baby_limit_toast);
            default:
                return "";
        }
    }

    /**
     * 根据互动通知的视频动作类型，返回可读的动作名称
     */
    public static String interactionVideoActionName(NotificationSocialInteractive interactive) {
        // Reads the notification's video action type and passes it to the String overload.
        return interactionVideoActionName(interactive.getVideoActionType());
    }

    /**
     * Calls equals on each server key, so a null or unknown type falls through to "interacting".
     * Only HUG and KISS get their own words.
     */
    public static String interactionVideoActionName(String type) {
        if (ChatInteractiveType.HUG.getServerKey().equals(type)) {
            return "hugging";
        }
        if (ChatInteractiveType.KISS.getServerKey().equals(type)) {
            return "kissing";
        }
        // 其他类型统一使用通用名称
        return "interacting";
    }
}
