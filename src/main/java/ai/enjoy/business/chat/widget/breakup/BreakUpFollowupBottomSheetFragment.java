/*
 * Shows a modal bottom sheet after a break-up where the user picks how the relationship ends: keep
 * memories for 300 coins, disconnect, start over, or exit. newInstance writes the creation
 * arguments into a Bundle and onCreate parses them back into fields, while show attaches the
 * listener separately. Disconnect and retain go through maybeShowBabyTipThen, and reset first asks
 * for confirmation and then goes through the same gate. Each of these three paths ends in
 * requestDegradeStep, which sends a BREAK_UP degrade with its own option and, only on a successful
 * response, dismisses the sheet and fires the matching listener callback.
 */
package ai.enjoy.business.chat.widget.breakup;

import ai.enjoy.R;
import ai.enjoy.business.chat.widget.restrict.RestrictBottomSheetFragment;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.relation.BreakUpOptionsEnum;
import ai.enjoy.net.api.relation.IntimacyDegradeEnum;
import ai.enjoy.net.api.relation.RelationApiService;
import ai.enjoy.net.api.relation.RelationDegradeReqDTO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.EnjoyButton;
import ai.enjoy.widgets.dialog.TextDialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elvishew.xlog.XLog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * BreakUp Followup Bottom Sheet（破裂后引导挽救关系）
 * 展示：
 * - Pause & Retain Memory（300 金币）
 * - Break & Disconnect（非结束入口，分手后执行degrade）
 * - Reset & Restart（非结束入口，分手后执行degrade）
 * - Exit（关闭，不做任何操作）
 */
public class BreakUpFollowupBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Bundle keys for the creation arguments; newInstance writes them and onCreate reads them
     * back, so each value must use the same key in both places.
     */
    private static final String ARG_TAG = "arg_tag";
    private static final String ARG_LOCATION_TYPE = "arg_location_type";
    private static final String ARG_COMPANION_USER_ID = "arg_companion_user_id";
    private static final String ARG_NAME = "arg_name";

    private static final String ARG_TARGET_USER_TYPE = "arg_target_user_type";
    /**
     * Filled only in onCreate from the arguments; companionUserId and locationType are later sent
     * with every degrade request.
     */
    private String companionName;
    private String companionTag;
    private long companionUserId;
    private LocationTypeEnum locationType;
    private UserTypeEnum targetUserType;

    /**
     * Held as a plain View because the layout code only uses it as a container, finding its text
     * group, divider and coin layout children by id.
     */
    private View btnPauseRetain;
    private EnjoyButton btnBreakDisconnect;
    private EnjoyButton btnResetRestart;
    private EnjoyButton btnExit;

    /**
     * Kept only in this field and not in the arguments Bundle, so a fragment the system rebuilds
     * from its arguments has no listener, and the null checks then skip every callback.
     */
    private RestrictBottomSheetFragment.OnRestrictActionListener listener;

    private static final String TAG = "BreakUpFollowupBottomSheet";

    public static BreakUpFollowupBottomSheetFragment newInstance(String name,
                                                                 String tag,
                                                                 long companionUserId,
                                                                 LocationTypeEnum locationType,
                                                                 UserTypeEnum targetUserType) {
        BreakUpFollowupBottomSheetFragment fragment = new BreakUpFollowupBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_TAG, tag);
        args.putLong(ARG_COMPANION_USER_ID, companionUserId);
        // The enum is stored by name so it fits in the Bundle; locationType must not be null here,
        // or name() throws.
        args.putString(ARG_LOCATION_TYPE, locationType.name());
        // targetUserType is optional: when it is null the key is left out and onCreate leaves the
        // field null.
        if (targetUserType != null) {
            args.putString(ARG_TARGET_USER_TYPE, targetUserType.name());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 显示破裂后跟进 BottomSheet
     *
     * @param activity      FragmentActivity
     * @param name          伴侣名称
     * @param tag           标签/称谓
     * @param locationType  场所类型
     * @param listener      分手结果回调
     */
    public static void show(FragmentActivity activity,
                            String name,
                            String tag,
                            long companionUserId,
                            LocationTypeEnum locationType,
                            UserTypeEnum userType,
                            RestrictBottomSheetFragment.OnRestrictActionListener listener) {
        // Returns without showing anything when there is no usable activity, so the caller gets no
        // callback in that case.
        if (activity == null || activity.isDestroyed()) return;
        BreakUpFollowupBottomSheetFragment fragment = BreakUpFollowupBottomSheetFragment.newInstance(name, tag, companionUserId, locationType, userType);
        // The listener is attached after construction and before show, so it is in place before
        // any button can be clicked.
        fragment.setOnRestrictActionListener(listener);
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }

    public void setOnRestrictActionListener(RestrictBottomSheetFragment.OnRestrictActionListener listener) {
        this.listener = listener;
    }

    public UserTypeEnum getTargetUserType() {
        return targetUserType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing string arguments fall back to an empty name and tag, and a missing user id reads
        // as 0.
        if (getArguments() != null) {
            companionName = getArguments().getString(ARG_NAME, "");
            companionTag = getArguments().getString(ARG_TAG, "");
            companionUserId = getArguments().getLong(ARG_COMPANION_USER_ID);
            String location = getArguments().getString(ARG_LOCATION_TYPE);
            // valueOf throws on null or an unknown name; the catch logs it and leaves locationType
            // null, and that null is then sent as-is in the degrade request.
            try {
                locationType = LocationTypeEnum.valueOf(location);
            } catch (Exception e) {
                XLog.tag(TAG).w("onCreate invalid locationType: %s", String.valueOf(location));
            }

            String targetUserTypeStr = getArguments().getString(ARG_TARGET_USER_TYPE);
            // Skipped when newInstance received no user type, so the field stays null and no
            // warning is logged.
            if (targetUserTypeStr != null) {
                try {
                    targetUserType = UserTypeEnum.valueOf(targetUserTypeStr);
                } catch (Exception e) {
                    XLog.tag(TAG).w("onCreate invalid targetUserType: %s", String.valueOf(targetUserTypeStr));
                }
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // With both flags off, tapping outside or pressing back does not close the sheet; only
        // Exit or a successful degrade request dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            // The transparent window background lets the layout draw its own background, and 0.5
            // dims the content behind the sheet to half.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setDimAmount(0.5f);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        // Runs once the dialog is shown, when the design_bottom_sheet container exists; before
        // that, findViewById would not find it.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
            FrameLayout sheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (sheet != null) {
                sheet.setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheet);
                // The sheet opens fully expanded, skips the collapsed state and cannot be dragged,
                // so the user cannot swipe it away.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
                behavior.setDraggable(false);
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_break_up_followup_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnPauseRetain = view.findViewById(R.id.btn_pause_retain_memory);
        btnBreakDisconnect = view.findViewById(R.id.btn_break_disconnect);
        btnResetRestart = view.findViewById(R.id.btn_reset_restart);
        btnExit = view.findViewById(R.id.btn_exit);

        // 在 ViewTreeObserver 中布局 PauseRetain 按钮
        layoutPauseRetainButton();

        // 使用 ThrottleUtils 防抖点击
        setupClicks();
    }

    /**
     * 在 ViewTreeObserver 中布局 PauseRetain 按钮
     * 调整文本、分割线、金币图标的布局，均分水平空间
     */
    private void layoutPauseRetainButton() {
        // Widths are known only after layout, so the work waits for the first global layout pass
        // and removes the listener at once to run a single time; later size changes are not
        // handled again.
        btnPauseRetain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                btnPauseRetain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int totalWidth = btnPauseRetain.getWidth();
                int paddingStart = btnPauseRetain.getPaddingStart();
                int paddingEnd = btnPauseRetain.getPaddingEnd();
                // Example: a width of 400 with 20 padding on each side leaves 360 to split.
                int availableWidth = totalWidth - paddingStart - paddingEnd;

                LinearLayout textGroup = btnPauseRetain.findViewById(R.id.pause_retain_text_group);
                View divider = btnPauseRetain.findViewById(R.id.pause_retain_divider);
                LinearLayout coinLayout = btnPauseRetain.findViewById(R.id.pause_retain_coin_layout);

                int textWidth = textGroup.getMeasuredWidth();
                int dividerWidth = divider.getMeasuredWidth();
                int coinWidth = coinLayout.getMeasuredWidth();

                // 计算均分的边距
                int totalElementWidth = textWidth + dividerWidth + coinWidth;
                int remainingSpace = availableWidth - totalElementWidth;
                // Four equal gaps: before the text, between text and divider, between divider and
                // coins, and after the coins. Example: 360 minus text 150, divider 2 and coins 88
                // leaves 120, so spacing is 30; integer division drops any remainder, and a
                // negative remainder gives negative spacing.
                int spacing = remainingSpace / 4;

                // 调整文本位置
                FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) textGroup.getLayoutParams();
                // With the example numbers, the text margin is 20 + 30 = 50.
                textParams.leftMargin = paddingStart + spacing;
                textGroup.setLayoutParams(textParams);

                // 调整分割线位置
                FrameLayout.LayoutParams dividerParams = (FrameLayout.LayoutParams) divider.getLayoutParams();
                // Places the divider after the first gap, the text and the second gap: 20 + 30 +
                // 150 + 30 = 230 in the example.
                dividerParams.leftMargin = paddingStart + spacing + textWidth + spacing;
                dividerParams.gravity = Gravity.CENTER_VERTICAL;
                divider.setLayoutParams(dividerParams);

                // 调整金币图标位置
                // coinLayout 在父容器是 END|CENTER_VERTICAL 对齐，欲拉开与 right 的间距，需设置 rightMargin
                FrameLayout.LayoutParams coinParams = (FrameLayout.LayoutParams) coinLayout.getLayoutParams();
                // Clears the left margin so that only the end alignment and a right margin of one
                // spacing place the coin layout; the gap between divider and coins is whatever
                // space remains.
                coinParams.leftMargin = 0;
                coinParams.rightMargin = spacing;
                coinParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                coinLayout.setLayoutParams(coinParams);
            }
        });
    }

    /**
     * ThrottleUtils wraps each click to throttle rapid taps; reset goes to a confirmation dialog
     * first, and exit only dismisses, with no request or callback.
     */
    private void setupClicks() {
        ThrottleUtils.setThrottleClick(btnBreakDisconnect, v ->
                maybeShowBabyTipThen(this::performBreakDisconnect)
        );
        ThrottleUtils.setThrottleClick(btnResetRestart, v -> showStartOverConfirm());
        ThrottleUtils.setThrottleClick(btnPauseRetain, v ->
                maybeShowBabyTipThen(this::performRetainMemory)
        );
        ThrottleUtils.setThrottleClick(btnExit, v -> dismiss());
    }

    /**
     * Runs the action directly when the fragment has no activity or the companion has no baby;
     * otherwise it shows a tip dialog and runs the action only from its positive button.
     */
    private void maybeShowBabyTipThen(Runnable onConfirmAction) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            onConfirmAction.run();
            return;
        }

        // The baby flag is read by companion user id at click time.
        boolean hasBaby = ai.enjoy.business.ugc.place.CompanionExtraInfoManager.getInstance().hasBaby(companionUserId);
        if (!hasBaby) {
            onConfirmAction.run();
            return;
        }

        TextDialog dialog = new TextDialog();
        dialog.setMainTitle(activity.getString(R.string.break_up_baby_tip_title));
        dialog.setSubText(activity.getString(R.string.break_up_baby_tip_content));
        dialog.setPositiveButtonText(activity.getString(R.string.break_up_baby_tip_button));
        // onNegativeClick is empty, so if the negative button is used the action does not run and
        // this sheet stays open.
        dialog.setNegativeButtonText("");
        dialog.setButtonClickListener(new ai.enjoy.base.OnButtonClickListener() {
            @Override
            public void onPositiveClick(View view) {
                onConfirmAction.run();
            }

            @Override
            public void onNegativeClick(View view) {
            }
        });
        // Shown through the parent fragment manager, beside this sheet rather than as a child of
        // it.
        dialog.show(getParentFragmentManager(), "break_up_baby_tip");
    }

    /**
     * Break & Disconnect（非结束关系）
     */
    private void performBreakDisconnect() {
        // Disconnect sends non_store_memory; on success the sheet closes before onBreakSuccess
        // fires.
        requestDegradeStep(IntimacyDegradeEnum.BREAK_UP, BreakUpOptionsEnum.non_store_memory, () -> {
            dismiss();
            if (listener != null) listener.onBreakSuccess();//非结束关系，统一上报 onBreakSuccess
        });
    }

    /**
     * Reset & Restart（非常规路线）
     * 点击后弹出确认弹窗，根据选择回调 onStartOverSuccess
     */
    private void showStartOverConfirm() {
        FragmentActivity activity = getActivity();
        // Without an activity the confirm dialog cannot be built, so the click is ignored.
        if (activity == null) return;

        ai.enjoy.widgets.dialog.TextDialog dialog = new ai.enjoy.widgets.dialog.TextDialog();
        dialog.setMainTitle(activity.getString(R.string.start_over_dialog_tips));
        dialog.setPositiveButtonText(activity.getString(R.string.confirm));
        dialog.setNegativeButtonText(activity.getString(R.string.not_now));
        dialog.setButtonClickListener(new ai.enjoy.base.OnButtonClickListener() {
            @Override
            public void onPositiveClick(View v) {
                // Confirming still goes through the baby tip and then sends start_over; success
                // closes the sheet and fires onStartOverSuccess, while Not now leaves everything
                // as it was.
                maybeShowBabyTipThen(() -> requestDegradeStep(IntimacyDegradeEnum.BREAK_UP, BreakUpOptionsEnum.start_over, () -> {
                    dismiss();
                    if (listener != null) listener.onStartOverSuccess();
                }));
            }

            @Override
            public void onNegativeClick(View v) {
            }
        });
        dialog.show(getParentFragmentManager(), "break_up_followup_start_over_confirm");
    }

    /**
     * Pause & Retain Memory（300 金币）
     * 调用 degradeStep，成功后回调 onRetainMemorySuccess，失败/取消不回调
     */
    private void performRetainMemory() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // 检查余额
        int coinNum = RightsManager.getInstance().getCoinNum();
        // The 300-coin price is checked locally before any request: with 299 coins the
        // insufficient-gold page opens and nothing is sent, and with 300 or more the store_memory
        // request goes out.
        if (coinNum < 300) {
            RouterNav.launchFlutterActivity(activity, "/flutter/iap/gold/insufficient", null);
            return;
        }

        requestDegradeStep(IntimacyDegradeEnum.BREAK_UP, BreakUpOptionsEnum.store_memory, () -> {
            dismiss();
            if (listener != null) listener.onRetainMemorySuccess();// 统一上报 onRetainMemorySuccess
        });
    }

    /**
     * 调用非结束关系接口（degradeStep）
     */
    private void requestDegradeStep(IntimacyDegradeEnum degradeType, BreakUpOptionsEnum breakUpOptionsEnum, Runnable onSuccess) {
        // Every action sends the same request shape: companion id, degrade type, break-up option
        // and the location type parsed in onCreate.
        RelationApiService api = RetrofitAPIManager.getInstance().provideClientApi(RelationApiService.class);
        RelationDegradeReqDTO req = new RelationDegradeReqDTO();
        req.setCompanionUserId(companionUserId);
        req.setDegradeType(degradeType);
        req.setBreakUpOptions(breakUpOptionsEnum);
        req.setLocationType(locationType);
        // The callback arrives after the network call, when the sheet may already be gone, so each
        // branch first checks isAdded.
        api.degradeStep(req).enqueue(new Callback<BaseResponse<Boolean>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<Boolean>> call, @NonNull Response<BaseResponse<Boolean>> response) {
                // Leaves at once if the fragment is no longer attached, so neither the toast nor
                // the callback runs against a detached fragment.
                if (!isAdded()) return;
                // A null body is only logged; the sheet stays open and no listener method fires.
                if (response.body() == null) {
                    XLog.tag(TAG).e("requestDegradeStep: body is null");
                    return;
                }
                // A body that reports failure shows its message as a toast and leaves the sheet
                // open; only isSuccess leads to onSuccess, and the Boolean payload itself is never
                // read.
                if (!response.body().isSuccess()) {
                    EToast.showCustom(getActivity(), response.body().getMessage(), 0);
                    XLog.tag(TAG).e("requestDegradeStep: %s", String.valueOf(response.body().getMessage()));
                } else {
                    if (onSuccess != null) onSuccess.run();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<Boolean>> call, @NonNull Throwable t) {
                // On network failure nothing is shown and the sheet stays open, so the user can
                // tap again.
                if (!isAdded()) return;
            }
        });
    }
}
