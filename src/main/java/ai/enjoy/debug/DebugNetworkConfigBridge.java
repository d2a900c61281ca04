/*
 * Exposes debug network override settings through static wrappers that look up a debug
 * configuration class by name and reflectively call its static methods of the same names. When the
 * class or method can't be found or invoked, each wrapper returns a neutral fallback: false, an
 * empty string, the caller's own input, or nothing. No lookup is cached, so every call repeats
 * Class.forName and getMethod.
 */
package ai.enjoy.debug;

import java.lang.reflect.Method;

public final class DebugNetworkConfigBridge {

    private static final String CLASS_NAME = "ai.enjoy.debug.DebugNetworkConfig";

    private DebugNetworkConfigBridge() {
    }

    public static boolean isOverrideEnabled() {
        Boolean value = invokeStaticBoolean("isOverrideEnabled");
        // A failed call and a non-Boolean result both arrive as null and are read as false.
        return value != null && value;
    }

    public static String getStoredType() {
        String value = invokeStaticString("getStoredType");
        return value != null ? value : "";
    }

    public static String getStoredCustomUrl() {
        String value = invokeStaticString("getStoredCustomUrl");
        return value != null ? value : "";
    }

    public static String normalizeType(String type) {
        String value = invokeStaticString("normalizeType", new Class<?>[]{String.class}, type);
        // If the call fails, the caller's type passes through unchanged, and null becomes an empty
        // string.
        return value != null ? value : (type != null ? type : "");
    }

    public static void applyBackend(String type, String customBaseUrl) {
        invokeStaticVoid(
                "applyBackend",
                new Class<?>[]{String.class, String.class},
                type,
                customBaseUrl
        );
    }

    public static String resolveServerUrl(String defaultServerUrl) {
        String value = invokeStaticString("resolveServerUrl", new Class<?>[]{String.class}, defaultServerUrl);
        // Falls back to the given default, so callers keep their own URL when the debug class is
        // absent.
        return value != null ? value : defaultServerUrl;
    }

    public static boolean isServerUrlChangedFromDefault() {
        Boolean value = invokeStaticBoolean("isServerUrlChangedFromDefault");
        return value != null && value;
    }

    private static Boolean invokeStaticBoolean(String methodName) {
        Object value = invokeStatic(methodName);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    private static String invokeStaticString(String methodName) {
        Object value = invokeStatic(methodName);
        return value instanceof String ? (String) value : null;
    }

    private static String invokeStaticString(String methodName, Class<?>[] parameterTypes, Object... args) {
        Object value = invokeStatic(methodName, parameterTypes, args);
        return value instanceof String ? (String) value : null;
    }

    private static void invokeStaticVoid(String methodName, Class<?>[] parameterTypes, Object... args) {
        invokeStatic(methodName, parameterTypes, args);
    }

    private static Object invokeStatic(String methodName) {
        return invokeStatic(methodName, new Class<?>[0]);
    }

    private static Object invokeStatic(String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            Class<?> targetClass = Class.forName(CLASS_NAME);
            Method method;
            // The no-argument overload passes an empty type array, which lands in this branch and
            // calls invoke with no arguments.
            if (parameterTypes.length == 0) {
                method = targetClass.getMethod(methodName);
                return method.invoke(null);
            }
            method = targetClass.getMethod(methodName, parameterTypes);
            return method.invoke(null, args);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
