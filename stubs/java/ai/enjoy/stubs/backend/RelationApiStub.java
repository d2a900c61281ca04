package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Backend stand-in for RelationApiService: the stage table of each relation line (the steps a
 * companion relation climbs) and of a child's growth.
 */
public class RelationApiStub implements ApiStub {

    static final String[][] LINES = {
            {"Romance", "ACQUAINTANCE", "FLIRTATIONSHIP", "SITUATIONSHIP", "COHABITATION", "MARRIAGE", "COPARENTING", "FOREVERSHIP"},
            {"ToxicRomance", "ACQUAINTANCE", "TOXIC_ROMANCE", "SITUATIONSHIP", "COHABITATION", "MARRIAGE", "FOREVERSHIP"},
            {"Friendship", "ACQUAINTANCE", "FRIEND", "CONFIDANT", "BESTIE", "ROOMIE", "CHOSEN_FAMILY"},
            {"Rivalry", "ACQUAINTANCE", "RIVAL", "ARCHRIVAL"},
    };
    static final String[] GROWTH = {"NEWBORN", "INFANT", "TODDLER", "KID", "TWEEN", "TEEN", "ADULT"};
    static final int SCORE_PER_LEVEL = 100;

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/relation/listStepAllIntimacySetting", request -> {
            request.requireUser();
            JsonObject table = new JsonObject();
            for (String[] line : LINES) {
                JsonArray steps = new JsonArray();
                for (int level = 1; level < line.length; level++) {
                    JsonObject step = step(level);
                    step.addProperty("stepType", line[level]);
                    step.addProperty("relationLine", line[0].equals("ToxicRomance") ? "TOXIC_ROMANCE" : line[0].toUpperCase());
                    steps.add(step);
                }
                table.add(line[0], steps);
            }
            JsonArray growth = new JsonArray();
            for (int level = 1; level <= GROWTH.length; level++) {
                JsonObject step = step(level);
                step.addProperty("growthStage", GROWTH[level - 1]);
                growth.add(step);
            }
            table.add("growthStage", growth);
            return table;
        });
    }

    private static JsonObject step(int level) {
        JsonObject step = new JsonObject();
        step.addProperty("level", level);
        step.addProperty("currentLevelScore", (level - 1) * SCORE_PER_LEVEL);
        step.addProperty("nextLevelScore", level * SCORE_PER_LEVEL);
        JsonArray range = new JsonArray();
        range.add((level - 1) * SCORE_PER_LEVEL);
        range.add(level * SCORE_PER_LEVEL - 1);
        step.add("levelRange", range);
        return step;
    }
}
