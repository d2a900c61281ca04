/*
 * Queries a place page answers about its own state: whether a companion is present, the chat type,
 * whether an entry or exit request is in progress, and whether the room's companion slots are
 * full.
 */
package ai.enjoy.pages.presenters;

import ai.enjoy.business.chat.reality.invite.enums.SocialInChatType;

public interface PlaceUIStatusProvider {

    boolean isCompanionAlreadyExist(Long locationCompanionUserId);

    SocialInChatType inChatType();

    /**
     * 标识当前是否正在处理进场或退场请求
     */
    boolean isInteractionBusy();

    /**
     * 房间相关对的数量是否已经满员
     */
    boolean isRoomCompanionFull();
}
