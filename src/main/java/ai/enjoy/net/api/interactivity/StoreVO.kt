/*
 * Holds an optional store name and type string, both defaulting to null.
 */
package ai.enjoy.net.api.interactivity

data class StoreVO(
    val name: String? = null,
    val type: String? = null
)
