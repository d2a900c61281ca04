/*
 * Names conversation content kinds: interactivity, gift, text, voice, image and image URL.
 */
package ai.enjoy.net.api.conversation

/**
 * category @会话类型
 */
enum class ConversationTypeEnum {
    interactivity,
    gift,
    text_message,
    voice,
    image,
    image_url,
}
