package ai.enjoy.business.chat;

import ai.enjoy.AppLauncher;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.groupchat.initpage.GroupChatInitActivity;
import ai.enjoy.business.chat.groupchat.widget.GroupChatAtMemberCellView;
import ai.enjoy.business.chat.groupchat.widget.GroupChatAtMemberStripView;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainer;
import ai.enjoy.business.chat.widget.ChatMessageListView;
import ai.enjoy.business.chat.widget.ChatMessagesContract;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityRespVO;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * From the app's start: in a private chat the user asks two more companions in through the
 * dashboard; the group-init page takes the picks from the companion picker, starts the group and
 * hands it back; the place opens the group chat, where the user posts and a companion answers, and
 * the picked companions are members the "@" strip lists, who answer when picked there. With the
 * pick cleared, a capture is paid for the group's companions.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    @Test
    public void aGroupStartedFromAPrivateChatTakesAPost() throws Exception {
        ChatDriver d = ChatDriver.startAtHome();
        d.engage();
        MapCellView first = d.companion();
        List<Long> others = new ArrayList<>();
        for (MapCellView cell : AppLauncher.find(d.root(), MapCellView.class)) {
            if (cell.getData() != null && !cell.getData().getUserId().equals(first.getData().getUserId()) && others.size() < 2) {
                others.add(cell.getData().getUserId());
            }
        }
        d.tapCompanion(first);
        View addGroup = d.place.findViewById(R.id.social_init_add_group_label);
        assertTrue(idleUntil(addGroup::isShown, 10_000));
        addGroup.performClick();

        ShadowActivity.IntentForResult initPage = ChatDriver.startedForResult(d.place);
        assertEquals(PlaceChatHelper.REQUEST_CODE_GROUP_CHAT_INIT, initPage.requestCode);
        Activity init = Robolectric.buildActivity(GroupChatInitActivity.class, initPage.intent).setup().get();
        AppLauncher.find(init.getWindow().getDecorView(), ImageButton.class).get(0).performClick();
        ShadowActivity.IntentForResult picker = ChatDriver.startedForResult(init);
        assertTrue(String.valueOf(picker.intent.getExtras()).contains("/flutter/choose-invitable-character"));
        shadowOf(init).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("ActivityResult", picked(others)));
        assertTrue(idleUntil(init::isFinishing, 20_000));
        assertEquals(Activity.RESULT_OK, shadowOf(init).getResultCode());

        shadowOf(d.place).receiveResult(initPage.intent, shadowOf(init).getResultCode(), shadowOf(init).getResultIntent());
        assertTrue(idleUntil(() -> d.chat().isInGroupChat(), 20_000));
        d.send("Hello everyone at the party");
        assertTrue(idleUntil(() -> d.shows("Tell me more about party."), 20_000));

        // both picked companions are in the @ strip; the one picked there answers
        GroupChatAtMemberStripView strip = AppLauncher.find(d.root(), GroupChatAtMemberStripView.class).get(0);
        assertTrue(idleUntil(() -> strip.getMembers().size() == 3, 10_000));
        for (GroupChatAtMemberCellView cell : AppLauncher.find(strip, GroupChatAtMemberCellView.class)) {
            if (cell.getUserCompanionVO().getUserId().equals(others.get(1))) {
                cell.performClick();
            }
        }
        d.send("Who likes dancing");
        assertTrue(idleUntil(() -> d.shows("Tell me more about dancing."), 20_000));
        ChatMessagesContract.Presenter messages = AppLauncher.find(d.root(), ChatMessageListView.class).stream()
                .filter(View::isShown).findFirst().get().getPresenter();
        assertEquals(String.valueOf(others.get(1)), messages.getMessageAt(messages.getMessageCount() - 1).getSenderId());

        // with the pick cleared (the picked one tapped again) a capture has no single companion: it
        // is paid for the group's companions and starts
        for (GroupChatAtMemberCellView cell : AppLauncher.find(strip, GroupChatAtMemberCellView.class)) {
            if (cell.getUserCompanionVO().getUserId().equals(others.get(1))) {
                cell.performClick();
            }
        }
        assertEquals(null, d.chat().getChatInfoProvider().targetUserId());
        ChatBottomButtonContainer bar = AppLauncher.find(d.root(), ChatBottomButtonContainer.class).stream()
                .filter(View::isShown).findFirst().get();
        UserStartSocialInteractivityRespVO[] started = new UserStartSocialInteractivityRespVO[1];
        bar.getPresenter().payAndStartSocial(ChatInteractiveType.CAPTURE_MOMENT, 0L, null, new DataCallback<>() {
            @Override
            public void onSuccess(UserStartSocialInteractivityRespVO response) {
                started[0] = response;
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        assertTrue(idleUntil(() -> started[0] != null, 20_000));
        assertTrue(started[0].getCompanionUserIds().containsAll(others));
    }

    /** What the companion picker hands back: the chosen companions. */
    private static HashMap<String, Object> picked(List<Long> companionUserIds) {
        List<Object> chosen = new ArrayList<>();
        for (long id : companionUserIds) {
            chosen.add(new HashMap<>(Map.of("companion", new HashMap<>(Map.of("userId", id, "realPerson", false)))));
        }
        return new HashMap<>(Map.of("PAGE_NAME", "/flutter/choose-invitable-character",
                "data", new HashMap<>(Map.of("chosen", chosen))));
    }
}
