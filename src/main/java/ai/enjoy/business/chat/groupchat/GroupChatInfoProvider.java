/*
 * Declares what a group chat screen exposes beyond ChatInfoProvider: the user interactivity id,
 * member lists split into normal users (with and without the current user) and companions, lookups
 * of avatar, name, mood and companion index by id, and a way to store moods keyed by user id.
 */
package ai.enjoy.business.chat.groupchat;

import ai.enjoy.business.chat.vo.MoodType;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.net.api.companion.UserCompanionVO;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 群聊Provider接口，用于提供群聊信息
 * </p>
 */
public interface GroupChatInfoProvider extends ChatInfoProvider {

    public Long getUserInteractivityId();

    public List<UserCompanionVO> getNormalUserVOListWithoutSelf();

    public List<UserCompanionVO> getNormalUserVOList();

    public List<UserCompanionVO> getCompanionVOList();

    public List<Long> getCompanionUserIds();

    public UserCompanionVO getGroupUser(Long userId);

    public String getGroupUserAvatar(Long participantId);

    public String getGroupUserName(Long participantId);

    public MoodType getUserMood(Long participantId);

    void cacheUserMoods(Map<Long, String> userMoodMap);

    public int getCompanionIndex(Long userId);
}
