/*
 * An extra companion resource from a push: a Long id for an AI generator pool and a main
 * background held as an AvatarModel. Gson fills both, and each is null if its key is absent.
 */
package ai.enjoy.business.notification;

import com.google.gson.annotations.SerializedName;

/**
 * 额外资源
 */
public class MakeoutResourceModel {
    
    /**
     * A boxed Long, so compare it with equals, not ==.
     */
    @SerializedName("aiGeneratorPoolId")
    private Long aiGeneratorPoolId;
    
    @SerializedName("mainBgResource")
    private AvatarModel mainBgResource;
    
    public Long getAiGeneratorPoolId() {
        return aiGeneratorPoolId;
    }
    
    public void setAiGeneratorPoolId(Long aiGeneratorPoolId) {
        this.aiGeneratorPoolId = aiGeneratorPoolId;
    }
    
    public AvatarModel getMainBgResource() {
        return mainBgResource;
    }
    
    public void setMainBgResource(AvatarModel mainBgResource) {
        this.mainBgResource = mainBgResource;
    }
}
