package ai.enjoy.widgets.twoleveltabview;

import ai.enjoy.business.chat.vo.ChatInteractiveType;

/**
 * One cell of a {@link SecondaryTabView}'s grid. {@link GridAdapter} picks the cell's view from
 * {@link ItemType#getAdapterViewType()}; business subclasses add their own fields.
 */
public class GridItemData {

    /**
     * What a cell shows. SKELETON is the loading placeholder; the others take view types from
     * {@link GridAdapter#VIEW_TYPE_BUSINESS_START} up, clear of the footer's.
     */
    public enum ItemType {
        SKELETON(0),
        PHOTO(100),
        ADD_BUTTON(101),
        PROP_TREAT(102),
        PROP_GIFT(103),
        PROP_PET(104),
        PROP_DECORATE(105),
        OUTFIT(106),
        OUTFIT_PET(107);

        private final int adapterViewType;

        ItemType(int adapterViewType) {
            this.adapterViewType = adapterViewType;
        }

        public int getAdapterViewType() {
            return adapterViewType;
        }

        /**
         * The cell type of the items listed for a chat action: drinks and food are treats, gifts
         * gifts, pet adoption pets, decorating decorations, and outfits outfits.
         */
        public static ItemType fromInteractive(ChatInteractiveType interactiveType) {
            if (interactiveType == null) {
                return PROP_TREAT;
            }
            switch (interactiveType) {
                case GIFT:
                    return PROP_GIFT;
                case PET_ADOPT:
                    return PROP_PET;
                case DECORATE_ITEMS:
                    return PROP_DECORATE;
                case OUTFIT:
                case BABY_OUTFIT:
                    return OUTFIT;
                case PET_OUTFIT:
                    return OUTFIT_PET;
                case PHOTO:
                    return PHOTO;
                default:
                    return PROP_TREAT;
            }
        }
    }

    private long id;
    private ItemType type;
    /** For an ADD_BUTTON cell: the kind of item it adds. */
    private ItemType subType;
    private String title;
    private String subtitle;
    private String imageUrl;
    private String imageKey;
    /** Which list the item was fetched for, e.g. the decorate tab (a furniture slot) it belongs to. */
    private String dataIdentifier;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public ItemType getType() { return type; }
    public void setType(ItemType type) { this.type = type; }
    public ItemType getSubType() { return subType; }
    public void setSubType(ItemType subType) { this.subType = subType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubtitle() { return subtitle; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getImageKey() { return imageKey; }
    public void setImageKey(String imageKey) { this.imageKey = imageKey; }
    public String getDataIdentifier() { return dataIdentifier; }
    public void setDataIdentifier(String dataIdentifier) { this.dataIdentifier = dataIdentifier; }
}
