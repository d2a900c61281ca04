/*
 * Two-value enum that Gson writes and reads as the strings cover and main.
 */
package ai.enjoy.business.notification;

import com.google.gson.annotations.SerializedName;

public enum ResourceModelUserType {
    @SerializedName("cover")
    COVER,
    
    @SerializedName("main")
    MAIN, 
}
