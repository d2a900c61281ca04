/*
 * Three filter values for listing user locations.
 */
package ai.enjoy.net.api.common;

public enum UserLocationListFilterEnum {
    ALL, FOR_INVITE, ONLY_UGC
}
