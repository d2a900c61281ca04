/*
 * Reply to backHome: the pet's full PetVO state plus a message and a head image URL. Only getters
 * exist, so these two fields are filled only by field-level deserialization.
 */
package ai.enjoy.net.api.cultivation;

public class PetBackHomeRespVO extends PetVO{

    private String message;

    private String petHeadUrl;

    public String getMessage() {
        return message;
    }

    public String getPetHeadUrl() {
        return petHeadUrl;
    }
}
