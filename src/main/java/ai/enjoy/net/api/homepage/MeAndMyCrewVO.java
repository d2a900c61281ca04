package ai.enjoy.net.api.homepage;

import ai.enjoy.net.api.common.IntimacyStepEnum;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.api.common.ResourceContentTypeEnum;
import ai.enjoy.net.api.common.UserTypeEnum;

import java.util.List;

/**
 * The homepage's "me and my crew" section: the user's own stand-in, the characters they created
 * and the companions of their crew.
 */
public class MeAndMyCrewVO {
    private OwnInfoVO user;
    /**
     * created and crew are separate lists with the same element type, so code that walks both
     * should treat them alike.
     */
    private List<CompanionItemVO> created;
    private List<CompanionItemVO> crew;

    public OwnInfoVO getUser() {
        return user;
    }

    public List<CompanionItemVO> getCreated() {
        return created;
    }

    public List<CompanionItemVO> getCrew() {
        return crew;
    }

    /** State of the generation of the user's own stand-in. */
    public enum StandStatus {
        /**
         * Declaration order fixes ordinal(): PROGRESS is 0, COMPLETED is 1 and FAILED is 2, so
         * reordering the constants changes those values.
         */
        PROGRESS, COMPLETED, FAILED
    }

    /**
     * Static nested class, so it needs no outer instance; every field is boxed or an enum and may
     * be null.
     */
    public static class OwnInfoVO {
        private Long userId;
        private String givenName;
        private String avatarUrl;
        private ResourceContentOptimizeDTO resource;
        private ResourceContentTypeEnum resourceType;
        /**
         * Boxed Boolean, so unboxing a missing value throws NullPointerException; compare with
         * Boolean.TRUE instead.
         */
        private Boolean outfit;
        /**
         * Null when the response omits it, which is distinct from all three StandStatus values.
         */
        private StandStatus standStatus;

        public Long getUserId() {
            return userId;
        }

        public String getGivenName() {
            return givenName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public ResourceContentOptimizeDTO getResource() {
            return resource;
        }

        public ResourceContentTypeEnum getResourceType() {
            return resourceType;
        }

        public Boolean getOutfit() {
            return outfit;
        }

        public StandStatus getStandStatus() {
            return standStatus;
        }
    }

    /**
     * Static nested class describing one character in either list; it has the same null rules as
     * OwnInfoVO.
     */
    public static class CompanionItemVO {
        private Long userId;
        private UserTypeEnum userType;
        private String givenName;
        private String avatarUrl;
        private ResourceContentOptimizeDTO resource;
        private ResourceContentTypeEnum resourceType;
        private Boolean outfit;
        /**
         * Enum from the common package, and null when the response has no relation step.
         */
        private IntimacyStepEnum relationStep;
        /**
         * teamMember and family are separate boxed flags, and each one may be null on its own.
         */
        private Boolean teamMember;
        private Boolean family;

        public Long getUserId() {
            return userId;
        }

        public UserTypeEnum getUserType() {
            return userType;
        }

        public String getGivenName() {
            return givenName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public ResourceContentOptimizeDTO getResource() {
            return resource;
        }

        public ResourceContentTypeEnum getResourceType() {
            return resourceType;
        }

        public Boolean getOutfit() {
            return outfit;
        }

        public IntimacyStepEnum getRelationStep() {
            return relationStep;
        }

        public Boolean getTeamMember() {
            return teamMember;
        }

        public Boolean getFamily() {
            return family;
        }
    }
}
