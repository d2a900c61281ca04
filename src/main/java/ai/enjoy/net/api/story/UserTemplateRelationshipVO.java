/*
 * Reports whether the user has a story of a template in progress, and which story, as returned by
 * getUserTemplateRelationship.
 */
package ai.enjoy.net.api.story;

import java.io.Serializable;

public class UserTemplateRelationshipVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Boolean inProgress;
    /**
     * May be null, like inProgress.
     */
    private Integer storyId;

    public Boolean getInProgress() {
        return inProgress;
    }

    public void setInProgress(Boolean inProgress) {
        this.inProgress = inProgress;
    }

    public Integer getStoryId() {
        return storyId;
    }

    public void setStoryId(Integer storyId) {
        this.storyId = storyId;
    }
}
