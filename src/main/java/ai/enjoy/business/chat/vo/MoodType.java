package ai.enjoy.business.chat.vo;

import ai.enjoy.R;

import android.content.Context;
import android.graphics.Color;

/**
 * Moods matched by exact server name, each with a six-digit hex colour without the '#'.
 */
public enum MoodType {
    
    /**
     * 兴奋情绪状态 - EA1D4D (红色)
     */
    BUZZING("Buzzing", "EA1D4D"),
    
    /**
     * 开心情绪状态 - FF5100 (橙红色)
     */
    HAPPY("Happy", "FF5100"),
    
    /**
     * 感觉不错状态 - FF9203 (橙色)
     */
    FEELIN_OK("Feelin OK", "FF9203"),
    
    /**
     * 焦虑情绪状态 - 0B8989 (蓝绿色)
     */
    ANXIOUS("Anxious", "0B8989"),
    
    /**
     * 孤独情绪状态 - 717171 (灰色)
     */
    LONELY("Lonely", "717171");
    
    /**
     * 服务器返回的原始字符串
     */
    private final String serverName;
    
    /**
     * 颜色值（十六进制，不包含#前缀）
     */
    private final String colorHex;
    
    /**
     * 构造函数
     *
     * @param serverName 服务器返回的原始字符串
     * @param colorHex 颜色值（十六进制，不包含#前缀）
     */
    MoodType(String serverName, String colorHex) {
        this.serverName = serverName;
        this.colorHex = colorHex;
    }
    
    /**
     * 获取服务器返回的原始字符串
     *
     * @return 服务器返回的原始字符串
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * context must be non-null; there is no null guard here, unlike IntimacyEnum.getText. The
     * default branch falls back to the raw server name for any constant without a case.
     */
    public String getDisplayText(Context context) {
        switch (this) {
            case LONELY:
                return context.getString(R.string.lonely);
            case FEELIN_OK:
                return context.getString(R.string.feelinOK);
            case HAPPY:
                return context.getString(R.string.happy);
            case ANXIOUS:
                return context.getString(R.string.anxious);
            case BUZZING:
                return context.getString(R.string.buzzing);
            default:
                return this.getServerName();
        }
    }

    /**
     * 获取颜色值（十六进制，不包含#前缀）
     *
     * @return 颜色值（十六进制，不包含#前缀）
     */
    public String getColorHex() {
        return colorHex;
    }
    
    /**
     * 获取颜色值（十六进制，包含#前缀）
     *
     * @return 颜色值（十六进制，包含#前缀）
     */
    public String getColorHexWithPrefix() {
        return "#" + colorHex;
    }
    
    /**
     * 获取整数颜色值
     *
     * @return 整数颜色值
     */
    public int getColorInt() {
        // Color.parseColor throws IllegalArgumentException on malformed hex. Every colour here has
        // six digits, so "#EA1D4D" parses as a fully opaque colour.
        return Color.parseColor("#" + colorHex);
    }
    
    /**
     * 根据情绪字符串获取对应的枚举
     *
     * @param moodString 服务器返回的情绪字符串
     * @return 对应的 MoodType，如果找不到则返回 null
     */
    public static MoodType fromString(String moodString) {
        if (moodString == null || moodString.isEmpty()) {
            return null;
        }
        
        for (MoodType mood : MoodType.values()) {
            // Matching is exact and case-sensitive, unlike the other enums here. "happy" or
            // "Feelin Ok" returns null.
            if (mood.serverName.equals(moodString)) {
                return mood;
            }
        }
        
        return null;
    }
    
    /**
     * 根据情绪字符串获取对应的枚举，如果找不到则返回默认值
     *
     * @param moodString 服务器返回的情绪字符串
     * @param defaultMood 默认值
     * @return 对应的 MoodType，如果找不到则返回默认值
     */
    public static MoodType fromStringWithDefault(String moodString, MoodType defaultMood) {
        MoodType mood = fromString(moodString);
        return mood != null ? mood : defaultMood;
    }
    
    /**
     * 根据情绪字符串获取对应的枚举，如果找不到则返回默认值 LONELY
     *
     * @param moodString 服务器返回的情绪字符串
     * @return 对应的 MoodType，如果找不到则返回默认值 LONELY
     */
    public static MoodType fromStringOrDefault(String moodString) {
        // Null, empty or unknown input becomes LONELY.
        return fromStringWithDefault(moodString, LONELY);
    }
}
