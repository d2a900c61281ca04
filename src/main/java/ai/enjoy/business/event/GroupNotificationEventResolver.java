package ai.enjoy.business.event;

import ai.enjoy.business.chat.groupchat.PlaceGroupChatController;
import ai.enjoy.business.notification.NotificationImage;
import ai.enjoy.business.notification.NotificationLevelUp;
import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.business.notification.base.NotificationType;

import android.app.Activity;

/**
 * Routes group notifications to the group chat controller by notification type. Experience, step
 * and level upgrades all hand the whole notification to updateCompanionInfoFromNotification. An
 * expression switch replaces one member's map cell image with a file URL. Each branch checks the
 * controller for null, so a resolver built without one ignores every notification. Types that
 * match none of the four branches are dropped without any action.
 */
public class GroupNotificationEventResolver extends EventResolver<NotificationContent> {

    // 这里最好使用通用接口
    private final PlaceGroupChatController groupChatHelper;
    private final Activity activity;

    public GroupNotificationEventResolver(Activity activity, PlaceGroupChatController groupChatHelper){
        this.activity = activity;
        this.groupChatHelper = groupChatHelper;
    }

    @Override
    public void handleEvent(NotificationContent data) {
        // 更新友伴经验/等级
        if(NotificationType.RELATION_EXP_UPGRADE.equals(data.getNotificationType())){
            if(groupChatHelper != null){
                groupChatHelper.updateCompanionInfoFromNotification(data);
            }
        }
        // 群成员表情/动作发生变化
        else if(NotificationType.COMPANION_EXPRESSION_SWITCH.equals(data.getNotificationType())){
            // The cast assumes that a COMPANION_EXPRESSION_SWITCH notification is always a
            // NotificationImage; any other class would throw ClassCastException here.
            NotificationImage notificationImage = (NotificationImage) data;
            // A notification without a file is skipped, because there is no URL to show.
            if(notificationImage.getFile() != null && groupChatHelper != null){
                // The map cell is found by the companion's user id, and the true flag is passed
                // through unchanged.
                groupChatHelper.changeMapCellImage(notificationImage.getCompanionUserId(), notificationImage.getFile().getFileUrl(), true);
            }
        }
        // 群成员阶段变化
        else if(NotificationType.RELATION_STEP_UPGRADE.equals(data.getNotificationType())){
            // Step upgrades take the same path as experience upgrades, and the full notification
            // is handed over.
            if(groupChatHelper != null){
                groupChatHelper.updateCompanionInfoFromNotification(data);
            }
        }
        // 群成员亲密度等级变化
        else if(NotificationType.RELATION_LEVEL_UPGRADE.equals(data.getNotificationType())){
            NotificationLevelUp notificationLevelUp = (NotificationLevelUp) data;
            if(groupChatHelper != null){
                groupChatHelper.updateCompanionInfoFromNotification(data);
            }
        }
    }
}
