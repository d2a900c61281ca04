/*
 * Names a music scene by a raw string, which is sent as a parameter of the basic playlist request
 * and forms part of the playlist cache key. Instances compare by raw value alone, so any instance
 * built from the same string matches a predefined constant.
 */
package ai.enjoy.business.ugc.place.music;

import java.util.Objects;

/**
 * 音乐场景（以 rawValue 区分）。
 */
public final class MusicScene {

    // region 预定义场景常量

    public static final MusicScene MAIN = new MusicScene("Main");
    public static final MusicScene MAP = new MusicScene("Map");
    public static final MusicScene BAR = new MusicScene("Bar");
    public static final MusicScene CAFE = new MusicScene("Cafe");
    public static final MusicScene STORE = new MusicScene("Store");
    public static final MusicScene HOME = new MusicScene("Home");
    public static final MusicScene GAME = new MusicScene("Game");
    public static final MusicScene INTERACTIVITY = new MusicScene("Interactivity");
    public static final MusicScene ABOUT_ME = new MusicScene("About Me");
    public static final MusicScene DINNER = new MusicScene("Dinner");
    public static final MusicScene COLIVING = new MusicScene("Coliving");
    public static final MusicScene FIRST_KISS = new MusicScene("First Kiss");
    public static final MusicScene MAKE_OUT = new MusicScene("Make out");
    public static final MusicScene MEMORY = new MusicScene("Memory");
    public static final MusicScene PICNIC = new MusicScene("Picnic");
    public static final MusicScene BEACH = new MusicScene("Beach");
    public static final MusicScene WELLNESS = new MusicScene("Wellness");
    public static final MusicScene PRIVATE_CHAT = new MusicScene("Private Chat");
    public static final MusicScene GROUP_CHAT = new MusicScene("Group");
    public static final MusicScene SCRIPT = new MusicScene("Script");
    public static final MusicScene CUSTOMIZE = new MusicScene("Customize");
    public static final MusicScene STORY = new MusicScene("Story");
    /**
     * Lower-case raw value; comparison is case-sensitive, so "Theme" does not match this constant.
     */
    public static final MusicScene THEME = new MusicScene("theme");

    // endregion

    private final String rawValue;

    /**
     * Public so callers can name scenes beyond the predefined constants.
     */
    public MusicScene(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MusicScene)) return false;
        // Comparing raw values lets resolveSpecialScene recognise CUSTOMIZE, STORY and THEME even
        // when they are separately built instances.
        return rawValue.equals(((MusicScene) o).rawValue);
    }

    @Override
    public int hashCode() {
        // Hashes the same field equals compares, so equal scenes land in the same hash bucket.
        return Objects.hash(rawValue);
    }

    @Override
    public String toString() {
        return rawValue;
    }
}
