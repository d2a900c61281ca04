package ai.enjoy.net.api.rights;

/**
 * How a right is held: as a count, as a feature, or as a grant.
 */
public enum RightsTypeEnum {
    COUNTING, FEATURE, GRANT
}
