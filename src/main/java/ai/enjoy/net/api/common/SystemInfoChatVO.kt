/*
 * Holds optional chat settings, each nullable and null by default. Because one field is an Array,
 * equals and hashCode are written by hand: the data class defaults would compare the array by
 * identity, so two instances holding the same numbers would be unequal.
 */
package ai.enjoy.net.api.common

data class SystemInfoChatVO(
    val nonActiveMilliseconds: Array<Int>? = null,
    val leaveWaitMilliseconds: Int? = null,
    val sessionTopicCount: Int? = null,
    val groupSessionTopicCount: Int? = null,
    val voiceTrialCount: Int? = null,
    val recentTopic: Boolean? = null,
    val photoNew: Boolean? = null,
    val shareIcon: Boolean? = null,
    val hitActivationTime: Int? = null,
    val popularVoiceLimit: Int? = null,
    val royalVoiceLimit: Int? = null,
    val heartbeatInterval: Int? = null,
    val immersiveMode: Boolean? = null,
) {
    // The array property is compared and hashed by content.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null other has no javaClass, so this also returns false for null.
        if (javaClass != other?.javaClass) return false

        other as SystemInfoChatVO

        // Both null counts as equal and one null as unequal; otherwise the arrays match element by
        // element, so two distinct arrays holding 1, 2 are equal.
        if (nonActiveMilliseconds != null) {
            if (other.nonActiveMilliseconds == null) return false
            if (!nonActiveMilliseconds.contentEquals(other.nonActiveMilliseconds)) return false
        } else if (other.nonActiveMilliseconds != null) return false
        // The other fields are boxed, and != calls equals, so null equals only null.
        if (leaveWaitMilliseconds != other.leaveWaitMilliseconds) return false
        if (sessionTopicCount != other.sessionTopicCount) return false
        if (groupSessionTopicCount != other.groupSessionTopicCount) return false
        if (voiceTrialCount != other.voiceTrialCount) return false
        if (recentTopic != other.recentTopic) return false
        if (photoNew != other.photoNew) return false
        if (shareIcon != other.shareIcon) return false
        if (hitActivationTime != other.hitActivationTime) return false
        if (popularVoiceLimit != other.popularVoiceLimit) return false
        if (royalVoiceLimit != other.royalVoiceLimit) return false
        if (heartbeatInterval != other.heartbeatInterval) return false
        if (immersiveMode != other.immersiveMode) return false

        return true
    }

    override fun hashCode(): Int {
        // A null array counts as 0; each later step multiplies by 31 and adds the next field,
        // wrapping on Int overflow.
        var result = nonActiveMilliseconds?.contentHashCode() ?: 0
        // An Int is its own hash, so with a null array and a value of 5 here, the result so far is
        // 31 * 0 + 5 = 5.
        result = 31 * result + (leaveWaitMilliseconds ?: 0)
        result = 31 * result + (sessionTopicCount ?: 0)
        result = 31 * result + (groupSessionTopicCount ?: 0)
        result = 31 * result + (voiceTrialCount ?: 0)
        result = 31 * result + (recentTopic?.hashCode() ?: 0)
        result = 31 * result + (photoNew?.hashCode() ?: 0)
        result = 31 * result + (shareIcon?.hashCode() ?: 0)
        result = 31 * result + (hitActivationTime ?: 0)
        result = 31 * result + (popularVoiceLimit ?: 0)
        result = 31 * result + (royalVoiceLimit ?: 0)
        result = 31 * result + (heartbeatInterval ?: 0)
        result = 31 * result + (immersiveMode?.hashCode() ?: 0)
        return result
    }
}
