/*
 * Retrofit callback whose bodies are expected to be BaseResponse. A body with code 0 goes to
 * onResponseDo. A null response, a null or non-BaseResponse body, a non-zero code, or a transport
 * failure goes to onFailureDo, with a null Throwable in every case except the transport failure.
 * For a non-zero code with a message, that message is also shown as a toast.
 */
package ai.enjoy.net;

import ai.enjoy.net.response.BaseResponse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RemoteCallback<T> implements Callback<T> {
    private Context context;
    private Handler handler;

    public RemoteCallback(Context context) {
        this.context = context;
        // Bound to the main looper, so the toast in handleError is shown on the main thread
        // whichever thread runs onResponse.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A null response, or a body that is not a BaseResponse, is reported to onFailureDo with a
        // null Throwable.
        if (response == null || !(response.body() instanceof BaseResponse)) {
            onFailureDo(call, null);
            return;
        }
        if (handleError((BaseResponse) response.body())) {
            onFailureDo(call, null);
        } else {
            onResponseDo(call, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailureDo(call, t);
    }

    private boolean handleError(final BaseResponse response) {
        // 业务码非 0 视为失败，有 message 时在主线程提示
        if (response.code != 0) {
            if (response.message != null && !response.message.isEmpty()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, response.message, Toast.LENGTH_LONG).show();
                    }
                });
            }

            // The toast is only posted, so onFailureDo runs before it appears.
            return true;
        }

        return false;
    }

    public abstract void onFailureDo(Call<T> call, Throwable t);

    public abstract void onResponseDo(Call<T> call, Response<T> response);
}
