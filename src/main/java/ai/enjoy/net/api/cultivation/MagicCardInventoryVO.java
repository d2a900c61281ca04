/*
 * Wraps a list of MagicCardInventoryItemVO entries; the getter returns the stored list itself,
 * which is null until set.
 */
package ai.enjoy.net.api.cultivation;

import java.util.List;

public class MagicCardInventoryVO {
    private List<MagicCardInventoryItemVO> items;

    public List<MagicCardInventoryItemVO> getItems() {
        return items;
    }

    public void setItems(List<MagicCardInventoryItemVO> items) {
        this.items = items;
    }
}
