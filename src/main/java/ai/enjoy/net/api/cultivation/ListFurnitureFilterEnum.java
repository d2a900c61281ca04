package ai.enjoy.net.api.cultivation;

/**
 * Renaming a constant changes the string that name() returns and that valueOf() accepts.
 */
public enum ListFurnitureFilterEnum {

    //全部
    ALL,
    //系统提供
    SYSTEM,
    //用户产生(社区内容)
    UGC,
    //本人创建
    CREATED,
    //本人收藏
    FAVORED,

}
