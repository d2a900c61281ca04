package ai.enjoy.net.api.common;

/**
 * Whether an uploaded photo shows a usable face; errorMsg says why not.
 */
public class FaceDetectResultVO {
    private Boolean result;
    private String errorMsg;

    public Boolean getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
