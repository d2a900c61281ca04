/*
 * Handles live group membership through GroupApiService requests sent with Retrofit, and reports
 * each outcome through a DataCallback. The live group list is fetched by GroupChatInitRepository
 * and written to BusinessDataCacheManager before the caller's callback runs, which lets
 * checkGroupValid look a group up by id right after a refresh. The join calls, by group id or by
 * share content, turn a false or missing result into an error message, a toast and an onError
 * call. Upgrading a private chat to a group chains three requests: initGroup, then refreshWait,
 * then inviteCompanion, each starting only after the previous one succeeds.
 */
package ai.enjoy.business.chat.groupchat;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.groupchat.initpage.GroupChatInitRepository;
import ai.enjoy.business.chat.widget.reality.invite.RealityInviteMessageModel;
import ai.enjoy.business.chat.widget.rightstoast.RightsToast;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.notification.INGroupType;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.companion.BizResultVO;
import ai.enjoy.net.api.companion.ForceUserJoinReqVO;
import ai.enjoy.net.api.companion.LiveGroupReqVO;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.companion.UserJoinGroupReqVO;
import ai.enjoy.net.api.conversation.ChatRoleEnum;
import ai.enjoy.net.api.cultivation.GroupApiService;
import ai.enjoy.net.api.cultivation.LiveGroupUserInfo;
import ai.enjoy.net.api.cultivation.LiveGroupVO;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityReqVO;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityRespVO;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;
import ai.enjoy.net.api.interactivity.InteractivityTypeEnum;
import ai.enjoy.net.api.user.UserTypeGroupEnum;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.CommonUtil;
import ai.enjoy.utils.DeviceTerritoryUtil;
import ai.enjoy.widgets.EToast;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvishew.xlog.XLog;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * <p>
 * 群沟通+直播群管理类
 * </p>
 */
public class GroupChatManager {

    private static final String TAG = "GroupChatManager";

    /**
     * Holder class: the JVM creates INSTANCE once, when getInstance first touches SingletonLoader.
     */
    private static class SingletonLoader {
        private static final GroupChatManager INSTANCE = new GroupChatManager();
    }

    public static GroupChatManager getInstance() {
        return SingletonLoader.INSTANCE;
    }

    /**
     * A group is valid when its id appears in the freshly fetched list. If the refresh returns
     * groups 5 and 9, groupId 9 yields that group and groupId 7 yields onError with -100001. The
     * lookup reads the cache, which refreshLiveGroupList has already updated, and a failed refresh
     * forwards its own code and message.
     */
    public void checkGroupValid(Long groupId, DataCallback<LiveGroupVO> dataCallback) {
        refreshLiveGroupList(new DataCallback<List<LiveGroupVO>>() {
            @Override
            public void onSuccess(List<LiveGroupVO> liveGroupVOListTemp) {
                LiveGroupVO liveGroupConfig = BusinessDataCacheManager.getInstance().getLiveGroupById(groupId);
                if (liveGroupConfig != null) {
                    if (dataCallback != null) {
                        dataCallback.onSuccess(liveGroupConfig);
                    }
                } else {
                    if (dataCallback != null) {
                        dataCallback.onError(-100001, "invalid group, groupId=" + groupId);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (dataCallback != null) {
                    dataCallback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 检查当前直播群是否失效，如果失效，自动退出直播群
     */
    public void checkCurrentGroupValid(PlaceGroupChatController chatController, INGroupType reason) {
        // Without a provider there are no member lists to judge, so nothing happens.
        GroupChatInfoProvider groupChatInfoProvider = chatController.getChatInfoProvider();
        if (groupChatInfoProvider == null) {
            return;
        }
        List<UserCompanionVO> remainingUsers;
        //如果失效原因为用户退出，则只考虑剩余的NormalUser
        if (INGroupType.USER_LEAVE.equals(reason)) {
            // When a user leaves, remaining companions alone do not keep the group alive: two
            // companions and no other normal user still lead to exit.
            remainingUsers = groupChatInfoProvider.getNormalUserVOListWithoutSelf();
        } else {
            //考虑剩余的NormalUser和Companion
            remainingUsers = CommonUtil.mergeLists(groupChatInfoProvider.getCompanionVOList(),
                    groupChatInfoProvider.getNormalUserVOListWithoutSelf());
        }
        //检查是否直播群已失效
        if (remainingUsers != null && !remainingUsers.isEmpty()) {
            // Any other member left means the group is still live; only an empty or null list goes
            // on to exit.
            return;
        }
        XLog.tag(TAG).d("handleGroupFinish: member changed, check group info and auto exit group");
        //退出群聊后刷新LiveGroup列表
        chatController.directlyExitChat(new Runnable() {
            // The list refresh and the toast are handed to directlyExitChat as a Runnable instead
            // of running here.
            @Override
            public void run() {
                // The null callback means this refresh only updates the cache.
                refreshLiveGroupList(null);
                //Toast提示
                Activity topActivity = ActivityLifecycleManager.getInstance().getCurrentActivity();
                // With no current activity the toast is skipped; the refresh has already been
                // requested.
                if (topActivity == null) {
                    return;
                }
                RightsToast.show(topActivity, topActivity.getString(R.string.live_group_has_ended));
            }
        });
    }

    /**
     * The cache is written before the caller's callback runs, so the callback can read it; on
     * error the cache keeps its previous list.
     */
    public void refreshLiveGroupList(DataCallback<List<LiveGroupVO>> callback) {
        GroupChatInitRepository.listLiveGroup(new DataCallback<List<LiveGroupVO>>() {
            @Override
            public void onSuccess(List<LiveGroupVO> data) {
                BusinessDataCacheManager.getInstance().setLiveGroupList(data);
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int i, String msg) {
                if (callback != null) {
                    callback.onError(i, msg);
                }
            }
        });
    }

    /**
     * Joins by group id through userJoin2. A response whose result is null or false counts as
     * failure: the resolved message is shown with EToast when it is non-empty, and onError gets
     * the response code, or -1 when that code is null. Only a true result reaches onSuccess(true).
     */
    public void inviteJoin(Long groupId, DataCallback<Boolean> callback) {
        userJoin2Request(groupId, new DataCallback<BizResultVO>() {
            @Override
            public void onSuccess(BizResultVO result) {
                if (result.getResult() == null || !result.getResult()) {
                    String errorMessage = resolveGroupJoinErrorMessage(result);
                    if (!TextUtils.isEmpty(errorMessage)) {
                        //显示错误提示
                        Activity topActivity = ActivityLifecycleManager.getInstance().getCurrentActivity();
                        EToast.showCustom(topActivity, errorMessage, 0);
                    }
                    if (callback != null) {
                        callback.onError(result.getCode() == null ? -1 : result.getCode(), errorMessage);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onError(int i, String msg) {
                if (callback != null) {
                    callback.onError(i, msg);
                }
            }
        });
    }

    /**
     * Same failure handling as inviteJoin, but it joins with share content through userJoin. It
     * shows a plain Toast that falls back to the application context when there is no current
     * activity, and passes the whole BizResultVO on success.
     */
    public void shareJoin(String shareContent, DataCallback<BizResultVO> callback) {
        userJoinRequest(shareContent, new DataCallback<BizResultVO>() {
            @Override
            public void onSuccess(BizResultVO result) {
                if (result.getResult() == null || !result.getResult()) {
                    String errorMessage = resolveGroupJoinErrorMessage(result);
                    if (!TextUtils.isEmpty(errorMessage)) {
                        //显示错误提示
                        Activity topActivity = ActivityLifecycleManager.getInstance().getCurrentActivity();
                        Toast.makeText(topActivity != null ? topActivity : EnjoyApplication.getAppInstance(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                    if (callback != null) {
                        callback.onError(result.getCode() == null ? -1 : result.getCode(), errorMessage);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(int i, String msg) {
                if (callback != null) {
                    callback.onError(i, msg);
                }
            }
        });
    }

    private String resolveGroupJoinErrorMessage(BizResultVO result) {
        // Four known codes map to localized strings; any other code, and a null code, fall back to
        // the server's errorMsg. For example, code 800006 gives the full-capacity text, while code
        // 1 gives errorMsg as sent.
        if (result == null) {
            return null;
        }
        String message = result.getErrorMsg();
        Integer code = result.getCode();
        if (code == null) {
            return message;
        }
        switch (code) {
            case 800003://备注：已加入另一个直播群
                return EnjoyApplication.getAppInstance().getString(R.string.already_in_another_live_group);
            case 800006://备注：直播群人数已达上限
                return EnjoyApplication.getAppInstance().getString(R.string.the_live_group_full_capacity);
            case 800007://备注：直播群已结束
                return EnjoyApplication.getAppInstance().getString(R.string.live_group_has_ended);
            case 800008://备注：群链接已过期
                return EnjoyApplication.getAppInstance().getString(R.string.the_group_link_expired_tips);
        }
        return message;
    }

    private void userJoin2Request(Long groupId, DataCallback<BizResultVO> callback) {
        // Sends only the group id; any response data, including a false result, goes to onSuccess
        // and is judged by the caller.
        UserJoinGroupReqVO reqVO = new UserJoinGroupReqVO();
        reqVO.setGroupId(groupId);
        RetrofitAPIManager.getInstance()
                .provideClientApi(GroupApiService.class)
                .userJoin2(reqVO)
                .enqueue(new CommonCallback<BaseResponse<BizResultVO>, BizResultVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<BizResultVO>> call, Response<BaseResponse<BizResultVO>> response, BizResultVO bizResultVO) {
                        if (callback != null) {
                            callback.onSuccess(bizResultVO);
                        }
                    }
                });
    }

    private void userJoinRequest(String shareContent, DataCallback<BizResultVO> callback) {
        // Empty share content is logged and no request is sent; the callback is not called in that
        // case.
        if (TextUtils.isEmpty(shareContent)) {
            XLog.tag(TAG).e("userJoinRequest: shareContent is empty");
            return;
        }
        LiveGroupReqVO reqVO = new LiveGroupReqVO();
        reqVO.setShareContent(shareContent);
        RetrofitAPIManager.getInstance()
                .provideClientApi(GroupApiService.class)
                .userJoin(reqVO)
                .enqueue(new CommonCallback<BaseResponse<BizResultVO>, BizResultVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<BizResultVO>> call, Response<BaseResponse<BizResultVO>> response, BizResultVO bizResultVO) {
                        if (callback != null) {
                            callback.onSuccess(bizResultVO);
                        }
                    }
                });
    }

    /**
     * 私聊页面升级为群聊，返回群聊id
     *
     * @param targetUserId
     * @param inviteMessageModel
     * @param callback
     */
    public void createGroupFromPrivateChat(Long targetUserId, RealityInviteMessageModel inviteMessageModel, PlaceInfoProvider placeInfoProvider, DataCallback<Long> callback) {
        // First initGroup runs with the chat target as the only companion, then refreshWait forces
        // the invited user in as a normal member, then inviteCompanion runs for the same
        // interactivity. The group id from the first response is returned only when both later
        // steps report true. A null target fails at once with -10003 and sends nothing.
        if (targetUserId == null) {
            if (callback != null) {
                callback.onError(-10003, "current chat targetUserId is null");
            }
            return;
        }
        initGroupRequest(placeInfoProvider.getUserLocationId(), placeInfoProvider.getLocationType(), targetUserId, new DataCallback<UserStartSocialInteractivityRespVO>() {
            @Override
            public void onSuccess(UserStartSocialInteractivityRespVO result) {
                LiveGroupReqVO reqVO;
                reqVO = new LiveGroupReqVO();
                // The user interactivity id from initGroup is what ties the three steps together.
                reqVO.setUserInteractivityId(result.getUserInteractivityId());
                reqVO.setUserType(UserTypeGroupEnum.NORMAL);
                reqVO.setCompanionUserIds(Collections.emptyList());
                reqVO.setNormalUserIds(Collections.emptyList());
                // Companion and normal lists are sent empty; the invited user, taken from
                // inviteMessageModel, is the only one forced to join.
                reqVO.setForceJoinNormalUserIds(List.of(inviteMessageModel.getUserId()));
                GroupChatInitRepository.refreshWait(reqVO, new DataCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result2) {
                        // A false or null result stops the chain with -10001 and skips
                        // inviteCompanion.
                        if (Boolean.TRUE.equals(result2)) {
                            GroupChatInitRepository.inviteCompanion(result.getUserInteractivityId(), new DataCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean result3) {
                                    // Likewise, a false or null result here gives -10002 instead
                                    // of the group id.
                                    if (Boolean.TRUE.equals(result3)) {
                                        if (callback != null) {
                                            callback.onSuccess(result.getGroupId());
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onError(-10002, "inviteCompanion result is false");
                                        }
                                    }
                                }


                                @Override
                                public void onError(int code, String msg) {
                                    if (callback != null) {
                                        callback.onError(code, msg);
                                    }
                                }
                            });
                        } else {
                            if (callback != null) {
                                callback.onError(-10001, "refreshWait result is false");
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 以私聊对象为成员发起直播群互动
     */
    private void initGroupRequest(Long userLocationId, LocationTypeEnum locationType, Long targetUserId, DataCallback<UserStartSocialInteractivityRespVO> callback) {
        // Builds a LIVE_GROUP interactivity request with the caller's location id and type, the
        // device territory, chat role ASSISTANT, the normal scene and the target user as the
        // single companion.
        UserStartSocialInteractivityReqVO reqVO = new UserStartSocialInteractivityReqVO();
        reqVO.setUserLocationId(userLocationId);
        reqVO.setTerritory(DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()));
        reqVO.setChatRole(ChatRoleEnum.ASSISTANT);
        reqVO.setLocationType(locationType);
        reqVO.setCompanionUserIds(List.of(targetUserId));
        reqVO.setScene(InteractivitySceneEnum.normal);
        reqVO.setInteractivityType(InteractivityTypeEnum.LIVE_GROUP);
        RetrofitAPIManager.getInstance()
                .provideClientApi(GroupApiService.class)
                .initGroup(reqVO)
                .enqueue(new CommonCallback<BaseResponse<UserStartSocialInteractivityRespVO>, UserStartSocialInteractivityRespVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UserStartSocialInteractivityRespVO>> call, Response<BaseResponse<UserStartSocialInteractivityRespVO>> response, UserStartSocialInteractivityRespVO result) {
                        callback.onSuccess(result);
                    }
                });
    }

    /**
     * 邀请对方入群
     *
     * @param forceUserId
     * @param callback
     */
    public void forceUserJoinRequest(Long forceUserId, Long groupId, DataCallback<BizResultVO> callback) {
        // A null group id fails with -10004 before any request; forceUserId is sent as given.
        if (groupId == null) {
            if (callback != null) {
                callback.onError(-10004, "current chat groupId is null");
            }
            return;
        }
        ForceUserJoinReqVO reqVO = new ForceUserJoinReqVO();
        reqVO.setForceUserId(forceUserId);
        reqVO.setGroupId(groupId);
        RetrofitAPIManager.getInstance()
                .provideClientApi(GroupApiService.class)
                .forceUserJoin(reqVO)
                .enqueue(new CommonCallback<BaseResponse<BizResultVO>, BizResultVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<BizResultVO>> call, Response<BaseResponse<BizResultVO>> response, BizResultVO bizResultVO) {
                        if (callback != null) {
                            callback.onSuccess(bizResultVO);
                        }
                    }
                });
    }

    /**
     * 拿到LiveGroup中第1个有效normalUserId
     *
     * @param liveGroupVO
     * @return
     */
    public static Long getFirstValidNormalUserId(LiveGroupVO liveGroupVO) {
        // Returns the first non-null user id in the normal user list that differs, by equals, from
        // the logged-in user's id. It returns null when the list is null, empty, or holds only the
        // current user and null ids. For example, ids [null, self, 42] give 42. liveGroupVO itself
        // must not be null.
        Long validNormalUserId = null;
        if (liveGroupVO.getNormalUserList() != null && !liveGroupVO.getNormalUserList().isEmpty()) {
            for (LiveGroupUserInfo userInfo : liveGroupVO.getNormalUserList()) {
                if (userInfo.getUserId() != null && !userInfo.getUserId().equals(LoginManager.getInstance().getUserId())) {
                    validNormalUserId = userInfo.getUserId();
                    break;
                }
            }
        }
        return validNormalUserId;
    }

}
