/*
 * The lowercase constant names are exactly what name() returns.
 */
package ai.enjoy.net.api.user;

public enum UserGroupTypeEnum {
    user_social,
    live_group
}
