/*
 * Runs the bar page's startup sequence and its tutorial reward claim for an attached view.
 * barEntryAndInit chains several steps. It sends the entry request through the view's
 * BarPlaceContract.Presenter, loads companions for the returned userLocationId, lists visitors,
 * and starts the chat 1000 ms later. Right after the companion load starts, a tutorial-complete
 * dialog is scheduled for 500 ms later unless the guide is at TUTORIAL_TRIPLE_CHOICE. A failed
 * entry shows a connection toast and finishes the page, while a failed companion load only shows
 * the toast. batchClaimTutorialReward wraps a reward claim for the MyHome and CoffeeShop location
 * types in the view's loading indicator.
 */
package ai.enjoy.pages.presenters.barplace;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.guide.GuideManager;
import ai.enjoy.business.guide.vo.GuideStepEnum;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.net.api.activity.BatchClaimRewardReqVO;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.location.UserEntryLocationRepoVO;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;
import ai.enjoy.net.api.rights.RightsQuantityDTO;
import ai.enjoy.pages.presenters.tutorial.TutorialModel;
import ai.enjoy.utils.ThreadUtil;

import android.widget.Toast;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class BarPlacePagePresenter implements BarPlacePageContract.Presenter {

    private static final String TAG = "BarPlacePagePresenter";

    /**
     * Null whenever no view is attached. Every callback and delayed task checks it again, because
     * network replies and posted runnables can arrive after detachView.
     */
    private BarPlacePageContract.View view;
    
    @Override
    public void attachView(BarPlacePageContract.View view) {
        this.view = view;
    }
    
    @Override
    public void detachView() {
        this.view = null;
    }
    
    /**
     * 发起一起入场请求，并初始化 barPlace 界面
     * @param request
     */
    @Override
    public void barEntryAndInit(UserEntryLocationReqVO request) {
        // With no view or no bar presenter, the request is dropped without any callback, toast or
        // finish.
        if (view == null || view.getBarPlacePresenter() == null) {
            return;
        }
        // On success, the returned userLocationId is written back into the caller's request before
        // companions are loaded, so the request object is changed as a side effect.
        view.getBarPlacePresenter().barEntry(request, new DataCallback<UserEntryLocationRepoVO>() {
            @Override
            public void onSuccess(UserEntryLocationRepoVO userEntryLocationRepoVO) {
                // 接下来加载同行对
                request.setUserLocationId(userEntryLocationRepoVO.getUserLocationId());
                // Companion ids are joined with commas, so [12, 34] becomes "12,34"; a null id
                // list gives null, and an empty list gives an empty string.
                String cacheCompanionCombicode = request.getCompanionUserIds() != null ?
                        request.getCompanionUserIds().stream().map(x -> x + "").collect(Collectors.joining(",")) : null;
                // If the view detached while entry was in flight, neither the companion load nor
                // the tutorial dialog is started.
                if (view != null) {
                    // 加载全部同行对
                    view.getBarPlacePresenter().loadCompanions(userEntryLocationRepoVO.getUserLocationId(), null, null, cacheCompanionCombicode, new DataCallback<List<UserCompanionVO>>() {
                        @Override
                        public void onSuccess(List<UserCompanionVO> userCompanionVOS) {

                            // 生成完同行对后，去获取当前游客列表
                            if (view != null) {
                                // The visitor list is requested only when the page exposes an
                                // operation view; the chat still starts without one.
                                if (view.getPlaceOperationView() != null) {
                                    view.getPlaceOperationView().listVistor(userEntryLocationRepoVO.getUserLocationId());
                                }

                                // 页面组装完成后，自动开始聊天
                                ThreadUtil.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This runs 1000 ms after the companions arrive, so the
                                        // view is checked again before the chat starts.
                                        if (view != null) {
                                            view.startChatConversation();
                                        }
                                    }
                                }, 1000);
                            }
                        }

                        // A failed companion load is logged and shown like a failed entry, but
                        // the page stays open.
                        @Override
                        public void onError(int code, String error) {
                            // Unlike an entry failure, the page is not finished here, so the user
                            // stays in a page that may have no companions.
                            XLog.tag(TAG).e("loadCompanions: code=%d, errorMessage=%s", code, error);
                            Toast.makeText(EnjoyApplication.getAppInstance(),
                                    EnjoyApplication.getAppInstance().getString(R.string.connection_issue), Toast.LENGTH_SHORT).show();
                        }
                    });

                    // 如果在新手引导期间，不显示弹窗
                    GuideStepEnum currentStep = GuideManager.getInstance().getGuideStep();
                    
                    // 如果不在新手引导期间，延迟显示引导完成弹窗
                    if (!GuideStepEnum.TUTORIAL_TRIPLE_CHOICE.equals(currentStep)) {
                       // This is scheduled as soon as the companion load is started, not when it
                       // completes. The dialog can therefore appear before companions arrive, or
                       // even when their load fails.
                       ThreadUtil.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               // The view may have detached during the 500 ms delay.
                               if (view != null) {
                                   view.showTutorialCompleteDialog();
                               }
                           }
                       }, 500);
                    }
                }
            }

            @Override
            public void onError(int code, String error) {
                // Only the message is logged here; the code is not.
                XLog.tag(TAG).e("barEntryAndInit: errorMessage=%s", error);
                // 入场失败，提示网络问题并退出
                Toast.makeText(EnjoyApplication.getAppInstance(),
                        EnjoyApplication.getAppInstance().getString(R.string.connection_issue), Toast.LENGTH_SHORT).show();
                // The toast is shown even when no view is attached, but the page is finished only
                // if one is.
                if (view != null) {
                    view.finish();
                }
            }
        });
    }

    /**
     * 批量领取新手引导奖励
     */
    @Override
    public void batchClaimTutorialReward(DataCallback<RightsQuantityDTO> callback) {
        // Both outcomes of the claim call hideLoading, so the indicator is always paired as long
        // as the view stays attached.
        if (view != null) {
            view.showLoading();
        }
        
        // A fresh model and request are built for each call; nothing is reused between claims.
        TutorialModel model = new TutorialModel();
        BatchClaimRewardReqVO request = new BatchClaimRewardReqVO();
        List<LocationTypeEnum> locationTypeList = new ArrayList<>();
        // The claim always covers exactly these two location types, in this order.
        locationTypeList.add(LocationTypeEnum.MyHome);
        locationTypeList.add(LocationTypeEnum.CoffeeShop);
        request.setLocationTypeEnums(locationTypeList);
        
        model.batchClaimTutorialReward(request, new DataCallback<RightsQuantityDTO>() {
            @Override
            public void onSuccess(RightsQuantityDTO result) {
                // The cached currency is updated before the caller's callback runs, so the
                // callback already sees the new balance.
                if (view != null) {
                    view.hideLoading();
                }

                // 更新钱包缓存
                RightsManager.getInstance().updateCachedCurrency(result);
                
                // A null callback is allowed; the loading indicator and the cache are still
                // handled.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
            
            @Override
            public void onError(int code, String msg) {
                if (view != null) {
                    view.hideLoading();
                }
                // The original code and message are passed on unchanged, and the currency cache is
                // left as it was.
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

}
