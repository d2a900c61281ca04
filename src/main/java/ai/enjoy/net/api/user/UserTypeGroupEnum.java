/*
 * Two user types, each mapped to a lowercase string.
 */
package ai.enjoy.net.api.user;

import java.util.List;

public enum UserTypeGroupEnum {
    NORMAL("normal"),
    COMPANION("companion");

    private final String type;

    UserTypeGroupEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Checks membership in a list of both constants, so it returns true for either one. A null
     * argument makes the List.of list throw NullPointerException instead of returning false.
     */
    public static Boolean isHuman(UserTypeGroupEnum type) {
        return List.of(NORMAL, COMPANION).contains(type);
    }
}
