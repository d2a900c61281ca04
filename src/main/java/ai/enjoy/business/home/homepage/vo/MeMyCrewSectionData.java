/*
 * Holds the me-and-my-crew section: the user's own character card, the characters the user
 * created, and the crew members. HomepageDataConverter.convertMeAndMyCrewData fills all three; the
 * lists are never null, but the own card is null when the server sent no user info.
 */
package ai.enjoy.business.home.homepage.vo;

import java.util.List;

public class MeMyCrewSectionData {
    private CharacterCardItemData myOwnAvatarData;
    private List<CharacterCardItemData> createdCharactersDataList;
    private List<CharacterCardItemData> myCrewDataList;

    public CharacterCardItemData getMyOwnAvatarData() {
        return myOwnAvatarData;
    }

    public void setMyOwnAvatarData(CharacterCardItemData myOwnAvatarData) {
        this.myOwnAvatarData = myOwnAvatarData;
    }

    public List<CharacterCardItemData> getCreatedCharactersDataList() {
        return createdCharactersDataList;
    }

    public void setCreatedCharactersDataList(List<CharacterCardItemData> createdCharactersDataList) {
        this.createdCharactersDataList = createdCharactersDataList;
    }

    public List<CharacterCardItemData> getMyCrewDataList() {
        return myCrewDataList;
    }

    public void setMyCrewDataList(List<CharacterCardItemData> myCrewDataList) {
        this.myCrewDataList = myCrewDataList;
    }
}
