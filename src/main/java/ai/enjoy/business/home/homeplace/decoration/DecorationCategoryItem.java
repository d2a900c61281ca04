/*
 * Immutable value for one entry in the decoration category bar. The bar shows displayName as the
 * title and draws iconFontResId as the icon, skipping it when the id is 0. selectByPosition finds
 * an item by its position value through the adapter's indexOfPosition, which is separate from the
 * item's index in the list.
 */
package ai.enjoy.business.home.homeplace.decoration;

/**
 * 分类栏的单个分类项。
 * <ul>
 *     <li>{@link #position} = 分类位置</li>
 *     <li>{@link #categoryName} = 分类名</li>
 *     <li>{@link #displayName} = UI 展示用名称</li>
 *     <li>{@link #iconFontResId} = 图标字体资源 id</li>
 *     <li>{@link #categoryId} = 分类 id</li>
 * </ul>
 */
public final class DecorationCategoryItem {
    /**
     * Category position value used for lookups; it is not the item's index in the bar.
     */
    private final int position;
    private final String categoryName;
    private final String displayName;
    private final int iconFontResId;
    private final long categoryId;

    public DecorationCategoryItem(int position, String categoryName, String displayName, int iconFontResId,long categoryId) {
        this.position = position;
        this.categoryName = categoryName;
        this.displayName = displayName;
        this.iconFontResId = iconFontResId;
        this.categoryId = categoryId;
    }

    public int getPosition() {
        return position;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getIconFontResId() {
        return iconFontResId;
    }

    public long getCategoryId() {
        return categoryId;
    }
}
