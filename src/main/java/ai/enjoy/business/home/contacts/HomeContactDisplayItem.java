/*
 * Builds a single row model for the home contacts list from three kinds of backend objects:
 * connection info for UGC or IRL rows, recent-contact responses, and team members. It also builds
 * header rows for the UGC and IRL subsections. Static factories fill every field once, and the
 * getters expose them. After construction, only irlFavor can be changed. Each factory accepts null
 * input and then returns a row whose ids and texts are null. When the status or contact-state
 * subtitle is blank, the subtitle falls back to the location name.
 */
package ai.enjoy.business.home.contacts;

import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.relation.RecentContactUserInfoVO;
import ai.enjoy.net.api.relation.RecentUserContactRespVO;
import ai.enjoy.net.api.relation.UserConnectionInfoVO;
import ai.enjoy.net.api.relation.UserConnectionLocationInfoVO;
import ai.enjoy.net.api.user.UserSocialConnectionClientStatusEnum;
import ai.enjoy.net.api.user_team.UserTeamMemberInfoVO;

/**
 * 首页联系人页统一展示模型：Recent / UGC / IRL / Team 均映射到此。
 */
public class HomeContactDisplayItem {

    /**
     * Records which factory built the row; header rows are always UGC or IRL.
     */
    public enum SourceType {
        RECENT,
        UGC,
        IRL,
        TEAM
    }

    /** UGC 段内二级分组 */
    public enum UgcSubSection {
        NONE,
        TOP_CONNECTIONS,
        BY_NAME
    }

    /** IRL 段内二级分组 */
    public enum IrlSubSection {
        NONE,
        LIKED_BY_ME,
        OTHERS
    }

    private SourceType sourceType;
    /**
     * Both subsections default to NONE, so rows from the other factories report no subsection
     * without setting one.
     */
    private UgcSubSection ugcSubSection = UgcSubSection.NONE;
    private IrlSubSection irlSubSection = IrlSubSection.NONE;

    /**
     * Set by fromConnection and fromRecent only; team rows leave it null and carry their id in
     * companionUserId, chatUserId and teamMemberUserId.
     */
    private Long userId;
    /** Recent 类型为 companion 的用户 id；其他类型为对应用户侧 id */
    private Long companionUserId;
    /** 开启聊天时使用的用户 id */
    private Long chatUserId;

    private String fullName;
    private String avatarPath;
    /**
     * Holds the connection status or the recent contact state, replaced by the location name when
     * that value is null or blank; team and header rows have none.
     */
    private String subtitle;
    /**
     * Set only by fromRecent, holding the same raw contact state first copied into subtitle;
     * unlike subtitle, it is never replaced by a location name.
     */
    private String contactState;
    private String companionUserType;
    private String recentUserAvatarPath;
    private String recentCompanionAvatarPath;
    /**
     * The two social status fields hold the status enum constant's name, not a display label, or
     * null when the status is absent.
     */
    private String recentUserSocialStatus;
    private String recentCompanionSocialStatus;

    /**
     * True only for rows from the two header factories; such rows carry a title and subsection but
     * no ids.
     */
    private boolean sectionHeader;
    private String sectionTitle;

    /**
     * Filled from every connection row, whatever its source type, so UGC rows carry these values
     * too.
     */
    private boolean irlFamily;
    private String irlStatus;
    private boolean irlFavor;

    private Long locationId;
    private Long userLocationId;
    /**
     * Holds the room id, or the user location area id when the room id is null.
     */
    private Long roomId;

    private LocationTypeEnum locationType;
    private Long majorHomeId;

    /**
     * The team fields are set only by fromTeamMember.
     */
    private String teamMemberType;
    private Integer teamAbility;
    private Integer teamLoyalty;
    private Long teamMemberUserId;

    public HomeContactDisplayItem() {
    }

    /**
     * Plain string values for comparing with the social status fields; the private constructor
     * keeps this a constant holder.
     */
    public static final class UserSocialStatus {
        public static final String ONLINE = "ONLINE";
        public static final String BUSY = "BUSY";
        public static final String OFFLINE = "OFFLINE";
        public static final String CONNECT = "CONNECT";
        public static final String PAID_WITH_AUTOPILOT = "PAID_WITH_AUTOPILOT";
        public static final String CHATTING_WITH_AUTOPILOT = "CHATTING_WITH_AUTOPILOT";

        private UserSocialStatus() {
        }
    }

    public static final class RecentContactState {
        public static final String CHATTING = "CHATTING";
        public static final String CHAT_ENDED = "CHAT_ENDED";
        public static final String INVITE_FAILED = "INVITE_FAILED";
        public static final String COMPANION_VISIT_FAILED = "COMPANION_VISIT_FAILED";

        private RecentContactState() {
        }
    }

    /** 整段小标题；{@code title} 为 null 时显示空串 */
    public static HomeContactDisplayItem ugcSectionHeader(String title, UgcSubSection sub) {
        HomeContactDisplayItem item = new HomeContactDisplayItem();
        item.sourceType = SourceType.UGC;
        item.sectionHeader = true;
        // A null title becomes an empty string, so header rows never return a null title; data
        // rows do return null.
        item.sectionTitle = title == null ? "" : title;
        item.ugcSubSection = sub == null ? UgcSubSection.NONE : sub;
        return item;
    }

    public static HomeContactDisplayItem irlSectionHeader(String title, IrlSubSection sub) {
        HomeContactDisplayItem item = new HomeContactDisplayItem();
        item.sourceType = SourceType.IRL;
        item.sectionHeader = true;
        item.sectionTitle = title == null ? "" : title;
        item.irlSubSection = sub == null ? IrlSubSection.NONE : sub;
        return item;
    }

    public boolean isSectionHeader() {
        return sectionHeader;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public static HomeContactDisplayItem fromConnection(UserConnectionInfoVO vo, SourceType type) {
        // Delegates with NONE, so rows built this way never land in a UGC subsection.
        return fromConnection(vo, type, UgcSubSection.NONE);
    }

    public static HomeContactDisplayItem fromConnection(UserConnectionInfoVO vo, SourceType type, UgcSubSection ugcSub) {
        HomeContactDisplayItem item = new HomeContactDisplayItem();
        item.sourceType = type;
        // The subsection is kept only for UGC rows; for example, an IRL call with TOP_CONNECTIONS
        // stores NONE.
        item.ugcSubSection = (type == SourceType.UGC && ugcSub != null) ? ugcSub : UgcSubSection.NONE;

        // The same user id serves as identity, companion and chat target.
        Long uid = vo == null ? null : vo.getUserId();
        item.userId = uid;
        item.companionUserId = uid;
        item.chatUserId = uid;

        item.fullName = vo == null ? null : vo.getFullName();
        item.avatarPath = vo == null ? null : (vo.getAvatar() != null ? vo.getAvatar().getFilePath() : null);
        // The status goes into both subtitle and irlStatus; irlStatus keeps the raw value even if
        // the subtitle is later replaced.
        item.subtitle = vo == null ? null : vo.getStatus();
        // Boolean.TRUE.equals counts a null flag as false, so missing family or favor data reads
        // as false.
        item.irlFamily = vo != null && Boolean.TRUE.equals(vo.getFamily());
        item.irlStatus = vo == null ? null : vo.getStatus();
        item.irlFavor = vo != null && Boolean.TRUE.equals(vo.getFavor());

        // The nested location info takes precedence; once it is present, the flat location fields
        // on the connection are ignored, even where the nested values are null.
        UserConnectionLocationInfoVO locInfo = vo == null ? null : vo.getLocationInfo();
        if (locInfo != null) {
            item.locationType = locInfo.getLocationType();
            item.locationId = locInfo.getLocationId();
            item.userLocationId = locInfo.getUserLocationId();
            // For example, a null room id with area id 7 stores 7 as roomId.
            item.roomId = locInfo.getRoomId() == null ? locInfo.getUserLocationAreaId() : locInfo.getRoomId();
            item.majorHomeId = locInfo.getMajorHomeId();
            // Because isEmpty trims, a status of "  " is replaced as well; for example, a status
            // of "  " with location name "Cafe" gives the subtitle "Cafe".
            if (isEmpty(item.subtitle) && !isEmpty(locInfo.getLocationName())) {
                item.subtitle = locInfo.getLocationName();
            }
        } else if (vo != null) {
            item.locationType = vo.getLocationType();
            item.locationId = vo.getLocationId();
            item.userLocationId = vo.getUserLocationId();
            item.roomId = vo.getRoomId() == null ? vo.getUserLocationAreaId() : vo.getRoomId();
            item.majorHomeId = vo.getMajorHomeId();
            if (isEmpty(item.subtitle) && !isEmpty(vo.getLocationName())) {
                item.subtitle = vo.getLocationName();
            }
        }
        return item;
    }

    public static HomeContactDisplayItem fromRecent(RecentUserContactRespVO recent) {
        HomeContactDisplayItem item = new HomeContactDisplayItem();
        item.sourceType = SourceType.RECENT;
        // Every id on the row comes from the companion; the user side only supplies its avatar and
        // social status for the paired display.
        RecentContactUserInfoVO user = recent == null ? null : recent.getUserInfo();
        RecentContactUserInfoVO companion = recent == null ? null : recent.getCompanionInfo();
        Long compId = companion == null ? null : companion.getUserId();
        item.companionUserId = compId;
        item.chatUserId = compId;
        item.userId = compId;

        item.fullName = companion == null ? null : companion.getFullName();
        item.avatarPath = companion == null ? null : companion.getAvatarFilePath();
        item.subtitle = recent == null ? null : recent.getContactState();
        item.contactState = recent == null ? null : recent.getContactState();
        item.companionUserType = companion == null ? null : companion.getUserType();
        item.recentUserAvatarPath = user == null ? null : user.getAvatarFilePath();
        item.recentCompanionAvatarPath = companion == null ? null : companion.getAvatarFilePath();
        item.recentUserSocialStatus = user == null ? null : toStatusValue(user.getUserSocialStatus());
        item.recentCompanionSocialStatus = companion == null ? null : toStatusValue(companion.getUserSocialStatus());

        // Unlike fromConnection, there is no fallback to flat fields: without nested location
        // info, every location field stays null.
        UserConnectionLocationInfoVO locInfo = recent == null ? null : recent.getLocationInfo();
        if (locInfo != null) {
            item.locationType = locInfo.getLocationType();
            item.locationId = locInfo.getLocationId();
            item.userLocationId = locInfo.getUserLocationId();
            item.roomId = locInfo.getRoomId() == null ? locInfo.getUserLocationAreaId() : locInfo.getRoomId();
            item.majorHomeId = locInfo.getMajorHomeId();
            if (isEmpty(item.subtitle) && !isEmpty(locInfo.getLocationName())) {
                item.subtitle = locInfo.getLocationName();
            }
        }
        return item;
    }

    /** 队友行：以成员用户 id 作为标识与操作目标 */
    public static HomeContactDisplayItem fromTeamMember(UserTeamMemberInfoVO m) {
        HomeContactDisplayItem item = new HomeContactDisplayItem();
        item.sourceType = SourceType.TEAM;
        // userId is left null; the member user id fills the other three id fields.
        Long uid = m == null ? null : m.getMemberUserId();
        item.teamMemberUserId = uid;
        item.companionUserId = uid;
        item.chatUserId = uid;
        item.fullName = m == null ? null : m.getFullName();
        item.avatarPath = m == null ? null : m.getMemberAvatar();
        item.teamMemberType = m == null ? null : m.getMemberType();
        item.teamAbility = m == null ? null : m.getAbility();
        item.teamLoyalty = m == null ? null : m.getLoyalty();
        return item;
    }

    public boolean isIrlFavor() {
        return irlFavor;
    }

    /**
     * This is the only setter, letting the favor flag change after construction without rebuilding
     * the row.
     */
    public void setIrlFavor(boolean irlFavor) {
        this.irlFavor = irlFavor;
    }

    /**
     * Treats null, an empty string and whitespace-only text as empty.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String toStatusValue(UserSocialConnectionClientStatusEnum status) {
        // Uses the enum constant name, so the result matches name-based string comparisons.
        return status == null ? null : status.name();
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public UgcSubSection getUgcSubSection() {
        return ugcSubSection;
    }

    public IrlSubSection getIrlSubSection() {
        return irlSubSection;
    }

    /** 段标题行不可点击 */
    public boolean isClickableRow() {
        // Every non-header row is clickable, whatever its source type.
        return !sectionHeader;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public Long getChatUserId() {
        return chatUserId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getContactState() {
        return contactState;
    }

    public String getCompanionUserType() {
        return companionUserType;
    }

    public String getRecentUserAvatarPath() {
        return recentUserAvatarPath;
    }

    public String getRecentCompanionAvatarPath() {
        return recentCompanionAvatarPath;
    }

    public String getRecentUserSocialStatus() {
        return recentUserSocialStatus;
    }

    public String getRecentCompanionSocialStatus() {
        return recentCompanionSocialStatus;
    }

    public boolean isIrlFamily() {
        return irlFamily;
    }

    public String getIrlStatus() {
        return irlStatus;
    }

    public Long getLocationId() {
        return locationId;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public Long getRoomId() {
        return roomId;
    }

    public LocationTypeEnum getLocationType() {
        return locationType;
    }

    public Long getMajorHomeId() {
        return majorHomeId;
    }

    public Long getTeamMemberUserId() {
        return teamMemberUserId;
    }

    public String getTeamMemberType() {
        return teamMemberType;
    }

    public Integer getTeamAbility() {
        return teamAbility;
    }

    public Integer getTeamLoyalty() {
        return teamLoyalty;
    }
}
