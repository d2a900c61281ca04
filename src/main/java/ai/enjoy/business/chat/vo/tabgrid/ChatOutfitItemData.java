/*
 * Outfit cell model that adds to the ChatGridItemData photo fields: outfit and feature ids,
 * generation state, usage, visibility, ownership and favorite flags, and the server OutfitItemVO.
 * The constructor records only the item type; everything else is filled in through setters
 * afterwards. genStatus is a plain string, and nothing here checks it against the GEN_STATUS
 * constants.
 */
package ai.enjoy.business.chat.vo.tabgrid;

import ai.enjoy.net.api.cultivation.OutfitItemVO;
import ai.enjoy.widgets.twoleveltabview.GridItemData;

/**
 * Outfit模块数据类
 *
 */
public class ChatOutfitItemData extends ChatGridItemData {
    
    // Outfit进度状态常量
    public static final String GEN_STATUS_PROGRESS = "PROGRESS";
    public static final String GEN_STATUS_FINISH = "FINISH";
    
    /**
     * The ids are boxed Long, so they stay null until set, and unboxing them before that throws a
     * NullPointerException.
     */
    private Long outfitId;                   // Outfit ID
    private Long featureId;                  // Feature ID
    
    // Outfit特有字段
    private boolean inUse;                   // 是否正在使用
    private String genStatus;                // 生成状态
    /**
     * progress is an Integer and is null until set, unlike queueCount, an int that defaults to 0.
     */
    private Integer progress;                // 生成进度
    private int queueCount;                  // 排队中数量
    private boolean outdated;                // 是否过时
    private boolean outgrown;                // 是否长大
    private boolean isMain;                  // 是否主要outfit


    private boolean publicVisible;           // outfit是否对外可见
    private boolean hasOtherOutfitUseRights;           // 是否对其他用户有使用权限
    private boolean isMyCreate;              // 是否是自己创作的
    private boolean isFavor;                 // 是否在收藏列表中
    private Long createUserId;               // 创建用户ID
    private boolean isShowFavorButton;       // 是否显示收藏按钮


    /**
     * serverData is kept next to the copied fields, and no setter updates the other side, so the
     * flags and serverData can diverge after a change.
     */
    private OutfitItemVO serverData;         //服务端数据
    
    /**
     * Only the type is set; photoType stays null and likeCount 0, unlike createPhoto's count of 1.
     */
    public ChatOutfitItemData(GridItemData.ItemType itemType) {
        super(itemType);
    }
    
    // Getters and Setters
    public Long getOutfitId() { return outfitId; }
    public void setOutfitId(Long outfitId) { this.outfitId = outfitId; }
    public Long getFeatureId() { return featureId; }
    public void setFeatureId(Long featureId) { this.featureId = featureId; }
    
    public boolean isInUse() { return inUse; }
    public void setInUse(boolean inUse) { this.inUse = inUse; }
    public boolean isMain() { return isMain; }
    public void setMain(boolean main) { isMain = main; }
    public String getGenStatus() { return genStatus; }
    public void setGenStatus(String genStatus) { this.genStatus = genStatus; }
    public Integer getProgress() { return progress; }
    public void setProgress(Integer progress) { this.progress = progress; }
    public int getQueueCount() { return queueCount; }
    public void setQueueCount(int queueCount) { this.queueCount = queueCount; }
    public boolean isOutdated() { return outdated; }
    public void setOutdated(boolean outdated) { this.outdated = outdated; }
    public boolean isOutgrown() { return outgrown; }
    public void setOutgrown(boolean outgrown) { this.outgrown = outgrown; }
    public boolean isPublicVisible() { return publicVisible; }
    public void setPublicVisible(boolean publicVisible) { this.publicVisible = publicVisible; }
    public boolean isHasOtherOutfitUseRights() { return hasOtherOutfitUseRights; }
    public void setHasOtherOutfitUseRights(boolean hasOtherOutfitUseRights) { this.hasOtherOutfitUseRights = hasOtherOutfitUseRights; }
    public boolean isMyCreate() { return isMyCreate; }
    public void setMyCreate(boolean myCreate) { isMyCreate = myCreate; }
    public boolean isFavor() { return isFavor; }
    public void setFavor(boolean favor) { isFavor = favor; }
    public Long getCreateUserId() { return createUserId; }
    public void setCreateUserId(Long createUserId) { this.createUserId = createUserId; }
    public boolean isShowFavorButton() { return isShowFavorButton; }
    public void setShowFavorButton(boolean showFavorButton) { isShowFavorButton = showFavorButton; }

    public OutfitItemVO getServerData() { return serverData; }
    public void setServerData(OutfitItemVO serverData) { this.serverData = serverData; }
}
