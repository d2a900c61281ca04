/*
 * MVP contract for the bar page. The presenter keeps the View it receives from attachView until
 * detachView clears it. It reaches bar business logic only through the View's
 * getBarPlacePresenter, and shows progress through the View's loading hooks. The View can also be
 * asked to finish itself, start the chat, or show the tutorial-complete dialog.
 */
package ai.enjoy.pages.presenters.barplace;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.bar.BarPlaceContract;
import ai.enjoy.business.ugc.place.PlaceOperationView;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;
import ai.enjoy.net.api.rights.RightsQuantityDTO;

/**
 * BarPlace Page 的 MVP 契约接口
 */
public interface BarPlacePageContract {

    
    interface View {
        
        void showLoading();
        
        void hideLoading();
        
        void hideOptAndFloat();
        
        void showOptAndFloat();
        
        void finish();
        
        void startChatConversation();
        
        /**
         * 获取 BarPlace 的 Presenter，用于调用 barEntry、loadCompanions 等业务方法
         */
        BarPlaceContract.Presenter getBarPlacePresenter();

        PlaceOperationView getPlaceOperationView();
        
        /**
         * 显示引导完成弹窗
         */
        void showTutorialCompleteDialog();
    }

    
    interface Presenter {
        
        void attachView(View view);
        
        void detachView();
        
        /**
         * Sends the entry request and then builds the page from its result; the request object is
         * reused and updated during the sequence.
         */
        void barEntryAndInit(UserEntryLocationReqVO entryRequest);
        
        /**
         * 批量领取新手引导奖励
         * @param callback 回调
         */
        void batchClaimTutorialReward(DataCallback<RightsQuantityDTO> callback);
    }
}
