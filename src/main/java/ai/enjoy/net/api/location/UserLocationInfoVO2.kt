/*
 * Describes a location for display: its ids, type, name and description, its media resources, pet
 * and companion capacities, visit count, creator and creator's membership level.
 */
package ai.enjoy.net.api.location

import ai.enjoy.net.api.common.LocationTypeEnum
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO
import ai.enjoy.net.api.common.UserBasisDTO
import ai.enjoy.net.api.membership.MembershipLevelVO

/**
 * Every field defaults to null except added, which defaults to false, so an instance built without
 * arguments reads as not added rather than unknown.
 */
data class UserLocationInfoVO2(
    val houseId: Long? = null,
    val locationId: Long? = null,
    val name: String? = null,
    val locationType: LocationTypeEnum? = null,
    val description: String? = null,
    val userLocationId: Long? = null,
    val majorHome: Boolean? = null,
    val resource: List<ResourceContentOptimizeDTO>? = null,
    val petCapacity: Int? = null,
    val companionCapacity: Int? = null,
    val added: Boolean = false,
    val createUserInfo: UserBasisDTO? = null,
    val visits: Int? = null,
    val creatorMembershipLevel: MembershipLevelVO? = null,
)
