package ai.enjoy.net.api.cultivation;

/**
 * One magic card in the user's inventory and its goods on sale.
 */
public class MagicCardInventoryItemVO {
    private MagicEnum magicCardName;
    private Integer quantity;
    private MagicGoodVO goodVO;

    public MagicEnum getMagicCardName() {
        return magicCardName;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public MagicGoodVO getGoodVO() {
        return goodVO;
    }
}
