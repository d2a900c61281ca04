/*
 * Converts server response objects (shop goods, owned assets, outfits, pet goods, decoration goods
 * and furniture assets) into grid item data for a two-level tab view, and turns one decoration
 * grid item back into an area item. Each list converter treats a null list as empty, calls the
 * matching single-item convert overload for every element and drops null results, so the returned
 * lists never hold null entries. Category conversion builds secondary tabs that each start with
 * six placeholder grid items. Outfit conversion also reads the logged-in user id from the login
 * manager singleton and derives a progress percent from AI task timing. All methods are static and
 * the class keeps no state.
 */
package ai.enjoy.business.chat.widget.tabgrid.items;

import ai.enjoy.business.chat.vo.tabgrid.ChatGridItemData;
import ai.enjoy.business.chat.vo.tabgrid.ChatOutfitItemData;
import ai.enjoy.business.chat.vo.tabgrid.ChatPropItemData;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.net.api.common.AiGeneratorProgressVO;
import ai.enjoy.net.api.cultivation.FurnitureItemsAssetsVO;
import ai.enjoy.net.api.cultivation.ItemsAssetsVO;
import ai.enjoy.net.api.cultivation.ItemsGoodsVO;
import ai.enjoy.net.api.cultivation.LocationAreaItems2VO;
import ai.enjoy.net.api.cultivation.LocationItemsGoods2VO;
import ai.enjoy.net.api.cultivation.LocationItemsGoodsConfigVO;
import ai.enjoy.net.api.cultivation.OutfitItemVO;
import ai.enjoy.net.api.cultivation.PetItemsGoodsVO2;
import ai.enjoy.net.api.resource.ResourceContentDTO;
import ai.enjoy.widgets.twoleveltabview.GridItemData;
import ai.enjoy.widgets.twoleveltabview.SecondaryTabData;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据转换工具类
 * 用于将接口返回的VO对象转换为UI组件所需的数据类型
 */
public class TabGridDataConverter {

    /**
     * 生成6个骨架网格项的列表
     */
    public static List<GridItemData> generateSkeletonGridItems() {
        // Each call builds a new list of six empty GridItemData, so separate tabs never share one
        // placeholder list instance.
        List<GridItemData> grid6Items = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            grid6Items.add(new GridItemData());
        }
        return grid6Items;
    }

    /**
     * 将CategoryVO列表转换为SecondaryTabData列表
     * @param categoryVOList 分类VO列表
     * @return SecondaryTabData列表
     */
    public static List<SecondaryTabData> convert(List<LocationItemsGoodsConfigVO.CategoryVO> categoryVOList) {
        List<SecondaryTabData> list = new ArrayList<>();
        // A null or empty category list yields an empty mutable list, never null.
        if (categoryVOList != null && !categoryVOList.isEmpty()) {
            for (LocationItemsGoodsConfigVO.CategoryVO category : categoryVOList) {
                // Null categories come back as null from the single-item overload and are skipped.
                SecondaryTabData item = convert(category);
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * 将单个CategoryVO转换为SecondaryTabData
     * @param categoryVO 分类VO
     * @return SecondaryTabData实例，若categoryVO为null则返回null
     */
    public static SecondaryTabData convert(LocationItemsGoodsConfigVO.CategoryVO categoryVO) {
        if (categoryVO == null) {
            return null;
        }
        List<GridItemData> gridItems = generateSkeletonGridItems();
        // The tab id is the category id as a string, and the tab starts out holding six skeleton
        // items.
        return new SecondaryTabData(String.valueOf(categoryVO.getId()), categoryVO.getName(), gridItems);
    }

    /**
     * 将ItemsGoodsVO列表转换为GridItemData列表
     * @param vos ItemsGoodsVO列表
     * @param itemType 项目类型
     * @param ownedMode 是否为已拥有模式
     * @param showFavorButton 是否显示收藏按钮
     * @return GridItemData列表
     */
    public static List<GridItemData> convertItemsGoodsVOList(List<ItemsGoodsVO> vos, GridItemData.ItemType itemType, boolean ownedMode, boolean showFavorButton) {
        List<GridItemData> itemList = new ArrayList<>();
        // Because the single-item overload returns null when itemType is null, a null itemType
        // gives an empty result for any input list.
        if (vos != null) {
            for (ItemsGoodsVO vo : vos) {
                ChatGridItemData item = convert(vo, itemType, ownedMode, showFavorButton);
                if (item != null) {
                    itemList.add(item);
                }
            }
        }
        return itemList;
    }

    /**
     * 将单个ItemsGoodsVO转换为ChatPropItemData
     * @param vo ItemsGoodsVO
     * @param itemType 项目类型
     * @param ownedMode 是否为已拥有模式
     * @param showFavorButton 是否显示收藏按钮
     * @return ChatPropItemData实例，若vo或itemType为null则返回null
     */
    public static ChatGridItemData convert(ItemsGoodsVO vo, GridItemData.ItemType itemType, boolean ownedMode, boolean showFavorButton) {
        if (vo == null || itemType == null) {
            return null;
        }
        ChatPropItemData propItem = new ChatPropItemData(itemType);
        // When the nested items object is null, id, title and image keep the ChatPropItemData
        // defaults, while goods id, price and flags below are still filled in.
        if (vo.getItems() != null) {
            propItem.setId(vo.getItems().getItemsId());
            propItem.setTitle(vo.getItems().getName());
            if (vo.getItems().getResource() != null) {
                propItem.setImageUrl(vo.getItems().getResource().getFilePath());
            }
        }
        // propId holds the goods id here, which is separate from the item id set above.
        propItem.setPropId(vo.getItemsGoodsId());
        propItem.setUnitPrice(vo.getUnitPrice());
        propItem.setOwnedMode(ownedMode);
        propItem.setFavor(vo.getFavor());
        propItem.setShowFavorButton(showFavorButton);
        // A null advanced flag counts as false, and the check comes first so the Boolean is never
        // unboxed while null.
        propItem.setAdvanced(vo.getAdvanced() != null && vo.getAdvanced());
        return propItem;
    }

    /**
     * 将ItemsAssetsVO列表转换为GridItemData列表
     * @param vos ItemsAssetsVO列表
     * @param itemType 项目类型
     * @param ownedMode 是否为已拥有模式
     * @return GridItemData列表
     */
    public static List<GridItemData> convertItemsAssetsVOList(List<ItemsAssetsVO> vos, GridItemData.ItemType itemType, boolean ownedMode) {
        List<GridItemData> itemList = new ArrayList<>();
        // Same skip-null pattern as the goods list: a null list gives an empty list and null
        // conversions are dropped.
        if (vos != null) {
            for (ItemsAssetsVO vo : vos) {
                ChatGridItemData item = convert(vo, itemType, ownedMode);
                if (item != null) {
                    itemList.add(item);
                }
            }
        }
        return itemList;
    }

    /**
     * 将单个ItemsAssetsVO转换为ChatPropItemData
     * @param vo ItemsAssetsVO
     * @param itemType 项目类型
     * @param ownedMode 是否为已拥有模式
     * @return ChatPropItemData实例，若vo或itemType为null则返回null
     */
    public static ChatGridItemData convert(ItemsAssetsVO vo, GridItemData.ItemType itemType, boolean ownedMode) {
        if (vo == null || itemType == null) {
            return null;
        }

        ChatPropItemData propItem = new ChatPropItemData(itemType);
        if (vo.getItems() != null) {
            propItem.setId(vo.getItems().getItemsId());
            propItem.setTitle(vo.getItems().getName());
            if (vo.getItems().getResource() != null) {
                propItem.setImageUrl(vo.getItems().getResource().getFilePath());
            }
        }
        // For owned assets propId carries the user asset id rather than a goods id, so the same
        // field holds different kinds of id depending on the source.
        propItem.setPropId(vo.getUserAssetsId());
        propItem.setQuantity(vo.getQuantity());
        // Only the exact feature type "received_items" marks a gift; a null feature type yields
        // false because equals is called on the literal.
        propItem.setReceivedGift("received_items".equals(vo.getFeatureType()));
        propItem.setOwnedMode(ownedMode);
        return propItem;
    }

    /**
     * 将OutfitItemVO列表转换为GridItemData列表
     * @param vos OutfitItemVO列表
     * @param itemType 项目类型
     * @param showFavorButton 是否显示收藏按钮
     * @param chatOutfitUseBg 聊天服装使用背景
     * @return GridItemData列表
     */
    public static List<GridItemData> convertOutfitItemVOList(List<OutfitItemVO> vos, GridItemData.ItemType itemType, boolean showFavorButton, boolean chatOutfitUseBg) {
        List<GridItemData> outfitList = new ArrayList<>();
        if (vos != null) {
            for (OutfitItemVO vo : vos) {
                ChatGridItemData outfit = convert(vo, itemType, showFavorButton, chatOutfitUseBg);
                if (outfit != null) {
                    outfitList.add(outfit);
                }
            }
        }
        return outfitList;
    }

    /**
     * 将单个OutfitItemVO转换为ChatOutfitItemData
     * @param vo OutfitItemVO
     * @param itemType 项目类型
     * @param showFavorButton 是否显示收藏按钮
     * @param chatOutfitUseBg 聊天服装使用背景
     * @return ChatOutfitItemData实例，若vo为null则返回null
     */
    public static ChatGridItemData convert(OutfitItemVO vo, GridItemData.ItemType itemType, boolean showFavorButton, boolean chatOutfitUseBg) {
        // Unlike the goods and assets overloads, a null itemType is not rejected here and is
        // passed straight to the constructor.
        if (vo == null) {
            return null;
        }

        ChatOutfitItemData outfitItem = new ChatOutfitItemData(itemType);
        outfitItem.setShowFavorButton(showFavorButton);
        // 放入原始数据
        outfitItem.setServerData(vo);

        outfitItem.setOutfitId(vo.getOutfitId());
        outfitItem.setFeatureId(vo.getFeatureId());
        outfitItem.setCreateUserId(vo.getCreateUserId());
        // Each nullable Boolean flag from here on is read as false when null.
        outfitItem.setInUse(vo.getInUse() != null && vo.getInUse());
        outfitItem.setMain(vo.getMain() != null && vo.getMain());
        // genStatus must be non-null at this point, since toString is called on it directly.
        outfitItem.setGenStatus(vo.getGenStatus().toString());
        outfitItem.setOutdated(vo.getOutdated() != null && vo.getOutdated());
        outfitItem.setOutgrown(vo.getOutgrown() != null && vo.getOutgrown());
        outfitItem.setPublicVisible(vo.getPublicVisible() != null && vo.getPublicVisible());
        outfitItem.setFavor(vo.getFavor() != null && vo.getFavor());
        
        // 设置是否是我的服装（比较createUserId和当前登录用户ID）
        if (LoginManager.getInstance().getUserId() != null) {
            outfitItem.setMyCreate(LoginManager.getInstance().getUserId().equals(vo.getCreateUserId()));
        }

        outfitItem.setHasOtherOutfitUseRights(vo.getHasOtherOutfitUseRights() != null && vo.getHasOtherOutfitUseRights());
        // With task progress present, the percent comes from resolveProgressPercent and the queue
        // count from the task; without it the raw progress is used as is and the queue count is
        // forced to 0.
        if (vo.getAiTaskProgress() != null) {
            outfitItem.setProgress(resolveProgressPercent(vo.getAiTaskProgress(), vo.getProgress()));
            outfitItem.setQueueCount(vo.getAiTaskProgress().getQueueCount());
        } else {
            outfitItem.setProgress(vo.getProgress());
            outfitItem.setQueueCount(0);
        }

        // 从resource列表中提取图片资源（优先main_bg，其次main）
        if (vo.getResource() != null) {
            ResourceContentDTO mainBgResource = null;
            ResourceContentDTO mainResource = null;

            // Elements are assumed non-null; if several resources share a use type, the last one
            // in the list wins.
            for (ResourceContentDTO resource : vo.getResource()) {
                if ("main_bg".equals(resource.getUseType())) {
                    mainBgResource = resource;
                } else if ("main".equals(resource.getUseType())) {
                    mainResource = resource;
                }
            }

            // 非聊天服装背景模式下，没有main_bg资源时使用main资源
            if (!chatOutfitUseBg && mainBgResource == null) {
                mainBgResource = mainResource;
            }

            // The chosen resource supplies the network URL from fileUrl and the image key from
            // filePath.
            if(mainBgResource != null){
                // 设置网络地址
                outfitItem.setImageUrl(mainBgResource.getFileUrl());
                // 设置resourcePath作为图片key
                outfitItem.setImageKey(mainBgResource.getFilePath());
            }
        }
        // 如果没有图片资源，使用item.getOutfitFileURl()。
        if (outfitItem.getImageUrl() == null && vo.getOutfitFileURl() != null) {
            outfitItem.setImageUrl(vo.getOutfitFileURl());
        }

        return outfitItem;
    }

    /**
     * Resolution order is finished → 100, then a positive progressTime → elapsed seconds, then a
     * positive ratio, then a positive fallback, else 1; every non-finished result is clamped to
     * 1..99. For example, a progressTime 30,500 ms in the past gives 30, and one 150 s in the past
     * gives 99.
     */
    private static int resolveProgressPercent(AiGeneratorProgressVO progressVO, Integer fallbackProgress) {
        if (progressVO == null) {
            if (fallbackProgress != null && fallbackProgress > 0) {
                return clampProgress(fallbackProgress, 1, 99);
            }
            return 1;
        }
        // Boolean.TRUE.equals treats a null finish flag as not finished.
        if (Boolean.TRUE.equals(progressVO.getFinish())) {
            return 100;
        }
        Long progressTime = progressVO.getProgressTime();
        if (progressTime != null && progressTime > 0) {
            // progressTime is compared with currentTimeMillis, so it is read as epoch
            // milliseconds; integer division drops partial seconds, and Math.max turns a future
            // timestamp into 0, which the clamp then raises to 1.
            long elapsedSeconds = Math.max(0L, (System.currentTimeMillis() - progressTime) / 1000L);
            // Elapsed seconds map one-to-one onto percent, so progress rises by 1 each second
            // until it caps at 99.
            return clampProgress((int) elapsedSeconds, 1, 99);
        }
        Integer ratio = progressVO.getRatio();
        if (ratio != null && ratio > 0) {
            return clampProgress(ratio, 1, 99);
        }
        if (fallbackProgress != null && fallbackProgress > 0) {
            return clampProgress(fallbackProgress, 1, 99);
        }
        return 1;
    }

    /**
     * Expects min <= max: a value below min returns min and a value above max returns max, e.g.
     * (150, 1, 99) gives 99 and (0, 1, 99) gives 1.
     */
    private static int clampProgress(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * 将PetItemGoodsVO列表转换为GridItemData列表
     * @param vos PetItemsGoodsVO2列表
     * @param itemType 项目类型
     * @param showFavorButton 是否显示收藏按钮
     * @return GridItemData列表
     */
    public static List<GridItemData> convertPetItemGoodsVOList(List<PetItemsGoodsVO2> vos, GridItemData.ItemType itemType, boolean showFavorButton) {
        List<GridItemData> list = new ArrayList<>();
        // Returns early with an empty list for null input; the loop below drops null conversions.
        if (vos == null) {
            return list;
        }

        for (PetItemsGoodsVO2 vo : vos) {
            ChatGridItemData item = convert(vo, itemType, showFavorButton);
            if (item != null) {
                list.add(item);
            }
        }

        return list;
    }

    /**
     * 将单个PetItemsGoodsVO2转换为ChatPropItemData
     * @param vo PetItemsGoodsVO2
     * @param itemType 项目类型
     * @param showFavorButton 是否显示收藏按钮
     * @return ChatPropItemData实例，若vo为null则返回null
     */
    public static ChatGridItemData convert(PetItemsGoodsVO2 vo, GridItemData.ItemType itemType, boolean showFavorButton) {
        if (vo == null) {
            return null;
        }
        // A null itemType is not checked here and goes straight to the constructor.
        ChatPropItemData item = new ChatPropItemData(itemType);
        // Every item from this overload is flagged as an adopt-pet item.
        item.setAdoptPet(true);
        item.setId(vo.getItemsId());
        item.setTitle(vo.getName());
        if (vo.getResourceInfo() != null) {
            item.setImageUrl(vo.getResourceInfo().getFilePath());
        }
        item.setPropId(vo.getItemsGoodsId());
        item.setUnitPrice(vo.getUnitPrice());
        // A null favor value counts as false.
        item.setFavor(Boolean.TRUE.equals(vo.getFavor()));
        item.setShowFavorButton(showFavorButton);
        return item;
    }

    // ==================== 装修编辑模式 转换方法 ====================

    /**
     * 将LocationItemsGoods2VO列表转换为GridItemData列表
     * @param vos LocationItemsGoods2VO列表
     * @param itemType 项目类型
     * @param showFavorButton 是否显示收藏按钮
     * @param tabId 装修编辑模式标签ID，用于标识物品所属标签
     * @return GridItemData列表
     */
    public static List<GridItemData> convertDecorateItemsVOList(List<LocationItemsGoods2VO> vos,
            GridItemData.ItemType itemType,
            boolean showFavorButton,
            String tabId) {
        List<GridItemData> items = new ArrayList<>();
        if (vos != null) {
            for (LocationItemsGoods2VO vo : vos) {
                ChatGridItemData item = convert(vo, itemType, showFavorButton, tabId);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * 将单个LocationItemsGoods2VO转换为ChatGridItemData
     * @param vo LocationItemsGoods2VO
     * @param itemType 项目类型
     * @param showFavorButton 是否显示收藏按钮
     * @param tabId 装修编辑模式标签ID
     * @return ChatGridItemData实例，若vo为null则返回null
     */
    public static ChatGridItemData convert(LocationItemsGoods2VO vo,
            GridItemData.ItemType itemType,
            boolean showFavorButton,
            String tabId) {
        if (vo == null) {
            return null;
        }

        ChatPropItemData propItem = new ChatPropItemData(itemType);
        // The tab id is stored as the data identifier so each item records which decoration tab it
        // came from; a null tabId is stored as is.
        propItem.setDataIdentifier(tabId);
        // 设置是否是装修物品
        propItem.setDecorationItem(true);
        // 基础信息
        propItem.setId(vo.getItemsId());
        propItem.setTitle(vo.getName());
        // 资源
        if (vo.getResource() != null) {
            propItem.setImageUrl(vo.getResource().getFilePath());
        }
        // 购买信息
        propItem.setPropId(vo.getItemsGoodsId());
        // Goods price and favor are set here, with a null favor read as false.
        propItem.setUnitPrice(vo.getUnitPrice());
        propItem.setFavor(Boolean.TRUE.equals(vo.getFavor()));
        propItem.setShowFavorButton(showFavorButton);
        // 装修相关字段
        propItem.setItemsRarity(vo.getItemsRarity());
        // Rarity and property config are copied across so they can later be carried back out by
        // convertLocationAreaItems.
        propItem.setPropertyConfig(vo.getPropertyConfig());

        return propItem;
    }

    /**
     * 将FurnitureItemsAssetsVO列表转换为GridItemData列表
     * @param vos FurnitureItemsAssetsVO列表
     * @param itemType 项目类型
     * @param tabId 装修编辑模式标签ID
     * @return GridItemData列表
     */
    public static List<GridItemData> convertDecorateAssetsVOList(List<FurnitureItemsAssetsVO> vos,
            GridItemData.ItemType itemType,
            String tabId) {
        List<GridItemData> items = new ArrayList<>();
        if (vos != null) {
            for (FurnitureItemsAssetsVO vo : vos) {
                ChatGridItemData item = convert(vo, itemType, tabId);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * 将单个FurnitureItemsAssetsVO转换为ChatGridItemData
     * @param vo FurnitureItemsAssetsVO
     * @param itemType 项目类型
     * @param tabId 装修编辑模式标签ID
     * @return ChatGridItemData实例，若vo为null则返回null
     */
    public static ChatGridItemData convert(FurnitureItemsAssetsVO vo,
            GridItemData.ItemType itemType,
            String tabId) {
        // This overload rejects a null itemType, unlike the decoration goods overload above.
        if (vo == null || itemType == null) {
            return null;
        }

        ChatPropItemData propItem = new ChatPropItemData(itemType);
        propItem.setDataIdentifier(tabId);
        // 设置是否是装修物品
        propItem.setDecorationItem(true);
        // 基础信息
        propItem.setId(vo.getItemsId());
        propItem.setTitle(vo.getName());
        // 资源
        if (vo.getResource() != null) {
            propItem.setImageUrl(vo.getResource().getFilePath());
        }
        // 资产信息
        propItem.setPropId(vo.getUserAssetsId());
        propItem.setQuantity(vo.getQuantity());
        propItem.setReceivedGift("received_items".equals(vo.getFeatureType()));
        // Furniture assets are always shown in owned mode, whatever the caller's context.
        propItem.setOwnedMode(true);
        // 装修状态字段
        propItem.setPlaced(Boolean.TRUE.equals(vo.getPlaced()));
        // In-use state is read from the VO's getInUsed flag, with null read as false.
        propItem.setInUse(Boolean.TRUE.equals(vo.getInUsed()));
        // 装修相关字段
        propItem.setItemsRarity(vo.getItemsRarity());
        propItem.setPropertyConfig(vo.getPropertyConfig());

        return propItem;
    }

    /**
     * 将ChatGridItemData转换为LocationAreaItems2VO
     * @param vo ChatGridItemData
     * @return LocationAreaItems2VO实例，若vo为null则返回null
     */
    public static LocationAreaItems2VO convertLocationAreaItems(ChatGridItemData vo) {
        // Builds an area item from a grid item, the reverse direction of the converters above.
        if (vo == null) {
            return null;
        }
        LocationAreaItems2VO item = new LocationAreaItems2VO();
        // The result is marked as locally converted, and resourcePath takes the image URL, which
        // for prop items built by this class is the resource filePath.
        item.setFromLocalConvert(true);
        item.setResourcePath(vo.getImageUrl());
        item.setItemsId(vo.getId());
        item.setName(vo.getName());
        // Rarity and property config are copied only for ChatPropItemData; other grid item types
        // leave them unset.
        if (vo instanceof ChatPropItemData) {
            ChatPropItemData propItem = (ChatPropItemData) vo;
            item.setItemsRarity(propItem.getItemsRarity());
            item.setPropertyConfig(propItem.getPropertyConfig());
        }
        return item;
    }
}
