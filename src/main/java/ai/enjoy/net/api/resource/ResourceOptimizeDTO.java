/*
 * Serializable record of one resource: its id, scene, audit status, content list, category id,
 * free-form JSON attributes and a business key. The getters and setters only store and return
 * fields, with no checks.
 */
package ai.enjoy.net.api.resource;

import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class ResourceOptimizeDTO implements Serializable {

    private Long resourceId;
    /**
     * A plain string, not MusicSceneListFilterEnum or any other enum, so any value is accepted.
     */
    private String scene;
    /**
     * Values come from ResourceAuditStatusEnum: building, pending, approved or rejected.
     */
    private ResourceAuditStatusEnum status;
    private List<ResourceContentOptimizeDTO> content;
    /**
     * CategoryLevel1NodeEnum.getByCategoryId can map this to a constant, or to null for ids that
     * enum does not list.
     */
    private Long categoryId;
    /**
     * Untyped org.json object. This class fixes no keys, so readers must check each key they need.
     */
    private JSONObject attribute;

    // 业务主键
    private Long bizId;

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public ResourceAuditStatusEnum getStatus() {
        return status;
    }

    public void setStatus(ResourceAuditStatusEnum status) {
        this.status = status;
    }

    public List<ResourceContentOptimizeDTO> getContent() {
        return content;
    }

    public void setContent(List<ResourceContentOptimizeDTO> content) {
        this.content = content;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public JSONObject getAttribute() {
        return attribute;
    }

    public void setAttribute(JSONObject attribute) {
        this.attribute = attribute;
    }

    public Long getBizId() {
        return bizId;
    }

    public void setBizId(Long bizId) {
        this.bizId = bizId;
    }
}
