/*
 * Holds two nullable share-sending numbers; each stays null unless given.
 */
package ai.enjoy.net.api.common

data class SystemInfoSendShareVO(
    val sendShareEnableGoldCoinOneTime: Int? = null,
    val sendShareLimitCountOneDay: Int? = null,
)
