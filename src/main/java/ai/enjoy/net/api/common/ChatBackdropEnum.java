package ai.enjoy.net.api.common;

/**
 * How a chat backdrop image is laid out: over the whole screen or its upper half.
 */
public enum ChatBackdropEnum {
    FULL, HALF
}
