/*
 * Carries a user's location entry identifiers and location type, each of which may be null.
 */
package ai.enjoy.net.api.location

import ai.enjoy.net.api.common.LocationTypeEnum

data class UserEntryLocationRepoVO(
    val userLocationId: Long? = null,
    val locationId: Long? = null,
    val locationType: LocationTypeEnum? = null
)
