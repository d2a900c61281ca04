/*
 * Baby gender choices, and a conversion from them to GenderEnum that settles Random with a coin
 * flip.
 */
package ai.enjoy.net.api.common;

import java.util.Random;

public enum BabyGenderEnum {
    /**
     * The constant named Random does not clash with java.util.Random: in new Random() a type is
     * expected, so the class is used.
     */
    Random("random"),
    Boy("boy"),
    Girl("girl"),
    Other("other");

    private final String value;

    BabyGenderEnum(String value) {
        this.value = value;
    }

    /**
     * Null and Random both produce MALE or FEMALE with equal odds and never NONBINARY. Boy, Girl
     * and Other map directly. The default branch throws only if a constant is added without a
     * case.
     */
    public static GenderEnum getGenderEnum(BabyGenderEnum babyGenderEnum) {
        if (babyGenderEnum == null || babyGenderEnum == BabyGenderEnum.Random) {
            return new Random().nextBoolean() ? GenderEnum.MALE : GenderEnum.FEMALE;
        } else {
            switch (babyGenderEnum) {
                case Boy:
                    return GenderEnum.MALE;
                case Girl:
                    return GenderEnum.FEMALE;
                case Other:
                    return GenderEnum.NONBINARY;
                default:
                    throw new IllegalStateException("Unexpected value: " + babyGenderEnum);
            }
        }
    }
}
