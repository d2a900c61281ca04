/*
 * Request body that carries the id of a user interactivity record to confirm a mystery box.
 */
package ai.enjoy.net.api.cultivation;

public class MysteryBoxConfirmReqVO {

    private Long userInteractivityId;


    public Long getUserInteractivityId() {
        return userInteractivityId;
    }

    public void setUserInteractivityId(Long userInteractivityId) {
        this.userInteractivityId = userInteractivityId;
    }
}
