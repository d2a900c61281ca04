/*
 * Immutable per-type settings choosing between a count limit and a byte-size limit; each factory
 * fills only the limit its eviction type uses and sets the other to 0.
 */
package ai.enjoy.mgr.filecache;

/**
 * 按文件类型的淘汰配置
 */
public class FileTypeConfig {
    public enum EvictionType {
        BY_COUNT,  // 按数量淘汰
        BY_SIZE    // 按缓存字节数淘汰
    }
    
    private final EvictionType evictionType;
    private final long maxCount;      // 最大缓存数量（文件类型记录条数）
    private final long maxSize;       // 最大缓存大小（字节）
    /**
     * The wrapper opens DiskLruCache with its own VALUE_COUNT constant, so this value does not
     * decide how many files an entry has.
     */
    private final int valueCount;
    

    public FileTypeConfig(EvictionType evictionType, long maxCount, long maxSize, int valueCount) {
        this.evictionType = evictionType;
        this.maxCount = maxCount;
        this.maxSize = maxSize;
        this.valueCount = valueCount;
    }
    
    /**
     * 创建按数量淘汰的配置
     * @param maxCount 最大缓存数量
     */
    public static FileTypeConfig createCountBased(long maxCount) {
        // After each save the number of keys on disk is compared with maxCount, e.g. 50 leaves at
        // most 50 entries once eviction has run.
        return new FileTypeConfig(EvictionType.BY_COUNT, maxCount, 0, 1);
    }
    
    /**
     * 创建按大小淘汰的配置
     * @param maxSize 最大缓存大小（字节）
     */
    public static FileTypeConfig createSizeBased(long maxSize) {
        return new FileTypeConfig(EvictionType.BY_SIZE, 0, maxSize, 1);
    }
    
    public EvictionType getEvictionType() {
        return evictionType;
    }
    
    public long getMaxCount() {
        return maxCount;
    }
    
    public long getMaxSize() {
        return maxSize;
    }
    
    public int getValueCount() {
        return valueCount;
    }

}
