/*
 * Names companion kinds, each bound to a lower-case string, with a helper listing every kind
 * except STAND.
 */
package ai.enjoy.net.api.user;

import java.util.List;

public enum CompanionTypeEnum {
    COMPANION("companion"),
    @Deprecated
    COMPANION_ANIMATION("companion_animation"),
    PET("pet"),
    BABY("baby"),
    STAND("stand"),
    ;
    private final String type;

    CompanionTypeEnum(String type) {
        this.type = type;
    }

    /**
     * Returns an immutable list, so trying to add to it throws.
     */
    public static List<CompanionTypeEnum> notIRL() {
        return List.of(COMPANION, COMPANION_ANIMATION, PET, BABY);
    }
}
