/*
 * Converts between the server's LocationTypeEnum and the client's place types in both directions.
 * fromServerType and toServerType pair six types one to one; UNKNOWN and any unmapped value become
 * UNKNOWN from the server side and null toward it.
 */
package ai.enjoy.business.ugc.place;

import ai.enjoy.net.api.common.LocationTypeEnum;

/**
 * 地点类型
 */
public enum PlaceTypeEnum {
    VENUES,
    HOME,
    NIGHT_BAR,
    COFFEE_BAR,
    BAZAAR,
    SHOPPING_MALL,
    UNKNOWN;

    /**
     * A null input gives UNKNOWN instead of failing in the switch.
     */
    public static PlaceTypeEnum fromServerType(LocationTypeEnum locationTypeEnum) {
        if (null == locationTypeEnum) {
            return UNKNOWN;
        }

        return switch (locationTypeEnum) {
            case CoffeeShop -> COFFEE_BAR;
            case Bar -> NIGHT_BAR;
            case MyHome -> HOME;
            case UserCustomize -> VENUES;
            case Bazaar -> BAZAAR;
            case Store -> SHOPPING_MALL;
            default -> UNKNOWN;
        };
    }

    /**
     * Any exception while parsing the name, such as a null key or a name that is not a
     * LocationTypeEnum constant, gives UNKNOWN.
     */
    public static PlaceTypeEnum fromServerKey(String locationTypeKey) {
        try {
            return fromServerType(LocationTypeEnum.valueOf(locationTypeKey));
        } catch (Exception e) {
            return UNKNOWN;
        }
    }

    public static LocationTypeEnum toServerType(PlaceTypeEnum placeTypeEnum) {
        if (null == placeTypeEnum) {
            return null;
        }

        return switch (placeTypeEnum) {
            case VENUES -> LocationTypeEnum.UserCustomize;
            case NIGHT_BAR -> LocationTypeEnum.Bar;
            case COFFEE_BAR -> LocationTypeEnum.CoffeeShop;
            case HOME -> LocationTypeEnum.MyHome;
            case BAZAAR -> LocationTypeEnum.Bazaar;
            case SHOPPING_MALL -> LocationTypeEnum.Store;
            // Only UNKNOWN reaches this branch, so it maps to no server type.
            default -> null;
        };
    }
}
