/*
 * Holds the stage lists that Gson reads from one JSON object, with one list for each of the four
 * relation keys plus a separate growth-stage list.
 */
package ai.enjoy.business.profile.widget.steppopup;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllStageInfoResponse {
    /**
     * Gson matches these JSON keys exactly and by case, so "Romance" and "romance" are different
     * keys; a key missing from the JSON leaves its field null.
     */
    @SerializedName("Romance")
    private List<StageInfoModel> romance;

    @SerializedName("Friendship")
    private List<StageInfoModel> friendship;

    @SerializedName("Rivalry")
    private List<StageInfoModel> rivalry;

    @SerializedName("ToxicRomance")
    private List<StageInfoModel> toxicRomance;

    /**
     * This key starts lowercase, unlike the four relation keys above.
     */
    @SerializedName("growthStage")
    private List<StageInfoModel> growthStage;

    /**
     * Getters return the stored list itself, with no copy and no null check.
     */
    public List<StageInfoModel> getRomance() {
        return romance;
    }

    public void setRomance(List<StageInfoModel> romance) {
        this.romance = romance;
    }

    public List<StageInfoModel> getFriendship() {
        return friendship;
    }

    public void setFriendship(List<StageInfoModel> friendship) {
        this.friendship = friendship;
    }

    public List<StageInfoModel> getRivalry() {
        return rivalry;
    }

    public void setRivalry(List<StageInfoModel> rivalry) {
        this.rivalry = rivalry;
    }

    public List<StageInfoModel> getToxicRomance() {
        return toxicRomance;
    }

    public void setToxicRomance(List<StageInfoModel> toxicRomance) {
        this.toxicRomance = toxicRomance;
    }

    public List<StageInfoModel> getGrowthStage() {
        return growthStage;
    }

    public void setGrowthStage(List<StageInfoModel> growthStage) {
        this.growthStage = growthStage;
    }
}
