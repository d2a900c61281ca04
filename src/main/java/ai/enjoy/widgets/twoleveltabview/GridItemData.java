package ai.enjoy.widgets.twoleveltabview;


/**
 * One cell of a TwoLevelTabView grid: its type, which picks the cell's view, and what the cell
 * shows. Business grids extend it with their own fields.
 */
public class GridItemData {

    public enum ItemType {
        SKELETON(2),
        ADD_BUTTON(101),
        PHOTO(102),
        OUTFIT(103),
        OUTFIT_PET(104),
        PROP_TREAT(105),
        PROP_GIFT(106),
        PROP_PET(107),
        PROP_DECORATE(108);

        private final int adapterViewType;

        ItemType(int adapterViewType) {
            this.adapterViewType = adapterViewType;
        }

        public int getAdapterViewType() {
            return adapterViewType;
        }

        /**
         * The cell type of the items listed for a chat action: drinks and food are treats, gifts
         * gifts, pet adoption pets, decorating decorations, and outfits outfits. The chat passes
         * its ChatInteractiveType, read here by name, so this widget builds without the chat.
         */
        public static ItemType fromInteractive(Enum<?> interactiveType) {
            if (interactiveType == null) {
                return PROP_TREAT;
            }
            switch (interactiveType.name()) {
                case "GIFT":
                    return PROP_GIFT;
                case "PET_ADOPT":
                    return PROP_PET;
                case "DECORATE_ITEMS":
                    return PROP_DECORATE;
                case "OUTFIT":
                case "BABY_OUTFIT":
                    return OUTFIT;
                case "PET_OUTFIT":
                    return OUTFIT_PET;
                case "PHOTO":
                    return PHOTO;
                default:
                    return PROP_TREAT;
            }
        }
    }

    private Long id;
    private ItemType type;
    private ItemType subType;
    private String title;
    private String subtitle;
    private String imageUrl;
    private String imageKey;
    private String dataIdentifier;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public ItemType getSubType() {
        return subType;
    }

    public void setSubType(ItemType subType) {
        this.subType = subType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public String getDataIdentifier() {
        return dataIdentifier;
    }

    public void setDataIdentifier(String dataIdentifier) {
        this.dataIdentifier = dataIdentifier;
    }
}
