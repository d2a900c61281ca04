/*
 * Renders a bar room as a scalable map of up to eight companion cells over a background chosen by
 * place type. init creates and attaches its own BarPlacePresenter, then registers event resolvers
 * bound to the presenter's model, and dispose tears these down again. addBarMapCell lays out a
 * list, addCompanionMapCell places one cell in a free slot or evicts the lowest-numbered slot when
 * the room is full, and addMapCellWithIndex turns slot geometry into pixels. updateBg loads a
 * decorate-style image or a bundled drawable, and processDrawable also sets the view's own
 * background from that picture.
 */
package ai.enjoy.business.bar;

import ai.enjoy.R;
import ai.enjoy.business.chat.PlaceChatHelper;
import ai.enjoy.business.event.BarCompanionAddAndChatEventResolver;
import ai.enjoy.business.event.BarStyleChangedEventResolver;
import ai.enjoy.business.event.PlaceCompanionRemoveEventResolver;
import ai.enjoy.business.event.PlaceCompanionsLocalRefreshEventResolver;
import ai.enjoy.business.ugc.place.PlaceTypeEnum;
import ai.enjoy.business.ugc.place.base.PlaceView;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.location.DecorateItemVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.DrawableProcessUtil;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.widgets.ScalableContentView;
import ai.enjoy.widgets.loading.GlobalLoadingDialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * @ClassName BarPlaceView
 * @Description 场所-公共-吧
 */
public class BarPlaceView extends PlaceView implements BarPlaceContract.View{

    private static final String TAG = "BarPlaceView";

    private BarPlaceContract.Presenter presenter;

    private GlobalLoadingDialog loadingDialog;

    /**
     * 厅内区域数量及布局定义
     */
    public static final List<ScalableContentView.LayoutParams> CellPositions = new ArrayList<ScalableContentView.LayoutParams>() {{
        // The list index is the slot number stored as a cell's positionId; addMapCellWithIndex
        // halves these values and converts them from dp to pixels.
        add(new ScalableContentView.LayoutParams(869, 521, 406, 610));
        add(new ScalableContentView.LayoutParams(704, 541, 369, 522));
        add(new ScalableContentView.LayoutParams(1154, 550, 301, 451));
        add(new ScalableContentView.LayoutParams(1338, 543, 348, 521));
        add(new ScalableContentView.LayoutParams(352, 529, 379, 568));
        add(new ScalableContentView.LayoutParams(1571, 509, 416, 628));
        add(new ScalableContentView.LayoutParams(170, 550, 318, 478));
        add(new ScalableContentView.LayoutParams(1743, 526, 371, 559));
    }};

    /**
     * 大尺寸头像框定义，用来做随机位置大头像UI展示
     */
    private final List<ScalableContentView.LayoutParams> CellBigPosition = List.of(
            new ScalableContentView.LayoutParams(522, 546, 637, 955),
            new ScalableContentView.LayoutParams(958, 537, 656, 955),
            new ScalableContentView.LayoutParams(1424, 537, 635, 955),
            new ScalableContentView.LayoutParams(12, 537, 637, 955));

    /**
     * 随机到大头像框的数组索引位置
     */
    private final List<Integer> randomIndexList = List.of(1,2,5,6);

    private BarCompanionAddAndChatEventResolver companionAddAndChatEventResolver;

    private PlaceCompanionRemoveEventResolver companionRemoveEventResolver;

    private BarStyleChangedEventResolver styleChangedEventResolver;

    private PlaceCompanionsLocalRefreshEventResolver localRefreshEventResolver;

    public BarPlaceView(Context context) {
        super(context);
        init(context);
    }

    public BarPlaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BarPlaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void init(Context context) {
        // Set before super.init so the flag is already in place while the base class initialises.
        chatBubbleDetect = true;
        super.init(context);
        setClipChildren(false);
        setClipToPadding(false);

        currentScale = 1.2f;

        // 创建Presenter
        presenter = new BarPlacePresenter();
        // The view owns its presenter, and attachView registers the presenter's resolvers, so
        // dispose has to call detachView.
        presenter.attachView(this);

        loadingDialog = new GlobalLoadingDialog(context);

        BarPlaceModel model = presenter.getBarPlaceModel();

        if(model == null){

            XLog.tag(TAG).e("BarPlaceModel is null ....");

        }else{

            // These resolvers share the presenter's model, so the events they handle update the
            // same cache the presenter reads.
            companionAddAndChatEventResolver = new BarCompanionAddAndChatEventResolver(this, model);
            companionRemoveEventResolver = new PlaceCompanionRemoveEventResolver(this, model);
            styleChangedEventResolver = new BarStyleChangedEventResolver(this, model);
        }

        companionAddAndChatEventResolver.register(BarCompanionAddAndChatEventResolver.BarCompanionAddAndChatEvent.class);
        companionRemoveEventResolver.register(PlaceCompanionRemoveEventResolver.PlaceCompanionRemoveEvent.class);
        styleChangedEventResolver.register(BarStyleChangedEventResolver.BarStyleChangedEvent.class);


        // Unlike the other resolvers, this one is given only the view.
        localRefreshEventResolver = new PlaceCompanionsLocalRefreshEventResolver(this);
        localRefreshEventResolver.register(PlaceCompanionsLocalRefreshEventResolver.PlaceCompanionsLocalRefreshEvent.class);
    }

    @Override
    public void dispose() {
        super.dispose();
        if(loadingDialog != null){
            // Dismissed here so the dialog does not stay on screen after the view is disposed.
            loadingDialog.dismiss();
        }

        if(presenter!=null){
            presenter.detachView();
        }
        if(companionAddAndChatEventResolver!=null){
            companionAddAndChatEventResolver.unregister();
        }
        if(companionRemoveEventResolver!=null){
            companionRemoveEventResolver.unregister();
        }
        if(styleChangedEventResolver!=null){
            styleChangedEventResolver.unregister();
        }
        if(localRefreshEventResolver != null){
            localRefreshEventResolver.unregister();
        }
    }

    public void attachChatHelper(PlaceChatHelper placeChatHelper) {
        // The helper is ignored if the resolver does not exist yet.
        if(companionAddAndChatEventResolver != null){
            companionAddAndChatEventResolver.setPlaceChatHelper(placeChatHelper);
        }
    }

    @Override
    protected ScalableContentView.LayoutParams getCompanionPositionByIndex(int i) {
        // Returns null for an index outside the eight slots, which makes addMapCellWithIndex skip
        // the cell.
        if(CellPositions != null && !CellPositions.isEmpty() && i < CellPositions.size()){

            // Slots 1, 2, 5 and 6 each get a fresh coin flip on every call and, on heads, use the
            // big frame at the matching position in CellBigPosition; e.g. slot 5 is the third
            // entry of randomIndexList, so it maps to the third big frame. Every other slot always
            // uses CellPositions.
            int filterIndex = -1;
            for (int i1 = 0; i1 < randomIndexList.size(); i1++) {
                if(randomIndexList.get(i1) == i && new Random().nextBoolean()){
                    filterIndex = i1;
                    break;
                }
            }

            if(filterIndex >=0 && filterIndex < CellBigPosition.size()){
                return CellBigPosition.get(filterIndex);
            }else{
                return CellPositions.get(i);
            }

        }
        return null;
    }

    @Override
    protected Drawable processDrawable(Context context, Drawable drawable) {
        // Without a presenter the place type is unknown, so no drawable is returned.
        if(presenter == null){
            return null;
        }

        DecorateItemVO style = BusinessDataCacheManager.getInstance().getDecorateStyle(PlaceTypeEnum.toServerType(presenter.getPlaceType()));
        if(style != null && style.getResource() != null){

            int[] outEdgeColors = new int[2];

            // With a decorate style the picture is processed into a resized drawable while edge
            // colours are written into outEdgeColors, and the half-and-half background built from
            // them is posted to the main thread, where view changes must happen.
            Drawable resizedBitmap = DrawableProcessUtil.processDrawable(context, drawable,
                    1543,
                    64,
                    DrawableProcessUtil.GRADIENT_POSITIONS_BAR,
                    outEdgeColors);
            ThreadUtil.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    BarPlaceView.this.setBackground(
                            DrawableProcessUtil.createHalfHalfDrawable(outEdgeColors, DrawableProcessUtil.GRADIENT_POSITIONS_BAR));
                }
            });
            return resizedBitmap;

        }else{
            // Without a style the original drawable is returned unchanged and the background is
            // built from it directly.
            ThreadUtil.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    BarPlaceView.this.setBackground(
                            DrawableProcessUtil.createHalfHalfDrawable(drawable, DrawableProcessUtil.GRADIENT_POSITIONS_BAR));
                }
            });
            return drawable;
        }
    }

    @Override
    public void updateBg(PlaceTypeEnum placeType) {
        // A remote style image takes priority, looked up by the place type mapped to its server
        // key; Glide loads it asynchronously and passes the result to processBgImage. The bundled
        // fallback covers only COFFEE_BAR and NIGHT_BAR, so any other type, including null, leaves
        // the background as it was.
        DecorateItemVO style = BusinessDataCacheManager.getInstance().getDecorateStyle(PlaceTypeEnum.toServerType(placeType));
        if(style != null && style.getResource() != null){
            Glide.with(getContext())
                    .load(ResourceConfig.getInstance().getFullResourceUrl(style.getResource().getFilePath()))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            processBgImage(getContext(), resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        }else{

            if(PlaceTypeEnum.COFFEE_BAR.equals(placeType)){
                processBgImage(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.icon_coffee_bg_rel));
            }else if(PlaceTypeEnum.NIGHT_BAR.equals(placeType)){
                processBgImage(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.icon_coffee_bg_rel_bar));
            }
        }

    }

    @Override
    public void removeAllViews() {
        // Delegates to the base class's removal of companion cells instead of ViewGroup's removal
        // of every child.
        super.removeAllCompanionMapCells();
    }

    @Override
    public void addBarMapCell(List<UserCompanionVO> list) {
        addCompanionMapCell(list);
    }

    @Override
    public int addCompanionMapCell(UserCompanionVO data) {
        // buildCompanionMapCell may return null, and in that case nothing is added and -1 is
        // returned.
        MapCellView mapCellView = buildCompanionMapCell(data);
        if(mapCellView != null){

            if(companionMapCellViews.size() >= BarPlacePresenter.MAX_ROOM_COMPANION_NUM){

                // 已满时移除位置编号最小的格子，新格子占用该位置
                int minIndex = 7;
                int findPostion = 0;
                // Finds the cell with the smallest positionId; e.g. with cells in slots 0 to 7,
                // slot 0 is evicted and the new cell takes slot 0.
                for (int i = 0; i < companionMapCellViews.size(); i++) {
                    MapCellView mapCellView1 = companionMapCellViews.get(i);
                    if(mapCellView1.getPositionId() < minIndex){
                        minIndex = mapCellView1.getPositionId();
                        findPostion = i;
                    }
                }
                MapCellView removedChildView = companionMapCellViews.remove(findPostion);
                removeView(removedChildView);

                if(removedChildView.getData() != null){//如果当前移除的数据为空，则不必移除缓存数据

                    // 更新缓存数据
                    getPresenter().getBarPlaceModel().removeCompanionFromCache(removedChildView.getData().getCompanionUserId(), null);
                }

                addMapCellWithIndex(mapCellView, minIndex);
            }else{
                // Below capacity each new cell takes the lowest free slot.
                addMapCellWithIndex(mapCellView, nextFreeCompanionSlot());
            }
            // Returns the last index of companionMapCellViews, which is the new cell only if
            // addMapCellWithIndex accepted it.
            return companionMapCellViews.size() - 1;
        }
        return -1;
    }

    @Override
    public void addMapCellWithIndex(MapCellView mapCellView, int i) {
        // A destroyed view adds nothing, and the cell is not recorded.
        if(isViewDestroyed){
            return;
        }

        // For slots 1, 2, 5 and 6 this may return a big frame at random.
        ScalableContentView.LayoutParams params = getCompanionPositionByIndex(i);
        if(params != null){

            mapCellView.setPositionId(i);

            // Layout values are halved and then treated as dp; e.g. a width of 406 becomes 203 dp
            // before dp2px converts it to pixels for this screen.
            float dpWidth = params.width / 2.0f;
            int pixelWidth = DensityUtil.dp2px(getContext(), dpWidth);
            float dpHeight = params.height / 2.0f;
            int pixelHeight = DensityUtil.dp2px(getContext(), dpHeight);
            float pixelTranslateX = params.x / 2.0f;
            int translateX = DensityUtil.dp2px(getContext(), pixelTranslateX);
            float pixelTranslateY = params.y / 2.0f;
            int translateY = DensityUtil.dp2px(getContext(), pixelTranslateY);
            mapCellView.setSize(pixelWidth, pixelHeight);

            // 高度大于900的大头像框需要提高z轴位置，压在其它元素之上
            if(params.height > 900){
                mapCellView.setZ(100F);
            }

            // The cell is recorded only when a position exists, and before it is attached as a
            // child.
            companionMapCellViews.add(mapCellView);

            addChildView(mapCellView, translateX, translateY, pixelWidth, pixelHeight);
        }
    }

    @Deprecated
    @Override
    public void startPrivateConversation(Long companionUserId) {
        // The lookup runs one second later on the view's message queue, and if no cell matches the
        // id at that point nothing happens.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int index = findCompanionMapCellIndex(companionUserId);

                if(index >= 0){
                    //如果能找到，则切到此地图块显示，并拉近
                    moveToMapCellByIndex(index);

                    //如果能找到，并直接展示出聊天输入结构，并把当前站位锁定
                    focusAndLockMapCellByIndex(index);
                }
            }
        }, 1000);
    }

    @Override
    protected boolean shouldHandleCompanionTags() {
        return true;
    }

    public void showLoading() {
        // Shown and hidden by the presenter around refreshMoreCompanions.
        if(loadingDialog != null){
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    @Override
    public BarPlaceContract.Presenter getPresenter() {
        return this.presenter;
    }

    @Override
    protected float initTranslateX(float bgWidth, float bgHeight, float scaledWidth) {
        // Centres the scaled content horizontally; e.g. a background 1920 wide scaled to 2304
        // gives (1920 - 2304) / 2 = -192.
        return (bgWidth - scaledWidth)/2.0f;
    }

    /**
     * The location id from barEntry is ignored by this view.
     */
    @Override
    public void setPlaceInfo(Long userLocationId) {

    }
}
