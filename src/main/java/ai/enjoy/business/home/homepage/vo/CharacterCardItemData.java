/*
 * Holds the display data for one character card: name, avatar and character image URLs, relation,
 * team, family and real-person flags, whether it is the user's own card, user id, stand status and
 * the card's operation type. HomepageDataConverter fills it from the server's own-user and
 * companion records. The nested CardOperationType combines a server resource content type with an
 * outfit flag to pick the kind of media the card shows.
 */
package ai.enjoy.business.home.homepage.vo;

import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.net.api.common.ResourceContentTypeEnum;
import ai.enjoy.net.api.homepage.MeAndMyCrewVO;

/**
 * 卡片数据类
 */
public class CharacterCardItemData {
    private String name; //名称
    private String avatarUrl; //头像
    private String characterImageUrl; //角色图片

    /**
     * 关系
     */
    private IntimacyEnum relation;
    private boolean isTeamMember; //是否小队成员
    private boolean isFamilyMember; //是否家人成员
    private boolean isRealPerson; //是否真人
    private CardOperationType cardOperationType; //操作类型
    /**
     * True only on the card built from the user's own info by
     * HomepageDataConverter.convertOwnAvatarData; companion cards leave it false.
     */
    private boolean isMyself;
    private Long userId;
    /**
     * Set only on the user's own card by HomepageDataConverter; companion cards keep null.
     */
    private MeAndMyCrewVO.StandStatus standStatus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public IntimacyEnum getRelation() {
        return relation;
    }

    public void setRelation(IntimacyEnum relation) {
        this.relation = relation;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCharacterImageUrl() {
        return characterImageUrl;
    }

    public void setCharacterImageUrl(String characterImageUrl) {
        this.characterImageUrl = characterImageUrl;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public boolean isTeamMember() {
        return isTeamMember;
    }

    public void setTeamMember(boolean teamMember) {
        isTeamMember = teamMember;
    }

    public boolean isFamilyMember() {
        return isFamilyMember;
    }

    public void setFamilyMember(boolean familyMember) {
        isFamilyMember = familyMember;
    }

    public boolean isRealPerson() {
        return isRealPerson;
    }

    public void setRealPerson(boolean realPerson) {
        isRealPerson = realPerson;
    }

    public CardOperationType getCardOperationType() {
        return cardOperationType;
    }

    public void setCardOperationType(CardOperationType cardOperationType) {
        this.cardOperationType = cardOperationType;
    }

    public boolean isMyself() {
        return isMyself;
    }

    public void setMyself(boolean myself) {
        isMyself = myself;
    }

    public MeAndMyCrewVO.StandStatus getStandStatus() {
        return standStatus;
    }

    public void setStandStatus(MeAndMyCrewVO.StandStatus standStatus) {
        this.standStatus = standStatus;
    }

    public enum CardOperationType {
        OUTFIT, //造型
        VIDEO,  //视频
        IMAGE,  //图片
        UNKNOWN; //未知

        /**
         * The outfit flag wins over the resource type: (video, true) gives OUTFIT, (video, false)
         * gives VIDEO and (image, false) gives IMAGE. A null or any other type without the flag
         * gives UNKNOWN.
         */
        public static CardOperationType fromServerData(ResourceContentTypeEnum resourceType, boolean isOutfit) {
            if (isOutfit) {
                return OUTFIT;
            }
            // Checked before the switch because a switch on a null enum throws
            // NullPointerException.
            if (resourceType == null) {
                return UNKNOWN;
            }
            switch (resourceType) {
                case video:
                    return VIDEO;
                case image:
                    return IMAGE;
                default:
                    return UNKNOWN;
            }
        }
    }
}
