/*
 * Describes one story template in a series listing: its cover, creator, main companion, template
 * and story ids, type, title and view count. It is Serializable, so every field's type must also
 * be Serializable for serialization to succeed.
 */
package ai.enjoy.net.api.story;

import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.api.user.UserBasicInfoVO;

import java.io.Serializable;

public class StorySeriesItemVO implements Serializable {
    /**
     * Fixed at 1L; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    //系列类型
    private String category;
    //封面
    private ResourceContentOptimizeDTO coverResource;
    //创作者
    private UserBasicInfoVO creator;
    //主要形象的角色
    private UserBasicInfoVO mainCompanion;
    //模板id
    private Integer templateId;
    //正在使用的服装id
    private Integer usedOutfitId;
    //模板对应的故事id
    private Integer storyId;
    /**
     * Kept as a raw String with no enum mapping. storyId and templateId above are Integer and may
     * be null, so passing them to getUserTemplateRelationship(int) or new StoryStopReqVO(int)
     * unboxes them and throws NullPointerException when null.
     */
    private String storyType;
    //系列名称
    private String title;
    //已经浏览的人数
    private Integer viewCount;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ResourceContentOptimizeDTO getCoverResource() {
        return coverResource;
    }

    public void setCoverResource(ResourceContentOptimizeDTO coverResource) {
        this.coverResource = coverResource;
    }

    public UserBasicInfoVO getCreator() {
        return creator;
    }

    public void setCreator(UserBasicInfoVO creator) {
        this.creator = creator;
    }

    public String getStoryType() {
        return storyType;
    }

    public void setStoryType(String storyType) {
        this.storyType = storyType;
    }

    public Integer getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Integer templateId) {
        this.templateId = templateId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getUsedOutfitId() {
        return usedOutfitId;
    }

    public void setUsedOutfitId(Integer usedOutfitId) {
        this.usedOutfitId = usedOutfitId;
    }

    /**
     * Null when absent, so display code must not unbox it directly.
     */
    public Integer getViewCount() {
        return viewCount;
    }

    public void setViewCount(Integer viewCount) {
        this.viewCount = viewCount;
    }

    public UserBasicInfoVO getMainCompanion() {
        return mainCompanion;
    }

    public void setMainCompanion(UserBasicInfoVO mainCompanion) {
        this.mainCompanion = mainCompanion;
    }

    public Integer getStoryId() {
        return storyId;
    }

    public void setStoryId(Integer storyId) {
        this.storyId = storyId;
    }
}
