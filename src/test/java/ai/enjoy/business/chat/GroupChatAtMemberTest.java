/*
 * Builds the "@" strip on its own against a plain Application, with no app launch, and feeds it
 * members that carry only a user id. Each listener callback, including null, is recorded in the
 * picked list, so both the picks and their count can be checked. Cells are reached through the
 * cell helper by position.
 */
package ai.enjoy.business.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ai.enjoy.business.chat.groupchat.widget.GroupChatAtMemberCellView;
import ai.enjoy.business.chat.groupchat.widget.GroupChatAtMemberStripView;
import ai.enjoy.net.api.companion.UserCompanionVO;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The group chat's "@" strip: whom a tap picks, and that the pick follows the member, not the cell. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupChatAtMemberTest {

    private static UserCompanionVO member(long id) {
        UserCompanionVO vo = new UserCompanionVO();
        vo.setUserId(id);
        return vo;
    }

    private static GroupChatAtMemberCellView cell(GroupChatAtMemberStripView strip, int index) {
        // Relies on the strip's layout: child 1 is a HorizontalScrollView whose single child is
        // the row of cells in member order; a layout change breaks this lookup.
        ViewGroup row = (ViewGroup) ((HorizontalScrollView) strip.getChildAt(1)).getChildAt(0);
        return (GroupChatAtMemberCellView) row.getChildAt(index);
    }

    @Test
    public void tapPicksAndUnpicksAndThePickSurvivesReordering() {
        GroupChatAtMemberStripView strip = new GroupChatAtMemberStripView(RuntimeEnvironment.getApplication());
        List<UserCompanionVO> picked = new ArrayList<>();
        // Each selection callback, null included, is appended, so the list's size counts
        // callbacks.
        strip.setOnAtMemberSelectionListener(picked::add);
        strip.setMembers(List.of(member(1), member(2), member(3)));

        cell(strip, 1).performClick();
        assertEquals(Long.valueOf(2), picked.get(0).getUserId());
        assertEquals(true, cell(strip, 1).isMemberSelected());

        // the same members in another order: member 2 stays picked, now in the first cell
        strip.setMembers(List.of(member(2), member(3), member(1)));
        assertEquals(true, cell(strip, 0).isMemberSelected());
        assertEquals(false, cell(strip, 2).isMemberSelected());

        cell(strip, 0).performClick();
        // Tapping the picked cell again clears the pick, and the listener gets null as the second
        // entry.
        assertNull(picked.get(1));
        assertNull(strip.getSelectedUserId());

        // a pick made by the chat itself is not echoed back to it
        strip.setSelectedUserId(3L);
        // The size is still 2 after setSelectedUserId, so that call fired no callback.
        assertEquals(2, picked.size());
        assertEquals(Long.valueOf(3), strip.findSelectedMember().getUserId());
    }
}
