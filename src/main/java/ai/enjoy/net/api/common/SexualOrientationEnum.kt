/*
 * Orientation values parsed from strings, each optionally tied to the GenderEnum it relates to.
 */
package ai.enjoy.net.api.common

enum class SexualOrientationEnum (val value: String, val relationGender: GenderEnum?) {
    MAN("man", GenderEnum.MALE),
    WOMAN("woman", GenderEnum.FEMALE),
    /**
     * OPEN and NONE have no related gender, so readers of relationGender must handle null.
     */
    OPEN("open", null),
    NONE("none", null)
    ;

    companion object {
        fun fromValue(value: String?): SexualOrientationEnum? {
            if (value == null) {
                return null
            }
            // Case-insensitive match on value; for example, "Woman" gives WOMAN, and unknown text
            // gives null.
            return values().find { it.value.equals(value, ignoreCase = true) }
        }

        fun fromValueOrDefault(value: String?, defaultValue: SexualOrientationEnum): SexualOrientationEnum {
            return fromValue(value) ?: defaultValue
        }
    }
}
