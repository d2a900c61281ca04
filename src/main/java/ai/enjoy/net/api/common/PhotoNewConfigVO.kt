/*
 * Two optional flags that default to null when they are not supplied.
 */
package ai.enjoy.net.api.common

data class PhotoNewConfigVO (
        val photoNew : Boolean? = null,
        val chatIcon : Boolean? = null,
        )
