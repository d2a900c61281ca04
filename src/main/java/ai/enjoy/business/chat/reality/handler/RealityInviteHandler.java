/*
 * Sends a social chat invite through the user-social API and turns the server's reason into UI
 * feedback plus a callback result. startChatInvite shows a global loading indicator, builds the
 * request and passes it to inviteUserSocialRequest. When the reply arrives it hides the indicator.
 * Four reasons (READY, WAITING, READY_WITH_AUTO_PILOT, RELATION_RESTRICTED) go straight to the
 * caller's onSuccess, and every other reason goes to handleInviteError, which shows a toast or
 * dialog and reports a coded error. For the four switch-off reasons, turning on the user's own
 * social switch leads to handleSocialSwitchResult, which either re-sends the invite or shows the
 * remaining blocking dialog.
 */
package ai.enjoy.business.chat.reality.handler;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.event.PlaceCompanionsLocalRefreshEventResolver;
import ai.enjoy.business.ugc.avatar.FinalizeMineAvatarDialog;
import ai.enjoy.business.ugc.place.widgets.UserSocialAlertDialog;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.UserSocialInviteReasonEnum;
import ai.enjoy.net.api.cultivation.UserSocialApiService;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.api.user.InviteUserSocialReqVO;
import ai.enjoy.net.api.user.InviteUserSocialVO;
import ai.enjoy.net.api.user.UserInfoOfUgcVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.dialog.TextDialog;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.elvishew.xlog.XLog;

import retrofit2.Call;
import retrofit2.Response;

public class RealityInviteHandler {
    /**
     * The error messages built in handleInviteError and handleSocialSwitchResult start with this
     * same literal text followed by a reason name, so a caller can test for the prefix to tell
     * these results apart from other errors.
     */
    public static final String IGNORE_TIPS_PREFIX = "ignore_tips:";
    private static final String TAG = "RealityInviteHandler";

    /**
     * May be null; handleInviteError and showErrorDialog then return without showing anything.
     * UIUtil.getActivity(context) supplies the host for toasts and dialogs.
     */
    private Context context;

    public RealityInviteHandler(Context context) {
        this.context = context;
    }


    /**
     * 聊天之前显示等待框
     */
    public void startChatInvite( final Long receiverId, final Long locationId, final Long inviterUserLocationId,
                                 final Long inviterRoomId, final String receiverName,
                                 final DataCallback<InviteUserSocialVO> callback) {

        // A null receiver returns before the loading indicator appears, and the callback is never
        // called.
        if (receiverId == null) return;
        // The indicator is hidden in both onSuccess and onError below, so each reply path must
        // keep its hideLoading call.
        GlobalLoadingHelper.showLoading(ActivityLifecycleManager.getInstance().getCurrentActivity(), true);

        InviteUserSocialReqVO request = new InviteUserSocialReqVO();
        request.setReceiveUserId(receiverId);
        request.setLocationId(locationId);
        request.setInviterUserLocationId(inviterUserLocationId);
        request.setInviterRoomId(inviterRoomId);

        // The request is captured by the inner callback so that handleInviteError can re-send the
        // same ids after the user turns on the social switch.
        inviteUserSocialRequest(request, new DataCallback<InviteUserSocialVO>() {
            @Override
            public void onSuccess(InviteUserSocialVO vo) {
                GlobalLoadingHelper.hideLoading();
                // Any reason outside these four counts as a failure. For example, BUSY shows a
                // toast and ends in onError(-10008, "ignore_tips:BUSY"), and a null reason ends in
                // onError(-1, ...) through the null check in handleInviteError.
                if (!(UserSocialInviteReasonEnum.READY.equals(vo.getReason())
                        || UserSocialInviteReasonEnum.WAITING.equals(vo.getReason())
                        || UserSocialInviteReasonEnum.READY_WITH_AUTO_PILOT.equals(vo.getReason())
                        || UserSocialInviteReasonEnum.RELATION_RESTRICTED.equals(vo.getReason())
                )) {
                    handleInviteError(request, vo.getReason(), receiverName, callback);
                } else {
                    if (callback != null) {
                        callback.onSuccess(vo);
                    }
                }
            }


            @Override
            public void onError(int code, String msg) {

                // Request errors are forwarded with their code and message unchanged and get no UI
                // from this class.
                GlobalLoadingHelper.hideLoading();
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * The call is enqueued, so it returns at once and the result arrives later. The caller's
     * callback is handed to CommonCallback, and onResponseDo forwards the unwrapped
     * InviteUserSocialVO to onSuccess without checking its reason.
     */
    public void inviteUserSocialRequest(InviteUserSocialReqVO vo, DataCallback<InviteUserSocialVO> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(UserSocialApiService.class)
                .inviteUserSocial(vo).enqueue(
                        new CommonCallback<BaseResponse<InviteUserSocialVO>, InviteUserSocialVO>(callback) {
                            @Override
                            public void onResponseDo(Call<BaseResponse<InviteUserSocialVO>> call, Response<BaseResponse<InviteUserSocialVO>> response, InviteUserSocialVO userSocialVO) {

                                if (callback != null) {
                                    callback.onSuccess(userSocialVO);
                                }
                            }
                        });
    }

    /**
     * Passes no request and no callback, so only the UI feedback happens. In the switch-off cases
     * the request != null check fails, so no retry or follow-up dialog follows the switch being
     * turned on.
     */
    public void handleInviteError(UserSocialInviteReasonEnum reason, String receiverName) {
        this.handleInviteError(null, reason, receiverName, null);
    }

    private void handleInviteError(InviteUserSocialReqVO request, UserSocialInviteReasonEnum reason, String receiverName, DataCallback<InviteUserSocialVO> callback) {

        // This runs before the context check, so a caller with a callback is still told about a
        // null reason even when no context is held.
        if (reason == null) {
            if (callback != null) {
                callback.onError(-1, "error reason is null");
            }
            XLog.tag(TAG).e("handleInviteError: error reason is null");
            return;
        }
        // Without a context, nothing is shown and the callback is not called either.
        if (context == null) {
            return;
        }
        // Each case, or group of cases, reports its own code from -10002 to -10011 with the prefix
        // plus the reason name. The four switch-off cases report nothing here and answer later
        // from the dialog listener.
        switch (reason) {
            case BUSY:
                EToast.showCustom(UIUtil.getActivity(context),
                        context.getString(R.string.chat_user_currently_busy_tip, receiverName),
                        Toast.LENGTH_SHORT);
                if (callback != null) {
                    callback.onError(-10008, "ignore_tips:" + reason.name());
                }
                break;
            // 没分身
            case AVATAR_NOT_EXIST:
            // Both states share one dialog; the positive button opens the avatar-creation Flutter
            // route, and the callback gets -10002 right away without waiting for a button.
            case AVATAR_INIT:
                showErrorDialog(context, R.string.avatar_not_exist_tip, new OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view) {
                        // 去创建
                        RouterNav.launchFlutterActivity(UIUtil.getActivity(context), "/flutter/create-avatar", null);
                    }

                    @Override
                    public void onNegativeClick(View view) {
                    }
                });
                if (callback != null) {
                    callback.onError(-10002, "ignore_tips:" + reason.name());
                }
                break;
            // 没分身 && 创建中
            case AVATAR_PROGRESS:
                EToast.showCustom(UIUtil.getActivity(context), R.string.chat_avatar_progress_tip, Toast.LENGTH_SHORT);
                if (callback != null) {
                    callback.onError(-10003, "ignore_tips:" + reason.name());
                }
                break;
            // 没分身 && 创建失败
            case AVATAR_FAILED:
                EToast.showCustom(UIUtil.getActivity(context), R.string.chat_avatar_failed_tip, Toast.LENGTH_SHORT);

                if (callback != null) {
                    callback.onError(-10004, "ignore_tips:" + reason.name());
                }
                break;
            // 没分身 && 创建完没有finalise
            case AVATAR_FINISH:
                // The positive button first refreshes the UGC user info and opens the finalize
                // dialog only if that info holds an order. A refresh error is dropped silently.
                showErrorDialog(context, R.string.chat_finalize_avatar_tip, new OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view) {
                        BusinessDataCacheManager.getInstance().refreshUgcUserInfo(new DataCallback<UserInfoOfUgcVO>() {
                            @Override
                            public void onSuccess(UserInfoOfUgcVO vo) {
                                if (vo.getUgcOrderInfo() != null) {
                                    FinalizeMineAvatarDialog.show(UIUtil.getActivity(context), null,
                                            vo.getUgcOrderInfo().getBizId(),
                                            vo.getUgcOrderInfo().getTaskType(), null);
                                }
                            }

                            @Override
                            public void onError(int code, String msg) {
                            }
                        });
                    }

                    @Override
                    public void onNegativeClick(View view) {
                    }
                });
                if (callback != null) {
                    callback.onError(-10005, "ignore_tips:" + reason.name());
                }

                break;
            // Both buttons of this dialog do nothing, so it only informs the user, and the
            // callback still gets -10006.
            case STAND_UNCOMPLETED:
                showErrorDialog(context, R.string.chat_finalize_profile_tip, new OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view) {
                    }

                    @Override
                    public void onNegativeClick(View view) {
                    }
                });
                if (callback != null) {
                    callback.onError(-10006, "ignore_tips:" + reason.name());
                }
                XLog.tag(TAG).d("handleInviteError: STAND_UNCOMPLETED, but Android not handled this case");
                break;
            // Both reasons share one toast and the code -10007.
            case CAN_ONLY_CHATTING_IN_GROUP:
            case RECEIVER_USER_SOCIAL_SWITCH_OFF:
                EToast.showCustom(UIUtil.getActivity(context), R.string.chat_need_turn_on_player_social_tip, Toast.LENGTH_SHORT);
                if (callback != null) {
                    callback.onError(-10007, "ignore_tips:" + reason.name());
                }
                break;
            //打开开关
            case SELF_USER_SOCIAL_SWITCH_OFF:
            case SWITCH_OFF_AND_AVATAR_NOT_EXIST:
            case SWITCH_OFF_AND_AVATAR_NOT_FINALIZE:
            case SWITCH_OFF_AND_UNCOMPLETED:
                // This is the only case with no immediate callback result. The callback is called
                // only from onSocialSwitchChanged below.
                UserSocialAlertDialog dialog = new UserSocialAlertDialog(false, reason);
                dialog.setOnSocialSwitchChangedListener(new UserSocialAlertDialog.OnSocialSwitchChangedListener() {
                    @Override
                    public void onSocialSwitchChanged(boolean isOn) {
                        // request is non-null only when this method was reached from
                        // startChatInvite. With the public overload, the else branch runs and its
                        // callback is null.
                        if (isOn && request != null) {
                            //开关打开后按原因继续处理
                            handleSocialSwitchResult(request,receiverName, reason, callback);
                        } else {
                            if (callback != null) {
                                callback.onError(-10011, "ignore_tips:" + reason.name());
                            }
                        }

                        // This runs whether the switch went on or off. The social-limit refresh
                        // event is posted only after the user info refresh succeeds.
                        BusinessDataCacheManager.getInstance().refreshUserInfo(new DataCallback<UserInfoVO>() {
                            @Override
                            public void onSuccess(UserInfoVO vo) {
                                //刷新社交限制状态
                                PlaceCompanionsLocalRefreshEventResolver.postRefreshSocialLimit();
                            }

                            @Override
                            public void onError(int code, String msg) {

                            }
                        });
                    }

                    @Override
                    public void onSeeOtherUsersSwitchChanged(boolean isOn) {

                    }
                });
                // Shown on the activity derived from the held context under a fixed fragment tag.
                dialog.show(UIUtil.getActivity(context), "UserSocialAlertDialog");
                break;
            // receiverName fills the string's placeholder, as in the BUSY toast.
            case GROUP_HAS_ENDED:
                EToast.showCustom(UIUtil.getActivity(context), context.getString(R.string.left_the_conversation, receiverName), Toast.LENGTH_SHORT);
                if (callback != null) {
                    callback.onError(-10009, "ignore_tips:" + reason.name());
                }
                break;
            // Unlisted reasons get no UI, only the -10010 result.
            default:
                if (callback != null) {
                    callback.onError(-10010, "ignore_tips:" + reason.name());
                }
                break;
        }
    }

    /**
     * Runs after the user turns on their own switch, with one of the four switch-off reasons. Only
     * the pure switch-off reason re-sends the invite; the others still have a blocker, so they
     * show the matching dialog and report -20001 with a reason name that drops the SWITCH_OFF_AND_
     * part.
     */
    private void handleSocialSwitchResult( final InviteUserSocialReqVO vo, final String receiverName,
                                                 UserSocialInviteReasonEnum reason,
                                                 DataCallback<InviteUserSocialVO> callback) {
        switch (reason) {
            case SELF_USER_SOCIAL_SWITCH_OFF:
                // Re-runs the full flow with the stored ids, so the loading indicator shows again
                // and the new reply goes through the same reason check, possibly reaching
                // handleInviteError again.
                startChatInvite(vo.getReceiveUserId(), vo.getLocationId(), vo.getInviterUserLocationId(), vo.getInviterRoomId(), receiverName,callback);
                break;
            case SWITCH_OFF_AND_AVATAR_NOT_EXIST:
                // Uses chat_avatar_not_exist_tip, not the avatar_not_exist_tip string used in
                // handleInviteError, but it opens the same creation route.
                showErrorDialog(context, R.string.chat_avatar_not_exist_tip, new OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view) {
                        // 去创建
                        RouterNav.launchFlutterActivity(UIUtil.getActivity(context), "/flutter/create-avatar", null);
                    }

                    @Override
                    public void onNegativeClick(View view) {
                    }
                });
                if (callback != null) {
                    callback.onError(-20001, "ignore_tips:AVATAR_NOT_EXIST");
                }
                break;
            case SWITCH_OFF_AND_AVATAR_NOT_FINALIZE:
                // Same finalize flow as the AVATAR_FINISH case: refresh the UGC info, then open
                // the finalize dialog only when an order is present.
                showErrorDialog(context, R.string.chat_finalize_avatar_tip, new OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view) {
                        BusinessDataCacheManager.getInstance().refreshUgcUserInfo(new DataCallback<UserInfoOfUgcVO>() {
                            @Override
                            public void onSuccess(UserInfoOfUgcVO vo) {
                                if (vo.getUgcOrderInfo() != null) {
                                    FinalizeMineAvatarDialog.show(UIUtil.getActivity(context), null,
                                            vo.getUgcOrderInfo().getBizId(),
                                            vo.getUgcOrderInfo().getTaskType(), null);
                                }
                            }

                            @Override
                            public void onError(int code, String msg) {
                            }
                        });
                    }

                    @Override
                    public void onNegativeClick(View view) {
                    }
                });
                if (callback != null) {
                    callback.onError(-20001, "ignore_tips:AVATAR_NOT_FINALIZE");
                }
                break;
            case SWITCH_OFF_AND_UNCOMPLETED:
                // Both buttons do nothing; the dialog only informs the user before -20001 is
                // reported.
                showErrorDialog(context, R.string.chat_finalize_profile_tip, new OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view) {
                    }

                    @Override
                    public void onNegativeClick(View view) {
                    }
                });
                if (callback != null) {
                    callback.onError(-20001, "ignore_tips:UNCOMPLETED");
                }
                XLog.tag(TAG).d("handleSocialSwitchResult: SWITCH_OFF_AND_UNCOMPLETED, but Android not handled this case");

                break;
            // Not reached from handleInviteError, which passes only the four switch-off reasons.
            // If it were reached, the callback would not be called.
            default:
                break;
        }
    }

    /**
     * Takes the context as a parameter, but it is always given the held field. The title comes
     * from the resource id, and the buttons are fixed to "go" and "not now". The listener alone
     * decides what each button does.
     */
    private void showErrorDialog(Context context, int stringResourceId, OnButtonClickListener listener) {
        if (context == null) {
            return;
        }

        TextDialog dialog = new TextDialog();
        dialog.setMainTitle(context.getString(stringResourceId));
        dialog.setPositiveButtonText(context.getString(R.string.go));
        dialog.setNegativeButtonText(context.getString(R.string.not_now));
        dialog.setButtonClickListener(listener);
        dialog.show(UIUtil.getActivity(context), "TextDialog");
    }
}
