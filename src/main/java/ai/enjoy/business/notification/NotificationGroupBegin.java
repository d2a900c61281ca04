/*
 * Holds the payload of a group notification: a group id, a type enum, a list of strings and a
 * companion user id. Each is mapped by @SerializedName to a same-named JSON key and is only stored
 * and returned.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationGroupBegin extends NotificationContent {

    @SerializedName("groupId")
    private Long groupId;
    /**
     * An enum name in JSON that matches no constant becomes null under Gson, so type may be null.
     */
    @SerializedName("type")
    private INGroupType type;
    /**
     * The list is returned and replaced by reference, not copied. A missing key leaves it null
     * rather than empty, so callers should null-check it before iterating.
     */
    @SerializedName("content")
    private List<String> content;
    @SerializedName("companionUserId")
    private Long companionUserId;

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public INGroupType getType() {
        return type;
    }

    public void setType(INGroupType type) {
        this.type = type;
    }

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }


}
