/*
 * Declares what the dating chat flow needs from its host screen. The host exposes the chat area
 * view and the Activity, plus paired getters and setters for the private chat and place info
 * providers. It also takes a setter for the notification message handler and calls that show or
 * hide the chat UI. Several of those calls take a Runnable completion callback.
 */
package ai.enjoy.business.chat.privatechat.dating;

import ai.enjoy.business.chat.privatechat.PrivateChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.event.ChatMessageNotificationEventResolver;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.net.api.companion.UserCompanionVO;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * DatingChatSurface - Activity-side capabilities required by dating chat flow.
 */
public interface DatingChatSurface {
    RelativeLayout getChatArea();
    PrivateChatInfoProvider getPrivateChatInfoProvider();
    void setPrivateChatInfoProvider(PrivateChatInfoProvider provider);
    ChatInfoProvider getChatInfoProvider();
    PlaceInfoProvider getCurrentPlaceInfoProvider();
    void setActivePlaceInfoProvider(PlaceInfoProvider placeInfoProvider);
    void setNotificationMessageHandler(ChatMessageNotificationEventResolver.NotificationMessageHandler handler);
    Activity getActivity();
    void showDateChatArea(UserCompanionVO summoner, Long userInteractivityId, Runnable onComplete);
    void hideChatArea(Runnable onComplete);
    void hideDateChatUiForLeaveDialog(Runnable onComplete);
    void showDateChatUiAfterLeaveCancel();
    void hideChatUiForDateStart(Runnable onComplete);
}
