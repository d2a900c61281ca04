/*
 * Names four clothing kinds and maps a level-one category id to one of them.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.resource.CategoryLevel1NodeEnum;

import java.util.Objects;

public enum ItemsGoodsClothingTypeEnum {
    Women,
    Men,
    Unisex,
    Pet,
    ;

    /**
     * Compares the id against four category ids in turn using Objects.equals, so a null or
     * unmatched id returns null instead of throwing. If two categories had the same id, the
     * earlier check would win.
     */
    public static ItemsGoodsClothingTypeEnum fromCategoryId(Long categoryId) {
        if (Objects.equals(categoryId, CategoryLevel1NodeEnum.WOMEN.getCategoryId())) {
            return Women;
        }
        if (Objects.equals(categoryId, CategoryLevel1NodeEnum.MEN.getCategoryId())) {
            return Men;
        }
        if (Objects.equals(categoryId, CategoryLevel1NodeEnum.UNISEX.getCategoryId())) {
            return Unisex;
        }
        if (Objects.equals(categoryId, CategoryLevel1NodeEnum.PET_CLOTHING.getCategoryId())) {
            return Pet;
        }
        return null;
    }
}
