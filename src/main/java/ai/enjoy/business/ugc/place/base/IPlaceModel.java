package ai.enjoy.business.ugc.place.base;

import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.location.UserEntryLocationRepoVO;

/**
 * Place Model 接口规范
 */
public interface IPlaceModel {
    
    /**
     * 获取用户入场位置仓库 VO
     * 
     * @return UserEntryLocationRepoVO
     */
    UserEntryLocationRepoVO getUserEntryLocationRepoVO();
    
    /**
     * 获取 UserCompanionVO
     * 
     * @param companionUserId 陪伴用户ID
     * @param currentUserId 当前用户ID
     * @return UserCompanionVO
     */
    UserCompanionVO getUserCompanionVO(Long companionUserId, Long currentUserId);
    
    /**
     * 从缓存中移除 Companion
     * 
     * @param companionUserId 陪伴用户ID
     * @param currentUserId 当前用户ID
     */
    void removeCompanionFromCache(Long companionUserId, Long currentUserId);
    
    /**
     * 根据通知内容更新 Companion 信息
     * 
     * @param content 通知内容
     * @param currentUserId 当前用户ID
     */
    void updateCompanionInfoFromNotification(NotificationContent content, Long currentUserId);
}
