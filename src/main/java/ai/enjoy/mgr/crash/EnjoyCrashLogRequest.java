package ai.enjoy.mgr.crash;

/**
 * The crash-log upload body (EnjoyCrashLogsApi), also the JSON kept on disk by EnjoyCrashStorage
 * until the upload succeeds. Filled by EnjoyCrashPayloadFactory.
 */
class EnjoyCrashLogRequest {

    private String deviceOs;
    private String deviceType;
    private String appVersion;
    private String appname;
    private String environment;
    private String errorType;
    private String exceptionInfo;
    private String userId;

    void setDeviceOs(String deviceOs) { this.deviceOs = deviceOs; }
    void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    void setAppname(String appname) { this.appname = appname; }
    void setEnvironment(String environment) { this.environment = environment; }
    void setErrorType(String errorType) { this.errorType = errorType; }
    void setExceptionInfo(String exceptionInfo) { this.exceptionInfo = exceptionInfo; }
    String getUserId() { return userId; }
    void setUserId(String userId) { this.userId = userId; }
}
