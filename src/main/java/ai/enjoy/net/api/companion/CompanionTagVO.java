package ai.enjoy.net.api.companion;

/**
 * One tag shown on a companion in a place (trait, horoscope, background, mood ...).
 */
public class CompanionTagVO {
    private Long userId;
    private CompanionTagTypeEnum type;
    private String name;
    private String icon;

    public Long getUserId() {
        return userId;
    }

    public CompanionTagTypeEnum getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
