/*
 * Static helpers that copy a new relation line onto the chat target's companion data. When the
 * target is a real user in a group chat, they also broadcast it through
 * RealitySocialChatController. applyFinishRelationLine unwraps a completeInteractivity response
 * and always requests the broadcast. Null inputs make both methods return without effect.
 */
package ai.enjoy.business.chat;

import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.net.api.common.RelationLineEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.interactivity.CompleteInteractivityRespVO;

/**
 * RelationLine 同步相关的共享辅助方法。
 */
public final class RelationLineSyncHelper {

    private RelationLineSyncHelper() {
    }

    /**
     * 将 completeInteractivity 响应中携带的关系线应用到聊天目标对象上，并在必要时广播关系线变更。
     */
    public static void applyFinishRelationLine(ChatInfoProvider chatInfoProvider, CompleteInteractivityRespVO respVO) {
        if (respVO == null || respVO.getRelationLine() == null) {
            return;
        }
        applyRelationLine(chatInfoProvider, respVO.getRelationLine(), true);
    }

    /**
     * 更新目标用户的关系线，并在目标为普通（真人）用户时按需广播。
     *
     * @param broadcastToSeedUser 是否广播关系线变更消息
     */
    public static void applyRelationLine(ChatInfoProvider chatInfoProvider, RelationLineEnum relationLine, boolean broadcastToSeedUser) {
        if (chatInfoProvider == null || relationLine == null) {
            return;
        }

        // 更新目标玩伴的 RelationLine
        UserCompanionVO companionVO = chatInfoProvider.getCompanionVO();
        if (companionVO != null) {
            companionVO.setRelationLine(relationLine);
        }

        // 仅对普通（真人）用户且存在群组时广播
        if (broadcastToSeedUser && UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType())
                && chatInfoProvider.getGroupId() != null) {
            RealitySocialChatController.broadcastRelationLineChangeMessage(chatInfoProvider.getGroupId(), relationLine);
        }
    }
}
