/*
 * Request body for RelationApiService.updateContactStatus, pairing a contact state string with the
 * companion's user id. The only constructor takes both values, and the setters can change them
 * afterward.
 */
package ai.enjoy.net.api.relation;

public class UpdateContactStatusReqVO {
    private String contactState;

    private Long companionUserId;

    public UpdateContactStatusReqVO(String contactState, Long companionUserId) {
        this.contactState = contactState;
        this.companionUserId = companionUserId;
    }

    public String getContactState() {
        return contactState;
    }

    public void setContactState(String contactState) {
        this.contactState = contactState;
    }

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }
}
