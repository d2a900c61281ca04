/*
 * Content kinds named in lowercase, matching the strings that getEnumByType accepts.
 */
package ai.enjoy.net.api.common

enum class ResourceContentTypeEnum {
    video,
    image,
    audio,
    file,
    text;

    companion object {
        fun getEnumByType(type: String): ResourceContentTypeEnum? {
            return try {
                // valueOf is case-sensitive, so "Image" lands in the catch and returns null.
                valueOf(type)
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }
}
