/*
 * Placeholder ChatInfoProvider that answers every query with an empty string, a 0L id or null, and
 * whose reset does nothing.
 */
package ai.enjoy.business.chat.widget;

import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.user.CompanionTypeEnum;

public class EmptyChatInfoProvider implements ChatInfoProvider {

    /**
     * Creates a new instance on every call; no instance is shared.
     */
    public static ChatInfoProvider instance() {
        return new EmptyChatInfoProvider();
    }

    @Override
    public String getConversationId() {
        return "";
    }

    @Override
    public String getSessionId() {
        return "";
    }

    @Override
    public Long targetUserId() {
        return 0L;
    }

    @Override
    public String targetUserName() {
        return "";
    }

    @Override
    public String targetUserAvatar() {
        return "";
    }

    @Override
    public UserTypeEnum targetUserType() {
        return null;
    }

    @Override
    public CompanionTypeEnum targetCompanionType() {
        return null;
    }

    @Override
    public String getImageStyle() {
        return "";
    }

    @Override
    public Long getGroupId() {
        return 0L;
    }

    @Override
    public UserCompanionVO getCompanionVO() {
        return null;
    }

    /**
     * Has nothing to clear, since the class keeps no fields.
     */
    @Override
    public void reset() {

    }
}
