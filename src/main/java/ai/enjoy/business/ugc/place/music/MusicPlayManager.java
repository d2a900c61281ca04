/*
 * Keeps background music as a stack of play items, each with its own BgmAudioPlayer, where only
 * the top item sounds and the others are paused or stopped. Callers push and pop by identifier;
 * both schedule the new top on a main-looper handler after a delay, and playTopList does the
 * actual resume or start. Items with a positive lifetime are parked in an expiring cache on push
 * and on pop, so pushing the same identifier again before expiry reuses its player. Playlists are
 * fetched remotely, cached per scene pair for basic scenes, shuffled and downloaded, then pushed
 * once the first file is on disk.
 */
package ai.enjoy.business.ugc.place.music;

import ai.enjoy.mgr.downloader.DownloadCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.api.resource.MusicResourceListReqVO;
import ai.enjoy.net.api.resource.MusicSceneListFilterEnum;
import ai.enjoy.net.api.resource.ResourceApiService;
import ai.enjoy.net.response.BaseResponse;

import android.os.Handler;
import android.os.Looper;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 背景音乐播放管理器（LIFO 栈式管理）。
 *
 * <p>单例。
 */
public class MusicPlayManager {

    public static final float CHAT_SCENE_VOLUME = 0.05f;
    public static final float DEFAULT_VOLUME = 0.1f;

    private static final String TAG = "MusicPlayManager";

    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a half-built
     * instance.
     */
    private static volatile MusicPlayManager sInstance;

    public static MusicPlayManager getInstance() {
        if (sInstance == null) {
            synchronized (MusicPlayManager.class) {
                if (sInstance == null) {
                    sInstance = new MusicPlayManager();
                }
            }
        }
        return sInstance;
    }

    // region Fields

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The last element is the top; entries are not deduplicated, so one identifier can sit in the
     * stack more than once.
     */
    private final List<PlayItem> playStack = new ArrayList<>();
    /**
     * Basic playlists keyed by the raw values of scene and sub-scene, for example "Bar|Main";
     * special-scene lists are never stored here.
     */
    private final Map<String, List<ResourceContentOptimizeDTO>> cachedPlaylist = new ConcurrentHashMap<>();
    /**
     * Players kept alive after push or pop, keyed by identifier; a later save overwrites the
     * earlier entry, and restoreAlivePlayItem removes an entry on read whether it is alive or
     * expired.
     */
    private final Map<String, CachedPlayItem> cachedPlayItems = new ConcurrentHashMap<>();

    /**
     * Holds the single delayed playTopList task so a newer playTop can cancel it.
     */
    private Runnable pendingPlayRunnable;

    private boolean disableMusic = false;

    // endregion

    private MusicPlayManager() {}

    // ================================================================
    // Public API
    // ================================================================

    public boolean isDisableMusic() { return disableMusic; }

    public void setDisableMusic(boolean disable) {
        // Setting the same value does nothing, so repeated calls neither pause nor restart
        // playback.
        if (this.disableMusic == disable) return;
        this.disableMusic = disable;
        if (disable) {
            pause();
        } else {
            // Re-enabling starts the top at once, without its play delay.
            playTopList();
        }
    }

    /** 暂停栈内及缓存中的所有播放器（不改变 disableMusic）。 */
    public void pause() {
        for (PlayItem item : playStack) {
            item.player.pause(false, null);
        }
        // Cached players are included too, which covers items that left the stack but were kept
        // alive.
        for (CachedPlayItem cached : cachedPlayItems.values()) {
            cached.item.player.pause(false, null);
        }
    }

    /** 恢复栈顶播放（不改变 disableMusic）。 */
    public void resume() {
        playTopList();
    }

    public void changeVolume(float volume) {
        // Only the top player changes; the item's stored volume field keeps the value it was
        // created with.
        PlayItem top = peekTop();
        if (top != null) top.player.setVolume(volume);
    }

    public void changeVolumeFade(float volume) {
        PlayItem top = peekTop();
        if (top != null) top.player.fadeVolume(volume, null);
    }

    /** 压入播放项并恢复播放。 */
    public void push(List<String> localPaths, String identifier, float delay, float lifeTime, boolean needSilent, float volume) {
        // A still-alive cached item is reused with its original paths, volume and player, so those
        // arguments are ignored; the needSilent and delay passed here still decide whether and
        // when playback is scheduled.
        PlayItem item = restoreAlivePlayItem(identifier);
        if (item == null) {
            item = new PlayItem(identifier, localPaths, delay, lifeTime, needSilent, volume);
        }

        PlayItem oldTop = peekTop();
        if (oldTop != null) {
            oldTop.player.pause(true, null);
        }

        // Every stacked item is paused so nothing else keeps sounding while the new top waits out
        // its delay.
        for (PlayItem p : playStack) {
            p.player.pause(false, null);
        }
        // Saving on push means an item with a positive lifeTime is cached before it is ever
        // popped.
        savePlayItem(item);
        playStack.add(item);

        // Silent items only go on the stack; they start later through resume,
        // setDisableMusic(false) or a pop that makes them the top.
        if (!needSilent) {
            playTop(delay);
        }
    }

    /** 按标识弹出。 */
    public void pop(String targetIdentifier) {
        // The top's identity and player are captured before removal so a change of top can be
        // detected afterwards.
        String oldTopId = peekTop() != null ? peekTop().identifier : null;
        BgmAudioPlayer oldPlayer = peekTop() != null ? peekTop().player : null;

        Iterator<PlayItem> it = playStack.iterator();
        while (it.hasNext()) {
            PlayItem item = it.next();
            // Every entry with this identifier is removed, not only the top one, and each is
            // cached again with a fresh expiry.
            if (item.identifier.equals(targetIdentifier)) {
                savePlayItem(item);
                it.remove();
            }
        }

        PlayItem newTop = peekTop();
        String newTopId = newTop != null ? newTop.identifier : null;

        // Also taken when the stack becomes empty, because the old id never equals null; the old
        // player is paused and the new top, if any, is scheduled with its own stored delay.
        if (oldTopId != null && !oldTopId.equals(newTopId)) {
            if (oldPlayer != null) oldPlayer.pause(false, null);
            if (newTop != null) playTop(newTop.playDelay);
        } else {
            if (newTopId == null && oldPlayer != null) {
                oldPlayer.pause(false, null);
            }
        }
    }

    /** 清空所有播放项。 */
    public void removeAllPlayItems() {
        // Only stacked players are stopped and cachedPlayItems is untouched; a delayed play still
        // pending finds the stack empty and returns.
        for (PlayItem item : playStack) item.player.stop();
        playStack.clear();
    }

    /** 远程加载播放列表并播放。 */
    public void loadAndPlayPlaylist(MusicScene scene, MusicScene subScene, String identifier,
                                    Long placeId, float delay, float lifeTime, boolean silent, float volume) {
        // CUSTOMIZE, STORY and THEME scenes use the place-music request instead of the scene-pair
        // cache, and subScene is not read on that path.
        SpecialScene specialScene = resolveSpecialScene(scene, placeId);

        if (specialScene != null) {
            fetchSpecialPlaylist(specialScene, list -> {
                if (list == null || list.isEmpty()) return;
                // Special lists are not cached, so the fetched list itself is shuffled.
                Collections.shuffle(list);
                downloadAndPush(list, identifier, delay, lifeTime, silent, volume);
            });
            return;
        }

        String cacheKey = scene.getRawValue() + "|" + subScene.getRawValue();
        List<ResourceContentOptimizeDTO> cached = cachedPlaylist.get(cacheKey);

        if (cached != null && !cached.isEmpty()) {
            // A copy is shuffled so the cached list keeps the order the server returned.
            ArrayList<ResourceContentOptimizeDTO> shuffled = new ArrayList<>(cached);
            Collections.shuffle(shuffled);
            downloadAndPush(shuffled, identifier, delay, lifeTime, silent, volume);
            return;
        }

        fetchBasicPlaylist(scene, subScene, list -> {
            if (list == null || list.isEmpty()) return;
            // Only non-empty results are cached, so a failed or empty fetch is tried again on the
            // next call.
            cachedPlaylist.put(cacheKey, list);
            ArrayList<ResourceContentOptimizeDTO> shuffled = new ArrayList<>(list);
            Collections.shuffle(shuffled);
            downloadAndPush(shuffled, identifier, delay, lifeTime, silent, volume);
        });
    }

    /** 预加载播放列表到缓存（不播放）。 */
    public void preloadPlaylist(MusicScene scene, MusicScene subScene) {
        String cacheKey = scene.getRawValue() + "|" + subScene.getRawValue();
        // Two preloads made before the first response both fetch, and the later result overwrites
        // the earlier one.
        if (cachedPlaylist.containsKey(cacheKey)) return;
        fetchBasicPlaylist(scene, subScene, list -> {
            if (list != null && !list.isEmpty()) {
                cachedPlaylist.put(cacheKey, list);
            }
        });
    }

    // ================================================================
    // Private: Stack Management
    // ================================================================

    private PlayItem peekTop() {
        if (playStack.isEmpty()) return null;
        return playStack.get(playStack.size() - 1);
    }

    private void playTop(float delay) {
        // Cancelling first means only the latest schedule fires; the delay is in seconds, so 1.2
        // becomes 1200 ms, and the cast drops any fraction of a millisecond.
        cancelPendingPlay();
        pendingPlayRunnable = this::playTopList;
        handler.postDelayed(pendingPlayRunnable, (long) (delay * 1000));
    }

    private void playTopList() {
        // While disabled no player is touched, so pushed items wait on the stack until music is
        // enabled or resumed.
        if (disableMusic) return;
        PlayItem top = peekTop();
        if (top == null) return;

        for (PlayItem item : playStack) {
            // The comparison is by identifier, so entries sharing the top's identifier are not
            // stopped.
            if (!item.identifier.equals(top.identifier)) {
                item.player.stop();
            }
        }

        // A paused player is resumed; otherwise play is called with the item's stored paths.
        if (top.player.isPaused()) {
            top.player.resume();
        } else {
            top.player.play(top.localPaths, true);
        }
    }

    private void cancelPendingPlay() {
        if (pendingPlayRunnable != null) {
            handler.removeCallbacks(pendingPlayRunnable);
            pendingPlayRunnable = null;
        }
    }

    // ================================================================
    // Private: PlayItem Persistence
    // ================================================================

    private PlayItem restoreAlivePlayItem(String identifier) {
        CachedPlayItem cached = cachedPlayItems.get(identifier);
        if (cached == null) return null;
        // Alive means now is before expireAt; saved at 10,000 ms with lifeTime 3 s, a lookup at
        // 12,000 returns the item and one at 13,000 returns null. The entry is removed in both
        // cases, so a cached item is handed out once.
        if (System.currentTimeMillis() < cached.expireAt) {
            cachedPlayItems.remove(identifier);
            return cached.item;
        }
        cachedPlayItems.remove(identifier);
        return null;
    }

    private void savePlayItem(PlayItem item) {
        // A lifeTime of zero or below is never cached, which matches the provider default of 0.
        if (item.lifeTime > 0) {
            long expireAt = System.currentTimeMillis() + (long) (item.lifeTime * 1000);
            cachedPlayItems.put(item.identifier, new CachedPlayItem(item, expireAt));
        }
    }

    // ================================================================
    // Private: API Fetch
    // ================================================================

    private interface PlaylistCallback {
        void onResult(List<ResourceContentOptimizeDTO> list);
    }

    private void fetchBasicPlaylist(MusicScene scene, MusicScene subScene, PlaylistCallback callback) {
        try {
            ResourceApiService api = RetrofitAPIManager.getInstance()
                    .provideClientApi(ResourceApiService.class);
            api.listBasicMusicResources("Background Music", scene.getRawValue(), subScene.getRawValue())
                    .enqueue(new Callback<BaseResponse<List<ResourceContentOptimizeDTO>>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<List<ResourceContentOptimizeDTO>>> call,
                                               Response<BaseResponse<List<ResourceContentOptimizeDTO>>> response) {
                            // A missing body or an unsuccessful response is reported as null, like
                            // a network failure, so callers only test for null or empty.
                            if (response.body() != null && response.body().isSuccess()) {
                                callback.onResult(response.body().getData());
                            } else {
                                callback.onResult(null);
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<List<ResourceContentOptimizeDTO>>> call, Throwable t) {
                            XLog.tag(TAG).e("fetchBasicPlaylist failed", t);
                            callback.onResult(null);
                        }
                    });
        } catch (Exception e) {
            // A throw while building the client or the call reports null before this method
            // returns.
            XLog.tag(TAG).e("fetchBasicPlaylist error", e);
            callback.onResult(null);
        }
    }

    private void fetchSpecialPlaylist(SpecialScene special, PlaylistCallback callback) {
        try {
            MusicResourceListReqVO req = new MusicResourceListReqVO();
            req.setScene(special.sceneType);
            req.setFeatureId(special.featureId);

            ResourceApiService api = RetrofitAPIManager.getInstance()
                    .provideClientApi(ResourceApiService.class);
            // The request object is sent as query parameters built by toQueryMap.
            api.listPlaceMusicResource(req.toQueryMap())
                    .enqueue(new Callback<BaseResponse<List<ResourceContentOptimizeDTO>>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<List<ResourceContentOptimizeDTO>>> call,
                                               Response<BaseResponse<List<ResourceContentOptimizeDTO>>> response) {
                            if (response.body() != null && response.body().isSuccess()) {
                                callback.onResult(response.body().getData());
                            } else {
                                callback.onResult(null);
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<List<ResourceContentOptimizeDTO>>> call, Throwable t) {
                            XLog.tag(TAG).e("fetchSpecialPlaylist failed", t);
                            callback.onResult(null);
                        }
                    });
        } catch (Exception e) {
            XLog.tag(TAG).e("fetchSpecialPlaylist error", e);
            callback.onResult(null);
        }
    }

    // ================================================================
    // Private: Download & Push
    // ================================================================

    private void downloadAndPush(List<ResourceContentOptimizeDTO> list, String identifier,
                                 float delay, float lifeTime, boolean silent, float volume) {
        if (list == null || list.isEmpty()) return;

        MusicFileManager fm = MusicFileManager.getInstance();
        // Each path is written at its list index so playback follows the shuffled order; slots for
        // failed or unfinished downloads stay null until compactList drops them.
        List<String> localPaths = Collections.synchronizedList(new ArrayList<>());
        // Single-element arrays let the anonymous callbacks update these values.
        boolean[] firstPushed = {false};
        int total = list.size();
        int[] completed = {0};

        for (int i = 0; i < list.size(); i++) {
            String filePath = list.get(i).getFilePath();
            String downloadUrl = MusicFileManager.buildDownloadUrl(filePath);
            if (downloadUrl == null) {
                // Entries without a download URL count as completed so the error path's total
                // check can still be reached.
                synchronized (completed) { completed[0]++; }
                continue;
            }

            final int index = i;
            fm.getOrDownload(filePath, downloadUrl, new DownloadCallback() {
                @Override
                public void onSuccess(String localPath) {
                    // 按原始顺序放置，空位以 null 占位
                    synchronized (localPaths) {
                        while (localPaths.size() <= index) localPaths.add(null);
                        localPaths.set(index, localPath);
                    }

                    synchronized (completed) { completed[0]++; }

                    // The first success posts the push; paths that arrive before the posted task
                    // runs are included, later ones are not, because PlayItem copies the list.
                    // With three tracks where index 2 finishes first and index 0 before the post
                    // runs, the push gets [p0, p2].
                    if (!firstPushed[0]) {
                        firstPushed[0] = true;
                        handler.post(() -> {
                            List<String> paths;
                            synchronized (localPaths) {
                                paths = compactList(localPaths);
                            }
                            if (!paths.isEmpty()) {
                                push(paths, identifier, delay, lifeTime, silent, volume);
                            }
                        });
                    }
                }

                @Override
                public void onError(String error) {
                    XLog.tag(TAG).e("download bgm failed: %s, %s", filePath, error);
                    int n;
                    synchronized (completed) { n = ++completed[0]; }
                    // Reached only once all entries have finished without the success path having
                    // posted; an empty compacted list then pushes nothing.
                    if (!firstPushed[0] && n >= total) {
                        firstPushed[0] = true;
                        handler.post(() -> {
                            List<String> paths;
                            synchronized (localPaths) {
                                paths = compactList(localPaths);
                            }
                            if (!paths.isEmpty()) {
                                push(paths, identifier, delay, lifeTime, silent, volume);
                            }
                        });
                    }
                }

                @Override
                public void onProgress(double progress, long downloadedBytes, long totalBytes) {
                }
            });
        }
    }

    /**
     * Drops the null placeholders and keeps the remaining paths in their relative order.
     */
    private List<String> compactList(List<String> list) {
        List<String> result = new ArrayList<>();
        for (String s : list) {
            if (s != null) result.add(s);
        }
        return result;
    }

    // ================================================================
    // Private: Special Scene Helpers
    // ================================================================

    private static class SpecialScene {
        final MusicSceneListFilterEnum sceneType;
        final long featureId;

        SpecialScene(MusicSceneListFilterEnum sceneType, long featureId) {
            this.sceneType = sceneType;
            this.featureId = featureId;
        }
    }

    private SpecialScene resolveSpecialScene(MusicScene scene, Long placeId) {
        // CUSTOMIZE and STORY need a positive place id to count as special; THEME is always
        // special and uses feature id 2 when no positive place id is given.
        if (MusicScene.CUSTOMIZE.equals(scene) && placeId != null && placeId > 0) {
            return new SpecialScene(MusicSceneListFilterEnum.LOCATION, placeId);
        }
        if (MusicScene.STORY.equals(scene) && placeId != null && placeId > 0) {
            return new SpecialScene(MusicSceneListFilterEnum.STORY, placeId);
        }
        if (MusicScene.THEME.equals(scene)) {
            long fid = (placeId != null && placeId > 0) ? placeId : 2L;
            return new SpecialScene(MusicSceneListFilterEnum.THEME, fid);
        }
        return null;
    }

    // ================================================================
    // Inner Types
    // ================================================================

    private static class PlayItem {
        final String identifier;
        final List<String> localPaths;
        final float playDelay;
        final float lifeTime;
        final boolean needSilent;
        final float volume;
        /**
         * Each item owns its player, created at the item's volume; restoring a cached item brings
         * the same player back.
         */
        final BgmAudioPlayer player;

        PlayItem(String identifier, List<String> localPaths, float playDelay,
                 float lifeTime, boolean needSilent, float volume) {
            this.identifier = identifier;
            // Copied, so later changes to the caller's list do not reach the item.
            this.localPaths = new ArrayList<>(localPaths);
            this.playDelay = playDelay;
            this.lifeTime = lifeTime;
            this.needSilent = needSilent;
            this.volume = volume;
            this.player = new BgmAudioPlayer(volume);
        }
    }

    private static class CachedPlayItem {
        final PlayItem item;
        /**
         * Wall-clock milliseconds from System.currentTimeMillis, so changing the device clock
         * shifts when the item expires.
         */
        final long expireAt;

        CachedPlayItem(PlayItem item, long expireAt) {
            this.item = item;
            this.expireAt = expireAt;
        }
    }
}
