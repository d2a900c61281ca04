/*
 * Holds the in-memory routing settings read by MockInterceptor on each request: a mock base URL
 * with an on switch and a set of exact paths to send there, plus a host override base URL with its
 * own switch. Every string and the path set are normalised so they are never null, which lets
 * shouldMock and shouldOverrideHost call isEmpty without checks. MockConfigManager owns the single
 * live instance and mutates its path set directly.
 */
package ai.enjoy.net.mock;

import java.util.HashSet;
import java.util.Set;

public class MockConfig {
    private String mockBaseUrl;
    private boolean enabled;
    private String hostOverrideBaseUrl;
    private boolean hostOverrideEnabled;
    private Set<String> mockPaths;

    /**
     * Defaults leave both features off: empty URLs and an empty path set make both predicates
     * return false.
     */
    public MockConfig() {
        this.mockBaseUrl = "";
        this.enabled = false;
        this.hostOverrideBaseUrl = "";
        this.hostOverrideEnabled = false;
        this.mockPaths = new HashSet<>();
    }

    public MockConfig(String mockBaseUrl, boolean enabled,
                      String hostOverrideBaseUrl, boolean hostOverrideEnabled,
                      Set<String> mockPaths) {
        this.mockBaseUrl = mockBaseUrl != null ? mockBaseUrl : "";
        this.enabled = enabled;
        this.hostOverrideBaseUrl = hostOverrideBaseUrl != null ? hostOverrideBaseUrl : "";
        this.hostOverrideEnabled = hostOverrideEnabled;
        this.mockPaths = mockPaths != null ? mockPaths : new HashSet<>();
    }

    /**
     * All three must hold: enabled, a non-empty base URL, and at least one path; e.g. enabled with
     * base set but no paths gives false.
     */
    public boolean shouldMock(String path) {
        if (!enabled || mockBaseUrl.isEmpty() || mockPaths.isEmpty()) {
            return false;
        }
        // Exact string match against the request's encoded path, so "/userTeam/showTeamBriefInfo"
        // does not match with a trailing slash or a different letter case.
        return mockPaths.contains(path);
    }

    public boolean shouldOverrideHost() {
        // The switch alone is not enough; an empty override URL keeps the original host.
        return hostOverrideEnabled && !hostOverrideBaseUrl.isEmpty();
    }

    public String getMockBaseUrl() {
        return mockBaseUrl;
    }

    public void setMockBaseUrl(String mockBaseUrl) {
        this.mockBaseUrl = mockBaseUrl != null ? mockBaseUrl : "";
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getHostOverrideBaseUrl() {
        return hostOverrideBaseUrl;
    }

    public void setHostOverrideBaseUrl(String hostOverrideBaseUrl) {
        this.hostOverrideBaseUrl = hostOverrideBaseUrl != null ? hostOverrideBaseUrl : "";
    }

    public boolean isHostOverrideEnabled() {
        return hostOverrideEnabled;
    }

    public void setHostOverrideEnabled(boolean hostOverrideEnabled) {
        this.hostOverrideEnabled = hostOverrideEnabled;
    }

    public Set<String> getMockPaths() {
        // Returns the live set, not a copy; MockConfigManager adds and removes paths through it.
        return mockPaths;
    }

    public void setMockPaths(Set<String> mockPaths) {
        this.mockPaths = mockPaths != null ? mockPaths : new HashSet<>();
    }
}
