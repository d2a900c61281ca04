/*
 * A chat message that carries an interactive action, usually built from an interactivity
 * notification. The four-argument fromNotificationData accepts only INTERACTIVITY_INFORM
 * notifications. It chooses display text first by chat role and then by interactivity type, drops
 * the notification if no text results, parses the location type, and passes everything to the
 * sixteen-argument overload. That overload fills a Builder, whose build() stamps a new local id.
 * Fields are public and mutable, and several are set only through the Builder or by direct
 * assignment, not by either factory.
 */
package ai.enjoy.business.chat.vo;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.business.chat.widget.InteractivityTextHelper;
import ai.enjoy.business.notification.NormalParamsModel;
import ai.enjoy.business.notification.NotificationNormalData;
import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.business.notification.base.NotificationType;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.conversation.ChatRoleEnum;
import ai.enjoy.net.api.cultivation.OutfitItemVO;

import android.text.SpannableString;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;

import java.util.UUID;

public class ActionableMessage extends ChatMessage {
    private static final String TAG = "ActionableMessage";

    public static final int TYPE_SHOW_MAGIC_CARD = 1;
    public static final int TYPE_SHOW_SUBSCRIPTION = 2;
    public static final int TYPE_BE_FRIEND_OK = 3;

    /**
     * Defaults to ERROR_NULL. toString calls getServerKey() on this field, so it has to stay
     * non-null.
     */
    public ChatInteractiveType interactivityType = ChatInteractiveType.ERROR_NULL;

    public String content;
    public boolean isFinishActive = false;
    public Integer loverCount;
    public boolean loverCost = false;

    public Long locationId;
    public Long userLocationId;
    public String locationName;
    public LocationTypeEnum locationType;
    public String venuesImage;
    public Long userInteractivityId;
    public Long interactivityId;

    public ChatRoleEnum chatRole;
    public Long companionUserId;
    public String companionUserName;
    public Long groupId;

    public OutfitItemVO outfitItemData;
    public SpannableString stepNotMatchTips;
    public Integer storyId;
    public Boolean stepMatch;

    public boolean showAlbum = false;
    public Boolean customPhotoSuccess;

    public NormalParamsModel params;

    public int subActionType;
    public String subActionTypeStr;

    // 静态工厂方法
    public static ActionableMessage fromNotificationData(NotificationContent notificationContent,
                                                         String currentCompanionNickName,
                                                         String locationName,
                                                         boolean isFinishActive) {
        // Any other notification type returns null, so callers must handle a null result. The cast
        // below is reached only after this check.
        if (!NotificationType.INTERACTIVITY_INFORM.equals(notificationContent.getNotificationType())) {
            return null;
        }
        // Assumes every INTERACTIVITY_INFORM content object is a NotificationNormalData; any other
        // class would throw ClassCastException here.
        NotificationNormalData notificationNormalData = (NotificationNormalData) notificationContent;
        String content = "";
        // ASSISTANT messages get AI wording built around the companion's nickname, and SYSTEM
        // messages get keyword wording. Any other role leaves the content empty unless one of the
        // type checks below fills it.
        if (ChatRoleEnum.ASSISTANT.equals(notificationNormalData.getChatRole()))  {
            content = InteractivityTextHelper.getInteractivityTextWithAI(
                    EnjoyApplication.getAppInstance(),
                    ChatInteractiveType.fromServerKey(notificationNormalData.getInteractivityType()),
                    currentCompanionNickName
            );
        } else if (ChatRoleEnum.SYSTEM.equals(notificationNormalData.getChatRole())) {
            content = InteractivityTextHelper.getInteractivityTextWithKeyword(
                    EnjoyApplication.getAppInstance(),
                    ChatInteractiveType.fromServerKey(notificationNormalData.getInteractivityType()),
                    currentCompanionNickName,
                    null
            );
        }
        // These type checks run after the role check and overwrite its text whatever the role.
        // LOCATION_DECORATE uses the caller's locationName argument, and VENUES_INVITE combines
        // the nickname with the location name taken from the notification.
        if (ChatInteractiveType.LOCATION_DECORATE.getServerKey().equals(notificationNormalData.getInteractivityType())) {
            content = InteractivityTextHelper.getInteractivityTextWithKeyword(
                EnjoyApplication.getAppInstance(),
                ChatInteractiveType.fromServerKey(notificationNormalData.getInteractivityType()),
                locationName,
                null
            );
        } else if (ChatInteractiveType.VENUES_INVITE.getServerKey().equals(notificationNormalData.getInteractivityType())) {
            content = InteractivityTextHelper.getInteractivityTextWithKeyword(
                EnjoyApplication.getAppInstance(),
                ChatInteractiveType.fromServerKey(notificationNormalData.getInteractivityType()),
                currentCompanionNickName,
                notificationNormalData.getLocationName()
            );
        }
        // When neither the role nor the type produced text, for example a USER-role notification
        // of some other type, no message is created.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // LocationTypeEnum
        LocationTypeEnum locationTypeEnum = LocationTypeEnum.Bar;
        // valueOf throws on a null or unrecognised name. The error is logged and the Bar default
        // is kept, so a bad location never blocks the message.
        try {
            locationTypeEnum = LocationTypeEnum.valueOf(notificationNormalData.getLocation());
        } catch (Exception e) {
            XLog.tag(TAG)
                    .e("fromNotificationData: ", e);
        }

        // The message's locationName is taken from the notification, not from the locationName
        // argument used for the text above. venuesImage comes from the notification's location
        // URL, and companionUserName is the caller's nickname.
        return ActionableMessage.fromNotificationData(
                content,
                ChatInteractiveType.fromServerKey(notificationNormalData.getInteractivityType()),
                notificationNormalData.getLoverCount(),
                notificationNormalData.getLoverCost(),
                notificationNormalData.getLocationId(),
                notificationNormalData.getUserLocationId(),
                notificationNormalData.getLocationName(),
                locationTypeEnum,
                notificationNormalData.getLocationUrl(),
                notificationNormalData.getUserInteractivityId(),
                notificationNormalData.getChatRole(),
                notificationNormalData.getStepMatch(),
                notificationNormalData.getCompanionUserId(),
                currentCompanionNickName,
                notificationNormalData.getParams(),
                isFinishActive
        );
    }

    /**
     * A null loverCost becomes false because the Builder takes a primitive. interactivityId,
     * groupId, showAlbum, customPhotoSuccess, outfitItemData, stepNotMatchTips, storyId and the
     * subAction fields keep their defaults.
     */
    public static ActionableMessage fromNotificationData(String content,
                                                         ChatInteractiveType interactivityType,
                                                         Integer loverCount,
                                                         Boolean loverCost,
                                                         Long locationId,
                                                         Long userLocationId,
                                                         String locationName,
                                                         LocationTypeEnum locationType,
                                                         String venuesImage,
                                                         Long userInteractivityId,
                                                         ChatRoleEnum chatRole,
                                                         Boolean stepMatch,
                                                         Long companionUserId,
                                                         String companionUserName,
                                                         NormalParamsModel params,
                                                         boolean isFinishActive) {
        return new ActionableMessage.Builder()
                .content(content)
                .interactivityType(interactivityType)
                .loverCount(loverCount)
                .loverCost(loverCost != null && loverCost)
                .locationId(locationId)
                .userLocationId(userLocationId)
                .locationName(locationName)
                .locationType(locationType)
                .venuesImage(venuesImage)
                .userInteractivityId(userInteractivityId)
                .chatRole(chatRole)
                .stepMatch(stepMatch)
                .isFinishActive(isFinishActive)
                .companionUserId(companionUserId)
                .companionUserName(companionUserName)
                .params(params)
                .build();
    }

    // Builder 模式
    public static class Builder {
        /**
         * Every setter writes into this one instance, and build() returns that same instance.
         * Further setter calls after build() therefore change the message already returned.
         */
        private ActionableMessage model = new ActionableMessage();

        public Builder content(String content) {
            model.content = content;
            return this;
        }

        public Builder interactivityType(ChatInteractiveType type) {
            model.interactivityType = type;
            return this;
        }

        public Builder isFinishActive(boolean isFinishActive) {
            model.isFinishActive = isFinishActive;
            return this;
        }
        
        public Builder loverCount(Integer count) {
            model.loverCount = count;
            return this;
        }
        
        public Builder loverCost(boolean cost) {
            model.loverCost = cost;
            return this;
        }

        public Builder showAlbum(boolean showAlbum) {
            model.showAlbum = showAlbum;
            return this;
        }

        public Builder customPhotoSuccess(Boolean customPhotoSuccess) {
            model.customPhotoSuccess = customPhotoSuccess;
            return this;
        }
        
        public Builder venuesImage(String venuesImage) {
            model.venuesImage = venuesImage;
            return this;
        }
        
        public Builder userInteractivityId(Long id) {
            model.userInteractivityId = id;
            return this;
        }
        
        public Builder interactivityId(Long id) {
            model.interactivityId = id;
            return this;
        }

        public Builder locationType(LocationTypeEnum locationType) {
            model.locationType = locationType;
            return this;
        }

        public Builder locationId(Long id) {
            model.locationId = id;
            return this;
        }

        public Builder userLocationId(Long id) {
            model.userLocationId = id;
            return this;
        }

        public Builder locationName(String name) {
            model.locationName = name;
            return this;
        }

        public Builder chatRole(ChatRoleEnum role) {
            model.chatRole = role;
            return this;
        }

        public Builder stepMatch(Boolean stepMatch) {
            model.stepMatch = stepMatch;
            return this;
        }

        public Builder companionUserId(Long id) {
            model.companionUserId = id;
            return this;
        }

        public Builder companionUserName(String name) {
            model.companionUserName = name;
            return this;
        }

        public Builder groupId(Long groupId) {
            model.groupId = groupId;
            return this;
        }

        public Builder params(NormalParamsModel params) {
            model.params = params;
            return this;
        }

        public ActionableMessage build() {
            // 基类已有的
            model.setId("local_action_" + UUID.randomUUID().toString());
            return model;
        }
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ACTIONABLE;
    }

    @Override
    public String toString() {
        return "InteractiveMessageModel{" +
                "content='" + content + '\'' +
                ", interactivityType='" + interactivityType.getServerKey() + '\'' +
                ", isFinishActive=" + isFinishActive +
                ", loverCount=" + loverCount +
                ", loverCost=" + loverCost +
                ", userInteractivityId=" + userInteractivityId +
                '}';
    }

}
