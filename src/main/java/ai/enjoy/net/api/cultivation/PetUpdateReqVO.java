/*
 * Write-only request body pairing a pet id with a givenName string.
 */
package ai.enjoy.net.api.cultivation;

public class PetUpdateReqVO {
    private Long petId;
    private String givenName;

    public void setPetId(Long petId) {
        this.petId = petId;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }
}
