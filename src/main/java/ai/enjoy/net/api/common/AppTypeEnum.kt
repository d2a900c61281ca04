/*
 * Two app kinds with no data attached; code compares the constants directly.
 */
package ai.enjoy.net.api.common

enum class AppTypeEnum {
    ENJOY,
    CAPCHAT,
    ;
}
