/*
 * Serializable entry for one companion offered in a choice: its user id, body, traits, opening
 * line and a voice file, all nullable with plain accessors.
 */
package ai.enjoy.net.api.user;

import java.io.Serializable;

public class PickOneOutOfThreeCompanionResDTO implements Serializable {
    private Long companionUserId;
    private String body;
    private String traits;
    private String openingLine;
    /**
     * The voice file is a nested object, so Java serialization of this entry fails if that type is
     * not Serializable and the field is set.
     */
    private GuidanceConversationFileDTO voiceFile;

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTraits() {
        return traits;
    }

    public void setTraits(String traits) {
        this.traits = traits;
    }

    public String getOpeningLine() {
        return openingLine;
    }

    public void setOpeningLine(String openingLine) {
        this.openingLine = openingLine;
    }

    public GuidanceConversationFileDTO getVoiceFile() {
        return voiceFile;
    }

    public void setVoiceFile(GuidanceConversationFileDTO voiceFile) {
        this.voiceFile = voiceFile;
    }
}
