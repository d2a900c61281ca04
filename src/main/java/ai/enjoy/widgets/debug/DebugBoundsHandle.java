package ai.enjoy.widgets.debug;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * 调试可视化句柄。
 * 持有 overlay 引用、DBG toggle 按钮引用、每个配置项的独立 provider 引用，
 * 并提供运行时清理能力。
 */
public final class DebugBoundsHandle {

    private final DebugBoundsOverlayView overlay;
    private final TextView dbgToggleView;
    private final List<ViewBoundsDebugRectProvider> viewOutlineProviders;
    private final List<ImageBoxMappedDebugRectProvider> imageBoxProviders;

    /* package */ DebugBoundsHandle(
            DebugBoundsOverlayView overlay,
            TextView dbgToggleView,
            List<ViewBoundsDebugRectProvider> viewOutlineProviders,
            List<ImageBoxMappedDebugRectProvider> imageBoxProviders) {
        this.overlay = overlay;
        this.dbgToggleView = dbgToggleView;
        // These wrap the given lists without copying. install passes fresh lists and keeps no
        // reference to them, so the indices stay stable.
        this.viewOutlineProviders = Collections.unmodifiableList(viewOutlineProviders);
        this.imageBoxProviders = Collections.unmodifiableList(imageBoxProviders);
    }

    /** 返回 overlay，可执行 setDrawEnabled 等操作 */
    public DebugBoundsOverlayView getOverlay() {
        return overlay;
    }

    /**
     * 按索引获取 view 轮廓 provider。
     *
     * @param index 对应 Builder.addViewOutline 的调用顺序，从 0 开始
     */
    public ViewBoundsDebugRectProvider getViewOutline(int index) {
        // An out-of-range index returns null instead of throwing, so callers must null-check.
        if (index < 0 || index >= viewOutlineProviders.size()) return null;
        return viewOutlineProviders.get(index);
    }

    /**
     * 按索引获取 ImageView 识别框 provider。
     *
     * @param index 对应 Builder.addImageBox 的调用顺序，从 0 开始
     */
    public ImageBoxMappedDebugRectProvider getImageBox(int index) {
        if (index < 0 || index >= imageBoxProviders.size()) return null;
        return imageBoxProviders.get(index);
    }

    public int getViewOutlineCount() {
        return viewOutlineProviders.size();
    }

    public int getImageBoxCount() {
        return imageBoxProviders.size();
    }

    /** 返回 DBG toggle 按钮引用，install 时 dbgToggleEnabled=false 则返回 null */
    public TextView getDbgToggleView() {
        return dbgToggleView;
    }

    /**
     * 从 parent 容器中移除 overlay 和 toggle 按钮（窗口关闭时调用）。
     * provider 列表本身无需额外清理，GC 会自然回收。
     */
    public void removeFromParent() {
        // If the overlay is already detached or its parent is not a ViewGroup, nothing happens, so
        // a second call is harmless. The toggle is removed from the overlay's parent, which is
        // where install added both.
        ViewGroup parent = overlay.getParent() instanceof ViewGroup
                ? (ViewGroup) overlay.getParent() : null;
        if (parent == null) return;
        if (dbgToggleView != null) {
            parent.removeView(dbgToggleView);
        }
        // Removing the overlay detaches it, and that unregisters its parent layout listener.
        parent.removeView(overlay);
    }
}
