package ai.enjoy.net.api.common;

/**
 * Each SWITCH_OFF_AND_* value combines switch-off with one other reason, so a single value reports
 * both.
 */
public enum UserSocialInviteReasonEnum {
    AVATAR_NOT_EXIST, // Avatar 缺失
    AVATAR_INIT, // Avatar 初始化状态
    AVATAR_PROGRESS, // Avatar 生成中
    AVATAR_FINISH, // Avatar 生成成功
    AVATAR_FAILED, // Avatar 生成失败
    STAND_UNCOMPLETED, // 未生成结束的陪伴
    SELF_USER_SOCIAL_SWITCH_OFF, // 用户主动关闭
    SWITCH_OFF_AND_UNCOMPLETED, // 同时 UNCOMPLETED 和 SWITCH_OFF
    SWITCH_OFF_AND_AVATAR_NOT_EXIST, // 同时 AVATAR_NOT_EXIST 和 SWITCH_OFF
    SWITCH_OFF_AND_AVATAR_NOT_FINALIZE, // 同时 AVATAR_NOT_FINALIZE 和 SWITCH_OFF
    CAN_ONLY_CHATTING_IN_GROUP, // 只能在群聊中聊天
    RECEIVER_USER_SOCIAL_SWITCH_OFF, // 对接用户已关闭
    BUSY, // 忙碌
    WAITING, // Waiting = 排队中
    READY, // Ready = 准备接收
    READY_WITH_AUTO_PILOT,
    RELATION_RESTRICTED, // 状态受限，无法发送消息
    SUBSCRIPTION_EXPIRE, // 订阅过期，无法发送消息
    GROUP_HAS_ENDED; // 群组已经结束，无法邀请进群
}
