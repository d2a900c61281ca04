/*
 * Reply to feedPet: a message and pet head URL for display, a days-of-bliss count, and the excreta
 * kind if one is named. The excreta constant lets a caller look up its type and message locally
 * through PetExcretaEnum.
 */
package ai.enjoy.net.api.cultivation;

public class PetFeedMessageVO2 {

    private String message;
    private String petHeadUrl;

    /**
     * Integer wrapper, so it may be null when it is not sent.
     */
    private Integer daysOfBliss;

    /**
     * Null when the reply names no excreta; otherwise use getGainMessage and getType on the
     * constant.
     */
    private PetExcretaEnum excretaName;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPetHeadUrl() {
        return petHeadUrl;
    }

    public void setPetHeadUrl(String petHeadUrl) {
        this.petHeadUrl = petHeadUrl;
    }

    public Integer getDaysOfBliss() {
        return daysOfBliss;
    }

    public void setDaysOfBliss(Integer daysOfBliss) {
        this.daysOfBliss = daysOfBliss;
    }

    public PetExcretaEnum getExcretaName() {
        return excretaName;
    }

    public void setExcretaName(PetExcretaEnum excretaName) {
        this.excretaName = excretaName;
    }
}
