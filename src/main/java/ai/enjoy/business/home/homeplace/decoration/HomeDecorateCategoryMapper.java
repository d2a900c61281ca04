/*
 * Maps the ten furniture category keys, such as "Coffee Table", to a lowercase slug, a title
 * string resource and an icon-font string resource. The map is built once in the static
 * initializer and then wrapped as unmodifiable. Each lookup goes through that one map, and an
 * unknown or null key gets a fallback instead of an exception: the raw key or "" for the display
 * name, null for the slug and 0 for the icon id. The slug is also what the slot placeholder mapper
 * uses to build drawable names.
 */
package ai.enjoy.business.home.homeplace.decoration;

import ai.enjoy.R;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类 key 与显示名资源、slug、图标字体的映射。
 */
public final class HomeDecorateCategoryMapper {

    /**
     * Keys are matched exactly and case-sensitively, so "coffee table" or "Coffee table" falls
     * through to the fallback branches.
     */
    private static final String KEY_COFFEE_TABLE = "Coffee Table";
    private static final String KEY_CEILING_LIGHT = "Ceiling Light";
    private static final String KEY_FLOOR_LAMP = "Floor Lamp";
    private static final String KEY_SOFA = "Sofa";
    private static final String KEY_PAINTING = "Painting";
    private static final String KEY_BED = "Bed";
    private static final String KEY_DINING_TABLE = "Dining Table";
    private static final String KEY_CHAIR = "Chair";
    private static final String KEY_WARDROBE = "Wardrobe";
    private static final String KEY_ORNAMENT = "Ornament";

    /**
     * Read-only after class initialization, so lookups from any thread see the same ten entries.
     */
    private static final Map<String, CategoryMeta> CATEGORY_META_MAP;

    static {
        // The map is filled privately and only the unmodifiable view is published, so no caller
        // can add or replace a category at runtime.
        Map<String, CategoryMeta> categoryMetaMap = new HashMap<>();
        categoryMetaMap.put(KEY_BED, new CategoryMeta("bed", R.string.hp_furniture_category_bed, R.string.icon_bed));
        categoryMetaMap.put(KEY_CHAIR, new CategoryMeta("chair", R.string.hp_furniture_category_chair, R.string.icon_chair));
        categoryMetaMap.put(KEY_CEILING_LIGHT, new CategoryMeta("ceiling_light", R.string.hp_furniture_category_ceiling_light, R.string.icon_ceiling_light));
        categoryMetaMap.put(KEY_COFFEE_TABLE, new CategoryMeta("coffee_table", R.string.hp_furniture_category_coffee_table, R.string.icon_coffee_table));
        categoryMetaMap.put(KEY_DINING_TABLE, new CategoryMeta("dining_table", R.string.hp_furniture_category_dining_table, R.string.icon_dining_table));
        categoryMetaMap.put(KEY_FLOOR_LAMP, new CategoryMeta("floor_lamp", R.string.hp_furniture_category_floor_lamp, R.string.icon_floor_lamp));
        categoryMetaMap.put(KEY_ORNAMENT, new CategoryMeta("ornament", R.string.hp_furniture_category_ornament, R.string.icon_ornament));
        categoryMetaMap.put(KEY_PAINTING, new CategoryMeta("painting", R.string.hp_furniture_category_painting, R.string.icon_painting));
        categoryMetaMap.put(KEY_SOFA, new CategoryMeta("sofa", R.string.hp_furniture_category_sofa, R.string.icon_sofa));
        categoryMetaMap.put(KEY_WARDROBE, new CategoryMeta("wardrobe", R.string.hp_furniture_category_wardrobe, R.string.icon_wardrobe));
        CATEGORY_META_MAP = Collections.unmodifiableMap(categoryMetaMap);
    }

    private HomeDecorateCategoryMapper() {
    }

    /**
     * The names follow the same order as the R.string.icon_* entries in the map. Arrays.asList
     * gives a new fixed-size list on each call, and add or remove on it throws.
     */
    public static List<String> getRequiredIconFontNameChecklist() {
        return Arrays.asList(
                "icon_bed",
                "icon_chair",
                "icon_ceiling_light",
                "icon_coffee_table",
                "icon_dining_table",
                "icon_floor_lamp",
                "icon_ornament",
                "icon_painting",
                "icon_sofa",
                "icon_wardrobe"
        );
    }

    /**
     * For a known key this returns the localized title, for example "Sofa" gives the sofa title
     * string. An unknown key such as "Lamp" is returned unchanged, and null becomes "", so the
     * result is never null.
     */
    @NonNull
    public static String getDisplayName(@NonNull Context context, @Nullable String category) {
        CategoryMeta meta = CATEGORY_META_MAP.get(category);
        if (meta == null) {
            return category == null ? "" : category;
        }
        return context.getString(meta.titleResId);
    }

    /**
     * For example, "Dining Table" gives "dining_table". Null and any unlisted key both give null,
     * which callers treat as "no slug".
     */
    @Nullable
    public static String getCategorySlug(@Nullable String category) {
        if (category == null) {
            return null;
        }
        CategoryMeta meta = CATEGORY_META_MAP.get(category);
        if (meta == null) {
            return null;
        }
        return meta.slug;
    }

    /**
     * Returns 0 for a null or unknown key, and 0 is never a valid resource id. Callers can test
     * for 0 to skip showing an icon.
     */
    public static int resolveIconFontResId(@Nullable String category) {
        CategoryMeta meta = category == null ? null : CATEGORY_META_MAP.get(category);
        if (meta == null) {
            return 0;
        }
        return meta.iconFontResId;
    }

    /**
     * An immutable value holder with one instance per category, created only in the static
     * initializer.
     */
    private static final class CategoryMeta {
        final String slug;
        @StringRes
        final int titleResId;
        /**
         * A string resource id, not a drawable, as the annotation states.
         */
        @StringRes
        final int iconFontResId;

        CategoryMeta(String slug, @StringRes int titleResId, @StringRes int iconFontResId) {
            this.slug = slug;
            this.titleResId = titleResId;
            this.iconFontResId = iconFontResId;
        }
    }
}
