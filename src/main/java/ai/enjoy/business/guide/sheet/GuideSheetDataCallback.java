package ai.enjoy.business.guide.sheet;

import ai.enjoy.base.DataCallback;
import ai.enjoy.net.api.user.CompleteInfoReqVO;
import ai.enjoy.net.api.user.RegisterCompleteInfoVO;

import android.os.Bundle;

/**
 * Fragment 与 Activity 之间的数据传递接口
 */
public interface GuideSheetDataCallback {
    /**
     * 打开新的 Fragment 页面
     */
    void openFragment(Class<? extends BaseGuideSheetFragment> fragmentClass, Bundle data);
    
    /**
     * 返回上一页
     */
    void goBack();
    
    /**
     * Fragment 数据变化时通知 Activity
     */
    void onFragmentDataChanged(Bundle data);
    
    /**
     * 触发注册提交操作（包含网络请求交互）
     */
    void submitRegistration(DataCallback<RegisterCompleteInfoVO> callback);
    
    /**
     * 完成 Sheet 流程
     */
    void finishSheet();
    
    /**
     * 获取 Sheet 数据（从 Activity 缓存中获取）
     */
    CompleteInfoReqVO getSheetData();
    
    /**
     * 获取契约接口引用
     */
    GuideSheetContract.Presenter getPresenter();
    
    /**
     * 显示 Loading 状态
     */
    void showLoading();
    
    /**
     * 隐藏 Loading 状态
     */
    void hideLoading();
    
    /**
     * 显示 Toast 提示
     */
    void showToast(String message);
}
