/*
 * Carries the body for sendActionMessage in InteractivityApiService: which companion acts, where
 * the action takes place and under which scene. The place can be given by a conversation session
 * id or by group and location ids. This class stores whatever is set and checks no combination,
 * and every field except scene starts null.
 */
package ai.enjoy.net.api.interactivity;

public class ActionReqVO {
    /**
     * 角色id
     */
    private Long companionUserId;

    /**
     * 是否hub会话，当该参数传过来有值的情况下， groupId、locationType、userLocationId 不需要传
     */
    private String conversationSessionId;

    /**
     * actionType为custom的时候必填
     */
    private String customAction;

    /**
     * 群id
     */
    private Long groupId;

    /**
     * 卫星地点id
     */
    private Long locationId;

    /**
     * user location area id, 子地点ID
     */
    private Long userLocationAreaId;
    
    /**
     * 居家/群id
     */
    private Long userLocationId;

    /**
     * 互动场景
     */
    private InteractivitySceneEnum scene = InteractivitySceneEnum.normal;

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getConversationSessionId() {
        return conversationSessionId;
    }

    public void setConversationSessionId(String conversationSessionId) {
        this.conversationSessionId = conversationSessionId;
    }

    public String getCustomAction() {
        return customAction;
    }

    public void setCustomAction(String customAction) {
        this.customAction = customAction;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    /**
     * userLocationId and userLocationAreaId are stored independently. Setting one never clears or
     * checks the other, so keeping a consistent pair is up to the caller.
     */
    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public Long getUserLocationAreaId() {
        return userLocationAreaId;
    }

    public void setUserLocationAreaId(Long userLocationAreaId) {
        this.userLocationAreaId = userLocationAreaId;
    }

    /**
     * scene defaults to InteractivitySceneEnum.normal. Passing null to setScene replaces that
     * default, and getScene then returns null.
     */
    public InteractivitySceneEnum getScene() {
        return scene;
    }

    public void setScene(InteractivitySceneEnum scene) {
        this.scene = scene;
    }
}
