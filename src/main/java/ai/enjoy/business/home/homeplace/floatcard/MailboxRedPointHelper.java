/*
 * Asks the notification API whether there are unread messages and shows or hides the mailbox dot
 * on a MyHomeHeaderView to match. The class only has static members.
 */
package ai.enjoy.business.home.homeplace.floatcard;

import ai.enjoy.base.DataCallback;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.notification.NotificationApiService;
import ai.enjoy.net.response.BaseResponse;

import android.view.View;

import retrofit2.Call;
import retrofit2.Response;

public final class MailboxRedPointHelper {

    private MailboxRedPointHelper() {
    }

    public static void refresh(MyHomeHeaderView targetHeaderView) {
        // Visibility is checked only when the request is sent; the reply still updates the
        // captured view even if it was hidden since.
        if (targetHeaderView == null || targetHeaderView.getVisibility() != View.VISIBLE) return;
        DataCallback<Boolean> callback = new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // A null result counts as false, so the dot is hidden.
                targetHeaderView.setMailboxRedDotVisible(Boolean.TRUE.equals(data));
            }

            // Errors leave the dot in whatever state it already had.
            @Override
            public void onError(int code, String message) {
            }
        };
        RetrofitAPIManager.getInstance().provideClientApi(NotificationApiService.class)
                .hasUnreadMsg()
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call,
                                             Response<BaseResponse<Boolean>> response,
                                             Boolean data) {
                        // Passes the unwrapped Boolean straight to the success path above.
                        callback.onSuccess(data);
                    }
                });
    }
}
