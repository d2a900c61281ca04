/*
 * Immutable, serializable snapshot of one picked member for the multi-person room. It holds the
 * user id, the avatar URL and a flag telling whether the member is a companion. All three are
 * fixed at construction and only read back afterwards.
 */
package ai.enjoy.business.chat.groupchat.initpage;

import java.io.Serializable;

/**
 * 多人房选中的伴侣快照：只保存 userId、头像地址以及是否为伴侣。
 */
public class GroupChatInitPickedCompanion implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long userId;
    private final String avatarUrl;
    private final boolean companion;

    public GroupChatInitPickedCompanion(long userId, String avatarUrl, boolean companion) {
        this.userId = userId;
        this.avatarUrl = avatarUrl;
        this.companion = companion;
    }

    public long getUserId() { return userId; }
    public String getAvatarUrl() { return avatarUrl; }
    public boolean isCompanion() { return companion; }
}
