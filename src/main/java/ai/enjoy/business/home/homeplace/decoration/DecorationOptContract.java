package ai.enjoy.business.home.homeplace.decoration;

import ai.enjoy.business.chat.vo.tabgrid.ChatGridItemData;
import ai.enjoy.business.chat.widget.tabgrid.ChatTabGridView;
import ai.enjoy.business.home.homeplace.HouseView;
import ai.enjoy.business.home.homeplace.room.RoomType;
import ai.enjoy.net.api.location.WallpaperVO;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * 家装操作链路（DecorationMode）的 <b>契约定义</b> 集合。
 */
public final class DecorationOptContract {
    /**
     * Private constructor, so this class is never instantiated and only groups the View, Presenter
     * and listener interfaces. Two kinds of index appear throughout. An adapter index is the
     * 0-based slot in the current category list, while a category position is the value of
     * DecorationCategoryItem.getPosition(). They differ whenever list order and positions differ,
     * so methods taking one must not be fed the other. Per the Presenter note, attach and detach
     * are called in pairs.
     */
    private DecorationOptContract() {
    }

    /**
     * 装修模式 View 契约。
     */
    public interface View {

        /** 宿主 Activity */
        @Nullable
        Activity getActivity();

        /** 当前房间类型 */
        @NonNull
        RoomType getActiveRoomType();

        /** 当前的装修视图，可能为 null */
        @Nullable
        DecorationPlaceView getActiveDecorationPlaceView();

        /** 绑定房屋容器视图 */
        void setHouseView(@Nullable HouseView houseView);

        /** 展示装修模式通用 chrome。 */
        void showDecorationChrome();

        /**
         * 隐藏装修模式通用 chrome，可传入隐藏后的回调。
         */
        void hideDecorationChrome(@Nullable Runnable afterActionHidden);

        /** 刷新货币展示 */
        void refreshCurrencyDisplay();

        /** 聚焦指定位置的家具 */
        void focusFurnitureByPosition(int childViewPosition);

        // ---------- 展示控制 ----------

        /** 显示货币顶部条 */
        void showCurrencyTopView();

        /** 隐藏货币顶部条 */
        void hideCurrencyTopView();

        // ---------- 底部导航 ----------

        /** 同步底部导航按钮显隐 */
        void updateNavButtonsVisibility();

        // ---------- 分类栏 ----------

        /** 当前分类栏数据数量 */
        int getCategoryCount();

        /** 当前分类栏选中项（null=无） */
        @Nullable
        DecorationCategoryItem getSelectedCategoryItem();

        /** 当前分类栏选中索引 */
        int getSelectedCategoryIndex();

        /** 填充分类栏 */
        void setCategories(@NonNull List<DecorationCategoryItem> categories);

        /** 选中下一分类。已到尾部返回 false。 */
        boolean selectNextCategory();

        /** 选中上一分类。已到头部返回 false。 */
        boolean selectPreviousCategory();

        /** 按 adapter 索引选中。 */
        void selectCategoryByIndex(int index, boolean notifyListener);

        /**
         * 按 {@link DecorationCategoryItem#getPosition()} 选中。
         */
        void selectCategoryByPosition(int categoryPosition, boolean smoothScroll, boolean notifyListener);

        /** 订阅分类选中变化 */
        void setOnCategoryFocusListener(@Nullable OnCategoryFocusListener listener);

        /** 订阅装修模式展示开关回调 */
        void setOnDecorationModeUiListener(@Nullable OnDecorationModeUiListener listener);

        // ---------- 家具焦点 ----------

        /** 更新当前聚焦家具的信息 */
        void updateFocusedFurnitureInfo(@Nullable ChatGridItemData item);

        /** 当前聚焦家具的位置，无则为 null */
        @Nullable
        Integer getFocusedFurniturePosition();

        /** 按当前聚焦家具同步分类选中态 */
        void syncCategorySelectionWithFocusedFurniture();

        /** 请求隐藏装修界面 */
        void requestHideDecoration();

        // ---------- 壁纸选择 ----------

        /** 展示壁纸选择面板 */
        void showWallpaperPicker(@NonNull List<WallpaperVO> wallpaperList);

        /** 隐藏壁纸选择面板 */
        void dismissWallpaperPicker();

        /** 应用壁纸背景 */
        void applyWallpaperBackground(@NonNull String backgroundUrl);

        // ---------- 列表 ----------

        /** 刷新 owned 列表 UI */
        void refreshOwnedGridView();

        /** 获取 ChatTabGridView */
        @NonNull
        ChatTabGridView getTabGridView();
    }

    /**
     * 分类选中改变事件监听。
     */
    public interface OnCategoryFocusListener {
        /**
         * @param adapterIndex 新选中的分类 adapter 索引
         * @param item         新选中的分类项
         */
        void onCategoryFocusChanged(int adapterIndex, @NonNull DecorationCategoryItem item);
    }

    /** 装修模式展示状态变化监听。 */
    public interface OnDecorationModeUiListener {
        /**
         * The argument is true when the decoration panel is shown and false when it is hidden.
         */
        void onDecorationModeChanged(boolean decorationPanelVisible);
    }

    /**
     * 装修模式 Presenter 契约。
     * {@link #attach(View)} / {@link #detach()} 需配对调用。
     */
    public interface Presenter {

        /** 绑定 View */
        void attach(@NonNull View view);

        /** 解除 View 引用 */
        void detach();

        /** 获取家具 */
        void obtainFurniture(ChatGridItemData entity, int position, int length, int width);

        /** 刷新分类栏数据。 */
        void refreshCategories();

        /** 放置家具。 */
        void putOnFurniture(ChatGridItemData item, int adapterIndex);

        /** 移除家具。 */
        void removeFurniture(ChatGridItemData item, int adapterIndex, int length, int width);

        /** 按 adapter 索引选中分类。 */
        void selectCategoryByIndex(int index, boolean notifyListener);

        /** 按 {@link DecorationCategoryItem#getPosition()} 选中分类。 */
        void selectCategoryByPosition(int categoryPosition, boolean notifyListener);

        /** 选中下一分类。已到尾部返回 false。 */
        boolean selectNextCategory();

        /** 选中上一分类。已到头部返回 false。 */
        boolean selectPreviousCategory();

        /** 订阅分类选中变化 */
        void setOnCategoryFocusListener(@Nullable OnCategoryFocusListener listener);

        /** 按当前聚焦家具同步分类选中态 */
        void syncSelectionWithFocusedFurniture();

        // ---------- 壁纸替换流程 ----------

        /**
         * 点击壁纸入口。
         */
        void onWallpaperEntryClick();

        /**
         * 确认更换壁纸。
         */
        void confirmSwitchWallpaper(@NonNull WallpaperVO wallpaperVO);
    }
}
