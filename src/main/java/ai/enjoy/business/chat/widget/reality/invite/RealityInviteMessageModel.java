package ai.enjoy.business.chat.widget.reality.invite;

import ai.enjoy.business.chat.reality.invite.enums.SocialInChatType;
import ai.enjoy.business.notification.NotificationSocialInvite;

import androidx.annotation.NonNull;

/**
 * Reality invite message entity, extending {@link NotificationSocialInvite}
 * with the chat type of the page it is shown on.
 */
public final class RealityInviteMessageModel extends NotificationSocialInvite {

    /** Group type of a Reality live group. */
    public static final String GROUP_TYPE_LIVE_GROUP = "liveGroup";

    /**
     * A new or converted model starts outside the chat scene until setInChatType is called.
     */
    private SocialInChatType inChatType = SocialInChatType.NONE;

    /**
     * Convert a social invite notification to a displayable model.
     */
    public static RealityInviteMessageModel from(@NonNull NotificationSocialInvite src) {
        // Returns the same instance, so its inChatType is kept and later changes affect the
        // caller's object.
        if (src instanceof RealityInviteMessageModel) {
            return (RealityInviteMessageModel) src;
        }
        // A plain notification has no chat type, so the copy keeps NONE.
        RealityInviteMessageModel dst = new RealityInviteMessageModel();
        dst.setNotificationType(src.getNotificationType());
        dst.setBaseNotificationId(src.getBaseNotificationId());

        dst.setLocationId(src.getLocationId());
        dst.setLocationName(src.getLocationName());
        dst.setLocationUrl(src.getLocationUrl());
        dst.setLocationType(src.getLocationType());

        dst.setUserId(src.getUserId());
        dst.setGroupId(src.getGroupId());
        dst.setGivenName(src.getGivenName());
        dst.setFamilyName(src.getFamilyName());
        dst.setAvatarUrl(src.getAvatarUrl());

        dst.setInviteTime(src.getInviteTime());
        dst.setAutopilot(src.getAutopilot());

        dst.setRoomId(src.getRoomId());
        dst.setUserLocationId(src.getUserLocationId());
        dst.setGroupType(src.getGroupType());
        dst.setForce(src.getForce());
        return dst;
    }

    /** Whether it is a Reality live group. */
    public boolean isLiveGroup() {
        // With the constant on the left, a null groupType gives false.
        return GROUP_TYPE_LIVE_GROUP.equals(groupType);
    }

    /** Whether it is force added group (non-null true). */
    public boolean isForceJoin() {
        // Both a null and a false value count as not forced.
        return Boolean.TRUE.equals(force);
    }

    /** Whether the inviter's autopilot is on. */
    public boolean isInviterAutopilotOn() {
        // A null autopilot value counts as off.
        return Boolean.TRUE.equals(autopilot);
    }

    public boolean isInChatScene() {
        return inChatType == SocialInChatType.PRIVATE_CHAT || inChatType == SocialInChatType.GROUP_CHAT;
    }

    public String getDisplayName() {
        StringBuilder sb = new StringBuilder();
        // Null or empty parts are skipped. For example "Ann" and "Lee" give "Ann Lee", only "Lee"
        // gives "Lee", and neither gives "".
        if (givenName != null && !givenName.isEmpty()) sb.append(givenName);
        if (familyName != null && !familyName.isEmpty()) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(familyName);
        }
        return sb.toString();
    }

    public SocialInChatType getInChatType() { return inChatType; }
    public void setInChatType(SocialInChatType inChatType) { this.inChatType = inChatType; }
}
