/*
 * Answers member, target and mood queries for one live group by reading that group's LiveGroupVO
 * from BusinessDataCacheManager, keyed by groupId. The companion and normal-user lists are
 * converted to UserCompanionVO and kept until they are cleared or marked dirty.
 * getCompanionUserIds and the selected-member lookups read the group data afresh on every call.
 * selectMember stores only an id, which the target methods and getCompanionVO resolve against
 * current group data each time. Moods sit in a map keyed by user id, filled by cacheUserMoods and
 * updateUserMood.
 */
package ai.enjoy.business.chat.groupchat;

import ai.enjoy.business.chat.adapter.MessageConverter;
import ai.enjoy.business.chat.vo.MoodType;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.LiveGroupUserInfo;
import ai.enjoy.net.api.cultivation.LiveGroupVO;
import ai.enjoy.net.api.user.CompanionTypeEnum;
import ai.enjoy.net.api.user.UserTypeGroupEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播群组聊天信息提供者
 * 实现 GroupChatInfoProvider 接口，从 BusinessDataCacheManager 获取 LiveGroupVO 中的成员和会话信息
 */
public class LiveGroupChatInfoProvider implements GroupChatInfoProvider {

    /**
     * Key for every BusinessDataCacheManager lookup; reset sets it to 0, not null.
     */
    private Long groupId;
    private String sessionId;
    private Long userInteractivityId;
    private Long selectedMemberId; // 通过 selectMember() 传入

    // 成员列表缓存
    private List<UserCompanionVO> cachedCompanionList;
    private List<UserCompanionVO> cachedNormalUserList;
    private boolean cachedMemberListDirty = false;
    /**
     * Replaced by reference in cacheUserMoods, so it may be the caller's own map. Later puts and
     * reset's clear then act on that map.
     */
    private Map<Long, String> cachedMemberMoodsMap = new java.util.HashMap<>();

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setUserInteractivityId(Long userInteractivityId) {
        this.userInteractivityId = userInteractivityId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 标记缓存的成员列表需要刷新
     */
    public void setCachedMemberListDirty(boolean dirty) {
        // Only getCompanionVOList and getNormalUserVOList read this flag, and rebuilding does not
        // clear it. While it is true, both lists are rebuilt on every call.
        this.cachedMemberListDirty = dirty;
    }

    /**
     * 切换选中成员
     * @param memberId 成员 userId；传 null 取消选中
     */
    public void selectMember(Long memberId) {
        this.selectedMemberId = memberId;
    }

    /**
     * 清除成员列表缓存
     */
    public void clearCachedMemberList() {
        // Drops both lists and the dirty flag but keeps the group, session, selection and moods,
        // unlike reset.
        this.cachedCompanionList = null;
        this.cachedNormalUserList = null;
        this.cachedMemberListDirty = false;
    }

    /**
     * 更新用户心情
     */
    public void updateUserMood(Long userId, String mood) {
        // Null ids are ignored; a null mood is stored and overwrites any earlier entry.
        if (userId != null) {
            cachedMemberMoodsMap.put(userId, mood);
        }
    }

    /**
     * 获取当前选中成员的 LiveGroupUserInfo（内部辅助方法）
     * @return 选中成员的 LiveGroupUserInfo，如果无选中成员返回 null
     */
    private LiveGroupUserInfo getSelectedMember() {
        // Searches current group data on each call, companions first, so an id in both lists
        // resolves to the companion entry. A member who has left yields null even while still
        // selected.
        if (selectedMemberId == null) {
            return null;
        }
        LiveGroupVO liveGroupVO = BusinessDataCacheManager.getInstance().getLiveGroupById(groupId);
        if (liveGroupVO == null) {
            return null;
        }
        if (liveGroupVO.getCompanionUserList() != null) {
            for (LiveGroupUserInfo info : liveGroupVO.getCompanionUserList()) {
                if (selectedMemberId.equals(info.getUserId())) {
                    return info;
                }
            }
        }
        if (liveGroupVO.getNormalUserList() != null) {
            for (LiveGroupUserInfo info : liveGroupVO.getNormalUserList()) {
                if (selectedMemberId.equals(info.getUserId())) {
                    return info;
                }
            }
        }
        return null;
    }

    // ========== GroupChatInfoProvider 接口实现 ==========

    @Override
    public List<UserCompanionVO> getCompanionVOList() {
        // An empty list never counts as cached, so a group with no companions is re-read on every
        // call.
        if (cachedCompanionList != null && !cachedCompanionList.isEmpty() && !cachedMemberListDirty) {
            return cachedCompanionList;
        }
        // Null entries are skipped, and a group missing from the cache leaves an empty list.
        cachedCompanionList = new ArrayList<>();
        LiveGroupVO liveGroupVO = BusinessDataCacheManager.getInstance().getLiveGroupById(groupId);
        if (liveGroupVO != null && liveGroupVO.getCompanionUserList() != null) {
            for (LiveGroupUserInfo info : liveGroupVO.getCompanionUserList()) {
                if (info != null) {
                    cachedCompanionList.add(LiveGroupUserInfo.toUserCompanionVO(info));
                }
            }
        }
        return cachedCompanionList;
    }

    @Override
    public List<UserCompanionVO> getNormalUserVOList() {
        // The dirty flag, clearCachedMemberList, reset or an empty cache forces a rebuild.
        if (cachedNormalUserList != null && !cachedNormalUserList.isEmpty() && !cachedMemberListDirty) {
            return cachedNormalUserList;
        }
        // Rebuilt the same way as the companion list: null entries are skipped, and a missing
        // group leaves the list empty.
        cachedNormalUserList = new ArrayList<>();
        LiveGroupVO liveGroupVO = BusinessDataCacheManager.getInstance().getLiveGroupById(groupId);
        if (liveGroupVO != null && liveGroupVO.getNormalUserList() != null) {
            for (LiveGroupUserInfo info : liveGroupVO.getNormalUserList()) {
                if (info != null) {
                    cachedNormalUserList.add(LiveGroupUserInfo.toUserCompanionVO(info));
                }
            }
        }
        return cachedNormalUserList;
    }

    @Override
    public List<UserCompanionVO> getNormalUserVOListWithoutSelf() {
        // Filters into a new list so the cached one is untouched. Entries without a user id are
        // dropped, and so is the logged-in user.
        List<UserCompanionVO> normalUserVOList = getNormalUserVOList();
        if (normalUserVOList != null) {
            List<UserCompanionVO> copyList = new ArrayList<>();
            for (UserCompanionVO userCompanionVO : normalUserVOList) {
                if (userCompanionVO == null) {
                    continue;
                }
                if (userCompanionVO.getUserId() == null) {
                    continue;
                }
                if (!userCompanionVO.getUserId().equals(LoginManager.getInstance().getUserId())) {
                    copyList.add(userCompanionVO);
                }
            }
            // Returns null, not an empty list, when no one else remains, so callers must check for
            // null.
            if (!copyList.isEmpty()) {
                return copyList;
            }
        }
        return null;
    }

    @Override
    public Long getUserInteractivityId() {
        return userInteractivityId;
    }

    @Override
    public List<Long> getCompanionUserIds() {
        // Built anew from group data each call, not from the cached lists. Normal users follow
        // companions, and a user in both lists appears twice.
        List<Long> companionUserIds = new ArrayList<>();
        LiveGroupVO liveGroupVO = BusinessDataCacheManager.getInstance().getLiveGroupById(groupId);
        if (liveGroupVO != null) {
            if (liveGroupVO.getCompanionUserList() != null) {
                for (LiveGroupUserInfo companionUserInfo : liveGroupVO.getCompanionUserList()) {
                    if (companionUserInfo != null && companionUserInfo.getUserId() != null) {
                        companionUserIds.add(companionUserInfo.getUserId());
                    }
                }
            }
            if (liveGroupVO.getNormalUserList() != null) {
                for (LiveGroupUserInfo normalUserInfo : liveGroupVO.getNormalUserList()) {
                    if (normalUserInfo != null && normalUserInfo.getUserId() != null) {
                        companionUserIds.add(normalUserInfo.getUserId());
                    }
                }
            }
        }
        return companionUserIds;
    }

    @Override
    public String getGroupUserName(Long userId) {
        // Returns an empty string when the user is in neither list.
        UserCompanionVO vo = getGroupUser(userId);
        return vo == null ? "" : vo.getGivenName();
    }

    @Override
    public String getGroupUserAvatar(Long userId) {
        UserCompanionVO vo = getGroupUser(userId);
        return vo == null ? "" : vo.getAvatar();
    }

    @Override
    public UserCompanionVO getGroupUser(Long userId) {
        // Companions are searched before normal users, so an id in both lists resolves to the
        // companion entry.
        List<UserCompanionVO> companionVOList = getCompanionVOList();
        if (companionVOList != null) {
            for (UserCompanionVO vo : companionVOList) {
                if (vo != null && vo.getUserId() != null && vo.getUserId().equals(userId)) {
                    return vo;
                }
            }
        }
        List<UserCompanionVO> normalUserList = getNormalUserVOList();
        if (normalUserList != null) {
            for (UserCompanionVO vo : normalUserList) {
                if (vo != null && vo.getUserId() != null && vo.getUserId().equals(userId)) {
                    return vo;
                }
            }
        }
        return null;
    }

    @Override
    public int getCompanionIndex(Long userId) {
        // Gives the position within the companion list only; normal users, unknown ids and null
        // all give -1.
        if (userId == null) {
            return -1;
        }
        List<UserCompanionVO> companionVOList = getCompanionVOList();
        if (companionVOList != null) {
            for (int i = 0; i < companionVOList.size(); i++) {
                UserCompanionVO vo = companionVOList.get(i);
                if (vo != null && userId.equals(vo.getUserId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public String getConversationId() {
        return MessageConverter.assembleGroupConversationId(groupId);
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public UserCompanionVO getCompanionVO() {
        // Resolves the selection on each call; with nothing selected, the converter receives null.
        return LiveGroupUserInfo.toUserCompanionVO(getSelectedMember());
    }

    @Override
    public void cacheUserMoods(Map<Long, String> moodsMap) {
        // moodsMap must not be null, because getUserMood, updateUserMood and reset all dereference
        // this field.
        this.cachedMemberMoodsMap = moodsMap;
    }

    @Override
    public ai.enjoy.business.chat.vo.MoodType getUserMood(Long userId) {
        // A user with no entry passes null to MoodType.fromString.
        return ai.enjoy.business.chat.vo.MoodType.fromString(cachedMemberMoodsMap.get(userId));
    }

    @Override
    public Long targetUserId() {
        LiveGroupUserInfo selected = getSelectedMember();
        return selected != null ? selected.getUserId() : null;
    }

    @Override
    public String targetUserName() {
        LiveGroupUserInfo selected = getSelectedMember();
        return selected != null ? selected.getGivenName() : "";
    }

    @Override
    public String targetUserAvatar() {
        LiveGroupUserInfo selected = getSelectedMember();
        // The avatar comes from the member's figure; a member without a figure gives an empty
        // string.
        return (selected != null && selected.getFigure() != null) ? selected.getFigure().getAvatar() : "";
    }

    @Override
    public UserTypeEnum targetUserType() {
        LiveGroupUserInfo selected = getSelectedMember();
        if (selected != null) {
            // Only a NORMAL group user type maps to NORMAL; every other type, and no selection,
            // counts as a companion.
            return UserTypeGroupEnum.NORMAL.equals(selected.getUserType()) ? UserTypeEnum.NORMAL : UserTypeEnum.COMPANION;
        }
        return UserTypeEnum.COMPANION;
    }

    @Override
    public CompanionTypeEnum targetCompanionType() {
        LiveGroupUserInfo selected = getSelectedMember();
        if (selected != null) {
            // Normal users map to STAND; other types and no selection map to COMPANION, in line
            // with targetUserType.
            return UserTypeGroupEnum.NORMAL.equals(selected.getUserType()) ? CompanionTypeEnum.STAND : CompanionTypeEnum.COMPANION;
        }
        return CompanionTypeEnum.COMPANION;
    }

    @Override
    public String getImageStyle() {
        return "";
    }

    @Override
    public Long getGroupId() {
        return groupId;
    }

    @Override
    public void reset() {
        // 0L, not null, so getGroupId null checks such as those in GroupChatPollingManager pass
        // after reset, and lookups then use id 0.
        this.groupId = 0L;
        // Leaves an empty session id, not null.
        this.sessionId = "";
        this.userInteractivityId = 0L;
        this.selectedMemberId = null;
        this.cachedCompanionList = null;
        this.cachedNormalUserList = null;
        this.cachedMemberListDirty = false;
        // Cleared in place, which also empties a map handed in through cacheUserMoods.
        this.cachedMemberMoodsMap.clear();
    }
}
