package ai.enjoy.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Null-safe helpers for ids, id lists and the loosely typed maps that routes and Flutter send.
 */
public class CommonUtil {

    public static boolean isPositive(Long value) {
        return value != null && value > 0;
    }

    public static boolean isPositive(Integer value) {
        return value != null && value > 0;
    }

    public static boolean equalsNonNull(Object a, Object b) {
        return a != null && Objects.equals(a, b);
    }

    public static String joinLongList(List<Long> ids) {
        return ids == null ? "" : TextUtils.join(",", ids);
    }

    public static String idListToString(List<Long> ids) {
        return joinLongList(ids);
    }

    public static <T> List<T> limitListSize(List<T> list, int max) {
        if (list == null || list.size() <= max) {
            return list;
        }
        return list.subList(0, max);
    }

    public static <T> List<T> mergeLists(List<? extends T> first, List<? extends T> second) {
        List<T> merged = new ArrayList<>();
        if (first != null) {
            merged.addAll(first);
        }
        if (second != null) {
            merged.addAll(second);
        }
        return merged;
    }

    public static String obtainString(Map<String, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static Long obtainLong(Map<String, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static Long obtainLongInStringMap(Map<String, String> map, String key) {
        return obtainLong(map, key);
    }

    public static int obtainInt(Map<String, ?> map, String key, int defaultValue) {
        Long value = obtainLong(map, key);
        return value == null ? defaultValue : value.intValue();
    }

    public static boolean obtainBoolean(Map<String, ?> map, String key, boolean defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }
}
