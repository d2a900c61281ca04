package ai.enjoy.business.chat.vo;

/**
 * 桥接消息情感类型枚举（Relation Message Sentiment Type）
 * 用于表示桥接消息的情感类型及对应动画资源
 *
 */
public enum MessageRelationSentiType {

    /**
     * 积极情感（正面）
     */
    POSITIVE(
            "positive",
            "animation_chat_back_senti_positive.json"
    ),

    /**
     * 消极情感（负面）
     */
    NEGATIVE(
            "negative",
            "animation_chat_back_senti_negative.json"
    ),

    /**
     * 中性情感（平静、普通）
     */
    NEUTRAL(
            "neutral",
            "animation_chat_back_senti_neutral.json"
    );

    /**
     * 情感类型对应的动画资源文件
     */
    private final String animationAsset;




    /**
     * 枚举对应的情感字符串值（与服务端值一致）
     */
    private final String value;

    /**
     * value is the server string; animationAsset is the animation file name used for that
     * sentiment.
     */
    MessageRelationSentiType(String value, String animationAsset) {
        this.value = value;
        this.animationAsset = animationAsset;
    }

    /**
     * 获取情感字符串值
     *
     * @return 服务端情感字符串值
     */
    public String getValue() {
        return value;
    }

    public String getAnimationAsset() {
        return this.animationAsset;
    }

    /**
     * 根据字符串值获取对应的枚举
     *
     * @param value 服务端情感字符串
     * @return 对应的 MessageRelationSentiType，如果找不到匹配项则返回 null
     */
    public static MessageRelationSentiType fromString(String value) {
        // Null input returns null, not a default. Use the two-argument overload when a fallback is
        // needed.
        if (value == null) {
            return null;
        }
        
        for (MessageRelationSentiType sentimentType : MessageRelationSentiType.values()) {
            // Case is ignored, so "POSITIVE" and "Positive" both match POSITIVE.
            if (sentimentType.value.equalsIgnoreCase(value)) {
                return sentimentType;
            }
        }
        return null;
    }

    /**
     * 根据字符串值获取对应的枚举，如果找不到则返回默认值
     *
     * @param value 服务端情感字符串
     * @param defaultValue 当找不到匹配项时返回的默认值
     * @return 对应的 MessageRelationSentiType，如果找不到匹配项则返回 defaultValue
     */
    public static MessageRelationSentiType fromString(String value, MessageRelationSentiType defaultValue) {
        // defaultValue is returned for null or unknown input, and it may itself be null.
        MessageRelationSentiType result = fromString(value);
        return result != null ? result : defaultValue;
    }

    /**
     * 检查给定的字符串是否是有效的情感类型
     *
     * @param value 要检查的字符串
     * @return 如果有效返回 true，否则返回 false
     */
    public static boolean isValid(String value) {
        // Valid means a case-insensitive match on a server value. Null is never valid.
        return fromString(value) != null;
    }

    /**
     * 获取情感类型的字符串表示
     *
     * @return 情感类型的字符串值
     */
    @Override
    public String toString() {
        // Returns the server value, so logging or string concatenation yields "positive" rather
        // than the constant name. name() still gives "POSITIVE".
        return value;
    }
}
