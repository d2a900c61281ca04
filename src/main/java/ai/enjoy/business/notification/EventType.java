/*
 * Push event kinds that Gson binds from the string in a notification's eventType field, through
 * each constant's @SerializedName. A string that matches no constant deserializes to null instead
 * of failing, so any switch on this value has to handle null.
 */
package ai.enjoy.business.notification;

import com.google.gson.annotations.SerializedName;

public enum EventType {
    
    /**
     * 互动
     */
    @SerializedName("INTERACTIVITY_INFORM")
    INTERACTIVITY_INFORM,
    
    /**
     * 关系阶段
     */
    @SerializedName("RELATION_STEP_UPGRADE")
    RELATION_STEP_UPGRADE,
    
    /**
     * 关系等级
     */
    @SerializedName("RELATION_LEVEL_UPGRADE")
    RELATION_LEVEL_UPGRADE,
    
    /**
     * 亲密度经验
     */
    @SerializedName("RELATION_EXP_UPGRADE")
    RELATION_EXP_UPGRADE,
    
    /**
     * 消息互动
     */
    @SerializedName("INTERACTIVITY_MESSAGE")
    INTERACTIVITY_MESSAGE,
    
    /**
     * 消息回顾
     */
    @SerializedName("INTERACTIVITY_MESSAGES")
    INTERACTIVITY_MESSAGES,
    
    /**
     * 新照片
     */
    @SerializedName("PHOTO_NEW")
    PHOTO_NEW,
    
    @SerializedName("TEAM_QUIT")
    TEAM_QUIT,
}
