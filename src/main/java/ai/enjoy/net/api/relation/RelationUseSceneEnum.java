/*
 * Scenes that RelationFilterVO.toQueryMap sends as useScene, as each constant's name via toString.
 */
package ai.enjoy.net.api.relation;

public enum RelationUseSceneEnum {
    OUTFIT, MEDIA, THEME, STORY_TEMPLATE, STORY_JOIN, NONE, STORY;
}
