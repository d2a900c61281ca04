/*
 * Adapts the carry-pet feature's host callbacks to the Android app. It hands back the stored
 * context, reads the logged-in user from the login manager singleton, refreshes the cached user
 * info and shows in-app notifications for pet actions.
 */
package ai.enjoy.business.home.carrypet;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.event.FloatBarRefreshEventResolver;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.notification.handler.InAppNotificationManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.login.UserInfoVO;

import android.content.Context;
import android.text.TextUtils;

public class CarryPetAndroidHost implements CarryPetFeature.Host {
    private final Context context;

    public CarryPetAndroidHost(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public UserInfoVO getUserInfo() {
        return LoginManager.getInstance().getUserInfo();
    }

    @Override
    public void refreshUserInfo(Runnable onSuccess) {
        // Refreshes through the cache manager. On success it first posts a float bar refresh and
        // then runs onSuccess if that is not null; a failed refresh is ignored and onSuccess does
        // not run.
        BusinessDataCacheManager.getInstance().refreshUserInfo(new DataCallback<UserInfoVO>() {
            @Override
            public void onSuccess(UserInfoVO vo) {
                FloatBarRefreshEventResolver.postRefresh();
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    @Override
    public void showPetActionNotification(String headUrl, String message) {
        // An empty or null message shows nothing. The image style is set even without a head URL,
        // and only a non-empty head path is expanded into a full resource URL.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        InAppNotificationManager.Payload payload = new InAppNotificationManager.Payload(message);
        payload.style = InAppNotificationManager.Style.IMAGE_URL;
        if (!TextUtils.isEmpty(headUrl)) {
            payload.imageUrl = ResourceConfig.getInstance().getFullResourceUrl(headUrl);
        }
        InAppNotificationManager.show(payload);
    }
}
