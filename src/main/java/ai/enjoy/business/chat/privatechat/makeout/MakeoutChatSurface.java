package ai.enjoy.business.chat.privatechat.makeout;

import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;

import android.app.Activity;

/**
 * Declares what the makeout flow needs from its host: the Activity, current place and chat
 * providers, hiding the chat UI on start, and immersive mode control.
 */
public interface MakeoutChatSurface {

    Activity getActivity();

    PlaceInfoProvider getCurrentPlaceInfoProvider();

    ChatInfoProvider getChatInfoProvider();

    void hideChatUiForMakeoutStart(Runnable onComplete);

    void setChatImmersiveModeForMakeout(boolean immersive);

    boolean isChatImmersiveModeEnabled();
}
