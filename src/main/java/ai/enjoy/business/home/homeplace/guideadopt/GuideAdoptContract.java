package ai.enjoy.business.home.homeplace.guideadopt;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.net.api.cultivation.PetItemsGoodsVO;
import ai.enjoy.net.api.cultivation.PetVO;

import java.util.List;

/**
 * 新手引导领养流程 MVP 契约接口
 * 定义 Model、View、Presenter 三者之间的交互接口
 */
public interface GuideAdoptContract {
    
    /**
     * View 接口
     * 负责 UI 展示和用户交互
     */
    interface View {
        /**
         * 显示加载中
         */
        void showLoading();
        
        /**
         * 隐藏加载中
         */
        void hideLoading();
        
        /**
         * 显示 Toast 错误消息
         * @param message 错误消息
         */
        void showToast(String message);
        
        /**
         * 显示宠物选择视图
         * @param pets 宠物商品列表
         */
        void showPetSelectView(List<PetItemsGoodsVO> pets);
        
        /**
         * 显示宠物命名视图
         * @param pet 宠物信息
         */
        void showPetNamingView(PetVO pet);
        
        /**
         * 隐藏宠物选择视图
         */
        void dismissPetSelectView();
        
        /**
         * 隐藏宠物命名视图
         */
        void dismissPetNamingView();
        
        /**
         * 显示命名输入错误态
         * @param errorMessage 错误消息
         */
        void showNamingInputError(String errorMessage);
        
        /**
         * 领养流程完成回调
         * @param pet 完成后的宠物信息
         */
        void onGuideAdoptComplete(PetVO pet);
    }
    
    /**
     * Presenter 接口
     * 负责业务逻辑处理和协调 Model 与 View
     */
    interface Presenter {
        /**
         * 绑定 View
         * @param view View 实例
         */
        void attachView(View view);
        
        /**
         * 解绑 View
         */
        void detachView();
        
        /**
         * 设置房屋信息提供者
         * @param houseInfoProvider 房屋信息提供者
         */
        void setHouseInfoProvider(HouseInfoProvider houseInfoProvider);
        
        /**
         * 开始新手引导领养流程
         */
        void startGuideAdopt();
        
        /**
         * 选择宠物
         * @param position 选中的宠物索引
         */
        void selectPet(int position);
        
        /**
         * 确认宠物名称
         * @param petId 宠物ID
         * @param givenName 宠物名称
         */
        void confirmPetName(Long petId, String givenName);
    }
    
    /**
     * Model 接口
     * 负责 API 调用
     */
    interface Model {
        /**
         * 查询可供选择的新手引导宠物列表
         * @param callback 结果回调
         */
        void listBeginGuidePets(final DataCallback<List<PetItemsGoodsVO>> callback);
        
        /**
         * 选择新手引导宠物
         * @param houseId 房屋ID
         * @param locationAreaItemsId 区域物品ID
         * @param petItemsGoodsId 宠物商品ID
         * @param callback 结果回调
         */
        void selectBeginGuidePet(Long houseId, Long locationAreaItemsId, Long petItemsGoodsId, final DataCallback<PetVO> callback);
        
        /**
         * 更新宠物名称
         * @param petId 宠物ID
         * @param givenName 宠物名称
         * @param callback 结果回调
         */
        void updatePetName(Long petId, String givenName, final DataCallback<PetVO> callback);
    }
}
