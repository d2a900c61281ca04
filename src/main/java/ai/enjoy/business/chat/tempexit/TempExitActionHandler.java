package ai.enjoy.business.chat.tempexit;

/**
 * 准出会话动作分发接口。
 * <p>实现者：{@code TempExitActionHandlerImpl}。
 */
public interface TempExitActionHandler {

    /** 点击会话格 → 重进对应场所 Activity。 */
    void onSessionReturnClick(TempExitChatSession session);

    /** 点击关闭按钮 → 清除单条会话。 */
    void onSessionCloseClick(TempExitChatSession session);

    /** 会话被淘汰时回调。 */
    void onSessionEvicted(TempExitChatSession session, TempExitEvictionReason reason);

}
