/*
 * Lets the user submit a redeem code, prefilled from the constructor argument, and reacts to the
 * server's verdict. A confirm tap checks the text, briefly disables the button, shows a loading
 * dialog and sends the code through the purchase API. The reply comes back through a data callback
 * that hides the loading and then marks the input invalid, reports an already-used code, or
 * refreshes currency, reports the purchase and closes. View references live only between
 * onViewCreated and onDestroyView, and later UI steps check them or the activity for null.
 */
package ai.enjoy.business.home.homepage.widgets.dialog;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.adjust.AdjustManager;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.mgr.firebase.FirebaseAnalyticsManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.purchase.PurchaseApiService;
import ai.enjoy.net.api.purchase.RedeemErrorTypeEnum;
import ai.enjoy.net.api.purchase.RedeemReqVO;
import ai.enjoy.net.api.purchase.RedeemResultVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.EnjoyBuildConfig;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.EnjoyButton;
import ai.enjoy.widgets.dialog.EnjoyDialog;
import ai.enjoy.widgets.loading.GlobalLoadingDialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.elvishew.xlog.XLog;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 兑换码兑换弹窗
 */
public class PurchaseRedeemDialog extends EnjoyDialog {
    private static final String TAG = "PurchaseRedeemDialog";
    /**
     * How long the confirm button stays disabled after a tap, independent of when the request
     * finishes.
     */
    private static final long CONFIRM_REENABLE_DELAY_MS = 500L;

    private final String redeemCode;

    private EditText codeInput;
    private EnjoyButton confirmButton;
    private GlobalLoadingDialog loadingDialog;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Checks for null because onDestroyView clears confirmButton, so a run after the view is gone
     * does nothing.
     */
    private final Runnable reenableConfirmButtonRunnable = new Runnable() {
        @Override
        public void run() {
            if (confirmButton != null) {
                confirmButton.setButtonEnabled(true);
            }
        }
    };

    public PurchaseRedeemDialog(String redeemCode) {
        super(R.layout.layout_purchase_redeem_dialog);
        this.redeemCode = redeemCode;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        codeInput = view.findViewById(R.id.redeem_code_input);
        confirmButton = view.findViewById(R.id.redeem_confirm_button);
        EnjoyButton cancelButton = view.findViewById(R.id.redeem_cancel_button);

        codeInput.setText(redeemCode);
        // Places the cursor after the prefilled code so the user can edit from its end.
        codeInput.setSelection(codeInput.getText().length());
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit restores the normal background, which clears the error look that
                // showInvalidCode sets.
                codeInput.setBackgroundResource(R.drawable.bg_purchase_redeem_input);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        confirmButton.setOnClickListener(v -> submitRedeemCode());
        cancelButton.setOnClickListener(v -> dismiss());
    }

    private void submitRedeemCode() {
        if (codeInput == null) {
            return;
        }
        // An empty or null text counts as invalid and is rejected locally without a network call.
        String code = codeInput.getText() == null ? "" : codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showInvalidCode();
            return;
        }

        // Throttles repeat taps: a tap at 0 ms disables the button until 500 ms. Removing the
        // pending runnable first keeps only one re-enable queued, so a new submit restarts the 500
        // ms window.
        confirmButton.setButtonEnabled(false);
        handler.removeCallbacks(reenableConfirmButtonRunnable);
        handler.postDelayed(reenableConfirmButtonRunnable, CONFIRM_REENABLE_DELAY_MS);
        showLoading();

        // Both branches hide the loading dialog first so it never stays up after a reply is
        // handled.
        DataCallback<RedeemResultVO> dataCallback = new DataCallback<RedeemResultVO>() {
            @Override
            public void onSuccess(RedeemResultVO data) {
                hideLoading();
                handleRedeemResult(data);
            }

            @Override
            public void onError(int errCode, String errorMessage) {
                hideLoading();
                XLog.tag(TAG).e("redeem failed: errCode=%s, errorMessage=%s", errCode, errorMessage);
                showToast(errorMessage);
            }
        };

        RedeemReqVO req = new RedeemReqVO(code);
        RetrofitAPIManager.getInstance().provideClientApi(PurchaseApiService.class)
                .redeem(req)
                .enqueue(new CommonCallback<BaseResponse<RedeemResultVO>, RedeemResultVO>(dataCallback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<RedeemResultVO>> call,
                                             Response<BaseResponse<RedeemResultVO>> response,
                                             RedeemResultVO responseData) {
                        // The parsed response data goes straight to the success branch; the
                        // result's error type, not this path, decides whether the code was
                        // accepted.
                        dataCallback.onSuccess(responseData);
                    }
                });
    }

    private void handleRedeemResult(RedeemResultVO resultData) {
        // NOT_FOUND and CODE_USED stop here and keep the dialog open so the user can try another
        // code; any other error type is treated as a successful redemption.
        if (RedeemErrorTypeEnum.NOT_FOUND.equals(resultData.getErrorType())) {
            showInvalidCode();
            return;
        }
        if (RedeemErrorTypeEnum.CODE_USED.equals(resultData.getErrorType())) {
            showToast(R.string.purchase_redeem_code_already_redeemed);
            return;
        }

        // Refreshes the user's currency after a redeem so balances reflect the reward.
        RightsManager.getInstance().refreshCurrency(null);
        reportPurchaseEvent(resultData);
        showToast(R.string.purchase_redeem_reward_redeemed);
        dismiss();
    }

    private void showInvalidCode() {
        if (codeInput != null) {
            codeInput.setBackgroundResource(R.drawable.bg_purchase_redeem_input_error);
        }
        showToast(R.string.purchase_redeem_invalid_code);
    }

    private void reportPurchaseEvent(RedeemResultVO resultData) {
        // A null order price is passed on as null rather than the text "null".
        AdjustManager.getInstance().purchaseEvent(resultData.getProductId(),
                resultData.getOrderPrice() == null ? null : String.valueOf(resultData.getOrderPrice()),
                resultData.getCurrency());
        // Firebase gets the purchase only outside stage builds and only with a price, which is
        // converted to a double through its string form; Adjust gets it in every case.
        if (!EnjoyBuildConfig.isStage() && resultData.getOrderPrice() != null) {
            FirebaseAnalyticsManager.purchaseEvent(Double.parseDouble(resultData.getOrderPrice().toString()),
                    resultData.getCurrency(), String.valueOf(resultData.getOrderId()),
                    resultData.getProductId(), "");
        }
    }

    private void showLoading() {
        // The loading dialog is created once per view lifetime and reused; the isShowing check
        // avoids showing it twice.
        if (loadingDialog == null) {
            loadingDialog = new GlobalLoadingDialog(requireActivity());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending re-enable and closes the loading dialog before the references are
        // cleared, so late callbacks and the runnable find nulls and skip their UI work.
        handler.removeCallbacks(reenableConfirmButtonRunnable);
        hideLoading();
        codeInput = null;
        confirmButton = null;
        loadingDialog = null;
        super.onDestroyView();
    }

    /**
     * Toasts only while attached to an activity, since a reply can arrive after the dialog is
     * detached.
     */
    private void showToast(int messageRes) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            EToast.showCustom(activity, messageRes, Toast.LENGTH_SHORT);
        }
    }

    private void showToast(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            EToast.showCustom(activity, message, Toast.LENGTH_SHORT);
        }
    }
}
