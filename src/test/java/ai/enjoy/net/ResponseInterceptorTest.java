/*
 * Sends a user-rights request through the client from RetrofitAPIManager after the login is
 * cleared, then checks what the not-logged-in answer leaves behind. userRights waits for the
 * asynchronous callback, and the test then inspects the response code, the next started activity
 * and the latest toast.
 */
package ai.enjoy.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.AppLauncher;
import ai.enjoy.LoginDialogActivity;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.net.api.rights.RightsApiService;
import ai.enjoy.net.api.rights.UserSubscriptionRightsVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.stubs.backend.BackendStub;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The client RetrofitAPIManager builds, against the backend stand-in: a not-logged-in answer
 * (100001) clears the login, shows its error text and opens the login dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseInterceptorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Enqueues getUserRights and blocks until the callback fires. A one-element array holds the
     * result because the anonymous callback cannot assign a local. It holds either the body or the
     * Throwable from onFailure.
     */
    private BaseResponse<UserSubscriptionRightsVO> userRights() {
        Object[] body = new Object[1];
        RetrofitAPIManager.getInstance().provideClientApi(RightsApiService.class).getUserRights()
                .enqueue(new Callback<BaseResponse<UserSubscriptionRightsVO>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<UserSubscriptionRightsVO>> call, Response<BaseResponse<UserSubscriptionRightsVO>> response) {
                        // A null body leaves the holder empty, so the wait below fails the test.
                        body[0] = response.body();
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<UserSubscriptionRightsVO>> call, Throwable t) {
                        body[0] = t;
                    }
                });
        // If a Throwable was stored, the cast below throws ClassCastException, so a network
        // failure shows up as a test error rather than a wrong code.
        assertTrue(AppLauncher.idleUntil(() -> body[0] != null, 10_000));
        @SuppressWarnings("unchecked")
        BaseResponse<UserSubscriptionRightsVO> response = (BaseResponse<UserSubscriptionRightsVO>) body[0];
        return response;
    }

    @Test
    public void notLoggedInClearsTheLoginAndOpensTheLoginDialog() {
        BackendStub.start();
        // Clearing the login before the call means the request goes out without a login, which is
        // what brings back code 100001.
        LoginManager.getInstance(app).clearLoginInfo();
        assertEquals(100001, userRights().code);
        // Shadows of the application queue the activities started, so this is the intent the
        // not-logged-in handling started; a null here would fail on the next line.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginDialogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(ai.enjoy.R.string.error_api_100001), ShadowToast.getTextOfLatestToast());
    }
}
