/*
 * Holds one story entry from listMyStory, of which only storyId is mapped.
 */
package ai.enjoy.net.api.story;

public class StoryListItemVO {
    private Integer storyId;

    public Integer getStoryId() {
        return storyId;
    }

    public void setStoryId(Integer storyId) {
        this.storyId = storyId;
    }
}
