package ai.enjoy.business.chat.vo;

/**
 * 消息的状态
 */
public enum ChatInteractiveActionState {
    /**
     * 开启申请 or 被申请
     */
    apply,
    /**
     * 同意
     */
    agree,
    /**
     * 操作成功
     */
    success,
    /**
     * 操作失败
     */
    failer,
    /**
     * 发起者改变成功
     */
    selfChangeSuccess
}
