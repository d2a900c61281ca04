/*
 * Tag types for a companion; Gson reads and writes each constant under its lowercase snake_case
 * name, such as name_and_age.
 */
package ai.enjoy.net.api.companion;

import com.google.gson.annotations.SerializedName;

/**
 * 陪伴的标签类型
 */
public enum CompanionTagTypeEnum {
    @SerializedName("background")
    BACKGROUND,

    @SerializedName("name_and_age")
    NAME_AND_AGE,

    @SerializedName("trait")
    TRAIT,

    @SerializedName("horoscope")
    HOROSCOPE,

    @SerializedName("mood")
    MOOD
}
