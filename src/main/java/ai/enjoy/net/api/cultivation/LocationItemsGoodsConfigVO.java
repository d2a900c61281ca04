/*
 * Groups three lists of goods categories (consume, gifts and owned gifts) with a photo flag; each
 * category is an id and name pair held in the nested CategoryVO.
 */
package ai.enjoy.net.api.cultivation;

import java.util.List;

public class LocationItemsGoodsConfigVO {

    private List<CategoryVO> consumeCategories;

    private List<CategoryVO> giftsCategories;

    private List<CategoryVO> ownedGiftsCategories;
    /**
     * Boxed, so null is possible alongside true and false.
     */
    private Boolean hasPhoto;

    /**
     * The list getters return the stored list, which is null until set.
     */
    public List<CategoryVO> getConsumeCategories() {
        return consumeCategories;
    }

    public void setConsumeCategories(List<CategoryVO> consumeCategories) {
        this.consumeCategories = consumeCategories;
    }

    public List<CategoryVO> getGiftsCategories() {
        return giftsCategories;
    }

    public void setGiftsCategories(List<CategoryVO> giftsCategories) {
        this.giftsCategories = giftsCategories;
    }

    public List<CategoryVO> getOwnedGiftsCategories() {
        return ownedGiftsCategories;
    }

    public void setOwnedGiftsCategories(List<CategoryVO> ownedGiftsCategories) {
        this.ownedGiftsCategories = ownedGiftsCategories;
    }

    public Boolean getHasPhoto() {
        return hasPhoto;
    }

    public void setHasPhoto(Boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    /**
     * Static nested class, so instances are created without an enclosing
     * LocationItemsGoodsConfigVO.
     */
    public static class CategoryVO {

        private Long id;

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }
    }
}
