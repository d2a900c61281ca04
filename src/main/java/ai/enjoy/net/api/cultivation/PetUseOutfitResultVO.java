/*
 * Result of using an outfit, carrying only the pet's reply message, which stays null until set.
 */
package ai.enjoy.net.api.cultivation;

public class PetUseOutfitResultVO {

    private PetMessageVO petMessage;

    public PetMessageVO getPetMessage() {
        return petMessage;
    }

    public void setPetMessage(PetMessageVO petMessage) {
        this.petMessage = petMessage;
    }
}
