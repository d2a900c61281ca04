/*
 * Request body for starting a social interactivity. It says what kind of interactivity is wanted
 * (type, scene, chat role, free try), who takes part (group id and type, separate normal and
 * companion user id lists, initiator) and where (location type, user location, location, room). It
 * also carries a conversation session, language, territory, image path, an earlier interactivity
 * id and an open parameter map. The class has no logic: every field is read and written through a
 * plain getter and setter, so a caller fills only the fields its case needs and the rest stay
 * null. Only freeTry starts with a value.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.conversation.ChatRoleEnum;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;
import ai.enjoy.net.api.interactivity.InteractivityTypeEnum;
import ai.enjoy.net.api.user.UserGroupTypeEnum;

import java.util.List;
import java.util.Map;

public class UserStartSocialInteractivityReqVO {
    private InteractivityTypeEnum interactivityType;

    private Long groupId;

    private ChatRoleEnum chatRole;

    /**
     * Starts as false, so a request built without calling setFreeTry still carries an explicit
     * false; setFreeTry(null) replaces it with null.
     */
    private Boolean freeTry = false;

    private UserGroupTypeEnum groupType;

    /**
     * Normal users and companions are kept in two separate lists, and neither list is checked
     * against the other or against groupId here.
     */
    private List<Long> normalUserIds;

    private List<Long> companionUserIds;

    private LocationTypeEnum locationType;

    private InteractivitySceneEnum scene;

    /**
     * userLocationId and locationId are independent fields; neither is derived from or checked
     * against the other in this class.
     */
    private Long userLocationId;

    private Long locationId;

    private Long roomId;

    private String conversationSessionId;

    private String language;

    /**
     * Values are typed Object, so any mix of strings, numbers or nested maps can go in; nothing
     * here restricts keys or value types.
     */
    private Map<String, Object> customParams;

    private Long originalUserInteractivityId;

    private String territory;

    private String imagePath;

    // 启动活动用户id
    private Long initiatorUserId;

    public List<Long> getCompanionUserIds() {
        return companionUserIds;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list are seen through
     * getCompanionUserIds.
     */
    public void setCompanionUserIds(List<Long> companionUserIds) {
        this.companionUserIds = companionUserIds;
    }

    public UserGroupTypeEnum getGroupType() {
        return groupType;
    }

    public void setGroupType(UserGroupTypeEnum groupType) {
        this.groupType = groupType;
    }

    public List<Long> getNormalUserIds() {
        return normalUserIds;
    }

    public void setNormalUserIds(List<Long> normalUserIds) {
        this.normalUserIds = normalUserIds;
    }

    public InteractivityTypeEnum getInteractivityType() {
        return interactivityType;
    }

    public void setInteractivityType(InteractivityTypeEnum interactivityType) {
        this.interactivityType = interactivityType;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public ChatRoleEnum getChatRole() {
        return chatRole;
    }

    public void setChatRole(ChatRoleEnum chatRole) {
        this.chatRole = chatRole;
    }

    public String getTerritory() {
        return territory;
    }

    public void setTerritory(String territory) {
        this.territory = territory;
    }

    /**
     * Returns a Boolean that can be null after setFreeTry(null), so unboxing it into a boolean
     * needs a null check first.
     */
    public Boolean getFreeTry() {
        return freeTry;
    }

    public void setFreeTry(Boolean freeTry) {
        this.freeTry = freeTry;
    }

    public LocationTypeEnum getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationTypeEnum locationType) {
        this.locationType = locationType;
    }

    public String getConversationSessionId() {
        return conversationSessionId;
    }

    public void setConversationSessionId(String conversationSessionId) {
        this.conversationSessionId = conversationSessionId;
    }

    public InteractivitySceneEnum getScene() {
        return scene;
    }

    public void setScene(InteractivitySceneEnum scene) {
        this.scene = scene;
    }

    public Long getUserLocationId() {
        return userLocationId;
    }

    public void setUserLocationId(Long userLocationId) {
        this.userLocationId = userLocationId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Long getRoomId() {
        return roomId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    /**
     * The map is stored by reference, like the two id lists, so entries the caller adds after this
     * call also appear in the request.
     */
    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Long getOriginalUserInteractivityId() {
        return originalUserInteractivityId;
    }

    public void setOriginalUserInteractivityId(Long originalUserInteractivityId) {
        this.originalUserInteractivityId = originalUserInteractivityId;
    }

    public Long getInitiatorUserId() {
        return initiatorUserId;
    }

    public void setInitiatorUserId(Long initiatorUserId) {
        this.initiatorUserId = initiatorUserId;
    }
}
