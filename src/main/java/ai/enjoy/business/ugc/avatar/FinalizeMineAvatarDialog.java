/*
 * Shows a full-screen dialog in which the user picks one of the generated avatar images, confirms
 * it with the server, and then sees either a one-time visual tip or a drawn ID card that can be
 * shared or saved. The static show methods hand over the task model, bizId, type and callback;
 * bizId and type are also kept in arguments so that onCreate can restore them. onViewCreated binds
 * the views and then either uses the supplied model or fetches the task detail, while the invite
 * code is requested at the same time and is read only when the card is drawn. The chosen item is
 * tracked in currentSelectItem and currentSelectIndex, and confirming sends its aiLogId through
 * finishChoose and afterConfirmClick. The static avatarCompletionCheck gates other features on the
 * user's avatar order status and can reopen this dialog.
 */
package ai.enjoy.business.ugc.avatar;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.allprogress.AIGenProgressManager;
import ai.enjoy.business.event.AdjustDoEventResolver;
import ai.enjoy.business.event.ChatPlaceOperateEventResolver;
import ai.enjoy.business.event.FloatBarRefreshEventResolver;
import ai.enjoy.business.event.HomepageRefreshEventResolver;
import ai.enjoy.business.event.flutter.AvatarConfirmEvent;
import ai.enjoy.business.event.flutter.AvatarRetryEvent;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.mgr.msgdispatcher.MessageDispatcher;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.AiGeneraterFeatureTypeEnum;
import ai.enjoy.net.api.common.AiGeneratorOrderStatusEnum;
import ai.enjoy.net.api.common.SystemShareVO;
import ai.enjoy.net.api.companion.AiTaskResultContentVO;
import ai.enjoy.net.api.companion.ChatRetryReqVO;
import ai.enjoy.net.api.companion.ShareTypeEnum;
import ai.enjoy.net.api.companion.UgcOrderInfoVO;
import ai.enjoy.net.api.companion.UgcTaskFinalizeReqVO;
import ai.enjoy.net.api.companion.UgcTaskResultVO;
import ai.enjoy.net.api.cultivation.ShareInfoReqVO;
import ai.enjoy.net.api.cultivation.UGCApiService;
import ai.enjoy.net.api.invite.InviteApiService;
import ai.enjoy.net.api.invite.UserInviteVO;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.PopupTransparentActivity;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ImageUrlUtils;
import ai.enjoy.utils.SPUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.EnjoyButton;
import ai.enjoy.widgets.dialog.EnjoyDialog;
import ai.enjoy.widgets.dialog.TextDialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elvishew.xlog.XLog;
import com.safedk.android.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 我的 Avatar 确认页面弹窗
 */
public class FinalizeMineAvatarDialog extends EnjoyDialog {

    /**
     * Used both as the log tag and as the fragment tag in show(), so findFragmentByTag(TAG) is
     * what stops a second copy of this dialog from being added.
     */
    private static final String TAG = "FinalizeMineAvatarDialogV2";
    /**
     * SPUtil preference key. Once it is stored as true, shouldShowAvatarVisualTip returns false
     * and the confirmed card is shown instead of the tip.
     */
    private static final String PREF_HAVE_CREATE_AVATAR = "haveCreateAvatar";
    /**
     * Counts retries after the first failed load, so one image URL can be requested up to four
     * times in total.
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Task id passed to getTaskDetail and to AIGenProgressManager.removeLoading. It can be null
     * when a caller passes null, and in that case createArguments does not store it.
     */
    private Long bizId;

    /**
     * Supplied through setModel before the dialog is shown, or filled by fetchData. It is not
     * written into the arguments, so after the fragment is recreated it starts as null and
     * configUI fetches the detail again.
     */
    private UgcTaskResultVO model;

    /**
     * Must exactly match an AiGeneraterFeatureTypeEnum constant name, because onNextClick passes
     * it to valueOf. It is also compared with companionAvatar to decide whether the visual tip
     * applies, and restoreArguments may replace the default with null.
     */
    private String type = AiGeneraterFeatureTypeEnum.companionAvatar.name();

    // 页面状态
    // 当前选择的headshotSD / 第一张展示 aiLogId 最大的一张，第二张展示 aiLogId 最小的一张
    private AiTaskResultContentVO currentSelectItem;
    // 邀请码
    private String inviteCode;

    private View backgroundContainer;
    /**
     * Root of the selection stage. It starts at 1.1 scale and zero alpha and is animated in by
     * performEnterAnimation, then faded out when the confirmed stage or the tip takes over.
     */
    private View avatarSelectContainer;
    private TextView avatarGeneratedLabel;
    private TextView avatarGeneratedTip;
    private View avatarImage1Container;
    private ScrollView avatarScrollView;
    private ImageView avatar1;
    private EnjoyButton confirmBtn;
    private EnjoyButton retryBtn;
    /**
     * Thumbnail cards for display indices 0 and 1. configData makes them visible only when there
     * are at least two results, and their selector backgrounds follow setSelected.
     */
    private CardView selecteImage1;
    private CardView selecteImage2;
    private ImageView selecteImageView1;
    private ImageView selecteImageView2;
    private ImageView selectedTagView1;
    private ImageView selectedTagView2;

    /**
     * Second stage. It holds the ID card bitmap in avatarImage2 and the share, save and not-now
     * buttons, and it becomes visible only through switchToConfirmedContainer.
     */
    private View avatarConfirmedContainer;
    private TextView avatarConfirmedLabel;
    private TextView avatarConfirmedTip;
    private ImageView avatarImage2;
    private Button shareBtn;
    private Button saveBtn;
    private Button notNowBtn;

    /**
     * Alternative second stage shown instead of the card the first time a companion avatar is
     * confirmed; its single button closes the dialog.
     */
    private View avatarVisualTipContainer;
    private EnjoyButton avatarVisualTipGotItBtn;

    /**
     * Overlay that is shown around each network call and hidden in both the success and the error
     * callbacks.
     */
    private View loadingView;

    /**
     * Display index (0 or 1) of the highlighted thumbnail. It starts at 0 to match configData,
     * which preselects the first thumbnail, and lets onSelectImage ignore taps on the thumbnail
     * that is already selected.
     */
    private int currentSelectIndex = 0;

    /**
     * The enter animation runs from SCALE_START and alpha 0 to SCALE_END and alpha 1 in
     * ANIMATION_DURATION milliseconds; dismissSelf reuses the same duration for its fade-out.
     */
    private static final long ANIMATION_DURATION = 250;
    private static final float SCALE_START = 1.1f;
    private static final float SCALE_END = 1.0f;

    /**
     * Called from onDismiss after every dismissal, whether it comes from a button, a retry or a
     * finished fade.
     */
    public interface OnDismissCallback {
        void onDismiss();
    }

    /**
     * Bundle keys that let bizId and type survive recreation of the fragment from its arguments.
     */
    private static final String KEY_BIZ_ID = "key_biz_id";
    private static final String KEY_TYPE = "key_type";

    /**
     * The no-argument constructor lets the fragment framework recreate the dialog; the layout
     * resource is handed to the EnjoyDialog superclass.
     */
    public FinalizeMineAvatarDialog() {
        super(R.layout.layout_dialog_finalize_avatar);
    }

    /**
     * Not stored in the arguments, so a recreated instance has no callback until show() sets one
     * again.
     */
    private OnDismissCallback dismissCallback;

    /**
     * 静态方法显示对话框
     */
    public static void show(Activity activity, UgcTaskResultVO model, Long bizId, String type, OnDismissCallback callback) {
        // Picks a support FragmentManager when the activity can host fragments; otherwise fm stays
        // null and the fallback below is used.
        FragmentManager fm;
        if (activity instanceof AppCompatActivity) {
            fm = ((AppCompatActivity) activity).getSupportFragmentManager();
        } else if (activity instanceof FragmentActivity) {
            fm = ((FragmentActivity) activity).getSupportFragmentManager();
        } else {
            fm = null;
        }

        // Fallback for a host that is not a FragmentActivity: only bizId and type are passed to
        // PopupTransparentActivity, so the model and the callback are not carried over.
        if (fm == null) {
            PopupTransparentActivity.launchMyAvatarFinalize(activity, bizId, type);
            return;
        }

        show(activity, fm, model, bizId, type, callback);
    }

    /**
     * If a FinalizeMineAvatarDialog is already registered under TAG, only its fields are updated
     * and no second dialog is added. Any other fragment under the same tag makes the call do
     * nothing. The setters only store values, and configUI reads the model only when the view is
     * created.
     */
    public static void show(Activity activity, FragmentManager fm, UgcTaskResultVO model, Long bizId, String type, OnDismissCallback callback) {
        Fragment existFragment = fm.findFragmentByTag(TAG);
        if (existFragment instanceof FinalizeMineAvatarDialog) {
            ((FinalizeMineAvatarDialog) existFragment).setModel(model);
            ((FinalizeMineAvatarDialog) existFragment).setBizId(bizId);
            ((FinalizeMineAvatarDialog) existFragment).setType(type);
            ((FinalizeMineAvatarDialog) existFragment).setDismissCallback(callback);
            return;
        } else if (existFragment != null) {
            return;
        }

        // A fresh instance gets both arguments, for recreation, and direct setters, because the
        // model and the callback cannot go into the bundle.
        FinalizeMineAvatarDialog dialog = new FinalizeMineAvatarDialog();
        dialog.setArguments(createArguments(bizId, type));
        dialog.setModel(model);
        dialog.setBizId(bizId);
        dialog.setType(type);
        dialog.setDismissCallback(callback);

        dialog.show(fm, TAG);
    }

    /**
     * Keys are left out for a null bizId or an empty type. restoreArguments then keeps the current
     * bizId, but it sets type to null because getString returns null for a missing key.
     */
    private static Bundle createArguments(Long bizId, String type) {
        Bundle bundle = new Bundle();
        if (bizId != null) {
            bundle.putLong(KEY_BIZ_ID, bizId);
        }
        if (!TextUtils.isEmpty(type)) {
            bundle.putString(KEY_TYPE, type);
        }
        return bundle;
    }

    private void setModel(UgcTaskResultVO model) {
        this.model = model;
    }

    private void setBizId(Long bizId) {
        this.bizId = bizId;
    }

    private void setDismissCallback(OnDismissCallback callback) {
        this.dismissCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onViewCreated, so that fetchData and onNextClick see the
        // restored bizId and type. The frameless full-screen style lets onStart stretch the window
        // edge to edge.
        restoreArguments();
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    private void restoreArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // containsKey is checked because getLong would return 0 for a missing key and overwrite a
        // null bizId with 0.
        if (bundle.containsKey(KEY_BIZ_ID)) {
            this.bizId = bundle.getLong(KEY_BIZ_ID);
        }
        setType(bundle.getString(KEY_TYPE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scale and alpha are preset here so the first frame does not draw the container at full
        // size before onStart starts the animation back to 1.0 and opaque. The null check covers a
        // layout without that include.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // 初始状态：底层容器缩放到最大且完全透明
        View contentContainer = view.findViewById(R.id.avatar_select_container_include);
        if (contentContainer != null) {
            contentContainer.setScaleX(SCALE_START);
            contentContainer.setScaleY(SCALE_START);
            contentContainer.setAlpha(0f);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findViews must come first because setupListeners, configUI and the loading helpers
        // dereference the fields it assigns. getInviteCode runs alongside the data fetch; if its
        // reply has not arrived when the card is drawn, the invite line is left off.
        findViews(view);
        setupListeners();
        configUI();
        getInviteCode();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Makes the window transparent, full size, without dim and without decor padding, so only
        // the layout's own background shows behind the content.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            android.view.Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            final android.view.WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0f;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.getDecorView().setPadding(0, 0, 0, 0);
        }

        // Back presses and outside touches cannot cancel the dialog; it closes only through
        // dismissSelf, which the buttons and retry callbacks call.
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        // Runs on every onStart, so the scale and fade animation of the selection container plays
        // again each time the dialog becomes visible.
        performEnterAnimation();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The callback is called after the superclass has handled the dismissal.
        super.onDismiss(dialog);
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    private void findViews(View view) {
        backgroundContainer = view.findViewById(R.id.background_container);
        avatarSelectContainer = view.findViewById(R.id.avatar_select_container_include);
        avatarGeneratedLabel = view.findViewById(R.id.avatar_generated_label);
        avatarGeneratedTip = view.findViewById(R.id.avatar_generated_tip);
        avatarScrollView = view.findViewById(R.id.avatar_scroll_view);
        // Clips the scroll view's content to the outline of its background so that the images
        // follow its rounded shape.
        avatarScrollView.setClipToOutline(true);
        avatarImage1Container = view.findViewById(R.id.avatar_image1_container);
        avatar1 = view.findViewById(R.id.avatar1);
        confirmBtn = view.findViewById(R.id.confirm_btn);
        // Removes the button's foreground drawable.
        confirmBtn.setForeground(null);
        retryBtn = view.findViewById(R.id.retry_btn);
        selecteImage1 = view.findViewById(R.id.selecte_image1);
        selecteImage2 = view.findViewById(R.id.selecte_image2);
        selecteImageView1 = view.findViewById(R.id.selecte_image_view1);
        selecteImageView2 = view.findViewById(R.id.selecte_image_view2);
        selectedTagView1 = view.findViewById(R.id.select_image_tag_view1);
        selectedTagView2 = view.findViewById(R.id.select_image_tag_view2);
        loadingView = view.findViewById(R.id.loading_view);

        // Selector backgrounds respond to setSelected, which configData and onSelectImage use to
        // mark the chosen thumbnail.
        selecteImage1.setBackgroundResource(R.drawable.bg_orange_stroke_round_7_selector);
        selecteImage2.setBackgroundResource(R.drawable.bg_orange_stroke_round_7_selector);

        avatarConfirmedContainer = view.findViewById(R.id.avatar_confirmed_container_include);
        avatarConfirmedLabel = view.findViewById(R.id.avatar_confirmed_label);
        avatarConfirmedTip = view.findViewById(R.id.avatar_confirmed_tip);
        avatarImage2 = view.findViewById(R.id.avatar_image2);
        shareBtn = view.findViewById(R.id.share_btn);
        saveBtn = view.findViewById(R.id.save_btn);
        notNowBtn = view.findViewById(R.id.not_now_btn);

        avatarVisualTipContainer = view.findViewById(R.id.avatar_visual_tip_container_include);
        avatarVisualTipGotItBtn = view.findViewById(R.id.avatar_visual_tip_got_it_btn);
        // The button text is set in code from the got_it string resource.
        avatarVisualTipGotItBtn.setText(getString(ai.enjoy.R.string.got_it));
    }

    private void setupListeners() {
        confirmBtn.setOnClickListener(v -> onNextClick());
        retryBtn.setOnClickListener(v -> onRetryClick());

        shareBtn.setOnClickListener(v -> onShareClick());
        saveBtn.setOnClickListener(v -> onSaveImageClick());
        notNowBtn.setOnClickListener(v -> onNotNowClick());
        avatarVisualTipGotItBtn.setOnClickListener(v -> onVisualTipGotItClick());

        // The two thumbnails always map to display indices 0 and 1, which
        // selectItemForDisplayIndex turns into the newest and oldest result.
        selecteImage1.setOnClickListener(v -> onSelectImage(0));
        selecteImage2.setOnClickListener(v -> onSelectImage(1));
    }

    private void configUI() {
        // A model supplied by show() is used directly; otherwise the detail is loaded by bizId and
        // type.
        if (model != null) {
            configData();
        } else {
            fetchData();
        }
    }

    /**
     * On success the result is stored in model and rendered. On error only the loading overlay is
     * hidden, so the dialog stays open with no images.
     */
    private void fetchData() {
        showLoading();
        DataCallback<UgcTaskResultVO> callback = new DataCallback<UgcTaskResultVO>() {
            @Override
            public void onSuccess(UgcTaskResultVO data) {
                hideLoading();
                FinalizeMineAvatarDialog.this.model = data;
                configData();
            }

            @Override
            public void onError(int code, String message) {
                hideLoading();
            }
        };

        RetrofitAPIManager.getInstance().provideClientApi(UGCApiService.class)
                .getTaskDetail(bizId, type)
                .enqueue(new CommonCallback<BaseResponse<UgcTaskResultVO>, UgcTaskResultVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UgcTaskResultVO>> call, Response<BaseResponse<UgcTaskResultVO>> response, UgcTaskResultVO resultBody) {
                        callback.onSuccess(resultBody);
                    }
                });
    }

    /**
     * Empty or missing results show an error toast and return before hideLoading. With exactly one
     * result, that item is used and the thumbnails and retry button keep their layout state. With
     * two or more, the first thumbnail and the large image use the highest aiLogId and the second
     * thumbnail uses the lowest: for ids 5, 9 and 7 they show 9 and 5, and the item with id 7 is
     * never displayed.
     */
    private void configData() {
        if (model == null || model.getTaskResult() == null || model.getTaskResult().isEmpty()) {
            XLog.tag(TAG).e("configData: taskResult is empty");
            EToast.showCustom(requireActivity(), "Error occurs, TaskResult is empty", 0);
            return;
        }
        List<AiTaskResultContentVO> taskResultList = model.getTaskResult();
        if (taskResultList.size() == 1) {
            AiTaskResultContentVO firstItem = taskResultList.get(0);
            currentSelectItem = firstItem;
            // getBody() is dereferenced without a null check, so each result is expected to carry
            // a body with a file URL.
            loadImageFromUrl(firstItem.getBody().getFileUrl(), avatar1);
        } else if (taskResultList.size() >= 2) {
            AiTaskResultContentVO firstItem = selectItemForDisplayIndex(taskResultList, 0);
            AiTaskResultContentVO secondItem = selectItemForDisplayIndex(taskResultList, 1);

            currentSelectItem = firstItem;
            currentSelectIndex = 0;
            loadImageFromUrl(firstItem.getBody().getFileUrl(), avatar1);

            selecteImage1.setVisibility(View.VISIBLE);
            selecteImage2.setVisibility(View.VISIBLE);
            selecteImage1.setSelected(true);
            selecteImage2.setSelected(false);
            selectedTagView1.setVisibility(View.VISIBLE);
            selectedTagView2.setVisibility(View.GONE);

            loadImageFromUrl(firstItem.getBody().getFileUrl(), selecteImageView1);
            loadImageFromUrl(secondItem.getBody().getFileUrl(), selecteImageView2);

            // Retry is hidden only in the multi-result case, so with a single result the user can
            // still request a new generation.
            retryBtn.setVisibility(View.GONE);
        }

        hideLoading();
    }

    /**
     * Stores the referral code for drawIDCardTexts; a failure only shows the server message as a
     * toast.
     */
    private void getInviteCode() {
        DataCallback<UserInviteVO> callback = new DataCallback<UserInviteVO>() {
            @Override
            public void onSuccess(UserInviteVO data) {
                FinalizeMineAvatarDialog.this.inviteCode = data.getReferralCode();
            }

            @Override
            public void onError(int code, String message) {
                showToast(message);
            }
        };

        RetrofitAPIManager.getInstance().provideClientApi(InviteApiService.class)
                .getUserInviteInfo()
                .enqueue(new CommonCallback<BaseResponse<UserInviteVO>, UserInviteVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UserInviteVO>> call, Response<BaseResponse<UserInviteVO>> response, UserInviteVO resultBody) {
                        callback.onSuccess(resultBody);
                    }
                });
    }

    private void onRetryClick() {
        // Without an order id there is nothing to retry against, so the dialog just closes.
        if (model == null || model.getOrderId() == null) {
            onNotNowClick();
            return;
        }

        showLoading();

        DataCallback<UgcTaskResultVO> callback = new DataCallback<UgcTaskResultVO>() {
            @Override
            public void onSuccess(UgcTaskResultVO data) {
                hideLoading();
                showToast("You will be notified when generation completes.");
                dismissSelf();
                AIGenProgressManager.getInstance().beginTimer();
                MessageDispatcher.getInstance().postFlutterMessage(new AvatarRetryEvent(data.getCompanionUserId()));
            }

            @Override
            public void onError(int code, String message) {
                hideLoading();
                // On failure, the progress entry for this bizId is cleared and the dialog closes,
                // so nothing is left marked as generating.
                AIGenProgressManager.getInstance().removeLoading(bizId, AiGeneraterFeatureTypeEnum.companionAvatar, null);
                onNotNowClick();
            }
        };

        ChatRetryReqVO reqVO = new ChatRetryReqVO();
        reqVO.setOriginOrderId(model.getOrderId());
        RetrofitAPIManager.getInstance().provideClientApi(UGCApiService.class)
                .retryCompanionTask(reqVO)
                .enqueue(new CommonCallback<BaseResponse<UgcTaskResultVO>, UgcTaskResultVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UgcTaskResultVO>> call, Response<BaseResponse<UgcTaskResultVO>> response, UgcTaskResultVO resultBody) {
                        callback.onSuccess(resultBody);
                    }
                });
    }

    private void onNextClick() {
        // Finalizing needs the aiLogId of the chosen result; without it an error toast is shown
        // and no request is sent.
        if (currentSelectItem == null || currentSelectItem.getAiLogId() == null) {
            XLog.tag(TAG).e("onNextClick: CurrentSelectItem is empty");
            EToast.showCustom(requireActivity(), "Error occurs, CurrentSelectItem is empty", 0);
            return;
        }

        showLoading();
        DataCallback<UserInfoVO> callback = new DataCallback<UserInfoVO>() {
            @Override
            public void onSuccess(UserInfoVO data) {
                // removeLoading and finishChoose run even when the fragment is already detached,
                // so the app-wide state and events are updated; only the loading overlay and toast
                // need isAdded.
                AIGenProgressManager.getInstance().removeLoading(bizId, AiGeneraterFeatureTypeEnum.companionAvatar, null);
                if (isAdded()) {
                    hideLoading();
                    showToast("Your new character is ready.");
                }
                finishChoose(data.getUserId());
            }

            @Override
            public void onError(int code, String message) {
                if (isAdded()) {
                    hideLoading();
                    // Server codes 100044 and -3 get a fixed retry message; any other code shows
                    // the server's own text.
                    if (code == 100044 || code == -3) {
                        showToast("Please try later!");
                    } else {
                        showToast(message);
                    }
                }
            }
        };

        UgcTaskFinalizeReqVO vo = new UgcTaskFinalizeReqVO();
        vo.setAiLogId(currentSelectItem.getAiLogId());
        // valueOf throws IllegalArgumentException unless type exactly matches a constant name.
        vo.setTaskType(AiGeneraterFeatureTypeEnum.valueOf(type));

        RetrofitAPIManager.getInstance().provideClientApi(UGCApiService.class)
                .finalizeTask(vo)
                .enqueue(new CommonCallback<BaseResponse<UserInfoVO>, UserInfoVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UserInfoVO>> call, Response<BaseResponse<UserInfoVO>> response, UserInfoVO resultBody) {
                        callback.onSuccess(resultBody);
                    }
                });
    }

                    /**
                     * Posts the Flutter AvatarConfirmEvent with the new user id and the tracking
                     * event, then refreshes the cached user info; when that refresh succeeds, the
                     * float bar, the my_crew homepage tab and the status dashboard are told to
                     * refresh. The refresh is asynchronous, so afterConfirmClick runs without
                     * waiting for it.
                     */
                    private void finishChoose(Long newUserId) {
                        MessageDispatcher.getInstance().postFlutterMessage(new AvatarConfirmEvent(newUserId));
        AdjustDoEventResolver.postAdjustEvent("createUserAvatarSuccess");
        // 更新userInfo
        BusinessDataCacheManager.getInstance().refreshUserInfo(new DataCallback<UserInfoVO>() {
            @Override
            public void onSuccess(UserInfoVO data) {
                FloatBarRefreshEventResolver.postRefresh();
                HomepageRefreshEventResolver.postRefresh("my_crew");
                ChatPlaceOperateEventResolver.post("status_dashboard_refresh", null);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        if (!isAdded()) {
            return;
        }
        afterConfirmClick();
    }

    private void afterConfirmClick() {
        if (!isAdded()) {
            return;
        }
        // The first confirmed companion avatar gets the tip instead of the card; the tip's only
        // button closes the dialog, so no card is drawn in that session.
        if (shouldShowAvatarVisualTip()) {
            showAvatarVisualTip();
            return;
        }
        // The card is drawn from whatever avatar1 currently displays, which is the selected
        // result's image once it has loaded, together with whatever invite code has arrived.
        Bitmap idCardBitmap = createIDCardImage();
        if (idCardBitmap != null) {
            avatarImage2.setImageBitmap(idCardBitmap);
        }
        switchToConfirmedContainer();
    }

    /**
     * Returns true only for the companionAvatar type, while the fragment has a context, and while
     * the preference flag has not yet been stored.
     */
    private boolean shouldShowAvatarVisualTip() {
        if (!AiGeneraterFeatureTypeEnum.companionAvatar.name().equals(type)) {
            return false;
        }
        Context context = getContext();
        if (context == null) {
            return false;
        }
        return !SPUtil.getBoolean(context, PREF_HAVE_CREATE_AVATAR, false);
    }

    private void showAvatarVisualTip() {
        Context context = getContext();
        if (context == null || !isAdded()) {
            return;
        }
        // The flag is written before the animation starts, so the tip is shown at most once for as
        // long as the stored preference lasts, even if the dialog closes mid-fade.
        SPUtil.put(context, PREF_HAVE_CREATE_AVATAR, true);
        avatarVisualTipContainer.setAlpha(0f);
        avatarVisualTipContainer.setVisibility(View.VISIBLE);
        avatarConfirmedContainer.setVisibility(View.GONE);
        // Cross-fade: the selection container fades out over 300 ms and is set to GONE, and only
        // then does the tip fade in from the alpha 0 set above.
        avatarSelectContainer.animate()
                .alpha(0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        avatarSelectContainer.setVisibility(View.GONE);
                        avatarVisualTipContainer.animate()
                                .alpha(1f)
                                .setDuration(300)
                                .setListener(null)
                                .start();
                    }
                })
                .start();
    }

    private void onVisualTipGotItClick() {
        dismissSelf();
    }

    private void switchToConfirmedContainer() {
        // Making the confirmed container VISIBLE at alpha 0 before the fade means dismissSelf
        // already treats it as the active container during the transition.
        avatarConfirmedContainer.setAlpha(0f);
        avatarConfirmedContainer.setVisibility(View.VISIBLE);

        avatarSelectContainer.animate()
                .alpha(0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        avatarSelectContainer.setVisibility(View.GONE);
                        avatarConfirmedContainer.animate()
                                .alpha(1f)
                                .setDuration(300)
                                .setListener(null)
                                .start();
                    }
                })
                .start();
    }

    private void onShareClick() {
        // Requests the share text and link for the avatar share type; null fields fall back to a
        // default sentence and an empty link. Only text is shared, not the card image.
        showLoading();

        DataCallback<SystemShareVO> callback = new DataCallback<SystemShareVO>() {
            @Override
            public void onSuccess(SystemShareVO data) {
                hideLoading();
                String content = data.getContent() != null ? data.getContent() : "Meet me at Enjoy!";
                String url = data.getUrl() != null ? data.getUrl() : "";
                shareContent(content, url);
            }

            @Override
            public void onError(int code, String message) {
                hideLoading();
                showToast(message);
            }
        };

        ShareInfoReqVO reqVO = new ShareInfoReqVO();
        reqVO.setShareType(ShareTypeEnum.avatar);

        RetrofitAPIManager.getInstance().provideClientApi(UGCApiService.class)
                .shareInfo3(reqVO.toQueryMap())
                .enqueue(new CommonCallback<BaseResponse<SystemShareVO>, SystemShareVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<SystemShareVO>> call, Response<BaseResponse<SystemShareVO>> response, SystemShareVO resultBody) {
                        callback.onSuccess(resultBody);
                    }
                });
    }

    private void shareContent(String content, String url) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The chooser receives the content and the URL separated by one space. The "Shared!" toast
        // appears as soon as the chooser starts, not after a target app has handled it.
        shareIntent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
        try {
            safedk_FragmentActivity_startActivity_d3edafe57f96ad3eaceffb43aee7b6ff(requireActivity(), Intent.createChooser(shareIntent, "Share"));
            showToast("Shared!");
        } catch (Exception e) {
            showToast("Share failed");
        }
    }

    private void onSaveImageClick() {
        // Reads the bitmap from avatarImage2, which afterConfirmClick fills with the card. If the
        // view has no drawable, nothing is saved and no message is shown.
        Bitmap bitmap = bitmapFromImageView(avatarImage2);
        if (bitmap != null) {
            saveImageToGallery(bitmap);
        }
    }

    private void saveImageToGallery(Bitmap bitmap) {
        try {
            // insertImage returns the new entry's URI string, or null when the insert fails. The
            // title includes the current millisecond time so that each save gets a distinct name.
            String url = MediaStore.Images.Media.insertImage(requireActivity().getContentResolver(),
                    bitmap,
                    "Enjoy_Citizen_Card_" + System.currentTimeMillis(),
                    "Enjoy Citizen Card");
            if (!TextUtils.isEmpty(url)) {
                showToast("Saved");
            } else {
                showToast("Save failed");
            }
        } catch (Exception e) {
            // Exceptions, for example a refused storage write, are reported with their message
            // instead of being thrown.
            showToast("Save failed: " + e.getMessage());
        }
    }

    private void onNotNowClick() {
        dismissSelf();
    }

    private void onSelectImage(int index) {
        // A tap on the thumbnail that is already selected changes nothing, so the large image is
        // not reloaded.
        if (currentSelectIndex == index) {
            return;
        }
        currentSelectIndex = index;
        if (index == 0) {
            selecteImage1.setSelected(true);
            selecteImage2.setSelected(false);
            selectedTagView1.setVisibility(View.VISIBLE);
            selectedTagView2.setVisibility(View.GONE);
        } else {
            selecteImage1.setSelected(false);
            selecteImage2.setSelected(true);
            selectedTagView1.setVisibility(View.GONE);
            selectedTagView2.setVisibility(View.VISIBLE);
        }

        // Selection visuals are updated before the model is checked, so they change even when
        // there is no data to map the index to.
        if (model == null || model.getTaskResult() == null) {
            return;
        }
        // With a single result, index 1 maps to null and currentSelectItem keeps the first item.
        AiTaskResultContentVO selectItem = selectItemForDisplayIndex(model.getTaskResult(), index);
        if (selectItem != null) {
            currentSelectItem = selectItem;
            loadImageFromUrl(selectItem.getBody().getFileUrl(), avatar1);
        }
    }

    /**
     * Maps display index 0 to the item with the highest aiLogId and index 1 to the one with the
     * lowest. Items with a null id are skipped, but a null-id first element is kept when every id
     * is null. For ids null, 4, 2, 8 it returns 8 for index 0 and 2 for index 1. The list must not
     * be null, and indices other than 0 or 1 return null.
     */
    static AiTaskResultContentVO selectItemForDisplayIndex(List<AiTaskResultContentVO> taskResultList, int displayIndex) {
        if (taskResultList.isEmpty()) {
            return null;
        }
        if (taskResultList.size() == 1) {
            return displayIndex == 0 ? taskResultList.get(0) : null;
        }
        if (displayIndex != 0 && displayIndex != 1) {
            return null;
        }
        AiTaskResultContentVO newest = taskResultList.get(0);
        AiTaskResultContentVO oldest = taskResultList.get(0);
        for (AiTaskResultContentVO item : taskResultList) {
            if (item.getAiLogId() == null) {
                continue;
            }
            // A null id on the current newest or oldest lets the first non-null item replace it,
            // so a null-id first element does not block the comparison.
            if (newest.getAiLogId() == null || item.getAiLogId() > newest.getAiLogId()) {
                newest = item;
            }
            if (oldest.getAiLogId() == null || item.getAiLogId() < oldest.getAiLogId()) {
                oldest = item;
            }
        }
        return displayIndex == 0 ? newest : oldest;
    }

    /**
     * Card size in design dp at 1x; createIDCardImage doubles it through scale, and the drawing
     * helpers double their own offsets with "* 2" to match.
     */
    private static final float CARD_WIDTH = 280f;
    private static final float CARD_HEIGHT = 168f;
    /**
     * Half of 304 by 456; cropAndScaleAvatar multiplies these by four, giving a 608 by 912 dp
     * working canvas.
     */
    private static final float AVATAR_WIDTH = 304f / 2;
    private static final float AVATAR_HEIGHT = 456f / 2;
    /**
     * Passed to dpToPx without the doubling, so the header band covers the top 45 dp of a 336 dp
     * tall bitmap.
     */
    private static final int HEADER_HEIGHT = 45;

    /**
     * The bitmap is 560 by 336 dp converted by dpToPx. Layers are drawn in order (background,
     * header band, avatar, texts, dotted lines, watermark), so each later layer paints over the
     * earlier ones.
     */
    private Bitmap createIDCardImage() {
        int scale = 2;
        int width = dpToPx(CARD_WIDTH * scale);
        int height = dpToPx(CARD_HEIGHT * scale);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawBackgroundImage(canvas, width, height);
        drawHeaderBackground(canvas, width);

        drawAvatar(canvas);
        drawIDCardTexts(canvas, width, height);

        drawIDCardDottedLines(canvas, width);

        drawWatermarkLogo(canvas);

        return bitmap;
    }

    private void drawHeaderBackground(Canvas canvas, int width) {
        Paint headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerPaint.setColor(Color.parseColor("#EFD2B9"));
        int headerHeight = dpToPx(HEADER_HEIGHT);
        int radius = dpToPx(8);

        Path path = new Path();
        RectF rectF = new RectF(0, 0, width, headerHeight);
        // The eight radii are x and y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so only the two top corners are rounded.
        path.addRoundRect(rectF, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, Path.Direction.CW);
        canvas.drawPath(path, headerPaint);
    }

    private void drawBackgroundImage(Canvas canvas, int width, int height) {
        try {
            // The drawable is looked up by name at run time; a missing resource (id 0) or any
            // exception gives a plain white fill instead.
            int bgResId = getResources().getIdentifier("idcard_background", "drawable", requireActivity().getPackageName());
            if (bgResId != 0) {
                android.graphics.drawable.Drawable bgDrawable = getResources().getDrawable(bgResId, null);
                if (bgDrawable != null) {
                    int padding = 4;
                    // The bounds reach 4 dp past every edge of the bitmap, so the drawable's own
                    // border falls outside the visible card.
                    bgDrawable.setBounds(dpToPx(-padding), dpToPx(-padding), dpToPx(padding) + width, dpToPx(padding) + height);
                    bgDrawable.draw(canvas);
                }
            } else {
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                canvas.drawRect(0, 0, width, height, paint);
            }
        } catch (Exception e) {
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, width, height, paint);
        }
    }

    private void drawWatermarkLogo(Canvas canvas) {
        try {
            int resId = getResources().getIdentifier("idcard_water_icon", "drawable", requireActivity().getPackageName());
            if (resId != 0) {
                android.graphics.drawable.Drawable drawable = getResources().getDrawable(resId, null);
                if (drawable != null) {
                    // Watermark box: left 422 dp, top 258 dp, 120 by 72 dp, so it ends at 542 by
                    // 330 dp, inside the 560 by 336 dp card.
                    int left = dpToPx(211 * 2);
                    int top = dpToPx(129 * 2);
                    int right = left + dpToPx(60 * 2);
                    int bottom = top + dpToPx(36 * 2);
                    drawable.setBounds(left, top, right, bottom);
                    drawable.draw(canvas);
                }
            }
        } catch (Exception e) {
            // 水印为可选装饰，加载失败时忽略
        }
    }

    private void drawAvatar(Canvas canvas) {
        // Nothing is drawn if avatar1 has no usable drawable yet, for example when the image has
        // not finished loading.
        Bitmap avatarBitmap = bitmapFromImageView(avatar1);
        if (avatarBitmap == null) {
            return;
        }
        Bitmap scaledBitmap = cropAndScaleAvatar(avatarBitmap);

        // Avatar frame: left 20 dp, top 50 dp, 184 by 252 dp, which matches the crop size returned
        // by cropAndScaleAvatar.
        int avatarLeft = dpToPx(10 * 2);
        int avatarTop = dpToPx(25 * 2);
        int avatarRight = avatarLeft + dpToPx(92 * 2);
        int avatarBottom = avatarTop + dpToPx(126 * 2);

        RectF avatarRect = new RectF(avatarLeft, avatarTop, avatarRight, avatarBottom);

        Paint avatarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // save and restore limit the rounded clip to the avatar, so the texts and lines drawn
        // later are not clipped.
        canvas.save();

        Path path = new Path();
        path.addRoundRect(avatarRect, dpToPx(10 * 2), dpToPx(10 * 2), Path.Direction.CW);
        canvas.clipPath(path);

        canvas.drawBitmap(scaledBitmap, null, avatarRect, avatarPaint);
        canvas.restore();
    }

    /**
     * A BitmapDrawable gives back its own bitmap directly. Any other drawable is rendered at its
     * intrinsic size and its previous bounds are restored, so the ImageView keeps drawing it as
     * before. A drawable without a positive intrinsic size yields null.
     */
    private Bitmap bitmapFromImageView(ImageView imageView) {
        android.graphics.drawable.Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof android.graphics.drawable.BitmapDrawable) {
            Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                return bitmap;
            }
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return bitmap;
    }

    private Bitmap cropAndScaleAvatar(Bitmap sourceBitmap) {
        int targetWidth = dpToPx(AVATAR_WIDTH * 2 * 2);
        int targetHeight = dpToPx(AVATAR_HEIGHT * 2 * 2);

        // The image is scaled to the working width while keeping its aspect ratio: a 1000 by 1500
        // source scales by 608/1000 and becomes exactly 912 tall.
        float scale = (float) targetWidth / sourceBitmap.getWidth();
        int scaledHeight = (int) (sourceBitmap.getHeight() * scale);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, targetWidth, scaledHeight, true);

        // Drawing onto a transparent target-sized canvas anchored at the top cuts off a taller
        // image at the bottom and leaves a shorter one transparent below, so the crop never goes
        // out of bounds.
        Bitmap expandedBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(expandedBitmap);
        canvas.drawBitmap(scaledBitmap, 0, 0, null);

        // Crops 184 by 252 dp starting at 192 dp from the left and 10 dp from the top; it ends at
        // 376 by 262 dp, inside the 608 by 912 canvas.
        int cropLeft = dpToPx(96 * 2);
        int cropTop = dpToPx(5 * 2);
        int cropWidth = dpToPx(92 * 2);
        int cropHeight = dpToPx(126 * 2);

        return Bitmap.createBitmap(expandedBitmap, cropLeft, cropTop, cropWidth, cropHeight);
    }

    private void drawIDCardTexts(Canvas canvas, int width, int height) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setColor(Color.parseColor("#7F3A15"));
        textPaint.setTextSize(dpToPx(10 * 2));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Title baseline at 28 dp with a 21 dp left margin; the invite code below shares that
        // baseline at x 368 dp and is drawn only once getInviteCode has stored a code.
        canvas.drawText("Enjoy - CITIZEN CARD", dpToPx(10 * 2 + 1), dpToPx(14 * 2), textPaint);

        if (!TextUtils.isEmpty(inviteCode)) {
            textPaint.setTextSize(dpToPx(8 * 2));
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setColor(Color.parseColor("#898483"));
            canvas.drawText("INVITE CODE: " + inviteCode, dpToPx((280 - 20 - 76) * 2), dpToPx(14 * 2), textPaint);
        }

        String[] labels = {"NAME", "PRONOUN", "CAREER", "VISION", "DATE JOINED"};

        textPaint.setColor(Color.parseColor("#898483"));
        textPaint.setTextSize(dpToPx(10 * 2));

        // Label baselines start at 112 dp and step 32 dp: 112, 144, 176, 208 and 240 dp, all at x
        // 240 dp.
        int labelX = dpToPx(120 * 2);
        int labelStartY = dpToPx(56 * 2);
        int itemHeight = dpToPx(16 * 2);

        for (int i = 0; i < labels.length; i++) {
            int yPos = labelStartY + i * itemHeight;
            canvas.drawText(labels[i], labelX, yPos, textPaint);
        }

        // Values are drawn on the same baselines as the labels; the loop relies on
        // getUserInfoArray returning as many entries as there are labels.
        String[] contents = getUserInfoArray();

        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        int contentRight = dpToPx((280 - 14) * 2);
        for (int i = 0; i < contents.length; i++) {
            int yPos = labelStartY + i * itemHeight;
            float contentWidth = textPaint.measureText(contents[i]);
            // Subtracting the measured width right-aligns each value to 532 dp.
            canvas.drawText(contents[i], contentRight - contentWidth, yPos, textPaint);
        }
    }

    private void drawIDCardDottedLines(Canvas canvas, int width) {
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.BLACK);
        // setStrokeWidth takes pixels, so the dots stay one pixel thick at any density, while the
        // dash and gap lengths go through dpToPx.
        linePaint.setStrokeWidth(1);
        linePaint.setStyle(Paint.Style.STROKE);

        float dashLengthPx = dpToPx(1);
        float gapPx = dpToPx(4);
        // Dashes 1 dp long with 4 dp gaps give the dotted look.
        android.graphics.DashPathEffect dashPathEffect = new android.graphics.DashPathEffect(new float[]{dashLengthPx, gapPx}, 0);
        linePaint.setPathEffect(dashPathEffect);

        int lineStartX = dpToPx(120 * 2);
        int lineEndX = dpToPx((280 - 14) * 2);

        // Lines at 122, 152, 182, 212 and 242 dp, spaced 30 dp apart from 240 to 532 dp; the texts
        // are spaced 32 dp apart, so the gap between a text baseline and its line shrinks from 10
        // dp to 2 dp down the card.
        int[] lineYPositions = {61 * 2, 76 * 2, 91 * 2, 106 * 2, 121 * 2};

        for (int lineYPos : lineYPositions) {
            canvas.drawLine(lineStartX, dpToPx(lineYPos), lineEndX, dpToPx(lineYPos), linePaint);
        }
    }

                    /**
                     * Returns five values in label order: four fixed strings and the join date,
                     * which formatJoinDate builds from the current time each time the card is
                     * drawn.
                     */
                    private String[] getUserInfoArray() {
                return new String[]{
                        "John Doe",
                        "He/him",
                        "Developer",
                        "Build great apps",
                        formatJoinDate(System.currentTimeMillis())
                };
                    }

    private String formatJoinDate(long timeMillis) {
        // The pattern gives the day without a leading zero, the full month name and a four-digit
        // year; Locale.ENGLISH keeps the month name in English whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH);
        Date date = new Date(timeMillis);
        return sdf.format(date);
    }

    private void performEnterAnimation() {
        // Guards against being called before findViews has assigned the container.
        if (avatarSelectContainer == null) {
            return;
        }

        AnimatorSet animatorSet = new AnimatorSet();
                                        android.animation.ObjectAnimator scaleXAnimator = android.animation.ObjectAnimator.ofFloat(avatarSelectContainer, "scaleX", SCALE_START, SCALE_END);
        android.animation.ObjectAnimator scaleYAnimator = android.animation.ObjectAnimator.ofFloat(avatarSelectContainer, "scaleY", SCALE_START, SCALE_END);
        android.animation.ObjectAnimator alphaAnimator = android.animation.ObjectAnimator.ofFloat(avatarSelectContainer, "alpha", 0f, 1f);

        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    private void dismissSelf() {
        // Fades whichever stage is visible. When the tip is shown, both stages are already GONE,
        // so the fade cannot be seen, but its end listener still dismisses after 250 ms.
        View activeContainer = (avatarConfirmedContainer.getVisibility() == View.VISIBLE)
                ? avatarConfirmedContainer
                : avatarSelectContainer;
        activeContainer.animate()
                .alpha(0f)
                .setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // dismissAllowingStateLoss lets the dismissal go through even if the
                        // animation ends after the host activity has saved its state.
                        dismissAllowingStateLoss();
                    }
                })
                .start();
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showToast(String msg) {
        // Messages are dropped when the fragment is no longer attached to an activity, so late
        // network callbacks do not crash the app.
        if (getActivity() != null) {
            EToast.showCustom(requireActivity(), msg, 0);
        }
    }

    private void loadImageFromUrl(String imageUrl, ImageView imageView) {
        loadImageFromUrlWithRetry(imageUrl, imageView, 0);
    }

    private void loadImageFromUrlWithRetry(String imageUrl, ImageView imageView, int retryCount) {
        // The stored path is turned into a full URL and then into a thumbnail URL with 1000 as its
        // size argument. Glide.with(this) ties the request to this fragment's lifecycle.
        String fullUrl = ResourceConfig.getInstance().getFullResourceUrl(imageUrl);
        String thumbUrl = ImageUrlUtils.thumbUrlAutoHeight(fullUrl, 1000);
        if (getActivity() != null) {
            Glide.with(this)
                    .load(thumbUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (retryCount < MAX_RETRY_COUNT) {
                                int nextRetry = retryCount + 1;
                                // Retries wait 1, 2 and then 3 seconds; the third retry's failure
                                // shows the toast and stops.
                                long delay = nextRetry * 1000;
                                final int finalRetry = nextRetry;

                                // Each retry is posted on the fragment's view and checks
                                // attachment again before it runs, so a retry still pending after
                                // dismissal does nothing.
                                if (getView() != null && isAdded()) {
                                    getView().postDelayed(() -> {
                                        if (isAdded() && getActivity() != null) {
                                            loadImageFromUrlWithRetry(imageUrl, imageView, finalRetry);
                                        }
                                    }, delay);
                                }
                            } else {
                                if (isAdded()) {
                                    showToast("Failed to load image after " + MAX_RETRY_COUNT + " attempts");
                                }
                            }
                            // Returning false in both callbacks lets Glide go on with its normal
                            // handling, so the target still receives the image or the error.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }

    /**
     * Returns true only when the order status is CONFIRM and the cached user's standCompleted is
     * true. Every other case shows a dialog or nothing and returns false. The order falls back to
     * the cached one when the argument is null; if that is null too, the user is offered the
     * Flutter create-avatar route. Any status other than those checked below returns false without
     * a dialog.
     */
    public static boolean avatarCompletionCheck(Context context, UgcOrderInfoVO ugcOrderInfoVO) {
        if (ugcOrderInfoVO == null) {
            ugcOrderInfoVO = BusinessDataCacheManager.getInstance().getCachedUgcOrderInfo();
        }
        if (ugcOrderInfoVO == null) {
            TextDialog dialog = new TextDialog();
            dialog.setMainTitle(context.getString(R.string.avatar_not_exist_tip));
            dialog.setPositiveButtonText(context.getString(R.string.go));
            dialog.setNegativeButtonText(context.getString(R.string.not_now));
            dialog.setButtonClickListener(new OnButtonClickListener() {
                @Override
                public void onPositiveClick(View view) {
                    RouterNav.launchFlutterActivity(UIUtil.getActivity(context), "/flutter/create-avatar", null);
                }

                @Override
                public void onNegativeClick(View view) {
                }
            });
            dialog.show(UIUtil.getActivity(context), "chat_video");
            return false;
        }

        if (AiGeneratorOrderStatusEnum.CONFIRM.equals(ugcOrderInfoVO.getStatus())) {
            // standCompleted is a Boolean, so it is checked for null before it is unboxed.
            if (BusinessDataCacheManager.getInstance().getCachedUserInfo() != null
                    && BusinessDataCacheManager.getInstance().getCachedUserInfo().getStandCompleted() != null
                    && BusinessDataCacheManager.getInstance().getCachedUserInfo().getStandCompleted()) {
                return true;
            } else {
                TextDialog dialog = new TextDialog();
                dialog.setMainTitle("Finalize your profile first to access this feature.");
                dialog.setPositiveButtonText(context.getString(R.string.go));
                dialog.setNegativeButtonText(context.getString(R.string.not_now));
                UgcOrderInfoVO orderInfoVO = ugcOrderInfoVO;
                dialog.setButtonClickListener(new OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view) {
                        // Passes a null model, so configUI fetches the detail by the order's bizId
                        // and task type; there is no dismiss callback.
                        FinalizeMineAvatarDialog.show(UIUtil.getActivity(context), null, orderInfoVO.getBizId(), orderInfoVO.getTaskType(), null);
                    }

                    @Override
                    public void onNegativeClick(View view) {
                    }
                });
                dialog.show(UIUtil.getActivity(context), "chat_video");
                return false;
            }
        }

        String dialogMsg = "";
        // In progress, failed and awaiting confirmation each get their own message in an OK-only
        // dialog under the same "chat_video" tag as the other prompts.
        if (AiGeneratorOrderStatusEnum.PROGRESS.equals(ugcOrderInfoVO.getStatus())) {
            dialogMsg = "Your avatar is in progress. Please wait until completion to access.";
        } else if (AiGeneratorOrderStatusEnum.FAILED.equals(ugcOrderInfoVO.getStatus())) {
            dialogMsg = "Your avatar has failed. Please complete your avatar to access this feature.";
        } else if (AiGeneratorOrderStatusEnum.FINISH.equals(ugcOrderInfoVO.getStatus())) {
            dialogMsg = "Your avatar is awaiting your confirmation. Finalize your avatar to access this feature.";
        }

        if (!TextUtils.isEmpty(dialogMsg)) {
            TextDialog dialog = new TextDialog();
            dialog.setMainTitle(dialogMsg);
            dialog.setPositiveButtonText(context.getString(R.string.ok_normal));
            dialog.show(UIUtil.getActivity(context), "chat_video");
        }

        return false;
    }

    /**
     * Takes a float so that the fractional dimensions from AVATAR_WIDTH and AVATAR_HEIGHT pass
     * through unrounded.
     */
    private int dpToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }

    /**
     * Writes a SafeDK log line, returns silently for a null intent and otherwise starts the intent
     * from the given activity.
     */
    public static void safedk_FragmentActivity_startActivity_d3edafe57f96ad3eaceffb43aee7b6ff(FragmentActivity fragmentActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;

        fragmentActivity.startActivity(intent);
    }

    /**
     * Stores the value as given, including null, which replaces the companionAvatar default.
     */
    private void setType(String type) {
        this.type = type;
    }
}
