package ai.enjoy.net.api.cultivation;

/**
 * 同居，结婚，不分离，守终身
 */
public enum LiveTogetherEnum {


    /**
     * 同居选项
     */
    MOVE_IN,

    /**
     * 结婚选项
     */
    MARRY,

    /**
     * 不分离选项
     */
    EVERBIND,

    /**
     * 守终身选项
     */
    TAKE_VOW

}
