/*
 * One resource entry; only filePath and type are required, and useType defaults to "main".
 */
package ai.enjoy.net.api.common

data class ResourceContentOptimizeDTO(
        val name: String? = null,
        val useType: String? = "main",
        val filePath: String,
        val text : String? = null,
        val cacheName : String? = null,
        val type: ResourceContentTypeEnum,
        val priority: Int? = null,
)
