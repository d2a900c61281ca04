/*
 * Coordinates native team features: it turns chat button taps into recruit navigation or toasts,
 * fans out events after a recruit result, caches the user's current team, and opens a one-to-one
 * or group conversation for a team. The current team is a process-wide cache guarded by
 * CURRENT_TEAM_LOCK. fetchCurrentTeam queues callbacks and starts at most one load at a time; a
 * load fetches the brief team list, then the detail of the first team, and the dispatch methods
 * hand the result to the queued callbacks. A version counter, bumped by invalidateCurrentTeam,
 * makes the results of older loads be dropped. Group conversations run a chain of async steps
 * (init group, refresh wait, list live groups, invite, launch) under a global loading indicator
 * that is hidden when a step fails.
 */
package ai.enjoy.business.team;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.FromSourceInfo;
import ai.enjoy.business.chat.groupchat.initpage.GroupChatInitRepository;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonModel;
import ai.enjoy.business.event.CharacterCardInfoChangeEventResolver;
import ai.enjoy.business.event.ChatActionButtonRefreshEventResolver;
import ai.enjoy.business.event.ChatTeamRecruitResultEventResolver;
import ai.enjoy.business.event.PlaceCompanionsLocalRefreshEventResolver;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.companion.LiveGroupReqVO;
import ai.enjoy.net.api.conversation.ChatRoleEnum;
import ai.enjoy.net.api.cultivation.GroupApiService;
import ai.enjoy.net.api.cultivation.LiveGroupVO;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityReqVO;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityRespVO;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;
import ai.enjoy.net.api.interactivity.InteractivityTypeEnum;
import ai.enjoy.net.api.user.UserTypeGroupEnum;
import ai.enjoy.net.api.user_team.UserTeamApiService;
import ai.enjoy.net.api.user_team.UserTeamBriefInfoVO;
import ai.enjoy.net.api.user_team.UserTeamBriefListRespVO;
import ai.enjoy.net.api.user_team.UserTeamDetailInfoVO;
import ai.enjoy.net.api.user_team.UserTeamMemberInfoVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DeviceTerritoryUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public final class TeamNativeCoordinator {

    /**
     * Source tag and keys of the argument map passed to the /flutter/team/create route in
     * openRecruitFromChat.
     */
    private static final String SOURCE_CHAT = "chat";
    private static final String ARG_RECRUIT_MEMBER_USER_ID = "recruitMemberUserId";
    private static final String ARG_COMPANION_NAME = "companionName";
    private static final String ARG_COMPANION_AVATAR = "companionAvatar";
    private static final String ARG_SOURCE = "source";

    /**
     * Used by isCompanionInCurrentTeam, which reports false both for a missing id and for a load
     * error.
     */
    public interface TeamMemberCallback {
        void onResult(boolean isInTeam);
    }

    /**
     * Guards the four current-team fields and the callback queue below; every read and write of
     * them happens inside synchronized blocks on this lock.
     */
    private static final Object CURRENT_TEAM_LOCK = new Object();
    /**
     * Null after a successful load means the user has no team, so currentTeamLoaded, not
     * currentTeam, tells a cached result apart from no result.
     */
    private static UserTeamDetailInfoVO currentTeam = null;
    private static boolean currentTeamLoaded = false;
    /**
     * True while a load is in flight, so concurrent fetches join the callback queue instead of
     * sending another request.
     */
    private static boolean currentTeamLoading = false;
    private static final List<DataCallback<UserTeamDetailInfoVO>> currentTeamCallbacks = new ArrayList<>();
    /**
     * Load generation. Each load captures this value when it starts and dispatches only if the
     * value still matches, so invalidation discards answers to older requests.
     */
    private static long currentTeamRequestVersion = 0;

    private TeamNativeCoordinator() {
    }

    /**
     * Returns true when the tap was a team button handled here. VALID_TEAMS shows the unavailable
     * toast when the model gives error text, and otherwise opens recruiting. TEAMS only tries the
     * toast and returns true even when no toast appears. Other types return false so the caller
     * can handle them.
     */
    public static boolean handleRecruitInteraction(Activity activity, ChatInfoProvider provider, ChatBottomButtonModel buttonModel) {
        if (buttonModel == null || buttonModel.getType() == null) {
            return false;
        }

        if (buttonModel.getType() == ChatInteractiveType.VALID_TEAMS) {
            if (showRecruitUnavailableToast(activity, provider, buttonModel)) {
                return true;
            }
            openRecruitFromChat(activity, provider);
            return true;
        }

        if (buttonModel.getType() == ChatInteractiveType.TEAMS) {
            showRecruitUnavailableToast(activity, provider, buttonModel);
            return true;
        }

        return false;
    }

    /**
     * Opens the Flutter team-creation route with the chat target preselected. Nothing happens
     * without an activity, a provider and a target user id; the name and avatar may be null in the
     * map.
     */
    public static void openRecruitFromChat(Activity activity, ChatInfoProvider chatInfoProvider) {
        if (activity == null || chatInfoProvider == null) {
            return;
        }
        Long memberUserId = chatInfoProvider.targetUserId();
        if (memberUserId == null) {
            return;
        }

        Map<String, Object> arguments = new HashMap<>();
        arguments.put(ARG_RECRUIT_MEMBER_USER_ID, memberUserId);
        arguments.put(ARG_COMPANION_NAME, chatInfoProvider.targetUserName());
        arguments.put(ARG_COMPANION_AVATAR, chatInfoProvider.targetUserAvatar());
        arguments.put(ARG_SOURCE, SOURCE_CHAT);
        RouterNav.launchFlutterActivity(activity, "/flutter/team/create", arguments);
    }

    /**
     * Drops the cached team before posting, so a listener that fetches the team in response loads
     * fresh membership instead of the stale cache. Events then go to the character card, place
     * companions, chat action button and chat recruit result, in that order. A null companionId
     * posts nothing, even when success is true.
     */
    public static void notifyRecruitResultFromChat(Long companionId, Boolean success, String teamName) {
        if (companionId == null) {
            return;
        }
        invalidateCurrentTeam();
        CharacterCardInfoChangeEventResolver.postTeamMemberChange(companionId);
        PlaceCompanionsLocalRefreshEventResolver.postRefreshTeamMember();
        ChatActionButtonRefreshEventResolver.post(companionId);
        ChatTeamRecruitResultEventResolver.post(companionId, success, teamName);
    }

    /**
     * Reuses the cached team when one is loaded (force is false), so the answer can be stale until
     * invalidateCurrentTeam runs. With a cache hit, the callback runs synchronously on the calling
     * thread; otherwise it runs later from the network callback.
     */
    public static void isCompanionInCurrentTeam(Long companionUserId, TeamMemberCallback callback) {
        if (companionUserId == null) {
            callback.onResult(false);
            return;
        }
        fetchCurrentTeam(false, new DataCallback<UserTeamDetailInfoVO>() {
            @Override
            public void onSuccess(UserTeamDetailInfoVO teamDetail) {
                callback.onResult(companionExistInTeam(companionUserId, teamDetail));
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onResult(false);
            }
        });
    }

    /**
     * Queued callbacks are discarded without being called. Bumping the version makes an in-flight
     * load's eventual result be ignored, and resetting currentTeamLoading lets the next fetch
     * start a new request right away.
     */
    public static void invalidateCurrentTeam() {
        synchronized (CURRENT_TEAM_LOCK) {
            currentTeam = null;
            currentTeamLoaded = false;
            currentTeamLoading = false;
            currentTeamCallbacks.clear();
            currentTeamRequestVersion++;
        }
    }

    /**
     * Serves the cache when it is loaded and force is false, calling the callback while the lock
     * is held. Otherwise the callback joins the queue, and a new load starts with the current
     * version only if none is running. With force true during an in-flight load, no new request
     * starts and the caller gets that load's result. Example: three fetches before the first
     * response queue three callbacks and send one request.
     */
    public static void fetchCurrentTeam(boolean force, DataCallback<UserTeamDetailInfoVO> callback) {
        long requestVersion;
        synchronized (CURRENT_TEAM_LOCK) {
            if (currentTeamLoaded && !force) {
                if (callback != null) {
                    callback.onSuccess(currentTeam);
                }
                return;
            }
            if (callback != null) {
                currentTeamCallbacks.add(callback);
            }
            if (currentTeamLoading) {
                return;
            }
            currentTeamLoading = true;
            requestVersion = currentTeamRequestVersion;
        }

        // Runs outside the lock so the request setup does not hold CURRENT_TEAM_LOCK.
        loadTeamListForCurrentTeam(requestVersion);
    }

    private static void loadTeamListForCurrentTeam(long requestVersion) {
        String deviceTerritory = DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance());
        UserTeamApiService userTeamApiService = RetrofitAPIManager.getInstance().provideClientApi(UserTeamApiService.class);
        // The success path lives in the overridden onResponseDo; the inner DataCallback's
        // onSuccess does nothing, and its onError fails the waiting queue for this version.
        userTeamApiService.showTeamBriefInfo(deviceTerritory).enqueue(new CommonCallback<BaseResponse<UserTeamBriefListRespVO>, UserTeamBriefListRespVO>(new DataCallback<UserTeamBriefListRespVO>() {
            @Override
            public void onSuccess(UserTeamBriefListRespVO teamBriefList) {
            }

            @Override
            public void onError(int errorCode, String message) {
                dispatchCurrentTeamError(requestVersion, errorCode, message);
            }
        }) {
            @Override
            public void onResponseDo(Call<BaseResponse<UserTeamBriefListRespVO>> call, Response<BaseResponse<UserTeamBriefListRespVO>> response, UserTeamBriefListRespVO teamBriefList) {
                // Having no team counts as a successful load of null, so callers get a cached
                // no-team answer instead of an error. When teams exist, only the first one's
                // detail is fetched.
                Long teamId = firstTeamId(teamBriefList);
                if (teamId == null) {
                    dispatchCurrentTeamSuccess(requestVersion, null);
                    return;
                }
                loadCurrentTeamDetail(requestVersion, teamId);
            }
        });
    }

    /**
     * Returns null for a null response, a null or empty list, a null first entry, or a first entry
     * without an id; only index 0 is examined.
     */
    private static Long firstTeamId(UserTeamBriefListRespVO teamBriefList) {
        List<UserTeamBriefInfoVO> teams = teamBriefList == null ? null : teamBriefList.getTeams();
        if (teams == null || teams.isEmpty()) {
            return null;
        }
        UserTeamBriefInfoVO firstTeam = teams.get(0);
        return firstTeam == null ? null : firstTeam.getTeamId();
    }

    /**
     * Second step of a load. It carries the same requestVersion, so its result can still be
     * discarded after an invalidation.
     */
    private static void loadCurrentTeamDetail(long requestVersion, Long teamId) {
        UserTeamApiService userTeamApiService = RetrofitAPIManager.getInstance().provideClientApi(UserTeamApiService.class);
        userTeamApiService.showTeamDetailInfo(teamId).enqueue(new CommonCallback<BaseResponse<UserTeamDetailInfoVO>, UserTeamDetailInfoVO>(new DataCallback<UserTeamDetailInfoVO>() {
            @Override
            public void onSuccess(UserTeamDetailInfoVO teamDetail) {
            }

            @Override
            public void onError(int errorCode, String message) {
                dispatchCurrentTeamError(requestVersion, errorCode, message);
            }
        }) {
            @Override
            public void onResponseDo(Call<BaseResponse<UserTeamDetailInfoVO>> call, Response<BaseResponse<UserTeamDetailInfoVO>> response, UserTeamDetailInfoVO teamDetail) {
                dispatchCurrentTeamSuccess(requestVersion, teamDetail);
            }
        });
    }

    /**
     * Ignores stale versions. Otherwise it caches the detail, marks it loaded, and copies then
     * clears the queue inside the lock. Callbacks run from the copy after the lock is released, so
     * a callback that fetches again or invalidates does not change the list being iterated.
     */
    private static void dispatchCurrentTeamSuccess(long requestVersion, UserTeamDetailInfoVO teamDetail) {
        List<DataCallback<UserTeamDetailInfoVO>> callbacksToNotify;
        synchronized (CURRENT_TEAM_LOCK) {
            if (requestVersion != currentTeamRequestVersion) {
                return;
            }
            currentTeam = teamDetail;
            currentTeamLoaded = true;
            currentTeamLoading = false;
            callbacksToNotify = new ArrayList<>(currentTeamCallbacks);
            currentTeamCallbacks.clear();
        }
        for (DataCallback<UserTeamDetailInfoVO> callback : callbacksToNotify) {
            callback.onSuccess(teamDetail);
        }
    }

    /**
     * Unlike success, this leaves currentTeamLoaded and currentTeam unchanged. After a first-load
     * error, the next fetch starts a new request; after a failed forced reload, a previously
     * loaded team stays cached.
     */
    private static void dispatchCurrentTeamError(long requestVersion, int errorCode, String message) {
        List<DataCallback<UserTeamDetailInfoVO>> callbacksToNotify;
        synchronized (CURRENT_TEAM_LOCK) {
            if (requestVersion != currentTeamRequestVersion) {
                return;
            }
            currentTeamLoading = false;
            callbacksToNotify = new ArrayList<>(currentTeamCallbacks);
            currentTeamCallbacks.clear();
        }
        for (DataCallback<UserTeamDetailInfoVO> callback : callbacksToNotify) {
            callback.onError(errorCode, message);
        }
    }

    /**
     * Compares boxed Longs with equals, so ids match by value. A null team, a null or empty member
     * list, and null member entries all yield false.
     */
    private static boolean companionExistInTeam(Long companionUserId, UserTeamDetailInfoVO teamDetail) {
        List<UserTeamMemberInfoVO> members = teamDetail == null ? null : teamDetail.getMembers();
        if (members == null || members.isEmpty()) {
            return false;
        }
        for (UserTeamMemberInfoVO member : members) {
            if (member != null && companionUserId.equals(member.getMemberUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when a toast was shown. The button model supplies the text, and an empty
     * text is what lets handleRecruitInteraction go on to open recruiting. A missing provider or
     * name is passed as an empty string.
     */
    public static boolean showRecruitUnavailableToast(Activity activity, ChatInfoProvider chatInfoProvider, ChatBottomButtonModel buttonModel) {
        if (activity == null || buttonModel == null) {
            return false;
        }
        String targetUserName = chatInfoProvider == null ? "" : chatInfoProvider.targetUserName();
        String toastText = buttonModel.getTeamErrorTipText(activity, targetUserName != null ? targetUserName : "");
        if (TextUtils.isEmpty(toastText)) {
            return false;
        }
        EToast.showCustom(activity, toastText, 1);
        return true;
    }

    /**
     * Handles only the destination "team", which puts tabName "teams" into the caller's map, so
     * that map must be non-null and mutable. Other destinations leave the map untouched and return
     * false.
     */
    public static boolean applyCreationStudioTeamDestination(String destination, Map<String, Object> arguments) {
        if (!"team".equals(destination)) {
            return false;
        }
        arguments.put("tabName", "teams");
        return true;
    }

    /**
     * Needs an activity, a non-empty member list and a positive main house id, and otherwise
     * returns silently. A single member opens the home place directly; two or more go through the
     * async group setup.
     */
    public static void openTeamConversation(Activity activity, List<Long> memberUserIds) {
        if (activity == null || memberUserIds == null || memberUserIds.isEmpty()) {
            return;
        }
        Long userLocationId = BusinessDataCacheManager.getInstance().getMainHouseId();
        if (userLocationId == null || userLocationId <= 0) {
            return;
        }

        if (memberUserIds.size() == 1) {
            RouterNav.launchPlaceActivity(activity, PlaceTypeEnum.HOME, null, userLocationId, memberUserIds, memberUserIds, null);
        } else {
            startTeamGroupConversation(activity, userLocationId, memberUserIds);
        }
    }

    /**
     * The first member seeds the group through initGroup, and the rest go to refreshWait; for
     * members [1, 2, 3], initGroup gets [1] and refreshWait gets [2, 3]. subList is a view of
     * memberUserIds, so that list must not be structurally changed while the chain runs.
     */
    private static void startTeamGroupConversation(Activity activity, Long userLocationId, List<Long> memberUserIds) {
        Long firstCompanionUserId = memberUserIds.get(0);
        List<Long> interactivityCompanionUserIds = memberUserIds.subList(1, memberUserIds.size());
        // Loading stays shown across the whole chain, and each failure branch below hides it
        // before stopping.
        GlobalLoadingHelper.showLoading(activity, true, false);

        initTeamGroup(userLocationId, firstCompanionUserId, new DataCallback<UserStartSocialInteractivityRespVO>() {
            @Override
            public void onSuccess(UserStartSocialInteractivityRespVO group) {
                refreshTeamGroupWait(group, interactivityCompanionUserIds, new DataCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean waitRefreshed) {
                        // A false or null refresh result counts as failure and ends the chain.
                        if (!Boolean.TRUE.equals(waitRefreshed)) {
                            GlobalLoadingHelper.hideLoading();
                            return;
                        }
                        GroupChatInitRepository.listLiveGroup(new DataCallback<List<LiveGroupVO>>() {
                            @Override
                            public void onSuccess(List<LiveGroupVO> liveGroupList) {
                                // Stores the fetched list in the shared cache before the invite
                                // step begins.
                                BusinessDataCacheManager.getInstance().setLiveGroupList(liveGroupList);
                                inviteTeamGroupCompanions(activity, userLocationId, memberUserIds, group);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                GlobalLoadingHelper.hideLoading();
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        GlobalLoadingHelper.hideLoading();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                GlobalLoadingHelper.hideLoading();
            }
        });
    }

    /**
     * Starts a live-group interactivity at the user's home with only targetUserId as the
     * companion; later steps use the interactivity and group ids from the response.
     */
    private static void initTeamGroup(Long userLocationId, Long targetUserId, DataCallback<UserStartSocialInteractivityRespVO> callback) {
        UserStartSocialInteractivityReqVO reqVO = new UserStartSocialInteractivityReqVO();
        reqVO.setUserLocationId(userLocationId);
        reqVO.setTerritory(DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()));
        reqVO.setChatRole(ChatRoleEnum.ASSISTANT);
        reqVO.setLocationType(LocationTypeEnum.MyHome);
        reqVO.setCompanionUserIds(java.util.Collections.singletonList(targetUserId));
        reqVO.setScene(InteractivitySceneEnum.normal);
        reqVO.setInteractivityType(InteractivityTypeEnum.LIVE_GROUP);

        GroupApiService groupApiService = RetrofitAPIManager.getInstance().provideClientApi(GroupApiService.class);
        // The caller's callback is also handed to CommonCallback, and the override here forwards a
        // successful body to that callback's onSuccess.
        groupApiService.initGroup(reqVO).enqueue(new CommonCallback<BaseResponse<UserStartSocialInteractivityRespVO>, UserStartSocialInteractivityRespVO>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<UserStartSocialInteractivityRespVO>> call, Response<BaseResponse<UserStartSocialInteractivityRespVO>> response, UserStartSocialInteractivityRespVO group) {
                callback.onSuccess(group);
            }
        });
    }

    /**
     * Fails with an error code before sending any request when the group has no positive
     * interactivity id, and the caller then hides loading. Only companions are added; both user-id
     * lists are sent empty.
     */
    private static void refreshTeamGroupWait(UserStartSocialInteractivityRespVO group, List<Long> companionUserIds, DataCallback<Boolean> callback) {
        Long userInteractivityId = group.getUserInteractivityId();
        if (userInteractivityId == null || userInteractivityId <= 0) {
            callback.onError(-10005, "userInteractivityId is null");
            return;
        }
        LiveGroupReqVO liveGroupReqVO = new LiveGroupReqVO();
        liveGroupReqVO.setUserInteractivityId(userInteractivityId);
        liveGroupReqVO.setUserType(UserTypeGroupEnum.COMPANION);
        liveGroupReqVO.setCompanionUserIds(companionUserIds);
        liveGroupReqVO.setNormalUserIds(Collections.emptyList());
        liveGroupReqVO.setForceJoinNormalUserIds(Collections.emptyList());
        GroupChatInitRepository.refreshWait(liveGroupReqVO, callback);
    }

    /**
     * Loading is hidden as soon as the invite answers, before launching. A false or null invite
     * result stops without navigation.
     */
    private static void inviteTeamGroupCompanions(Activity activity, Long userLocationId, List<Long> memberUserIds, UserStartSocialInteractivityRespVO group) {
        Long userInteractivityId = group.getUserInteractivityId();
        if (userInteractivityId == null || userInteractivityId <= 0) {
            GlobalLoadingHelper.hideLoading();
            return;
        }
        GroupChatInitRepository.inviteCompanion(userInteractivityId, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean invited) {
                GlobalLoadingHelper.hideLoading();
                if (!Boolean.TRUE.equals(invited)) {
                    return;
                }
                launchTeamGroupHome(activity, userLocationId, memberUserIds, group);
            }

            @Override
            public void onError(int errorCode, String message) {
                GlobalLoadingHelper.hideLoading();
            }
        });
    }

    /**
     * Checks both ids again, since the launch needs them; invalid ids return silently, and loading
     * is already hidden by then. The first member is recorded as the invite source in the
     * FromSourceInfo.
     */
    private static void launchTeamGroupHome(Activity activity, Long userLocationId, List<Long> memberUserIds, UserStartSocialInteractivityRespVO group) {
        Long groupId = group.getGroupId();
        Long userInteractivityId = group.getUserInteractivityId();
        if (groupId == null || groupId <= 0 || userInteractivityId == null || userInteractivityId <= 0) {
            return;
        }

        FromSourceInfo fromSourceInfo = new FromSourceInfo(memberUserIds.get(0), FromSourceInfo.SourceType.INVITE, false);
        fromSourceInfo.setGroupId(groupId);
        fromSourceInfo.setUserInteractivityId(userInteractivityId);
        RouterNav.launchPlaceActivity(activity, PlaceTypeEnum.HOME, null, userLocationId, 0L, memberUserIds, memberUserIds, fromSourceInfo, null);
    }
}
