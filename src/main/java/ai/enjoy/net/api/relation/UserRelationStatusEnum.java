/*
 * Relation states, with a check for which states count as activable.
 */
package ai.enjoy.net.api.relation;

public enum UserRelationStatusEnum {

    active, freeze, inactive, unlinked;

    /**
     * Only active and freeze return true. A null argument matches neither and returns false.
     */
    public static boolean isActivable (UserRelationStatusEnum urse) {
        return urse == active || urse == freeze;

    }
}
