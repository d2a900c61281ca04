/*
 * Immutable snapshot of a chat the user stepped out of. It holds the companion's identity and
 * display data plus the place data (location type, location and user-location ids, room) needed to
 * re-enter it. from() assembles it from the current chat provider and an optional place provider
 * and stamps the leave time. The action handler reads the ids and place data, the cell view reads
 * avatar and user type, and reddotKey joins companion and group ids into one string key.
 */
package ai.enjoy.business.chat.tempexit;

import ai.enjoy.business.chat.privatechat.PrivateChatInfoProvider;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.user.CompanionTypeEnum;

import androidx.annotation.Nullable;

/**
 * 准出会话（同伴离开会话记录）。
 */
public class TempExitChatSession {

    /** 最大会话数。 */
    public static final int MAX_SESSION_COUNT = 8;

    /**
     * Boxed ids may be null when built through the constructor; from() only guarantees that
     * companionUserId is non-null.
     */
    private final Long companionUserId;
    private final Long groupId;
    private final String avatarUrl;
    private final String userName;
    private final UserTypeEnum userType;
    private final CompanionTypeEnum companionTypeEnum;
    private final LocationTypeEnum locationType;
    private final Long locationId;
    private final Long userLocationId;
    private final Long roomId;
    /**
     * Copied from the provider's getOwnPaidAutopilot; nothing in the shown handler or cell reads
     * it.
     */
    private final boolean ownPaidAutopilot;
    /**
     * Filled from the provider's getOwnAutopilot; a close tap skips the leave broadcast when it is
     * true.
     */
    private final boolean ownGroupAutopilot;
    /**
     * Epoch milliseconds taken from System.currentTimeMillis at the moment from() runs.
     */
    private final long leaveTimestamp;

    public TempExitChatSession(
            Long companionUserId,
            Long groupId,
            String avatarUrl,
            String userName,
            UserTypeEnum userType,
            CompanionTypeEnum companionTypeEnum,
            LocationTypeEnum locationType,
            Long locationId,
            Long userLocationId,
            Long roomId,
            boolean ownPaidAutopilot,
            boolean ownGroupAutopilot,
            long leaveTimestamp) {
        this.companionUserId = companionUserId;
        this.groupId = groupId;
        this.avatarUrl = avatarUrl;
        this.userName = userName;
        this.userType = userType;
        this.companionTypeEnum = companionTypeEnum;
        this.locationType = locationType;
        this.locationId = locationId;
        this.userLocationId = userLocationId;
        this.roomId = roomId;
        this.ownPaidAutopilot = ownPaidAutopilot;
        this.ownGroupAutopilot = ownGroupAutopilot;
        this.leaveTimestamp = leaveTimestamp;
    }

    /**
     * 从 Provider 装配准出会话。
     *
     * @param privateChatInfoProvider 当前私聊/同伴群 Provider
     * @param placeInfoProvider       当前场所 Provider（用于取 locationType/locationId/userLocationId；
     *                                如果是 HouseInfoProvider 还会取到 roomId）
     */
    @Nullable
    public static TempExitChatSession from(
            @Nullable PrivateChatInfoProvider privateChatInfoProvider,
            @Nullable PlaceInfoProvider placeInfoProvider) {
        // Without a provider or a target user there is nothing to return to, so callers must
        // handle a null result instead of a session.
        if (privateChatInfoProvider == null || privateChatInfoProvider.targetUserId() == null) {
            return null;
        }
        Long roomId = null;
        // Only house places have a room; instanceof is also false for a null provider, so every
        // other case keeps roomId null.
        if (placeInfoProvider instanceof HouseInfoProvider) {
            roomId = ((HouseInfoProvider) placeInfoProvider).getRoomId();
        }
        // A missing place provider leaves the location type and both location ids null; a return
        // tap then finds no usable place type.
        LocationTypeEnum locationType = placeInfoProvider != null ? placeInfoProvider.getLocationType() : null;
        Long locationId = placeInfoProvider != null ? placeInfoProvider.getLocationId() : null;
        Long userLocationId = placeInfoProvider != null ? placeInfoProvider.getUserLocationId() : null;
        CompanionTypeEnum companionTypeEnum = privateChatInfoProvider.targetCompanionType();
        // Fills in a missing companion type for baby chats. For example, targetCompanionType()
        // null with user type BABY gives CompanionTypeEnum.BABY, so a return tap still passes a
        // companion type to the place screen.
        if (companionTypeEnum == null && UserTypeEnum.BABY.equals(privateChatInfoProvider.targetUserType())) {
            companionTypeEnum = CompanionTypeEnum.BABY;
        }
        return new TempExitChatSession(
                privateChatInfoProvider.targetUserId(),
                privateChatInfoProvider.getGroupId(),
                privateChatInfoProvider.targetUserAvatar(),
                privateChatInfoProvider.targetUserName(),
                privateChatInfoProvider.targetUserType(),
                companionTypeEnum,
                locationType,
                locationId,
                userLocationId,
                roomId,
                privateChatInfoProvider.getOwnPaidAutopilot(),
                privateChatInfoProvider.getOwnAutopilot(),
                System.currentTimeMillis()
        );
    }

    public Long getCompanionUserId() { return companionUserId; }
    public Long getGroupId() { return groupId; }
    public String getAvatarUrl() { return avatarUrl; }
    public String getUserName() { return userName; }
    public UserTypeEnum getUserType() { return userType; }
    public CompanionTypeEnum getCompanionTypeEnum() { return companionTypeEnum; }
    public LocationTypeEnum getLocationType() { return locationType; }
    public Long getLocationId() { return locationId; }
    public Long getUserLocationId() { return userLocationId; }
    public Long getRoomId() { return roomId; }
    public boolean isOwnPaidAutopilot() { return ownPaidAutopilot; }
    public boolean isOwnGroupAutopilot() { return ownGroupAutopilot; }
    public long getLeaveTimestamp() { return leaveTimestamp; }

    /** 红点管理 key：companionUserId_groupId。 */
    public String reddotKey() {
        // String concatenation prints null as "null". For example, companion 42 in group 7 gives
        // "42_7", while companion 42 with no group gives "42_null".
        return companionUserId + "_" + groupId;
    }
}
