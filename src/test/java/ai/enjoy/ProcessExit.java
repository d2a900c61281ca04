package ai.enjoy;

import java.security.Permission;

/** Runs a step in which the app ends its process (System.exit), with the exit turned into an exception. */
public final class ProcessExit extends SecurityException {

    private ProcessExit() {
        super("process exit");
    }

    /** True when the step ended the process. */
    public static boolean endsProcess(Runnable step) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ProcessExit();
            }
        });
        try {
            step.run();
            return false;
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof ProcessExit) {
                    return true;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(null);
        }
    }
}
