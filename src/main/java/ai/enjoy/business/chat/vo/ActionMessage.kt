/*
 * A chat message that always reports type ACTION and carries optional content and companion user
 * id.
 */
package ai.enjoy.business.chat.vo

data class ActionMessage(
    val content:String?,
    val companionUserId:Long?,
):ChatMessage() {
    override fun getMessageType(): MessageType {
        return MessageType.ACTION
    }
}
