/*
 * Five filter values used to choose which outfits are listed.
 */
package ai.enjoy.net.api.common;

public enum OutfitFilterTypeEnum {
    MY, OTHERS, FAVORED, LATEST, PUBLIC_ALL
}
