/*
 * Lists chat message roles, each carrying the lowercase string stored in value.
 */
package ai.enjoy.net.api.conversation

enum class ChatRoleEnum(val value: String) {
    ASSISTANT("assistant"),
    SYSTEM("system"),
    USER("user"),
}
