/*
 * Chat message roles (user, assistant, system) that Gson binds from uppercase strings. A role
 * string it does not recognise becomes null.
 */
package ai.enjoy.business.notification;

import com.google.gson.annotations.SerializedName;

public enum MessageRule {
    
    /**
     * 用户
     */
    @SerializedName("USER")
    USER,
    
    /**
     * 助理
     */
    @SerializedName("ASSISTANT")
    ASSISTANT,
    
    /**
     * 系统
     */
    @SerializedName("SYSTEM")
    SYSTEM
}
