/*
 * Plays a list of audio paths in an endless loop through one MediaPlayer at a time, with optional
 * volume fades on start, pause and resume. play() copies the list and starts item 0.
 * playCurrentItem builds a player and prepares it asynchronously, and its completion and error
 * listeners move the index on and call playCurrentItem again. Fades are a self-reposting Runnable
 * on the main-thread Handler, and currentVolume holds the level last applied, so a new fade starts
 * where the previous one stopped. The isStopped flag and the check that a callback's player is
 * still mediaPlayer keep late callbacks from a replaced player from acting.
 */
package ai.enjoy.business.ugc.place.music;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BgmAudioPlayer {

    private static final String TAG = "BgmAudioPlayer";
    /**
     * Thirty steps spaced 17 ms apart, the first posted with no delay, make a full fade last about
     * half a second.
     */
    private static final long FADE_INTERVAL_MS = 17L;
    private static final int FADE_STEPS = 30;

    /**
     * Fade steps are posted here, so they run on the main thread whichever thread starts the fade.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> playlist = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private int currentIndex = -1;
    /**
     * Level last pushed to the player, while targetVolume is the level that fade-ins and resume
     * aim for.
     */
    private float currentVolume;
    private float targetVolume;
    private boolean isPaused;
    private Runnable fadeRunnable;

    public BgmAudioPlayer(float initialVolume) {
        this.targetVolume = initialVolume;
        this.currentVolume = initialVolume;
    }

    /**
     * stop() runs first so the previous player is released and any fade is cancelled; with an
     * empty list isStopped stays true from stop() and nothing plays.
     */
    public void play(List<String> playlist, boolean fadeIn) {
        stop();
        this.playlist.clear();
        this.playlist.addAll(playlist);
        if (this.playlist.isEmpty()) return;
        isStopped = false;
        consecutiveFailureCount = 0;
        currentIndex = 0;
        playCurrentItem(fadeIn);
    }

    public void pause(boolean fadeOut, Runnable onPaused) {
        if (mediaPlayer == null) {
            if (onPaused != null) onPaused.run();
            return;
        }
        // A player that exists but is not playing yet, for example while still preparing, is only
        // flagged paused, so the prepared listener holds it silent instead of starting it.
        if (!isActuallyPlaying()) {
            isPaused = true;
            if (onPaused != null) onPaused.run();
            return;
        }
        if (fadeOut) {
            // With a fade, onPaused runs about half a second later, once the volume reaches 0.
            fadeVolume(0f, () -> {
                doPause();
                if (onPaused != null) onPaused.run();
            });
        } else {
            doPause();
            if (onPaused != null) onPaused.run();
        }
    }

    public void resume() {
        if (mediaPlayer == null || !isPaused) return;
        try {
            mediaPlayer.start();
            isPaused = false;
            // After a fade-out pause currentVolume is 0, so this fades from silence back up to
            // targetVolume.
            fadeVolume(targetVolume, null);
        } catch (Exception e) {
            Log.e(TAG, "resume error", e);
        }
    }

    public void stop() {
        cancelFade();
        if (mediaPlayer != null) {
            try {
                // stop and release are wrapped separately so release still runs when stop throws
                // for a player in a state that cannot be stopped.
                mediaPlayer.stop();
            } catch (Exception ignored) {
            }
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
        isPaused = false;
        currentIndex = -1;
        consecutiveFailureCount = 0;
        // Set last so any prepared, completion or error callback still queued for the released
        // player does nothing.
        isStopped = true;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setVolume(float volume) {
        this.targetVolume = volume;
        this.currentVolume = volume;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(volume, volume);
            } catch (Exception ignored) {
            }
        }
    }

    public float getVolume() {
        // Returns the level fades aim for, not the level reached partway through a fade.
        return targetVolume;
    }

    // Moves the volume linearly to the target in FADE_STEPS steps on the main thread.
    public void fadeVolume(float targetVolume, Runnable onFadeComplete) {
        cancelFade();
        if (mediaPlayer == null) {
            if (onFadeComplete != null) onFadeComplete.run();
            return;
        }
        final float from = currentVolume;
        final float to = targetVolume;
        final float delta = (to - from) / FADE_STEPS;
        // A one-element array lets the anonymous Runnable update a counter it captures.
        final int[] stepCounter = {0};
        fadeRunnable = new Runnable() {
            @Override
            public void run() {
                stepCounter[0]++;
                float newVolume = from + delta * stepCounter[0];
                // Clamping lands the final step exactly on to even with float rounding; for
                // example from 1.0 to 0.0 each step subtracts about 0.0333 and step 30 is forced
                // to 0.
                if ((delta > 0 && newVolume >= to) || (delta < 0 && newVolume <= to) || stepCounter[0] >= FADE_STEPS) {
                    newVolume = to;
                }
                currentVolume = newVolume;
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(newVolume, newVolume);
                    }
                } catch (Exception ignored) {
                }
                if (newVolume == to || stepCounter[0] >= FADE_STEPS) {
                    // Cleared before the callback so a fade started inside onFadeComplete keeps
                    // its own fadeRunnable reference.
                    fadeRunnable = null;
                    if (onFadeComplete != null) onFadeComplete.run();
                } else {
                    handler.postDelayed(this, FADE_INTERVAL_MS);
                }
            }
        };
        handler.post(fadeRunnable);
    }

    private void playCurrentItem(boolean fadeIn) {
        if (isStopped) return;
        if (playlist.isEmpty() || currentIndex < 0 || currentIndex >= playlist.size()) return;
        String path = playlist.get(currentIndex);
        // Also cancels the fade, so no pending fade step writes volume to the new player.
        releasePlayer();
        try {
            final MediaPlayer player = new MediaPlayer();
            mediaPlayer = player;
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());
            player.setDataSource(path);
            player.setOnPreparedListener(mp -> {
                // Ignores a prepare that finishes after stop() or after another item replaced this
                // player.
                if (isStopped || mp != mediaPlayer) return;
                // A pause that arrived during preparation keeps the player unstarted at volume 0,
                // so a later resume() starts it and fades up from silence.
                if (isPaused) {
                    mp.setVolume(0f, 0f);
                    currentVolume = 0f;
                    consecutiveFailureCount = 0;
                    return;
                }
                if (fadeIn) {
                    mp.setVolume(0f, 0f);
                    currentVolume = 0f;
                    mp.start();
                    isPaused = false;
                    consecutiveFailureCount = 0;
                    fadeVolume(targetVolume, null);
                } else {
                    mp.setVolume(targetVolume, targetVolume);
                    currentVolume = targetVolume;
                    mp.start();
                    isPaused = false;
                    consecutiveFailureCount = 0;
                }
            });
            player.setOnCompletionListener(mp -> {
                if (isStopped || mp != mediaPlayer) return;
                // Wraps around, so with three items index 2 goes back to 0 and the playlist
                // repeats until stopped.
                currentIndex = (currentIndex + 1) % playlist.size();
                playCurrentItem(false);
            });
            player.setOnErrorListener((mp, what, extra) -> {
                if (isStopped || mp != mediaPlayer) return true;
                Log.e(TAG, "MediaPlayer error what=" + what + " extra=" + extra);
                advanceToNext();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "playCurrentItem error", e);
            // Synchronous failures, such as a path setDataSource rejects, skip ahead the same way
            // as playback errors.
            advanceToNext();
        }
    }

    /**
     * Reset by every successful prepare, so only failures in an unbroken row count toward the
     * limit.
     */
    private int consecutiveFailureCount = 0;
    private static final int MAX_FAILURE_COUNT = 5;
    private boolean isStopped = true;

    // Gives up once every item (or MAX_FAILURE_COUNT items) in a row has failed.
    private void advanceToNext() {
        if (isStopped) return;
        if (playlist.isEmpty()) return;
        consecutiveFailureCount++;
        // With three items the third failure in a row stops playback; with ten items the fifth
        // does.
        if (consecutiveFailureCount >= playlist.size() || consecutiveFailureCount >= MAX_FAILURE_COUNT) {
            Log.e(TAG, "advanceToNext aborted: all playlist items failed in this round");
            stop();
            return;
        }
        currentIndex = (currentIndex + 1) % playlist.size();
        playCurrentItem(false);
    }

    private void doPause() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
            } catch (Exception ignored) {
            }
        }
        isPaused = true;
    }

    private void releasePlayer() {
        cancelFade();
        if (mediaPlayer != null) {
            try {
                // reset() before release() returns the player to an idle state first.
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
    }

    private boolean isActuallyPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    private void cancelFade() {
        if (fadeRunnable != null) {
            handler.removeCallbacks(fadeRunnable);
            fadeRunnable = null;
        }
    }
}
