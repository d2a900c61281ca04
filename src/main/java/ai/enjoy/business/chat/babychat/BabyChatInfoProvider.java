/*
 * Supplies the chat target details for a conversation with a baby pet, reading them from one PetVO
 * that a caller sets through setBabyInfo. Every target getter except targetUserType returns null
 * until that object is set, and reset clears it along with the parent's state. convert builds the
 * UserCompanionVO view of the pet field by field, and marks the logged-in user as family when that
 * user owns the pet.
 */
package ai.enjoy.business.chat.babychat;

import ai.enjoy.business.chat.privatechat.PrivateChatInfoProvider;
import ai.enjoy.business.home.homeplace.baby.GrowthStageEnum;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.user.CompanionTypeEnum;

public class BabyChatInfoProvider extends PrivateChatInfoProvider {
    /**
     * The single source for every target getter and for getCompanionVO; it is null before
     * setBabyInfo and after reset.
     */
    private PetVO babyInfo;

    public PetVO getBabyInfo() {
        return babyInfo;
    }

    public void setBabyInfo(PetVO babyInfo) {
        this.babyInfo = babyInfo;
    }

    @Override
    public Long targetUserId() {
        return babyInfo != null ? babyInfo.getPetId() : null;
    }

    @Override
    public String targetUserName() {
        return babyInfo != null ? babyInfo.getGivenName() : null;
    }

    @Override
    public String targetUserAvatar() {
        return  babyInfo != null ? babyInfo.getAvatar() : null;
    }

    @Override
    public UserTypeEnum targetUserType() {
        // The user type is fixed to BABY even while babyInfo is null, unlike the other getters.
        return UserTypeEnum.BABY;
    }

    @Override
    public CompanionTypeEnum targetCompanionType() {
        return babyInfo != null ? babyInfo.getCompanionType() : null;
    }

    @Override
    public UserCompanionVO getCompanionVO() {
        return convert(babyInfo);
    }

    @Override
    public void reset() {
        super.reset();
        babyInfo = null;
    }

    /**
     * Returns null for a null pet. The companion type is set to BABY no matter what the pet's own
     * companion type is, and the PetVO itself is attached as the local baby object so baby views
     * can read fields that are not copied.
     */
    public static UserCompanionVO convert(PetVO babyInfo) {
        if (babyInfo == null) return null;
        UserCompanionVO vo = new UserCompanionVO();
        vo.setUserId(babyInfo.getPetId());
        vo.setGivenName(babyInfo.getGivenName());
        vo.setAvatar(babyInfo.getAvatar());
        vo.setGender(babyInfo.getGender());
        vo.setUserType(babyInfo.getUserType());
        vo.setBody(babyInfo.getBody());
        vo.setType(CompanionTypeEnum.BABY);
        vo.setLocalBabyVO(babyInfo);
        vo.setBabyGrowthStage(GrowthStageEnum.from(babyInfo.getBabyLifeStage()));
        // Family is set only while a user is logged in; with no user id, setFamily is not called
        // at all.
        if (LoginManager.getInstance().getUserId() != null) {
            vo.setFamily(LoginManager.getInstance().getUserId().equals(babyInfo.getOwnerUserId()));
        }
        vo.setCurrentLevelScore(babyInfo.getCurrentLevelScore());
        vo.setCurrentLevelMaxScore(babyInfo.getCurrentLevelMaxScore());
        vo.setCurrentLevelMinScore(babyInfo.getCurrentLevelMinScore());
        return vo;
    }
}
