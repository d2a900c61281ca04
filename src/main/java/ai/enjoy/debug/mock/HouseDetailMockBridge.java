/*
 * Reaches a helper class by its fully qualified name at runtime, with no compile-time reference to
 * it. Both public methods route through invokeStatic, which resolves a public static method by
 * name and parameter types and calls it. Reflective lookup or invocation exceptions, or a result
 * of the wrong type, become false or null for the caller.
 */
package ai.enjoy.debug.mock;

import ai.enjoy.net.api.location.HouseDetailVO;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * 通过反射调用业务模块的 HouseDetailMockHelper。
 * 类或方法不存在、调用失败时返回 null。
 */
public final class HouseDetailMockBridge {

    /**
     * Resolved with Class.forName on every call; if this class is absent from the build, isEnabled
     * returns false and loadMockDetail returns null.
     */
    private static final String CLASS_NAME = "ai.enjoy.business.home.homeplace.mock.HouseDetailMockHelper";

    private HouseDetailMockBridge() {
    }

    public static boolean isEnabled() {
        Boolean value = invokeStaticBoolean("isEnabled");
        // A null from the lookup (class missing, call failed or non-Boolean result) counts as
        // disabled.
        return value != null && value;
    }

    public static HouseDetailVO loadMockDetail(Context context) {
        Object value = invokeStatic("loadMockDetail", new Class[]{Context.class}, context);
        // Any result that is not a HouseDetailVO, including null, is dropped rather than cast.
        return value instanceof HouseDetailVO ? (HouseDetailVO) value : null;
    }

    private static Boolean invokeStaticBoolean(String methodName) {
        Object result = invokeStatic(methodName, new Class[0]);
        return result instanceof Boolean ? (Boolean) result : null;
    }

    private static Object invokeStatic(String methodName, Class<?>[] paramTypes, Object... args) {
        if (methodName == null) {
            return null;
        }
        try {
            Class<?> helperClass = Class.forName(CLASS_NAME);
            // A null or empty paramTypes selects the no-argument overload and ignores any args.
            if (paramTypes == null || paramTypes.length == 0) {
                Method method = helperClass.getMethod(methodName);
                return method.invoke(null);
            }
            Method method = helperClass.getMethod(methodName, paramTypes);
            return method.invoke(null, args);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
