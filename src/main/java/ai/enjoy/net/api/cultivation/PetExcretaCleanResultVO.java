/*
 * Reply to cleanExcreta: an optional pet message and the ore gained. The Integer gain may be null
 * when it is not sent, so unboxing it directly can throw.
 */
package ai.enjoy.net.api.cultivation;

public class PetExcretaCleanResultVO {

    private PetMessageVO petMessage;

    private Integer gainOre;

    public PetMessageVO getPetMessage() {
        return petMessage;
    }

    public void setPetMessage(PetMessageVO petMessage) {
        this.petMessage = petMessage;
    }

    public Integer getGainOre() {
        return gainOre;
    }

    public void setGainOre(Integer gainOre) {
        this.gainOre = gainOre;
    }
}
