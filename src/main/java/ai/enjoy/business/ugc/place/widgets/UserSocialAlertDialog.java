package ai.enjoy.business.ugc.place.widgets;

import ai.enjoy.R;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.UserSocialInviteReasonEnum;
import ai.enjoy.net.api.cultivation.UserSocialApiService;
import ai.enjoy.net.api.user.UpdateUserSocialReqVO;
import ai.enjoy.net.api.user.UpdateUserSocialVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.widgets.dialog.EnjoyDialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 用户社交模式选择弹窗：打开（可被真人看到并邀请）或关闭社交模式。
 * The choice is saved through /userSocial/updateUserSocial before the listener hears of it;
 * turning it off also stops seeing other users.
 */
public class UserSocialAlertDialog extends EnjoyDialog {

    public interface OnSocialSwitchChangedListener {
        void onSocialSwitchChanged(boolean isOn);

        void onSeeOtherUsersSwitchChanged(boolean isOn);
    }

    private final boolean onlyShow;
    private final UserSocialInviteReasonEnum reason;
    private OnSocialSwitchChangedListener listener;
    private Runnable onDismissCallback;

    public UserSocialAlertDialog() {
        this(false, null);
    }

    /**
     * @param onlyShow shows the choice without the reason it was asked for
     * @param reason   why the social mode is needed (an invite that could not go out), or null
     */
    public UserSocialAlertDialog(boolean onlyShow, @Nullable UserSocialInviteReasonEnum reason) {
        super(R.layout.layout_user_social_alert_dialog);
        this.onlyShow = onlyShow;
        this.reason = reason;
    }

    public void setOnSocialSwitchChangedListener(OnSocialSwitchChangedListener listener) {
        this.listener = listener;
    }

    public void setOnDismissCallback(Runnable onDismissCallback) {
        this.onDismissCallback = onDismissCallback;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tip = view.findViewById(R.id.user_social_header_tip);
        tip.setVisibility(onlyShow || reason == null ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.user_social_close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.user_social_turn_on).setOnClickListener(v -> updateSocial(true));
        view.findViewById(R.id.user_social_turn_off).setOnClickListener(v -> updateSocial(false));
    }

    private void updateSocial(boolean open) {
        UpdateUserSocialReqVO req = new UpdateUserSocialReqVO();
        req.setOpen(open);
        // Leaving the social mode also stops seeing other users.
        req.setCloseSeeOtherUsers(!open);
        RetrofitAPIManager.getInstance().provideClientApi(UserSocialApiService.class)
                .updateUserSocial(req)
                .enqueue(new CommonCallback<BaseResponse<UpdateUserSocialVO>, UpdateUserSocialVO>(null) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UpdateUserSocialVO>> call, Response<BaseResponse<UpdateUserSocialVO>> response, UpdateUserSocialVO data) {
                        if (listener != null) {
                            listener.onSocialSwitchChanged(open);
                            if (!open) {
                                listener.onSeeOtherUsersSwitchChanged(false);
                            }
                        }
                        if (isAdded()) {
                            dismiss();
                        }
                    }
                });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissCallback != null) {
            onDismissCallback.run();
        }
    }
}
