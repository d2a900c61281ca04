/*
 * Request values for entering a location, with optional companion user ids, app type and app
 * environment.
 */
package ai.enjoy.net.api.location

import ai.enjoy.net.api.common.AppTypeEnum
import ai.enjoy.net.api.common.LocationTypeEnum

/**
 * The location type, both ids, the companions and originalRefer can be reassigned after
 * construction, but appEnv and app cannot.
 */
data class UserEntryLocationReqVO(
    var locationType: LocationTypeEnum? = null,
    var userLocationId: Long? = null,
    var locationId: Long? = null,
    var companionUserIds: List<Long>? = null,
    val appEnv: String? = null,
    val app: AppTypeEnum? = null,
    var originalRefer: String? = null,
)
