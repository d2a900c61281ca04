/*
 * Builds and runs the decoration-mode overlay for the selected room. The overlay has a transparent
 * tap-and-swipe layer, previous/next category arrows, a wallpaper button, a coin counter at the
 * top, and a bottom sheet that holds a category bar above an item grid. The class implements the
 * view side of DecorationOptContract and owns a DecorationOptPresenter that receives user actions.
 * It reads the focused furniture cell from the house's selected room, but only when that room is a
 * DecorationPlaceView. The chrome views are built in the constructor, attached by init and again
 * by showDecorationChrome, and this layout stays GONE until a room enters decoration mode. Grid
 * tab changes and data refreshes are posted back so the focused cell's preview follows the grid
 * selection.
 */
package ai.enjoy.business.home.homeplace.decoration;

import ai.enjoy.R;
import ai.enjoy.business.chat.adapter.ChatGridAdapter;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.tabgrid.ChatGridItemData;
import ai.enjoy.business.chat.vo.tabgrid.ChatPropItemData;
import ai.enjoy.business.chat.widget.EmptyChatInfoProvider;
import ai.enjoy.business.chat.widget.tabgrid.ChatTabGridView;
import ai.enjoy.business.chat.widget.tabgrid.GridTabType;
import ai.enjoy.business.chat.widget.tabgrid.items.TabGridDataConverter;
import ai.enjoy.business.event.CurrencyUpdateEventResolver;
import ai.enjoy.business.home.homeplace.HouseView;
import ai.enjoy.business.home.homeplace.room.RoomType;
import ai.enjoy.business.home.homeplace.room.RoomView;
import ai.enjoy.business.home.homeplace.widgets.FurnitureCellView;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.rights.widgets.CurrencyTopShowView;
import ai.enjoy.net.api.location.WallpaperVO;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ImmersiveUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.IconFontView;
import ai.enjoy.widgets.twoleveltabview.GridItemData;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;
import java.util.Objects;

/**
 * Decoration chrome bound to the current room (display + control).
 */
public class DecorationOptView extends FrameLayout implements DecorationOptContract.View {

    private static final String TAG = "DecorationOptView";
    private static final int DECORATION_DISMISS_BUTTON_WIDTH_DP = 56;
    private static final int DECORATION_DISMISS_BUTTON_HEIGHT_DP = 42;
    private static final int DECORATION_DISMISS_BUTTON_LEFT_MARGIN_DP = 24;
    private static final int DECORATION_DISMISS_BUTTON_BOTTOM_MARGIN_DP = 36;
    /**
     * The bottom panel's slide-in and slide-out both use this duration.
     */
    private static final long DECORATION_PANEL_ANIM_MS = 300L;
    /**
     * The swipe distance is given in dp and converted when the gesture detector is built, while
     * the fling velocity below is compared in raw pixels per second.
     */
    private static final int DECORATION_SWIPE_MIN_DISTANCE_DP = 80;
    private static final int DECORATION_SWIPE_MIN_VELOCITY_PX = 200;
    /**
     * The arrows sit this many dp below the status bar inset, not below the top edge of the
     * screen.
     */
    private static final int DECORATION_NAV_TOP_OFFSET_DP = 190;
    private static final int DECORATION_NAV_HORIZONTAL_INSET_DP = 18;
    private static final int CURRENCY_MARGIN_END_DP = 0;
    private static final int DECORATION_WALLPAPER_BUTTON_SIZE_DP = 40;
    private static final int DECORATION_WALLPAPER_LEFT_INSET_DP = 16;

    /**
     * The presenter is created with the view and shares its lifetime; init attaches and binds it,
     * and dispose detaches it.
     */
    private final DecorationOptPresenter presenter = new DecorationOptPresenter();

    /**
     * Source of the selected room. While it is null (before init or after dispose), every
     * focused-furniture lookup returns null.
     */
    private HouseView houseView;
    private DecorationOptContract.OnDecorationModeUiListener decorationModeUiListener;
    private DecorationOptContract.OnCategoryFocusListener categoryFocusListener;

    private View decorationDismissOverlay;
    private FrameLayout decorationBottomPanel;
    private IconFontView decorationDismissButton;
    private DecorationCategoryBarView decorationCategoryBar;
    private DecorationFurnitureNavButton decorationPrevButton;
    private DecorationFurnitureNavButton decorationNextButton;
    private ImageView decorationWallpaperButton;
    private WallpaperPickerSheet wallpaperPickerSheet;
    private ChatTabGridView decorationPanelContent;
    private CurrencyTopShowView decorationCurrencyTopView;
    private CurrencyUpdateEventResolver currencyUpdateEventResolver;
    private GestureDetector decorationDismissGestureDetector;
    /**
     * Set true in showDecorationChrome and false as the first step of hide.
     * updateNavButtonsVisibility returns early while it is false, so a hide that is still
     * animating cannot bring the arrows back.
     */
    private boolean chromeVisible;
    /**
     * Holds the last height written by resolveDecorationBottomPanelHeight.
     */
    private int decorationBottomPanelHeightPx;

    public DecorationOptView(Context context) {
        this(context, null);
    }

    public DecorationOptView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout itself is neither clickable nor focusable, so it consumes no touches of its own.
     * The child views are created here but are not added until attachChromeToSelf runs.
     */
    public DecorationOptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(false);
        setFocusable(false);
        ensureChromeViews();
    }

    public DecorationOptPresenter getPresenter() {
        return presenter;
    }

    @Override
    public ChatTabGridView getTabGridView() {
        return decorationPanelContent;
    }

    @Override
    public Activity getActivity() {
        return UIUtil.getActivity(getContext());
    }

    /**
     * Order matters here. The presenter is attached and bound first so later calls can reach the
     * house. The chrome is then attached and at once hidden along with this view until decoration
     * mode starts. The activity passed in is captured by the coin add-click handler.
     */
    public void init(HouseView houseView, Activity activity) {
        this.houseView = houseView;
        presenter.attach(this);
        presenter.bind(houseView);

        initCurrencyTopView(activity);
        attachChromeToSelf();
        setChromeVisibility(GONE);
        setVisibility(GONE);
    }

    /**
     * Closes the wallpaper sheet, detaches the presenter, unregisters the currency event resolver
     * so it stops calling refreshCurrencyDisplay, and drops the house reference. The chrome
     * children stay attached to this layout.
     */
    public void dispose() {
        dismissWallpaperPicker();
        presenter.detach();
        if (currencyUpdateEventResolver != null) {
            currencyUpdateEventResolver.unregister();
            currencyUpdateEventResolver = null;
        }
        houseView = null;
    }

    /**
     * On entering, the chrome is shown first so the category bar is live before the presenter
     * reloads categories and matches the selection to the focused furniture. The empty-owned label
     * is then updated for the resulting selection. On leaving, the hide only starts an animation,
     * so the mode listener is told before the chrome has finished fading out.
     */
    public void onRoomDecorationModeChanged(RoomView roomView, boolean enteringDecoration) {
        if (enteringDecoration) {
            showDecorationChrome();
            presenter.refreshCategories();
            syncCategorySelectionWithFocusedFurniture();
            updateDecorationOwnedEmptyCategoryLabel();
        } else {
            hideDecorationChrome(null);
        }
        if (decorationModeUiListener != null) {
            decorationModeUiListener.onDecorationModeChanged(enteringDecoration);
        }
    }

    @Override
    public void setHouseView(HouseView houseView) {
        this.houseView = houseView;
    }

    /**
     * Returns null when there is no house or when the selected room is not a DecorationPlaceView.
     * Callers treat null as nothing to decorate.
     */
    @Override
    public DecorationPlaceView getActiveDecorationPlaceView() {
        if (houseView == null) {
            return null;
        }
        RoomView roomView = houseView.getSelectedRoomView();
        return roomView instanceof DecorationPlaceView ? (DecorationPlaceView) roomView : null;
    }

    @Override
    public RoomType getActiveRoomType() {
        RoomView roomView = houseView != null ? houseView.getSelectedRoomView() : null;
        // Unlike getActiveDecorationPlaceView, this returns the type of any selected room, whether
        // or not it supports decoration.
        return roomView != null ? roomView.getRoomType() : null;
    }

    @Override
    public void setCategories(List<DecorationCategoryItem> categories) {
        if (decorationCategoryBar != null) {
            decorationCategoryBar.setCategories(categories);
        }
        // The new list can change both the count and the selected index, so the arrows are
        // re-evaluated.
        updateNavButtonsVisibility();
    }

    @Override
    public void selectCategoryByPosition(int position, boolean animate, boolean notify) {
        if (decorationCategoryBar != null) {
            decorationCategoryBar.selectByPosition(position, animate, notify);
        }
    }

    @Override
    public void selectCategoryByIndex(int index, boolean animate) {
        if (decorationCategoryBar != null) {
            decorationCategoryBar.selectIndex(index, animate);
        }
    }

    @Override
    public boolean selectNextCategory() {
        // Returns false when the bar does not exist; otherwise it returns whatever the bar reports
        // about moving.
        return decorationCategoryBar != null && decorationCategoryBar.selectNext();
    }

    @Override
    public boolean selectPreviousCategory() {
        return decorationCategoryBar != null && decorationCategoryBar.selectPrevious();
    }

    @Override
    public int getCategoryCount() {
        return decorationCategoryBar != null ? decorationCategoryBar.getCategoryCount() : 0;
    }

    @Override
    public int getSelectedCategoryIndex() {
        // A value of -1 means there is no bar. updateNavButtonsVisibility treats any negative
        // index as no selection and hides both arrows.
        return decorationCategoryBar != null ? decorationCategoryBar.getSelectedIndex() : -1;
    }

    @Override
    public DecorationCategoryItem getSelectedCategoryItem() {
        return decorationCategoryBar != null ? decorationCategoryBar.getSelectedItem() : null;
    }

    @Override
    public void updateNavButtonsVisibility() {
        if (!chromeVisible || decorationCategoryBar == null || decorationPrevButton == null || decorationNextButton == null) {
            return;
        }
        int categoryCount = getCategoryCount();
        int selectedIndex = getSelectedCategoryIndex();
        if (categoryCount <= 1 || selectedIndex < 0) {
            decorationPrevButton.setVisibility(GONE);
            decorationNextButton.setVisibility(GONE);
            return;
        }
        boolean hasPrev = selectedIndex > 0;
        boolean hasNext = selectedIndex < categoryCount - 1;
        decorationPrevButton.setVisibility(hasPrev ? VISIBLE : GONE);
        decorationNextButton.setVisibility(hasNext ? VISIBLE : GONE);
    }

    @Override
    public void focusFurnitureByPosition(int position) {
        DecorationPlaceView decorationPlaceView = getActiveDecorationPlaceView();
        if (decorationPlaceView != null) {
            decorationPlaceView.focusFurnitureByPosition(position);
        }
    }

    /**
     * Returns a boxed Integer, so null covers no decoration room, no focused cell or no position
     * data. Callers pass the result through String.valueOf, which turns null into the string
     * "null".
     */
    @Override
    public Integer getFocusedFurniturePosition() {
        DecorationPlaceView decorationPlaceView = getActiveDecorationPlaceView();
        if (decorationPlaceView == null) {
            return null;
        }
        FurnitureCellView focused = decorationPlaceView.getFocusedFurnitureView();
        return focused != null && focused.getPositionData() != null
                ? focused.getPositionData().getPosition()
                : null;
    }

    @Override
    public void syncCategorySelectionWithFocusedFurniture() {
        presenter.syncSelectionWithFocusedFurniture();
    }

    /**
     * ensureChromeViews and attachChromeToSelf both skip work already done, so repeated shows add
     * no duplicate children. chromeVisible must be set before updateNavButtonsVisibility, or that
     * method returns at once. initItemGridView re-wires and re-activates the grid on every show.
     * bringChromeToFront runs last so the chrome stacks above any other children.
     */
    @Override
    public void showDecorationChrome() {
        ensureChromeViews();
        attachChromeToSelf();
        chromeVisible = true;
        setVisibility(VISIBLE);
        setChromeVisibility(VISIBLE);
        showCurrencyTopView();
        animateDecorationBottomPanel(true, null);
        updateNavButtonsVisibility();
        initItemGridView();
        bringChromeToFront();
    }

    @Override
    public void hideDecorationChrome(Runnable afterHidden) {
        dismissWallpaperPicker();
        chromeVisible = false;
        hideCurrencyTopView();
        animateDecorationBottomPanel(false, () -> {
            if (decorationPanelContent != null && decorationPanelContent.getPresenter() != null) {
                decorationPanelContent.getPresenter().deactive();
            }
            setChromeVisibility(GONE);
            setVisibility(GONE);
            if (afterHidden != null) {
                afterHidden.run();
            }
        });
    }

    @Override
    public void requestHideDecoration() {
        DecorationPlaceView decorationPlaceView = getActiveDecorationPlaceView();
        if (decorationPlaceView != null && decorationPlaceView.isInDecoration()) {
            decorationPlaceView.hideDecoration();
        }
    }

    @Override
    public void showCurrencyTopView() {
        if (decorationCurrencyTopView == null) {
            return;
        }
        // The count is refreshed before the view becomes visible, so it does not first show an old
        // number.
        refreshCurrencyDisplay();
        decorationCurrencyTopView.setVisibility(VISIBLE);
        decorationCurrencyTopView.setShowType(CurrencyTopShowView.ShowType.COINS);
        decorationCurrencyTopView.bringToFront();
    }

    @Override
    public void hideCurrencyTopView() {
        if (decorationCurrencyTopView != null) {
            decorationCurrencyTopView.setShowType(CurrencyTopShowView.ShowType.HIDDEN);
        }
    }

    @Override
    public void refreshCurrencyDisplay() {
        if (decorationCurrencyTopView == null || decorationCurrencyTopView.getGoldView() == null) {
            return;
        }
        // The coin number is read from the RightsManager singleton each time; this view stores no
        // copy of it.
        decorationCurrencyTopView.getGoldView().setGoldNum(RightsManager.getInstance().getCoinNum());
    }

    @Override
    public void setOnCategoryFocusListener(DecorationOptContract.OnCategoryFocusListener listener) {
        this.categoryFocusListener = listener;
        if (decorationCategoryBar != null) {
            decorationCategoryBar.setOnCategorySelectedListener((index, item) -> {
                updateNavButtonsVisibility();
                // Keys the grid by the category id and the category position as a string. The
                // response validator set in initItemGridView accepts grid data only when these
                // match the focused furniture's category id and position.
                refreshItemGridView(
                        item.getCategoryId(),
                        String.valueOf(item.getPosition())
                );
                updateDecorationOwnedEmptyCategoryLabel();
                DecorationOptContract.OnCategoryFocusListener l = categoryFocusListener;
                if (l != null) {
                    l.onCategoryFocusChanged(index, item);
                }
            });
        }
    }

    @Override
    public void setOnDecorationModeUiListener(DecorationOptContract.OnDecorationModeUiListener listener) {
        this.decorationModeUiListener = listener;
    }

    public int getDecorationBottomPanelHeightPx() {
        // Recomputes the height from the current display metrics instead of returning the cached
        // field.
        return resolveDecorationBottomPanelHeight();
    }

    /**
     * Builds every chrome view once. The overlay doubles as the already-built flag, so later calls
     * return at once. Inside the bottom panel, the category bar takes its wrapped height and the
     * grid fills the rest through weight 1. The dismiss button is pinned to the panel's
     * bottom-start corner.
     */
    private void ensureChromeViews() {
        if (decorationDismissOverlay != null) {
            return;
        }

        decorationDismissOverlay = new View(getContext());
        decorationDismissOverlay.setBackgroundColor(Color.TRANSPARENT);
        // A clickable overlay consumes touches on the empty area above the panel, so they feed its
        // gesture detector instead of reaching views behind this layer.
        decorationDismissOverlay.setClickable(true);
        decorationDismissOverlay.setFocusable(true);
        setupDecorationDismissOverlayGestures(decorationDismissOverlay);

        decorationPrevButton = new DecorationFurnitureNavButton(getContext(), R.string.icon_arrow_left_solid);
        decorationPrevButton.setOnClickListener(v -> presenter.selectPreviousCategory());
        decorationPrevButton.setVisibility(GONE);

        decorationNextButton = new DecorationFurnitureNavButton(getContext(), R.string.icon_arrow_right_solid);
        decorationNextButton.setOnClickListener(v -> presenter.selectNextCategory());
        decorationNextButton.setVisibility(GONE);

        decorationWallpaperButton = new ImageView(getContext());
        decorationWallpaperButton.setImageResource(R.drawable.home_wallpaper_decorate);
        decorationWallpaperButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        decorationWallpaperButton.setOnClickListener(v -> presenter.onWallpaperEntryClick());
        decorationWallpaperButton.setVisibility(GONE);

        decorationBottomPanel = new FrameLayout(getContext());
        decorationBottomPanel.setBackgroundResource(R.drawable.bg_white_top_round_20);
        // A clickable panel consumes touches on its own background, so they do not fall through to
        // the overlay beneath it, which would take a tap as a request to hide.
        decorationBottomPanel.setClickable(true);
        decorationBottomPanel.setFocusable(true);
        decorationBottomPanel.setElevation(DensityUtil.dpToPx(getContext(), 12));

        LinearLayout panelLayout = new LinearLayout(getContext());
        panelLayout.setOrientation(LinearLayout.VERTICAL);
        panelLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        decorationCategoryBar = new DecorationCategoryBarView(getContext());
        panelLayout.addView(
                decorationCategoryBar,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );

        decorationPanelContent = new ChatTabGridView(getContext());
        decorationPanelContent.setBackgroundColor(Color.WHITE);

        // Height 0 with weight 1 lets the grid take whatever vertical space the category bar
        // leaves in the panel.
        panelLayout.addView(
                decorationPanelContent,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
        );
        decorationBottomPanel.addView(panelLayout);

        decorationDismissButton = createDecorationDismissButton();
        LayoutParams dismissButtonParams = new LayoutParams(
                DensityUtil.dpToPx(getContext(), DECORATION_DISMISS_BUTTON_WIDTH_DP),
                DensityUtil.dpToPx(getContext(), DECORATION_DISMISS_BUTTON_HEIGHT_DP),
                Gravity.START | Gravity.BOTTOM
        );
        dismissButtonParams.leftMargin = DensityUtil.dpToPx(getContext(), DECORATION_DISMISS_BUTTON_LEFT_MARGIN_DP);
        dismissButtonParams.bottomMargin = DensityUtil.dpToPx(getContext(), DECORATION_DISMISS_BUTTON_BOTTOM_MARGIN_DP);
        decorationBottomPanel.addView(decorationDismissButton, dismissButtonParams);

        // The panel starts shifted down by its full height and fully transparent, so the first
        // show slides and fades it in from below the screen.
        int panelHeight = resolveDecorationBottomPanelHeight();
        decorationBottomPanel.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                panelHeight,
                Gravity.BOTTOM
        ));
        decorationBottomPanel.setTranslationY(panelHeight);
        decorationBottomPanel.setAlpha(0f);

        decorationCurrencyTopView = new CurrencyTopShowView(getContext());
        LayoutParams currencyParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END
        );
        // The coin counter sits just below the status bar, using the same inset as the wallpaper
        // button and the arrows.
        currencyParams.topMargin = resolveStatusBarInset();
        currencyParams.rightMargin = DensityUtil.dpToPx(getContext(), CURRENCY_MARGIN_END_DP);
        decorationCurrencyTopView.setLayoutParams(currencyParams);
        decorationCurrencyTopView.setElevation(DensityUtil.dpToPx(getContext(), 16));
        decorationCurrencyTopView.setVisibility(GONE);
    }

    /**
     * Tapping this button asks the room to leave decoration mode, the same path as a single tap on
     * the overlay.
     */
    private IconFontView createDecorationDismissButton() {
        IconFontView button = new IconFontView(getContext());
        button.setBackgroundResource(R.drawable.btn_bg_bottom_sheet_close_brand);
        button.setText(R.string.icon_bottom_down);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        button.setGravity(Gravity.CENTER);
        button.setClickable(true);
        button.setFocusable(true);
        button.setOnClickListener(v -> requestHideDecoration());
        button.setVisibility(GONE);
        return button;
    }

    /**
     * Returns early when the grid has no presenter. Otherwise it replaces the item and tab
     * listeners, activates the grid presenter, installs the response validator and selection
     * predicate, initializes the grid for decorate items with the house info provider, and then
     * keys it by the focused furniture. This runs on every show, so each call overwrites the
     * previous listeners.
     */
    private void initItemGridView() {
        if (decorationPanelContent == null || decorationPanelContent.getPresenter() == null) {
            return;
        }

        decorationPanelContent.setOnChatPropItemClickListener(new ChatGridAdapter.OnChatPropItemClickListener() {
            @Override
            public void onItemClick(ChatGridItemData itemData, int position, boolean selected) {
                // Clicks on an owned decoration that is in use, and clicks that deselect, are
                // ignored. A newly selected item is previewed on the focused cell. An owned prop
                // that is not yet placed is also passed to the presenter to be put on.
                boolean isPropItem = itemData instanceof ChatPropItemData;
                if (isPropItem && ((ChatPropItemData) itemData).isOwnedDecorationInUse()) {
                    return;
                }
                if (!selected) {
                    return;
                }
                updateFocusedFurniturePreview(itemData);
                if (isPropItem) {
                    ChatPropItemData propData = (ChatPropItemData) itemData;
                    if (!propData.isPlaced() && propData.isOwnedMode() && presenter != null) {
                        presenter.putOnFurniture(itemData, position);
                    }
                }
            }

            @Override
            public void onGiveClick(
                    ChatGridItemData itemData,
                    int position,
                    int primaryTabIndex,
                    int secondaryTabIndex
            ) {
                // Owned-mode prop items are routed to removeFurniture. All other items go to
                // obtainFurniture.
                if (presenter == null) {
                    return;
                }
                if (itemData instanceof ChatPropItemData && ((ChatPropItemData) itemData).isOwnedMode()) {
                    presenter.removeFurniture(itemData, position, primaryTabIndex, secondaryTabIndex);
                    return;
                }
                presenter.obtainFurniture(itemData, position, primaryTabIndex, secondaryTabIndex);
            }

            @Override
            public void onFavorClick(
                    ChatGridItemData itemData,
                    boolean currentFavorStatus,
                    int primaryTabIndex,
                    int secondaryTabIndex
            ) {

            }

            @Override
            public void onTipsClick(ChatGridItemData itemData, int position) {

            }

            @Override
            public void onAddClick(ChatGridItemData itemData, int position) {
                // Opens the Flutter furniture-creation route in the current activity.
                RouterNav.launchFlutterActivity(getActivity(), "/flutter/create-furniture", null);
            }
        });

        // Both tab changes and item refreshes or load-mores lead to the same posted sync, but only
        // for the tab currently on screen.
        decorationPanelContent.setEventListener(new ChatTabGridView.OnEventListener() {
            @Override
            public void onPrimaryTabChanged(int primaryTabIndex) {
                handleDecorationGridTabChanged(primaryTabIndex, null);
            }

            @Override
            public void onSecondaryTabChanged(int primaryTabIndex, int secondaryTabIndex) {
                handleDecorationGridTabChanged(primaryTabIndex, secondaryTabIndex);
            }

            @Override
            public void onGridItemClick(GridItemData item, int position, int primaryTab, int secondaryTab) {

            }

            @Override
            public void onGridItemsRefreshed(int primaryTabIndex, int secondaryTabIndex) {
                handleDecorationGridItemsUpdated(primaryTabIndex, secondaryTabIndex);
            }

            @Override
            public void onGridItemsLoadMore(int primaryTabIndex, int secondaryTabIndex) {
                handleDecorationGridItemsUpdated(primaryTabIndex, secondaryTabIndex);
            }
        });

        decorationPanelContent.getPresenter().active();
        // A grid response is applied only when its business id equals the focused furniture's
        // category id and its identifier equals the focused position as a string. With nothing
        // focused, the id must be null and the identifier the string "null".
        decorationPanelContent.setGridItemsResponseValidator(context -> {
            Long albumId = getFocusedFurnitureCategoryId();
            Integer position = getFocusedFurniturePosition();
            return Objects.equals(context.getBusinessId(), albumId)
                    && Objects.equals(context.getDataIdentifier(), String.valueOf(position));
        });
        // An owned decoration in use can never be selected. A placed item can be selected only if
        // it is the item on the focused cell. Any other item can be selected.
        decorationPanelContent.setItemSelectionPredicate(gridData -> {
            if (gridData.isOwnedDecorationInUse()) {
                return false;
            }
            if (gridData.isPlaced()) {
                return Objects.equals(getFocusedFurnitureItemId(), gridData.getId());
            }
            return true;
        });
        decorationPanelContent.initialize(
                ChatInteractiveType.DECORATE_ITEMS,
                getPresenter().getHouseInfoProvider(),
                EmptyChatInfoProvider.instance(),
                false
        );
        // The business key is set after initialize, so the grid is first configured and then
        // pointed at the focused furniture's category and position.
        decorationPanelContent.getPresenter().updateBusinessId(
                getFocusedFurnitureCategoryId(),
                String.valueOf(getFocusedFurniturePosition())
        );
        bindDecorationOwnedEmptyView();
    }

    private void bindDecorationOwnedEmptyView() {
        if (decorationPanelContent == null) {
            return;
        }
        // The empty owned tab's shop action switches the grid to the buy tab.
        decorationPanelContent.setDecorationOwnedEmptyShopListener(this::switchDecorationToBuyTab);
        updateDecorationOwnedEmptyCategoryLabel();
    }

    private void switchDecorationToBuyTab() {
        if (decorationPanelContent != null) {
            decorationPanelContent.selectPrimaryTab(GridTabType.PRIMARY_DECORATE_BUY);
        }
    }

    /**
     * The slug comes from the selected category's name through HomeDecorateCategoryMapper. With no
     * category selected, null is passed to the grid.
     */
    private void updateDecorationOwnedEmptyCategoryLabel() {
        if (decorationPanelContent == null) {
            return;
        }
        String categorySlug = null;
        DecorationCategoryItem categoryItem = getSelectedCategoryItem();
        if (categoryItem != null) {
            categorySlug = HomeDecorateCategoryMapper.getCategorySlug(categoryItem.getCategoryName());
        }
        decorationPanelContent.setDecorationOwnedEmptyCategory(categorySlug);
    }

    /**
     * Re-keys the grid presenter first and then refreshes, so the reload fetches data for the new
     * category while keeping the current selection.
     */
    private void refreshItemGridView(Long categoryId, String dataIdentifier) {
        if (decorationPanelContent == null || decorationPanelContent.getPresenter() == null) {
            return;
        }
        decorationPanelContent.getPresenter().updateBusinessId(categoryId, dataIdentifier);
        decorationPanelContent.refreshGridItemsKeepSelection();
    }

    @Override
    public void refreshOwnedGridView() {
        if (decorationPanelContent == null || decorationPanelContent.getPresenter() == null) {
            return;
        }
        decorationPanelContent.getPresenter().refreshGridItems(
                1,
                0,
                false
        );
    }

    /**
     * Updates for a tab other than the one on screen are dropped. The sync is posted to the grid's
     * queue, so it runs after the current callback returns rather than in the middle of the
     * refresh.
     */
    private void handleDecorationGridItemsUpdated(int primaryTabIndex, int secondaryTabIndex) {
        if (decorationPanelContent == null) {
            return;
        }
        if (decorationPanelContent.getCurrentPrimaryTabIndex() != primaryTabIndex
                || decorationPanelContent.getCurrentSecondaryTabIndex() != secondaryTabIndex) {
            return;
        }
        decorationPanelContent.post(this::syncFocusedLooksWithCurrentGridSelection);
    }

    /**
     * A null secondary index means only the primary tab changed, so only the primary index is
     * checked against the current one.
     */
    private void handleDecorationGridTabChanged(int primaryTabIndex, Integer secondaryTabIndex) {
        if (decorationPanelContent == null) {
            return;
        }
        if (decorationPanelContent.getCurrentPrimaryTabIndex() != primaryTabIndex) {
            return;
        }
        if (secondaryTabIndex != null
                && decorationPanelContent.getCurrentSecondaryTabIndex() != secondaryTabIndex) {
            return;
        }
        decorationPanelContent.post(this::syncFocusedLooksWithCurrentGridSelection);
    }

    /**
     * Without an adapter or business items, the preview is cleared. The owned tab mirrors the
     * furniture already on the cell instead. Other tabs preview the current selection, and when
     * nothing is selected they select and preview the position returned by
     * findFirstPreviewablePosition.
     */
    private void syncFocusedLooksWithCurrentGridSelection() {
        if (decorationPanelContent == null) {
            return;
        }
        int primaryTabIndex = decorationPanelContent.getCurrentPrimaryTabIndex();
        int secondaryTabIndex = decorationPanelContent.getCurrentSecondaryTabIndex();
        ChatGridAdapter gridAdapter = decorationPanelContent.getChatGridAdapter(primaryTabIndex, secondaryTabIndex);
        if (gridAdapter == null || gridAdapter.getBusinessItemCount() <= 0) {
            updateFocusedFurniturePreview(null);
            return;
        }

        if (decorationPanelContent.isPrimaryTabType(primaryTabIndex, GridTabType.PRIMARY_DECORATE_OWNED)) {
            syncOwnedTabFocusedLooks(gridAdapter);
            return;
        }

        int selectedPosition = gridAdapter.getSelectedPosition();
        if (selectedPosition == RecyclerView.NO_POSITION) {
            int defaultPosition = gridAdapter.findFirstPreviewablePosition();
            if (defaultPosition == RecyclerView.NO_POSITION) {
                updateFocusedFurniturePreview(null);
                return;
            }
            ChatGridItemData defaultItem = gridAdapter.getPreviewableChatItemAt(defaultPosition);
            if (defaultItem == null) {
                updateFocusedFurniturePreview(null);
                return;
            }
            gridAdapter.setSelectedPosition(defaultPosition);
            updateFocusedFurniturePreview(defaultItem);
            return;
        }

        // Unlike the no-selection branch, a selected position with no previewable item leaves the
        // current preview as it is.
        ChatGridItemData defaultItem = gridAdapter.getPreviewableChatItemAt(selectedPosition);
        if (defaultItem != null) {
            updateFocusedFurniturePreview(defaultItem);
        }
    }

    /**
     * The owned tab's selection follows the item on the focused cell. When no item is focused, or
     * the item is not in this list, both the selection and the preview are cleared.
     */
    private void syncOwnedTabFocusedLooks(ChatGridAdapter gridAdapter) {
        Long focusedItemId = getFocusedFurnitureItemId();
        if (focusedItemId == null) {
            gridAdapter.setSelectedPosition(RecyclerView.NO_POSITION);
            updateFocusedFurniturePreview(null);
            return;
        }
        int targetPosition = gridAdapter.findPositionByItemId(focusedItemId);
        if (targetPosition == RecyclerView.NO_POSITION) {
            gridAdapter.setSelectedPosition(RecyclerView.NO_POSITION);
            updateFocusedFurniturePreview(null);
            return;
        }
        gridAdapter.setSelectedPosition(targetPosition);
        updateFocusedFurniturePreview(gridAdapter.getPreviewableChatItemAt(targetPosition));
    }

    /**
     * Returns null as soon as any link is missing: the decoration room, the focused cell or its
     * item data.
     */
    private Long getFocusedFurnitureItemId() {
        DecorationPlaceView decorationPlaceView = getActiveDecorationPlaceView();
        if (decorationPlaceView == null) {
            return null;
        }
        FurnitureCellView focused = decorationPlaceView.getFocusedFurnitureView();
        if (focused == null || focused.getItemData() == null) {
            return null;
        }
        return focused.getItemData().getItemsId();
    }

    /**
     * This category id is the business id that the grid validator compares against.
     */
    private Long getFocusedFurnitureCategoryId() {
        DecorationPlaceView decorationPlaceView = getActiveDecorationPlaceView();
        if (decorationPlaceView == null) {
            return null;
        }
        FurnitureCellView focused = decorationPlaceView.getFocusedFurnitureView();
        return focused != null && focused.getPositionData() != null
                ? focused.getPositionData().getCategoryId()
                : null;
    }

    /**
     * Sets only the preview layer, leaving the cell's real item unchanged. It requires the room to
     * be in decoration and the focused cell to have position data. Passing null clears the
     * preview.
     */
    private void updateFocusedFurniturePreview(ChatGridItemData gridItemData) {
        DecorationPlaceView decorationPlaceView = getActiveDecorationPlaceView();
        if (decorationPlaceView == null || !decorationPlaceView.isInDecoration()) {
            return;
        }
        FurnitureCellView focusedFurnitureView = decorationPlaceView.getFocusedFurnitureView();
        if (focusedFurnitureView == null || focusedFurnitureView.getPositionData() == null) {
            return;
        }
        focusedFurnitureView.setPreviewItemData(gridItemData);
        focusedFurnitureView.updateUI(getContext(), true);
    }

    /**
     * Unlike the preview path, this commits the item. It clears any preview, stores the converted
     * grid item as the cell's real data, and does not check whether the room is still in
     * decoration.
     */
    @Override
    public void updateFocusedFurnitureInfo(ChatGridItemData gridItemData) {
        DecorationPlaceView decorationPlaceView = getActiveDecorationPlaceView();
        if (decorationPlaceView == null) {
            return;
        }
        FurnitureCellView focusedFurnitureView = decorationPlaceView.getFocusedFurnitureView();
        if (focusedFurnitureView == null || focusedFurnitureView.getPositionData() == null) {
            return;
        }
        focusedFurnitureView.setPreviewItemData(null);
        focusedFurnitureView.setItemData(TabGridDataConverter.convertLocationAreaItems(gridItemData));
        focusedFurnitureView.updateUI(getContext(), true);
    }

    /**
     * The sheet is created on first use and then reused. A confirmed choice goes to the presenter,
     * and nothing happens when no activity can be resolved.
     */
    @Override
    public void showWallpaperPicker(List<WallpaperVO> wallpapers) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (wallpaperPickerSheet == null) {
            wallpaperPickerSheet = new WallpaperPickerSheet();
        }
        wallpaperPickerSheet.show(activity, wallpapers, presenter::confirmSwitchWallpaper);
    }

    @Override
    public void dismissWallpaperPicker() {
        if (wallpaperPickerSheet != null) {
            wallpaperPickerSheet.dismiss();
        }
    }

    /**
     * The house's stored URL is updated before the room-type check. A room with a null or
     * ERROR_NULL type therefore records the new URL but loads no image. The decode size comes from
     * WallpaperResourceUtil for the room type. Glide loads asynchronously and hands the drawable
     * to the room's processBgImage. Clearing the load changes nothing, so the room keeps its
     * current background.
     */
    @Override
    public void applyWallpaperBackground(String wallpaperUrl) {
        if (wallpaperUrl == null) {
            return;
        }
        DecorationPlaceView decorationPlaceView = getActiveDecorationPlaceView();
        if (!(decorationPlaceView instanceof RoomView)) {
            return;
        }
        RoomView roomView = (RoomView) decorationPlaceView;
        if (houseView != null) {
            houseView.updateSelectedRoomWallpaperUrl(wallpaperUrl);
        }
        RoomType roomType = roomView.getRoomType();
        if (roomType == null || roomType == RoomType.ERROR_NULL) {
            return;
        }
        String loadUrl = WallpaperResourceUtil.buildHomeWallpaperLoadUrl(getContext(), wallpaperUrl, roomType);
        if (loadUrl == null) {
            return;
        }
        WallpaperResourceUtil.HomeWallpaperSizeBundle bundle =
                WallpaperResourceUtil.resolveHomeWallpaperSizes(getContext(), roomType);
        Glide.with(getContext())
                .load(loadUrl)
                .apply(WallpaperResourceUtil.homeWallpaperGlideOptions(
                        bundle.decodeWidthPx, bundle.decodeHeightPx))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(
                            @NonNull Drawable resource,
                            @Nullable Transition<? super Drawable> transition) {
                        roomView.processBgImage(getContext(), resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * The counter starts hidden. Its add action opens the Flutter gold route with the activity
     * passed to init. The resolver refreshes the count on every currency update event except those
     * whose withPay value is 4 or 5.
     */
    private void initCurrencyTopView(Activity activity) {
        if (decorationCurrencyTopView == null) {
            return;
        }
        decorationCurrencyTopView.setShowType(CurrencyTopShowView.ShowType.HIDDEN);
        if (decorationCurrencyTopView.getGoldView() != null) {
            decorationCurrencyTopView.getGoldView().setOnAddClickListener(() ->
                    RouterNav.launchFlutterActivity(activity, "/flutter/iap/gold", null)
            );
        }
        currencyUpdateEventResolver = new CurrencyUpdateEventResolver((withPay, source) -> {
            if (4 != withPay && 5 != withPay) {
                refreshCurrencyDisplay();
            }
        });
        currencyUpdateEventResolver.register(CurrencyUpdateEventResolver.CurrencyUpdateEvent.class);
    }

    /**
     * The add order sets the stacking from bottom to top: overlay, arrows, wallpaper button,
     * panel, coin counter. Nothing is attached unless both the overlay and the panel exist.
     */
    private void attachChromeToSelf() {
        if (decorationDismissOverlay == null || decorationBottomPanel == null) {
            return;
        }
        addChromeChildIfNeeded(decorationDismissOverlay, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
        attachDecorationNavButtonsIfNeeded();
        attachWallpaperButtonIfNeeded();
        int panelHeight = resolveDecorationBottomPanelHeight();
        addChromeChildIfNeeded(decorationBottomPanel, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                panelHeight,
                Gravity.BOTTOM
        ));
        addChromeChildIfNeeded(decorationCurrencyTopView, null);
    }

    /**
     * Views already parented to this layout are skipped. With null params, addView keeps the
     * layout params the child already holds, such as the ones given to the coin counter in
     * ensureChromeViews. A child attached to some other parent would make addView throw.
     */
    private void addChromeChildIfNeeded(View child, LayoutParams layoutParams) {
        if (child == null || child.getParent() == this) {
            return;
        }
        if (layoutParams != null) {
            addView(child, layoutParams);
        } else {
            addView(child);
        }
    }

    private void attachDecorationNavButtonsIfNeeded() {
        if (decorationPrevButton == null || decorationNextButton == null) {
            return;
        }
        int horizontalInset = DensityUtil.dpToPx(getContext(), DECORATION_NAV_HORIZONTAL_INSET_DP);
        // Both arrows share a top offset of the status bar height plus 190dp, and each sits 18dp
        // in from its own side.
        int topInset = resolveStatusBarInset() + DensityUtil.dpToPx(getContext(), DECORATION_NAV_TOP_OFFSET_DP);
        if (decorationPrevButton.getParent() != this) {
            LayoutParams prevParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,
                    Gravity.START | Gravity.TOP
            );
            prevParams.leftMargin = horizontalInset;
            prevParams.topMargin = topInset;
            addView(decorationPrevButton, prevParams);
        }
        if (decorationNextButton.getParent() != this) {
            LayoutParams nextParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,
                    Gravity.END | Gravity.TOP
            );
            nextParams.rightMargin = horizontalInset;
            nextParams.topMargin = topInset;
            addView(decorationNextButton, nextParams);
        }
    }

    private void attachWallpaperButtonIfNeeded() {
        if (decorationWallpaperButton == null || decorationWallpaperButton.getParent() == this) {
            return;
        }
        int buttonSize = DensityUtil.dpToPx(getContext(), DECORATION_WALLPAPER_BUTTON_SIZE_DP);
        int leftInset = DensityUtil.dpToPx(getContext(), DECORATION_WALLPAPER_LEFT_INSET_DP);
        LayoutParams wallpaperParams = new LayoutParams(
                buttonSize,
                buttonSize,
                Gravity.START | Gravity.TOP
        );
        wallpaperParams.leftMargin = leftInset;
        wallpaperParams.topMargin = resolveStatusBarInset();
        addView(decorationWallpaperButton, wallpaperParams);
    }

    /**
     * The overlay, panel and dismiss button follow the given visibility directly. Any value other
     * than VISIBLE forces the arrows and wallpaper button to GONE. VISIBLE shows the wallpaper
     * button but leaves the arrows to updateNavButtonsVisibility.
     */
    private void setChromeVisibility(int visibility) {
        if (decorationDismissOverlay != null) {
            decorationDismissOverlay.setVisibility(visibility);
        }
        if (decorationBottomPanel != null) {
            decorationBottomPanel.setVisibility(visibility);
        }
        if (visibility != VISIBLE) {
            if (decorationPrevButton != null) {
                decorationPrevButton.setVisibility(GONE);
            }
            if (decorationNextButton != null) {
                decorationNextButton.setVisibility(GONE);
            }
            if (decorationWallpaperButton != null) {
                decorationWallpaperButton.setVisibility(GONE);
            }
        } else if (decorationWallpaperButton != null) {
            decorationWallpaperButton.setVisibility(VISIBLE);
        }
        if (decorationDismissButton != null) {
            decorationDismissButton.setVisibility(visibility);
        }
    }

    /**
     * Each bringToFront moves its view to the top of the stack, so the last one called, the coin
     * counter, ends up topmost. The overlay is never raised and stays beneath the rest.
     */
    private void bringChromeToFront() {
        if (decorationBottomPanel != null) {
            decorationBottomPanel.bringToFront();
        }
        if (decorationDismissButton != null) {
            decorationDismissButton.bringToFront();
        }
        if (decorationNextButton != null) {
            decorationNextButton.bringToFront();
        }
        if (decorationPrevButton != null) {
            decorationPrevButton.bringToFront();
        }
        if (decorationWallpaperButton != null) {
            decorationWallpaperButton.bringToFront();
        }
        if (decorationCurrencyTopView != null) {
            decorationCurrencyTopView.bringToFront();
        }
    }

    /**
     * Returning true from onDown lets the detector receive the rest of the gesture. A single tap
     * requests the hide. A fling counts only when it is mostly horizontal, covers at least the
     * converted 80dp, and moves at least 200 px/s horizontally. For example, if 80dp converts to
     * 160px, a drag from x=500 to x=300 gives deltaX = -200, which passes the distance check and
     * selects the next category. A rightward fling selects the previous category.
     */
    private void setupDecorationDismissOverlayGestures(View overlay) {
        final int minDistance = DensityUtil.dpToPx(getContext(), DECORATION_SWIPE_MIN_DISTANCE_DP);
        decorationDismissGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                requestHideDecoration();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The first event of a fling can be null; the gesture is then not handled.
                if (e1 == null) {
                    return false;
                }
                float deltaX = e2.getX() - e1.getX();
                float deltaY = e2.getY() - e1.getY();
                if (Math.abs(deltaX) < Math.abs(deltaY)) {
                    return false;
                }
                if (Math.abs(deltaX) < minDistance || Math.abs(velocityX) < DECORATION_SWIPE_MIN_VELOCITY_PX) {
                    return false;
                }
                if (deltaX < 0) {
                    presenter.selectNextCategory();
                } else {
                    presenter.selectPreviousCategory();
                }
                return true;
            }
        });
        overlay.setOnTouchListener((v, event) -> decorationDismissGestureDetector != null && decorationDismissGestureDetector.onTouchEvent(event));
    }

    /**
     * The height is half the display height plus 32dp. For example, on a 2400px-tall display where
     * 32dp converts to 96px, the height is 1200 + 96 = 1296px. Each call also overwrites the
     * cached field.
     */
    private int resolveDecorationBottomPanelHeight() {
        int height = getResources().getDisplayMetrics().heightPixels / 2
                + DensityUtil.dpToPx(getContext(), 32);
        decorationBottomPanelHeightPx = height;
        return height;
    }

    /**
     * Falls back to 24dp when the context does not resolve to an activity.
     */
    private int resolveStatusBarInset() {
        Activity activity = UIUtil.getActivity(getContext());
        if (activity != null) {
            return ImmersiveUtil.getStatusBarHeight(activity);
        }
        return DensityUtil.dpToPx(getContext(), 24);
    }

    /**
     * With no panel, the callback runs at once so a hide still completes. The height is refreshed
     * in case display metrics changed, and any running panel animation is cancelled before the new
     * one starts, so a show and a hide do not compete. Showing moves the panel to translation 0
     * and alpha 1; hiding slides it down by its height and fades it out.
     */
    private void animateDecorationBottomPanel(boolean show, Runnable afterAnim) {
        if (decorationBottomPanel == null) {
            if (afterAnim != null) {
                afterAnim.run();
            }
            return;
        }
        int panelHeight = resolveDecorationBottomPanelHeight();
        LayoutParams params = (LayoutParams) decorationBottomPanel.getLayoutParams();
        if (params.height != panelHeight) {
            params.height = panelHeight;
            decorationBottomPanel.setLayoutParams(params);
        }
        decorationBottomPanel.animate().cancel();
        decorationBottomPanel.animate()
                .translationY(show ? 0 : panelHeight)
                .alpha(show ? 1 : 0)
                .setDuration(DECORATION_PANEL_ANIM_MS)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> {
                    if (afterAnim != null) {
                        afterAnim.run();
                    }
                })
                .start();
    }
}
