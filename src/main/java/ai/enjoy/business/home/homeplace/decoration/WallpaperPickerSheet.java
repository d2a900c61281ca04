/*
 * Shows a bottom-sheet dialog in which the user browses wallpapers grouped into four style
 * categories and confirms one. show() copies the list and resets the selection, then builds the
 * dialog. It wires tab views and a ViewPager2 whose pages are two-column grid RecyclerViews; tab
 * clicks and page swipes both drive the same tab highlighting. Tapping a grid item records the
 * wallpaper and its resource id and pushes the id to every grid adapter created so far. It also
 * enables the select button, which hands the wallpaper to the listener. Once shown, the sheet is
 * sized to 70% of the window height and opened expanded; dismiss() drops the dialog and view
 * references so the next show() starts fresh.
 */
package ai.enjoy.business.home.homeplace.decoration;

import ai.enjoy.R;
import ai.enjoy.net.api.common.AiGeneratorStyleEnum;
import ai.enjoy.net.api.location.WallpaperVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.widgets.EnjoyButton;
import ai.enjoy.widgets.IconFontView;
import ai.enjoy.widgets.bottomsheet.BottomSheetNavBarHelper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowMetrics;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 墙布底部弹出选择器（Material BottomSheetDialog）。
 */
public class WallpaperPickerSheet {

    /**
     * Receives the current selection each time the select button is tapped while a wallpaper is
     * selected; this tap does not dismiss the sheet itself, so it can fire more than once per
     * show().
     */
    public interface OnWallpaperConfirmedListener {
        void onWallpaperConfirmed(@NonNull WallpaperVO wallpaper);
    }

    /**
     * Page order of the pager: position i shows CATEGORY_ORDER[i] and must line up with
     * categoryTabs[i] built in show(). Styles not listed here get no bucket, so their wallpapers
     * never appear.
     */
    private static final AiGeneratorStyleEnum[] CATEGORY_ORDER = new AiGeneratorStyleEnum[]{
            AiGeneratorStyleEnum.Realism,
            AiGeneratorStyleEnum.Digital,
            AiGeneratorStyleEnum.Art,
            AiGeneratorStyleEnum.Anime,
    };

    /**
     * Null before the first show() and after dismiss(); methods reached from listeners check it
     * before use.
     */
    @Nullable
    private BottomSheetDialog dialog;
    private ViewPager2 categoryPager;
    private TextView[] categoryTabs;
    private EnjoyButton selectButton;
    private WallpaperCategoryPagerAdapter pagerAdapter;

    /**
     * Copy of the caller's list, so changes to that list after show() do not alter the category
     * buckets.
     */
    private final List<WallpaperVO> allWallpapers = new ArrayList<>();
    /**
     * -1 means nothing is selected; it is handed to each grid adapter on bind so a recycled page
     * redraws the current selection.
     */
    private long selectedResourceId = -1;
    @Nullable
    private WallpaperVO selectedWallpaper;
    /**
     * True only for the duration of a programmatic setCurrentItem in selectCategoryTab, so
     * onPageSelected callbacks delivered during that call do not redo the tab update already made.
     */
    private boolean suppressPageCallback;

    public void show(@NonNull Activity activity,
                     @NonNull List<WallpaperVO> wallpapers,
                     @NonNull OnWallpaperConfirmedListener listener) {
        // Closes any earlier dialog from this instance before a new one is built, so only one
        // sheet is open per picker.
        dismiss();
        allWallpapers.clear();
        allWallpapers.addAll(wallpapers);
        // Selection is cleared on every show, so a previous pick is never carried into a new
        // sheet.
        selectedResourceId = -1;
        selectedWallpaper = null;

        dialog = new BottomSheetDialog(activity, R.style.WallpaperPickerBottomSheetDialogStyle);
        dialog.setContentView(R.layout.layout_wallpaper_picker_sheet);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        IconFontView closeView = dialog.findViewById(R.id.wallpaper_sheet_close);
        if (closeView != null) {
            closeView.setOnClickListener(v -> dismiss());
        }

        selectButton = dialog.findViewById(R.id.wallpaper_select_btn);
        categoryPager = dialog.findViewById(R.id.wallpaper_category_pager);
        // Tab order must match CATEGORY_ORDER; entries may be null if an id is absent, which the
        // tab loops skip.
        categoryTabs = new TextView[]{
                dialog.findViewById(R.id.wallpaper_tab_realism),
                dialog.findViewById(R.id.wallpaper_tab_digital),
                dialog.findViewById(R.id.wallpaper_tab_art),
                dialog.findViewById(R.id.wallpaper_tab_anime),
        };

        // The button stays disabled until a grid item is tapped.
        updateSelectButtonState(false);
        if (selectButton != null) {
            selectButton.setOnClickListener(v -> {
                if (selectedWallpaper != null) {
                    listener.onWallpaperConfirmed(selectedWallpaper);
                }
            });
        }
        for (int i = 0; i < categoryTabs.length; i++) {
            // Copy of the loop index for the click lambda.
            final int tabIndex = i;
            if (categoryTabs[i] != null) {
                categoryTabs[i].setOnClickListener(v -> selectCategoryTab(tabIndex, true));
            }
        }
        if (categoryPager != null) {
            // Buckets are built once per show() from allWallpapers; every page reads from this one
            // map.
            pagerAdapter = new WallpaperCategoryPagerAdapter(buildCategoryWallpapersMap());
            categoryPager.setAdapter(pagerAdapter);
            categoryPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    // Swipes reach this branch and update the tabs; programmatic moves from a tab
                    // click are skipped here.
                    if (suppressPageCallback) {
                        return;
                    }
                    updateCategoryTabUi(position);
                }
            });
        }
        // Highlights the first tab to match the pager's initial page 0.
        updateCategoryTabUi(0);

        // Sizing is deferred until the dialog is showing, when the Material bottom-sheet container
        // can be looked up and resized.
        dialog.setOnShowListener(d -> setupSheetLayout(activity));
        dialog.show();
    }

    /**
     * Can be called with nothing shown; it then only clears the view fields. The selection and
     * wallpaper list are left in place and reset by the next show().
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        selectButton = null;
        categoryPager = null;
        categoryTabs = null;
        pagerAdapter = null;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @NonNull
    private Map<AiGeneratorStyleEnum, List<WallpaperVO>> buildCategoryWallpapersMap() {
        // Every listed style starts with an empty list, so each page gets a non-null list even
        // when it has no wallpapers.
        Map<AiGeneratorStyleEnum, List<WallpaperVO>> map = new EnumMap<>(AiGeneratorStyleEnum.class);
        for (AiGeneratorStyleEnum style : CATEGORY_ORDER) {
            map.put(style, new ArrayList<>());
        }
        for (WallpaperVO wallpaper : allWallpapers) {
            AiGeneratorStyleEnum style = wallpaper.getImageStyle();
            // Wallpapers with no style, or with a style absent from CATEGORY_ORDER (map.get
            // returns null), are dropped. Example: styles Anime, null, Realism give Realism [1],
            // Anime [1], Digital [] and Art [].
            if (style == null) {
                continue;
            }
            List<WallpaperVO> bucket = map.get(style);
            if (bucket != null) {
                bucket.add(wallpaper);
            }
        }
        return map;
    }

    private void setupSheetLayout(@NonNull Activity activity) {
        if (dialog == null) {
            return;
        }
        // The Material container view is the one resized and given a BottomSheetBehavior; without
        // it nothing below can run.
        View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        View extendHeightArea = dialog.findViewById(R.id.wallpaper_bottom_bar);
        if (bottomSheet == null) {
            return;
        }
        // Background colour and a 12dp corner radius are passed to BottomSheetNavBarHelper
        // together with the bottom bar view.
        int bottomSheetBgColor = ContextCompat.getColor(activity, R.color.brand_15);
        int radius = DensityUtil.dpToPx(activity, 12f);

        int windowHeight = getWindowHeight(activity);
        // Example: a 2400px window gives a 1680px sheet.
        int sheetHeight = (int) (windowHeight * 0.7f);
        ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
        params.height = sheetHeight;
        // Zeroes any bottom margin so the sheet sits flush with the bottom of the window.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = 0;
        }
        bottomSheet.setLayoutParams(params);

        BottomSheetNavBarHelper.applyEdgeToEdge(dialog, bottomSheetBgColor, extendHeightArea, radius);

        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
        // Peek and max height both equal sheetHeight, so the sheet has a single height.
        // skipCollapsed lets a downward drag go straight to hidden.
        behavior.setPeekHeight(sheetHeight);
        behavior.setMaxHeight(sheetHeight);
        behavior.setExpandedOffset(0);
        behavior.setGestureInsetBottomIgnored(true);
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // Posted to the view's message queue rather than applied immediately: the container
        // background becomes transparent and its top and bottom padding is cleared.
        bottomSheet.post(() -> {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            bottomSheet.setPadding(bottomSheet.getPaddingLeft(), 0, bottomSheet.getPaddingRight(), 0);
        });
    }

    /**
     * On API 30 and newer this uses the current window bounds; older versions read the real
     * metrics of the default display, which cover the full physical screen including system bars.
     */
    private static int getWindowHeight(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            return metrics.getBounds().height();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Tabs are restyled first; the pager then moves with suppressPageCallback set so its callback
     * does not restyle them again.
     */
    private void selectCategoryTab(int index, boolean animate) {
        updateCategoryTabUi(index);
        if (categoryPager != null) {
            suppressPageCallback = true;
            categoryPager.setCurrentItem(index, animate);
            suppressPageCallback = false;
        }
    }

    /**
     * An index outside 0..length-1 leaves every tab in the normal style.
     */
    private void updateCategoryTabUi(int selectedIndex) {
        if (categoryTabs == null) {
            return;
        }
        for (int i = 0; i < categoryTabs.length; i++) {
            TextView tab = categoryTabs[i];
            if (tab == null) {
                continue;
            }
            boolean selected = i == selectedIndex;
            tab.setBackgroundResource(selected
                    ? R.drawable.bg_wallpaper_category_selected
                    : R.drawable.bg_wallpaper_category_normal);
            tab.setTextColor(ContextCompat.getColor(tab.getContext(),
                    selected ? R.color.brand_600 : R.color.gray_600));
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /**
     * Pages whose grid adapter does not exist yet pick up the id later through
     * syncSelectedResourceId in bind.
     */
    private void onWallpaperItemSelected(@NonNull WallpaperVO wallpaper) {
        selectedResourceId = wallpaper.getResourceId();
        selectedWallpaper = wallpaper;
        if (pagerAdapter != null) {
            pagerAdapter.notifySelectionChanged(selectedResourceId);
        }
        updateSelectButtonState(true);
    }

    private void updateSelectButtonState(boolean enabled) {
        if (selectButton == null) {
            return;
        }
        selectButton.setButtonEnabled(enabled);
        selectButton.setVariant(enabled ? 0 : 2);
    }

    /**
     * One page per CATEGORY_ORDER entry, each a bare RecyclerView. Grid adapters are cached per
     * category in gridAdapters, so a page view recycled for another category gets that category's
     * adapter with its items and selection intact.
     */
    private final class WallpaperCategoryPagerAdapter
            extends RecyclerView.Adapter<WallpaperCategoryPagerAdapter.PageViewHolder> {

        private final Map<AiGeneratorStyleEnum, List<WallpaperVO>> categoryWallpapers;
        private final Map<AiGeneratorStyleEnum, WallpaperGridAdapter> gridAdapters = new EnumMap<>(AiGeneratorStyleEnum.class);

        WallpaperCategoryPagerAdapter(@NonNull Map<AiGeneratorStyleEnum, List<WallpaperVO>> categoryWallpapers) {
            this.categoryWallpapers = categoryWallpapers;
        }

        /**
         * Only adapters already created by bind are reached; this is why bind also resyncs the
         * selection.
         */
        void notifySelectionChanged(long resourceId) {
            for (WallpaperGridAdapter adapter : gridAdapters.values()) {
                adapter.updateSelection(resourceId);
            }
        }

        @NonNull
        @Override
        public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Built in code with MATCH_PARENT on both axes, as ViewPager2 requires its pages to
            // fill the pager.
            RecyclerView recyclerView = new RecyclerView(parent.getContext());
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            int horizontalPadding = DensityUtil.dpToPx(parent.getContext(), 20);
            recyclerView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            // Turning off clip-to-padding lets items scroll through the 20dp side padding instead
            // of being cut at it.
            recyclerView.setClipToPadding(false);
            return new PageViewHolder(recyclerView);
        }

        @Override
        public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
            // The page position indexes CATEGORY_ORDER directly, matching getItemCount.
            AiGeneratorStyleEnum style = CATEGORY_ORDER[position];
            List<WallpaperVO> wallpapers = categoryWallpapers.get(style);
            if (wallpapers == null) {
                wallpapers = new ArrayList<>();
            }
            holder.bind(style, wallpapers);
        }

        @Override
        public int getItemCount() {
            return CATEGORY_ORDER.length;
        }

        final class PageViewHolder extends RecyclerView.ViewHolder {
            @NonNull
            private final RecyclerView recyclerView;

            @Nullable
            private AiGeneratorStyleEnum boundCategory;

            PageViewHolder(@NonNull RecyclerView recyclerView) {
                super(recyclerView);
                this.recyclerView = recyclerView;
            }

            void bind(@NonNull AiGeneratorStyleEnum category, @NonNull List<WallpaperVO> wallpapers) {
                boundCategory = category;
                // Creates the category's grid adapter on first bind and reuses it later; its item
                // callback routes taps to onWallpaperItemSelected.
                WallpaperGridAdapter adapter = gridAdapters.get(category);
                if (adapter == null) {
                    adapter = new WallpaperGridAdapter((item, position) -> onWallpaperItemSelected(item));
                    gridAdapters.put(category, adapter);
                }
                // The layout manager and spacing decoration are added once per RecyclerView, when
                // it first gets an adapter. Later binds of the same view to another category only
                // swap the adapter and reload its items.
                if (recyclerView.getAdapter() != adapter) {
                    if (recyclerView.getLayoutManager() == null) {
                        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 2);
                        recyclerView.setLayoutManager(layoutManager);
                        int spacing = DensityUtil.dpToPx(recyclerView.getContext(), 10);
                        if (recyclerView.getItemDecorationCount() == 0) {
                            recyclerView.addItemDecoration(new WallpaperGridSpacingDecoration(
                                    spacing, DensityUtil.dpToPx(recyclerView.getContext(), 12), 2));
                        }
                    }
                    recyclerView.setAdapter(adapter);
                    adapter.setItems(wallpapers);
                } else if (adapter.getItemCount() != wallpapers.size()) {
                    adapter.setItems(wallpapers);
                }
                // Reapplies the current selection on every bind so recycled pages match the latest
                // pick.
                adapter.syncSelectedResourceId(selectedResourceId);
            }
        }
    }
}
