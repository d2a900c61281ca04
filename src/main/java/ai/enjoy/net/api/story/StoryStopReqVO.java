/*
 * Immutable request body for stopStory, holding only the story id.
 */
package ai.enjoy.net.api.story;

public class StoryStopReqVO {
    private final int storyId;

    public StoryStopReqVO(int storyId) {
        this.storyId = storyId;
    }

    public int getStoryId() {
        return storyId;
    }
}
