/*
 * Holds optional link and CDN strings, each null by default, so callers must handle any missing
 * entry.
 */
package ai.enjoy.net.api.common

data class SystemInfoLinkVO(
    val facebookUrl: String? = null,
    val instagramUrl: String? = null,
    val tiktokUrl: String? = null,
    val userTerms: String? = null,
    val userGuideUrl: String? = null,
    val privacyPolicy: String? = null,
    val sCdn: String? = null,
    val gCdn: String? = null,
    val mCdn: String? = null,
)
