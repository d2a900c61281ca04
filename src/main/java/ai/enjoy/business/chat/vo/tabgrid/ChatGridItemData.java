/*
 * Grid cell model built on GridItemData, with the item type stored in the base type field.
 * createPhoto fills a PHOTO cell with an image URL, a photo type and a like count of 1;
 * createAddButton makes an ADD_BUTTON cell with nothing else set.
 */
package ai.enjoy.business.chat.vo.tabgrid;

import ai.enjoy.widgets.twoleveltabview.GridItemData;

public class ChatGridItemData extends GridItemData {

    protected String photoType;    // 图片类型
    protected int likeCount;       // 点赞数


    public ChatGridItemData(ItemType itemType) {
        setType(itemType);
    }


    /**
     * 创建图片数据
     */
    public static ChatGridItemData createPhoto(String imageUrl, String photoType) {
        ChatGridItemData data = new ChatGridItemData(ItemType.PHOTO);
        data.setImageUrl(imageUrl);
        data.photoType = photoType;
        data.likeCount = 1; // 默认点赞数
        return data;
    }

    /**
     * 创建添加按钮数据
     */
    public static ChatGridItemData createAddButton() {
        return new ChatGridItemData(ItemType.ADD_BUTTON);
    }


    // Getters and Setters
    public ItemType getItemType() { return getType(); }
    public void setItemType(ItemType itemType) { setType(itemType); }
    /**
     * The name accessors alias the base title, so setName and setTitle change the same value.
     */
    public String getName() { return getTitle(); }
    public void setName(String name) { setTitle(name); }

    public String getPhotoType() { return photoType; }
    public void setPhotoType(String photoType) { this.photoType = photoType; }
    public int getLikeCount() { return likeCount; }
    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }

}
