package ai.enjoy.widgets.debug;

import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 调试可视化安装/清理工具。
 *
 * <pre>
 * // 一行安装（在 renderView 末尾）
 * DebugBoundsHandle handle = DebugBoundsOverlayHelper.install(dialogRoot, config);
 *
 * // 一行清理（窗口关闭时）
 * DebugBoundsOverlayHelper.remove(handle);
 * </pre>
 */
public final class DebugBoundsOverlayHelper {

    private DebugBoundsOverlayHelper() {
    }

    /**
     * 在 parent 容器中安装调试可视化层。
     *
     * <p>流程：
     * <ol>
     *   <li>创建 {@link DebugBoundsOverlayView} 并盖在 parent 上</li>
     *   <li>若 {@code dbgToggleEnabled}，创建 DBG toggle 按钮并固定在左上角</li>
     *   <li>遍历 viewOutlines / imageBoxes，为每项创建独立 provider</li>
     *   <li>全部注册到 overlay 并返回 handle</li>
     * </ol>
     *
     * @param parent 宿主布局（一般是弹窗的 root FrameLayout）
     * @param config 调试配置，通过 {@link DebugBoundsConfig.Builder} 构建
     * @return 调试句柄，用于后续操作和清理
     */
    public static DebugBoundsHandle install(ViewGroup parent, DebugBoundsConfig config) {
        Context context = parent.getContext();

        DebugBoundsOverlayView overlay = new DebugBoundsOverlayView(context);
        // The overlay is added after the existing children, so it draws above them. The toggle is
        // added after the overlay so it sits on top and still receives clicks.
        parent.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setHostBoundsVisible(config.isDrawHostBounds());
        overlay.setHostBoundsColor(config.getHostBoundsColor());
        overlay.setStrokeWidthDp(config.getStrokeWidthDp());
        overlay.setDrawEnabled(config.isInitiallyDrawEnabled());

        TextView dbgToggleView = null;
        if (config.isDbgToggleEnabled()) {
            // The button is created after setDrawEnabled, because creation syncs its label to the
            // overlay's current state ("ON"/"OFF").
            dbgToggleView = DebugBoundsOverlayView.createDbgToggleButton(context, overlay);
            FrameLayout.LayoutParams btnLp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnLp.gravity = Gravity.TOP | Gravity.START;
            btnLp.leftMargin = DensityUtil.dpToPx(6.0F);
            btnLp.topMargin = DensityUtil.dpToPx(6.0F);
            parent.addView(dbgToggleView, btnLp);
        }

        // 构建每个 provider 并注册到 overlay
        List<DebugRectProvider> allProviders = new ArrayList<>();
        List<ViewBoundsDebugRectProvider> viewProviders = new ArrayList<>();
        List<ImageBoxMappedDebugRectProvider> imgProviders = new ArrayList<>();

        for (DebugBoundsConfig.ViewOutlineSpec spec : config.getViewOutlines()) {
            // The reference is resolved once, here. If the view later moves to another parent, the
            // old reference is kept.
            View coordRef = resolveViewOutlineCoordinateReference(spec, parent, overlay);
            ViewBoundsDebugRectProvider p = new ViewBoundsDebugRectProvider(spec.view, spec.color, coordRef);
            viewProviders.add(p);
            allProviders.add(p);
        }

        for (DebugBoundsConfig.ImageBoxSpec spec : config.getImageBoxes()) {
            ImageBoxMappedDebugRectProvider p = new ImageBoxMappedDebugRectProvider(
                    spec.imageView, spec.provider, spec.color);
            imgProviders.add(p);
            allProviders.add(p);
        }

        overlay.setBoxProviders(allProviders);

        return new DebugBoundsHandle(overlay, dbgToggleView, viewProviders, imgProviders);
    }

    /**
     * 从 parent 中移除调试层（窗口关闭时调用）。
     * 内部委托给 {@link DebugBoundsHandle#removeFromParent()}。
     */
    public static void remove(DebugBoundsHandle handle) {
        // A null handle is ignored.
        if (handle == null) return;
        handle.removeFromParent();
    }

    /**
     * 解析 viewOutline 的坐标参考 view。
     * <ul>
     *   <li>若 {@code spec.coordinateRoot} 不为 null，以它为参考，否则取 view.getParent()</li>
     *   <li>若该参考就是宿主 parent，则改用 overlay（overlay 铺满 parent）</li>
     * </ul>
     */
    private static View resolveViewOutlineCoordinateReference(
            DebugBoundsConfig.ViewOutlineSpec spec, ViewGroup parent, DebugBoundsOverlayView overlay) {
        // If the view has no parent yet, ref is null, and the provider falls back to the view's
        // parent at draw time.
        View ref = spec.coordinateRoot != null ? spec.coordinateRoot : (View) spec.view.getParent();
        // The overlay fills the parent but is inset by the parent's padding. Measuring against the
        // overlay keeps rectangles aligned with its own canvas.
        return (ref == parent) ? overlay : ref;
    }
}
