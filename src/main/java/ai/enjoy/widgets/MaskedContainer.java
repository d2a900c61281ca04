/*
 * Fades the children of this FrameLayout at the top and bottom. It draws them into an off-screen
 * layer, then composites an alpha-only gradient bitmap over them with DST_IN, so children stay
 * visible only where the mask is opaque. The four gradient stops come from one of three preset
 * arrays, chosen by the current GradientState and the immersive flag. Each change of stops redraws
 * the mask at once and invalidates the view. A RecyclerView among the children drives the state.
 * Scrolling past a threshold switches state, and a one-time check picks the starting state from
 * the item count.
 */
package ai.enjoy.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Container that fades its content at the top and bottom edges using a bitmap mask.
 * The top fade moves between a normal and an expanded position depending on the
 * scroll direction of the attached RecyclerView and on whether its content fills the screen.
 */
public class MaskedContainer extends FrameLayout {
    private static final String TAG = "MaskedContainer";
    /**
     * Compared with the accumulated scroll distance in onScrolled. Once more than 50 px up or down
     * has built up, the state switch is attempted and the sum restarts at zero.
     */
    private static final int SCROLL_THRESHOLD = 50; // Scroll distance that switches the gradient state

    // Drawing related
    private Paint maskPaint;
    /**
     * Alpha-only bitmap the size of this view. It is rebuilt on size change, redrawn in place when
     * stops change, and recycled on detach.
     */
    private Bitmap maskBitmap;
    /**
     * Canvas bound to maskBitmap. It is replaced whenever the bitmap is recreated, so
     * updateMaskBitmap draws into the current bitmap.
     */
    private Canvas maskCanvas;
    /**
     * While false, dispatchDraw skips masking and draws children unfaded. It is set true only
     * right after a gradient has been drawn into maskBitmap.
     */
    private boolean isMaskValid = false;

    // Scroll related
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    private RecyclerView.AdapterDataObserver adapterDataObserver;
    /**
     * Adapter the observer was registered on. It is kept so that unregistering targets this
     * adapter rather than whatever the RecyclerView holds at that time.
     */
    private RecyclerView.Adapter<?> observedAdapter;
    // Effect state variables
    private GradientState currentState = GradientState.NORMAL;

    // Gradient stop positions for each state
    private float[] normalLocations = new float[]{0.0f, 0.06f, 0.96f, 1.0f};
    /**
     * Stops pair with the colors transparent, white, white, transparent down the view height. The
     * top fade runs between the first two values and the bottom fade between the last two. Example
     * with expanded stops on a 1000 px view: everything above 350 px is hidden, and content
     * reaches full opacity at 410 px.
     */
    private float[] expandedLocations = new float[]{0.35f, 0.41f, 0.96f, 1.0f};
    /**
     * Active stops passed to LinearGradient. Every assignment clones one of the preset arrays,
     * chosen by state and immersive mode.
     */
    private float[] currentLocations;

    // Immersive mode configuration
    private float[] immersiveLocations = new float[]{0.1f, 0.2f, 0.96f, 1.0f};
    /**
     * When true, the immersive stops are used for both states, so a state switch no longer moves
     * the top fade.
     */
    private boolean isImmersiveMode = false;

    // State definition
    public enum GradientState {
        NORMAL,     // Top fade close to the top edge
        EXPANDED    // Top fade pushed further down
    }
    // Controls whether scrolling may switch from NORMAL to EXPANDED, default false means never switch
    private boolean isAddHalfMask = false;

    public MaskedContainer(@NonNull Context context) {
        this(context,null);
    }

    public MaskedContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MaskedContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Anti-aliasing, bitmap filtering and dithering are turned off on the paint that composites
     * the mask bitmap.
     */
    private void init() {
        maskPaint = new Paint();
        maskPaint.setAntiAlias(false);
        maskPaint.setFilterBitmap(false);
        maskPaint.setDither(false);

        // Drawing is enabled for this ViewGroup, and the view is backed by a hardware layer for
        // the layer-and-mask composite in dispatchDraw.
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_HARDWARE, null);

        // Default to expanded state
        initState();

        // Create scroll listener
        createScrollListener();
    }

    /**
     * Runs from the constructor, where isImmersiveMode is still false, so the expanded stops are
     * chosen. The top fade starts pushed down until the initial content check or scrolling changes
     * it.
     */
    private void initState () {
        currentState = GradientState.EXPANDED;
        // Use current mode's initial position
        if (isImmersiveMode) {
            currentLocations = immersiveLocations.clone();
        } else {
            currentLocations = expandedLocations.clone();
        }
    }

    private void createScrollListener() {
        scrollListener = new RecyclerView.OnScrollListener() {
            private int lastScrollY = 0;
            private long lastScrollTime = 0;
            // Accumulated scroll distance (positive when scrolling up, negative when scrolling down)
            private long curScrollDistance = 0;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy is positive when the list scrolls toward later items, so subtracting it makes
                // upward scrolls add to the sum. Example: three events of dy = -20 reach 60. That
                // is above 50, so showTopContent is called and the sum resets to zero.
                curScrollDistance -= dy;

                long currentTimeMillis = System.currentTimeMillis();
                if (curScrollDistance > SCROLL_THRESHOLD) {
                    showTopContent();
                    curScrollDistance = 0;
                } else if (curScrollDistance < -SCROLL_THRESHOLD) {
                    // hiddenTopContent returns at once unless setAddHalfMask(true) was called, but
                    // the sum is reset here either way.
                    hiddenTopContent();
                    curScrollDistance = 0;
                }

                lastScrollY = dy;
                lastScrollTime = currentTimeMillis;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        };
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Try to find RecyclerView in child views
        if (recyclerView == null) {
            // Runs only when attachToRecyclerView was not called first. The search descends only
            // through FrameLayout children, so a RecyclerView inside another ViewGroup type is not
            // found.
            findAndAttachRecyclerView(this);
        }
    }

    /**
     * Each RecyclerView met is attached in turn, and attaching detaches the previous one, so the
     * last one found in child order stays attached.
     */
    private void findAndAttachRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            attachToRecyclerView((RecyclerView) view);
        } else if (view instanceof FrameLayout) {
            for (int i = 0; i < ((FrameLayout) view).getChildCount(); i++) {
                findAndAttachRecyclerView(((FrameLayout) view).getChildAt(i));
            }
        }
    }

    /**
     * Removes the scroll listener and adapter observer from any previous RecyclerView before
     * taking the new one, so only one list drives the mask.
     */
    public void attachToRecyclerView(@NonNull RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
            unregisterAdapterDataObserver();
        }
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(scrollListener);
        setupAdapterObserver();
    }

    /**
     * The adapter observer is registered only if an adapter is already set at this point. The
     * child-attach listener still triggers the initial content check when the first items are laid
     * out.
     */
    private void setupAdapterObserver() {
        if (recyclerView == null) return;

        // Initial check for adapter and register observer
        if (recyclerView.getAdapter() != null) {
            registerAdapterDataObserver(recyclerView.getAdapter());
        }

        // Recheck the content state once children get attached
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // Several children can each post a check before the flag is set. Checks that run
                // after the flag is set return early.
                if (!hasCheckedInitialContentHeight) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            checkAndUpdateInitialState();
                        }
                    });
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // Do not handle
            }
        });
    }

    private void registerAdapterDataObserver(@NonNull RecyclerView.Adapter<?> adapter) {
        // Registers at most one observer. A call while one is registered returns without switching
        // adapters.
        if (adapter == null || adapterDataObserver != null) return;

        // Only change, insert and remove notifications are overridden. Range changes and moves use
        // the empty defaults and trigger no recheck.
        adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                onAdapterDataChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onAdapterDataChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onAdapterDataChanged();
            }
        };

        adapter.registerAdapterDataObserver(adapterDataObserver);
        observedAdapter = adapter;
    }

    private void unregisterAdapterDataObserver() {
        if (observedAdapter != null && adapterDataObserver != null) {
            observedAdapter.unregisterAdapterDataObserver(adapterDataObserver);
            adapterDataObserver = null;
            observedAdapter = null;
        }
    }

    /**
     * Does nothing once the initial check has completed. Data changes therefore affect the state
     * only before that, or after recheckContentState or resetCheckedInitialContentHeightFlag
     * clears the flag.
     */
    private void onAdapterDataChanged() {
        // Recheck content after adapter data changes
        // Use post to ensure at next event loop after layout
        if (!hasCheckedInitialContentHeight) {
            post(new Runnable() {
                @Override
                public void run() {
                    checkAndUpdateInitialState();
                }
            });
        }
    }

    // Scroll up to show top content (restore to normal mask state)
    public void showTopContent() {
        // Returns early when already NORMAL, so repeated upward scrolls do not redraw the mask.
        if (currentState == GradientState.NORMAL) {
            return;
        }

        currentState = GradientState.NORMAL;
        // Use corresponding top position according to current mode
        if (isImmersiveMode) {
            currentLocations = immersiveLocations.clone();
        } else {
            currentLocations = normalLocations.clone();
        }
        isMaskValid = false;
        // The mask is redrawn here because dispatchDraw only composites the existing bitmap and
        // never regenerates it.
        updateMaskBitmap();
        invalidate();
    }

    // Scroll down to hide top content (normal to expanded state)
    public void hiddenTopContent() {
        // Scrolling can reach EXPANDED only when isAddHalfMask is set. The initial content check
        // uses forceHiddenTopContent, which does not look at this flag.
        if (!isAddHalfMask) {
            return;
        }
        if (currentState == GradientState.EXPANDED) {
            return;
        }

        currentState = GradientState.EXPANDED;
        // Use corresponding top position according to current mode
        if (isImmersiveMode) {
            currentLocations = immersiveLocations.clone();
        } else {
            currentLocations = expandedLocations.clone();
        }
        isMaskValid = false;
        updateMaskBitmap();
        invalidate();
    }

    public void setAddHalfMask(boolean addHalfMask) {
        this.isAddHalfMask = addHalfMask;
    }

    /**
     * Keeps currentState and only swaps the stop set. Leaving immersive mode therefore restores
     * the normal or expanded stops that match the state.
     */
    public void setImmersiveMode(boolean immersive) {
        this.isImmersiveMode = immersive;
        isMaskValid = false;

        if (currentState == GradientState.NORMAL) {
            currentLocations = immersive ? immersiveLocations.clone() : normalLocations.clone();
        } else {
            currentLocations = immersive ? immersiveLocations.clone() : expandedLocations.clone();
        }

        // Before the first layout, width and height are zero. The mask stays invalid and is built
        // by onSizeChanged with the stops chosen above.
        if (getWidth() > 0 && getHeight() > 0) {
            updateMaskBitmap();
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero sizes leave the mask invalid, so dispatchDraw draws the children unmasked.
        if (w > 0 && h > 0) {
            isMaskValid = false;
            createMaskBitmap(w, h);
        }
    }

    /**
     * Recycles any previous bitmap before allocating one at the new size, then draws the gradient
     * with the current stops.
     */
    private void createMaskBitmap(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }

        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }

        // Alpha-only bitmap is enough for the mask
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        maskCanvas = new Canvas(maskBitmap);

        drawGradientToMask(width, height);
        isMaskValid = true;
    }

    /**
     * Reuses the existing bitmap when there is one. If there is none, it defers to
     * createMaskBitmap, which returns without a bitmap for a zero size.
     */
    private void updateMaskBitmap() {
        if (maskBitmap == null || maskBitmap.isRecycled()) {
            createMaskBitmap(getWidth(), getHeight());
            return;
        }

        int width = getWidth();
        int height = getHeight();

        if (width <= 0 || height <= 0) {
            return;
        }

        // Clear Canvas
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Redraw the gradient with the current locations
        drawGradientToMask(width, height);
        isMaskValid = true;
    }

    /**
     * Vertical gradient from y = 0 to the view height. In an ALPHA_8 bitmap only the alpha of each
     * color is kept, so white means fully visible and transparent means hidden. CLAMP extends the
     * end colors beyond the first and last stops, which is how the area above 0.35 stays hidden
     * with expanded stops. currentLocations must have four entries to match the four colors, and
     * setCustomLocations ignores arrays of any other length.
     */
    private void drawGradientToMask(int width, int height) {
        Paint gradientPaint = new Paint();
        gradientPaint.setAntiAlias(false);

        int[] colors = {
                Color.TRANSPARENT,
                Color.WHITE,
                Color.WHITE,
                Color.TRANSPARENT
        };

        LinearGradient gradient = new LinearGradient(
                0, 0, 0, height,
                colors, currentLocations,
                Shader.TileMode.CLAMP
        );

        gradientPaint.setShader(gradient);

        maskCanvas.drawRect(0, 0, width, height, gradientPaint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draws children unmasked whenever there is no valid mask, for example before the first
        // size change or after detach has recycled the bitmap.
        if (maskBitmap == null || maskBitmap.isRecycled() || !isMaskValid) {
            super.dispatchDraw(canvas);
            return;
        }

        int width = getWidth();
        int height = getHeight();

        if (width <= 0 || height <= 0) {
            super.dispatchDraw(canvas);
            return;
        }

        // Create an off-screen buffer for drawing child views
        int layerId = canvas.saveLayerAlpha(0, 0, width, height, 255);

        // Draw child views (including background)
        super.dispatchDraw(canvas);

        // Apply mask
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Draw mask
        canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);

        // Clear Xfermode
        maskPaint.setXfermode(null);
        // DST_IN keeps the layer's pixels scaled by the mask's alpha. Because the children were
        // drawn into their own layer, only they are faded, and restoring composites the result
        // onto the parent canvas.
        canvas.restoreToCount(layerId);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the scroll listener and adapter observer and recycles the mask. dispatchDraw
        // then draws children unmasked until a new mask is created.
        if (recyclerView != null && scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        unregisterAdapterDataObserver();
        recycleMaskBitmap();
    }

    private void recycleMaskBitmap() {
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }

    /**
     * Set inside the posted runnable once the initial check has chosen a state. While false, child
     * attaches and adapter changes keep scheduling the check.
     */
    private boolean hasCheckedInitialContentHeight = false;

    /**
     * The measurement is posted to the RecyclerView's queue so it runs after work already pending
     * there. The flag is set only when that runnable finishes.
     */
    private synchronized void checkAndUpdateInitialState() {
        if (hasCheckedInitialContentHeight) {
            return;
        }

        if (recyclerView == null) {
            return;
        }

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Example: an adapter with 5 items counts as filling the screen, so the state
                // becomes EXPANDED. With 4 items it becomes NORMAL.
                boolean contentFillScreen = isContentFillScreen();
                Log.d(TAG, "Initial content fill screen: " + contentFillScreen);
                // If content fills screen, use the expanded state, otherwise the normal state
                if (contentFillScreen) {
                    forceHiddenTopContent();
                } else {
                    forceShowTopContent();
                }
                hasCheckedInitialContentHeight = true;
            }
        });
    }

    /**
     * With an adapter set, the result depends only on whether the item count is above 4. The
     * scroll-range comparison below is reached only without an adapter.
     */
    private boolean isContentFillScreen() {
        if (recyclerView == null) {
            return false;
        }
        if (recyclerView.getAdapter() != null) {
            return recyclerView.getAdapter().getItemCount() > 4;
        }
        int scrollRange = recyclerView.computeVerticalScrollRange();
        int recyclerViewHeight = recyclerView.getHeight();
        // Height inside the list's padding, compared with computeVerticalScrollRange. Example: a
        // range of 1200 in an 800 px list with 16 px top and bottom padding gives 768, so the list
        // can scroll and counts as filling the screen.
        int contentHeight = recyclerViewHeight - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom();
        
        Log.d(TAG, "scrollRange: " + scrollRange + ", recyclerViewHeight: " + recyclerViewHeight + ", contentHeight: " + contentHeight);
        
        // 1. First check scroll range
        boolean canScroll = scrollRange > contentHeight;
        if (canScroll) {
            return true;
        }
        
        // 2. Otherwise compare the adapter item count with the last completely visible item index
        if (recyclerView.getAdapter() != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                int lastVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition();
                int adapterItemCount = recyclerView.getAdapter().getItemCount();
                
                // If the last completely visible item is before the last adapter item,
                // not all items are visible, so the content is considered to fill the screen
                int lastAdapterItemIndex = adapterItemCount - 1;
                
                if (lastVisibleItemPosition >= 0 && lastVisibleItemPosition < lastAdapterItemIndex) {
                    return true;
                }
            }
        }
        
        return canScroll;
    }

    /**
     * Same switch as showTopContent, used by the initial content check.
     */
    private void forceShowTopContent() {
        if (currentState == GradientState.NORMAL) {
            return;
        }

        currentState = GradientState.NORMAL;
        if (isImmersiveMode) {
            currentLocations = immersiveLocations.clone();
        } else {
            currentLocations = normalLocations.clone();
        }
        isMaskValid = false;
        updateMaskBitmap();
        invalidate();
    }

    /**
     * Unlike hiddenTopContent, this ignores isAddHalfMask. A list that fills the screen starts
     * EXPANDED even when scrolling can never reach that state.
     */
    private void forceHiddenTopContent() {
        if (currentState == GradientState.EXPANDED) {
            return;
        }

        currentState = GradientState.EXPANDED;
        if (isImmersiveMode) {
            currentLocations = immersiveLocations.clone();
        } else {
            currentLocations = expandedLocations.clone();
        }
        isMaskValid = false;
        updateMaskBitmap();
        invalidate();
    }

    /**
     * Clears the flag and schedules a new content check at once, so the state is chosen again from
     * the current content.
     */
    public void recheckContentState() {
        hasCheckedInitialContentHeight = false;
        checkAndUpdateInitialState();
    }

    /**
     * Only clears the flag. The next child attach, or an adapter change seen by the observer, then
     * schedules the check.
     */
    public void resetCheckedInitialContentHeightFlag() {
        hasCheckedInitialContentHeight = false;
    }

    /**
     * Arrays that are null or not four long are ignored, and that preset is kept. Accepted arrays
     * are cloned. currentLocations is not reassigned here, so new presets apply from the next
     * state or mode change, while this redraw uses the current stops.
     */
    public void setCustomLocations(float[] normalLocations, float[] expandedLocations, float[] immersiveLocations) {
        if (normalLocations != null && normalLocations.length == 4) {
            this.normalLocations = normalLocations.clone();
        }
        if (expandedLocations != null && expandedLocations.length == 4) {
            this.expandedLocations = expandedLocations.clone();
        }
        if (immersiveLocations != null && immersiveLocations.length == 4) {
            this.immersiveLocations = immersiveLocations.clone();
        }

        isMaskValid = false;
        updateMaskBitmap();
        invalidate();
    }
}
