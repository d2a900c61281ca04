/*
 * Binds each room tab to a full-page RoomView in a RecyclerView, setting ids, size, window,
 * furniture, pets, excreta and companions from that tab's data. Each bind shows a cached default
 * wallpaper at once, then waits for the first pre-draw before loading the network wallpaper
 * through Glide. The network image is held back until the default one has been visible for a
 * minimum time. A per-holder generation counter, raised on every bind and recycle, makes callbacks
 * from an earlier bind drop their results. Click, long-click, decoration-mode, focus-animation and
 * wallpaper-ready events are forwarded to listeners set on the adapter, with the bound tab data
 * attached.
 */
package ai.enjoy.business.home.homeplace;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.business.home.homeplace.decoration.DecorationPlaceView;
import ai.enjoy.business.home.homeplace.decoration.HomeDefaultWallpaperCache;
import ai.enjoy.business.home.homeplace.decoration.HomeWallpaperQuality;
import ai.enjoy.business.home.homeplace.decoration.WallpaperResourceUtil;
import ai.enjoy.business.home.homeplace.room.RoomTabData;
import ai.enjoy.business.home.homeplace.room.RoomType;
import ai.enjoy.business.home.homeplace.room.RoomView;
import ai.enjoy.business.home.homeplace.vo.WindowData;
import ai.enjoy.business.ugc.place.base.PlaceView;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.DrawableProcessUtil;
import ai.enjoy.widgets.ScalableContentView;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

public class RoomViewAdapter extends RecyclerView.Adapter<RoomViewAdapter.RoomViewHolder> {

    /**
     * Passed unchanged to every RoomView on bind.
     */
    private Long houseId;

    /**
     * Never null after construction; each entry is one page, and adapter positions index this list
     * directly.
     */
    private List<RoomTabData> roomTabs;

    /**
     * Handed to the RoomView at bind time, so a later setter call only reaches views bound after
     * it.
     */
    private PlaceInfoProvider placeInfoProvider;

    /**
     * Handed to the RoomView at bind time, like placeInfoProvider, so it is not seen by views
     * already bound.
     */
    private MapCellView.OnStoryContinueClickListener storyContinueClickListener;

    private OnRoomDecorationModeListener roomDecorationModeListener;

    private OnDefaultWallpaperReadyListener defaultWallpaperReadyListener;

    /**
     * Read when an event fires rather than at bind time, so setting it later also covers views
     * already bound; the same holds for the decoration, focus and wallpaper-ready listeners.
     */
    private OnRoomCellClickListener cellClickListener;

    private OnRoomFocusAnimationListener focusAnimationListener;

    public RoomViewAdapter(List<RoomTabData> roomTabs, Long houseId) {
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing; a
        // non-null list is kept by reference.
        this.roomTabs = roomTabs == null ? new ArrayList<>() : roomTabs;
        this.houseId = houseId;
    }

    public void setRoomCellClickListener(OnRoomCellClickListener listener) {
        this.cellClickListener = listener;
    }

    public void setRoomFocusAnimationListener(OnRoomFocusAnimationListener listener) {
        this.focusAnimationListener = listener;
    }

    public void setPlaceInfoProvider(PlaceInfoProvider placeInfoProvider) {
        this.placeInfoProvider = placeInfoProvider;
    }

    public void setStoryContinueClickListener(MapCellView.OnStoryContinueClickListener listener) {
        this.storyContinueClickListener = listener;
    }

    public void setOnRoomDecorationModeListener(OnRoomDecorationModeListener listener) {
        this.roomDecorationModeListener = listener;
    }

    public void setOnDefaultWallpaperReadyListener(OnDefaultWallpaperReadyListener listener) {
        this.defaultWallpaperReadyListener = listener;
    }

    @NonNull
    @Override
    public RoomViewAdapter.RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RoomView roomView = new RoomView(parent.getContext());
        roomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        roomView.setBackgroundScaleType(ScalableContentView.ScaleType.CENTER_CROP);
        // bind replaces this content size with the room-type size from HomeConfigManager, so these
        // dimensions only apply before the first bind.
        roomView.setContentSize(DensityUtil.dpToPx(parent.getContext(), 1890), DensityUtil.dpToPx(parent.getContext(), 1413));

        return new RoomViewHolder(roomView);
    }

    @Override
    public void onBindViewHolder(@NonNull RoomViewHolder holder, int position) {
        holder.bind(roomTabs.get(position));
    }

    @Override
    public void onViewRecycled(@NonNull RoomViewHolder holder) {
        super.onViewRecycled(holder);
        // Raises the holder's generation, cancels its Glide request and disposes the RoomView so
        // the reused view starts clean.
        holder.onViewRecycled();
    }

    /**
     * Runs holder cleanup on every attached child, then on every position the RecyclerView can
     * still resolve; holder.onViewRecycled only acts while its RoomView reports it is not
     * disposed.
     */
    public void recycleAllAttachedHolders(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }

        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder instanceof RoomViewHolder) {
                ((RoomViewHolder) holder).onViewRecycled();
            }
        }

        // Second pass over adapter positions; findViewHolderForAdapterPosition returns null for
        // positions with no holder, which the instanceof check skips.
        for (int i = 0; i < getItemCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof RoomViewHolder) {
                ((RoomViewHolder) holder).onViewRecycled();
            }
        }
    }

    @Override
    public int getItemCount() {
        return roomTabs.size();
    }

    class RoomViewHolder extends RecyclerView.ViewHolder {

        /**
         * Stays null if the item view is not a RoomView; onCreateViewHolder always supplies one.
         */
        private RoomView roomView;

        /**
         * The Glide target of the current network wallpaper load, kept so a rebind or recycle can
         * cancel it.
         */
        @Nullable
        private CustomTarget<Drawable> pendingWallpaperTarget;

        /**
         * Raised by every bind and recycle; async work captures the value at bind time and
         * discards itself if it no longer matches. Example: bind sets it to 1 and the load
         * captures 1; a recycle raises it to 2, so the late callback compares 1 to 2 and returns.
         */
        private int wallpaperRequestGeneration;

        public RoomViewHolder(@NonNull View itemView) {
            super(itemView);
            if (itemView instanceof RoomView) {
                roomView = (RoomView) itemView;
            }
        }

        /**
         * 回收时递增 {@code wallpaperRequestGeneration} 并清除挂起的壁纸请求，使旧的异步回调失效，
         * 然后释放 RoomView。
         */
        public void onViewRecycled() {
            if (roomView != null && !roomView.isDisposed()) {
                wallpaperRequestGeneration++;
                clearPendingWallpaperRequest();
                roomView.dispose();
            }
        }

        private void clearPendingWallpaperRequest() {
            CustomTarget<Drawable> target = pendingWallpaperTarget;
            if (target == null) {
                return;
            }
            // The field is cleared before Glide clear, so a second call returns early instead of
            // clearing the same target twice.
            pendingWallpaperTarget = null;
            Glide.with(EnjoyApplication.getAppInstance()).clear(target);
        }

        public void bind(RoomTabData roomTabData) {
            // 每次绑定先递增世代号，使上一次绑定发起的异步回调在世代比对时失效
            int generation = ++wallpaperRequestGeneration;
            // Cancels any load from the previous bind before new settings are applied.
            clearPendingWallpaperRequest();

            // Paired with dispose in onViewRecycled.
            roomView.acquire();
            roomView.setRoomType(roomTabData.getType());
            // The tab id must be a decimal long string; otherwise Long.parseLong throws
            // NumberFormatException.
            roomView.setRoomId(Long.parseLong(roomTabData.getId()));
            roomView.setHouseId(houseId);
            roomView.setOwner(roomTabData.isOwner());
            roomView.setPlaceInfoProvider(placeInfoProvider);
            // The anonymous listeners capture this bind's roomTabData, so events carry the tab
            // that was bound, not whatever tab the view shows later.
            roomView.setOnCompanionViewClickListener(new PlaceView.OnCompanionViewClickListener() {
                @Override
                public void onCompanionViewClick(MapCellView.ChildViewType childViewType, View view, MapCellView mapCellView) {
                    if (cellClickListener != null) {
                        cellClickListener.onChildViewClick(childViewType, view, mapCellView, roomTabData);
                    }
                }

                @Override
                public void onCompanionViewLongClick(MapCellView.ChildViewType childViewType, View view, MapCellView mapCellView) {
                    if (cellClickListener != null) {
                        cellClickListener.onChildViewLongClick(childViewType, view, mapCellView, roomTabData);
                    }
                }
            });
            roomView.setOnStoryContinueClickListener(storyContinueClickListener);
            roomView.setOnDecorationModeListener(new DecorationPlaceView.OnDecorationModeListener() {
                @Override
                public void onDecorationModeStarted(DecorationPlaceView view) {
                    if (roomDecorationModeListener != null) {
                        roomDecorationModeListener.onRoomDecorationModeChanged(roomView, roomTabData, true);
                    }
                }

                @Override
                public void onDecorationModeEnded(DecorationPlaceView view) {
                    if (roomDecorationModeListener != null) {
                        roomDecorationModeListener.onRoomDecorationModeChanged(roomView, roomTabData, false);
                    }
                }
            });
            roomView.setOnFocusAnimationListener(new ScalableContentView.OnFocusAnimationListener() {
                @Override
                public boolean onFocusInterceptStart() {
                    // With no adapter listener, false is returned, the same as the interface
                    // default.
                    if (focusAnimationListener != null) {
                        return focusAnimationListener.onFocusInterceptStart();
                    }

                    return false;
                }

                @Override
                public void onFocusAnimationStart(View v) {
                    if (focusAnimationListener != null) {
                        focusAnimationListener.onFocusAnimationStart(v, roomTabData);
                    }
                }

                @Override
                public void onFocusAnimationEnd(View v) {
                    if (focusAnimationListener != null) {
                        focusAnimationListener.onFocusAnimationEnd(v, roomTabData);
                    }
                }
            });

            // Config sizes are halved, then converted from dp; the cast to float keeps odd values,
            // so a width of 1201 gives 600.5 dp instead of 600.
            roomView.setContentSize(
                    DensityUtil.dpToPx(roomView.getContext(), (float) HomeConfigManager.getInstance().getRoomWidth(roomTabData.getType()) / 2),
                    DensityUtil.dpToPx(roomView.getContext(), (float) HomeConfigManager.getInstance().getRoomHeight(roomTabData.getType()) / 2)
            );

            // The default wallpaper is applied first so the uptime it returns marks when it was
            // shown; the network load uses that time to hold it on screen.
            long defaultWallpaperShownAt = applyDefaultRoomWallpaper(roomTabData.getType());
            notifyDefaultWallpaperReady(generation);
            scheduleNetworkWallpaper(roomTabData, generation, defaultWallpaperShownAt);
            // Window and curtain get their z-order explicitly through HomeRoomZOrder; the other
            // children are added in the order of these calls.
            placeWindow(roomTabData);
            placeFurnitures(roomTabData);
            placePets(roomTabData);
            placePetFootprint(roomTabData);
            placeCompanions(roomTabData);
            placePetPoop(roomTabData);
        }

        /**
         * @param generation bind 时的 {@code wallpaperRequestGeneration}；不再匹配时不通知。
         */
        private void notifyDefaultWallpaperReady(int generation) {
            // Skips the notice if another bind or a recycle has happened since.
            if (generation != wallpaperRequestGeneration) {
                return;
            }
            // If the holder has no position yet, the posted runnable reads it again later and
            // stays silent if there is still none.
            int adapterPosition = getBindingAdapterPosition();
            // 尚无位置时，在下一帧重新读取位置后再通知
            if (adapterPosition == RecyclerView.NO_POSITION) {
                roomView.post(() -> {
                    int pos = getBindingAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && defaultWallpaperReadyListener != null) {
                        defaultWallpaperReadyListener.onDefaultWallpaperReady(pos, roomView);
                    }
                });
                return;
            }
            if (defaultWallpaperReadyListener != null) {
                defaultWallpaperReadyListener.onDefaultWallpaperReady(adapterPosition, roomView);
            }
        }

        private void scheduleNetworkWallpaper(RoomTabData roomTabData, int wallpaperRequestGen, long defaultWallpaperShownAtMs) {
            // The load waits for the first pre-draw, so it starts only after the room has been
            // laid out with its default wallpaper.
            roomView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                private boolean handled;

                @Override
                public boolean onPreDraw() {
                    // Guards against a further onPreDraw before the removal takes effect, so the
                    // load is scheduled only once per bind.
                    if (handled) {
                        return true;
                    }
                    handled = true;
                    roomView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // post moves the load out of the pre-draw pass; returning true lets the
                    // current draw proceed.
                    roomView.post(() -> loadNetworkWallpaper(roomTabData, wallpaperRequestGen, defaultWallpaperShownAtMs));
                    return true;
                }
            });
        }

        /**
         * 用 Glide {@link CustomTarget} 按 {@link WallpaperResourceUtil} 给出的解码尺寸加载网络壁纸。
         * <p>
         * 世代号与 {@link #wallpaperRequestGeneration} 不匹配时丢弃结果；默认壁纸至少显示
         * {@link HomeWallpaperQuality#minDefaultWallpaperDisplayMs} 后才替换。
         */
        private void loadNetworkWallpaper(RoomTabData roomTabData, int wallpaperRequestGen, long defaultWallpaperShownAtMs) {
            // Stale request: the holder was rebound or recycled while this was queued.
            if (wallpaperRequestGen != wallpaperRequestGeneration) {
                return;
            }
            RoomType roomType = roomTabData.getType();
            // No network wallpaper for a missing or ERROR_NULL room type; the default wallpaper
            // stays.
            if (roomType == null || roomType == RoomType.ERROR_NULL) {
                return;
            }
            String loadUrl = WallpaperResourceUtil.buildHomeWallpaperLoadUrl(
                    roomView.getContext(), roomTabData.getWallpaperUrl(), roomType);
            // A null URL also leaves the default wallpaper in place.
            if (loadUrl == null) {
                return;
            }
            WallpaperResourceUtil.HomeWallpaperSizeBundle sizes =
                    WallpaperResourceUtil.resolveHomeWallpaperSizes(roomView.getContext(), roomType);
            // Stored in the field so clearPendingWallpaperRequest can cancel this exact request.
            pendingWallpaperTarget = new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    if (wallpaperRequestGen != wallpaperRequestGeneration) {
                        return;
                    }
                    // holdMs is what remains of the minimum display time. Example with a 800 ms
                    // minimum: 300 ms elapsed gives a 500 ms delay; 1000 ms elapsed gives -200,
                    // clamped to 0 so the image is applied on the next post.
                    long elapsed = SystemClock.uptimeMillis() - defaultWallpaperShownAtMs;
                    long holdMs = Math.max(0L, HomeWallpaperQuality.minDefaultWallpaperDisplayMs - elapsed);
                    roomView.postDelayed(() -> {
                        // Checked again because a rebind or recycle can happen during the hold
                        // delay.
                        if (wallpaperRequestGen != wallpaperRequestGeneration) {
                            return;
                        }
                        roomView.processBgImage(roomView.getContext(), resource);
                    }, holdMs);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    // 清除时无需处理
                }
            };
            // Decode width and height come from the size bundle for this room type, passed into
            // the Glide options.
            Glide.with(roomView.getContext())
                    .load(loadUrl)
                    .apply(WallpaperResourceUtil.homeWallpaperGlideOptions(sizes.decodeWidthPx, sizes.decodeHeightPx))
                    .into(pendingWallpaperTarget);
        }

        /**
         * 设置默认背景图及边缘渐变底（位置比例 {@link DrawableProcessUtil#GRADIENT_POSITIONS_HOME}），返回显示时刻。
         */
        private long applyDefaultRoomWallpaper(RoomType type) {
            // Cached per room type; when none is available no background is set, but the current
            // uptime is still returned so the hold is measured from now.
            Bitmap bitmap = HomeDefaultWallpaperCache.getBitmap(roomView.getContext(), type);
            if (bitmap == null) {
                return SystemClock.uptimeMillis();
            }
            roomView.setBackgroundImage(bitmap);
            // The sampler fills two colours; they are used only if sampling succeeds, otherwise
            // the view's existing background is left as it is.
            int[] edgeColors = new int[2];
            boolean samplingOk = DrawableProcessUtil.sampleEdgeColors(
                    new BitmapDrawable(roomView.getContext().getResources(), bitmap),
                    edgeColors);
            if (samplingOk) {
                // The edge fade and the view background both use the same two colours and gradient
                // positions.
                roomView.setContentBackgroundEdgeFade(edgeColors[0], edgeColors[1], DrawableProcessUtil.GRADIENT_POSITIONS_HOME);
                roomView.setBackground(DrawableProcessUtil.createHalfHalfDrawable(edgeColors, DrawableProcessUtil.GRADIENT_POSITIONS_HOME));
            }
            return SystemClock.uptimeMillis();
        }

        private void placeWindow(RoomTabData roomTabData) {
            // A room type with no window data gets neither window nor curtain.
            WindowData windowData = HomeConfigManager.getInstance().getWindowData(roomTabData.getType());
            if (windowData != null) {
                ImageView ivWindow = new ImageView(roomView.getContext());
                // The glass image is picked by the tab's day or night flag.
                ivWindow.setImageResource(roomTabData.isDayTime() ? R.drawable.roomwindow_day : R.drawable.roomwindow_night);
                // The window's x and y are added to the curtain's, so window coordinates are
                // offsets from the curtain. Example: curtain x 100 and window x 40 give (100 + 40)
                // / 2 = 70 dp.
                roomView.addChildView(ivWindow,
                        DensityUtil.dpToPx(roomView.getContext(), (float) (windowData.getWindow().getX() + windowData.getCurtain().getX()) / 2),
                        DensityUtil.dpToPx(roomView.getContext(), (float) (windowData.getWindow().getY() + windowData.getCurtain().getY()) / 2),
                        DensityUtil.dpToPx(roomView.getContext(), (float) windowData.getWindow().getWidth() / 2),
                        DensityUtil.dpToPx(roomView.getContext(), (float) windowData.getWindow().getHeight() / 2)
                );
                HomeRoomZOrder.applyWindowZ(ivWindow);

                // The curtain frame is added after the glass, and its z-order is then set
                // separately.
                ImageView ivCurtain = new ImageView(roomView.getContext());
                ivCurtain.setImageResource(R.drawable.roomwindow);
                roomView.addChildView(ivCurtain,
                        DensityUtil.dpToPx(roomView.getContext(), (float) windowData.getCurtain().getX() / 2),
                        DensityUtil.dpToPx(roomView.getContext(), (float) windowData.getCurtain().getY() / 2),
                        DensityUtil.dpToPx(roomView.getContext(), (float) windowData.getCurtain().getWidth() / 2),
                        DensityUtil.dpToPx(roomView.getContext(), (float) windowData.getCurtain().getHeight() / 2)
                );
                HomeRoomZOrder.applyCurtainZ(ivCurtain);
            }
        }

        private void placeFurnitures(RoomTabData roomTabData) {
            // Each place method skips its step when the tab's list is null.
            if (roomTabData.getAreaItemsInfo() != null) {
                roomView.addFurnituresView(roomTabData.getAreaItemsInfo(), roomTabData.getType());
            }
        }

        private void placeCompanions(RoomTabData roomTabData) {
            if (roomTabData.getUserCompanionVOList() != null) {
                roomView.addCompanionMapCell(roomTabData.getUserCompanionVOList());
            }
        }

        private void placePets(RoomTabData roomTabData) {
            if (roomTabData.getPetVOList() != null) {
                roomView.addPets(roomTabData.getPetVOList(), roomTabData.getType());
            }
        }

        /**
         * Footprints and poops both read getPetExcretaVOList, passed to separate RoomView methods.
         */
        private void placePetFootprint(RoomTabData roomTabData) {
            if (roomTabData.getPetExcretaVOList() != null) {
                roomView.addPetFootprints(roomTabData.getPetExcretaVOList(), roomTabData.getType());
            }
        }

        private void placePetPoop(RoomTabData roomTabData) {
            if (roomTabData.getPetExcretaVOList() != null) {
                roomView.addPetPoops(roomTabData.getPetExcretaVOList(), roomTabData.getType());
            }
        }

        /**
         * May return null if the holder was built around a view that is not a RoomView.
         */
        public RoomView getRoomView() {
            return roomView;
        }
    }

    /**
     * Receives the binding adapter position, read again after a post if it was not yet known at
     * bind time.
     */
    public interface OnDefaultWallpaperReadyListener {
        void onDefaultWallpaperReady(int position, RoomView roomView);
    }

    public interface OnRoomDecorationModeListener {
        void onRoomDecorationModeChanged(RoomView roomView, RoomTabData roomTabData, boolean isDecorationMode);
    }

    public interface OnRoomCellClickListener {
        void onChildViewClick(MapCellView.ChildViewType childViewType, View view, MapCellView mapCellView, RoomTabData roomTabData);
        void onChildViewLongClick(MapCellView.ChildViewType childViewType, View view, MapCellView mapCellView, RoomTabData roomTabData);
    }

    public interface OnRoomFocusAnimationListener {
        void onFocusAnimationStart(View view, RoomTabData roomTabData);
        void onFocusAnimationEnd(View view, RoomTabData roomTabData);

        /**
         * Implementations that do not override this return false.
         */
        default boolean onFocusInterceptStart() { return false; }
    }
}
