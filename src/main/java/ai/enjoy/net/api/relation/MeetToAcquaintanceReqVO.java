/*
 * Request body for RelationApiService.meetToAcquaintance holding only the companion's user id,
 * which must be given to the constructor because no no-arg constructor exists.
 */
package ai.enjoy.net.api.relation;

public class MeetToAcquaintanceReqVO {
    private Long companionUserId;

    public MeetToAcquaintanceReqVO(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }
}
