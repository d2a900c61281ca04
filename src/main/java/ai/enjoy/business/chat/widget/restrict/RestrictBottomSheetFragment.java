/*
 * Shows a non-cancelable bottom sheet over a restricted chat and reports the user's choice to a
 * listener. newInstance packs mode, name, tag, companion id and location type into the arguments,
 * onCreate reads them back, and onViewCreated finds the views, binds text, shows or hides the
 * relationship buttons by mode and wires the clicks. Renew and Not now dismiss and call the
 * listener at once. Break up, start over and retain memory each open a confirm dialog whose
 * positive button sends a degrade request; only a successful response body dismisses the sheet and
 * fires the matching success callback.
 */
package ai.enjoy.business.chat.widget.restrict;

import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.relation.BreakUpOptionsEnum;
import ai.enjoy.net.api.relation.IntimacyDegradeEnum;
import ai.enjoy.net.api.relation.RelationApiService;
import ai.enjoy.net.api.relation.RelationDegradeReqDTO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.EnjoyButton;
import ai.enjoy.widgets.dialog.TextDialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elvishew.xlog.XLog;
import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Restricted conversation half-screen modal
 * <p>Two modes:</p>
 * <ul>
 *   <li>FLIRTATIONSHIP: Renew + Not now</li>
 *   <li>ADVANCED: Break up / Start over / Retain memory / Renew + Not now</li>
 * </ul>
 */
public class RestrictBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Used both as the fragment-manager tag in show and as the log tag for request errors.
     */
    private static final String TAG = "RestrictBottomSheet";
    /**
     * Argument keys. Mode and location type are stored as enum names and turned back into
     * constants with valueOf in onCreate.
     */
    private static final String ARG_MODE = "arg_mode";
    private static final String ARG_NAME = "arg_name";
    private static final String ARG_TAG = "arg_tag";
    private static final String ARG_COMPANION_USER_ID = "arg_companion_user_id";
    private static final String ARG_LOCATION_TYPE = "arg_location_type";

    /**
     * FLIRTATIONSHIP hides the three relationship buttons, and any other mode shows them.
     */
    public enum Mode {
        FLIRTATIONSHIP,
        ADVANCED
    }

    /**
     * onRenewClick and onNotNowClick fire right after the sheet is dismissed on tap; the three
     * success callbacks fire only after the server reports success.
     */
    public interface OnRestrictActionListener {
        void onRenewClick();
        void onNotNowClick();
        void onBreakSuccess();
        void onStartOverSuccess();
        void onRetainMemorySuccess();
    }

    /**
     * Filled from the arguments in onCreate, and left at Java defaults when there are no
     * arguments.
     */
    private Mode mode;
    private String companionName;
    private String tag;
    private long companionUserId;
    private LocationTypeEnum locationType;
    /**
     * Set only through the setter, usually from show. It is not part of the arguments, and every
     * call on it is skipped while it is null.
     */
    private OnRestrictActionListener listener;

    // Views
    private TextView tvName;
    private TextView tvTag;
    private TextView tvTip;
    private EnjoyButton btnBreakUp;
    private EnjoyButton btnStartOver;
    private EnjoyButton btnRetainMemory;
    private EnjoyButton btnRenew;
    private TextView btnNotNow;

    /**
     * mode and locationType must be non-null because name() is called on them. companionName and
     * tag may be null and are stored as given.
     */
    public static RestrictBottomSheetFragment newInstance(Mode mode, String companionName,
                                                          String tag, long companionUserId,
                                                          LocationTypeEnum locationType) {
        RestrictBottomSheetFragment fragment = new RestrictBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MODE, mode.name());
        args.putString(ARG_NAME, companionName);
        args.putString(ARG_TAG, tag);
        args.putLong(ARG_COMPANION_USER_ID, companionUserId);
        args.putString(ARG_LOCATION_TYPE, locationType.name());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The fragment is built before the destroyed check, so a destroyed activity just returns
     * without showing anything. The listener is attached before show so it is present once the
     * buttons can be tapped.
     */
    public static void show(FragmentActivity activity,
                            Mode mode, String companionName,
                            String tag, long companionUserId, LocationTypeEnum locationType,
                            OnRestrictActionListener listener) {
        RestrictBottomSheetFragment fragment =
                RestrictBottomSheetFragment.newInstance(mode, companionName, tag,
                        companionUserId, locationType);
        if (activity.isDestroyed()) return;
        fragment.setOnRestrictActionListener(listener);
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }

    public void setOnRestrictActionListener(OnRestrictActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing mode key falls back to FLIRTATIONSHIP, the name defaults to empty and the
            // companion id to 0. The location type has no fallback, so that argument must be
            // present for valueOf to get a name.
            mode = Mode.valueOf(getArguments().getString(ARG_MODE, Mode.FLIRTATIONSHIP.name()));
            companionName = getArguments().getString(ARG_NAME, "");
            tag = getArguments().getString(ARG_TAG, "");
            companionUserId = getArguments().getLong(ARG_COMPANION_USER_ID, 0);
            locationType = LocationTypeEnum.valueOf(getArguments().getString(ARG_LOCATION_TYPE));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // With both touch-outside and back cancel disabled, the sheet closes only through dismiss
        // calls in the click handlers and the success paths.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            // Set dialog window background to transparent (default dialog window background is white)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Set WM level dimming to 0.5
            dialog.getWindow().setDimAmount(0.5f);
        }

        // The sheet container exists only once the dialog is shown, so its styling and behavior
        // are set in the show listener.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                // Disable white rounded background outside Sheet
                bottomSheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                // Opening expanded, skipping the collapsed state and turning off dragging together
                // mean the user cannot swipe the sheet away.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
                behavior.setDraggable(false);
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        return inflater.inflate(ai.enjoy.R.layout.layout_restrict_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: views must be found before bindData, setupMode and setupClicks use
        // them.
        initViews(view);
        bindData();
        setupMode();
        setupClicks();
    }

    private void initViews(View view) {
        tvName = view.findViewById(ai.enjoy.R.id.tv_name);
        tvTag = view.findViewById(ai.enjoy.R.id.tv_tag);
        tvTip = view.findViewById(ai.enjoy.R.id.tv_tip);
        btnBreakUp = view.findViewById(ai.enjoy.R.id.btn_break_up);
        btnStartOver = view.findViewById(ai.enjoy.R.id.btn_start_over);
        btnRetainMemory = view.findViewById(ai.enjoy.R.id.btn_retain_memory);
        btnRenew = view.findViewById(ai.enjoy.R.id.btn_renew);
        btnNotNow = view.findViewById(ai.enjoy.R.id.btn_not_now);
    }

    private void bindData() {
        // A null name is shown as empty text.
        tvName.setText(companionName != null ? companionName : "");
        // Tag: show only when not empty
        if (!TextUtils.isEmpty(tag)) {
            tvTag.setText(tag);
            tvTag.setVisibility(View.VISIBLE);
        } else {
            tvTag.setVisibility(View.GONE);
        }
    }

    private void setupMode() {
        if (mode == Mode.FLIRTATIONSHIP) {
            // Flirtationship: only show unlock renew section
            btnBreakUp.setVisibility(View.GONE);
            btnStartOver.setVisibility(View.GONE);
            btnRetainMemory.setVisibility(View.GONE);
            // btn_renew is moved up, adjust margins
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) btnRenew.getLayoutParams();
            // 19 is converted through DensityUtil. The cast assumes the renew button's parent
            // gives it margin layout params.
            params.topMargin = dpToPx(19);
            btnRenew.setLayoutParams(params);
        } else {
            // Advanced: show complete options
            btnBreakUp.setVisibility(View.VISIBLE);
            btnStartOver.setVisibility(View.VISIBLE);
            btnRetainMemory.setVisibility(View.VISIBLE);
            // Only the advanced mode needs the custom spacing, because only there is the
            // retain-memory button visible.
            layoutRetainMemoryButton();
        }
    }

    /**
     * Responsive layout: [left margin]-[Text group]-[Divider]-[Icon+Price]-[right margin]
     * The remaining content width is split into four equal gaps around and between the parts.
     */
    private void layoutRetainMemoryButton() {
        // Children have no real widths until layout runs, so the spacing is computed in the first
        // global-layout pass. The listener removes itself first so it runs only once.
        btnRetainMemory.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        btnRetainMemory.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        int btnWidth = btnRetainMemory.getWidth();
                        int paddingLeft = btnRetainMemory.getPaddingStart();
                        int paddingRight = btnRetainMemory.getPaddingEnd();
                        // For example, a width of 300 with 20 padding on each side leaves a
                        // content width of 260.
                        int contentWidth = btnWidth - paddingLeft - paddingRight;

                        LinearLayout textGroup = btnRetainMemory.findViewById(ai.enjoy.R.id.retain_text_group);

                        View divider = btnRetainMemory.findViewById(ai.enjoy.R.id.retain_divider);

                        LinearLayout coinLayout = btnRetainMemory.findViewById(ai.enjoy.R.id.retain_coin_layout);

                        int textMeasured = textGroup.getMeasuredWidth();
                        int dividerMeasured = divider.getMeasuredWidth();
                        int coinMeasured = coinLayout.getMeasuredWidth();

                        // Spacing = remaining space / 4 (left margin, textRight gap, dividerRight gap, right margin)
                        int margin = (contentWidth - textMeasured - dividerMeasured - coinMeasured) / 4;

                        // Step 1: Text group placed after the left padding and one gap
                        FrameLayout.LayoutParams textLp =
                                (FrameLayout.LayoutParams) textGroup.getLayoutParams();
                        // In the example the text's left margin becomes 20 + 20 = 40.
                        textLp.leftMargin = paddingLeft + margin;
                        textGroup.setLayoutParams(textLp);

                        // Step 2: Divider one gap after text, vertically centered
                        FrameLayout.LayoutParams divLp =
                                (FrameLayout.LayoutParams) divider.getLayoutParams();
                        // In the example the text's right edge is 40 + 100 = 140, so the divider's
                        // left margin becomes 160.
                        int textRight = textLp.leftMargin + textMeasured;
                        divLp.leftMargin = textRight + margin;
                        divLp.gravity = Gravity.CENTER_VERTICAL;
                        divider.setLayoutParams(divLp);

                        // Step 3: Icon+Price aligned to the end with one gap, vertically centered
                        FrameLayout.LayoutParams coinLp =
                                (FrameLayout.LayoutParams) coinLayout.getLayoutParams();
                        // The left margin is cleared so that only the end gravity and the right
                        // margin place the coin group.
                        coinLp.leftMargin = 0;
                        coinLp.rightMargin = margin;
                        coinLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                        coinLayout.setLayoutParams(coinLp);
                    }
                });
    }

    private void setupClicks() {
        // Each button's click goes through ThrottleUtils rather than a plain click listener.
        ThrottleUtils.setThrottleClick(btnBreakUp, v -> showBreakUpConfirm());
        ThrottleUtils.setThrottleClick(btnStartOver, v -> showStartOverConfirm());
        ThrottleUtils.setThrottleClick(btnRetainMemory, v -> showRetainMemoryConfirm());
        ThrottleUtils.setThrottleClick(btnRenew, v -> {
            // The sheet is dismissed before the listener runs, so the listener sees it already
            // closing.
            dismiss();
            if (listener != null) listener.onRenewClick();
        });
        ThrottleUtils.setThrottleClick(btnNotNow, v -> {
            dismiss();
            if (listener != null) listener.onNotNowClick();
        });
    }

    /** Break up confirm dialog */
    private void showBreakUpConfirm() {
        // Returns when the fragment has no activity, because the dialog strings and the fragment
        // manager depend on it.
        if (getActivity() == null) return;
        TextDialog dialog = new TextDialog();
        dialog.setMainTitle(getActivity().getString(ai.enjoy.R.string.break_up_dialog_tips));
        dialog.setPositiveButtonText(getActivity().getString(ai.enjoy.R.string.confirm));
        dialog.setNegativeButtonText(getActivity().getString(ai.enjoy.R.string.not_now));
        dialog.setButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onPositiveClick(View v) {
                // Break up sends BREAK_UP with the non_store_memory option, and on success closes
                // the sheet and reports onBreakSuccess.
                requestDegradeStep(IntimacyDegradeEnum.BREAK_UP, BreakUpOptionsEnum.non_store_memory, () -> {
                    dismiss();
                    if (listener != null) listener.onBreakSuccess();
                });
            }

            @Override
            public void onNegativeClick(View v) {
                // Not now: do nothing, keep Sheet open
            }
        });
        // The confirm dialog is shown through the parent fragment manager, next to the sheet,
        // which stays open behind it.
        dialog.show(getParentFragmentManager(), "break_up_confirm");
    }

    /** Start over confirm dialog */
    private void showStartOverConfirm() {
        if (getActivity() == null) return;
        TextDialog dialog = new TextDialog();
        dialog.setMainTitle(getActivity().getString(ai.enjoy.R.string.start_over_dialog_tips));
        dialog.setPositiveButtonText(getActivity().getString(ai.enjoy.R.string.confirm));
        dialog.setNegativeButtonText(getActivity().getString(ai.enjoy.R.string.not_now));
        dialog.setButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onPositiveClick(View v) {
                // Start over uses the same degrade type as break up and differs only in the
                // start_over option.
                requestDegradeStep(IntimacyDegradeEnum.BREAK_UP, BreakUpOptionsEnum.start_over, () -> {
                    dismiss();
                    if (listener != null) listener.onStartOverSuccess();
                });
            }

            @Override
            public void onNegativeClick(View v) {
                // Not now: do nothing, keep Sheet open
            }
        });
        dialog.show(getParentFragmentManager(), "start_over_confirm");
    }

    /** Retain memory confirm dialog */
    private void showRetainMemoryConfirm() {
        if (getActivity() == null) return;
        TextDialog dialog = new TextDialog();
        dialog.setMainTitle(getActivity().getString(ai.enjoy.R.string.remain_memory_dialog_tips));
        dialog.setPositiveButtonText(getActivity().getString(ai.enjoy.R.string.confirm));
        dialog.setNegativeButtonText(getActivity().getString(ai.enjoy.R.string.not_now));
        dialog.setButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onPositiveClick(View v) {
                // The coin balance is checked on the client before any request. Below 300 it opens
                // the insufficient-coins page and sends nothing, while exactly 300 goes through.
                if (RightsManager.getInstance().getCoinNum() < 300) {
                    RouterNav.launchFlutterActivity(getActivity(), "/flutter/iap/gold/insufficient", null);
                    return;
                }
                // Retain memory is the only option gated on the coin balance, and it sends
                // store_memory.
                requestDegradeStep(IntimacyDegradeEnum.BREAK_UP, BreakUpOptionsEnum.store_memory, () -> {
                    dismiss();
                    if (listener != null) listener.onRetainMemorySuccess();
                });
            }

            @Override
            public void onNegativeClick(View v) {
                // Not now: do nothing, keep Sheet open
            }
        });
        dialog.show(getParentFragmentManager(), "retain_memory_confirm");
    }

    /**
     * Builds the request from the fields read in onCreate and sends it asynchronously. onSuccess
     * runs only if the sheet is still added, the body is non-null and the body reports success;
     * otherwise nothing is dismissed.
     */
    private void requestDegradeStep(IntimacyDegradeEnum degradeType,
                                    BreakUpOptionsEnum breakUpOptions, Runnable onSuccess) {
        RelationApiService service = RetrofitAPIManager.getInstance()
                .provideClientApi(RelationApiService.class);
        RelationDegradeReqDTO reqDTO = new RelationDegradeReqDTO();
        reqDTO.setCompanionUserId(companionUserId);
        reqDTO.setDegradeType(degradeType);
        reqDTO.setBreakUpOptions(breakUpOptions);
        reqDTO.setLocationType(locationType);
        service.degradeStep(reqDTO).enqueue(new Callback<BaseResponse<Boolean>>() {
            @Override
            public void onResponse(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response) {
                // The response can arrive after the sheet is gone, so it returns without touching
                // views or the listener.
                if (!isAdded()) return;
                // A missing body is only logged, and the sheet stays open.
                if (null == response.body()) {
                    XLog.tag(TAG).e("requestDegradeStep: body is null");
                    return;
                }
                if (!response.body().isSuccess()) {
                    // A failed result shows the server message as a toast and logs it, leaving the
                    // sheet open so the user can choose again.
                    EToast.showCustom(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT);
                    XLog.tag(TAG).e("requestDegradeStep: %s", String.valueOf(response.body().getMessage()));
                    return;
                }
                if (onSuccess != null) onSuccess.run();
            }

            @Override
            public void onFailure(Call<BaseResponse<Boolean>> call, Throwable t) {
                // A transport failure runs no callback and shows nothing, so the sheet and its
                // buttons stay as they were.
                if (!isAdded()) return;
            }
        });
    }

    /**
     * Delegates to DensityUtil; used only for the renew button's top margin.
     */
    private int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }
}
