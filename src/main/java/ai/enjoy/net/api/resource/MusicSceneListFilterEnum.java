/*
 * Scenes a music list can be filtered by. MusicResourceListReqVO sends the constant's name as the
 * scene value.
 */
package ai.enjoy.net.api.resource;

public enum MusicSceneListFilterEnum {

    LOCATION, STORY, THEME,
}
