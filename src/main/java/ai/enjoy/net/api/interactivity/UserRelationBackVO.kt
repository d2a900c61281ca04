/*
 * Holds a name and a type, both optional and null by default.
 */
package ai.enjoy.net.api.interactivity

data class UserRelationBackVO(
    val name: String? = null,
    val type: String? = null
)
