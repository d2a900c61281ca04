package ai.enjoy.utils;

/**
 * 构建配置管理类
 * 根据不同的flavor和buildType提供相应的配置信息
 */
public class EnjoyBuildConfig {
    
    // ===== 构建变体常量 =====
    
    /** Debug版本标识 */
    public static final String TYPE_DEBUG = "debug";
    
    /** Stage版本标识 */
    public static final String TYPE_STAGE = "stage";
    
    /** Release版本标识 */
    public static final String TYPE_RELEASE = "release";
    
    /** 内部渠道标识 */
    public static final String CHANNEL_INTERNAL = "internal";
    
    /** 官方渠道标识 */
    public static final String CHANNEL_OFFICIAL = "official";
    
    // ===== 静态方法 =====
    
    /**
     * 获取当前构建类型
     * @return debug, stage, release
     */
    public static String getBuildType() {
        // Fixed to release, so isDebug and isStage always return false, and isRelease and
        // isProduction always return true.
        return TYPE_RELEASE;
    }
    
    /**
     * 获取当前渠道
     * @return internal, official
     */
    public static String getChannel() {
        // Fixed to official, so isInternalFlavor is always false and isOfficialReleasePackage is
        // always true.
        return CHANNEL_OFFICIAL;
    }
    
    /**
     * 是否为Debug版本
     * @return true if debug build
     */
    public static boolean isDebug() {
        return TYPE_DEBUG.equals(getBuildType());
    }
    
    /**
     * 是否为Stage版本
     * @return true if stage build
     */
    public static boolean isStage() {
        return TYPE_STAGE.equals(getBuildType());
    }
    
    /**
     * 是否为Release版本
     * @return true if release build
     */
    public static boolean isRelease() {
        return TYPE_RELEASE.equals(getBuildType());
    }
    
    /**
     * 是否为生产环境
     * @return true if not debug build
     */
    public static boolean isProduction() {
        // Stage counts as production here; only debug is excluded.
        return !isDebug(); // 只排除debug版本
    }
    
    /**
     * 是否为开发环境
     * @return true if debug or stage build
     */
    public static boolean isDebugOrStage() {
        return isDebug() || isStage();
    }
    
    /**
     * 是否为内部版本
     * @return true if internal channel
     */
    public static boolean isInternalFlavor() {
        return CHANNEL_INTERNAL.equals(getChannel());
    }
    
    /**
     * 是否为官方版本
     * @return true if official channel
     */
    public static boolean isOfficialFlavor() {
        return CHANNEL_OFFICIAL.equals(getChannel());
    }
    
    /**
     * 是否为正式发布版（Official Release）
     * @return true if official release build
     */
    public static boolean isOfficialReleasePackage() {
        return isRelease() && isOfficialFlavor();
    }
}
