/*
 * Adapts a Retrofit callback for payload-less responses into a DataCallback. A non-null body that
 * reports success goes to onSuccess, any other response goes to onError, and a transport failure
 * goes to onError with -1.
 */
package ai.enjoy.net;

import ai.enjoy.base.DataCallback;
import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoidCallback implements Callback<BaseResponse<Void>> {

    private DataCallback businessCallback;

    public VoidCallback(DataCallback businessCallback) {
        this.businessCallback = businessCallback;
    }

    @Override
    public void onResponse(Call<BaseResponse<Void>> call, Response<BaseResponse<Void>> response) {

        if (response.body() != null && response.body().isSuccess()) {
            if (businessCallback != null) {
                businessCallback.onSuccess(response.body().getData());
            }
        } else {
            if (businessCallback != null) {
                // Retrofit leaves body null for non-2xx HTTP responses, so those report -2 with a
                // fixed message. A body that is present but not successful passes along its own
                // code and message.
                businessCallback.onError(response.body() == null ? -2 : response.body().getCode(), response.body() == null ? "加载失败" : response.body().getMessage());
            }
        }
    }

    @Override
    public void onFailure(Call<BaseResponse<Void>> call, Throwable t) {
        if (businessCallback != null) {
            businessCallback.onError(-1, "网络请求失败");
        }
    }
}
