/*
 * Immutable request body for updateAttr: its single value is set only by the constructor.
 */
package ai.enjoy.net.api.user;

import java.io.Serializable;

public class UserUpdateAttrReqVO implements Serializable {
    private final String firebaseAppId;

    public UserUpdateAttrReqVO(String firebaseAppId) {
        this.firebaseAppId = firebaseAppId;
    }

    public String getFirebaseAppId() {
        return firebaseAppId;
    }
}
