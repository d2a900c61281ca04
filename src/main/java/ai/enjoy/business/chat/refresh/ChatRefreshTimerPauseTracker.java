/*
 * Measures how long the refresh countdown has been paused for one message, so the elapsed time can
 * leave out editing time. The total is tied to a message uniqId, and pausing for a different
 * message, or asking about one, starts it again from zero.
 */
package ai.enjoy.business.chat.refresh;

import ai.enjoy.business.chat.vo.ChatMessage;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public class ChatRefreshTimerPauseTracker {
    private boolean paused;
    private long pauseStartedAt;
    private long pausedDurationMs;
    private String pausedMessageUniqueId;

    public void reset() {
        paused = false;
        pauseStartedAt = 0;
        pausedDurationMs = 0;
        pausedMessageUniqueId = null;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Does nothing when the state is unchanged. On resume it adds the open span: a pause at 1000
     * and a resume at 4000 add 3000.
     */
    public void setPaused(boolean paused, @Nullable ChatMessage message) {
        if (this.paused == paused) {
            return;
        }
        long now = System.currentTimeMillis();
        if (paused) {
            this.paused = true;
            this.pauseStartedAt = now;
            String uniqueId = message == null ? null : message.getUniqId();
            if (!TextUtils.equals(uniqueId, pausedMessageUniqueId)) {
                pausedDurationMs = 0;
            }
            this.pausedMessageUniqueId = uniqueId;
            return;
        }
        if (pauseStartedAt > 0) {
            pausedDurationMs += now - pauseStartedAt;
        }
        pauseStartedAt = 0;
        this.paused = false;
    }

    /**
     * Returns the stored total plus the current open span while paused, never less than zero.
     */
    public long getPausedDuration(@Nullable ChatMessage message, long now) {
        String messageUniqueId = message == null ? null : message.getUniqId();
        // A different message restarts the paused-time accounting.
        if (!TextUtils.equals(messageUniqueId, pausedMessageUniqueId)) {
            pausedMessageUniqueId = messageUniqueId;
            pausedDurationMs = 0;
            if (paused) {
                pauseStartedAt = now;
            }
        }
        long result = pausedDurationMs;
        if (paused && pauseStartedAt > 0) {
            result += now - pauseStartedAt;
        }
        return Math.max(0, result);
    }
}
