/*
 * Display states of an icon button.
 */
package ai.enjoy.business.chat.vo;

/**
 * 图标按钮状态
 */
public enum IconButtonState {
    START,
    NORMAL,
    CONFIRM,
    SELECT,
}
