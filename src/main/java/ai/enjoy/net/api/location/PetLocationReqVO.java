/*
 * Write-only request body holding one pet id and no getter.
 */
package ai.enjoy.net.api.location;

public class PetLocationReqVO {
    private Long petId;

    public void setPetId(Long petId) {
        this.petId = petId;
    }
}
