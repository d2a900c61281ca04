/*
 * Fetches the current membership level through the Retrofit-provided MembershipApiService and
 * reports it through a single-method callback. Every outcome ends in onResult. Callers get the
 * data on success, or null for an empty or unsuccessful body or a network failure, so they cannot
 * tell a failure from "no level".
 */
package ai.enjoy.business.membership;

import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.membership.MembershipApiService;
import ai.enjoy.net.api.membership.MembershipLevelVO;
import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class MembershipLevelRepository {

    private MembershipLevelRepository() {
    }

    /**
     * Asynchronous: on Android, Retrofit delivers the result on the main thread by default. The
     * callback is invoked without a null check, so it must not be null.
     */
    public static void requestCurrentLevel(LevelCallback callback) {
        RetrofitAPIManager.getInstance()
                .provideClientApi(MembershipApiService.class)
                .getLevel()
                .enqueue(new Callback<BaseResponse<MembershipLevelVO>>() {
                    @Override
                    public void onResponse(
                            Call<BaseResponse<MembershipLevelVO>> call,
                            Response<BaseResponse<MembershipLevelVO>> response
                    ) {
                        BaseResponse<MembershipLevelVO> body = response.body();
                        // A non-2xx HTTP response has a null body(), so it also arrives here as
                        // null.
                        callback.onResult(body != null && body.isSuccess() ? body.getData() : null);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<MembershipLevelVO>> call, Throwable t) {
                        callback.onResult(null);
                    }
                });
    }

    /**
     * A null result can go straight to MembershipBadgeBinder.bind, which hides the badge.
     */
    public interface LevelCallback {
        void onResult(MembershipLevelVO level);
    }
}
