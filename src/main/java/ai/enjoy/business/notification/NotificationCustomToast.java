/*
 * Content for a push that raises a custom toast. It carries a task type, a success flag, body text
 * and a free-form extend map. It also carries context values: excreta item details, room and house
 * ids, scene, pet id, chat session id and the triggering user's id. Every field is boxed or a
 * reference filled by Gson, so each one is null when its key is absent. The setters let code
 * change the object after Gson has filled it.
 */
package ai.enjoy.business.notification;

import ai.enjoy.business.notification.base.NotificationContent;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class NotificationCustomToast extends NotificationContent {
    @SerializedName("taskType")
    private String taskType;

    /**
     * Three states: true, false, or null when the key is omitted. Writing if (getSuccess()) throws
     * NullPointerException on null.
     */
    @SerializedName("success")
    private Boolean success;

    @SerializedName("body")
    private String body;
    /**
     * An untyped map, so numeric values arrive as Double (3 becomes 3.0); read them through
     * Number, not Integer.
     */
    @SerializedName("extend")
    private Map<String, Object> extend;
    /**
     * The excreta index, name and type arrive as separate keys, and none of them is required.
     */
    @SerializedName("excretaIndex")
    private Integer excretaIndex;
    @SerializedName("excretaName")
    private String excretaName;
    @SerializedName("excretaType")
    private String excretaType;
    /**
     * roomId and houseId are Integer while triggerUserId is Long. A JSON value above 2147483647 in
     * roomId or houseId makes Gson fail to parse.
     */
    @SerializedName("roomId")
    private Integer roomId;
    @SerializedName("houseId")
    private Integer houseId;

    /**
     * 聊天scene
     */
    @SerializedName("itemsScene")
    private String itemsScene;

    //聊天相关
    @SerializedName("petId")
    private Integer petId;
    /**
     * A string id, unlike the numeric ids around it; it is null when absent.
     */
    @SerializedName("sessionId")
    private String sessionId;
    /**
     * 送物品的userId
     */
    @SerializedName("triggerUserId")
    private Long triggerUserId;

    /**
     * A raw scene string with no mapping to an enum.
     */
    public String getItemsScene() {
        return itemsScene;
    }

    public void setItemsScene(String itemsScene) {
        this.itemsScene = itemsScene;
    }

    public String getBody() {
        return body;
    }
    public void setBody(String body) {
        this.body = body;
    }
    public String getTaskType() {
        return taskType;
    }
    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }
    public Boolean getSuccess() {
        return success;
    }
    public void setSuccess(Boolean success) {
        this.success = success;
    }
    public Map<String, Object> getExtend() {
        return extend;
    }

    public void setExtend(Map<String, Object> extend) {
        this.extend = extend;
    }

    public Integer getExcretaIndex() {
        return excretaIndex;
    }

    public void setExcretaIndex(Integer excretaIndex) {
        this.excretaIndex = excretaIndex;
    }

    public Integer getHouseId() {
        return houseId;
    }

    public void setHouseId(Integer houseId) {
        this.houseId = houseId;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public String getExcretaType() {
        return excretaType;
    }

    public void setExcretaType(String excretaType) {
        this.excretaType = excretaType;
    }

    public Integer getPetId() {
        return petId;
    }

    public void setPetId(Integer petId) {
        this.petId = petId;
    }

    public String getExcretaName() {
        return excretaName;
    }

    public void setExcretaName(String excretaName) {
        this.excretaName = excretaName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Long getTriggerUserId() {
        return triggerUserId;
    }

    public void setTriggerUserId(Long triggerUserId) {
        this.triggerUserId = triggerUserId;
    }
}
