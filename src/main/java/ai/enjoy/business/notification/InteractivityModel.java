/*
 * One interaction offered in a push, as parsed by Gson: free-trial flag, cost, iconic flag, media
 * resources, avatar, id, names and type strings. Every field is a boxed type or a reference, so a
 * missing key reads as null, not false or 0. Unboxing getFreeTry, getCostLove or getIsIconic into
 * a primitive throws NullPointerException on such payloads.
 */
package ai.enjoy.business.notification;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InteractivityModel {
    /**
     * Boxed so that a missing key (null) can be told apart from an explicit false.
     */
    @SerializedName("freeTry")
    private Boolean freeTry;
    
    /**
     * A cost as an integer; null when the key is absent. It is separate from the freeTry flag.
     */
    @SerializedName("costLove")
    private Integer costLove;
    
    /**
     * The accessors are getIsIconic and setIsIconic, not isIconic(). This matters to bean-style
     * tools only; Gson reads the field directly.
     */
    @SerializedName("isIconic")
    private Boolean isIconic;
    
    @SerializedName("resources")
    private List<ResourceModel> resources;
    
    @SerializedName("avatar")
    private AvatarModel avatar;
    
    /**
     * A boxed Long, so compare ids with equals. Two equal Longs outside the cached range of -128
     * to 127 are different objects under ==.
     */
    @SerializedName("interactivityId")
    private Long interactivityId;
    
    @SerializedName("name")
    private String name;
    
    /**
     * A separate JSON key from name; either one may be null by itself.
     */
    @SerializedName("customDateName")
    private String customDateName;
    
    /**
     * type and locationType stay raw strings, so the code here does not check their values against
     * any fixed set.
     */
    @SerializedName("type")
    private String type;
    
    @SerializedName("locationType")
    private String locationType;
    
    public Boolean getFreeTry() {
        return freeTry;
    }
    
    public void setFreeTry(Boolean freeTry) {
        this.freeTry = freeTry;
    }
    
    public Integer getCostLove() {
        return costLove;
    }
    
    public void setCostLove(Integer costLove) {
        this.costLove = costLove;
    }
    
    public Boolean getIsIconic() {
        return isIconic;
    }
    
    public void setIsIconic(Boolean isIconic) {
        this.isIconic = isIconic;
    }
    
    public List<ResourceModel> getResources() {
        return resources;
    }
    
    public void setResources(List<ResourceModel> resources) {
        this.resources = resources;
    }
    
    public AvatarModel getAvatar() {
        return avatar;
    }
    
    public void setAvatar(AvatarModel avatar) {
        this.avatar = avatar;
    }
    
    public Long getInteractivityId() {
        return interactivityId;
    }
    
    public void setInteractivityId(Long interactivityId) {
        this.interactivityId = interactivityId;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getCustomDateName() {
        return customDateName;
    }
    
    public void setCustomDateName(String customDateName) {
        this.customDateName = customDateName;
    }
    
    public String getType() {
        return type;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public String getLocationType() {
        return locationType;
    }
    
    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }
}
