/*
 * Carries a user's basic profile as an immutable data class; every property is nullable and
 * defaults to null, so callers can set any subset by named arguments, and data-class equality
 * compares all eighteen values.
 */
package ai.enjoy.net.api.common

import java.sql.Timestamp

data class UserBasisDTO(

    val userId: Long? = null,

    val userType: UserTypeEnum? = null,

    val gender: GenderEnum? = null,

    val sexualOrientation: SexualOrientationEnum? = null,

    val givenName: String? = null,

    val familyName: String? = null,

    val status: UserStatusEnum? = null,

    val joinFrom: AppTypeEnum? = null,

    val age: Int? = null,

    val resourceId: Long? = null,

    val isTest: Boolean? = null,

    val registerTime: Timestamp? = null,

    val avatar: String? = null,

    val sexualOrientationOrDefault: SexualOrientationEnum? = null,

    val genderOrDefault: GenderEnum? = null,

    val traitsAsString: String? = null,

    val fullName: String? = null,

    val newUser: Boolean? = null

)
