package ai.enjoy.net.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Set;

import okhttp3.HttpUrl;

/**
 * MockInterceptor.resolveUrl, the routing the debug build's mock settings give: a listed path goes
 * to the mock server under its base path with the query kept, any other path to the host override,
 * and everything stays put when neither applies.
 */
public class MockInterceptorTest {

    private static final HttpUrl URL = HttpUrl.get("https://api.release-server.example/userTeam/showTeamDetailInfo?teamId=7&teamId=8");

    @Test
    public void mockWinsOverHostOverrideAndKeepsTheQuery() {
        MockConfig config = new MockConfig("http://mock.local:8080/mock", true, "https://other.example/", true,
                Set.of("/userTeam/showTeamDetailInfo"));
        assertEquals("http://mock.local:8080/mock/userTeam/showTeamDetailInfo?teamId=7&teamId=8",
                MockInterceptor.resolveUrl(URL, config).toString());
    }

    @Test
    public void unlistedPathGoesToTheHostOverrideOrStays() {
        MockConfig config = new MockConfig("http://mock.local/", true, "https://other.example", true, Set.of("/rights/user"));
        assertEquals("https://other.example/userTeam/showTeamDetailInfo?teamId=7&teamId=8",
                MockInterceptor.resolveUrl(URL, config).toString());
        config.setHostOverrideEnabled(false);
        assertEquals(URL, MockInterceptor.resolveUrl(URL, config));
    }

    @Test
    public void unparsableBaseGivesNull() {
        MockConfig config = new MockConfig("not a url", true, "", false, Set.of("/userTeam/showTeamDetailInfo"));
        assertNull(MockInterceptor.resolveUrl(URL, config));
    }
}
