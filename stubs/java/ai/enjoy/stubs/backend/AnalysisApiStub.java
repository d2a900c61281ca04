package ai.enjoy.stubs.backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in for AnalysisApiService: keeps each user's reported attribution; a user who came
 * through a network other than organic counts as an ads user.
 */
public class AnalysisApiStub implements ApiStub {

    public static final Map<Long, JsonObject> ATTRIBUTIONS = new ConcurrentHashMap<>();

    @Override
    public void register(BackendStub backend) {
        backend.route("POST", "/adjust/attribution/report", request -> {
            JsonObject report = request.json();
            ATTRIBUTIONS.put(request.requireUser(), report);
            String network = report.has("network") && !report.get("network").isJsonNull() ? report.get("network").getAsString() : "Organic";
            JsonObject resp = new JsonObject();
            resp.addProperty("adsUser", !"Organic".equalsIgnoreCase(network));
            return resp;
        });
    }
}
