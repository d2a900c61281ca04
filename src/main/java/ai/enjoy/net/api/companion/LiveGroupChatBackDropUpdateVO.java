/*
 * Request to update a live group chat backdrop, pairing an interactivity id with an image path
 * string. Both fields are plain nullable properties with no checks.
 */
package ai.enjoy.net.api.companion;

public class LiveGroupChatBackDropUpdateVO {
    private Long userInteractivityId;
    private String imagePath;

    public Long getUserInteractivityId() {
        return userInteractivityId;
    }

    public void setUserInteractivityId(Long userInteractivityId) {
        this.userInteractivityId = userInteractivityId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
