/*
 * Group-chat variant of ChatCharacterCardView. Every constructor chains to the three-argument one,
 * which builds the base card and then applies the group-chat style, so each instance gets that
 * style.
 */
package ai.enjoy.business.chat.groupchat.widget;

import ai.enjoy.business.chat.widget.charactercard.ChatCharacterCardView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 群聊角色卡片：复用单聊卡片，构造时应用群聊样式。
 */
public class GroupChatCharacterCardView extends ChatCharacterCardView {

    public GroupChatCharacterCardView(Context context) {
        this(context, null);
    }

    public GroupChatCharacterCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupChatCharacterCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyGroupChatStyle();
    }
}
