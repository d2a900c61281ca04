package ai.enjoy.business.chat;

import static ai.enjoy.AppLauncher.find;
import static ai.enjoy.AppLauncher.idleUntil;
import static org.junit.Assert.assertTrue;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.home.homeplace.HouseView;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.ugc.place.widgets.MapCellView;
import ai.enjoy.pages.HomePlaceActivity;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

/** Drives the chats as a new user: the app's start, the home place, a tap on a companion, the chat's own controls. */
final class ChatDriver {

    final Activity splash;
    final HomePlaceActivity place;

    private ChatDriver(Activity splash, HomePlaceActivity place) {
        this.splash = splash;
        this.place = place;
    }

    /** From the launcher to the new user's home, with its companions on the map. */
    static ChatDriver startAtHome() throws Exception {
        Activity splash = AppLauncher.startAsNewGuest();
        HomePlaceActivity place = (HomePlaceActivity) AppLauncher.openHomePlace(splash, AppLauncher.myHome().getHouseId(), 0L);
        ChatDriver d = new ChatDriver(splash, place);
        assertTrue(idleUntil(() -> d.companion() != null, 20_000));
        return d;
    }

    /** The backend's word that the user is past their first steps (it unlocks the chat's dashboard). */
    void engage() {
        long userId = LoginManager.getInstance().getUserId();
        ai.enjoy.stubs.realtime.RealtimeBus.publish("user:" + userId, "notification", "{\"notificationId\":1,"
                + "\"notificationType\":\"CUSTOM_TOAST\",\"status\":\"success\",\"channel\":\"CONVERSATION\",\"userId\":"
                + userId + ",\"params\":{\"taskType\":\"APP_USAGE_STAGE\"}}");
        assertTrue(idleUntil(() -> ai.enjoy.net.api.user.AppUsageStageEnum.ENGAGED.equals(
                ai.enjoy.mgr.BusinessDataCacheManager.getInstance().getCachedUserInfo().getAppUsageStage()), 10_000));
        // the feature it unlocks opens its page over the place; the user comes back from it
        while (org.robolectric.Shadows.shadowOf(place).getNextStartedActivityForResult() != null
                || org.robolectric.Shadows.shadowOf(place).getNextStartedActivity() != null) {
            idleUntil(() -> false, 100);
        }
    }

    /** The activity the given one starts for a result next. */
    static org.robolectric.shadows.ShadowActivity.IntentForResult startedForResult(Activity from) {
        org.robolectric.shadows.ShadowActivity.IntentForResult[] next = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        assertTrue(idleUntil(() -> (next[0] = org.robolectric.Shadows.shadowOf(from).getNextStartedActivityForResult()) != null, 20_000));
        return next[0];
    }

    PlaceChatHelper chat() {
        return place.getPlaceChatHelper();
    }

    MapCellView companion() {
        for (MapCellView cell : find(root(), MapCellView.class)) {
            if (cell.getData() != null && cell.isShown()) {
                return cell;
            }
        }
        return null;
    }

    View root() {
        return place.getWindow().getDecorView();
    }

    /** A tap on the companion's figure in its map cell, as a finger makes it. */
    void tapCompanion(MapCellView cell) {
        View figure = null;
        for (android.widget.ImageView image : find(cell, android.widget.ImageView.class)) {
            if (image.isShown() && figure == null && image.getParent() == cell) {
                figure = image;
            }
        }
        tap(figure);
        assertTrue(idleUntil(() -> chat().isInPrivateChat(), 20_000));
    }

    /** Reopens the companion's chat once the place shows them again (it refreshes its cells after a chat), by the path a tap takes. */
    void reopen(long userId) {
        assertTrue(idleUntil(() -> companionCell(userId) != null, 15_000));
        HouseView house = find(root(), HouseView.class).get(0);
        MapCellView cell = companionCell(userId);
        chat().tryLaunchPrivateChat(place, cell, cell.getData(), house.getSelectedRoomView());
        assertTrue(idleUntil(() -> chat().isInPrivateChat(), 20_000));
    }

    private MapCellView companionCell(long userId) {
        for (MapCellView cell : find(root(), MapCellView.class)) {
            if (cell.getData() != null && cell.isShown() && cell.getData().getUserId() == userId) {
                return cell;
            }
        }
        return null;
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Types in the chat's input (opened from its fake input bar) and sends. */
    void send(String text) {
        openInput();
        EditText input = shownInput();
        input.setText(text);
        try {
            // the send button ignores a second tap within 600 ms (wall clock), as a user's would be
            Thread.sleep(700);
            java.lang.reflect.Field send = ai.enjoy.business.chat.widget.input.ChatRealInputView.class.getDeclaredField("sendButton");
            send.setAccessible(true);
            for (ai.enjoy.business.chat.widget.input.ChatRealInputView v : find(root(), ai.enjoy.business.chat.widget.input.ChatRealInputView.class)) {
                if (v.isShown()) {
                    ((View) send.get(v)).performClick();
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the chat's input from its bar, which takes taps again once the companion's turn is over. */
    void openInput() {
        if (shownInput() == null) {
            assertTrue(idleUntil(() -> shows("Message"), 10_000));
            for (int i = 0; i < 10 && shownInput() == null; i++) {
                clickText("Message");
                idleUntil(() -> shownInput() != null, 1_000);
            }
            assertTrue(shownInput() != null);
        }
    }

    /** Back out of the chat: the input's back returns to the bar, whose back leaves the chat. */
    void closeChat() {
        View area = place.findViewById(ai.enjoy.R.id.chat_area);
        for (int i = 0; i < 3 && area.getVisibility() == View.VISIBLE; i++) {
            clickText("←");
            idleUntil(() -> area.getVisibility() != View.VISIBLE, 3_000);
        }
        assertTrue(area.getVisibility() != View.VISIBLE);
    }

    /** Types into the field of the dialog shown under the tag and confirms it with the keyboard's done key. */
    void typeInDialog(String tag, int field, String text) {
        androidx.fragment.app.FragmentManager fm = place.getSupportFragmentManager();
        assertTrue(idleUntil(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null, 10_000));
        EditText edit = fm.findFragmentByTag(tag).getView().findViewById(field);
        edit.setText(text);
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
    }

    /** The last shown view with the id, e.g. an action on the newest message. */
    View lastShown(int id) {
        View last = null;
        for (View v : find(root(), View.class)) {
            if (v.getId() == id && v.isShown()) {
                last = v;
            }
        }
        return last;
    }

    EditText shownInput() {
        for (EditText e : find(root(), EditText.class)) {
            if (e.isShown()) {
                return e;
            }
        }
        return null;
    }

    boolean shows(String text) {
        return AppLauncher.shownText(root(), text) != null;
    }

    void clickText(String text) {
        for (TextView tv : find(root(), TextView.class)) {
            if (tv.isShown() && String.valueOf(tv.getText()).startsWith(text)) {
                tv.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " on screen");
    }

    /** A finger held on the companion's figure in its cell until the long press fires. */
    void longPress(MapCellView cell) {
        View figure = null;
        for (android.widget.ImageView image : find(cell, android.widget.ImageView.class)) {
            if (image.isShown() && figure == null && image.getParent() == cell) {
                figure = image;
            }
        }
        long t = SystemClock.uptimeMillis();
        float x = figure.getWidth() / 2f, y = figure.getHeight() / 2f;
        figure.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        figure.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The shown text views of every window on screen (pages, dialogs, popups, tips). */
    @SuppressWarnings("unchecked")
    static List<TextView> shownTexts() {
        Object global = org.robolectric.util.ReflectionHelpers.callStaticMethod(org.robolectric.util.ReflectionHelpers.loadClass(
                ChatDriver.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<TextView> out = new java.util.ArrayList<>();
        for (View root : new java.util.ArrayList<>((List<View>) org.robolectric.util.ReflectionHelpers.getField(global, "mViews"))) {
            for (TextView tv : find(root, TextView.class)) {
                if (tv.isShown()) {
                    out.add(tv);
                }
            }
        }
        return out;
    }

    /** The shown text view reading exactly that text in any window; null if none. */
    static TextView window(String text) {
        for (TextView tv : shownTexts()) {
            if (text.contentEquals(tv.getText())) {
                return tv;
            }
        }
        return null;
    }

    /** The chat's bottom bar once it offers a button of the type. */
    ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainer bar(ai.enjoy.business.chat.vo.ChatInteractiveType type) {
        List<ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainer> bar = new java.util.ArrayList<>();
        assertTrue(idleUntil(() -> {
            for (ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainer c
                    : find(root(), ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainer.class)) {
                if (c.isShown() && c.findButtonPosition(type) >= 0) {
                    bar.add(c);
                }
            }
            return !bar.isEmpty();
        }, 20_000));
        return bar.get(0);
    }

    /** Taps the link in the tip the chat shows whose text matches; the page it opens. */
    android.content.Intent followLink(java.util.function.Predicate<String> matches) {
        TextView[] tip = new TextView[1];
        assertTrue(idleUntil(() -> {
            for (TextView t : shownTexts()) {
                if (t.getText() instanceof android.text.Spanned && matches.test(t.getText().toString())) {
                    tip[0] = t;
                }
            }
            return tip[0] != null;
        }, 10_000));
        android.text.Spanned text = (android.text.Spanned) tip[0].getText();
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(tip[0]);
        return AppLauncher.awaitNextStarted(place, 10_000);
    }
}
