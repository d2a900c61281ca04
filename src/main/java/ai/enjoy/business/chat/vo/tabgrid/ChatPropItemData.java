/*
 * Prop cell model for gifts and other items. It adds a prop id, owned quantity, gift price,
 * decoration, pet, favorite, placement and rarity flags, and a raw property map to
 * ChatGridItemData. createGift and createOwnedGift both produce PROP_GIFT cells with an image and
 * title, and they differ in isOwnedMode and in which count they fill. isOwnedDecorationInUse
 * combines three of the flags into one check.
 */
package ai.enjoy.business.chat.vo.tabgrid;

import ai.enjoy.widgets.twoleveltabview.GridItemData;

import java.util.Map;

/**
 * Prop模块数据类
 *
 */
public class ChatPropItemData extends ChatGridItemData {

    //region property config fields
    private long propId;
    // PROP_ITEM 特有字段
    private int quantity;
    /**
     * Per the factories, isOwnedMode decides which fields apply: unitPrice for gifts not yet
     * owned, and quantity plus isReceivedGift for owned ones.
     */
    private boolean isOwnedMode;    //礼物道具持有状态 | true-持有，false-未持有
    private boolean isReceivedGift;         // 是否为收到的礼物
    private boolean isDecorationItem;
    private boolean isAdoptPet;
    /**
     * These favorite fields are declared separately from those in ChatOutfitItemData, because
     * ChatGridItemData has none; code that handles both subclasses has to read each type's own
     * fields.
     */
    private boolean isFavor;                 // 是否在收藏列表中
    private boolean isShowFavorButton;       // 是否显示收藏按钮


    // PROP_GIFT 特有字段
    private int unitPrice;           // 单价

    private boolean isAdvanced;
    private boolean isPlaced;

    private boolean isInUse;
    private String itemsRarity;
    //endregion

    private Map<String,Object> propertyConfig;
    public ChatPropItemData(GridItemData.ItemType itemType) {
        super(itemType);
        setType(itemType);
    }
    
    /**
     * 创建礼物道具数据
     */
    public static ChatPropItemData createGift(String imageUrl, String name, int unitPrice) {
        // The created gift leaves quantity at 0 and isReceivedGift false, since only unitPrice
        // describes it.
        ChatPropItemData data = new ChatPropItemData(ItemType.PROP_GIFT);
        data.setImageUrl(imageUrl);
        data.setTitle(name);
        data.unitPrice = unitPrice;
        data.isOwnedMode = false;
        return data;
    }


    /**
     * 创建持有状态礼物道具数据
     */
    public static ChatGridItemData createOwnedGift(String imageUrl, String name, int quantity, boolean isReceivedGift) {
        // The declared return type is ChatGridItemData, so callers must cast back to
        // ChatPropItemData to read quantity or isReceivedGift; unitPrice stays 0.
        ChatPropItemData data = new ChatPropItemData(ItemType.PROP_GIFT);
        data.setImageUrl(imageUrl);
        data.setTitle(name);
        data.quantity = quantity;
        data.isOwnedMode = true;
        data.isReceivedGift = isReceivedGift;
        return data;
    }


    // Getters and Setters
    public int getUnitPrice() { return unitPrice; }
    public void setUnitPrice(int unitPrice) { this.unitPrice = unitPrice; }
    public boolean isOwnedMode() { return isOwnedMode; }
    public void setOwnedMode(boolean ownedMode) { isOwnedMode = ownedMode; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public boolean isReceivedGift() { return isReceivedGift; }
    public void setReceivedGift(boolean receivedGift) { isReceivedGift = receivedGift; }

    /**
     * 是否为已持有且正在使用的装饰道具
     */
    public boolean isOwnedDecorationInUse() {
        // True only when all three flags are set; an owned decoration that is not in use, or one
        // in use but not owned, gives false.
        return isDecorationItem() && isOwnedMode() && isInUse();
    }

    public long getPropId() {
        return propId;
    }

    public void setPropId(long propId) {
        this.propId = propId;
    }

    public boolean isAdoptPet() {
        return isAdoptPet;
    }

    public void setAdoptPet(boolean adoptPet) {
        isAdoptPet = adoptPet;
    }

    public boolean isDecorationItem() {
        return isDecorationItem;
    }

    public void setDecorationItem(boolean decorationItem) {
        isDecorationItem = decorationItem;
    }

    public boolean isFavor() {
        return isFavor;
    }

    public void setFavor(boolean favor) {
        isFavor = favor;
    }

    public boolean isShowFavorButton() {
        return isShowFavorButton;
    }

    public void setShowFavorButton(boolean showFavorButton) {
        isShowFavorButton = showFavorButton;
    }

    public boolean isAdvanced() {
        return isAdvanced;
    }

    public void setAdvanced(boolean advanced) {
        isAdvanced = advanced;
    }

    public boolean isPlaced() {
        return isPlaced;
    }

    public void setPlaced(boolean placed) {
        isPlaced = placed;
    }

    public boolean isInUse() {
        return isInUse;
    }

    public void setInUse(boolean inUse) {
        isInUse = inUse;
    }

    public String getItemsRarity() {
        return itemsRarity;
    }

    public void setItemsRarity(String itemsRarity) {
        this.itemsRarity = itemsRarity;
    }

    /**
     * Returns the stored map itself, null until set, so a caller's changes to it are seen through
     * this object too.
     */
    public Map<String,Object> getPropertyConfig() {
        return propertyConfig;
    }

    public void setPropertyConfig(Map<String,Object> propertyConfig) {
        this.propertyConfig = propertyConfig;
    }
}
