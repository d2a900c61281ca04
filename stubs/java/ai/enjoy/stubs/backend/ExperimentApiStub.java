package ai.enjoy.stubs.backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in for ExperimentApiService: each feature asked for gets the variant set for it in
 * VARIANTS; a feature without one is left out, so the client keeps its default.
 */
public class ExperimentApiStub implements ApiStub {

    public static final Map<String, String> VARIANTS = new ConcurrentHashMap<>();

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/experiment/list", request -> {
            request.requireUser();
            Map<String, String> assigned = new LinkedHashMap<>();
            String ids = request.query("featureIds");
            for (String id : ids == null ? new String[0] : ids.split(",")) {
                String variant = VARIANTS.get(id.trim());
                if (variant != null) {
                    assigned.put(id.trim(), variant);
                }
            }
            return assigned;
        });
    }
}
