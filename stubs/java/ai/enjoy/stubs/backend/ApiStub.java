package ai.enjoy.stubs.backend;

/**
 * The backend stand-in's endpoints of one of the app's *ApiService interfaces.
 */
public interface ApiStub {
    void register(BackendStub backend);
}
