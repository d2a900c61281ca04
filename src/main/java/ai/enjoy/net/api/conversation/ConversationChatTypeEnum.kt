/*
 * Names chat shapes: one-to-one, one-to-many and many-to-many.
 */
package ai.enjoy.net.api.conversation

/**
 * category @会话聊天方式
 */
enum class ConversationChatTypeEnum {
    one2one,
    one2many,
    many2many,
}
