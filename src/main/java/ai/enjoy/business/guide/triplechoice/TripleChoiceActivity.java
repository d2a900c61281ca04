/*
 * Shows up to three companion candidates, lets the user pick one, and moves on to the coffee bar
 * place once the choice is confirmed. onCreate builds the views and the presenter, then loads
 * companions from the Intent extra, then from the preloader's one-shot cache, and only when both
 * are empty from the API. The presenter drives the screen through the View callbacks:
 * showCompanions fills the images and trait tags, and onCompanionSelected raises the chosen slot
 * above a grey mask and enables the confirm button. selectedIndex gates that button, and
 * isLaunchingGuideOneTimeOffer lets onResume finish a navigation left pending while another page
 * was open.
 */
package ai.enjoy.business.guide.triplechoice;

import ai.enjoy.R;
import ai.enjoy.base.BaseActivity;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.net.api.user.PickOneOutOfThreeCompanionResDTO;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.ImmersiveUtil;
import ai.enjoy.utils.RequestRetryUtils;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.loading.GlobalLoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.safedk.android.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 三选一伴侣选择页面
 * 提供三个伴侣供用户选择，点击"选好了"确认后跳转 coffeebar
 */
public class TripleChoiceActivity extends BaseActivity implements TripleChoiceContract.View {

    private static final String TAG = "TripleChoiceActivity";

    // ========== Views ==========
    private TripleChoicePresenter presenter;
    /**
     * Created in onCreate before the presenter exists, so showLoading and hideLoading have a
     * dialog by the time the presenter starts loading.
     */
    private GlobalLoadingDialog loadingDialog;

    private ImageView ivBg;
    private View contentRootArea;  // 内容根区域（气泡、按钮等子view的参考坐标系）
    private View maskView;         // 灰色蒙层
    private TextView tvPickLabel;  // "Please pick one" 蒙层上方文字
    private FrameLayout companionAContainer, companionBContainer, companionCContainer;
    private MapCellView ivCompanionA, ivCompanionB, ivCompanionC;
    private TextView tvTagA, tvTagB, tvTagC;
    private LinearLayout bubbleContainer;
    private TextView tvBubbleText;
    private ImageView ivBubbleArrow;
    private View btnContainer;
    private TextView btnConfirm;

    // ========== 数据 ==========
    private FrameLayout[] companionContainers;
    /**
     * The three view arrays are ordered A, B, C, so slot index 0, 1 and 2 means the same companion
     * in click handling, showCompanions and onCompanionSelected.
     */
    private MapCellView[] companionImages;
    private TextView[] tagViews;

    /**
     * Stays -1 until the presenter reports a selection; the confirm button ignores taps while it
     * is negative.
     */
    private int selectedIndex = -1;
    /**
     * Set by the presenter through setLaunchingGuideOneTimeOffer; onResume reads it and clears it.
     */
    private boolean isLaunchingGuideOneTimeOffer = false;

    // ========== 生命周期 ==========

    public static void launch(List<PickOneOutOfThreeCompanionResDTO> companions) {
        // Uses whichever activity the lifecycle manager reports as current as the launch context;
        // with none, the call returns silently and nothing starts.
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null) return;

        Intent intent = new Intent(activity, TripleChoiceActivity.class);
        if (companions != null) {
            // The list is copied into an ArrayList because putExtra needs a Serializable value and
            // the List interface is not one; getCachedCompanions reads it back under the same key.
            intent.putExtra(EXTRA_COMPANIONS, new ArrayList<>(companions));
        }
        // Goes through the logging wrapper at the bottom of this class, which skips a null intent.
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);

    }

    private static final String EXTRA_COMPANIONS = "extra_companions";

    /**
     * Builds the same Intent as launch but leaves starting it to the caller, so a caller with its
     * own context does not depend on the current-activity lookup.
     */
    public static Intent createIntent(Context context, List<PickOneOutOfThreeCompanionResDTO> companions) {
        Intent intent = new Intent(context, TripleChoiceActivity.class);
        if (companions != null) {
            intent.putExtra(EXTRA_COMPANIONS, new ArrayList<>(companions));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_triple_choice);
        setBackPressDisabled();

        loadingDialog = new GlobalLoadingDialog(this);

        // Views must be bound before setupClickListeners, because the listeners are attached to
        // the fields that initViews fills.
        initViews();
        setupClickListeners();

        // 创建 Presenter
        presenter = new TripleChoicePresenter(this);
        // The view is attached before either load call, so the presenter can call showLoading or
        // showCompanions back right away.
        presenter.attachView(this);

        // 优先使用 Intent 或预加载缓存的伴侣数据
        List<PickOneOutOfThreeCompanionResDTO> cachedCompanions = getCachedCompanions();
        // An empty list counts as no cache, so the page falls back to the network request instead
        // of showing three blank slots.
        if (cachedCompanions != null && !cachedCompanions.isEmpty()) {
            presenter.loadCompanionsFromCache(cachedCompanions);
        } else {
            // 兜底：没有缓存数据时才请求 API
            presenter.loadCompanions();
        }
    }

    /**
     * 从 Intent 或 Preloader 获取缓存的伴侣数据
     * @return 缓存的伴侣列表，无缓存返回 null
     */
    private List<PickOneOutOfThreeCompanionResDTO> getCachedCompanions() {
        // 优先从 Intent 获取
        Serializable cached = getIntent().getSerializableExtra(EXTRA_COMPANIONS);
        // A null extra or a value of another type fails this check and falls through to the
        // preloader. When the extra is present, the preloader cache is not consumed.
        if (cached instanceof List) {
            @SuppressWarnings("unchecked")
            List<PickOneOutOfThreeCompanionResDTO> companions = (List<PickOneOutOfThreeCompanionResDTO>) cached;
            // Only the container type is checked; the element type is taken on trust from the
            // unchecked cast.
            return companions;
        }

        // 从 Preloader 获取缓存
        return TripleChoicePreloader.getInstance().consumeCachedCompanions();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive the activity
        // window; the presenter is torn down after it.
        if (loadingDialog != null) loadingDialog.dismiss();
        if (presenter != null) presenter.destroy();
        super.onDestroy();
    }

    // ========== 初始化 ==========

    private void initViews() {
        ivBg = findViewById(R.id.iv_bg);
        contentRootArea = findViewById(R.id.content_root);
        maskView = findViewById(R.id.mask_view);
        tvPickLabel = findViewById(R.id.tv_pick_label);
        companionAContainer = findViewById(R.id.companion_a_container);
        companionBContainer = findViewById(R.id.companion_b_container);
        companionCContainer = findViewById(R.id.companion_c_container);
        ivCompanionA = findViewById(R.id.iv_companion_a);
        ivCompanionB = findViewById(R.id.iv_companion_b);
        ivCompanionC = findViewById(R.id.iv_companion_c);
        tvTagA = findViewById(R.id.tv_tag_a);
        tvTagB = findViewById(R.id.tv_tag_b);
        tvTagC = findViewById(R.id.tv_tag_c);
        bubbleContainer = findViewById(R.id.bubble_container);
        tvBubbleText = findViewById(R.id.tv_bubble_text);
        ivBubbleArrow = findViewById(R.id.iv_bubble_arrow);
        btnContainer = findViewById(R.id.btn_container);
        btnConfirm = findViewById(R.id.btn_confirm);

        // 初始数组
        companionContainers = new FrameLayout[]{companionAContainer, companionBContainer, companionCContainer};
        companionImages = new MapCellView[]{ivCompanionA, ivCompanionB, ivCompanionC};
        tagViews = new TextView[]{tvTagA, tvTagB, tvTagC};

        // 沉浸式适配
        ImmersiveUtil.fitSystemWindows(bubbleContainer, true, false);
        ImmersiveUtil.fitSystemWindows(btnContainer, false, true);

        // 按屏幕宽度比例动态定位伴侣
        layoutCompanionPositions();
    }

    /**
     * 动态定位三人
     * A 中心：20%，B 中心：50%+28dp，C 中心：80%+28dp
     */
    private void layoutCompanionPositions() {
        // Child widths are still 0 before the first layout pass, so positioning waits for a
        // global-layout callback. Example: width 1080px at density 3 gives bPx 84; with 300px-wide
        // containers, A starts at 216-150=66, B at 540+84-150=474, and C at 864+84-150=798.
        contentRootArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, because each applyStartMargin requests a new
                // layout that would fire this callback again.
                contentRootArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int screenW = contentRootArea.getWidth();
                // 28dp is converted to pixels once and shared by B and C; A gets no offset.
                int bPx = Math.round(28 * getResources().getDisplayMetrics().density);

                // A 左边缘 = 20% 屏宽 - 容器1/2宽度
                int aContainerW = companionAContainer.getWidth();
                int aLeft = (int) (screenW * 0.2f) - aContainerW / 2;
                applyStartMargin(companionAContainer, aLeft);

                // B 左边缘 = 50% 屏宽 + 28dp - 容器1/2宽度
                int bContainerW = companionBContainer.getWidth();
                int bLeft = (int) (screenW * 0.5f) + bPx - bContainerW / 2;
                applyStartMargin(companionBContainer, bLeft);

                // C 左边缘 = 80% 屏宽 + 28dp - 容器1/2宽度
                int cContainerW = companionCContainer.getWidth();
                int cLeft = (int) (screenW * 0.8f) + bPx - cContainerW / 2;
                applyStartMargin(companionCContainer, cLeft);
            }
        });
    }

    /** 为 FrameLayout 子 view 设置 marginStart（px） */
    private void applyStartMargin(View view, int startPx) {
        // The cast assumes the container's parent is a FrameLayout; any other parent makes it
        // throw ClassCastException.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // 使用 marginStart（RTL 友好）
        lp.setMarginStart(startPx);

        // Setting the params back is what makes the new margin take effect and triggers a
        // relayout.
        view.setLayoutParams(lp);
    }

    /**
     * Each MapCellView reports a child click with a fixed slot index (A=0, B=1, C=2); long clicks
     * do nothing.
     */
    private void setupClickListeners() {
        // 伴侣点击选择
        ivCompanionA.setOnChildViewClickListener(new MapCellView.OnChildViewClickListener() {
            @Override
            public void onChildViewClick(MapCellView.ChildViewType childViewType, View childView) {
                onCompanionClicked(0);
            }

            @Override
            public void onChildViewLongClick(MapCellView.ChildViewType childViewType, View childView) {

            }

        });
        ivCompanionB.setOnChildViewClickListener(new MapCellView.OnChildViewClickListener() {
            @Override
            public void onChildViewClick(MapCellView.ChildViewType childViewType, View childView) {
                onCompanionClicked(1);
            }

            @Override
            public void onChildViewLongClick(MapCellView.ChildViewType childViewType, View childView) {

            }

        });
        ivCompanionC.setOnChildViewClickListener(new MapCellView.OnChildViewClickListener() {
            @Override
            public void onChildViewClick(MapCellView.ChildViewType childViewType, View childView) {
                onCompanionClicked(2);

            }

            @Override
            public void onChildViewLongClick(MapCellView.ChildViewType childViewType, View childView) {

            }

        });

        // 选好了按钮
        btnConfirm.setOnClickListener(v -> {
            // Taps before any selection are dropped here, whatever state the button's enabled flag
            // is in.
            if (selectedIndex < 0) return;  // 未选中时不响应
            if (presenter != null) {
                presenter.confirmSelection();
            }
        });
    }

    /**
     * 伴侣点击回调，交给 Presenter 处理选中
     */
    private void onCompanionClicked(int index) {
        // Selection is not applied locally; the presenter decides and answers through
        // onCompanionSelected, which is where selectedIndex changes.
        if (presenter != null) {
            presenter.selectCompanion(index);
        }
    }

    // ========== View 接口实现 ==========

    @Override
    public void showLoading() {
        if (loadingDialog != null) loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    @Override
    public void showToast(String message) {
        EToast.showCustom(this, message, 0);
    }

    @Override
    public void showCompanions(List<PickOneOutOfThreeCompanionResDTO> companions) {
        // Draws at most three companions to match the three slots; with fewer, the remaining slots
        // keep whatever the layout shows.
        for (int i = 0; i < Math.min(companions.size(), 3); i++) {
            PickOneOutOfThreeCompanionResDTO companion = companions.get(i);

            // 加载伴侣形象
            if (!TextUtils.isEmpty(companion.getBody())) {
                // A final copy of the loop index is needed for the image lambda, which runs later
                // and writes into the matching slot.
                int idx = i;
                // The failure callback is empty, so a slot whose image cannot be loaded keeps its
                // previous content.
                RequestRetryUtils.loadImageInto(this, companion.getBody(),
                        3,
                        (drawable, transition) -> companionImages[idx].setCompanionImage(drawable),
                        drawable -> {
                        });
            }

            //伴侣特性标签
            if (!TextUtils.isEmpty(companion.getTraits())) {
                // Empty traits leave the tag's existing text in place rather than clearing it.
                tagViews[i].setText(companion.getTraits());
            }
        }
    }

    @Override
    public void onCompanionSelected(PickOneOutOfThreeCompanionResDTO companion, int index) {
        // Setting the index here is what unlocks the confirm click guard.
        this.selectedIndex = index;

        // 隐藏顶部文案
        tvPickLabel.setVisibility(View.GONE);

        // The mask becomes visible on the first selection and stays visible on later ones.
        maskView.setVisibility(View.VISIBLE);

        // 仅显示选中伴侣的标签
        for (int i = 0; i < tagViews.length; i++) {
            tagViews[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
        }

        // 调整层级：蒙层盖住未选中的伴侣，选中伴侣、按钮和气泡位于蒙层之上
        ViewGroup ivMaskParent = (ViewGroup) companionContainers[0].getParent();
        // Every slot is reset to elevation 0 first, so a slot chosen earlier sinks back under the
        // mask when the user picks another.
        for (FrameLayout view : companionContainers) {
            view.setElevation(0);

        }
        // Stacking order from bottom to top: unselected slots 0, mask 5, selected slot 10, button
        // 11, bubble 12. The bubble and button must stay above the raised companion.
        maskView.setElevation(5);
        companionContainers[index].setElevation(10);
        btnContainer.setElevation(11);
        bubbleContainer.setElevation(12);
        // 显示开场白气泡
        if (!TextUtils.isEmpty(companion.getOpeningLine())) {
            // The arrow is mirrored only for index 2 (C, the rightmost); A and B keep the default
            // direction.
            tvBubbleText.setText(companion.getOpeningLine());
            bubbleContainer.setVisibility(View.VISIBLE);

            // 根据点击位置调整气泡尖角方向
            // index 0 = A(最左), 1 = B(中), 2 = C(最右)
            ivBubbleArrow.setScaleX(index > 1 ? -1f : 1f);
        } else {
            tvBubbleText.setText("");
            // INVISIBLE rather than GONE keeps the bubble's space in the layout when a companion
            // has no opening line.
            bubbleContainer.setVisibility(View.INVISIBLE);
        }

        // 用户已选中任一伴侣，激活"选好了"按钮（亮色 + 可点击）
        btnConfirm.setEnabled(true);
        // The button is enabled, made clickable, recoloured and set to full alpha together, so it
        // looks active as soon as it can respond.
        btnConfirm.setClickable(true);
        btnConfirm.setBackgroundResource(R.drawable.button_bg_orange_large);
        btnConfirm.setAlpha(1f);
    }

    @Override
    public void onAudioReady(int index, String localPath) {
        // Only logs the event; the page does nothing else with the audio path.
        XLog.tag(TAG).d("Audio ready: index=%d, path=%s", index, localPath);
    }

    /**
     * 设置正在启动引导一次性优惠页的标志
     */
    @Override
    public void setLaunchingGuideOneTimeOffer(boolean launching) {
        this.isLaunchingGuideOneTimeOffer = launching;
    }

    @Override
    public void navigateToCoffeeBar(long companionId) {
        // The same companion id fills both list arguments of the place launch. finish() then
        // removes this page, so back navigation does not return to the choice.
        XLog.tag(TAG).d("navigateToCoffeeBar: companionUserId=%d", companionId);
        RouterNav.launchPlaceActivity(this, PlaceTypeEnum.COFFEE_BAR, null, null, List.of(companionId), List.of(companionId), null);
        finish();
    }

    /**
     * 当 isLaunchingGuideOneTimeOffer=true 时回到本页，
     * 若已有选中的伴侣则继续跳转 coffeebar。
     */
    @Override
    protected void onResume() {
        // When the user comes back from the one-time offer page with a companion already chosen,
        // navigation to the coffee bar resumes here.
        super.onResume();
        if (isLaunchingGuideOneTimeOffer) {
            // Cleared before navigating, so the pending navigation runs at most once per flag set;
            // a null id from the presenter leaves the user on this page.
            isLaunchingGuideOneTimeOffer = false;  // 重置标志，避免影响后续生命周期
            if (presenter != null) {
                Long pendingCompanionId = presenter.getSelectedCompanionId();
                if (pendingCompanionId != null) {
                    navigateToCoffeeBar(pendingCompanionId);
                }
            }
        }
    }

    /**
     * Logs the call, then starts the activity unless the intent is null.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public Activity getActivity() {
        // Gives the presenter the Activity it needs as a context.
        return this;
    }
}
