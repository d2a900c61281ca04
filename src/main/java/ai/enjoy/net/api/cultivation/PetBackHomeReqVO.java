/*
 * Write-only request body carrying one pet id, with no getter.
 */
package ai.enjoy.net.api.cultivation;

public class PetBackHomeReqVO {
    private Long petId;

    public void setPetId(Long petId) {
        this.petId = petId;
    }
}
