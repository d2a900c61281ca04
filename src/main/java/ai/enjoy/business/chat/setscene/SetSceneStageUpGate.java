/*
 * Holds process-wide static state so a StageUp notification can wait for the Set Scene flow. While
 * the flow is marked started, shouldDeferStageUp returns true and callers can park one
 * notification with enqueueStageUp, where a later one replaces an earlier one.
 * consumePendingStageUp returns it and clears the slot, so each parked notification is handed out
 * once.
 */
package ai.enjoy.business.chat.setscene;

import ai.enjoy.business.notification.NotificationStageUp;

import androidx.annotation.Nullable;

/**
 * Process-wide gate: StageUp popup waits until Set Scene flow finishes.
 */
public final class SetSceneStageUpGate {

    private static volatile boolean setSceneInProgress;
    private static NotificationStageUp pendingStageUp;

    private SetSceneStageUpGate() {
    }

    public static void onSetSceneFlowStarted() {
        setSceneInProgress = true;
    }

    public static void onSetSceneFlowFinished() {
        setSceneInProgress = false;
    }

    public static boolean shouldDeferStageUp() {
        return setSceneInProgress;
    }

    public static void enqueueStageUp(NotificationStageUp stageUp) {
        pendingStageUp = stageUp;
    }

    @Nullable
    public static NotificationStageUp consumePendingStageUp() {
        NotificationStageUp p = pendingStageUp;
        pendingStageUp = null;
        return p;
    }

    public static boolean hasPendingStageUp() {
        return pendingStageUp != null;
    }
}
