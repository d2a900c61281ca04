/*
 * Picks the empty-slot placeholder image for a decoration category. It takes the slug from
 * HomeDecorateCategoryMapper, appends it to a fixed name prefix, and falls back to the default
 * name when the key has no slug. The drawable id is then looked up by name at runtime rather than
 * through R.
 */
package ai.enjoy.business.home.homeplace.decoration;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 装修槽位空占位图：按分类 key 解析 drawable 名称。
 */
public final class HomeDecorateSlotPlaceholderMapper {

    private static final String PREFIX_SLOT_PLACEHOLDER = "ic_homeplace_slot_placeholder_";

    public static final String DEFAULT_SLOT_PLACEHOLDER_DRAWABLE_NAME =
            PREFIX_SLOT_PLACEHOLDER + "default";

    private HomeDecorateSlotPlaceholderMapper() {
    }

    /**
     * Ten category names plus the default, eleven in all. The slugs match those in the category
     * map, so each category resolves to a name on this list.
     */
    @NonNull
    public static List<String> getRequiredDrawableNameChecklist() {
        return Arrays.asList(
                PREFIX_SLOT_PLACEHOLDER + "bed",
                PREFIX_SLOT_PLACEHOLDER + "chair",
                PREFIX_SLOT_PLACEHOLDER + "ceiling_light",
                PREFIX_SLOT_PLACEHOLDER + "coffee_table",
                PREFIX_SLOT_PLACEHOLDER + "dining_table",
                PREFIX_SLOT_PLACEHOLDER + "floor_lamp",
                PREFIX_SLOT_PLACEHOLDER + "ornament",
                PREFIX_SLOT_PLACEHOLDER + "painting",
                PREFIX_SLOT_PLACEHOLDER + "sofa",
                PREFIX_SLOT_PLACEHOLDER + "wardrobe",
                DEFAULT_SLOT_PLACEHOLDER_DRAWABLE_NAME
        );
    }

    /**
     * For example, "Bed" gives "ic_homeplace_slot_placeholder_bed". Null or an unlisted key such
     * as "Lamp" gives the default name, so the result is never null.
     */
    @NonNull
    public static String getSlotPlaceholderDrawableName(@Nullable String category) {
        String slug = HomeDecorateCategoryMapper.getCategorySlug(category);
        if (slug == null) {
            return DEFAULT_SLOT_PLACEHOLDER_DRAWABLE_NAME;
        }
        return PREFIX_SLOT_PLACEHOLDER + slug;
    }

    @DrawableRes
    public static int resolveSlotPlaceholderDrawableResId(@NonNull Context context, @Nullable String category) {
        String drawableName = getSlotPlaceholderDrawableName(category);
        Resources resources = context.getResources();
        // Locale.US keeps the lowercasing independent of the device locale, which matters for
        // locales with special case rules. getIdentifier returns 0 when no drawable has that name.
        return resources.getIdentifier(drawableName.toLowerCase(Locale.US),
                "drawable",
                context.getPackageName());
    }
}
