package ai.enjoy.net.api.cultivation;

/**
 * These are the same constants as ListFurnitureFilterEnum but in a different order, so the
 * ordinals of the two enums never match.
 */
public enum ListPetFilterEnum {

    //全部
    ALL,
    //本人创建
    CREATED,
    //本人收藏
    FAVORED,
    //系统提供
    SYSTEM,
    //用户产生(社区内容)
    UGC,

}
