/*
 * Shows a dialog that offers to turn the social switch on or leave it off. onViewCreated picks the
 * header text from reason and wires the close, turn-on and turn-off buttons. Both choice buttons
 * go through choose: in onlyShow mode it reports the choice and closes at once; otherwise it sends
 * an update request and reports and closes from the callback's onResponseDo. Because onlyShow and
 * reason are set only through the constructor, they must be chosen when the dialog is created.
 */
package ai.enjoy.business.ugc.place.widgets;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.UserSocialInviteReasonEnum;
import ai.enjoy.net.api.cultivation.UserSocialApiService;
import ai.enjoy.net.api.user.UpdateUserSocialReqVO;
import ai.enjoy.net.api.user.UpdateUserSocialVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.dialog.EnjoyDialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 社交开关选择弹窗：打开（上线，别人可以找到我）或保持关闭（离线，也不看其他用户）。
 * 选择经 /userSocial/updateUserSocial 写入后回调 OnSocialSwitchChangedListener；onlyShow 时只回调选择，
 * 不写后端（由调用方处理）。任何方式关闭弹窗都会回调 OnDismissCallback。
 */
public class UserSocialAlertDialog extends EnjoyDialog {

    public interface OnSocialSwitchChangedListener {
        void onSocialSwitchChanged(boolean checked);

        void onSeeOtherUsersSwitchChanged(boolean checked);
    }

    /**
     * With the no-argument constructor, onlyShow stays false and reason stays null. That dialog
     * writes the choice to the backend and shows the switch-off-anytime tip.
     */
    private boolean onlyShow;
    private UserSocialInviteReasonEnum reason;
    private OnSocialSwitchChangedListener onSocialSwitchChangedListener;
    private Runnable onDismissCallback;

    public UserSocialAlertDialog() {
        super(R.layout.layout_user_social_alert_dialog);
    }

    public UserSocialAlertDialog(boolean onlyShow, UserSocialInviteReasonEnum reason) {
        this();
        this.onlyShow = onlyShow;
        this.reason = reason;
    }

    public void setOnSocialSwitchChangedListener(OnSocialSwitchChangedListener listener) {
        this.onSocialSwitchChangedListener = listener;
    }

    public void setOnDismissCallback(Runnable callback) {
        this.onDismissCallback = callback;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tip = view.findViewById(R.id.user_social_header_tip);
        // A null reason is treated like SELF_USER_SOCIAL_SWITCH_OFF. Every other reason shows the
        // text asking the user to turn social on.
        tip.setText(reason == UserSocialInviteReasonEnum.SELF_USER_SOCIAL_SWITCH_OFF
                || reason == null ? R.string.mine_turn_off_anytime_in_settings_tip : R.string.contacts_need_turn_on_user_social);
        // The close button dismisses without calling the switch listener, but onDismiss still runs
        // the dismiss callback.
        view.findViewById(R.id.user_social_close).setOnClickListener(v -> dismissAllowingStateLoss());
        view.findViewById(R.id.user_social_turn_on).setOnClickListener(v -> choose(true));
        view.findViewById(R.id.user_social_turn_off).setOnClickListener(v -> choose(false));
    }

    private void choose(boolean open) {
        if (onlyShow) {
            notifyChanged(open);
            dismissAllowingStateLoss();
            return;
        }
        // Turning on sends open=true and closeSeeOtherUsers=false. Turning off sends open=false
        // and closeSeeOtherUsers=true, which matches notifyChanged reporting the see-other-users
        // switch as off.
        UpdateUserSocialReqVO req = new UpdateUserSocialReqVO();
        req.setOpen(open);
        req.setCloseSeeOtherUsers(!open);
        RetrofitAPIManager.getInstance().provideClientApi(UserSocialApiService.class).updateUserSocial(req)
                .enqueue(new CommonCallback<BaseResponse<UpdateUserSocialVO>, UpdateUserSocialVO>(new DataCallback<UpdateUserSocialVO>() {
                    // Left empty, because the choice is reported and the dialog closed in the
                    // onResponseDo override below.
                    @Override
                    public void onSuccess(UpdateUserSocialVO data) {
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // The response can arrive after the dialog has left its activity. Without
                        // this check, requireActivity would throw IllegalStateException.
                        if (isAdded()) {
                            EToast.showCustom(requireActivity(), msg, Toast.LENGTH_SHORT);
                        }
                    }
                }) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UpdateUserSocialVO>> call, Response<BaseResponse<UpdateUserSocialVO>> response, UpdateUserSocialVO data) {
                        // The listener is notified before the dismissal, so it runs ahead of the
                        // dismiss callback. dismissAllowingStateLoss still dismisses after the
                        // host's state has been saved.
                        notifyChanged(open);
                        dismissAllowingStateLoss();
                    }
                });
    }

    /**
     * Does nothing when no listener is set. Turning off makes two calls, the social switch and
     * then see-other-users, both false. Turning on makes only the social-switch call, leaving the
     * see-other-users state as it was.
     */
    private void notifyChanged(boolean open) {
        if (onSocialSwitchChangedListener == null) {
            return;
        }
        onSocialSwitchChangedListener.onSocialSwitchChanged(open);
        if (!open) {
            onSocialSwitchChangedListener.onSeeOtherUsersSwitchChanged(false);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whichever way the dialog closes, and only after
        // super.onDismiss.
        if (onDismissCallback != null) {
            onDismissCallback.run();
        }
    }
}
