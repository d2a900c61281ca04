/*
 * Hosts the venues scene: a PlaceView whose companion cells sit at five fixed slots, with a
 * presenter and four event resolvers wired to it. init creates the presenter first, because two
 * resolvers take the presenter or its model, then registers each resolver for its own event class.
 * The chat helper and place info provider given to this view are passed on to the add-and-chat and
 * refresh-and-chat resolvers. dispose reverses the setup: it clears the provider, runs the base
 * cleanup, dismisses the dialog, detaches the presenter and unregisters every resolver.
 */
package ai.enjoy.business.ugc.venues;

import ai.enjoy.business.chat.PlaceChatHelper;
import ai.enjoy.business.event.PlaceCompanionRemoveEventResolver;
import ai.enjoy.business.event.PlaceCompanionsLocalRefreshEventResolver;
import ai.enjoy.business.event.VenuesCompanionAddAndChatEventResolver;
import ai.enjoy.business.event.VenuesCompanionRefreshAndChatEventResolver;
import ai.enjoy.business.ugc.place.base.PlaceView;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.utils.DrawableProcessUtil;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.widgets.ScalableContentView;
import ai.enjoy.widgets.loading.GlobalLoadingDialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class VenuesView extends PlaceView implements VenuesContract.View {
    private static final String TAG = "VenuesView";
    private GlobalLoadingDialog loadingDialog;
    private VenuesPresenter presenter;
    private VenuesCompanionAddAndChatEventResolver companionAddAndChatEventResolver;
    private PlaceCompanionRemoveEventResolver companionRemoveEventResolver;
    private VenuesCompanionRefreshAndChatEventResolver companionRefreshAndChatEventResolver;
    private PlaceCompanionsLocalRefreshEventResolver localRefreshEventResolver;

    /**
     * Fixed slots for companion cells, looked up by index in getCompanionPositionByIndex. Index 4
     * gets (1150, 660, 525, 764), and index 5 or higher gets no slot.
     */
    public static final List<ScalableContentView.LayoutParams> CellPositions = new ArrayList<ScalableContentView.LayoutParams>() {
        {
            add(new ScalableContentView.LayoutParams(806, 606, 637, 955));
            add(new ScalableContentView.LayoutParams(0, 597, 637, 955));
            add(new ScalableContentView.LayoutParams(1412, 597, 656, 955));
            add(new ScalableContentView.LayoutParams(400, 660, 525, 764));
            add(new ScalableContentView.LayoutParams(1150, 660, 525, 764));
        }
    };

    public VenuesView(Context context) {
        super(context);
        init(context);
    }

    public VenuesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VenuesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void init(Context context) {
        // Set before super.init, so the flag already reads true during the base initialisation.
        chatBubbleDetect = true;
        super.init(context);
        setClipChildren(false);
        setClipToPadding(false);

        // The presenter must exist before the resolvers below, since the remove resolver takes its
        // model and the refresh resolver takes the presenter itself.
        presenter = new VenuesPresenter();
        presenter.attachView(this);

        loadingDialog = new GlobalLoadingDialog(context);

        // This resolver gets no presenter or model, only this view.
        companionAddAndChatEventResolver = new VenuesCompanionAddAndChatEventResolver(this, null);
        companionAddAndChatEventResolver.register(VenuesCompanionAddAndChatEventResolver.VenuesCompanionAddAndChatEvent.class);

        companionRemoveEventResolver = new PlaceCompanionRemoveEventResolver(this, presenter.getVenuesModel());
        companionRemoveEventResolver.register(PlaceCompanionRemoveEventResolver.PlaceCompanionRemoveEvent.class);

        companionRefreshAndChatEventResolver = new VenuesCompanionRefreshAndChatEventResolver(this, presenter);
        companionRefreshAndChatEventResolver.register(VenuesCompanionRefreshAndChatEventResolver.VenuesCompanionRefreshAndChatEvent.class);

        localRefreshEventResolver = new PlaceCompanionsLocalRefreshEventResolver(this);
        localRefreshEventResolver.register(PlaceCompanionsLocalRefreshEventResolver.PlaceCompanionsLocalRefreshEvent.class);
    }

    @Override
    public void dispose() {
        // 清除 PlaceInfoProvider 引用
        setPlaceInfoProvider(null);

        // 调用父类清理
        super.dispose();

        // 隐藏加载对话框
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // 清理presenter
        if (presenter != null) {
            presenter.detachView();
        }

        // 注销事件解析器
        if (companionAddAndChatEventResolver != null) {
            companionAddAndChatEventResolver.unregister();
        }

        if (companionRemoveEventResolver != null) {
            companionRemoveEventResolver.unregister();
        }

        if (companionRefreshAndChatEventResolver != null) {
            companionRefreshAndChatEventResolver.unregister();
        }

        if (localRefreshEventResolver != null) {
            localRefreshEventResolver.unregister();
        }

    }

    /**
     * The helper is forwarded only to the two resolvers that open chats; calling this before init
     * has built them is a no-op for each missing resolver.
     */
    public void attachChatHelper(PlaceChatHelper placeChatHelper) {
        if (companionRefreshAndChatEventResolver != null) {
            companionRefreshAndChatEventResolver.setPlaceChatHelper(placeChatHelper);
        }
        if (companionAddAndChatEventResolver != null) {
            companionAddAndChatEventResolver.setPlaceChatHelper(placeChatHelper);
        }
    }

    @Override
    public void setPlaceInfoProvider(PlaceInfoProvider placeInfoProvider) {
        // The null checks let this run before init has created the resolvers, for example if the
        // base constructor sets a provider.
        super.setPlaceInfoProvider(placeInfoProvider);
        if (companionAddAndChatEventResolver != null) {
            companionAddAndChatEventResolver.setPlaceInfoProvider(placeInfoProvider);
        }
        if (companionRefreshAndChatEventResolver != null) {
            companionRefreshAndChatEventResolver.setPlaceInfoProvider(placeInfoProvider);
        }
    }

    @Override
    protected ScalableContentView.LayoutParams getCompanionPositionByIndex(int index) {
        List<ScalableContentView.LayoutParams> cellPositions = CellPositions;
        // A list shorter than the index gives null, so a caller gets no slot instead of an
        // exception. For example, index 5 against the five entries returns null.
        if (cellPositions == null || cellPositions.isEmpty() || index >= cellPositions.size()) {
            return null;
        }
        return cellPositions.get(index);
    }

    @Override
    public void addMapCellWithIndex(MapCellView mapCellView, int _index) {
        super.addMapCellWithIndex(mapCellView, _index);
    }

    @Override
    public void addMapCell(List<UserCompanionVO> companions) {
        super.addCompanionMapCell(companions);
    }

    @Override
    public void processBgImage(Context context, Drawable rawDrawable) {
        super.processBgImage(context, rawDrawable);
    }

    @Override
    public void refreshExistMapCellInfo(List<UserCompanionVO> uncachedCompanions) {
        super.refreshExistMapCellInfo(uncachedCompanions);
    }

    @Override
    protected Drawable processDrawable(Context context, Drawable rawDrawable) {
        // Two-slot output array that processDrawable fills with edge colours; the runnable below
        // reads the same array later.
        int[] outEdgeColors = new int[2];
        Drawable processed = DrawableProcessUtil.processDrawable(context, rawDrawable, 1700, 0, DrawableProcessUtil.GRADIENT_POSITIONS_VENUES, outEdgeColors);
        // setBackground is posted to the main thread, so the half-and-half background built from
        // the edge colours is applied there whatever thread this method runs on.
        ThreadUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                setBackground(DrawableProcessUtil.createHalfHalfDrawable(outEdgeColors, DrawableProcessUtil.GRADIENT_POSITIONS_VENUES));
            }
        });
        return processed;
    }

    @Override
    public void setPlaceInfo(Long placeId) {
    }

    @Override
    protected float initTranslateX(float contentWidth, float viewWidth, float initialScale) {
        // The result is half the gap between contentWidth and initialScale; viewWidth is not used.
        // For example, contentWidth 2000 and initialScale 1 give 999.5.
        return (contentWidth - initialScale) / 2f;
    }

    @Override
    @Deprecated
    public void startPrivateConversation(Long userId) {
        // After a one-second delay the cell for userId is looked up; a negative index means no
        // cell matched, and then nothing moves or locks.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int index = findCompanionMapCellIndex(userId);
                if (index >= 0) {
                    moveToMapCellByIndex(index);
                    focusAndLockMapCellByIndex(index);
                }
            }
        }, 1000L);
    }

    @Override
    public void showLoading() {
        if (loadingDialog != null) {
            // Both show and hide go through the single dialog created in init.
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public VenuesContract.Presenter getPresenter() {
        return presenter;
    }
}
