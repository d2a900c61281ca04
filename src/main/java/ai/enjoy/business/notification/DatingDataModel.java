/*
 * Gson model for the interaction parameters carried in a dating push: interactivities, a single
 * avatar, an avatar list and opening lines. Gson fills the fields by reflection from the
 * @SerializedName keys, and the class offers plain accessors. Any key missing from the JSON leaves
 * its field null, so every list needs a null check before use.
 */
package ai.enjoy.business.notification;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DatingDataModel {
    
    /**
     * 跟随推送下发互动
     */
    @SerializedName("interactivities")
    private List<InteractivityModel> interactivities;

    @SerializedName("avatar")
    private AvatarModel avatar;

    /**
     * This list maps a different JSON key from the single avatar above, so the payload may carry
     * both, one or neither.
     */
    @SerializedName("avatars")private List<AvatarModel> avatars;
    
    /**
     * 开场白
     */
    @SerializedName("openingWords")
    private List<String> openingWords;

    public List<InteractivityModel> getInteractivities() {
        return interactivities;
    }

    public void setInteractivities(List<InteractivityModel> interactivities) {
        this.interactivities = interactivities;
    }

    public AvatarModel getAvatar() {
        return avatar;
    }

    public void setAvatar(AvatarModel avatar) {
        this.avatar = avatar;
    }

    public List<AvatarModel> getAvatars() {
        return avatars;
    }

    public void setAvatars(List<AvatarModel> avatars) {
        this.avatars = avatars;
    }

    public List<String> getOpeningWords() {
        return openingWords;
    }

    public void setOpeningWords(List<String> openingWords) {
        this.openingWords = openingWords;
    }
}
