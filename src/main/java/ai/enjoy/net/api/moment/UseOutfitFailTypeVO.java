/*
 * Holds the payload that MomentApiService.validateUseOutfit returns inside BaseResponse: an error
 * type string, an available count, and whether the user is the outfit's creator. Every field is a
 * boxed or reference type, so any of them stays null when unset.
 */
package ai.enjoy.net.api.moment;

public class UseOutfitFailTypeVO {
    /**
     * Fixed string codes kept in the same class as errorType, which is a plain String, so compare
     * with equals rather than ==.
     */
    public static final String ERROR_LEVEL = "level";
    public static final String ERROR_QUOTE = "quote";
    public static final String ERROR_STAND_SCENE = "stand_scene";
    private String errorType;
    private Long availableCount;
    private Boolean userIsCreator;

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public Long getAvailableCount() {
        return availableCount;
    }

    public void setAvailableCount(Long availableCount) {
        this.availableCount = availableCount;
    }

    public Boolean getUserIsCreator() {
        return userIsCreator;
    }

    public void setUserIsCreator(Boolean userIsCreator) {
        this.userIsCreator = userIsCreator;
    }
}
