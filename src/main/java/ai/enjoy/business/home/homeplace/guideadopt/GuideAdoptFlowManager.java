/*
 * Runs the beginner pet adoption flow on an Activity's container. It acts as the View for
 * GuideAdoptPresenter, adding a full-size pet selection overlay and then a naming overlay the
 * first time each is needed. It forwards the chosen index and the confirmed name back to the
 * presenter. The constructor wires up the presenter and the house info, so startGuideAdoptFlow can
 * be called right away. On completion it posts the new pet to the room event resolver and tells
 * the flow listener. dispose detaches the presenter and removes both overlays.
 */
package ai.enjoy.business.home.homeplace.guideadopt;

import ai.enjoy.business.event.PetRoomAddInOrUpdateEventResolver;
import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.mgr.sound.SoundEffect;
import ai.enjoy.mgr.sound.SoundEffectManager;
import ai.enjoy.net.api.cultivation.PetItemsGoodsVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.List;

/**
 * 新手引导领养流程管理器
 * 封装领养流程的状态管理和流程控制，为调用方提供简洁的 API
 */
public class GuideAdoptFlowManager implements GuideAdoptContract.View {
    /**
     * The finishing checks on this host keep the overlay and toast methods from touching a closing
     * Activity.
     */
    private Activity activity;
    /**
     * Both overlays are added here at full size with FrameLayout params, and dispose removes them
     * from here.
     */
    private ViewGroup rootContainer;
    private GuideAdoptPresenter presenter;
    private GuideAdoptSelectView selectView;
    private GuideAdoptNamingView namingView;
    private OnGuideAdoptFlowListener flowListener;
    private HouseInfoProvider houseInfoProvider;
    
    /**
     * 流程回调接口
     */
    public interface OnGuideAdoptFlowListener {
        /**
         * 流程开始回调
         */
        void onFlowStarted();
        
        /**
         * 流程完成回调
         * @param pet 领养的宠物
         */
        void onFlowCompleted(PetVO pet);
        
        /**
         * 流程错误回调
         * @param errorMessage 错误消息
         */
        void onFlowError(String errorMessage);
    }
    
    /**
     * 构造方法
     * @param activity 宿主 Activity
     * @param rootContainer 根容器
     * @param houseInfoProvider 房屋信息提供者
     */
    public GuideAdoptFlowManager(Activity activity, ViewGroup rootContainer, HouseInfoProvider houseInfoProvider) {
        this.activity = activity;
        this.rootContainer = rootContainer;
        this.houseInfoProvider = houseInfoProvider;
        this.presenter = new GuideAdoptPresenter();
        // Attaching before any request starts means every presenter result has a View to report
        // to.
        this.presenter.attachView(this);
        this.presenter.setHouseInfoProvider(houseInfoProvider);
        
        // 预加载音效
        initSoundPool();
    }
    
    /**
     * 设置流程监听器
     * @param listener 流程监听器
     */
    public void setOnGuideAdoptFlowListener(OnGuideAdoptFlowListener listener) {
        this.flowListener = listener;
    }
    
    /**
     * 初始化音效池
     */
    private void initSoundPool() {
        SoundEffectManager.getInstance().preload(SoundEffect.PET_ADOPT_SUCCESS);
    }
    
    /**
     * 开始领养流程
     */
    public void startGuideAdoptFlow() {
        // The listener hears about the start before the presenter's first request goes out.
        if (flowListener != null) {
            flowListener.onFlowStarted();
        }
        
        presenter.startGuideAdopt();
    }
    
    @Override
    public void showPetSelectView(List<PetItemsGoodsVO> pets) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        
        // The overlay is created and added only once; later calls reuse it, so it is never added
        // to the container twice.
        if (selectView == null) {
            selectView = new GuideAdoptSelectView(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            rootContainer.addView(selectView, params);
        }
        
        selectView.setPetList(pets);
        // The listener is set again on each show and passes the tapped index straight to the
        // presenter.
        selectView.setOnPetSelectListener((position) -> {
            presenter.selectPet(position);
        });
        
        selectView.showWithAnimation();
    }
    
    @Override
    public void showPetNamingView(PetVO pet) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        
        // 播放领养成功音效
        playAdoptSuccessSound();
        
        // As with the selection overlay, this one is added once and then reused with fresh pet
        // data.
        if (namingView == null) {
            namingView = new GuideAdoptNamingView(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            rootContainer.addView(namingView, params);
        }
        
        namingView.setPetData(pet);
        namingView.setOnNamingConfirmListener((petId, name) -> {
            presenter.confirmPetName(petId, name);
        });
        
        namingView.showWithAnimation();
    }
    
    @Override
    public void dismissPetSelectView() {
        if (selectView != null) {
            selectView.hideWithAnimation();
        }
    }
    
    @Override
    public void dismissPetNamingView() {
        if (namingView != null) {
            namingView.hideWithAnimation();
        }
    }
    
    @Override
    public void showLoading() {
        GlobalLoadingHelper.showLoading(activity);
    }
    
    @Override
    public void hideLoading() {
        GlobalLoadingHelper.hideLoading();
    }
    
    @Override
    public void showToast(String message) {
        if (activity != null && !activity.isFinishing()) {
            EToast.showCustom(activity, message, Toast.LENGTH_SHORT);
        }
    }
    
    @Override
    public void showNamingInputError(String errorMessage) {
        // If the naming overlay was never created, the error is dropped.
        if (namingView != null) {
            namingView.showError(errorMessage);
        }
    }
    
    @Override
    public void onGuideAdoptComplete(PetVO pet) {
        // 通知房间添加或更新宠物
        if (houseInfoProvider != null && pet != null) {
            // 设置新手领养引导默认展示
            GuideManager.getInstance().setGuideShowPet(Boolean.TRUE);

            PetRoomAddInOrUpdateEventResolver.post(pet, houseInfoProvider.getHouseId());
        }
        
        if (flowListener != null) {
            flowListener.onFlowCompleted(pet);
        }
    }
    
    /**
     * 播放领养成功音效
     */
    private void playAdoptSuccessSound() {
        SoundEffectManager.getInstance().play(SoundEffect.PET_ADOPT_SUCCESS);
    }
    
    /**
     * 释放资源
     */
    public void dispose() {
        // Detaching first keeps late presenter results from reaching views that are about to be
        // removed.
        if (presenter != null) {
            presenter.detachView();
        }
        
        // 移除视图
        if (selectView != null && selectView.getParent() != null) {
            rootContainer.removeView(selectView);
        }
        
        if (namingView != null && namingView.getParent() != null) {
            rootContainer.removeView(namingView);
        }
    }
}
