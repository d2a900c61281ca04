/*
 * Three lower-case status constants: init, progress and success.
 */
package ai.enjoy.net.api.user;

public enum ConvertToEnjoyStatusEnum {
    init,
    progress,
    success;
}
