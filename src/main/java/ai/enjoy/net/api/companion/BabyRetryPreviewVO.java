/*
 * Carries the data for retrying a baby preview: the companion user id, age, gender, race and a
 * list of resources. Every field is a plain property with no checks, so any of them may be null.
 */
package ai.enjoy.net.api.companion;

import ai.enjoy.net.api.common.BabyGenderEnum;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;

import java.util.List;

public class BabyRetryPreviewVO {
    private Long companionUserId;
    private Integer age;
    private BabyGenderEnum gender;
    private String race;
    /**
     * The getter returns the same list reference that was set; it is not copied.
     */
    private List<ResourceContentOptimizeDTO> resources;

    public Long getCompanionUserId() {
        return companionUserId;
    }

    public void setCompanionUserId(Long companionUserId) {
        this.companionUserId = companionUserId;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public BabyGenderEnum getGender() {
        return gender;
    }

    public void setGender(BabyGenderEnum gender) {
        this.gender = gender;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public List<ResourceContentOptimizeDTO> getResources() {
        return resources;
    }

    public void setResources(List<ResourceContentOptimizeDTO> resources) {
        this.resources = resources;
    }
}
