/*
 * Write-only request body holding a single pet id and no getter.
 */
package ai.enjoy.net.api.cultivation;

public class PetGoOutReqVO {
    private Long petId;

    public void setPetId(Long petId) {
        this.petId = petId;
    }
}
