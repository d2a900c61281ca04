/*
 * Maps each notification type string to an enum constant and to the class used for its payload, or
 * to null when a type has no payload class. Incoming strings resolve through fromValue, which
 * scans the constants and falls back to UNKNOWN instead of throwing, so an unrecognized or missing
 * type never yields a null type. Several constants share one payload class, so only the constant
 * itself tells them apart. Callers should test hasParamsClass before using the class, because
 * UNKNOWN, CUSTOM_PUSH, the timeline types and several others carry null.
 */
package ai.enjoy.business.notification.base;

import ai.enjoy.business.notification.NotificationActivityTaskFinish;
import ai.enjoy.business.notification.NotificationAlbumUpdate;
import ai.enjoy.business.notification.NotificationCustomToast;
import ai.enjoy.business.notification.NotificationDatingData;
import ai.enjoy.business.notification.NotificationExpChange;
import ai.enjoy.business.notification.NotificationGroupAction;
import ai.enjoy.business.notification.NotificationGroupBegin;
import ai.enjoy.business.notification.NotificationGrowthImageFinish;
import ai.enjoy.business.notification.NotificationGrowthStageUp;
import ai.enjoy.business.notification.NotificationImage;
import ai.enjoy.business.notification.NotificationInAppToast;
import ai.enjoy.business.notification.NotificationLevelUp;
import ai.enjoy.business.notification.NotificationMakeoutData;
import ai.enjoy.business.notification.NotificationMoodChange;
import ai.enjoy.business.notification.NotificationNewPhotoGenerating;
import ai.enjoy.business.notification.NotificationNormalData;
import ai.enjoy.business.notification.NotificationPetExcreta;
import ai.enjoy.business.notification.NotificationRollEye;
import ai.enjoy.business.notification.NotificationSocialAction;
import ai.enjoy.business.notification.NotificationSocialInteractive;
import ai.enjoy.business.notification.NotificationSocialInvite;
import ai.enjoy.business.notification.NotificationStageUp;
import ai.enjoy.business.notification.NotificationSubscribeData;
import ai.enjoy.business.notification.NotificationTeamOut;
import ai.enjoy.business.notification.NotificationUgcCharacterCompleted;
import ai.enjoy.business.notification.NotificationVisitHome;

/**
 * Each constant's value string matches its constant name, but value is kept in its own field, so
 * renaming a constant does not change the string matched or printed.
 */
public enum NotificationType {
    /**
     * The first argument is the exact wire string fromValue compares against. The second is the
     * payload class, or null for a type without one.
     */
    INTERACTIVITY_INFORM("INTERACTIVITY_INFORM", NotificationNormalData.class),
    RELATION_LEVEL_UPGRADE("RELATION_LEVEL_UPGRADE", NotificationLevelUp.class),
    RELATION_STEP_UPGRADE("RELATION_STEP_UPGRADE", NotificationStageUp.class),
    COMPANION_GROWTH_STAGE_UPGRADE("COMPANION_GROWTH_STAGE_UPGRADE", NotificationGrowthStageUp.class),
    RELATION_EXP_UPGRADE("RELATION_EXP_UPGRADE", NotificationExpChange.class),
    COMPANION_GROWTH_IMAGE_FINISH("COMPANION_GROWTH_IMAGE_FINISH", NotificationGrowthImageFinish.class),
    //语音通知
    INTERACTIVITY_MESSAGE("INTERACTIVITY_MESSAGE", NotificationRollEye.class), // 跟翻白眼的业务数据一样
    /**
     * This constant shares NotificationRollEye with INTERACTIVITY_MESSAGE, so getParamsClass
     * returns the same class for both.
     */
    INTERACTIVITY_MESSAGES("INTERACTIVITY_MESSAGES", NotificationRollEye.class),
    //订阅事件
    SUBSCRIPTION_REQUIRED("SUBSCRIPTION_REQUIRED", NotificationSubscribeData.class),
    SUBSCRIPTION_EXPIRED("SUBSCRIPTION_EXPIRED", NotificationSubscribeData.class),
    //照片通知
    PHOTO_NEW("PHOTO_NEW", NotificationAlbumUpdate.class),
    ALBUM_PHOTO_SUCCESS("ALBUM_PHOTO_SUCCESS", NotificationAlbumUpdate.class),
    ALBUM_PHOTO_FAILED("ALBUM_PHOTO_FAILED", NotificationAlbumUpdate.class),
    USER_SOCIAL_PUBLIC_PHOTO_COMPLETED_PUSH("USER_SOCIAL_PUBLIC_PHOTO_COMPLETED_PUSH", NotificationAlbumUpdate.class),
    DEMAND_PHOTO_SUCCESS("DEMAND_PHOTO_SUCCESS", NotificationAlbumUpdate.class),
    DEMAND_PHOTO_FAILED("DEMAND_PHOTO_FAILED", NotificationAlbumUpdate.class),
    // ai 图片
    COMPANION_EXPRESSION_SWITCH("COMPANION_EXPRESSION_SWITCH", NotificationImage.class),
    CHANGE_BODY_IMAGE("CHANGE_BODY_IMAGE", NotificationImage.class),
    OUTFIT("OUTFIT", NotificationImage.class), // 换衣成功
    OUTFIT_FAIL("OUTFIT_FAIL", NotificationImage.class),// 换衣失败
    //mood 和浮层
    MOOD_CHANGE("MOOD_CHANGE", NotificationMoodChange.class),
    MOOD_CHANGE_MESSAGE("MOOD_CHANGE_MESSAGE", NotificationMoodChange.class),
    COMPANION_MOOD_UPDATE("COMPANION_MOOD_UPDATE", NotificationMoodChange.class),
    //群聊 ，聚会邀请
    GROUP_CHANGE("GROUP_CHANGE", NotificationGroupBegin.class),
    /**
     * Deprecated constants still resolve through fromValue; the annotation only causes compiler
     * warnings where Java code names them.
     */
    @Deprecated INIT_GROUP("INIT_GROUP", NotificationGroupBegin.class),
    @Deprecated INVITE_COMPANION("INVITE_COMPANION", NotificationGroupBegin.class),
    @Deprecated USER_LEAVE("USER_LEAVE", NotificationGroupBegin.class),
    @Deprecated COMPANION_LEAVE("COMPANION_LEAVE", NotificationGroupBegin.class),
    @Deprecated INVITE_USER("INVITE_USER", NotificationGroupBegin.class),
    LIVE_GROUP_INVITE_PUSH("LIVE_GROUP_INVITE_PUSH", NotificationGroupBegin.class),
    //下班
    TEAM_QUIT("TEAM_QUIT", NotificationTeamOut.class),
    TEAM_OPERATION_PUSH("TEAM_OPERATION_PUSH", NotificationTeamOut.class),
    //聊天推送
    SOCIAL_CHAT_INTERACTIVE("SOCIAL_CHAT_INTERACTIVE", NotificationSocialInteractive.class), // 好友聊天通知
    //社交相关-- 邀请，发起组局，LIVE_GROUP_INVITE：展示邀请入团；LIVE_GROUP_INVITE_PUSH：不展示邀请入团
    USER_SOCIAL_INVITE("USER_SOCIAL_INVITE", NotificationSocialInvite.class),
    LIVE_GROUP_INVITE("LIVE_GROUP_INVITE", NotificationSocialInvite.class),
    /**
     * Unlike USER_SOCIAL_INVITE and LIVE_GROUP_INVITE, which use NotificationSocialInvite, this
     * deprecated constant maps to NotificationSocialInteractive.
     */
    @Deprecated USER_SOCIAL_INVITE_PUSH("USER_SOCIAL_INVITE_PUSH", NotificationSocialInteractive.class),
    SOCIAL_ACCEPT_INVITE("SOCIAL_ACCEPT_INVITE", NotificationSocialAction.class),//接受邀请后的推送
    SOCIAL_REJECT_INVITE("SOCIAL_REJECT_INVITE", NotificationSocialAction.class),//拒绝邀请后的推送
    SOCIAL_AURO_INVITE("SOCIAL_AURO_INVITE", NotificationSocialAction.class),//过期没人响应社交邀请
    RELATIONLINE_CHANGE("RELATIONLINE_CHANGE", NotificationSocialAction.class),//聊天过程中每日亲密度变化
    SOCIAL_USER_LEAVE("SOCIAL_USER_LEAVE", NotificationSocialAction.class),//客人和聊天者客人主动退出
    SOCIAL_ACCEPT_GROUP("SOCIAL_ACCEPT_GROUP", NotificationSocialAction.class),//同意加入群聊后接受集合
    MINUTE_LEAVE("MINUTE_LEAVE", NotificationSocialAction.class),
    MINUTE_BACK("MINUTE_BACK", NotificationSocialAction.class),

    //新群聊
    GROUP_STATUS_JOIN("GROUP_STATUS_JOIN", NotificationGroupAction.class),//加入
    GROUP_STATUS_TEMP_LEAVE("GROUP_STATUS_TEMP_LEAVE", NotificationGroupAction.class),//临时退出
    GROUP_STATUS_TEMP_ENTER("GROUP_STATUS_TEMP_ENTER", NotificationGroupAction.class),//重新进入
    GROUP_STATUS_PERMANENT_LEAVE("GROUP_STATUS_PERMANENT_LEAVE", NotificationGroupAction.class),//永久退出
    GROUP_STATUS_KEYBOARD("GROUP_STATUS_KEYBOARD", NotificationGroupAction.class),//键盘事件
    GROUP_STATUS_FINISH("GROUP_STATUS_FINISH", NotificationGroupAction.class),//聚会结束

    //亲热
    MAKEOUT_INVITE("MAKEOUT_INVITE", NotificationMakeoutData.class),
    MAKEOUT_START("MAKEOUT_START", NotificationMakeoutData.class),
    //约会
    DATING_INVITE("DATING_INVITE", NotificationDatingData.class),
    DATING_START("DATING_START", NotificationDatingData.class),
    VISIT_HOME("VISIT_HOME", NotificationVisitHome.class),
    //便便
    PET_EXCRETA("PET_EXCRETA", NotificationPetExcreta.class),
    //输入框下方通知
    CUSTOM("CUSTOM", NotificationCustomToast.class),
    //浮窗通知
    CUSTOM_TOAST("CUSTOM_TOAST", NotificationCustomToast.class),
    //系统推送
    CUSTOM_PUSH("CUSTOM_PUSH", null),// 外面不要用， 只供系统推送边界使用
    ACTIVITY_TASK_FINISH("ACTIVITY_TASK_FINISH", NotificationActivityTaskFinish.class), // 周常任务完成
    /**
     * This and the next three constants also have null payload classes, so their notifications
     * carry only the type.
     */
    ITEMS_SELL_COMPLETED("ITEMS_SELL_COMPLETED", null),
    USER_INVITE_SUCCESS("USER_INVITE_SUCCESS", null),
    CAPCHAT_USER_INVITE_SUCCESS("CAPCHAT_USER_INVITE_SUCCESS", null),
    ADD_INVITE_NUMBER("ADD_INVITE_NUMBER", null),

    // 后台业务
    LOCATION_DECORATE_FINISH("LOCATION_DECORATE_FINISH", NotificationInAppToast.class), // 场景装饰完成
    LOCATION_CUSTOMIZE_FINISH("LOCATION_CUSTOMIZE_FINISH",NotificationInAppToast.class), // 场景改造完成

    UGC_CHARACTER_COMPLETED("UGC_CHARACTER_COMPLETED", NotificationUgcCharacterCompleted.class),
    UGC_TASK_FAILED("UGC_TASK_FAILED", NotificationInAppToast.class),

    NEW_PHOTO_GENERATING("NEW_PHOTO_GENERATING", NotificationNewPhotoGenerating.class), // 发起照片合成任务
    /**
     * This type has a null payload class, so only the type itself is carried.
     */
    COMPANION_FLIRTATION_GREETING("COMPANION_FLIRTATION_GREETING", null), // companion派发“抱抱”任务

    // timeline
    FEED_REPLY("FEED_REPLY", null), // timeline评论
    FEED_LIKED("FEED_LIKED",null), // timeline点赞
    FEED_OFFLINE("FEED_OFFLINE",null),

    CREATOR_UPDATES_STORY_TEMPLATE("CREATOR_UPDATES_STORY_TEMPLATE",null), //创作者对剧情进行了迭代开发
    UNLINK_SUB_LOCATION("UNLINK_SUB_LOCATION",null),
    CREATE_SUB_LOCATION("CREATE_SUB_LOCATION",null),
    CREATE_CUSTOM_FROM_TEMPLATE("CREATE_CUSTOM_FROM_TEMPLATE",null), // 模板灵感

    // 标记为服务器端未知的类型
    UNKNOWN("UNKNOWN", null);

    private final String value;
    /**
     * The payload class may be null; see hasParamsClass.
     */
    private final Class<?> paramsClass;

    NotificationType(String value, Class<?> paramsClass) {
        this.value = value;
        this.paramsClass = paramsClass;
    }

    public String getValue() {
        return value;
    }

    public Class<?> getParamsClass() {
        return paramsClass;
    }

    // 根据 value 字符串返回对应的 NotificationType
    public static NotificationType fromValue(String value) {
        // Returns early on null. The loop alone would also end in UNKNOWN, since equals(null) is
        // always false for a non-null value.
        if (value == null) {
            return UNKNOWN;
        }
        // values() builds a new array on every call, and the scan is linear over all constants.
        // The first match wins, and each value here is distinct.
        for (NotificationType type : NotificationType.values()) {
            // The match is exact and case-sensitive: "OUTFIT" gives OUTFIT, while "outfit" or "
            // OUTFIT" falls through to UNKNOWN.
            if (type.value.equals(value)) {
                return type;
            }
        }
        return UNKNOWN; // 如果没有找到，将未识别的类型标记为 UNKNOWN
    }

    /**
     * This is true only for the UNKNOWN constant, which covers both null input and unmatched
     * strings passed to fromValue.
     */
    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    /**
     * This is false for UNKNOWN, for CUSTOM_PUSH and for every other constant built with a null
     * class.
     */
    public boolean hasParamsClass() {
        return paramsClass != null;
    }

    @Override
    public String toString() {
        return value;
    }
}
