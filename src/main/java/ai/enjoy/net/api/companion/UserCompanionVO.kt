/*
 * Holds one companion record as a plain data carrier, with no behavior of its own. The fields
 * group into profile and appearance details, creation and visibility flags, intimacy level and
 * step progress, family and home links, a carried pet and local baby, and growth-stage scoring.
 * Every property is nullable and defaults to null, so any subset can be filled in. Code that uses
 * it reads or assigns fields directly.
 */
package ai.enjoy.net.api.companion

import ai.enjoy.business.home.homeplace.baby.GrowthStageEnum
import ai.enjoy.net.api.common.CompanionGrowthStageEnum
import ai.enjoy.net.api.common.GenderEnum
import ai.enjoy.net.api.common.IntimacyStepEnum
import ai.enjoy.net.api.common.RelationLineEnum
import ai.enjoy.net.api.common.UserTypeEnum
import ai.enjoy.net.api.conversation.ConversationChatTypeEnum
import ai.enjoy.net.api.cultivation.PetVO
import ai.enjoy.net.api.user.CarryPetVO
import ai.enjoy.net.api.user.CompanionTypeEnum

/**
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor
 * on the JVM, so an empty instance is valid and callers must handle null on every field.
 * Properties declared with var can be reassigned in place, while those declared with val change
 * only by building a new instance with copy(). The generated equals, hashCode, toString and copy
 * cover all properties, including the mutable ones. Reassigning a var therefore changes the
 * hashCode, so an instance stored as a key in a hash-based set or map should not be mutated.
 */
data class UserCompanionVO(
    var userId: Long? = null,
    var userType: UserTypeEnum? = null,
    var gender: GenderEnum? = null,
    var sexualOrientation: String? = null,
    var givenName: String? = null,
    var familyName: String? = null,
    var status: String? = null,
    var age: Int? = null,
    var resourceId: Long? = null,
    var registerTime: Long? = null,
    var avatar: String? = null,
    var sideProfile: String? = null,
    var sideFaceBox: List<Int>? = null,
    var sittingProfile: String? = null,
    var sittingFaceBox: List<Int>? = null,
    var body: String? = null,
    var faceBox: List<Int>? = null,
    var bodyBg: String? = null,
    var horoscope: String? = null, //星座
    var birthDate: String? =null, // 生日
    var profession: String? = null, //职业
    var height: String? = null, // 身高
    val race: String? = null,
    val traits: List<String>? = null,
    var relationship: String? = null,
    val communication: String? = null,
    val charmingFlaw: String? = null,
    var bizTag:List<String>? = null, // 伴侣标签
    val isOpen: Boolean? = null,
    val isUgc: Boolean? = null,
    val createdUserId: Long? = null, // 创建者用户ID
    val convertStatus: String? = null,
    val featureType: String? = null,
    var type: CompanionTypeEnum? = null,
    val imageStyle: String? = null,
    val publicRecommend: Boolean? = null, // 公共推荐
    // 亲密度相关属性
    var companionUserId: Long? = null,
    val userCompanionStatus: String? = null,
    var step: IntimacyStepEnum? = null,
    var relationLine: RelationLineEnum? = null,
    var level: Int? = null,
    var currentLevelScore: Int? = null,
    var currentLevelMaxScore: Int? = null,
    var currentLevelMinScore: Int? = null,
    val currentStepMinLevel: Int? = null,
    val currentStepMaxLevel: Int? = null,
    val nextStep: IntimacyStepEnum? = null,
    val leaveDays: Int? = null,
    val relationRestrict: Boolean? = null,
    val chatType: ConversationChatTypeEnum? = null,
    val userIsCreator: Boolean? = null,
    val connectionStatus: String? = null,
    val openLine: String? = null,
    var isFamily: Boolean? = null, // 是否是家人
    val familyRelationName: String? = null, // 家庭关系名称
    var friendship:String? = null,
    val houseId: Long? = null, // 家园ID
    var advancedTraits: List<AdvancedTraitsVO>? = null,// 高级性格属性
    // 宠物信息
    var carryPetVO: CarryPetVO? = null,// 携带的宠物
    var userInteractivityId: Long? = null, // 用户Interactivity的ID
    var localBabyVO: PetVO? = null,
    var isFreeze:Boolean? = null, // 是否冻结聊天
    var relationId: Long? = null,
    var growthStage: CompanionGrowthStageEnum? = null, // 成长阶段
    var nextGrowthStage: CompanionGrowthStageEnum? = null,
    var originalType: CompanionTypeEnum? = null,
    var currentGrowthMaxScore: Int? = null,
    var currentGrowthMinScore: Int? = null,
    var currentGrowthScore: Int? = null,
    var babyGrowthStage: GrowthStageEnum? = null  // 宝宝成长阶段
)
