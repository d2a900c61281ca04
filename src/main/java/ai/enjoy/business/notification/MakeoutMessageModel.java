package ai.enjoy.business.notification;

import ai.enjoy.net.api.conversation.ChatRoleEnum;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a makeout push; role is sent as the constant name, e.g. "USER".
 */
public class MakeoutMessageModel {

    @SerializedName("role")
    private ChatRoleEnum role;

    @SerializedName("content")
    private String content;

    public ChatRoleEnum getRole() {
        return role;
    }

    public String getContent() {
        return content;
    }
}
