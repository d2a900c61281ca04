package ai.enjoy.net.api.story;

import java.util.List;

/**
 * A page of story series.
 */
public class StorySeriesResponseVO {
    private List<StorySeriesItemVO> list;
    private Long cursor;
    private Boolean hasMore;

    public List<StorySeriesItemVO> getList() {
        return list;
    }

    public Long getCursor() {
        return cursor;
    }

    public Boolean getHasMore() {
        return hasMore;
    }
}
