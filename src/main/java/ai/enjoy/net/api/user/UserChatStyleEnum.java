/*
 * Two chat styles plus a lookup by exact constant name.
 */
package ai.enjoy.net.api.user;

public enum UserChatStyleEnum {
    Connections, Fun;

    /**
     * Case-sensitive match on name(): "Fun" gives Fun, but "fun", an unknown string or null gives
     * null.
     */
    public static UserChatStyleEnum getEnumByName(String name) {
        for (UserChatStyleEnum userChatStyle : UserChatStyleEnum.values()) {
            if (userChatStyle.name().equals(name)) {
                return userChatStyle;
            }
        }
        return null;
    }

}
