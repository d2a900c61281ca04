/*
 * Adapts a Retrofit callback for bodies wrapped in BaseResponse. A successful body with non-null
 * data goes to the subclass's onResponseDo. Every other outcome goes to the DataCallback's
 * onError: -1 for a transport failure, -2 for a missing body, -3 for null data, or the server's
 * own code and message when isSuccess is false.
 */
package ai.enjoy.net;

import ai.enjoy.base.DataCallback;
import ai.enjoy.net.response.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class CommonCallback<T extends BaseResponse<K>, K> implements Callback<T> {
    /**
     * May be null; each error path checks it, and the success path never uses it.
     */
    DataCallback businessCallback;

    public CommonCallback(DataCallback businessCallback) {
        this.businessCallback = businessCallback;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.body() == null || !response.body().isSuccess()) {
            if (businessCallback != null) {
                businessCallback.onError(response.body() == null ? -2 : response.body().getCode(), response.body() == null ? "response failed" : response.body().getMessage());
            }
            return;
        }

        K data = response.body().getData();
        if (data != null) {
            onResponseDo(call, response, data);
        } else {
            if (businessCallback != null) {
                businessCallback.onError(-3, "data is null");
            }
        }
    }

    public abstract void onResponseDo(Call<T> call, Response<T> response, K data);

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (businessCallback != null) {
            businessCallback.onError(-1, "Network Error");
        }
    }
}
