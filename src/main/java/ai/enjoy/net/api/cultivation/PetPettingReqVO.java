/*
 * Write-only request body carrying a single pet id, with no getter.
 */
package ai.enjoy.net.api.cultivation;

public class PetPettingReqVO {
    private Long petId;

    public void setPetId(Long petId) {
        this.petId = petId;
    }
}
