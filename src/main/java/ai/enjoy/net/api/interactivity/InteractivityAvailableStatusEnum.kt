/*
 * Gson reads and writes each constant as its lowercase @SerializedName string.
 */
package ai.enjoy.net.api.interactivity

import com.google.gson.annotations.SerializedName

enum class InteractivityAvailableStatusEnum(val status: String) {
    @SerializedName("disabled")
    DISABLED("disabled"),
    @SerializedName("enabled")
    ENABLED("enabled");
}
