/*
 * Holds a companion user id and a beach body URL string.
 */
package ai.enjoy.net.api.cultivation;

public class CompanionSocialResourceVO {
    private Long companionUserId;
    private String beachBodyUrl;
}
