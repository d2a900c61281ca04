/*
 * Login methods known to the client, each with a wire string, a show flag and an order number;
 * fromType maps a wire string back to its constant.
 */
package ai.enjoy.net.api.login;

public enum UserAuthTypeEnum {

    ANONYMITY("anonymity", false, 0),
    APPLE("apple", true, 2),
    GOOGLE("google", true, 3);

    private final String type;
    private final boolean show;
    private final int order;

    UserAuthTypeEnum(String type, boolean show, int order) {
        this.type = type;
        this.show = show;
        this.order = order;
    }

    public String getType() {
        return type;
    }

    public boolean isShow() {
        return show;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Linear scan with an exact, case-sensitive match; null or unknown input returns null, e.g.
     * "Apple" gives null while "apple" gives APPLE.
     */
    public static UserAuthTypeEnum fromType(String type) {
        if (type == null) return null;
        for (UserAuthTypeEnum v : UserAuthTypeEnum.values()) {
            if (v.getType().equals(type)) return v;
        }
        return null;
    }

    public static UserAuthTypeEnum fromType(String type, UserAuthTypeEnum def) {
        UserAuthTypeEnum v = fromType(type);
        if (v != null) return v;
        return def;
    }

    /**
     * Returns the wire string, so string concatenation yields "google" rather than "GOOGLE".
     */
    @Override
    public String toString() {
        return type;
    }
}
