/*
 * Implements MakeoutChatSurface entirely through callbacks passed in at construction, so it keeps
 * no chat state of its own. Each method calls its callback at the moment it is invoked, so results
 * track whatever the supplying code currently holds. Immersive mode is read through one callback
 * and written through another, and hiding the chat before makeout start is handed to a
 * CompletionAction together with the caller's completion. The four nested interfaces exist only to
 * type these callbacks.
 */
package ai.enjoy.business.chat.privatechat;

import ai.enjoy.business.chat.privatechat.makeout.MakeoutChatSurface;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;

import android.app.Activity;

class PrivateMakeoutChatAdapter implements MakeoutChatSurface {

    @FunctionalInterface
    interface ValueProvider<T> {
        T get();
    }

    @FunctionalInterface
    interface BooleanProvider {
        boolean get();
    }

    @FunctionalInterface
    interface BooleanReceiver {
        void accept(boolean value);
    }

    @FunctionalInterface
    interface CompletionAction {
        void run(Runnable completion);
    }

    private final ValueProvider<Activity> activityProvider;
    private final ValueProvider<ChatInfoProvider> chatInfoProvider;
    private final ValueProvider<PlaceInfoProvider> placeInfoProvider;
    private final BooleanProvider chatImmersiveModeProvider;
    private final BooleanReceiver chatImmersiveModeReceiver;
    private final CompletionAction hideChatUiForMakeoutStartAction;

    /**
     * None of the callbacks is null-checked; each must be non-null, or the first method that uses
     * it will throw.
     */
    PrivateMakeoutChatAdapter(ValueProvider<Activity> activityProvider,
                              ValueProvider<ChatInfoProvider> chatInfoProvider,
                              ValueProvider<PlaceInfoProvider> placeInfoProvider,
                              BooleanProvider chatImmersiveModeProvider,
                              BooleanReceiver chatImmersiveModeReceiver,
                              CompletionAction hideChatUiForMakeoutStartAction) {
        this.activityProvider = activityProvider;
        this.chatInfoProvider = chatInfoProvider;
        this.placeInfoProvider = placeInfoProvider;
        this.chatImmersiveModeProvider = chatImmersiveModeProvider;
        this.chatImmersiveModeReceiver = chatImmersiveModeReceiver;
        this.hideChatUiForMakeoutStartAction = hideChatUiForMakeoutStartAction;
    }

    @Override
    public Activity getActivity() {
        return activityProvider.get();
    }

    @Override
    public ChatInfoProvider getChatInfoProvider() {
        return chatInfoProvider.get();
    }

    @Override
    public PlaceInfoProvider getCurrentPlaceInfoProvider() {
        return placeInfoProvider.get();
    }

    @Override
    public boolean isChatImmersiveModeEnabled() {
        return chatImmersiveModeProvider.get();
    }

    @Override
    public void setChatImmersiveModeForMakeout(boolean hidden) {
        chatImmersiveModeReceiver.accept(hidden);
    }

    @Override
    public void hideChatUiForMakeoutStart(Runnable completion) {
        // Passes the completion through untouched; when it runs depends entirely on the injected
        // action.
        hideChatUiForMakeoutStartAction.run(completion);
    }
}
