/*
 * Message sentiment labels that Gson maps from lowercase JSON strings. The constants are lowercase
 * too, so name() returns the same value as the wire string.
 */
package ai.enjoy.business.notification;

import com.google.gson.annotations.SerializedName;

public enum MessageLevelSentiType {
    
    /**
     * 正面
     */
    @SerializedName("positive")
    positive,
    
    /**
     * 负面
     */
    @SerializedName("negative")
    negative,
    
    /**
     * 中性
     */
    @SerializedName("neutral")
    neutral
}
