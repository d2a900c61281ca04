/*
 * The two broad kinds of excreta that PetExcretaEnum constants are grouped into.
 */
package ai.enjoy.net.api.cultivation;

public enum PetExcretaTypeEnum {

    PAW_PRINT,
    POOP;
}
