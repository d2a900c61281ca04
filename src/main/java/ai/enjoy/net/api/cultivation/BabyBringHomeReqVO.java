/*
 * Request body naming an AI log entry, a companion user and a house, with plain accessors and no
 * checks, so any of the three ids may be null when sent.
 */
package ai.enjoy.net.api.cultivation;

public class BabyBringHomeReqVO {
    private Long aiLogId;
    private Long companionUserId;
    private Long houseId;

    public Long getAiLogId(){
        return aiLogId;
    }

    public void setAiLogId(Long aiLogId){
        this.aiLogId = aiLogId;
    }

    public Long getCompanionUserId(){
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId){
        this.companionUserId = companionUserId;
    }

    public Long getHouseId(){
        return houseId;
    }

    public void setHouseId(Long houseId){
        this.houseId = houseId;
    }
}
