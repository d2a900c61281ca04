/*
 * Reads stage lists for the stage-up popup from BusinessDataCacheManager and reshapes them for
 * display: either the relationship-line list or the growth list, as cached or as a reversed copy.
 * getStageInfoListReversed and getStageListCount both branch on NotificationStageUp.isBaby(). A
 * growth notification therefore gets the growth list and the count 7, while every other
 * notification, null included, gets the list for its relation line and the count 8. The manager
 * keeps no data of its own; each call reads the cache anew.
 */
package ai.enjoy.business.profile.widget.steppopup;

import ai.enjoy.business.notification.NotificationStageUp;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.api.common.RelationLineEnum;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 升阶数据管理器（单例模式）
 * 负责管理 getAllStageInfo 和 getGrowthStageInfo 的数据获取
 */
public class StageDataManager {
    /**
     * Created lazily on the first getInstance call; the object has no instance fields, so sharing
     * it carries no state between callers.
     */
    private static StageDataManager instance;

    /**
     * 分阶升阶弹窗：亲密关系线阶段数量。
     */
    public static final int STAGE_DATA_LIST_COUNT = 8;

    /** 分阶升阶弹窗：成长阶段数量。 */
    public static final int GROWTH_STAGE_DATA_LIST_COUNT = 7;

    private StageDataManager() {
    }

    /**
     * synchronized so two threads racing on the first call cannot each build an instance.
     */
    public static synchronized StageDataManager getInstance() {
        if (instance == null) {
            instance = new StageDataManager();
        }
        return instance;
    }

    /**
     * 根据关系线获取全部阶段数据列表，可能返回 null。
     */
    @Nullable
    public List<StageInfoModel> getAllStageInfoList(@Nullable RelationLineEnum streamType) {
        return BusinessDataCacheManager.getInstance().getAllStageInfoModelArray(streamType);
    }

    /**
     * 返回倒序副本；无数据时返回空列表
     */
    @NonNull
    public List<StageInfoModel> getAllStageInfoListReversed(@Nullable RelationLineEnum streamType) {
        List<StageInfoModel> list = getAllStageInfoList(streamType);
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        // Copy before reversing so the cached list keeps its order; e.g. cached [A, B, C] returns
        // [C, B, A] while the cache still holds [A, B, C].
        List<StageInfoModel> reversed = new ArrayList<>(list);
        Collections.reverse(reversed);
        return reversed;
    }

    /**
     * 获取成长阶段数据。
     */
    @Nullable
    public List<StageInfoModel> getGrowthStageInfoList() {
        return BusinessDataCacheManager.getInstance().getGrowthStageInfoModelArray();
    }

    /**
     * 返回成长阶段的倒序副本；无数据时返回空列表
     */
    @NonNull
    public List<StageInfoModel> getGrowthStageInfoListReversed() {
        List<StageInfoModel> list = getGrowthStageInfoList();
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        // Same copy-then-reverse as the relationship-line variant, applied to the growth list.
        List<StageInfoModel> reversed = new ArrayList<>(list);
        Collections.reverse(reversed);
        return reversed;
    }

    /**
     * 成长弹窗使用成长线；亲密/派生线使用对应 relationLine 的分阶列表。
     */
    @Nullable
    public List<StageInfoModel> getStageInfoListReversed(@Nullable NotificationStageUp notification) {
        if (notification != null && notification.isBaby()) {
            return getGrowthStageInfoListReversed();
        }
        // A null notification reaches this branch with a null relation line, which is handed to
        // the cache lookup unchanged.
        return getAllStageInfoListReversed(notification != null ? notification.getRelationLine() : null);
    }

    public int getStageListCount(@Nullable NotificationStageUp notification) {
        return notification != null && notification.isBaby()
                ? GROWTH_STAGE_DATA_LIST_COUNT
                : STAGE_DATA_LIST_COUNT;
    }

    /**
     * 根据 stepType 获取阶段信息
     *
     * @param streamType 关系线类型
     * @param stepType   阶段类型（不区分大小写）
     * @return 阶段信息，如果不存在则返回 null
     */
    @Nullable
    public StageInfoModel getStageInfo(@Nullable RelationLineEnum streamType, @Nullable String stepType) {
        // Walks the list in cached, not reversed, order and returns the first item whose stepType
        // matches ignoring case, so "FRIEND" and "friend" find the same item; items with a null
        // stepType never match.
        List<StageInfoModel> list = getAllStageInfoList(streamType);
        if (list == null || stepType == null) {
            return null;
        }
        for (StageInfoModel item : list) {
            if (stepType.equalsIgnoreCase(item.getStepType())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Maps null to RelationLineEnum.getDefault() and passes any other value through; the lookups
     * in this class do not call it, so callers wanting the default must apply it first.
     */
    public static RelationLineEnum resolveRelationLine(@Nullable RelationLineEnum streamType) {
        return streamType != null ? streamType : RelationLineEnum.getDefault();
    }
}
