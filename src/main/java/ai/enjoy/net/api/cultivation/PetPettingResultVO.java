/*
 * Result of a petting action: the pet's reply in petMessage plus a list of head messages. Both
 * fields stay null until set, so readers need null checks.
 */
package ai.enjoy.net.api.cultivation;

import java.util.List;

public class PetPettingResultVO {

    private PetMessageVO petMessage;

    private List<PetHeadMessageVO> messageVOList;

    public List<PetHeadMessageVO> getMessageVOList() {
        return messageVOList;
    }

    public void setMessageVOList(List<PetHeadMessageVO> messageVOList) {
        this.messageVOList = messageVOList;
    }

    public PetMessageVO getPetMessage() {
        return petMessage;
    }

    public void setPetMessage(PetMessageVO petMessage) {
        this.petMessage = petMessage;
    }
}
