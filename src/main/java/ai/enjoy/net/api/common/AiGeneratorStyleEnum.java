/*
 * Image style options, each mapped to a string value, with lookups by value or by name that fall
 * back to a given default.
 */
package ai.enjoy.net.api.common;

import java.util.Arrays;
import java.util.Optional;

public enum AiGeneratorStyleEnum {
    /**
     * Digital and the deprecated Default share "25d"; getByValue returns the first match in
     * declaration order, so "25d" resolves to Digital.
     */
    Digital("25d"),
    @Deprecated
    Default("25d"),
    Art("art"),
    Anime("anime"),
    Realism("realism"),
    Customize("customize"),
    ;
    private final String value;

    public String getValue() {
        return value;
    }

    private AiGeneratorStyleEnum(String value) {
        this.value = value;
    }

    /**
     * Filters values() for an exact value match; no match, including a null value, yields
     * defaultValue, which may itself be null.
     */
    public static AiGeneratorStyleEnum getByValue(String value, AiGeneratorStyleEnum defaultValue) {
        return Optional.ofNullable(
                        Arrays.stream(AiGeneratorStyleEnum.values()).filter(item -> item.getValue().equals(value)).findFirst().orElse(null))
                .orElse(defaultValue);
    }

    /**
     * Overloads the built-in valueOf: instead of throwing on an unknown or null name, it returns
     * defaultValue.
     */
    public static AiGeneratorStyleEnum valueOf(String name, AiGeneratorStyleEnum defaultValue) {
        return Optional.ofNullable(Arrays.stream(AiGeneratorStyleEnum.values()).filter(item -> item.name().equals(name)).findFirst().orElse(null)).orElse(defaultValue);
    }
}
