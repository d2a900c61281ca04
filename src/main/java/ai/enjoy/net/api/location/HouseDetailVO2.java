/*
 * Summary of one home, the element type that listMyHome returns: capacities and current counts of
 * pets and companions, room counts, image resources, rooms and a category string. It adds a
 * selection flag and a home-card item, converts the category string into the nested HouseCategory
 * enum on every call, and picks the first resource path as the display image.
 */
package ai.enjoy.net.api.location;

import ai.enjoy.R;
import ai.enjoy.business.home.homepage.vo.HomeCardItemData;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;

import java.util.List;

public class HouseDetailVO2 extends UserLocationDetailVO {
    private Boolean majorHome;

    private Integer petCapacity;
    private Integer companionCapacity;

    private List<String> avatarResources;

    private Integer petQuantity;
    private Integer companionQuantity;

    private Integer livingRoomQuantity;
    private Integer bedRoomQuantity;

    private List<ResourceContentOptimizeDTO> resource;
    /**
     * petCapacityIsFull is stored as given and is not derived from petQuantity and petCapacity.
     */
    private Boolean petCapacityIsFull;

    private Boolean canMoveHome;

    private List<RoomItemVO> rooms;
    
    private String houseCategory;

    private HomeCardItemData localItem;

    /**
     * select is a primitive boolean starting at false, so unlike the Boolean fields it is never
     * null.
     */
    private boolean select = false;

    public HomeCardItemData getLocalItem() {
        return localItem;
    }

    public void setLocalItem(HomeCardItemData localItem) {
        this.localItem = localItem;
    }

    public String getHouseCategory() {
        return houseCategory;
    }

    public void setHouseCategory(String houseCategory) {
        this.houseCategory = houseCategory;
    }

    /**
     * Recomputes the enum from houseCategory each time, so a later setHouseCategory takes effect
     * at once; a null or unmatched string yields UNKNOWN.
     */
    public HouseCategory getHouseCategoryEnum() {
        return HouseCategory.fromServerKey(houseCategory);
    }

    /**
     * 房屋类型枚举
     */
    public enum HouseCategory {
        /**
         * UNKNOWN carries icon id 0, which Android treats as no resource, so check for it before
         * loading the drawable.
         */
        UNKNOWN("unknown", 0),
        Studio("Studio", R.drawable.house_studio),
        Cottage("Cottage", R.drawable.house_cottage),
        House("House", R.drawable.house_house),
        Mansion("Mansion", R.drawable.house_mansion),
        Luxury_Mansion("Luxury Mansion", R.drawable.house_luxury_mansion),
        Royal_Compound("Royal Compound", R.drawable.house_royal_compound);

        /**
         * serverKey is the string matched against the category text; Luxury_Mansion and
         * Royal_Compound use keys with a space, not their constant names.
         */
        private final String serverKey;
        private final int iconResId;

        HouseCategory(String serverKey, int iconResId) {
            this.serverKey = serverKey;
            this.iconResId = iconResId;
        }

        public int getIconResId() {
            return iconResId;
        }

        /**
         * Matching ignores case: for example "luxury MANSION" becomes "luxury mansion", which
         * equalsIgnoreCase pairs with Luxury_Mansion, while "Luxury_Mansion" or "LuxuryMansion"
         * match nothing and return UNKNOWN. The first constant in declaration order that matches
         * wins.
         */
        public static HouseCategory fromServerKey(String key) {
            if (key == null) {
                return UNKNOWN;
            }
            String lowerKey = key.toLowerCase();
            for (HouseCategory category : values()) {
                if (category.serverKey.equalsIgnoreCase(lowerKey)) {
                    return category;
                }
            }
            return UNKNOWN;
        }
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    // 获取第一个图片路径的方法
    public String getImageUrl() {
        // Only the first entry is read, and a null or empty resource list gives null, so callers
        // must handle a missing image; the first element itself is dereferenced and must not be
        // null.
        if (resource != null && !resource.isEmpty()) {
            return resource.get(0).getFilePath();
        }
        return null;
    }

    public Boolean getPetCapacityIsFull() {
        return petCapacityIsFull;
    }

    public void setPetCapacityIsFull(Boolean petCapacityIsFull) {
        this.petCapacityIsFull = petCapacityIsFull;
    }

    public Boolean getMajorHome() {
        return majorHome;
    }

    public void setMajorHome(Boolean majorHome) {
        this.majorHome = majorHome;
    }

    public Integer getPetCapacity() {
        return petCapacity;
    }

    public void setPetCapacity(Integer petCapacity) {
        this.petCapacity = petCapacity;
    }

    public Integer getCompanionCapacity() {
        return companionCapacity;
    }

    public void setCompanionCapacity(Integer companionCapacity) {
        this.companionCapacity = companionCapacity;
    }

    public List<String> getAvatarResources() {
        return avatarResources;
    }

    public void setAvatarResources(List<String> avatarResources) {
        this.avatarResources = avatarResources;
    }

    public Integer getPetQuantity() {
        return petQuantity;
    }

    public void setPetQuantity(Integer petQuantity) {
        this.petQuantity = petQuantity;
    }

    public Integer getCompanionQuantity() {
        return companionQuantity;
    }

    public void setCompanionQuantity(Integer companionQuantity) {
        this.companionQuantity = companionQuantity;
    }

    public Integer getLivingRoomQuantity() {
        return livingRoomQuantity;
    }

    public void setLivingRoomQuantity(Integer livingRoomQuantity) {
        this.livingRoomQuantity = livingRoomQuantity;
    }

    public Integer getBedRoomQuantity() {
        return bedRoomQuantity;
    }

    public void setBedRoomQuantity(Integer bedRoomQuantity) {
        this.bedRoomQuantity = bedRoomQuantity;
    }

    public List<ResourceContentOptimizeDTO> getResource() {
        return resource;
    }

    public void setResource(List<ResourceContentOptimizeDTO> resource) {
        this.resource = resource;
    }

    public Boolean getCanMoveHome() {
        return canMoveHome;
    }

    public void setCanMoveHome(Boolean canMoveHome) {
        this.canMoveHome = canMoveHome;
    }

    public List<RoomItemVO> getRooms() {
        return rooms;
    }

    public void setRooms(List<RoomItemVO> rooms) {
        this.rooms = rooms;
    }
}
