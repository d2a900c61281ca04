/*
 * Lets a screen describe the music it wants, with a default for every setting, such as identifier,
 * delay, lifetime, volume and silence.
 */
package ai.enjoy.business.ugc.place.music;

/**
 * 音乐播放场景提供者接口。
 */
public interface PlaySceneProvider {

    default String getPlaySceneIdentifier() {
        // Every instance of one class shares this identifier; anonymous and local classes get null
        // from getCanonicalName.
        return getClass().getCanonicalName();
    }

    default boolean canResumeMusic() {
        return true;
    }

    default Long getPlaceId() {
        return null;
    }

    /** 播放前延迟（秒）。 */
    default float getPlayDelay() {
        return 0f;
    }

    default PlaySceneInfo getPlayScene() {
        return null;
    }

    /** 播放器保留时长（秒，0 表示不缓存）。 */
    default float getPlayerLifeTime() {
        return 0f;
    }

    /** 音量（0-1）。 */
    default float getVolume() {
        // Same value as MusicPlayManager.DEFAULT_VOLUME.
        return 0.1f;
    }

    /** 是否手动控制播放。 */
    default boolean manualStart() {
        return false;
    }

    /** 压入时是否静默（true 表示仅入栈，不立即播放）。 */
    default boolean needSilent() {
        return false;
    }

    // region PlaySceneInfo 场景信息

    class PlaySceneInfo {
        public final MusicScene scene;
        public final MusicScene subScene;

        public PlaySceneInfo(MusicScene scene, MusicScene subScene) {
            this.scene = scene;
            this.subScene = subScene;
        }
    }

    // endregion
}
