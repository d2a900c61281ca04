/*
 * Names the kinds of notification as enum constants, each with a fixed rewind flag set through the
 * constructor. Callers turn a type string back into a constant with fromString, which returns null
 * instead of throwing when nothing matches. Deprecated constants remain in the enum, so their old
 * names still resolve and still compare equal in switches. Declaration order fixes ordinal() and
 * the order of values(), so inserting a constant mid-list shifts the ordinals of every constant
 * after it.
 */
package ai.enjoy.net.api.infrastructure;

/**
 * Type of notification
 *
 */
public enum NotificationTypeEnum {
    /**
     * 伴侣回家/出门
     */
    VISIT_HOME(false),
    /**
     * 回家/出门消息过期
     */
    VISIT_HOME_TIMEOUT(false),
    /**
     * 无通知内容，位于顶部，触发互动
     */
    INTERACTIVITY_INFORM(false),
    /**
     * 无通知内容，位于底部，触发互动
     *
     * @deprecated 调用 INTERACTIVITY_MESSAGES
     */
    @Deprecated
    INTERACTIVITY_MESSAGE(false),
    /**
     * 触发连续互动
     */
    INTERACTIVITY_MESSAGES(false),
    /**
     * 触发连续互动（缓存未被处理的消息推送到前端），可用于多端主动互动
     */
    INTERACTIVITY_MESSAGES_PUSH(false),
    /**
     * 关系等级升级
     */
    RELATION_LEVEL_UPGRADE(false),
    /**
     * 关系阶段升级
     */
    RELATION_STEP_UPGRADE(false),
    /**
     * 关系经验升级
     */
    RELATION_EXP_UPGRADE(false),
    /**
     * 培养接收赠送
     */
    CULTIVATION_RECEIVE_GIFTED(false),
    /**
     * 宠物头：感叹号
     */
    PET_HEAD_EXCLAMATION_MARK(false),
    /**
     * 宠物头：感叹号，通知伴侣缓存推送
     */
    PET_HEAD_EXCLAMATION_MARK_PUSH(false),
    /**
     * 宠物头：金币
     */
    PET_HEAD_GOLD_COIN(false),
    /**
     * 宠物头：心
     */
    PET_HEAD_LOVE(false),
    /**
     * 物品出售完成
     */
    ITEMS_SELL_COMPLETED(true),
    /**
     * 邀请新用户注册
     */
    USER_INVITE_SUCCESS(false),
    /**
     * 每日签到（断签）
     * 红点，点开通知消息列表
     */
    @Deprecated
    LOGIN_REWARD_PUSH(false),

    /**
     * 咖啡店有新顾客报到
     */
    @Deprecated
    COFFEE_SHOP_NEWCOMER_PUSH(false),

    /**
     * 酒吧新人报到推送
     */
    @Deprecated
    BAR_NEWCOMER_PUSH(false),
    /**
     * 抽卡
     */
    LUCKY_DAY(false),
    /**
     * 伴侣离开
     */
    COMPANION_LEAVE(false),
    /**
     * 宠物拉便
     */
    PET_EXCRETA(true),
    /**
     * 新功能，红点，点开通知消息列表
     */
    NEW_FEATURE(false),
    /**
     * 新增伴侣表情
     */
    COMPANION_EXPRESSION_SWITCH(false),
    /**
     * 新增照片
     */
    PHOTO_NEW(false),
    /**
     * 定时任务，在前端加伴侣，不走系统通知
     */
    ADDED_STRANGE_COMPANION(false),
    /**
     * 酒吧开张
     */
    BAR_OPEN_PUSH(false),

    /**
     * ugc角色连接成功
     */
    UGC_COMPANION_CONNECTED(false),
    /**
     * ugc角色完成创建
     */
    UGC_CHARACTER_COMPLETED(false),
    /**
     * ugc任务失败
     */
    UGC_TASK_FAILED(false),
    /**
     * 进入Billing宽限期
     */
    BILLING_GRACE(false),
    /**
     * 邀请新用户注册
     */
    CAPCHAT_USER_INVITE_SUCCESS(false),

    /**
     * CAPCHAT_NO_RESPONSE is a constant distinct from CAPCHAT_USER_INVITE_SUCCESS just above it. A
     * lookup must use its full exact name.
     */
    CAPCHAT_NO_RESPONSE(false),
    /**
     * 新增伴侣表情
     */
    COMPANION_EXPRESSION_NEW(false),

    /**
     * 照片请求成功
     */
    DEMAND_PHOTO_SUCCESS(false),

    /**
     * 照片请求失败
     */
    DEMAND_PHOTO_FAILED(false),

    /**
     * 完成邀请，增加邀请码次数
     */
    ADD_INVITE_NUMBER(false),

    /**
     * 完成邀请注册,我与好友的连接数+1
     */
    CONNECTION_INCR(false),

    /**
     * 相册选图成功
     */
    ALBUM_PHOTO_SUCCESS(false),

    /**
     * 相册选图失败
     */
    ALBUM_PHOTO_FAILED(false),

    /**
     * 角色发起消息
     */
    COMPANION_INITIATED_MESSAGE(false),

    /**
     * CUSTOM_TOAST, CUSTOM_PUSH and CUSTOM differ only by name. Matching in fromString is on the
     * whole name, not a prefix, so "CUSTOM" returns CUSTOM and never either of the longer two.
     */
    CUSTOM_TOAST(false),
    CUSTOM_PUSH(false),
    CUSTOM(false),
    /**
     * 群结束
     */
    GROUP_STATUS_FINISH(false),
    /**
     * 加入群
     */
    GROUP_STATUS_JOIN(false),
    /**
     * 暂离群
     */
    GROUP_STATUS_TEMP_LEAVE(false),
    /**
     * 重新进入群
     */
    GROUP_STATUS_TEMP_ENTER(false),
    /**
     * 永久离开群
     */
    GROUP_STATUS_PERMANENT_LEAVE(false),
    /**
     * 装修资源完成
     */
    LOCATION_DECORATE_FINISH(false),
    LOCATION_CUSTOMIZE_FINISH(false),

    MYSTERY_BOX_PUSH(false),
    /**
     * 相片动作任务完成
     */
    OUTFIT(false),
    /**
     * 相片动作任务失败
     */
    OUTFIT_FAIL(false),
    /**
     * 服饰切换完成
     */
    OUTFIT_USE(false),
    /**
     * 活动任务完成
     */
    ACTIVITY_TASK_FINISH(false),

    /**
     * 墙头草退出队伍后通知原队伍中的其他角色
     */
    TEAM_QUIT(false),

    /**
     * 生成中照片生成完成
     */
    NEW_PHOTO_GENERATING(false),
    /**
     * 几天不活跃通知
     */
    DAYS_INACTIVE_SHORT_PERIOD(false),
    /**
     * DAYS_INACTIVE_MIDDLE_PERIOD and DAYS_INACTIVE_LONG_PERIOD pass rewind false, the same as
     * DAYS_INACTIVE_SHORT_PERIOD. Each one has its own ordinal and name.
     */
    DAYS_INACTIVE_MIDDLE_PERIOD(false),
    DAYS_INACTIVE_LONG_PERIOD(false),
    /**
     * 群变化动效
     */
    GROUP_CHANGE(false),

    /**
     * 跳转到指定下载地址的系统公告
     */
    SYSTEM_ANNOUNCEMENT(false),

    /**
     * 美搭邀约
     */
    USER_SOCIAL_INVITE(false),
    /**
     * LIVE_GROUP_INVITE and the two _PUSH constants after it are separate values. Holding
     * USER_SOCIAL_INVITE does not match USER_SOCIAL_INVITE_PUSH in an equality or switch check.
     */
    LIVE_GROUP_INVITE(false),
    USER_SOCIAL_INVITE_PUSH(false),
    LIVE_GROUP_INVITE_PUSH(false),
    /**
     * 美搭自驾提醒
     */
    USER_SOCIAL_AUTOPILOT_NOTE(false),

    /**
     * 照片视频请求成功提醒
     */
    DEMAND_PHOTO_NOTE(false),
    OUTFIT_NOTE(false),
    DEMAND_VIDEO_NOTE(false),
    HOME_MESSAGE_NOTE(false),

    /**
     * 美搭公开照完成
     */
    USER_SOCIAL_PUBLIC_PHOTO_COMPLETED_PUSH(false),

    /**
     * 接收礼物
     */
    RECEIVED_GIFT(false),
    /**
     * 组队操作
     */
    TEAM_OPERATION_PUSH(false),
    /**
     * 组队忠诚度危机
     */
    TEAM_LOYALTY_CRISIS(false),

    /**
     * social mode 群内聊天
     */
    SOCIAL_CHAT_INTERACTIVE(false),
    /**
     * 应用商店内用户core pillar stage
     */
    APP_USAGE_STAGE(true),
    /**
     * 用户访问居家触发伴侣调情问候
     */
    COMPANION_FLIRTATION_GREETING(false),

    /**
     * FEED_REPLY, FEED_LIKED and FEED_OFFLINE pass rewind false like their neighbours.
     */
    FEED_REPLY(false),

    FEED_LIKED(false),
    FEED_OFFLINE(false),

    CREATOR_UPDATES_STORY_TEMPLATE(false),

    /**
     * 解绑卫星地点
     */
    UNLINK_SUB_LOCATION(false),

    /**
     * 插入卫星地点
     */
    CREATE_SUB_LOCATION(false),
    /**
     * 创建自定义内容
     */
    CREATE_CUSTOM_FROM_TEMPLATE(false);

    /**
     * notification 是否支持通过 rewind 回放的方式重试
     */
    private final boolean rewind;

    /**
     * Every constant passes its rewind flag here. Only ITEMS_SELL_COMPLETED, PET_EXCRETA and
     * APP_USAGE_STAGE pass true. The field is final, so the flag cannot change at run time.
     */
    NotificationTypeEnum(boolean rewind) {
        this.rewind = rewind;
    }

    /**
     * Scans values() in declaration order and compares each name() exactly and case-sensitively.
     * For example, "PET_EXCRETA" returns PET_EXCRETA, while "pet_excreta" or " PET_EXCRETA"
     * matches nothing.
     */
    public static NotificationTypeEnum fromString(String value) {
        for (NotificationTypeEnum i : values()) {
            if (i.name().equals(value)) {
                return i;
            }
        }
        // Unknown or null input ends here with null, not with the exception that valueOf throws.
        // Callers must therefore null-check the result before using it.
        return null;
    }
}
