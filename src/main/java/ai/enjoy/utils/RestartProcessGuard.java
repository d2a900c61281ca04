/*
 * Decides on each poll whether a restart may go ahead: it may once the main process id is
 * non-positive or the probe reports that process dead. While the process stays alive, the first
 * poll at or past forceKillAfterMs kills it through the killer. The forceKillRequested flag makes
 * that happen only once, and later polls return false until the probe sees the process gone.
 */
package ai.enjoy.utils;

final class RestartProcessGuard {

    interface ProcessProbe {
        boolean isAlive(int pid);
    }

    interface ProcessKiller {
        void kill(int pid);
    }

    private final int mainPid;
    private final long forceKillAfterMs;
    private final ProcessProbe processProbe;
    private final ProcessKiller processKiller;
    private boolean forceKillRequested;

    RestartProcessGuard(int mainPid,
                        long forceKillAfterMs,
                        ProcessProbe processProbe,
                        ProcessKiller processKiller) {
        this.mainPid = mainPid;
        this.forceKillAfterMs = forceKillAfterMs;
        this.processProbe = processProbe;
        this.processKiller = processKiller;
    }

    boolean shouldRestart(long elapsedMs) {
        if (mainPid <= 0 || !processProbe.isAlive(mainPid)) {
            return true;
        }
        if (!forceKillRequested && elapsedMs >= forceKillAfterMs) {
            forceKillRequested = true;
            processKiller.kill(mainPid);
        }
        return false;
    }
}
