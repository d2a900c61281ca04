/*
 * Face detection modes, each with a string value, a flag for whether the mode uses SD, and the
 * chat backdrop type it pairs with.
 */
package ai.enjoy.net.api.common;

public enum FaceDetectEnum {

    /**
     * ANIMATE_PHOTO does not use SD and pairs with a HALF backdrop; RECREATE uses SD and pairs
     * with a FULL one.
     */
    ANIMATE_PHOTO("animatePhoto", false, ChatBackdropEnum.HALF),
    RECREATE("recreate", true,ChatBackdropEnum.FULL);


    private String value;
    private Boolean useSd;

    private ChatBackdropEnum chatBackdropType;

    public ChatBackdropEnum getChatBackdropType() {
        return chatBackdropType;
    }

    /**
     * Enum constants are shared singletons, so this setter and the others change the mode for
     * every caller across the JVM.
     */
    public void setChatBackdropType(ChatBackdropEnum chatBackdropType) {
        this.chatBackdropType = chatBackdropType;
    }

    FaceDetectEnum(String value, Boolean useSD, ChatBackdropEnum chatBackdropType) {
        this.value = value;
        this.useSd = useSD;
        this.chatBackdropType = chatBackdropType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getUseSd() {
        return useSd;
    }

    public void setUseSd(Boolean useSd) {
        this.useSd = useSd;
    }
}
