/*
 * Serializable request carrying a mood string and the id of a related user, both nullable with
 * plain accessors.
 */
package ai.enjoy.net.api.user;

import java.io.Serializable;

public class UpdateMoodReqVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mood;

    /**
     * Boxed Long, so it can be left null.
     */
    private Long relatedUserId;

    public String getMood() {
        return mood;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public Long getRelatedUserId() {
        return relatedUserId;
    }

    public void setRelatedUserId(Long relatedUserId) {
        this.relatedUserId = relatedUserId;
    }

}
