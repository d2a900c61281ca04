/*
 * Static wrappers around the group API service for the multi-person chat pre-conversation page.
 * Each method builds a request body, enqueues the call asynchronously and reports through a
 * DataCallback. Five of the six methods hand the callback to CommonCallback and forward only the
 * result they receive in onResponseDo. listLiveGroup instead unpacks BaseResponse itself. The
 * class holds no state, and userLeave and liveGroupExpire send nothing when their id is null.
 */
package ai.enjoy.business.chat.groupchat.initpage;

import ai.enjoy.base.DataCallback;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.companion.LiveGroupReqVO;
import ai.enjoy.net.api.cultivation.GroupApiService;
import ai.enjoy.net.api.cultivation.LiveGroupStartReqVO;
import ai.enjoy.net.api.cultivation.LiveGroupVO;
import ai.enjoy.net.api.user.UserTypeGroupEnum;
import ai.enjoy.net.response.BaseResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 多人聊天预对话页的数据访问封装：候约刷新、群列表、邀请 / 取消邀请、离开与到期。
 */
public final class GroupChatInitRepository {

    private GroupChatInitRepository() { }

    /**
     * Looks up the service through the shared RetrofitAPIManager singleton on every request rather
     * than keeping it in a field.
     */
    private static GroupApiService api() {
        return RetrofitAPIManager.getInstance().provideClientApi(GroupApiService.class);
    }

    /**
     * 候约刷新。
     */
    public static void refreshWait(LiveGroupReqVO body, DataCallback<Boolean> callback) {
        // Only the result path is overridden here; whatever CommonCallback does on errors acts on
        // the same callback it was given.
        api().refreshWait(body).enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<Boolean>> call,
                                     Response<BaseResponse<Boolean>> response,
                                     Boolean result) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 拉取群聊类型的 LiveGroup 列表。
     */
    public static void listLiveGroup(DataCallback<List<LiveGroupVO>> callback) {
        // The list type is fixed to GROUP_CHAT, so only group-chat live groups are requested.
        api().listLiveGroup("GROUP_CHAT").enqueue(new Callback<BaseResponse<List<LiveGroupVO>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<LiveGroupVO>>> call,
                                   Response<BaseResponse<List<LiveGroupVO>>> response) {
                BaseResponse<List<LiveGroupVO>> body = response.body();
                // Success needs a parsed body, a success flag and non-null data; a successful
                // response carrying null data is reported as an error, not as an empty list.
                if (body != null && body.isSuccess() && body.getData() != null) {
                    callback.onSuccess(body.getData());
                } else {
                    // Code -2 with a generic load-failure message marks a missing body; otherwise
                    // the server's own code and message pass through, e.g. a body with isSuccess
                    // false and code 500 yields onError(500, that message).
                    callback.onError(body == null ? -2 : body.getCode(), body == null ? "加载失败" : body.getMessage());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<LiveGroupVO>>> call, Throwable t) {
                // Code -1 marks a transport failure with no response at all, distinct from -2 for
                // the empty-body case above.
                callback.onError(-1, "网络请求失败");
            }
        });
    }

    /**
     * 邀请伴侣加入当前互动。
     */
    public static void inviteCompanion(long userInteractivityId, DataCallback<Boolean> callback) {
        // Only the interactivity id is sent, wrapped in the start-request VO rather than the
        // LiveGroupReqVO used by cancelInvite.
        LiveGroupStartReqVO body = new LiveGroupStartReqVO();
        body.setUserInteractivityId(userInteractivityId);
        api().inviteCompanion(body).enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<Boolean>> call,
                                     Response<BaseResponse<Boolean>> response,
                                     Boolean result) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 取消邀请。
     */
    public static void cancelInvite(long userInteractivityId,
                                    UserTypeGroupEnum userType,
                                    Long companionUserId,
                                    DataCallback<Boolean> callback) {
        // companionUserId is passed as given, so a null id goes into the body unchanged.
        LiveGroupReqVO body = new LiveGroupReqVO();
        body.setUserInteractivityId(userInteractivityId);
        body.setUserType(userType);
        body.setCompanionUserId(companionUserId);
        api().cancelInvite(body).enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<Boolean>> call,
                                     Response<BaseResponse<Boolean>> response,
                                     Boolean result) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 用户离开多人房；id 为空时不发请求，callback 可为空。
     */
    public static void userLeave(Long userInteractivityId, DataCallback<Boolean> callback) {
        // Returning early means the callback is never invoked, so callers get no completion signal
        // for a null id.
        if (userInteractivityId == null) return;
        ai.enjoy.net.api.companion.LiveGroupReqVO body = new ai.enjoy.net.api.companion.LiveGroupReqVO();
        body.setUserInteractivityId(userInteractivityId);
        api().userLeave(body).enqueue(new ai.enjoy.net.CommonCallback<ai.enjoy.net.response.BaseResponse<Boolean>, Boolean>(callback) {
            @Override
            public void onResponseDo(Call<ai.enjoy.net.response.BaseResponse<Boolean>> call,
                                     Response<ai.enjoy.net.response.BaseResponse<Boolean>> response,
                                     Boolean result) {
                // The null check lets callers pass no callback, as the method comment allows.
                if (callback != null) callback.onSuccess(result);
            }
        });
    }

    /**
     * 群聊时长到期；groupId 为空时不发请求，callback 可为空。
     */
    public static void liveGroupExpire(Long groupId, DataCallback<Boolean> callback) {
        // As in userLeave, a null groupId returns before any request and the callback is never
        // called.
        if (groupId == null) return;
        ai.enjoy.net.api.companion.LiveGroupExpireReqVO body = new ai.enjoy.net.api.companion.LiveGroupExpireReqVO();
        body.setGroupId(groupId);
        api().liveGroupExpire(body).enqueue(new ai.enjoy.net.CommonCallback<ai.enjoy.net.response.BaseResponse<Boolean>, Boolean>(callback) {
            @Override
            public void onResponseDo(Call<ai.enjoy.net.response.BaseResponse<Boolean>> call,
                                     Response<ai.enjoy.net.response.BaseResponse<Boolean>> response,
                                     Boolean result) {
                if (callback != null) callback.onSuccess(result);
            }
        });
    }
}
