/*
 * Generic push parameters: opening lines, a single-chat flag, a summary id and a free flag. Only
 * openingWords has @SerializedName. The other fields use Gson's default of the field name, so
 * their JSON keys are isSingleChat, summaryId and free.
 */
package ai.enjoy.business.notification;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NormalParamsModel {
    @SerializedName("openingWords")
    private List<String> openingWords;
    
    /**
     * 是否单聊
     */
    private Boolean isSingleChat;
    
    private Long summaryId;
    
    /**
     * 是否免费
     */
    private Boolean free;
    
    public List<String> getOpeningWords() {
        return openingWords;
    }
    
    public void setOpeningWords(List<String> openingWords) {
        this.openingWords = openingWords;
    }
    
    /**
     * The accessors drop the "is" prefix, but the field, and so the JSON key, keep it. The value
     * is null when the key is absent.
     */
    public Boolean getSingleChat() {
        return isSingleChat;
    }
    
    public void setSingleChat(Boolean singleChat) {
        isSingleChat = singleChat;
    }
    
    public Long getSummaryId() {
        return summaryId;
    }
    
    public void setSummaryId(Long summaryId) {
        this.summaryId = summaryId;
    }
    
    public Boolean getFree() {
        return free;
    }
    
    public void setFree(Boolean free) {
        this.free = free;
    }
}
