/*
 * Request body for PetApiService.processPetHeadMessage: the pet, the ids taken from a
 * PetHeadMessageVO, and which interaction the user performed.
 */
package ai.enjoy.net.api.cultivation;

public class PetHeedMessageProcessReqVO {

    private Long petId;

    private Long notificationId;

    private Long userActivityTaskRecordId;

    /**
     * Uses the lowercase PetInteractivityEnum constants, such as pat, love or coin.
     */
    private PetInteractivityEnum interactivity;

    public Long getPetId() {
        return petId;
    }

    public void setPetId(Long petId) {
        this.petId = petId;
    }

    public Long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }

    public Long getUserActivityTaskRecordId() {
        return userActivityTaskRecordId;
    }

    public void setUserActivityTaskRecordId(Long userActivityTaskRecordId) {
        this.userActivityTaskRecordId = userActivityTaskRecordId;
    }

    public PetInteractivityEnum getInteractivity() {
        return interactivity;
    }

    public void setInteractivity(PetInteractivityEnum interactivity) {
        this.interactivity = interactivity;
    }
}
