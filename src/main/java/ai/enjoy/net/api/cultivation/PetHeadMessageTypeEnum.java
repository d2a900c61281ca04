/*
 * Maps each kind of pet head message to the notification type it is stored as, one to one.
 * getPetHeadMessageTypeEnumByNotificationType reverses that mapping.
 */
package ai.enjoy.net.api.cultivation;

import ai.enjoy.net.api.infrastructure.NotificationTypeEnum;

public enum PetHeadMessageTypeEnum {

    EXCLAMATION_MARK(NotificationTypeEnum.PET_HEAD_EXCLAMATION_MARK),
    GOLD_COIN(NotificationTypeEnum.PET_HEAD_GOLD_COIN),
    LOVE(NotificationTypeEnum.PET_HEAD_LOVE),
    ;

    private final NotificationTypeEnum notificationType;

    PetHeadMessageTypeEnum(NotificationTypeEnum notificationType){
        this.notificationType = notificationType;
    }

    public NotificationTypeEnum getNotificationType() {
        return notificationType;
    }

    /**
     * Compares each constant's notification type in order with equals and returns the first match;
     * since each constant has its own type, that is the only match. A type with no head message
     * kind, or null, returns null.
     */
    public static PetHeadMessageTypeEnum getPetHeadMessageTypeEnumByNotificationType(NotificationTypeEnum notificationType) {
        for (PetHeadMessageTypeEnum petHeadMessageType: PetHeadMessageTypeEnum.values()) {
            if (petHeadMessageType.getNotificationType().equals(notificationType)) {
                return petHeadMessageType;
            }
        }
        return null;
    }
}
