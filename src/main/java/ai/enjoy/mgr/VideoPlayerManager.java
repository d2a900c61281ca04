/*
 * Keeps a pool of at most five muted, looping ExoPlayer instances, lends them to PlayerView
 * widgets on demand, and streams progressive video through an on-disk cache with
 * least-recently-used eviction. play() takes a player from the idle list, creates one while under
 * the cap, or takes the one bound to the least recently used view, and the insertion order of
 * activePlayers serves as that usage order. Per-view maps hold the URL, owner tag and paused-state
 * of each bound view, while videoPositions keeps the last position per URL so a later play of that
 * URL seeks back. Owner-scoped methods pause/resume or stop/start whole groups, with stopByOwner
 * saving PlayerState lists that startByOwner replays through play(). Player work is expected on
 * the main thread; play, resumeByOwner and startByOwner repost themselves there when called from
 * another thread.
 */
package ai.enjoy.mgr;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ExoPlayer 视频播放管理器（单例）- 带缓存功能
 */
public class VideoPlayerManager {

    /**
     * Counts players in activePlayers plus idlePlayers together; once the sum reaches this,
     * getOrCreatePlayer takes a player from another view instead of building one.
     */
    private static final int MAX_PLAYER_COUNT = 5;

    // ✅ 缓存配置
    private static final long DEFAULT_CACHE_SIZE = 200 * 1024 * 1024; // 200MB 缓存大小
    /**
     * Subdirectory of the app's cache directory that SimpleCache owns.
     */
    private static final String CACHE_DIR_NAME = "video_cache";

    /**
     * Lazily created by getInstance and kept for the process lifetime, even after release().
     */
    private static VideoPlayerManager instance;
    private Context context;

    // ✅ 缓存实例
    private SimpleCache videoCache;
    /**
     * Null when initCache threw or after release(); getCacheDataSourceFactory then hands out an
     * uncached source instead.
     */
    private CacheDataSource.Factory cacheDataSourceFactory;

    /**
     * Keyed by URL, not by view, so two views showing the same URL share one saved position and
     * the last write wins.
     */
    private Map<String, Long> videoPositions;
    /**
     * Insertion order is the LRU order: play() removes and re-puts a view to move it to the end,
     * so the first entry is the least recently used.
     */
    private Map<PlayerView, SimpleExoPlayer> activePlayers;
    /**
     * Stopped but unreleased players; every add is guarded by contains() so a player is never
     * listed twice.
     */
    private List<SimpleExoPlayer> idlePlayers;
    private Map<PlayerView, String> playerViewToUrl;  // 记录每个PlayerView正在播放的URL
    /**
     * Only written when play() receives a non-null owner, so a later ownerless play leaves the
     * previous tag in place.
     */
    private Map<PlayerView, String> playerViewToOwner; // 记录每个PlayerView所属的Adapter标识
    /**
     * Filled by pauseByOwner and consumed entry by entry by resumeByOwner.
     */
    private Map<PlayerView, Boolean> playerViewPlayingState; // 记录每个PlayerView的播放状态
    /**
     * Filled by stopByOwner, consumed and removed by startByOwner, discarded by destroyByOwner and
     * release.
     */
    private Map<String, List<PlayerState>> ownerToPlayerStates; // 记录每个Adapter下的所有播放状态

    private VideoPlayerManager(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to an
        // Activity passed by the caller.
        this.context = context.getApplicationContext();
        videoPositions = new HashMap<>();
        activePlayers = new LinkedHashMap<>();
        idlePlayers = new ArrayList<>();
        playerViewToUrl = new LinkedHashMap<>();
        playerViewToOwner = new HashMap<>();
        playerViewPlayingState = new HashMap<>();
        ownerToPlayerStates = new HashMap<>();

        // ✅ 初始化缓存
        initCache(DEFAULT_CACHE_SIZE);
    }
    
    /**
     * ✅ 初始化视频缓存
     */
    private void initCache(long cacheSize) {
        // Any exception in directory, cache or factory setup lands in the catch and leaves the
        // uncached fallback in effect.
        try {
            // 创建ExoPlayer缓存目录
            File cacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);
            if (!cacheDir.exists()) {
                // The mkdirs result is not checked; SimpleCache receives the directory either way.
                cacheDir.mkdirs();
            }

            // 创建缓存实例（使用LRU缓存清理策略）
            videoCache = new SimpleCache(
                    cacheDir,
                    new LeastRecentlyUsedCacheEvictor(cacheSize),
                    new ExoDatabaseProvider(context)
            );

            // 创建数据源工厂
            DataSource.Factory httpDataSourceFactory = () -> {
                // Each call builds a fresh HTTP source that follows http/https cross-protocol
                // redirects, wrapped in DefaultDataSource so file, asset and content URIs also
                // resolve; the cache factory below uses FLAG_IGNORE_CACHE_ON_ERROR, so a cache
                // read error falls through to this upstream source instead of failing playback.
                DefaultHttpDataSource.Factory httpSourceFactory = new DefaultHttpDataSource.Factory()
                        .setAllowCrossProtocolRedirects(true);
                return new DefaultDataSource(context, httpSourceFactory.createDataSource());
            };

            // 创建带缓存的数据源工厂
            cacheDataSourceFactory = new CacheDataSource.Factory()
                    .setCache(videoCache)
                    .setUpstreamDataSourceFactory(httpDataSourceFactory)
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);

        } catch (Exception e) {
            e.printStackTrace();
            // 如果缓存初始化失败，使用非缓存模式
            cacheDataSourceFactory = null;
        }
    }

    /**
     * Double-checked lazy creation: only the context of the first caller is used, and later
     * context arguments are ignored.
     */
    public static VideoPlayerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoPlayerManager.class) {
                if (instance == null) {
                    instance = new VideoPlayerManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Pick order is idle list first (taking index 0), then a new player while the total is under
     * the cap, then recycling. Example: 3 active and 2 idle returns an idle one; 5 active and 0
     * idle detaches the first view in activePlayers.
     */
    private SimpleExoPlayer getOrCreatePlayer() {
        // ✅ 确保在主线程
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Throws instead of posting; the only caller is play(), which has already moved itself
            // onto the main thread.
            throw new IllegalStateException("ExoPlayer 必须在主线程创建");
        }

        if (!idlePlayers.isEmpty()) {
            return idlePlayers.remove(0);
        }

        if (activePlayers.size() + idlePlayers.size() < MAX_PLAYER_COUNT) {
            return createNewPlayer();
        }

        return recycleOldestPlayer();
    }

    private SimpleExoPlayer createNewPlayer() {
        try {
            // ✅ 确保在主线程创建
            SimpleExoPlayer player = new SimpleExoPlayer.Builder(context)
                    .setLooper(Looper.getMainLooper())  // ✅ 明确指定主线程Looper
                    .build();
            // New players loop forever and start muted; setVolume only reaches players currently
            // in activePlayers, and a recycled player keeps whatever volume it last had.
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.setVolume(0f);
            // ✅ 添加播放监听器，确保自动开始播放
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    // 当视频准备好后自动播放
                    if (state == Player.STATE_READY && player.getPlayWhenReady()) {
                        // This fires on every transition into STATE_READY, including after a seek
                        // or a rebuffer, not only the first prepare. A player that was explicitly
                        // paused is left paused.
                        player.play();
                    }
                }
            });
            return player;
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrows as unchecked so the catch in play() handles a failed build like any other
            // playback error.
            throw new RuntimeException("ExoPlayer 创建失败: " + e.getMessage(), e);
        }
    }

    /**
     * Saves the oldest view's position under its URL, detaches that view and stops its player so
     * the caller can bind it elsewhere.
     */
    private SimpleExoPlayer recycleOldestPlayer() {
        if (activePlayers.isEmpty()) {
            return createNewPlayer();
        }

        // The first entry of the LinkedHashMap is the view touched longest ago.
        Map.Entry<PlayerView, SimpleExoPlayer> oldest =
                activePlayers.entrySet().iterator().next();
        PlayerView oldPlayerView = oldest.getKey();
        SimpleExoPlayer player = oldest.getValue();

        String oldUrl = playerViewToUrl.get(oldPlayerView);
        if (oldUrl != null && player != null) {
            videoPositions.put(oldUrl, player.getCurrentPosition());
        }

        oldPlayerView.setPlayer(null);
        activePlayers.remove(oldPlayerView);
        playerViewToUrl.remove(oldPlayerView);

        // stop() rather than release() keeps the instance reusable for the new view.
        player.stop();
        return player;
    }

    /**
     * Plays without an owner tag, so owner-scoped methods only see this view if it was tagged by
     * an earlier call.
     */
    public void play(PlayerView playerView, String videoUrl) {
        play(playerView, videoUrl, null);
    }

    public void play(PlayerView playerView, String videoUrl, String ownerIdentifier) {
        // Null view or null/empty URL is ignored without error.
        if (playerView == null || videoUrl == null || videoUrl.isEmpty()) {
            return;
        }

        // ✅ 确保在主线程执行播放操作
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Reposts the whole call to the main looper and returns at once, so the work happens
            // later, not before this method returns.
            new Handler(Looper.getMainLooper()).post(() -> play(playerView, videoUrl, ownerIdentifier));
            return;
        }

        try {
            SimpleExoPlayer player = activePlayers.get(playerView);
            String currentUrl = playerViewToUrl.get(playerView);

            // Same view with the same URL: resume if paused and refresh LRU order, without
            // re-preparing, so the current position is kept.
            if (player != null && videoUrl.equals(currentUrl)) {
                if (!player.isPlaying()) {
                    player.play();
                }
                // 更新LRU顺序
                activePlayers.remove(playerView);
                // Removing first matters: put on an existing key of a LinkedHashMap keeps its old
                // position, so only remove-then-put moves it to the end.
                activePlayers.put(playerView, player);
                return;
            }

            // 如果已经在播放其他视频，先保存该视频的播放位置
            if (player != null) {
                // Store where the previous video stopped before its media source is replaced, so
                // switching back later resumes there.
                if (currentUrl != null) {
                    videoPositions.put(currentUrl, player.getCurrentPosition());
                }
                // 更新LRU顺序
                activePlayers.remove(playerView);
                activePlayers.put(playerView, player);
            } else {
                // A view with no player gets one from the pool, which may detach and stop the
                // player of another view.
                player = getOrCreatePlayer();
                activePlayers.put(playerView, player);
            }

            // ✅ 重要：在播放新视频之前，移除旧的URL映射
            // 这样确保isPlayingVideo检测时不会错误地包含旧视频
            playerViewToUrl.remove(playerView);
            
            // 记录新的URL和Owner
            playerViewToUrl.put(playerView, videoUrl);
            // A null owner leaves any earlier owner tag for this view unchanged.
            if (ownerIdentifier != null) {
                playerViewToOwner.put(playerView, ownerIdentifier);
            }

            // 绑定 player 到 PlayerView
            playerView.setPlayer(player);

            // ✅ 使用缓存数据源工厂创建媒体源
            DataSource.Factory dataSourceFactory = getCacheDataSourceFactory();
            // Uses the cached factory when available; a new media source is built on every call.
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl)));

            player.setMediaSource(mediaSource);

            // ✅ 恢复之前的播放进度（如果是从暂停/销毁状态恢复）
            Long savedPosition = videoPositions.get(videoUrl);
            // Seek happens before prepare; for example, a URL saved at 12000 ms starts again at
            // 12000 ms, and an unseen URL starts at 0.
            if (savedPosition != null) {
                player.seekTo(savedPosition);
            }

            player.prepare();
            player.play();

        } catch (Exception e) {
            // Any failure detaches the view and drops it from activePlayers so it is not treated
            // as bound.
            e.printStackTrace();
            // ✅ 失败时清理资源
            playerView.setPlayer(null);
            activePlayers.remove(playerView);
        }
    }

    /**
     * Pauses every playing active player and saves its position, but records no playing state, so
     * resumeByOwner will not restart players paused here.
     */
    public void pause() {
        for (Map.Entry<PlayerView, SimpleExoPlayer> entry : activePlayers.entrySet()) {
            PlayerView view = entry.getKey();
            SimpleExoPlayer player = entry.getValue();

            if (player != null && player.isPlaying()) {
                player.pause();
                String url = playerViewToUrl.get(view);
                if (url != null) {
                    videoPositions.put(url, player.getCurrentPosition());
                }
            }
        }
    }

    /**
     * ✅ 暂停指定owner的所有视频
     */
    public void pauseByOwner(String ownerIdentifier) {
        // A null owner is a no-op; views tagged by no owner never match.
        if (ownerIdentifier == null) return;

        for (Map.Entry<PlayerView, SimpleExoPlayer> entry : activePlayers.entrySet()) {
            PlayerView view = entry.getKey();
            String owner = playerViewToOwner.get(view);
            if (ownerIdentifier.equals(owner)) {
                SimpleExoPlayer player = entry.getValue();
                if (player != null) {
                    // 记录播放状态
                    boolean wasPlaying = player.isPlaying();
                    // Records false as well as true, so resumeByOwner restarts only those that
                    // were actually playing at pause time.
                    playerViewPlayingState.put(view, wasPlaying);
                    
                    if (wasPlaying) {
                        player.pause();
                        // 保存播放位置
                        String url = playerViewToUrl.get(view);
                        if (url != null) {
                            videoPositions.put(url, player.getCurrentPosition());
                        }
                    }
                }
            }
        }
    }

    /**
     * ✅ 恢复指定owner的所有视频
     */
    public void resumeByOwner(String ownerIdentifier) {
        if (ownerIdentifier == null) return;

        // ✅ 确保在主线程执行
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Hands the call to the main looper and returns immediately.
            new Handler(Looper.getMainLooper()).post(() -> resumeByOwner(ownerIdentifier));
            return;
        }

        for (Map.Entry<PlayerView, SimpleExoPlayer> entry : activePlayers.entrySet()) {
            PlayerView view = entry.getKey();
            String owner = playerViewToOwner.get(view);
            if (ownerIdentifier.equals(owner)) {
                SimpleExoPlayer player = entry.getValue();
                // 恢复播放状态
                Boolean wasPlaying = playerViewPlayingState.get(view);
                // Views never paused by pauseByOwner have no entry and are skipped, as are ones
                // recorded as not playing.
                if (player != null && wasPlaying != null && wasPlaying) {
                    player.play();
                }
                // The entry is consumed, so a second resume for the same owner does nothing.
                playerViewPlayingState.remove(view);
            }
        }
    }

    /**
     * Stops every active player, returns each to the idle pool and clears all per-view maps;
     * videoPositions and saved owner states survive.
     */
    public void stop() {
        // 使用副本避免并发修改
        Map<PlayerView, SimpleExoPlayer> playersToStop = new HashMap<>(activePlayers);
        for (Map.Entry<PlayerView, SimpleExoPlayer> entry : playersToStop.entrySet()) {
            PlayerView view = entry.getKey();
            SimpleExoPlayer player = entry.getValue();

            String url = playerViewToUrl.get(view);
            if (url != null) {
                videoPositions.put(url, player.getCurrentPosition());
            }
            player.stop();
            if (!idlePlayers.contains(player)) {
                idlePlayers.add(player);
            }
            view.setPlayer(null);
        }
        // After this, activePlayers is empty and the pool holds every previously active player.
        activePlayers.clear();
        playerViewToUrl.clear();
        playerViewToOwner.clear();
        playerViewPlayingState.clear();
    }

    /**
     * ✅ 停止指定Adapter下的所有视频播放，并将播放器回收到空闲池
     */
    public void stopByOwner(String ownerIdentifier) {
        // Like destroyByOwner, but snapshots each view's URL, position and playing flag first so
        // startByOwner can rebuild them.
        if (ownerIdentifier == null) return;

        // 收集需要清理的视频信息（用于后续恢复）
        List<PlayerView> viewsToRemove = new ArrayList<>();
        List<PlayerState> playerStates = new ArrayList<>();
        
        for (Map.Entry<PlayerView, SimpleExoPlayer> entry : activePlayers.entrySet()) {
            PlayerView view = entry.getKey();
            String owner = playerViewToOwner.get(view);
            if (ownerIdentifier.equals(owner)) {
                SimpleExoPlayer player = entry.getValue();
                if (player != null) {
                    String url = playerViewToUrl.get(view);
                    // Position and isPlaying are read before stop(), which ends playback so
                    // isPlaying would then report false.
                    long currentPosition = player.getCurrentPosition();
                    boolean wasPlaying = player.isPlaying();
                    
                    // 保存播放状态
                    if (url != null) {
                        videoPositions.put(url, currentPosition);
                        // Only views with a known URL get a PlayerState; views without one are
                        // still stopped and removed.
                        playerStates.add(new PlayerState(view, url, currentPosition, wasPlaying));
                    }
                    
                    player.stop();
                    // ✅ 回收 player 到空闲池
                    if (!idlePlayers.contains(player)) {
                        idlePlayers.add(player);
                    }
                }
                // ✅ 清除 PlayerView 的 player 引用
                if (view != null) {
                    view.setPlayer(null);
                }
                // The view is scheduled for removal even when its player entry is null.
                viewsToRemove.add(view);
            }
        }

        // ✅ 保存这些 PlayerView 的播放状态
        if (!playerStates.isEmpty()) {
            // Replaces any list saved earlier for this owner; an empty result leaves an older list
            // in place.
            ownerToPlayerStates.put(ownerIdentifier, playerStates);
        }

        // ✅ 从活动列表中移除（但保留状态信息）
        for (PlayerView view : viewsToRemove) {
            // Removal happens after iteration, avoiding modification of activePlayers while
            // walking it.
            activePlayers.remove(view);
            playerViewToUrl.remove(view);
            playerViewToOwner.remove(view);
            playerViewPlayingState.remove(view);
        }
    }
    
    /**
     * ✅ 开始（恢复）指定Adapter下的视频播放
     * 注意：这个方法会尝试恢复之前保存的播放状态，如果PlayerView仍然存在
     */
    public void startByOwner(String ownerIdentifier) {
        // Reposts to the main thread when needed, then replays the list saved by stopByOwner once.
        if (ownerIdentifier == null) return;

        // ✅ 确保在主线程执行
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> startByOwner(ownerIdentifier));
            return;
        }

        // 获取保存的播放状态
        List<PlayerState> savedStates = ownerToPlayerStates.get(ownerIdentifier);
        // Nothing saved for this owner, or it was already consumed or destroyed.
        if (savedStates == null || savedStates.isEmpty()) {
            // 没有保存的状态，无法恢复
            return;
        }

        // ✅ 尝试恢复每个PlayerView的播放
        for (PlayerState state : savedStates) {
            // Runs on the main thread here, so play() works synchronously and the activePlayers
            // lookup below sees the newly bound player.
            if (state.playerView != null && state.videoUrl != null) {
                // 重新播放视频（play方法会自动处理PlayerView重新绑定）
                play(state.playerView, state.videoUrl, ownerIdentifier);
                
                // 恢复播放位置和状态
                SimpleExoPlayer player = activePlayers.get(state.playerView);
                if (player != null) {
                    // play() already seeked to the stored videoPositions value; this seek uses the
                    // snapshot instead, and a position of 0 is skipped.
                    if (state.position > 0) {
                        player.seekTo(state.position);
                    }
                    // Pausing right after play() leaves views that were paused at stop time paused
                    // at their saved position.
                    if (!state.wasPlaying) {
                        player.pause();
                    }
                }
            }
        }

        // 清除已恢复的状态
        ownerToPlayerStates.remove(ownerIdentifier);
    }
    
    /**
     * ✅ 播放状态信息类
     */
    private static class PlayerState {
        /**
         * Snapshot of one view at stop time: the view, its URL, position in milliseconds and
         * whether it was playing.
         */
        PlayerView playerView;
        String videoUrl;
        long position;
        boolean wasPlaying;

        PlayerState(PlayerView playerView, String videoUrl, long position, boolean wasPlaying) {
            this.playerView = playerView;
            this.videoUrl = videoUrl;
            this.position = position;
            this.wasPlaying = wasPlaying;
        }
    }

    /**
     * ✅ 销毁指定Adapter下的所有视频Holder
     */
    public void destroyByOwner(String ownerIdentifier) {
        // Stops and pools the owner's players like stopByOwner, but saves no positions or states
        // and discards any list stopByOwner saved earlier.
        if (ownerIdentifier == null) return;

        // 收集需要清理的player（避免在遍历时修改map）
        List<PlayerView> viewsToRemove = new ArrayList<>();
        // Matching views are collected first and removed from the maps after the loop.
        for (Map.Entry<PlayerView, SimpleExoPlayer> entry : activePlayers.entrySet()) {
            PlayerView view = entry.getKey();
            String owner = playerViewToOwner.get(view);
            if (ownerIdentifier.equals(owner)) {
                SimpleExoPlayer player = entry.getValue();
                if (player != null) {
                    player.stop();
                    // ✅ 回收 player 到空闲池
                    if (!idlePlayers.contains(player)) {
                        idlePlayers.add(player);
                    }
                }
                // ✅ 清除 PlayerView 的 player 引用，避免内存泄漏
                if (view != null) {
                    view.setPlayer(null);
                }
                viewsToRemove.add(view);
            }
        }

        // 从map中移除
        for (PlayerView view : viewsToRemove) {
            activePlayers.remove(view);
            playerViewToUrl.remove(view);
            playerViewToOwner.remove(view);
            playerViewPlayingState.remove(view);
        }

        // ✅ 清除该 owner 的播放状态
        ownerToPlayerStates.remove(ownerIdentifier);
    }

    /**
     * ✅ 解绑 PlayerView 和播放器，停止播放并回收资源
     */
    public void unbindPlayerView(PlayerView playerView) {
        // Null view or a view without a bound player is a no-op.
        if (playerView == null) {
            return;
        }

        SimpleExoPlayer player = activePlayers.get(playerView);
        if (player == null) {
            return;
        }

        String url = playerViewToUrl.get(playerView);
        if (url != null) {
            videoPositions.put(url, player.getCurrentPosition());
        }

        // Position is saved first, then the player is stopped, detached and all per-view entries
        // are dropped before it rejoins the pool.
        player.stop();
        playerView.setPlayer(null);
        activePlayers.remove(playerView);
        playerViewToUrl.remove(playerView);
        playerViewToOwner.remove(playerView);
        playerViewPlayingState.remove(playerView);

        // ✅ 回收到空闲池
        if (!idlePlayers.contains(player)) {
            idlePlayers.add(player);
        }
    }

    /**
     * 检查指定URL的视频是否正在播放
     * @param videoUrl 视频URL
     * @return true表示该URL对应的视频正在播放
     */
    public boolean isPlayingVideo(String videoUrl) {
        // A null URL never counts as playing.
        if (videoUrl == null) {
            return false;
        }
        // 遍历所有活跃的PlayerView，检查是否有播放该URL的播放器且正在播放
        for (Map.Entry<PlayerView, String> entry : playerViewToUrl.entrySet()) {
            // Several views may share a URL; returns true as soon as any of them has a playing
            // player.
            if (videoUrl.equals(entry.getValue())) {
                PlayerView playerView = entry.getKey();
                SimpleExoPlayer player = activePlayers.get(playerView);
                if (player != null && player.isPlaying()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查指定PlayerView是否正在播放
     * @param playerView PlayerView实例
     * @return true表示该PlayerView正在播放
     */
    public boolean isPlayingInPlayerView(PlayerView playerView) {
        // Reports false for null views and for views without a bound player.
        if (playerView == null) {
            return false;
        }
        SimpleExoPlayer player = activePlayers.get(playerView);
        return player != null && player.isPlaying();
    }

    public void setVolume(float volume) {
        // Clamped into 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0; idle players keep their
        // current volume.
        volume = Math.max(0f, Math.min(1f, volume));
        for (SimpleExoPlayer player : activePlayers.values()) {
            if (player != null) {
                player.setVolume(volume);
            }
        }
    }

    /**
     * Affects only the player bound to this view; unbound views are ignored.
     */
    public void setVolume(PlayerView view, float volume) {
        if (view == null) return;

        SimpleExoPlayer player = activePlayers.get(view);
        if (player != null) {
            volume = Math.max(0f, Math.min(1f, volume));
            player.setVolume(volume);
        }
    }

    /**
     * Number of views currently holding a player.
     */
    public int getActivePlayerCount() {
        return activePlayers.size();
    }

    /**
     * Number of stopped players waiting in the pool.
     */
    public int getIdlePlayerCount() {
        return idlePlayers.size();
    }

    /**
     * Releases every pooled and active player, clears all maps including saved positions and owner
     * states, and shuts the cache down; the singleton stays in place and later plays build fresh
     * players on the uncached fallback.
     */
    public void release(boolean clearCache) {
        for (Map.Entry<PlayerView, SimpleExoPlayer> entry : activePlayers.entrySet()) {
            PlayerView view = entry.getKey();
            SimpleExoPlayer player = entry.getValue();
            if (player != null) {
                // A released player cannot be reused, so both player collections are emptied
                // afterwards.
                player.release();
            }
            if (view != null) {
                view.setPlayer(null);
            }
        }
        activePlayers.clear();

        for (SimpleExoPlayer player : idlePlayers) {
            if (player != null) {
                player.release();
            }
        }
        idlePlayers.clear();

        videoPositions.clear();
        playerViewToUrl.clear();
        playerViewToOwner.clear();
        playerViewPlayingState.clear();
        ownerToPlayerStates.clear();

        // ✅ 释放缓存实例
        if (videoCache != null) {
            try {
                if (clearCache) {
                    // 清除所有缓存资源
                    for (String key : videoCache.getKeys()) {
                        // With clearCache true every cached resource is deleted before release;
                        // with false the files remain on disk.
                        videoCache.removeResource(key);
                    }
                }
                videoCache.release();
                videoCache = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // From here getCacheDataSourceFactory returns the plain HTTP-backed factory.
        cacheDataSourceFactory = null;
    }

    /**
     * Keeps cached files on disk.
     */
    public void release() {
        release(false);
    }

    /**
     * Only saved positions are dropped; players and the cache are untouched.
     */
    public void clearPositions() {
        videoPositions.clear();
    }
    
    /**
     * ✅ 获取带缓存功能的数据源工厂
     */
    private DataSource.Factory getCacheDataSourceFactory() {
        // Returns the shared cached factory when the cache initialised.
        if (cacheDataSourceFactory != null) {
            return cacheDataSourceFactory;
        }
        
        // 如果没有缓存，使用普通数据源
        return () -> {
            // Fallback builds a fresh redirect-following HTTP source per call, as initCache does
            // for its upstream.
            DefaultHttpDataSource.Factory httpSourceFactory = new DefaultHttpDataSource.Factory()
                    .setAllowCrossProtocolRedirects(true);
            return new DefaultDataSource(context, httpSourceFactory.createDataSource());
        };
    }
    
    /**
     * ✅ 获取缓存实例（用于外部预加载等操作）
     */
    public Cache getCache() {
        // May return null when the cache failed to initialise or was released.
        return videoCache;
    }
    
    /**
     * ✅ 清空视频缓存
     */
    public void clearCache() {
        // Calls stop() first so every player is detached, then removes each cached key and clears
        // positions so the next play starts at 0.
        if (videoCache != null) {
            try {
                // 先停止所有播放
                stop();
                
                // 清除所有缓存
                for (String key : videoCache.getKeys()) {
                    videoCache.removeResource(key);
                }
                
                // 清空播放位置记录
                videoPositions.clear();
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * ✅ 清除指定视频的缓存
     * @param videoUrl 视频URL
     * @return 是否成功清除
     */
    public boolean clearVideoCache(String videoUrl) {
        // Returns false when no cache exists or the URL is null.
        if (videoCache == null || videoUrl == null) {
            return false;
        }
        
        try {
            // 如果该视频正在播放，先停止
            PlayerView playerView = null;
            // Only the first view showing this URL is unbound; other views with the same URL stay
            // bound.
            for (Map.Entry<PlayerView, String> entry : playerViewToUrl.entrySet()) {
                if (videoUrl.equals(entry.getValue())) {
                    playerView = entry.getKey();
                    break;
                }
            }
            if (playerView != null) {
                unbindPlayerView(playerView);
            }
            
            // 清除缓存资源
            videoCache.removeResource(videoUrl);
            
            // 清空该视频的播放位置记录
            videoPositions.remove(videoUrl);
            
            // Reports true once removal returns, whether or not anything was cached for the URL.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * ✅ 获取缓存大小（字节）
     */
    public long getCacheSize() {
        // Bytes currently stored in the cache, or 0 when there is no cache.
        if (videoCache != null) {
            return videoCache.getCacheSpace();
        }
        return 0;
    }
    
    /**
     * ✅ 设置缓存大小
     * @param sizeInBytes 缓存大小（字节）
     */
    public void setCacheSize(long sizeInBytes) {
        // Releases the current cache before initCache rebuilds it with an evictor sized to the new
        // limit.
        if (videoCache != null) {
            try {
                videoCache.release();
                videoCache = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If initialisation fails, the factory is left null and playback continues uncached.
        initCache(sizeInBytes);
    }
    
    /**
     * ✅ 检查视频是否已缓存
     * @param videoUrl 视频URL
     * @return 是否已缓存
     */
    public boolean isVideoCached(String videoUrl) {
        // False when the cache is absent or the URL is null.
        if (videoCache == null || videoUrl == null) {
            return false;
        }
        
        try {
            // 检查缓存中是否有该视频的数据
            long cachedBytes = videoCache.getCachedBytes(videoUrl, 0, -1);
            // A length of -1 means no upper bound, so any cached byte counts and a partly cached
            // video also returns true.
            return cachedBytes > 0;
        } catch (Exception e) {
            // Any exception from the cache is treated as not cached.
            return false;
        }
    }
    
    /**
     * ✅ 获取缓存统计信息
     */
    public String getCacheStats() {
        // Returns a fixed message when no cache exists.
        if (videoCache == null) {
            return "缓存未启用";
        }
        
        long size = getCacheSize();
        // Integer division truncates: 157286400 bytes gives 150, and anything under 1048576 gives
        // 0.
        long sizeInMB = size / (1024 * 1024);
        
        // The limit shown is computed from DEFAULT_CACHE_SIZE, giving 200.
        return String.format("缓存大小: %d MB / %d MB", 
                sizeInMB, 
                DEFAULT_CACHE_SIZE / (1024 * 1024));
    }
}
