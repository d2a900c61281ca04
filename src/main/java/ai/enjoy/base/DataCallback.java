/*
 * Callback pair that reports either the loaded data or an error code with its message.
 */
package ai.enjoy.base;

public interface DataCallback<T> {
    /**
     * 请求数据成功回调
     */
    void onSuccess(T data);

    /**
     * 请求数据失败回调
     */
    void onError(int errorCode, String errorMsg);
}
