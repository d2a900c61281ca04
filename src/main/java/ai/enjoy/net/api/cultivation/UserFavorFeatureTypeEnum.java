/*
 * Kinds of item a user can favor, each carrying a private type string: lowercase for three
 * constants, uppercase CHARACTERS for the last.
 */
package ai.enjoy.net.api.cultivation;

public enum UserFavorFeatureTypeEnum {


    MOMENT("moment"),


    THING("thing"),

    MUSIC("music"),

    CHARACTERS("CHARACTERS");

    private final String type;

    UserFavorFeatureTypeEnum(String type) {
        this.type = type;
    }
}
