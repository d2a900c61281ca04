/*
 * Pairs a View and a Presenter for the venues screen. The presenter is bound with attachView and
 * released with detachView. Its load methods take an id or a request object and report their
 * result through a DataCallback instead of a return value. The view side renders the background,
 * the place id and the companion map cells. setCompanionMapCell sets the list of cells,
 * refreshExistMapCellInfo updates the cells already shown, and addMapCell or addMapCellWithIndex
 * append new ones. Each side can reach the other through getPresenter and attachView.
 */
package ai.enjoy.business.ugc.venues;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.location.UserEntryLocationRepoVO;
import ai.enjoy.net.api.location.UserEntryLocationReqVO;
import ai.enjoy.net.api.location.UserLocationInfoVO2;
import ai.enjoy.net.api.location.UserLocationOpeningDTO;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;

public interface VenuesContract {

    interface View {

        void processBgImage(Context mContext, Drawable resource);

        void setPlaceInfo(Long locationId);

        /**
         * 设置同伴用户的地图频道
         */
        void setCompanionMapCell(List<UserCompanionVO> list);


        /**
         * 刷新现有地图频道中的内容
         */
        void refreshExistMapCellInfo(List<UserCompanionVO> list);

        /**
         * 添加同伴
         * @param list
         */
        void addMapCell(List<UserCompanionVO> list);


        /**
         * 添加自定义View到指定位置
         * @param view
         * @param index
         */
        void addMapCellWithIndex(MapCellView view, int index);

        Context getContext();

        void showLoading();

        void hideLoading();

        Presenter getPresenter();

        void startPrivateConversation(Long userId);
    }

    interface Presenter {

        void attachView(View view);

        void detachView();

        /**
         * locationId is a primitive and must always be given, while sharedBy is a boxed Long, so
         * the type lets callers pass null.
         */
        void loadCompanions(long locationId, Long sharedBy, String comeFrom, String token, DataCallback<List<UserCompanionVO>> callback);

        void loadOpening(long locationId, DataCallback<UserLocationOpeningDTO> callback);

        void loadBaseInfo(UserEntryLocationReqVO userEntryLocationReqVO, DataCallback<UserEntryLocationRepoVO> callback);

        VenuesModel getVenuesModel();

        void loadVenues(long userId, DataCallback<UserLocationInfoVO2> callback);

        public boolean isRoomCompanionFull();
    }
}
