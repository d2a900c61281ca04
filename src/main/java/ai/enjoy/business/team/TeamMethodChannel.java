/*
 * Bridges the Flutter team channel to TeamNativeCoordinator. The constructor registers this object
 * as the channel's handler, and onMethodCall sends openTeamConversation and
 * notifyTeamRecruitResult to the coordinator after pulling typed values out of the argument map.
 * Each parse helper returns null instead of throwing when the arguments are not a map or a value
 * has the wrong type, so the coordinator receives nulls for bad input. Both known methods reply
 * success with null once the coordinator call returns, and unknown methods reply not implemented.
 */
package ai.enjoy.business.team;

import ai.enjoy.mgr.ActivityLifecycleManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeamMethodChannel implements MethodChannel.MethodCallHandler {

    public static final String CHANNEL_NAME = "ai.enjoy/team";
    private static final String METHOD_OPEN_TEAM_CONVERSATION = "openTeamConversation";
    private static final String METHOD_NOTIFY_TEAM_RECRUIT_RESULT = "notifyTeamRecruitResult";
    private static final String ARG_MEMBER_USER_IDS = "memberUserIds";
    private static final String ARG_COMPANION_ID = "companionId";
    private static final String ARG_SUCCESS = "success";
    private static final String ARG_TEAM_NAME = "teamName";

    private final MethodChannel methodChannel;

    public TeamMethodChannel(MethodChannel methodChannel) {
        this.methodChannel = methodChannel;
        // Registering here means calls start reaching onMethodCall as soon as construction
        // finishes.
        this.methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        if (METHOD_OPEN_TEAM_CONVERSATION.equals(methodCall.method)) {
            TeamNativeCoordinator.openTeamConversation(
                    ActivityLifecycleManager.getInstance().getCurrentActivity(),
                    parseMemberUserIds(methodCall.arguments)
            );
            // The reply does not wait for the navigation or network work the coordinator starts;
            // it only confirms that the call was handed over.
            result.success(null);
            return;
        }
        if (METHOD_NOTIFY_TEAM_RECRUIT_RESULT.equals(methodCall.method)) {
            TeamNativeCoordinator.notifyRecruitResultFromChat(
                    parseLongArgument(methodCall.arguments, ARG_COMPANION_ID),
                    parseBooleanArgument(methodCall.arguments, ARG_SUCCESS),
                    parseStringArgument(methodCall.arguments, ARG_TEAM_NAME)
            );
            result.success(null);
            return;
        }
        result.notImplemented();
    }

    /**
     * Accepts Integer as well as Long because the Flutter standard codec sends small ints as
     * Integer and larger ones as Long; for example, 42 arrives as Integer and becomes 42L. Any
     * other type, or a missing key, gives null.
     */
    private Long parseLongArgument(Object arguments, String key) {
        if (!(arguments instanceof Map)) {
            return null;
        }
        Object value = ((Map<?, ?>) arguments).get(key);
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof Long) {
            return (Long) value;
        }
        return null;
    }

    private Boolean parseBooleanArgument(Object arguments, String key) {
        if (!(arguments instanceof Map)) {
            return null;
        }
        Object value = ((Map<?, ?>) arguments).get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return null;
    }

    private String parseStringArgument(Object arguments, String key) {
        if (!(arguments instanceof Map)) {
            return null;
        }
        Object value = ((Map<?, ?>) arguments).get(key);
        if (value instanceof String) {
            return (String) value;
        }
        return null;
    }

    /**
     * Items that are neither Integer nor Long are dropped, so [5, "x", 7] yields [5L, 7L]. An
     * empty or all-invalid list yields an empty list, which openTeamConversation then ignores.
     */
    private List<Long> parseMemberUserIds(Object arguments) {
        if (!(arguments instanceof Map)) {
            return null;
        }
        Object rawValue = ((Map<?, ?>) arguments).get(ARG_MEMBER_USER_IDS);
        if (!(rawValue instanceof List<?>)) {
            return null;
        }
        List<Long> memberUserIds = new ArrayList<>();
        for (Object item : (List<?>) rawValue) {
            if (item instanceof Integer) {
                memberUserIds.add(((Integer) item).longValue());
            } else if (item instanceof Long) {
                memberUserIds.add((Long) item);
            }
        }
        return memberUserIds;
    }
}
