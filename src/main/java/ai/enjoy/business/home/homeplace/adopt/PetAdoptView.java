/*
 * Shows the pet adoption panel as a full-screen overlay: a frosted background, a large preview
 * image and a bottom sheet holding a grid of pets. Constructing the view creates and attaches a
 * PetAdoptPresenter, inflates the layout and wires clicks; the owner then calls showWithAnimation,
 * which sizes the sheet and slides it in. Selecting a grid item swaps the preview, the give action
 * asks the presenter to buy that pet, and the presenter calls back into hideWithAnimation or
 * showDialogByErrorCode. Closing fades everything out, hides the view and notifies the listener's
 * onBack.
 */
package ai.enjoy.business.home.homeplace.adopt;

import ai.enjoy.R;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.chat.adapter.ChatGridAdapter;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.tabgrid.ChatGridItemData;
import ai.enjoy.business.chat.vo.tabgrid.ChatPropItemData;
import ai.enjoy.business.chat.widget.EmptyChatInfoProvider;
import ai.enjoy.business.chat.widget.tabgrid.ChatTabGridView;
import ai.enjoy.business.ugc.venues.EmptyPlaceInfoProvider;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.blur.FrostedGlassConfig;
import ai.enjoy.widgets.blur.FrostedGlassView;
import ai.enjoy.widgets.dialog.TextDialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

public class PetAdoptView extends FrameLayout implements PetAdoptContract.View {

    // 毛玻璃背景
    private FrostedGlassView bgView;
    // 宠物预览图
    private ImageView petPreviewImg;
    // 底部内容
    private FrameLayout bottomSheetContent;
    // Grid视图
    private ChatTabGridView petGridView;

    // Presenter相关
    private PetAdoptContract.Presenter presenter;
    // 页面回调监听器
    private PetAdoptViewActionListener adoptViewActionListener;

    // 底部Sheet是否正在显示
    private boolean isBottomSheetShowing = false;

    /**
     * The listener is optional; hideWithAnimation only calls onBack when one has been set.
     */
    public void setAdoptViewActionListener(PetAdoptViewActionListener listener) {
        this.adoptViewActionListener = listener;
    }

    public PetAdoptView(Context context) {
        super(context);
        init();
    }

    public PetAdoptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PetAdoptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor runs this, so each instance owns its own presenter, already pointing back
     * at this view before the layout exists.
     */
    private void init() {
        // 初始化 Presenter
        presenter = new PetAdoptPresenter();
        presenter.attachView(this);

        // 加载布局
        LayoutInflater.from(getContext()).inflate(R.layout.layout_pet_adopt, this, true);

        // 初始化视图
        initViews();
        // Must follow initViews, because the listeners are attached to the views it looks up;
        // calling it earlier would hit null fields.
        setupListeners();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        petPreviewImg = findViewById(R.id.pet_preview);
        bgView = findViewById(R.id.background_view);
        // The frosted-glass config is deferred to the UI message queue instead of running inside
        // the constructor.
        bgView.post(new Runnable() {
            @Override
            public void run() {
                // 应用统一配置
                FrostedGlassConfig.clear()
                        .applyTo(bgView);
            }
        });
        bottomSheetContent = findViewById(R.id.bottom_sheet_content);
        petGridView = findViewById(R.id.pet_adopt_grid);
    }

    /**
     * 设置监听器
     */
    private void setupListeners() {
        // 背景点击关闭
        bgView.setOnClickListener(v -> hideWithAnimation());
        // 宠物图片点击也关闭
        petPreviewImg.setOnClickListener(v -> hideWithAnimation());
        // grid 项点击监听
        petGridView.setOnChatPropItemClickListener(new ChatGridAdapter.OnChatPropItemClickListener() {
            @Override
            public void onItemClick(ChatGridItemData itemData, int index, boolean isSelect) {
                // The callback fires on deselection too; only a newly selected item changes the
                // preview, and its image path is expanded to a full URL before Glide loads it.
                if (!isSelect) {
                    return;
                }
                // 更换预览图
                Glide.with(getContext())
                        .load(ResourceConfig.getInstance().getFullResourceUrl(itemData.getImageUrl()))
                        .into(petPreviewImg);
            }

            @Override
            public void onTipsClick(ChatGridItemData itemData, int index) {

            }

            @Override
            public void onGiveClick(ChatGridItemData itemData, int index, int type, int count) {
                // Only prop items carry a purchasable id; other grid item types are ignored, and
                // the purchase result arrives later through the presenter.
                if (itemData instanceof ChatPropItemData) {
                    presenter.buyPet(((ChatPropItemData) itemData).getPropId());
                }
            }

            @Override
            public void onFavorClick(ChatGridItemData itemData, boolean isFavor, int index, int type) {

            }

            // The add tile opens the Flutter pet creation page and leaves this panel open.
            @Override
            public void onAddClick(ChatGridItemData itemData, int index) {
                // 跳转到Flutter页面
                RouterNav.launchFlutterActivity(UIUtil.getActivity(getContext()), "/flutter/create-pet", null);
            }
        });
    }

    /**
     * 带动画显示
     */
    public void showWithAnimation() {
        // The flag makes repeated calls while open a no-op, so the grid is not reinitialised and
        // the animation is not restarted.
        if (isBottomSheetShowing) {
            return;
        }
        isBottomSheetShowing = true;

        // 初始化相关内容
        petGridView.initialize(ChatInteractiveType.PET_ADOPT,
                EmptyPlaceInfoProvider.instance(),
                EmptyChatInfoProvider.instance(), false);

        setVisibility(View.VISIBLE);
        // 动态计算目标高度（略小于屏幕高度的一半）
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screentHeight = displayMetrics.heightPixels;

        // Half the screen height less a fixed fraction of it: for a 2400 px screen, 1200 - 71.09 =
        // 1128.91, truncated to 1128.
        int targetHeight = (int) (screentHeight / 2f - screentHeight * 0.02962085f);

        // 设置bottomSheet高度
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomSheetContent.getLayoutParams();
        // When the sheet has no layout params yet, a full-width set with the target height is
        // created.
        if (params == null) {
            params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, targetHeight);
        } else {
            params.height = targetHeight;
        }
        bottomSheetContent.setLayoutParams(params);

        // 上升高度
        FrameLayout.LayoutParams preViewParams = (FrameLayout.LayoutParams) petPreviewImg.getLayoutParams();
        if (preViewParams == null) {
            preViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        // The preview's bottom margin is the sheet height plus 20 dp, so the image stays above the
        // panel whatever the screen size.
        preViewParams.bottomMargin = targetHeight + DensityUtil.dpToPx(20f);
        petPreviewImg.setLayoutParams(preViewParams);

        // 设置初始状态
        bgView.setVisibility(VISIBLE);
        // The background and the sheet both start fully transparent so the fade-in begins from
        // nothing.
        bgView.setAlpha(0f);

        bottomSheetContent.setVisibility(VISIBLE);
        bottomSheetContent.setAlpha(0f);

        // The sheet's height is only reliable after the new params are laid out, so it is read in
        // a posted task; moving the sheet down by its own height hides it below its slot before it
        // slides up to zero.
        bottomSheetContent.post(new Runnable() {
            @Override
            public void run() {
                // 设置初始位置（屏幕下方）
                bottomSheetContent.setTranslationY(bottomSheetContent.getHeight());
                startBottomSheetShowAnimation();
            }
        });
    }

    /**
     * 开始显示动画
     */
    private void startBottomSheetShowAnimation() {
        // 显示的时候需要透明度动画
        bottomSheetContent.animate()
                .alpha(1f)
                .setDuration(300)
                .start();
        // bottomSheetContent从下往上滑入动画
        bottomSheetContent.animate()
                .translationY(0f)
                .setDuration(300)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        // 背景渐变显示
        bgView.animate()
                .alpha(1f)
                .setDuration(300)
                .start();
    }

    /**
     * 隐藏页面
     */
    @Override
    public void hideWithAnimation() {
        // The flag is cleared at once rather than when the animation ends, so a second call during
        // the fade-out returns here.
        if (!isBottomSheetShowing) {
            return;
        }

        if (bottomSheetContent == null) {
            return;
        }
        isBottomSheetShowing = false;

        // Once the fade-out ends, the sheet and this whole overlay are removed from layout, and
        // only then is the listener told the panel closed.
        bottomSheetContent.animate()
                .alpha(0f)
                .setDuration(300)
                .withEndAction(() -> {
                    bottomSheetContent.setVisibility(View.GONE);
                    setVisibility(View.GONE);
                    if (adoptViewActionListener != null) {
                        adoptViewActionListener.onBack();
                    }
                })
                .start();

        // The sheet slides down by its own height over the same 300 ms while the background fades,
        // mirroring the show animation.
        bottomSheetContent.animate()
                .translationY(bottomSheetContent.getHeight())
                .setDuration(300)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        bgView.animate()
                .alpha(0f)
                .setDuration(300)
                .start();
    }

    /**
     * 根据不同错误码处理
     */
    @Override
    public void showDialogByErrorCode(int errorCode, String errorMsg) {
        // Codes 400019 and 400026 share one dialog, and each dialog is shown only when a host
        // activity can be found from the context; any other code falls through to a toast of the
        // server message.
        switch (errorCode) {
            case 400019:
            case 400026:
                TextDialog textDialog = new TextDialog();
                textDialog.setMainTitle("Very Regrettable");
                textDialog.setSubText("Pet count exceeds limit. There are currently no plot remaining for a new house. We will develop new land as soon as possible.");
                textDialog.setPositiveButtonText("Okay");
                if (UIUtil.getActivity(getContext()) != null) {
                    textDialog.show(UIUtil.getActivity(getContext()), "error:400019");
                }
                break;
            case 400024:
                TextDialog textDialog3 = new TextDialog();
                textDialog3.setMainTitle("Pet count exceeds limit");
                textDialog3.setSubText("This house doesn't have space available for adopting pets. Please try another house.");
                textDialog3.setPositiveButtonText("Okay");
                if (UIUtil.getActivity(getContext()) != null) {
                    textDialog3.show(UIUtil.getActivity(getContext()), "error:400024");
                }
                break;
            case 400025:
                TextDialog textDialog1 = new TextDialog();
                textDialog1.setMainTitle("Pet count exceeds limit");
                textDialog1.setSubText("This house doesn’t have space available for adopting pets.");
                textDialog1.setPositiveButtonText("Buy a new house");
                textDialog1.setNegativeButtonText("Cancel");
                // Only the positive button acts, opening the Flutter page for adding a home; the
                // negative button does nothing here.
                textDialog1.setButtonClickListener(new OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view) {
                        // 跳转到Flutter
                        RouterNav.launchFlutterActivity(UIUtil.getActivity(getContext()), "/flutter/add/home", null);
                    }

                    @Override
                    public void onNegativeClick(View view) {

                    }
                });
                if (UIUtil.getActivity(getContext()) != null) {
                    textDialog1.show(UIUtil.getActivity(getContext()), "error:400019");
                }
                break;
            default:
                showToast(errorMsg);
                break;
        }
    }

    @Override
    public void showToast(String msg) {
        // The toast is attached to the host activity found from this view's context.
        EToast.showCustom(UIUtil.getActivity(getContext()), msg, Toast.LENGTH_SHORT);
    }


    @Override
    public PetAdoptContract.Presenter getPresenter() {
        // Returns the presenter created in init, so callers can set its house source or rename
        // pets through the same instance this view reports to.
        return presenter;
    }


    /**
     * 页面回调监听器
     */
    public interface PetAdoptViewActionListener {
        /**
         * Called once the hide animation has finished and the overlay is gone.
         */
        void onBack();
    }
}
