/*
 * Three charge types for a user avatar; only FREE reports isFree true.
 */
package ai.enjoy.net.api.common;

/**
 * 用户 Avatar 收费类型
 */
public enum UserAvatarPaidTypeEnum {
    NOT_FIRST_TIME,
    MULTIPLE_USER,
    FREE;

    public boolean isFree() {
        return FREE.equals(this);
    }
}
