/*
 * Groups nullable system settings, nesting the chat, link, photo, cost and share objects beside
 * plain values; any field left out stays null.
 */
package ai.enjoy.net.api.common

data class SystemInfoVO(
    val chat: SystemInfoChatVO? = null,
    val link: SystemInfoLinkVO? = null,
    val photo: PhotoNewConfigVO? = null,
    val demandPhotoCost: Int? = null,
    val fileServiceDomain: String? = null,
    val fileServiceDomains: Map<String, String>? = null,
    val cost: SystemInfoCostVO? = null,
    val sendShare: SystemInfoSendShareVO? = null,
    val isImmersiveMode: Boolean? = null
)
