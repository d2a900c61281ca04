/*
 * Wraps SharedPreferences in a file named per signed-in user, choosing the typed accessor from the
 * runtime class of the value or default passed in. Every method resolves the file through
 * getUserFileName at call time. After the user id changes, reads and writes therefore go to the
 * new user's file, and earlier data stays in the old one. Writes go through
 * SharedPreferencesCompat, which prefers the asynchronous apply and otherwise uses a synchronous
 * commit.
 */
package ai.enjoy.utils;

import ai.enjoy.business.login.LoginManager;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SPUtil {
    public static final String FILE_NAME = "enjoy_share_data";

    /**
     * 保存数据
     *
     * @param context 上下文对象
     * @param key     键
     * @param object  值。 支持 String、Integer、Boolean、Float、Long，其他类型会转#toString()
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(getUserFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // object must be non-null: null fails every instanceof check and reaches the toString
        // branch, which throws a NullPointerException.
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
            // Values of other types are stored as their toString text, so they read back only
            // through a String default, not as their original type.
            editor.putString(key, object.toString());
        }
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 获取保存的数据
     *
     * @param context       上下文对象
     * @param key           键
     * @param defaultObject 默认值
     * @return 对象
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(getUserFileName(), Context.MODE_PRIVATE);

        // The branch is picked by the default's class, so the default must match the type put
        // wrote. For example, a stored Integer read with a Long default makes SharedPreferences
        // throw ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default, or one of any other type, returns null without reading the file.
        return null;
    }

    public static String getString(Context context, String key, String defaultObject) {
        return (String) get(context, key, defaultObject);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultObject) {
        // Autoboxing makes get take the Boolean branch, so this cast never meets the null return;
        // the same holds for the other typed getters.
        return (Boolean) get(context, key, defaultObject);
    }

    public static float getFloat(Context context, String key, float defaultObject) {
        return (Float) get(context, key, defaultObject);
    }

    public static int getInt(Context context, String key, int defaultObject) {
        return (Integer) get(context, key, defaultObject);
    }

    public static long getLong(Context context, String key, long defaultObject) {
        return (Long) get(context, key, defaultObject);
    }

    /**
     * 移除指定的数据
     *
     * @param context 上下文对象
     * @param key     键
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(getUserFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     *
     * @param context 上下文对象
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getUserFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查找指定文件中是否存在指定的key
     *
     * @param context 上下文对象
     * @param key     键
     * @return 是否存在
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(getUserFileName(), Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回指定文件所有的键值对
     *
     * @param context 上下文对象
     * @return Map<String, ?> 键值对
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getUserFileName(), Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * SharedPreferences 的 apply 兼容封装
     */
    private static class SharedPreferencesCompat {
        /**
         * Resolved once, when the nested class is first used; it is null if the lookup fails,
         * which sends every write to commit.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // Reached when apply was not found or its invocation threw, so the edit is still
            // written, though synchronously.
            editor.commit();
        }
    }

    /**
     * 获取保存的文件名，区分用户
     *
     * @return 文件名
     */
    private static String getUserFileName() {
        // For a user id of 42 the file name is enjoy_share_data_42, so each user gets a separate
        // preferences file.
        return String.format("%s_%s", FILE_NAME, String.valueOf(LoginManager.getInstance().getUserId()));
    }
}
