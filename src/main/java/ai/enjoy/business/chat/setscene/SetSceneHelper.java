/*
 * Decides whether a chat should show the "Set Scene" entry card, builds that card, and turns
 * server data into scene values. shouldAppendEntry combines supportsSetScene and
 * groupSetSceneCheck with caller flags and SetSceneSessionFlags. buildEntryMessage first resolves
 * the companion user id and name and returns null when no id is found. Other helpers find the
 * scene opening text in loaded messages or history, recognise an unfinished entry card, convert a
 * start-interactivity response into a SetScenePayContext, and build the local SystemMessage that
 * carries scene narrative text. All members are static and no state is kept between calls.
 */
package ai.enjoy.business.chat.setscene;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.business.chat.groupchat.GroupChatInfoProvider;
import ai.enjoy.business.chat.privatechat.PrivateChatInfoProvider;
import ai.enjoy.business.chat.vo.ActionableMessage;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.vo.MessageDirection;
import ai.enjoy.business.chat.vo.SystemMessage;
import ai.enjoy.business.chat.vo.TextMessage;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.conversation.ConversationBizTagsEnum;
import ai.enjoy.net.api.conversation.ConversationRespVO;
import ai.enjoy.net.api.conversation.UserStartInteractivityRespVO;
import ai.enjoy.net.api.cultivation.LiveGroupVO;
import ai.enjoy.net.api.user.CompanionTypeEnum;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Set Scene entry card: eligibility, ActionableMessage construction, and pay context parsing.
 */
public final class SetSceneHelper {

    /** Lover count shown on the Set Scene entry card. */
    private static final int SET_SCENE_COST = 2;

    /**
     * Not instantiable; only the static helpers are used.
     */
    private SetSceneHelper() {
    }

    /**
     * 判断当前页面是否支持 "设定场景"/"Set Scene" 卡片.
     * <p>
     * 1) 对方为宝宝 -> 不支持
     * 2) 群聊 -> 支持
     * 3) 私聊且对方不是 NORMAL 用户类型 -> 支持
     * 4) 私聊且对方是 NORMAL 用户类型 -> 对方开启自动回复时支持
     */
    public static boolean supportsSetScene(ChatInfoProvider chatInfoProvider) {
        if (chatInfoProvider == null) {
            return false;
        }
        // The baby check runs before the chat-type checks, so it blocks group chats as well.
        if (CompanionTypeEnum.BABY.equals(chatInfoProvider.targetCompanionType())) {
            return false;
        }
        if (chatInfoProvider instanceof GroupChatInfoProvider) {
            return true;
        } else if (chatInfoProvider instanceof PrivateChatInfoProvider) {
            PrivateChatInfoProvider privateProvider = (PrivateChatInfoProvider) chatInfoProvider;
            if (!UserTypeEnum.NORMAL.equals(privateProvider.targetUserType())) {
                return true;
            } else {
                return privateProvider.getOtherAutopilot();
            }
        }
        // Providers that are neither group nor private are treated as unsupported.
        return false;
    }

    /**
     * Passes only for group chats whose cached LiveGroupVO has groupLeader set; a missing cache
     * entry fails.
     */
    public static boolean groupSetSceneCheck(ChatInfoProvider chatInfoProvider) {
        if (chatInfoProvider == null) {
            return false;
        }
        if (chatInfoProvider instanceof GroupChatInfoProvider) {
            // 缓存的群信息中 groupLeader 为 true 时通过
            LiveGroupVO groupVO = BusinessDataCacheManager.getInstance().getLiveGroupById(chatInfoProvider.getGroupId());
            if (groupVO != null && groupVO.getGroupLeader()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否应追加「设定场景」卡片.
     * <p>
     * 需支持设定场景，并且通过群聊检测、传入 forceAppend|forceAppendBaby，或者命中 inviteToNewPlace、visitIntoPlace。
     */
    public static boolean shouldAppendEntry(
            ChatInfoProvider chatInfoProvider,
            boolean forceAppend,
            boolean forceAppendBaby,
            SetSceneSessionFlags sessionFlags) {
        // Support is checked first, so force flags cannot add the card where supportsSetScene
        // refuses it; after that any single trigger is enough, and null flags count as no trigger.
        if (!supportsSetScene(chatInfoProvider)) {
            return false;
        }
        if (groupSetSceneCheck(chatInfoProvider)) {
            return true;
        }
        if (forceAppend || forceAppendBaby) {
            return true;
        }
        if (sessionFlags == null) {
            return false;
        }
        return sessionFlags.inviteToNewPlace || sessionFlags.visitIntoPlace;
    }

    /**
     * 确定设定场景对应的伴侣用户 - 群聊优先取第一个 COMPANION 类型的成员，否则取第一个有用户 id 的成员；私聊取对方用户
     */
    public static Long resolveCompanionUserIdForSetScene(ChatInfoProvider chatInfoProvider) {
        if (chatInfoProvider == null) {
            return null;
        }
        // Groups use two passes: first a COMPANION-typed member with an id, else any member with
        // an id; e.g. [normal 5, companion 9] gives 9, [normal 5, normal 7] gives 5, and no match
        // or a null list gives null.
        if (chatInfoProvider instanceof GroupChatInfoProvider) {
            List<UserCompanionVO> list = ((GroupChatInfoProvider) chatInfoProvider).getCompanionVOList();
            if (list != null) {
                for (UserCompanionVO vo : list) {
                    if (vo != null && vo.getUserId() != null && UserTypeEnum.COMPANION.equals(vo.getUserType())) {
                        return vo.getUserId();
                    }
                }
                for (UserCompanionVO vo : list) {
                    if (vo != null && vo.getUserId() != null) {
                        return vo.getUserId();
                    }
                }
            }
            return null;
        }
        // Chats other than groups use the target user id.
        return chatInfoProvider.targetUserId();
    }

    public static String resolveCompanionNameForSetScene(ChatInfoProvider chatInfoProvider, Long companionUserId) {
        if (chatInfoProvider == null || companionUserId == null) {
            return null;
        }
        // Name lookup is delegated to ChatInfoProvider.getCompatUserName for the resolved id.
        return ChatInfoProvider.getCompatUserName(companionUserId, chatInfoProvider);
    }

    public static ActionableMessage buildEntryMessage(ChatInfoProvider chatInfoProvider) {
        Long companionUserId = resolveCompanionUserIdForSetScene(chatInfoProvider);
        String companionName = resolveCompanionNameForSetScene(chatInfoProvider, companionUserId);
        return buildEntryMessage(chatInfoProvider, companionUserId, companionName);
    }

    public static ActionableMessage buildEntryMessage(
            ChatInfoProvider chatInfoProvider,
            Long companionUserId,
            String companionUserName) {
        // Returns null when no companion id could be resolved, so callers must check before
        // inserting the card.
        if (chatInfoProvider == null || companionUserId == null) {
            return null;
        }
        String offer = EnjoyApplication.getAppInstance().getString(R.string.set_scene_entry_content);
        // The card carries cost SET_SCENE_COST, marked as a lover cost, starts unfinished so
        // isSetSceneEntry matches it, and is addressed to the resolved companion.
        ActionableMessage msg = new ActionableMessage.Builder()
                .content(offer)
                .interactivityType(ChatInteractiveType.SET_SCENE)
                .loverCount(SET_SCENE_COST)
                .loverCost(true)
                .companionUserId(companionUserId)
                .companionUserName(companionUserName)
                .isFinishActive(false)
                .stepMatch(true)
                .build();
        // Marked as received and tied to the current conversation and session; groupId is copied
        // only when the provider has one.
        msg.setDirection(MessageDirection.RECEIVED);
        msg.setConversationId(chatInfoProvider.getConversationId());
        msg.setSessionId(chatInfoProvider.getSessionId());
        if (chatInfoProvider.getGroupId() != null) {
            msg.groupId = chatInfoProvider.getGroupId();
        }
        return msg;
    }

    public static String findSceneOpeningFromMessages(List<ChatMessage> messages) {
        if (messages == null) {
            return null;
        }
        // Returns the first text or system message flagged as a location opening with non-empty
        // content; flagged messages of other types or with empty content are passed over and the
        // search continues.
        for (ChatMessage message : messages) {
            if (Boolean.TRUE.equals(message.getLocationOpening())) {
                if (message instanceof TextMessage) {
                    String c = ((TextMessage) message).getContent();
                    if (!TextUtils.isEmpty(c)) {
                        return c;
                    }
                } else if (message instanceof SystemMessage) {
                    String c = ((SystemMessage) message).getContent();
                    if (!TextUtils.isEmpty(c)) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the content of the first history entry marked as location opening.
     */
    public static String findSceneOpeningFromHistory(List<ConversationRespVO> conversations) {
        if (conversations == null) {
            return null;
        }
        for (ConversationRespVO vo : conversations) {
            if (vo != null
                    && Boolean.TRUE.equals(vo.getLocationOpening())
                    && !TextUtils.isEmpty(vo.getContent())) {
                return vo.getContent();
            }
        }
        return null;
    }

    public static boolean isSetSceneEntry(ChatMessage message) {
        // An entry card counts only while it is a SET_SCENE ActionableMessage not yet marked
        // finished.
        return message instanceof ActionableMessage
                && ChatInteractiveType.SET_SCENE.equals(((ActionableMessage) message).interactivityType)
                && !((ActionableMessage) message).isFinishActive;
    }

    public static SetScenePayContext parsePayContext(UserStartInteractivityRespVO vo) {
        // Both ids are required; without them there is no context, while the params map and its
        // entries are optional.
        if (vo == null || vo.getInteractivityId() == null || vo.getUserInteractivityId() == null) {
            return null;
        }
        List<Long> removedIds = null;
        String locationOpening = null;
        if (vo.getParams() != null) {
            Object opening = vo.getParams().get("locationOpening");
            if (opening != null) {
                // String.valueOf keeps non-string values as their text form.
                locationOpening = String.valueOf(opening);
            }
            Object removedRaw = vo.getParams().get("removedConversationIds");
            if (removedRaw instanceof List) {
                removedIds = parseRemovedIds((List<?>) removedRaw);
            }
        }
        return new SetScenePayContext(removedIds, locationOpening,
                vo.getInteractivityId(), vo.getUserInteractivityId());
    }

    /**
     * Numbers are taken via longValue, other values parsed as text, and unparsable or null entries
     * skipped; e.g. ["12", 34, "x", null] gives [12, 34], and an empty result becomes null.
     */
    private static List<Long> parseRemovedIds(List<?> raw) {
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        List<Long> ids = new ArrayList<>();
        for (Object o : raw) {
            if (o instanceof Number) {
                ids.add(((Number) o).longValue());
            } else if (o != null) {
                try {
                    ids.add(Long.parseLong(String.valueOf(o)));
                } catch (NumberFormatException ignored) {
                    // skip
                }
            }
        }
        return ids.isEmpty() ? null : ids;
    }

    /**
     * Build SystemMessage for scene narrative stream.
     */
    public static ChatMessage buildSceneStreamMessage(
            String content,
            String conversationId,
            String sessionId,
            @Nullable String messageId) {
        // The narrative message is received, flagged with useNoResponse, has 19000 ms non-active
        // time and the normal biz tag; when no server id is given, a local id is built from
        // "local_scene_" and the current time in milliseconds.
        SystemMessage message = new SystemMessage();
        message.setContent(content);
        message.setConversationId(conversationId);
        message.setDirection(MessageDirection.RECEIVED);
        message.setUseNoResponse(true);
        message.setNonActiveMilliseconds(19000);
        message.setSessionId(sessionId);
        message.setBizTags(Set.of(ConversationBizTagsEnum.normal));
        if (messageId != null) {
            message.setId(messageId);
        } else {
            message.setId("local_scene_" + System.currentTimeMillis());
        }
        return message;
    }

}
