/*
 * Request body wrapping one feed id. The only constructor takes that id, so there is no
 * no-argument constructor.
 */
package ai.enjoy.net.api.cultivation;

public class FeedAccessReqVO {

    private Long feedsId;

    public FeedAccessReqVO(Long feedsId) {
        this.feedsId = feedsId;
    }

    public Long getFeedsId() {
        return feedsId;
    }

    public void setFeedsId(Long feedsId) {
        this.feedsId = feedsId;
    }
}
