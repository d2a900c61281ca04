/*
 * Plays one audio source at a time, from an http(s) URL or a local path, through a single
 * MediaPlayer that is replaced on each new request. Each play call stops and releases the previous
 * player, builds a new one, attaches prepared, completion and error callbacks, and prepares it
 * asynchronously. Playback starts, and the current URL and id are recorded, only when preparation
 * finishes. Callbacks lock the manager and first check that their player is still the current one,
 * so events from a replaced player are dropped. Registered listeners hear of start, stop,
 * completion and errors, and stop is where player state is cleared.
 */
package ai.enjoy.mgr;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 音频播放管理器
 * 支持在线音频和本地文件的播放控制
 */
public class AudioPlayManager {
    private static final String TAG = "AudioPlayManager";
    private static AudioPlayManager instance;
    
    private MediaPlayer mediaPlayer;
    /**
     * Set only in onPrepared and cleared by stop, so it stays null while a player is still
     * preparing.
     */
    private String currentPlayingUrl;
    private String currentPlayingId;
    
    // 播放状态监听器列表
    private final List<OnAudioPlayListener> listeners = new CopyOnWriteArrayList<>();
    
    /**
     * 音频播放监听器
     */
    public interface OnAudioPlayListener {
        /**
         * 开始播放
         * @param url 音频URL
         * @param id 播放ID（用于区分不同的播放请求）
         */
        void onStart(String url, String id);
        
        /**
         * 停止播放
         * @param url 音频URL
         * @param id 播放ID
         */
        void onStop(String url, String id);
        
        /**
         * 播放完成
         * @param url 音频URL
         * @param id 播放ID
         */
        void onComplete(String url, String id);
        
        /**
         * 播放错误
         * @param url 音频URL
         * @param id 播放ID
         * @param errorMessage 错误信息
         */
        void onError(String url, String id, String errorMessage);
    }
    
    private AudioPlayManager() {
    }
    
    public static synchronized AudioPlayManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayManager();
        }
        return instance;
    }
    
    /**
     * 添加播放监听器
     */
    public void addOnAudioPlayListener(OnAudioPlayListener listener) {
        // Duplicates by equals are ignored, so a listener registered twice is still called once
        // per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    /**
     * 移除播放监听器
     */
    public void removeOnAudioPlayListener(OnAudioPlayListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * 播放在线音频
     * @param context 上下文
     * @param audioUrl 音频URL
     * @param id 播放ID（用于区分不同的播放请求）
     */
    public synchronized void play(Context context, final String audioUrl, final String id) {
        if (audioUrl == null || audioUrl.isEmpty()) {
            return;
        }
        
        // 如果正在播放相同的音频，则停止
        if (isPlaying() && audioUrl.equals(currentPlayingUrl) && id.equals(currentPlayingId)) {
            stop();
            return;
        }
        
        // 停止当前播放
        stop();
        
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            
            // 判断是本地文件还是网络URL
            if (isLocalFile(audioUrl)) {
                // 本地文件：使用 FileDescriptor 方式
                String filePath = audioUrl;
                if (filePath.startsWith("file://")) {
                    filePath = filePath.substring(7);
                }
                File audioFile = new File(filePath);
                if (!audioFile.exists()) {
                    // A missing file goes to the IOException handler below, so listeners get
                    // onError before any preparation starts.
                    throw new IOException("File not found: " + filePath);
                }
                FileInputStream fis = new FileInputStream(audioFile);
                FileDescriptor fd = fis.getFD();
                mediaPlayer.setDataSource(fd);
                // MediaPlayer keeps its own copy of the descriptor once setDataSource returns, so
                // the stream is closed right away.
                fis.close();
            } else {
                // 网络URL：使用URL方式
                mediaPlayer.setDataSource(audioUrl);
            }
            
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    synchronized (AudioPlayManager.this) {
                        // A player released by stop or replaced by a newer play can still deliver
                        // this event; returning here keeps it from starting or overwriting the
                        // newer request's URL and id.
                        if (!isCurrentPlayer(mp)) {
                            return;
                        }
                        mp.start();
                        currentPlayingUrl = audioUrl;
                        currentPlayingId = id;
                        
                        for (OnAudioPlayListener listener : listeners) {
                            listener.onStart(audioUrl, id);
                        }
                    }
                }
            });
            
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    synchronized (AudioPlayManager.this) {
                        if (!isCurrentPlayer(mp)) {
                            return;
                        }
                        String url = currentPlayingUrl;
                        String playId = currentPlayingId;
                        // stop still sees the URL and id set, so listeners receive onStop first
                        // and then onComplete for the same request; the values are copied
                        // beforehand because stop clears the fields.
                        stop();
                        
                        for (OnAudioPlayListener listener : listeners) {
                            listener.onComplete(url, playId);
                        }
                    }
                }
            });
            
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    synchronized (AudioPlayManager.this) {
                        if (!isCurrentPlayer(mp)) {
                            // Returning true marks the error as handled, which stops MediaPlayer
                            // from also invoking the completion callback.
                            return true;
                        }
                        String url = currentPlayingUrl;
                        String playId = currentPlayingId;
                        // The message carries the two raw codes from MediaPlayer unchanged.
                        String errorMsg = "Error code: " + what + ", " + extra;
                        stop();
                        
                        for (OnAudioPlayListener listener : listeners) {
                            listener.onError(url, playId, errorMsg);
                        }
                        return true;
                    }
                }
            });
            
            // Returns at once; start, completion and error are all reported later through the
            // callbacks above.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // Only IOException is caught here; listeners get this request's URL and id, even
            // though the fields for it were never set.
            Log.e(TAG, "Error playing audio: " + audioUrl, e);
            for (OnAudioPlayListener listener : listeners) {
                listener.onError(audioUrl, id, e.getMessage());
            }
        }
    }
    
    /**
     * 播放本地音频文件
     * @param context 上下文
     * @param filePath 本地文件路径（绝对路径）
     * @param id 播放ID（用于区分不同的播放请求）
     */
    public synchronized void playLocalFile(Context context, final String filePath, final String id) {
        if (filePath == null || filePath.isEmpty()) {
            Log.e(TAG, "File path is null or empty");
            return;
        }
        
        // 如果正在播放相同的音频，则停止
        if (isPlaying() && filePath.equals(currentPlayingUrl)) {
            stop();
            return;
        }
        
        // 停止当前播放
        stop();
        
        try {
            // 检查文件是否存在
            File audioFile = new File(filePath);
            if (!audioFile.exists()) {
                Log.e(TAG, "File not found: " + filePath);
                // A missing file is reported directly with this request's path and id, before any
                // player is created.
                for (OnAudioPlayListener listener : listeners) {
                    listener.onError(filePath, id, "File not found: " + filePath);
                }
                return;
            }
            
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            
            // 使用 FileDescriptor 方式
            FileInputStream fis = new FileInputStream(audioFile);
            FileDescriptor fd = fis.getFD();
            mediaPlayer.setDataSource(fd);
            fis.close();
            
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    synchronized (AudioPlayManager.this) {
                        if (!isCurrentPlayer(mp)) {
                            return;
                        }
                        mp.start();
                        // Stores the path exactly as passed, so isPlaying(url) and
                        // getCurrentPlayingUrl report that same string.
                        currentPlayingUrl = filePath;
                        currentPlayingId = id;
                        
                        for (OnAudioPlayListener listener : listeners) {
                            listener.onStart(filePath, id);
                        }
                    }
                }
            });
            
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    synchronized (AudioPlayManager.this) {
                        if (!isCurrentPlayer(mp)) {
                            return;
                        }
                        String url = currentPlayingUrl;
                        String playId = currentPlayingId;
                        // As in play, listeners receive onStop before onComplete.
                        stop();
                        
                        for (OnAudioPlayListener listener : listeners) {
                            listener.onComplete(url, playId);
                        }
                    }
                }
            });
            
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    synchronized (AudioPlayManager.this) {
                        if (!isCurrentPlayer(mp)) {
                            return true;
                        }
                        String url = currentPlayingUrl;
                        String playId = currentPlayingId;
                        String errorMsg = "Error code: " + what + ", " + extra;
                        stop();
                        
                        for (OnAudioPlayListener listener : listeners) {
                            listener.onError(url, playId, errorMsg);
                        }
                        return true;
                    }
                }
            });
            
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "Error playing local file: " + filePath, e);
            for (OnAudioPlayListener listener : listeners) {
                listener.onError(filePath, id, e.getMessage());
            }
        }
    }
    
    /**
     * 播放本地音频文件
     * @param context 上下文
     * @param file 本地音频文件
     * @param id 播放ID（用于区分不同的播放请求）
     */
    public synchronized void playLocalFile(Context context, File file, final String id) {
        if (file == null) {
            Log.e(TAG, "File is null");
            return;
        }
        // Resolves to an absolute path and reuses the path overload; the nested synchronized call
        // re-enters the lock this thread already holds.
        playLocalFile(context, file.getAbsolutePath(), id);
    }
    
    /**
     * 检查路径是否为本地文件路径
     */
    private boolean isLocalFile(String path) {
        return path != null && !path.isEmpty() && 
               !path.startsWith("http://") && !path.startsWith("https://");
    }
    
    /**
     * 停止播放
     */
    public synchronized void stop() {
        if (mediaPlayer != null) {
            try {
                // MediaPlayer.stop is only called on a player that reports playing; a player still
                // preparing goes straight to release.
                if (isMediaPlayerPlaying(mediaPlayer)) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            } catch (Exception e) {
                Log.e(TAG, "Error stopping audio", e);
            } finally {
                // Copied before clearing so the notification below still has them; clearing in
                // finally resets state even when stop or release throws.
                String url = currentPlayingUrl;
                String id = currentPlayingId;
                mediaPlayer = null;
                currentPlayingUrl = null;
                currentPlayingId = null;
                
                // 通知监听器
                if (url != null && id != null) {
                    for (OnAudioPlayListener listener : listeners) {
                        listener.onStop(url, id);
                    }
                }
            }
        }
    }
    
    /**
     * 是否正在播放
     */
    public synchronized boolean isPlaying() {
        return isMediaPlayerPlaying(mediaPlayer);
    }
    
    /**
     * 是否正在播放指定URL的音频
     */
    public synchronized boolean isPlaying(String url) {
        // Compares with the URL recorded in onPrepared, so it is false during preparation even for
        // the requested URL.
        return isPlaying() && url != null && url.equals(currentPlayingUrl);
    }
    
    /**
     * 获取当前播放的URL
     */
    public synchronized String getCurrentPlayingUrl() {
        return currentPlayingUrl;
    }
    
    /**
     * 释放资源
     */
    public synchronized void release() {
        stop();
        // Listeners are dropped but the singleton stays usable; a later play works with no one
        // listening until listeners are added again.
        listeners.clear();
    }
    
    /**
     * 检查指定的 MediaPlayer 是否是当前的播放器
     */
    private synchronized boolean isCurrentPlayer(MediaPlayer mp) {
        // Reference identity, not equals, so only the exact player created by the latest play call
        // matches.
        return mp != null && mp == mediaPlayer;
    }
    
    /**
     * 安全地检查 MediaPlayer 是否在播放
     */
    private boolean isMediaPlayerPlaying(MediaPlayer mp) {
        if (mp == null) {
            return false;
        }
        try {
            // isPlaying throws IllegalStateException in some player states, such as after an
            // error; that case counts as not playing.
            return mp.isPlaying();
        } catch (IllegalStateException e) {
            Log.w(TAG, "MediaPlayer is not in a valid state for isPlaying", e);
            return false;
        }
    }
}
