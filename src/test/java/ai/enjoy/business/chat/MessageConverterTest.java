/*
 * Checks what MessageConverter.convertMessageVO makes of server conversation records. Each record
 * is written as lenient JSON, parsed by Gson into ConversationRespVO and converted through one
 * helper. The first case checks the message subtype, fields and direction for each kind. The
 * second checks that a reply's conversation id matches assembleConversationId while the default
 * locale is one whose formatted numbers use non-Latin digits.
 */
package ai.enjoy.business.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.enjoy.business.chat.adapter.MessageConverter;
import ai.enjoy.business.chat.vo.ActionMessage;
import ai.enjoy.business.chat.vo.ActionableMessage;
import ai.enjoy.business.chat.vo.AudioMessage;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.vo.ImageMessage;
import ai.enjoy.business.chat.vo.MessageDirection;
import ai.enjoy.business.chat.vo.SystemMessage;
import ai.enjoy.business.chat.vo.TextMessage;
import ai.enjoy.net.api.conversation.ConversationRespVO;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** What each kind of server message becomes in the chat list. */
@RunWith(RobolectricTestRunner.class)
public class MessageConverterTest {

    /**
     * Gson's default parsing accepts unquoted keys and single-quoted strings, so the records can
     * be written compactly. The name "Mia" is handed to the converter unchanged in every case.
     */
    private static ChatMessage convert(String json) {
        return MessageConverter.convertMessageVO(new Gson().fromJson(json, ConversationRespVO.class), "Mia");
    }

    @Test
    public void messageKindsAndDirections() {
        // Role ASSISTANT with userId equal to companionUserId is expected to come back as a
        // received TextMessage.
        ChatMessage reply = convert("{id:1,role:ASSISTANT,type:text_message,content:'hi',userId:7,companionUserId:7}");
        assertTrue(reply instanceof TextMessage);
        assertEquals("hi", ((TextMessage) reply).getContent());
        assertEquals(MessageDirection.RECEIVED, reply.getDirection());

        // a line the server tags as an action is shown as one, a system line as a note
        assertTrue(convert("{id:2,role:ASSISTANT,type:text_message,content:'(waves)',userId:7,bizTags:['Action']}") instanceof ActionMessage);
        assertTrue(convert("{id:3,role:SYSTEM,type:text_message,content:'scene',userId:7}") instanceof SystemMessage);

        // A SYSTEM-role record of type image still becomes an ImageMessage, so here the type wins
        // over the role. Its cache key comes from filePath, not fileUrl.
        ChatMessage image = convert("{id:4,role:SYSTEM,type:image,fileUrl:'a.png',filePath:'p/a.png',userId:7}");
        assertTrue(image instanceof ImageMessage);
        assertEquals("p/a.png", ((ImageMessage) image).getCacheKey());

        // The cast itself is a check: any other subtype fails with ClassCastException.
        // fileDuration 3 must come back as an audio duration of 3.
        AudioMessage voice = (AudioMessage) convert("{id:5,role:ASSISTANT,type:voice,fileUrl:'v.wav',fileDuration:3,userId:7}");
        assertEquals(3, voice.getAudioDuration());

        // The string '12' under customParams.storyId is expected as the Integer 12 on the field.
        ActionableMessage story = (ActionableMessage) convert("{id:6,role:ASSISTANT,type:text_message,interactivityType:PLAY_STORY,customParams:{storyId:'12'}}");
        assertEquals(Integer.valueOf(12), story.storyId);

        // A record with a role but no type converts to null.
        assertNull(convert("{id:8,role:ASSISTANT}"));
    }

    @Test
    public void aServerReplyFallsIntoTheLocalConversationUnderArabicDigits() {
        // Saved so the finally block puts back the JVM-wide default and later tests are not
        // affected.
        Locale before = Locale.getDefault();
        // Under ar-EG, locale-formatted numbers use Arabic-Indic digits, so an id built with
        // default-locale formatting would not match one built from "7".
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            ChatMessage reply = convert("{id:1,role:ASSISTANT,type:text_message,content:'hi',userId:7,companionUserId:7}");
            // assembleConversationId takes the user id as a string. userId 7 from the record must
            // yield the same id.
            assertEquals(MessageConverter.assembleConversationId("7"), reply.getConversationId());
        } finally {
            Locale.setDefault(before);
        }
    }
}
