/*
 * Relation lines, each with a numeric code and a server name; of maps a code back to a line, and
 * isFriendLine groups FRIENDSHIP and RIVALRY.
 */
package ai.enjoy.net.api.common;

public enum RelationLineEnum {
    ROMANCE(1, "Romance"), TOXIC_ROMANCE(2, "ToxicRomance"), FRIENDSHIP(11, "Friendship"),
    RIVALRY(12, "Rivalry");

    private final int code;
    private final String serverName;

    RelationLineEnum(int code, String serverName) {
        this.code = code;
        this.serverName = serverName;
    }

    public int getCode() {
        return code;
    }

    public String getServerName() {
        return serverName;
    }

    public static RelationLineEnum getDefault() {
        return ROMANCE;
    }

    /**
     * Null or unmatched codes fall back to ROMANCE, so of(3) and of(null) both return ROMANCE. The
     * Integer is unboxed for the == test against each code.
     */
    public static RelationLineEnum of(Integer code) {
        if (code == null) {
            return getDefault();
        }
        for (var rle : values()) {
            if (rle.code == code) {
                return rle;
            }
        }
        return getDefault();
    }

    public static boolean isFriendLine(RelationLineEnum rle) {
        return FRIENDSHIP.equals(rle) || RIVALRY.equals(rle);
    }
}
