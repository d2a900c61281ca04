/*
 * Gender values, each with its string value and English pronoun forms for building text.
 */
package ai.enjoy.net.api.common

enum class GenderEnum (val value: String, val thirdPerson: String, val subjectPronoun: String, val possessiveDeterminers: String) {
    MALE("male", "him", "he", "his"),
    FEMALE("female", "her", "she", "her"),
    NONBINARY("non-binary", "them", "they", "their"),
    ;

    companion object {
        fun fromValue(value: String?): GenderEnum? {
            if (value == null) {
                return null
            }
            // Case-insensitive match on value; for example, "Non-Binary" gives NONBINARY, and
            // unknown text gives null.
            return values().find { it.value.equals(value, ignoreCase = true) }
        }

        fun fromValueOrDefault(value: String?, defaultValue: GenderEnum): GenderEnum {
            return fromValue(value) ?: defaultValue
        }
    }
}
