/*
 * Gson model for a makeout-style push payload: a message list, a main avatar, opening lines and
 * companion extras. The extras are preset avatar strings plus resources, each pairing a generator
 * pool id with a background. Every list and object is null when its key is absent, and nothing
 * here builds or checks them.
 */
package ai.enjoy.business.notification;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MakeoutDataModel {
    
    /**
     * Gson builds each element as a MakeoutMessageModel.
     */
    @SerializedName("messages")
    private List<MakeoutMessageModel> messages;
    
    @SerializedName("avatar")
    private AvatarModel avatar;
    
    /**
     * 开场白
     */
    @SerializedName("openingWords")
    private List<String> openingWords;
    
    /**
     * 伴侣补充形像
     */
    @SerializedName("preAvatars")
    private List<String> preAvatars;
    
    /**
     * 伴侣补充资源
     */
    @SerializedName("resource")
    private List<MakeoutResourceModel> resource;
    
    public List<MakeoutMessageModel> getMessages() {
        return messages;
    }
    
    public void setMessages(List<MakeoutMessageModel> messages) {
        this.messages = messages;
    }
    
    public AvatarModel getAvatar() {
        return avatar;
    }
    
    public void setAvatar(AvatarModel avatar) {
        this.avatar = avatar;
    }
    
    public List<String> getOpeningWords() {
        return openingWords;
    }
    
    public void setOpeningWords(List<String> openingWords) {
        this.openingWords = openingWords;
    }
    
    public List<String> getPreAvatars() {
        return preAvatars;
    }
    
    public void setPreAvatars(List<String> preAvatars) {
        this.preAvatars = preAvatars;
    }
    
    /**
     * The JSON key "resource" is singular but holds a list, and the accessor names keep that
     * singular form.
     */
    public List<MakeoutResourceModel> getResource() {
        return resource;
    }
    
    public void setResource(List<MakeoutResourceModel> resource) {
        this.resource = resource;
    }
}
