package ai.enjoy.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in for UserTeamApiService: each user's teams (TEAMS, in UserTeamDetailInfoVO's
 * fields; the team-creation page lives in the Flutter module, so a user starts with none), listed
 * briefly or one in detail, with the limits the team pages show.
 */
public class UserTeamApiStub implements ApiStub {

    static final int TEAM_MAX_LIMIT = 3;
    static final int TEAM_MAX_MEMBER_LIMIT = 5;

    /** user id -> the user's teams. */
    public static final Map<Long, List<JsonObject>> TEAMS = new ConcurrentHashMap<>();

    static List<JsonObject> teams(long userId) {
        return TEAMS.computeIfAbsent(userId, id -> new CopyOnWriteArrayList<>());
    }

    @Override
    public void register(BackendStub backend) {
        backend.route("GET", "/userTeam/showTeamBriefInfo", request -> {
            JsonArray list = new JsonArray();
            for (JsonObject team : teams(request.requireUser())) {
                JsonObject brief = new JsonObject();
                for (String field : new String[]{"teamId", "teamName", "teamMission", "teamTask", "members"}) {
                    brief.add(field, team.get(field));
                }
                list.add(brief);
            }
            JsonObject result = new JsonObject();
            result.addProperty("teamMaxLimit", TEAM_MAX_LIMIT);
            result.addProperty("teamMaxMemberLimit", TEAM_MAX_MEMBER_LIMIT);
            result.add("teams", list);
            return result;
        });
        backend.route("GET", "/userTeam/showTeamDetailInfo", request -> {
            long teamId = request.queryLong("teamId", -1);
            for (JsonObject team : teams(request.requireUser())) {
                if (team.get("teamId").getAsLong() == teamId) {
                    JsonObject detail = team.deepCopy();
                    detail.addProperty("teamMaxLimit", TEAM_MAX_LIMIT);
                    detail.addProperty("teamMaxMemberLimit", TEAM_MAX_MEMBER_LIMIT);
                    return detail;
                }
            }
            throw new BackendStub.ApiError(404, "no such team: " + teamId);
        });
    }
}
