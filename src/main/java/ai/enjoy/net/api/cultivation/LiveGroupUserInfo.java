/*
 * Describes one member of a live group: identity and figure, join state, user type, intimacy level
 * and step progress, chat settings and profile details. Most fields are plain get/set state; the
 * one piece of logic is toUserCompanionVO, which copies a subset of them into a UserCompanionVO.
 * On the way it translates the user type, parses the step name into IntimacyStepEnum and defaults
 * empty business tags. Fields it does not copy, such as join status, relation id, scores,
 * break-up, timestamps and chat settings, stay only on this object.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.ChatBackdropEnum;
import ai.enjoy.net.api.common.IntimacyStepEnum;
import ai.enjoy.net.api.common.LiveGroupMemberStatusEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.companion.UserFigureVO;
import ai.enjoy.net.api.user.UserTypeGroupEnum;

import com.elvishew.xlog.XLog;

import java.util.List;

public class LiveGroupUserInfo {
    private Long userId;
    private UserFigureVO figure;
    private String givenName;
    private String familyName;
    private LiveGroupMemberStatusEnum joinStatus;
    /**
     * The only field with a default: false rather than null, so getOriginJoin returns a value even
     * before any setter runs.
     */
    private Boolean originJoin = false;
    /**
     * Only the NORMAL value matters to toUserCompanionVO; every other value, and null, is treated
     * as a companion.
     */
    private UserTypeGroupEnum userType;
    private Long relationId;
    /**
     * Of this level group, only currentLevel is carried into UserCompanionVO by toUserCompanionVO.
     */
    private Integer currentLevelMinScore;
    private Integer currentLevelScore;
    private Integer currentLevelMaxScore;
    private Integer currentLevel;
    private Integer nextLevel;

    /**
     * Must equal an IntimacyStepEnum constant name exactly, case included (for example marriage),
     * for toUserCompanionVO to set a step.
     */
    private String currentStepName;
    private String nextStepName;
    private Boolean breakUp;
    private Long updated;
    private Boolean chatAddStatus;
    private ChatBackdropEnum chatBackdropType;
    private Integer currentStepMinLevel;
    private Integer currentStepMaxLevel;

    private String profession;
    /**
     * A null or empty list is replaced by a single UGC tag during conversion.
     */
    private List<String> bizTag;
    private Integer age;
    /**
     * Reached through getFamily/setFamily rather than isFamily-style names.
     */
    private Boolean isFamily;
    private String familyRelationName;
    private String friendship;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public UserFigureVO getFigure() {
        return figure;
    }

    public void setFigure(UserFigureVO figure) {
        this.figure = figure;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public LiveGroupMemberStatusEnum getJoinStatus() {
        return joinStatus;
    }

    public void setJoinStatus(LiveGroupMemberStatusEnum joinStatus) {
        this.joinStatus = joinStatus;
    }

    public Boolean getOriginJoin() {
        return originJoin;
    }

    public void setOriginJoin(Boolean originJoin) {
        this.originJoin = originJoin;
    }

    public UserTypeGroupEnum getUserType() {
        return userType;
    }

    public void setUserType(UserTypeGroupEnum userType) {
        this.userType = userType;
    }

    public Long getRelationId() {
        return relationId;
    }

    public void setRelationId(Long relationId) {
        this.relationId = relationId;
    }

    public Integer getCurrentLevelMinScore() {
        return currentLevelMinScore;
    }

    public void setCurrentLevelMinScore(Integer currentLevelMinScore) {
        this.currentLevelMinScore = currentLevelMinScore;
    }

    public Integer getCurrentLevelScore() {
        return currentLevelScore;
    }

    public void setCurrentLevelScore(Integer currentLevelScore) {
        this.currentLevelScore = currentLevelScore;
    }

    public Integer getCurrentLevelMaxScore() {
        return currentLevelMaxScore;
    }

    public void setCurrentLevelMaxScore(Integer currentLevelMaxScore) {
        this.currentLevelMaxScore = currentLevelMaxScore;
    }

    public Integer getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(Integer currentLevel) {
        this.currentLevel = currentLevel;
    }

    public Integer getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(Integer nextLevel) {
        this.nextLevel = nextLevel;
    }

    public String getCurrentStepName() {
        return currentStepName;
    }

    public void setCurrentStepName(String currentStepName) {
        this.currentStepName = currentStepName;
    }

    public String getNextStepName() {
        return nextStepName;
    }

    public void setNextStepName(String nextStepName) {
        this.nextStepName = nextStepName;
    }

    public Boolean getBreakUp() {
        return breakUp;
    }

    public void setBreakUp(Boolean breakUp) {
        this.breakUp = breakUp;
    }

    public Long getUpdated() {
        return updated;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }

    public Boolean getChatAddStatus() {
        return chatAddStatus;
    }

    public void setChatAddStatus(Boolean chatAddStatus) {
        this.chatAddStatus = chatAddStatus;
    }

    public ChatBackdropEnum getChatBackdropType() {
        return chatBackdropType;
    }

    public void setChatBackdropType(ChatBackdropEnum chatBackdropType) {
        this.chatBackdropType = chatBackdropType;
    }

    public Integer getCurrentStepMinLevel() {
        return currentStepMinLevel;
    }

    public void setCurrentStepMinLevel(Integer currentStepMinLevel) {
        this.currentStepMinLevel = currentStepMinLevel;
    }

    public Integer getCurrentStepMaxLevel() {
        return currentStepMaxLevel;
    }

    public void setCurrentStepMaxLevel(Integer currentStepMaxLevel) {
        this.currentStepMaxLevel = currentStepMaxLevel;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public List<String> getBizTag() {
        return bizTag;
    }

    public void setBizTag(List<String> bizTag) {
        this.bizTag = bizTag;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Boolean getFamily() {
        return isFamily;
    }

    public void setFamily(Boolean family) {
        isFamily = family;
    }

    public String getFamilyRelationName() {
        return familyRelationName;
    }

    public void setFamilyRelationName(String familyRelationName) {
        this.familyRelationName = familyRelationName;
    }

    public String getFriendship() {
        return friendship;
    }

    public void setFriendship(String friendship) {
        this.friendship = friendship;
    }

    /**
     * Returns null for null input; otherwise builds a new UserCompanionVO from this member's data.
     * A bad step name does not make the conversion throw, because that failure is logged and
     * skipped.
     */
    public static UserCompanionVO toUserCompanionVO(LiveGroupUserInfo liveGroupUserInfo) {
        if (null == liveGroupUserInfo) {
            return null;
        }
        UserCompanionVO userCompanionVO = new UserCompanionVO();
        userCompanionVO.setUserId(liveGroupUserInfo.getUserId());
        // Calls equals on the constant, so a null user type falls into the COMPANION branch rather
        // than throwing.
        userCompanionVO.setUserType(UserTypeGroupEnum.NORMAL.equals(liveGroupUserInfo.getUserType()) ? UserTypeEnum.NORMAL : UserTypeEnum.COMPANION);
        userCompanionVO.setGivenName(liveGroupUserInfo.getGivenName());
        userCompanionVO.setFamilyName(liveGroupUserInfo.getFamilyName());
        // Without a figure, avatar, body and body background are left unset on the result.
        if (null != liveGroupUserInfo.getFigure()) {
            userCompanionVO.setAvatar(liveGroupUserInfo.getFigure().getAvatar());
            userCompanionVO.setBody(liveGroupUserInfo.getFigure().getBody());
            userCompanionVO.setBodyBg(liveGroupUserInfo.getFigure().getBodyBg());
        }
        // Enum.valueOf throws NullPointerException for a null name and IllegalArgumentException
        // for an unknown one. Both are caught and logged under the LiveGroupUserInfo tag. The step
        // then stays unset while the remaining fields are still copied; for example, a null step
        // name is logged and leaves step null.
        try {
            userCompanionVO.setStep(IntimacyStepEnum.valueOf(liveGroupUserInfo.getCurrentStepName()));
        } catch (Exception e) {
            XLog.tag("LiveGroupUserInfo").e("toUserCompanionVO: ", e);
        }
        // Level comes from currentLevel alone; nextLevel and the step level bounds are not copied.
        userCompanionVO.setLevel(liveGroupUserInfo.getCurrentLevel());
        userCompanionVO.setProfession(liveGroupUserInfo.getProfession());
        // List.of gives an immutable single-element list; a non-empty list is handed on as the
        // same reference this object holds.
        userCompanionVO.setBizTag(null == liveGroupUserInfo.getBizTag() || liveGroupUserInfo.getBizTag().isEmpty() ? List.of("UGC") : liveGroupUserInfo.getBizTag());
        userCompanionVO.setFamily(liveGroupUserInfo.getFamily());
        userCompanionVO.setAge(liveGroupUserInfo.getAge());
        userCompanionVO.setFriendship(liveGroupUserInfo.getFriendship());
        return userCompanionVO;
    }
}
