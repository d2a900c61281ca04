/*
 * Contract for a place chat controller. Its setters wire in the place data, the views, the voice
 * record overlay and the callbacks the chat area uses. Its getters expose the chat info, the
 * expandable menu, and the place or house view the chat is drawn over.
 */
package ai.enjoy.business.chat;

import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatMessagesPresenter;
import ai.enjoy.business.chat.widget.expandablemenu.ExpandableMenu;
import ai.enjoy.business.chat.widget.input.ChatVoiceRecordView;
import ai.enjoy.business.chat.widget.tabgrid.GridTabType;
import ai.enjoy.business.home.homeplace.HouseView;
import ai.enjoy.business.ugc.place.PlaceViewProvider;
import ai.enjoy.business.ugc.place.base.PlaceView;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.net.api.location.UserLocationInfoVO;
import ai.enjoy.widgets.giftanim.GiftAnimationView;

import android.app.Activity;
import android.view.View;

import java.util.List;

public interface IPlaceChatController {

    ChatInfoProvider getChatInfoProvider();

    PlaceInfoProvider getPlaceInfoProvider();
    void setPlaceInfoProvider(PlaceInfoProvider placeInfoProvider);

    void setPlaceViewProvider(PlaceViewProvider placeViewProvider);

    void setMessageListUnderlyingView(View view);
    void setGiftAnimationView(GiftAnimationView giftAnimationView);
    void setHandleImageMessageCallback(ChatMessagesPresenter.HandleImageMessageCallback handleImageMessageCallback);
    /**
     * PlaceChatHelper wraps its own listener and passes the wrapper here, so a private chat's back
     * press can be turned into opening a pending group chat.
     */
    void setChatAreaActionListener(PlaceChatBaseController.ChatAreaActionListener chatAreaActionListener);

    boolean isChatAreaVisible();

    void setRecordOverlay(ChatVoiceRecordView chatVoiceRecordView);

    void refreshPrimaryLatestAndDesignedByMeTabGrids(GridTabType deletedTabGrid);

    ExpandableMenu getExpandableMenu();

    /**
     * PlaceChatHelper tries getPlaceView first and falls back to getHouseView when it returns
     * null, so a chat shown over a house may return null here.
     */
    PlaceView getPlaceView();

    HouseView getHouseView();

    void showHouseChooseView(Activity chatActivity,
                             ChatInteractiveType chatInteractiveType,
                             String targetUserName,
                             String targetImageUrl,
                             List<UserLocationInfoVO> livedHouseVOList,
                             Long originDesignerHouseCellId);
}
