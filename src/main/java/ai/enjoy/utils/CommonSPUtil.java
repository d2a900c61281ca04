/*
 * Typed wrappers around one private SharedPreferences file, FILE_NAME. put and get choose the
 * typed editor call or getter from the runtime class of the value or default passed in. Writes go
 * through SharedPreferencesCompat, which calls apply by reflection when it exists and otherwise
 * calls commit. The typed getString, getBoolean, getFloat, getInt and getLong delegate to get with
 * a default of their own type. A key must therefore be read with the same type it was written
 * with. Values of other types are written through toString and can only be read back as strings.
 * remove, clear, contains and getAll act on the same file only.
 */
package ai.enjoy.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * SP工具类（非跨进程的SP）
 */
public class CommonSPUtil {

    /**
     * This file name keeps these entries apart from other preference files used in the app.
     */
    public static final String FILE_NAME = "enjoy_share_data_common";

    /**
     * 存入SP
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // String, Integer, Boolean, Float and Long are stored with their own type; any other
        // object is stored as its toString, and a null object reaches that branch and throws a
        // NullPointerException.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 读取SP
     */
    public static Object get(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The default's class picks the getter; a default of another type, or null, returns null
        // without reading.
        if (object instanceof String) {
            return sp.getString(key, (String) object);
        } else if (object instanceof Integer) {
            return sp.getInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            return sp.getFloat(key, (Float) object);
        } else if (object instanceof Long) {
            // If the stored type differs from the default's type, the SharedPreferences getter
            // throws a ClassCastException.
            return sp.getLong(key, (Long) object);
        }
        return null;
    }

    /**
     * 读取SP - String类型
     */
    public static String getString(Context context, String key, String defaultObject) {
        // A null default matches no branch in get, so the result is null whether or not the key
        // exists.
        Object object = get(context, key, defaultObject);
        return object == null ? null : (String) object;
    }

    /**
     * 读取SP - Boolean类型
     */
    public static boolean getBoolean(Context context, String key, boolean defaultObject) {
        // The primitive default is boxed to a Boolean, so get takes its Boolean branch.
        Object object = get(context, key, defaultObject);
        return object == null ? null : (Boolean) object;
    }

    /**
     * 读取SP - Float类型
     */
    public static float getFloat(Context context, String key, float defaultObject) {
        Object object = get(context, key, defaultObject);
        return object == null ? null : (Float) object;
    }

    /**
     * 读取SP - Int类型
     */
    public static int getInt(Context context, String key, int defaultObject) {
        Object object = get(context, key, defaultObject);
        return object == null ? null : (Integer) object;
    }

    /**
     * 读取SP - Long类型
     */
    public static long getLong(Context context, String key, long defaultObject) {
        Object object = get(context, key, defaultObject);
        return object == null ? null : (Long) object;
    }

    /**
     * 移除某个KEY值（已经提交了的）
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Only this key is removed, and only from FILE_NAME.
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Clears every key in FILE_NAME and no other preference file.
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 检查KEY值是否存在
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    private static class SharedPreferencesCompat {
        /**
         * The lookup runs once, when the class is initialized, and its result is reused for every
         * write.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         */
        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> clz = SharedPreferences.Editor.class;
                // Looks up the public no-argument apply method on the Editor interface.
                return clz.getMethod("apply");
            } catch (NoSuchMethodException ignored) {
            }
            return null;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    // apply is asynchronous and returns without waiting for the write to disk.
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
            }
            // Reached when apply was not found or the reflective call threw; commit writes
            // synchronously.
            editor.commit();
        }
    }


}
