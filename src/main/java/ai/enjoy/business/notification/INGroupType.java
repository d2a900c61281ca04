/*
 * Group-chat event kinds that Gson maps from JSON strings. Each wire value is pinned by
 * @SerializedName, so renaming a constant alone does not change what is parsed.
 */
package ai.enjoy.business.notification;

import com.google.gson.annotations.SerializedName;

public enum INGroupType {
    
    /**
     * 初始化多人群聊
     */
    @SerializedName("INIT_GROUP")
    INIT_GROUP,
    
    /**
     * 多人群聊邀约
     */
    @SerializedName("INVITE_COMPANION")
    INVITE_COMPANION,
    
    /**
     * 有人退群
     */
    @SerializedName("USER_LEAVE")
    USER_LEAVE,
    
    /**
     * 伴侣退群
     */
    @SerializedName("COMPANION_LEAVE")
    COMPANION_LEAVE,
    
    /**
     * 邀您展开群互动
     */
    @SerializedName("INVITE_USER")
    INVITE_USER,
    
}
