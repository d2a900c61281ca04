package ai.enjoy.net.api.conversation

import ai.enjoy.net.api.purchase.SubscriptionGoodsNameEnum

/**
 * category @创作工坊-素材管理，发布content
 */
data class ConversationFileVO(
    val indexNum: Int? = null,
    val filePath: String? = null,
    val fileDuration: Int? = null,
    val fileUrl: String? = null,
    val subscriptionLevel: SubscriptionGoodsNameEnum? = null,
    val isReachedVoiceLimit: Boolean? = null,
)
