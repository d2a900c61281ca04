/*
 * Event types for data records, each holding a lower-case string form of its name.
 */
package ai.enjoy.net.api.common;

public enum DataRecordEventTypeEnum {

    HIGHLIGHT_SHARE("highlight_share"),
    COMPANION_SHARE("companion_share"),
    ENJOY_APP_SHARE("enjoy_app_share"),
    OTHER_OUTFIT_USE("other_outfit_use"),
    SCREENSHOT_SHARE("screenshot_share");

    /**
     * No getter exposes this value here, so nothing in this enum reads it after construction.
     */
    private final String value;

    DataRecordEventTypeEnum(String value) {
        this.value = value;
    }

}
