/*
 * Lists the chat message kinds, each paired with the key the server uses for it. fromServerKey
 * maps a server string back to a constant, while each message subclass returns a fixed constant
 * from getMessageType.
 */
package ai.enjoy.business.chat.vo;

public enum MessageType {
    SYSTEM(""),
    TEXT_NARRATION("text_narration"),
    TEXT("text_message"),
    AUDIO("voice"),
    IMAGE("image"),
    INTERACTIVITY("interactivity"),
    /**
     * SYSTEM, LOADING and ACTION all have an empty key. fromServerKey returns SYSTEM early for
     * null or empty input, so LOADING and ACTION are never produced from a server key.
     */
    LOADING(""),
    ACTIONABLE("interactivity_inform"),
    ACTION(""),
    SEPARATION("separation");          // 消息分割标记



    /**
     * 服务端标识key
     */
    private final String serverKey;

    /**
     * 构造函数
     *
     * @param serverKey 服务器端标识key
     */
    MessageType(String serverKey) {
        this.serverKey = serverKey;
    }

    /**
     * 获取服务器端标识key
     *
     * @return 服务器端标识key
     */
    public String getServerKey() {
        return serverKey;
    }

    /**
     * 根据服务器端标识key获取对应的枚举值
     *
     * @param serverKey 服务器端标识key
     * @return 对应的枚举值，如果未找到则返回SYSTEM
     */
    public static MessageType fromServerKey(String serverKey) {
        if (serverKey == null || serverKey.isEmpty()) {
            return SYSTEM;
        }
        
        String lowerKey = serverKey.toLowerCase();
        for (MessageType type : values()) {
            // Matching ignores case, so "Voice" gives AUDIO; a key with no match, such as "video",
            // falls through to SYSTEM.
            if (type.serverKey.equalsIgnoreCase(lowerKey)) {
                return type;
            }
        }
        
        return SYSTEM;
    }
}
