package ai.enjoy.net.api.homepage;

import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;

import java.io.Serializable;

/**
 * Media that supports a location: one content resource plus the companion id, companion name and
 * moment id tied to it. The class is Serializable and declares no serialVersionUID, so the JVM
 * computes one from the class shape. Adding or removing fields changes that id and stops older
 * serialized copies from being read. Each field type must also be serializable.
 */
public class LocationMediaResourceDTO implements Serializable {
    private ResourceContentOptimizeDTO resource;
    private Long companionUserId;
    private String companionUserName;
    private Long momentId;


    public ResourceContentOptimizeDTO getResource() {
        return resource;
    }

    public void setResource(ResourceContentOptimizeDTO resource) {
        this.resource = resource;
    }

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public String getCompanionUserName() {
        return companionUserName;
    }

    public void setCompanionUserName(String companionUserName) {
        this.companionUserName = companionUserName;
    }

    public Long getMomentId() {
        return momentId;
    }

    public void setMomentId(Long momentId) {
        this.momentId = momentId;
    }
}
