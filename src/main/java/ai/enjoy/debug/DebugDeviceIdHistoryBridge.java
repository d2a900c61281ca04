/*
 * Forwards login records to a debug history class that is looked up by name at run time, so
 * callers still work where that class is absent; any reflective failure is swallowed and the call
 * does nothing.
 */
package ai.enjoy.debug;

import java.lang.reflect.Method;

public final class DebugDeviceIdHistoryBridge {

    private static final String CLASS_NAME = "ai.enjoy.debug.DebugDeviceIdHistory";

    private DebugDeviceIdHistoryBridge() {
    }

    public static void recordOnLogin(String userId, Long createTime, String sessionId) {
        // A null, empty or whitespace-only user id is dropped before any reflection runs.
        if (userId == null || userId.trim().isEmpty()) {
            return;
        }
        invokeStaticVoid(
                "recordOnLogin",
                new Class<?>[]{String.class, Long.class, String.class},
                userId,
                createTime,
                sessionId
        );
    }

    private static void invokeStaticVoid(String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            Class<?> targetClass = Class.forName(CLASS_NAME);
            Method method = targetClass.getMethod(methodName, parameterTypes);
            method.invoke(null, args);
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
