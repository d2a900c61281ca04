/*
 * Describes the chat currently on screen: its conversation, session and group ids, and its single
 * counterpart's id, type, name, avatar and companion data. It also carries autopilot flags, which
 * default to false. Its static helpers resolve per-user details; when the provider is a
 * GroupChatInfoProvider they look up the given user id, otherwise they ignore the id and return
 * the single target's data.
 */
package ai.enjoy.business.chat.widget;

import ai.enjoy.business.chat.groupchat.GroupChatInfoProvider;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.user.CompanionTypeEnum;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public interface ChatInfoProvider {
    String getConversationId();

    String getSessionId();

    Long targetUserId();

    UserTypeEnum targetUserType();

    CompanionTypeEnum targetCompanionType();

    String targetUserName();

    String targetUserAvatar();

    /**
     * All four autopilot flags are false unless an implementation overrides them.
     */
    default boolean getOwnAutopilot() {
        return false;
    }

    default boolean getOtherAutopilot() {
        return false;
    }

    default boolean getOwnPaidAutopilot() {
        return false;
    }

    default boolean getOtherPaidAutopilot() {
        return false;
    }

    String getImageStyle();

    UserCompanionVO getCompanionVO();

    void reset();

    Long getGroupId();

    /**
     * In a group chat the name is looked up by userId; in any other chat userId is ignored and the
     * single target's name is returned.
     */
    static String getCompatUserName(Long userId, ChatInfoProvider provider) {
        if (provider instanceof GroupChatInfoProvider) {
            return ((GroupChatInfoProvider) provider).getGroupUserName(userId);
        } else {
            return provider.targetUserName();
        }
    }

    static String getCompatUserAvatar(Long userId, ChatInfoProvider provider) {
        if (provider instanceof GroupChatInfoProvider) {
            return ((GroupChatInfoProvider) provider).getGroupUserAvatar(userId);
        } else {
            return provider.targetUserAvatar();
        }
    }

    /**
     * In a group chat this returns null for a user id the group does not know.
     */
    static UserTypeEnum getCompatUserType(Long userId, ChatInfoProvider provider) {
        if (provider instanceof GroupChatInfoProvider) {
            UserCompanionVO userInfo = ((GroupChatInfoProvider) provider).getGroupUser(userId);
            if (userInfo == null) {
                return null;
            }
            return userInfo.getUserType();
        } else {
            return provider.targetUserType();
        }
    }

    static UserCompanionVO getCompatUserInfo(Long userId, ChatInfoProvider provider) {
        if (provider instanceof GroupChatInfoProvider) {
            return ((GroupChatInfoProvider) provider).getGroupUser(userId);
        } else {
            return provider.getCompanionVO();
        }
    }

    /**
     * The list is copied before it is scanned, and a failure while copying returns null instead of
     * throwing. Only getUserId is compared, and the first non-null match wins; a null id, null
     * list or empty list gives null.
     */
    static UserCompanionVO findCompanionByUserId(List<UserCompanionVO> companions, Long userId) {
        if (userId == null || companions == null || companions.isEmpty()) {
            return null;
        }
        List<UserCompanionVO> snapshot;
        try {
            //遍历过程需要判断集合是否有修改，导致遍历异常。
            snapshot = new ArrayList<>(companions);
        } catch (Exception e) {
            return null;
        }
        for (UserCompanionVO companion : snapshot) {
            if (companion != null && userId.equals(companion.getUserId())) {
                return companion;
            }
        }
        return null;
    }

    /**
     * Looks up a companion by user id; it may return null when none is found.
     */
    public static interface CompanionGetter {
        @Nullable
        UserCompanionVO getCompanion(Long userId);
    }
}
