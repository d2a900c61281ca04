/*
 * Error types for interactivity; EXIST_ORDER is the only constant.
 */
package ai.enjoy.net.api.common;

public enum InteractivityErrorTypeEnum {

    EXIST_ORDER
    ;
}
