/*
 * Plain holder for a pet's reply as shown to the user: the message text, a head image URL and a
 * days-of-bliss count, each null until its setter runs.
 */
package ai.enjoy.net.api.cultivation;

public class PetMessageVO {

    private String message;

    private String petHeadUrl;

    private Integer daysOfBliss;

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
}
