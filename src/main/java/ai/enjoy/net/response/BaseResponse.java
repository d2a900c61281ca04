package ai.enjoy.net.response;

/**
 * The backend's envelope {code, message, data}; code 0 is success.
 */
public class BaseResponse<T> {

    public int code;
    public String message;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
