/*
 * Holds two optional cost values, both null when not given.
 */
package ai.enjoy.net.api.common

data class SystemInfoCostVO(
    val outfitGenerateCost: Int? = null,
    val demandPhotoCost: Int? = null,
)
