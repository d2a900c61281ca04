/*
 * Converts chat data in both directions between server payloads and the chat screen's message
 * entities. For incoming history, `convertMessageVO` picks a per-kind converter from the message
 * type, business tags, role and interactivity type. Each of those converters starts from
 * `convertMessageBaseInfo`, which copies the shared fields, works out direction by comparing the
 * sender with the logged-in user, and builds a conversation id. For outgoing requests, the code
 * builds optimistic local messages with `temp_` ids, the current time and SENT direction, for
 * display before the server's copy arrives. Interactivity messages take their text from localized
 * templates chosen in `getInteractiveShowTitleWithFinish`. The logged-in user's id and given name
 * are read from `LoginManager` on every call, so results depend on login state at call time.
 */
package ai.enjoy.business.chat.adapter;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.business.chat.vo.ActionMessage;
import ai.enjoy.business.chat.vo.ActionableMessage;
import ai.enjoy.business.chat.vo.AudioMessage;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.vo.ImageMessage;
import ai.enjoy.business.chat.vo.InteractivityMessage;
import ai.enjoy.business.chat.vo.LoadingMessage;
import ai.enjoy.business.chat.vo.MessageDirection;
import ai.enjoy.business.chat.vo.MessageType;
import ai.enjoy.business.chat.vo.SystemMessage;
import ai.enjoy.business.chat.vo.TextMessage;
import ai.enjoy.business.chat.vo.TextNarrationMessage;
import ai.enjoy.business.chat.widget.ChatMessagesContract;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.net.api.common.CompanionGrowthStageEnum;
import ai.enjoy.net.api.conversation.ChatRoleEnum;
import ai.enjoy.net.api.conversation.ConversationBizTagsEnum;
import ai.enjoy.net.api.conversation.ConversationReqVO;
import ai.enjoy.net.api.conversation.ConversationRespVO;
import ai.enjoy.net.api.conversation.UserStartInteractivityReqVO;
import ai.enjoy.net.api.interactivity.ActionReqVO;
import ai.enjoy.net.api.interactivity.InteractivityTypeEnum;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageConverter {
    public static final String LOCAL_MESSAGE_ID_PREFIX = "local_";

    /**
     * Prefix for ids of messages built locally before the server assigns one; the assemble methods
     * append more text after it, so interactivity ids read `temp__inte_` followed by a UUID and
     * loading ids `temp__lod_` followed by a UUID.
     */
    public static final String TEMP_MESSAGE_ID_PREFIX = "temp_";

    /**
     * Matched against the text form of the server role in `convertMessageBaseInfo`; a role equal
     * to neither constant leaves direction untouched at that step.
     */
    private static final String MESSAGE_ROLE_ASSISTANT = "ASSISTANT";
    private static final String MESSAGE_ROLE_USER = "USER";

    /**
     * Looks a string up by resource name at runtime instead of by generated id. Any null or empty
     * input, missing resources or package name, or failure during the lookup gives an empty string
     * rather than null.
     */
    private static String getString(Context context, String resourceName, Object... formatArgs) {
        if (context == null || TextUtils.isEmpty(resourceName)) {
            return "";
        }
        try {
            Resources resources = context.getResources();
            if (resources == null) return "";
            String packageName = context.getPackageName();
            if (TextUtils.isEmpty(packageName))
                return "";
            // `getIdentifier` returns 0 when no string of that name exists in the package, so an
            // unknown name falls through to the empty result.
            int resId = resources.getIdentifier(resourceName, "string", packageName);
            if (resId != 0)
                return context.getString(resId, formatArgs);
        } catch (Resources.NotFoundException ignore) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Formats a string resource by id; a null context or an id of 0 short-circuits to an empty
     * string.
     */
    private static String getString(Context context, int resId, Object... formatArgs) {
        if (context == null || resId == 0)
            return "";
        try {
            return context.getString(resId, formatArgs);
        } catch (Resources.NotFoundException ignore) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the localized line shown once an interaction finishes, by filling the template for
     * the given type with sender, partner and gift names. Returns an empty string for a null
     * context, type or sender name, and for any type not handled in the switch; callers treat
     * empty as "no title".
     */
    public static String getInteractiveShowTitleWithFinish(Context context, ChatInteractiveType interactivityType, String senderName, String inviteName, String giftName) {
        if (context == null || interactivityType == null || senderName == null) {
            return "";
        }
        // The partner defaults to the logged-in user's given name when no invite name is passed,
        // then to the literal "you"; for example, a null invite name with given name "Ann" makes
        // Ann the partner.
        String user = LoginManager.getInstance(EnjoyApplication.getAppInstance()).getGivenName();
        String partnerName = inviteName != null ? inviteName : user;
        if (partnerName == null) {
            partnerName = "you";
        }
        if (giftName == null) {
            giftName = "gift";
        }
        // Each case fixes both the template and the order of names in it, so the same template can
        // read with the roles swapped depending on the case.
        switch (interactivityType) {
            case ROLL_EYES:
                return getString(context, R.string.rolleye_finish_txt);
            case HUG:
                return getString(context, R.string.finish_hug_tip, senderName, partnerName);
            case KISS:
                return getString(context, R.string.finish_kiss_tip, senderName, partnerName);
            case SECRET_HANDSHAKE:
                return getString(context, R.string.finish_secret_handshake_tip, senderName, partnerName);
            case HOLD_HANDS:
                return getString(context, R.string.finish_hold_hand_tip, senderName, partnerName);
            case SEX:
                return getString(context, R.string.finish_make_out_tip, senderName, partnerName);
            case PHOTO:
                return getString(context, R.string.finish_photo_album_tip, senderName, partnerName);
            case FIRST_KISS:
                return getString(context, R.string.finish_first_kiss_tip, senderName, partnerName);
            case LONG_HUG:
                return getString(context, R.string.finish_long_hug_tip, senderName, partnerName);
            case CROSS_LINE:
                return getString(context, R.string.finish_cross_line_tip, senderName, partnerName);
            case CONFESSION:
                return getString(context, R.string.finish_partner_tip, senderName, partnerName);
            case PINKY_PACT:
                return getString(context, R.string.finish_pinky_pact_tip, senderName, partnerName);
            case LIVE_TOGETHER:
                return getString(context, R.string.finish_move_in_tip, senderName, partnerName);
            case DATE:
                return getString(context, R.string.finish_dating_tip, senderName, partnerName);
            case CELEBRATE_CHILD:
                return getString(context, R.string.finish_adopt_child_tip, senderName, partnerName);
            // Four consumable kinds share one template and differ only in the type value.
            case COFFEE:
            case COCKTAIL:
            case FOOD:
            case CONSUME_ITEMS:
                return getString(context, R.string.finish_cafe_bar_tip, senderName, partnerName);
            // Partner is passed before sender here, the reverse of the GIFT case below, so the
            // same template names the giver and receiver the other way round.
            case SEND_GIFT:
                return getString(context, R.string.finish_give_gift_with_name_tip, partnerName, senderName, giftName);
            case GIFTED_PHOTO:
                return getString(context, R.string.finish_give_gift_photo_tip, senderName, partnerName);
            // `RESIVE_GIFT` and `GIFT` pass sender first, then partner, then gift name, which
            // defaults to "gift" when none was given.
            case RESIVE_GIFT:
            case GIFT:
                return getString(context, R.string.finish_give_gift_with_name_tip, senderName, partnerName, giftName);
            case DECORATE_ITEMS:
                return getString(context, R.string.finish_give_gift_with_name_tip, partnerName, senderName, giftName);
            case BACK_FRIEND:
                return getString(context, R.string.finish_befriend_tip, senderName, partnerName);
            case BREAK_UP:
                return getString(context, R.string.finish_breakup_tip, senderName, partnerName);
            // The partner name is supplied twice, as the first and third template arguments,
            // around the sender.
            case INVITE:
                return getString(context, R.string.finish_invite_tip, partnerName, senderName, partnerName);
            case VISIT:
                return getString(context, R.string.finish_visit_tip, senderName, partnerName);
            case BREAK_ICE:
                return getString(context, R.string.finish_break_ice, partnerName, senderName);
            case LONG_PRESS_HEAD:
                // The sender name is supplied twice, after the partner.
                return getString(context, R.string.surprise_me, partnerName, senderName, senderName);
            case BE_SEEN:
                return getString(context, R.string.saw_irl, senderName, partnerName);
            case MYSTERY_IMAGE:
                return getString(context, R.string.finish_box_image_receive, senderName, partnerName);
            case SEND_IMAGE:
                // Built with `String.format` rather than a resource, so this line stays English in
                // every locale; sender "Mia" and partner "Ann" give "At this point, Mia shares an
                // image with Ann.".
                return String.format("At this point, %s shares an image with %s.", senderName, partnerName);
            case MARRY:
                return getString(context, R.string.finish_marry_tip, senderName, partnerName);
            case TAKE_VOW:
                return getString(context, R.string.finish_take_vow_tip, senderName, partnerName);
            case FOREVER_SHIP:
                return getString(context, R.string.finish_everbind_tip, senderName, partnerName);
            case CAPTURE_MOMENT:
                return getString(context, R.string.capture_moment_message);
            // The only handled case that fills its template with the partner alone.
            case COPARENT:
                return getString(context, R.string.finish_coparent_tip, partnerName);
            // Fills its template with the sender alone.
            case BABY_FEED:
                return getString(context, R.string.finish_baby_feed, senderName);
            case BABY_PAT:
                return getString(context, R.string.finish_baby_pat, senderName, partnerName);
            case BABY_EXERCISE:
                return getString(context, R.string.finish_baby_exercise, senderName, partnerName);
            case BABY_RELAX:
                return getString(context, R.string.finish_baby_relax, senderName, partnerName);
            case BABY_SOCIALIZE:
                return getString(context, R.string.finish_baby_socialize, senderName, partnerName);
            case BABY_TEACH:
                return getString(context, R.string.finish_baby_teach, senderName, partnerName);
        }
        return "";
    }

    /**
     * Shortcut with no invite name and no gift name, so the partner falls back to the logged-in
     * user and the gift to "gift".
     */
    public static String getInteractiveShowTitleWithFinish(Context context, ChatInteractiveType interactivityType, String senderName) {
        return getInteractiveShowTitleWithFinish(context, interactivityType, senderName, null, null);
    }

    /**
     * Shortcut that passes an invite name but no gift name.
     */
    public static String getInteractiveShowTitleWithFinish(Context context, ChatInteractiveType interactivityType, String senderName, String inviteUserName) {
        return getInteractiveShowTitleWithFinish(context, interactivityType, senderName, inviteUserName, null);
    }

    /**
     * Returns the localized tip for a baby reaching a growth stage. A null context or stage gives
     * null, while a stage not in the switch gives an empty string, so callers must check for both;
     * a null baby name is filled in as an empty name.
     */
    public static String getBabyGrowthChangeMessageTips(Context context, CompanionGrowthStageEnum stageEnum, String babyName) {
        if (context == null || stageEnum == null) {
            return null;
        }
        if (babyName == null) {
            babyName = "";
        }
        switch (stageEnum) {
            case INFANT:
                return getString(context, R.string.baby_infant_growth_msg_tip, babyName);
            case TODDLER:
                return getString(context, R.string.baby_toddler_growth_msg_tip, babyName);
            case KID:
                return getString(context, R.string.baby_kid_growth_msg_tip, babyName);
            case TWEEN:
                return getString(context, R.string.baby_tween_growth_msg_tip, babyName);
            case TEEN:
                return getString(context, R.string.baby_teen_growth_msg_tip, babyName);
            case ADULT:
                return getString(context, R.string.baby_adult_growth_msg_tip, babyName);
        }
        return "";
    }

    /**
     * 转换VO列表到消息实体
     *
     * @param messageVOs VO列表
     * @return 消息实体列表
     */
    public static List<ChatMessage> convertMessageVOList(List<ConversationRespVO> messageVOs, ChatMessagesContract.ChatUserNameGetter userNameGetter) {
        // The result is never null: a null input gives an empty list, and entries that convert to
        // null are skipped, so the output can be shorter than the input.
        List<ChatMessage> messages = new ArrayList<>();
        if (messageVOs == null) {
            return messages;
        }
        for (ConversationRespVO vo : messageVOs) {
            // The companion's display name is resolved for each item from its companion user id,
            // and is empty when no getter is supplied.
            ChatMessage message = convertMessageVO(vo, userNameGetter == null ? "" : userNameGetter.getUserName(vo.getCompanionUserId()));
            if (message != null) {
                // Reply information is copied only when the payload names a replied user; the
                // replied user's name is set only when a name getter is available.
                if (vo.getRepliedUserId() != null) {
                    message.setRepliedUserId(vo.getRepliedUserId());
                    if (userNameGetter != null) {
                        message.setRepliedUserName(userNameGetter.getUserName(vo.getRepliedUserId()));
                    }
                }
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * 转换历史消息VO到消息实体
     *
     * @param messageVO 历史消息VO
     * @return 消息实体
     */
    public static ChatMessage convertMessageVO(ConversationRespVO messageVO, String companionUserName) {
        // Dispatch order matters: the play-story check comes before the type check, so play-story
        // payloads convert even when they carry no type, while any other payload without a type
        // gives null.
        if (messageVO == null) {
            return null;
        }
        if (isPlayStoryMessage(messageVO)) {
            return convertPlayStoryMessageVO(messageVO, companionUserName);
        }
        if (messageVO.getType() == null) {
            return null;
        }
        // Raw business tags are converted once here to typed values so the TEXT branch can check
        // for an action tag.
        Set<ConversationBizTagsEnum> bizTags = ConversationBizTagsEnum.Companion.toTypedBizTags(messageVO.getBizTags());
        MessageType type = MessageType.fromServerKey(messageVO.getType().toString());
        switch (type) {
            case TEXT:
                // Within TEXT, an action business tag takes priority over the SYSTEM role, and
                // plain text is the fallback.
                if (ConversationBizTagsEnum.Companion.containsActionBizTagTyped(bizTags)) {
                    return convertActionMessageVO(messageVO, type);
                }
                if (ChatRoleEnum.SYSTEM.equals(messageVO.getRole())) {
                    return convertSystemMessageVO(messageVO);
                }
                return convertTextMessageVO(messageVO);
            case TEXT_NARRATION:
                return convertTextNarrationMessageVO(messageVO);
            case INTERACTIVITY:
                // An interactivity payload that carries a file URL is shown as an image, except
                // system mystery-box messages, which stay interactivity messages even with a URL.
                if (!isMysteryBoxSystemMessage(messageVO) && messageVO.getFileUrl() != null && !messageVO.getFileUrl().isEmpty()) {
                    return convertImageMessageVO(messageVO);
                } else {
                    return convertInteractivityMessageVO(messageVO, companionUserName);
                }
            case IMAGE:
                return convertImageMessageVO(messageVO);
            case AUDIO:
                return convertAudioMessageVO(messageVO);
            // Types with no case here make the method return null, and the list converter then
            // drops them.
            default:
                break;
        }
        return null;
    }

    /**
     * True only when the role is SYSTEM and the interactivity type is the mystery-box image.
     */
    private static boolean isMysteryBoxSystemMessage(ConversationRespVO messageVO) {
        return ChatRoleEnum.SYSTEM.equals(messageVO.getRole())
                && InteractivityTypeEnum.MYSTERY_BOX_IMAGE.equals(messageVO.getInteractivityType());
    }

    /**
     * Decided by interactivity type alone, independent of the message type.
     */
    private static boolean isPlayStoryMessage(ConversationRespVO messageVO) {
        return InteractivityTypeEnum.PLAY_STORY.equals(messageVO.getInteractivityType());
    }

    /**
     * 转换文本消息VO到文本消息实体
     *
     * @param messageVO 文本消息VO
     * @return 文本消息实体
     */
    public static TextMessage convertTextMessageVO(ConversationRespVO messageVO) {
        // Base fields come from `convertMessageBaseInfo`; only the text content is added on top.
        TextMessage textMessage = convertMessageBaseInfo(new TextMessage(), messageVO);
        textMessage.setContent(messageVO.getContent());
        return textMessage;
    }

    /**
     * Maps the file URL to the playback URL and the file path to the cache key; duration is set
     * only when present, so the entity keeps its own default otherwise.
     */
    public static AudioMessage convertAudioMessageVO(ConversationRespVO messageVO) {
        AudioMessage audioMessage = convertMessageBaseInfo(new AudioMessage(), messageVO);
        audioMessage.setAudioUrl(messageVO.getFileUrl());
        audioMessage.setCacheKey(messageVO.getFilePath());
        audioMessage.setContent(messageVO.getContent());
        if (messageVO.getFileDuration() != null) {
            audioMessage.setAudioDuration(messageVO.getFileDuration());
        }
        return audioMessage;
    }

    /**
     * 转换互动消息VO到互动消息实体
     *
     * @param messageVO 互动消息VO
     * @return 互动消息实体
     */

    public static InteractivityMessage convertInteractivityMessageVO(ConversationRespVO messageVO, String senderName) {
        // The server's interactivity type is converted first, then passed through `adjustType`
        // together with the sender id, so the type finally shown can depend on who sent it.
        InteractivityMessage interactivityMessage = convertMessageBaseInfo(new InteractivityMessage(), messageVO);
        interactivityMessage.setCompanionUserId(messageVO.getCompanionUserId());
        if (messageVO.getInteractivityType() != null) {
            interactivityMessage.setInteractiveType(ChatInteractiveType.fromServerKey(messageVO.getInteractivityType().toString()));
        }
        interactivityMessage.setInteractiveType(ChatInteractiveType.adjustType(interactivityMessage.getInteractiveType(), String.valueOf(messageVO.getUserId())));
        String giftName = null;
        // An optional gift name is read from custom parameters under `itemsName`, and any non-null
        // value is turned into text.
        if (messageVO.getCustomParams() != null && !messageVO.getCustomParams().isEmpty()) {
            Object nameValue = messageVO.getCustomParams().get("itemsName");
            if (nameValue != null) {
                giftName = String.valueOf(nameValue);
            }
        }
        // The companion name passed in by the caller fills the sender slot of the template, and
        // the partner falls back to the logged-in user.
        String showTitle = getInteractiveShowTitleWithFinish(EnjoyApplication.getAppInstance().getApplicationContext(), interactivityMessage.getInteractiveType(), senderName,
                null, giftName);
        // When no template applies (an empty title), the server's own content is shown instead.
        interactivityMessage.setContent(TextUtils.isEmpty(showTitle) ? messageVO.getContent() : showTitle);
        return interactivityMessage;
    }

    /**
     * Builds the play-story card from the base fields, fixing the type to PLAY_STORY with the
     * finish state off and step matching on, and taking the story id from custom parameters.
     */
    public static ActionableMessage convertPlayStoryMessageVO(ConversationRespVO messageVO, String senderName) {
        ActionableMessage actionableMessage = convertMessageBaseInfo(new ActionableMessage(), messageVO);
        actionableMessage.content = messageVO.getContent();
        actionableMessage.interactivityType = ChatInteractiveType.PLAY_STORY;
        actionableMessage.isFinishActive = false;
        actionableMessage.chatRole = messageVO.getRole();
        actionableMessage.companionUserId = messageVO.getCompanionUserId();
        actionableMessage.companionUserName = senderName;
        actionableMessage.stepMatch = true;
        actionableMessage.storyId = extractStoryId(messageVO.getCustomParams());
        return actionableMessage;
    }

    /**
     * Gives null when there are no custom parameters or when `storyId` is absent or not numeric.
     */
    private static Integer extractStoryId(Map<String, ?> customParams) {
        if (customParams == null || customParams.isEmpty()) {
            return null;
        }
        Object value = customParams.get("storyId");
        return valueAsInteger(value);
    }

    /**
     * Numbers are cut to int and numeric strings parsed; for example, 12 and "12" give 12, 12.7
     * gives 12, and "12a" gives null instead of throwing.
     */
    private static Integer valueAsInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.valueOf((String) value);
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * 转换图片消息VO到图片消息实体
     *
     * @param messageVO 图片消息VO
     * @return 图片消息实体
     */
    public static ImageMessage convertImageMessageVO(ConversationRespVO messageVO) {
        // Only a direction still null after the base conversion is defaulted to SENT; directions
        // already derived there are kept.
        ImageMessage imageMessage = convertMessageBaseInfo(new ImageMessage(), messageVO);
        if (imageMessage.getDirection() == null) {
            imageMessage.setDirection(MessageDirection.SENT);
        }
        // The remote URL is used for display, and the server's file path doubles as the cache key.
        imageMessage.setImageUrl(messageVO.getFileUrl());
        imageMessage.setCacheKey(messageVO.getFilePath());
        return imageMessage;
    }

    /**
     * 转换系统消息VO到系统消息实体
     *
     * @param messageVO 系统消息VO
     * @return 系统消息实体
     */
    public static SystemMessage convertSystemMessageVO(ConversationRespVO messageVO) {
        // Same steps as the text converter, but it yields a system entity so the UI can style it
        // differently.
        SystemMessage systemMessage = convertMessageBaseInfo(new SystemMessage(), messageVO);
        systemMessage.setContent(messageVO.getContent());
        return systemMessage;
    }

    /**
     * 转换动作消息VO到动作消息实体
     *
     * @param messageVO 动作消息VO
     * @return 动作消息实体
     */
    public static ActionMessage convertActionMessageVO(ConversationRespVO messageVO, MessageType type) {
        // The entity is built from the server content and the companion id, then the shared base
        // fields are applied on top.
        ActionMessage actionMessage = convertMessageBaseInfo(new ActionMessage(messageVO.getContent(), messageVO.getCompanionUserId()), messageVO);
        // Direction is filled in only if the base conversion left it null: SENT when the sender id
        // equals the logged-in user's id, RECEIVED otherwise.
        if (actionMessage.getDirection() == null) {
            if(actionMessage.getSenderId().equals(String.valueOf(LoginManager.getInstance().getUserId()))){
                actionMessage.setDirection(MessageDirection.SENT);
            } else {
                actionMessage.setDirection(MessageDirection.RECEIVED);
            }
        }
        return actionMessage;
    }

    /**
     * 转换文本旁白消息VO到文本旁白消息实体
     *
     * @param messageVO 文本旁白消息VO
     * @return 文本旁白消息实体
     */
    public static TextNarrationMessage convertTextNarrationMessageVO(ConversationRespVO messageVO) {
        // Copies only content beyond the base fields.
        TextNarrationMessage textNarrationMessage = convertMessageBaseInfo(new TextNarrationMessage(), messageVO);
        textNarrationMessage.setContent(messageVO.getContent());
        return textNarrationMessage;
    }

    /**
     * 转换消息VO基类信息
     *
     * @param message 消息实体（子类实例）
     * @param messageVO 历史消息VO
     * @param <T> 消息实体类型（必须继承ChatMessage）
     * @return 转换基类信息后的消息实体
     */
    private static <T extends ChatMessage> T convertMessageBaseInfo(T message, ConversationRespVO messageVO) {
        // Copies the fields shared by every kind and returns the same instance it was given, so
        // callers can build and convert in one expression. A null payload leaves the entity
        // untouched.
        if (message == null) {
            return null;
        }
        if (messageVO != null) {
            message.setId(String.valueOf(messageVO.getId()));
            // A missing content index becomes 0, which keeps index-based ordering working for
            // payloads without one.
            message.setContentIndex(messageVO.getContentIndex() == null ? 0 : messageVO.getContentIndex());
            message.setSessionId(messageVO.getSessionId());
            message.setConversationId(assembleConversationId(messageVO));
            message.setSenderId(String.valueOf(messageVO.getUserId()));
            message.setSenderName(messageVO.getUserName());
            message.setRole(messageVO.getRole());
            // The timestamp is set only when the server sent an add time, so the entity otherwise
            // keeps its own default.
            if (messageVO.getAddTime() != null) {
                message.setTimestamp(messageVO.getAddTime().getTime());
            }
            // First pass: the ASSISTANT role means RECEIVED and the USER role means SENT; other
            // roles leave direction as it was.
            if (messageVO.getRole() != null) {
                if (MESSAGE_ROLE_ASSISTANT.equals(messageVO.getRole().toString())) {
                    message.setDirection(MessageDirection.RECEIVED);
                } else if (MESSAGE_ROLE_USER.equals(messageVO.getRole().toString())) {
                    message.setDirection(MessageDirection.SENT);
                }
            }
            // Second pass, driven by the sender: a message whose sender is the logged-in user is
            // always SENT, and a SENT message from anyone else is flipped to RECEIVED. For
            // example, with logged-in id 7, a USER-role message from 42 ends up RECEIVED.
            if (message.getSenderId().equals(String.valueOf(LoginManager.getInstance().getUserId()))) {
                if (!MessageDirection.SENT.equals(message.getDirection())) {
                    message.setDirection(MessageDirection.SENT);
                }
            } else {
                if (MessageDirection.SENT.equals(message.getDirection())) {
                    message.setDirection(MessageDirection.RECEIVED);
                }
            }
            // The submit id is copied as text only when present, so the field stays unset
            // otherwise.
            if (messageVO.getUserSubmitId() != null) {
                message.setSubmitId(String.valueOf(messageVO.getUserSubmitId()));
            }
            // Null flags from the server count as false.
            message.setUseRollsEye(messageVO.getUseRollsEye() != null && messageVO.getUseRollsEye());
            message.setUseNoResponse(messageVO.getUseNoResponse() != null && messageVO.getUseNoResponse());
            message.setNonActiveMilliseconds(messageVO.getNonActiveMilliseconds());
            message.setLocationOpening(messageVO.getLocationOpening());
            message.setToastMessage(messageVO.getToastMessage());
            // Tags are replaced only when the payload has some, so an empty tag list leaves the
            // entity's default in place.
            if (messageVO.getBizTags() != null && !messageVO.getBizTags().isEmpty()) {
                message.setBizTags(ConversationBizTagsEnum.Companion.toTypedBizTags(messageVO.getBizTags()));
            }
        }
        return message;
    }

    /**
     * Builds a one-to-one conversation id from the logged-in user and the companion, using 0 when
     * nobody is logged in; user 7 with companion "42" gives "chat_7_42".
     */
    public static String assembleConversationId(String companionUserId) {
        Long userId = LoginManager.getInstance(EnjoyApplication.getAppInstance()).getUserId();
        return String.format(Locale.US, "chat_%d_%s", userId == null ? 0 : userId, companionUserId);
    }

    /**
     * Group conversations are keyed only by group id, for example "group_5", whoever is logged in.
     */
    public static String assembleGroupConversationId(Long groupId) {
        return String.format("group_%s", String.valueOf(groupId));
    }

    /**
     * A group id wins over everything else. Otherwise the id always starts with the logged-in
     * user, and the second part is the companion for the user's own messages and the sender for
     * anyone else's.
     */
    public static String assembleConversationId(ConversationRespVO messageVO) {
        if (messageVO.getGroupId() != null) {
            return String.format("group_%s", String.valueOf(messageVO.getGroupId()));
        } else {
            Long userId = LoginManager.getInstance(EnjoyApplication.getAppInstance()).getUserId();
            if (userId == null) {
                userId = 0L;
            }
            // This makes both sides of one chat share a key: with logged-in user 7, a message from
            // 42 gives "chat_7_42", and the user's own message with companion 42 gives "chat_7_42"
            // as well.
            if (userId.equals(messageVO.getUserId()) && messageVO.getCompanionUserId() != null) {
                return String.format(Locale.US, "chat_%d_%d", userId, messageVO.getCompanionUserId());
            }
            return String.format(Locale.US, "chat_%d_%d", userId, messageVO.getUserId());
        }
    }

    /**
     * Chooses the group form whenever a group id is given, and otherwise the one-to-one form for
     * the companion.
     */
    public static String assembleCompatConversationId(Long companionUserId, Long groupId) {
        if (groupId != null) {
            return assembleGroupConversationId(groupId);
        } else {
            return assembleConversationId(String.valueOf(companionUserId));
        }
    }

    /**
     * Only text and voice requests become local messages; any other request type gives null.
     */
    public static ChatMessage convertMessageRequest(ConversationReqVO reqVO, String companionUserId) {
        switch (reqVO.getType()) {
            case text_message:
                return convertTextMessageRequest(reqVO, companionUserId);
            case voice:
                return convertAudioMessageRequest(reqVO, companionUserId);
        }
        return null;
    }

    /**
     * Builds the optimistic text message from the request base info and copies the request text.
     */
    public static TextMessage convertTextMessageRequest(ConversationReqVO reqVO, String companionUserId) {
        TextMessage textMessage = convertMessageRequestBaseInfo(new TextMessage(), reqVO, companionUserId);
        textMessage.setContent(reqVO.getContent());
        return textMessage;
    }

    /**
     * The local file path is used as the cache key, so the recording can play before any server
     * URL exists.
     */
    public static AudioMessage convertAudioMessageRequest(ConversationReqVO reqVO, String companionUserId) {
        AudioMessage audioMessage = convertMessageRequestBaseInfo(new AudioMessage(), reqVO, companionUserId);
        audioMessage.setContent(reqVO.getContent());
        audioMessage.setCacheKey(reqVO.getFilePath());
        audioMessage.setAudioDuration(reqVO.getFileDuration());
        return audioMessage;
    }

    /**
     * Fills the shared fields of an optimistic outgoing message: a fresh `temp_` id, conversation
     * id chosen by group or companion, the logged-in user as sender, the current time, and SENT.
     */
    private static <T extends ChatMessage> T convertMessageRequestBaseInfo(T message, ConversationReqVO reqVO, String companionUserId) {
        if (message == null) {
            return null;
        }
        message.setId(TEMP_MESSAGE_ID_PREFIX + UUID.randomUUID().toString());
        message.setSessionId(reqVO.getConversationSessionId());

        if (reqVO.getGroupId() == null) {
            message.setConversationId(assembleConversationId(companionUserId));
        } else {
            message.setConversationId(assembleGroupConversationId(reqVO.getGroupId()));
        }
        message.setSenderId(String.valueOf(LoginManager.getInstance().getUserId()));
        message.setSenderName(LoginManager.getInstance().getGivenName());
        message.setTimestamp(System.currentTimeMillis());
        message.setDirection(MessageDirection.SENT);
        // Plain sends are tagged `normal` through an immutable `Set.of`, so the set on this
        // message cannot be changed in place later.
        message.setBizTags(Set.of(ConversationBizTagsEnum.normal));
        return message;
    }

    /**
     * Splits a custom action string into ordered local messages: text outside brackets becomes
     * text messages, and each bracketed part becomes a system message prefixed with the user's
     * given name. Null or blank input gives an empty list.
     */
    public static List<ChatMessage> convertActionMessageRequest(ActionReqVO reqVO, String companionUserId) {
        List<ChatMessage> messages = new ArrayList<>();
        if (reqVO == null) {
            return messages;
        }
        String content = reqVO.getCustomAction();
        if (content == null || content.trim().isEmpty()) {
            return messages;
        }
        // `contentIndex` counts only the messages actually emitted, so indexes stay consecutive
        // when empty pieces are skipped.
        Matcher matcher = ACTION_PATTERN.matcher(content);
        int start = 0;
        int contentIndex = 0;
        while (matcher.find()) {
            // The text between the previous match and this one is trimmed. For "hi (waves) bye"
            // with given name "Ann", the result is text "hi" at 0, system "Ann waves" at 1, and
            // text "bye" at 2.
            String textPart = content.substring(start, matcher.start()).trim();
            if (!textPart.isEmpty()) {
                TextMessage textMessage = convertActionMessageRequestBaseInfo(new TextMessage(), reqVO, companionUserId);
                textMessage.setId(TEMP_MESSAGE_ID_PREFIX + UUID.randomUUID().toString());
                textMessage.setContentIndex(contentIndex);
                textMessage.setContent(textPart);
                messages.add(textMessage);
                contentIndex++;
            }
            String actionContent = matcher.group(1);
            // A bracket holding only spaces, such as "( )", matches the pattern but is dropped
            // here; because `start` still moves past it, its brackets do not reappear in any text
            // message.
            if (actionContent != null && !actionContent.trim().isEmpty()) {
                // With no given name the action starts with a single space before the trimmed
                // text, since an empty name is joined in.
                actionContent = (LoginManager.getInstance().getGivenName() == null ? "" : LoginManager.getInstance().getGivenName()) + " " + actionContent.trim();
                SystemMessage systemMessage = convertActionMessageRequestBaseInfo(new SystemMessage(), reqVO, companionUserId);
                systemMessage.setId(TEMP_MESSAGE_ID_PREFIX + UUID.randomUUID().toString());
                systemMessage.setContentIndex(contentIndex);
                systemMessage.setContent(actionContent);
                messages.add(systemMessage);
                contentIndex++;
            }
            // Moving `start` to the match end keeps each bracket and its content out of the
            // surrounding text pieces.
            start = matcher.end();
        }
        // Whatever follows the last bracket, or the whole string when nothing matched, becomes a
        // final text message.
        String remainText = content.substring(start).trim();
        if (!remainText.isEmpty()) {
            TextMessage textMessage = convertActionMessageRequestBaseInfo(new TextMessage(), reqVO, companionUserId);
            textMessage.setId(TEMP_MESSAGE_ID_PREFIX + UUID.randomUUID().toString());
            textMessage.setContentIndex(contentIndex);
            textMessage.setContent(remainText);
            messages.add(textMessage);
        }
        return messages;
    }
    /**
     * Same shared fields as the plain request builder but without setting business tags; callers
     * then replace the id with a fresh `temp_` id of their own.
     */
    private static <T extends ChatMessage> T convertActionMessageRequestBaseInfo(T message, ActionReqVO reqVO, String companionUserId) {
        if (message == null) {
            return null;
        }
        message.setId(TEMP_MESSAGE_ID_PREFIX + UUID.randomUUID().toString());
        message.setSessionId(reqVO.getConversationSessionId());

        if (reqVO.getGroupId() == null) {
            message.setConversationId(assembleConversationId(companionUserId));
        } else {
            message.setConversationId(assembleGroupConversationId(reqVO.getGroupId()));
        }
        message.setSenderId(String.valueOf(LoginManager.getInstance().getUserId()));
        message.setSenderName(LoginManager.getInstance().getGivenName());
        message.setTimestamp(System.currentTimeMillis());
        message.setDirection(MessageDirection.SENT);
        return message;
    }
    // Text inside half-width or full-width parentheses is an action
    private static final Pattern ACTION_PATTERN = Pattern.compile("[(（]([^)）]+)[)）]");
    /**
     * Holds the same expression text as `ACTION_PATTERN`.
     */
    private static final String PATTERN = "[(（]([^)）]+)[)）]";

    /**
     * Only image sharing turns into a local message; other interactivity types give null.
     */
    public static ChatMessage convertInteractivityRequest(UserStartInteractivityReqVO reqVO, String companionUserId) {
        switch (reqVO.getInteractivityType()) {
            case SHARE_IMAGE:
                return convertImageInteractivityRequest(reqVO, companionUserId);
        }
        return null;
    }

    /**
     * The local image path becomes the cache key so the picture can show before upload finishes;
     * no image URL is set here.
     */
    public static ImageMessage convertImageInteractivityRequest(UserStartInteractivityReqVO reqVO, String companionUserId) {
        ImageMessage imageMessage = convertInteractivityRequestBaseInfo(new ImageMessage(), reqVO, companionUserId);
        imageMessage.setCacheKey(reqVO.getImagePath());
        return imageMessage;
    }

    /**
     * Same shared fields as the other request builders, taking the session and group from the
     * interactivity request.
     */
    private static <T extends ChatMessage> T convertInteractivityRequestBaseInfo(T message, UserStartInteractivityReqVO reqVO, String companionUserId) {
        if (message == null) {
            return null;
        }
        message.setId(TEMP_MESSAGE_ID_PREFIX + UUID.randomUUID().toString());
        message.setSessionId(reqVO.getConversationSessionId());

        if (reqVO.getGroupId() == null) {
            message.setConversationId(assembleConversationId(companionUserId));
        } else {
            message.setConversationId(assembleGroupConversationId(reqVO.getGroupId()));
        }
        message.setSenderId(String.valueOf(LoginManager.getInstance().getUserId()));
        message.setSenderName(LoginManager.getInstance().getGivenName());
        message.setTimestamp(System.currentTimeMillis());
        message.setDirection(MessageDirection.SENT);
        return message;
    }

    /**
     * Builds a local interactivity message for display right away. The sender id and name fall
     * back to the logged-in user when empty, and the `senderName` argument feeds only the finish
     * text.
     */
    public static InteractivityMessage assembleInteractivityMessage(String sessionId, String conversationID, String companionUserId, String senderName, ChatInteractiveType interactiveType, String giftName, String userId, String userName) {
        InteractivityMessage interactivityMessage = new InteractivityMessage();
        interactivityMessage.setId(TEMP_MESSAGE_ID_PREFIX + "_inte_" + UUID.randomUUID().toString());
        interactivityMessage.setContentIndex(0);
        interactivityMessage.setSessionId(sessionId);

        interactivityMessage.setConversationId(conversationID);
        interactivityMessage.setSenderId(TextUtils.isEmpty(userId) ? String.valueOf(LoginManager.getInstance().getUserId()) : userId);
        interactivityMessage.setSenderName(TextUtils.isEmpty(userName) ? LoginManager.getInstance().getGivenName() : userName);
        // A companion id that is not a valid long is logged and left unset instead of failing the
        // whole message.
        try {
            interactivityMessage.setCompanionUserId(Long.parseLong(companionUserId));
        } catch (Exception e) {
            XLog.tag("MessageConverter").e("assembleInteractivityMessage: ", e);
        }
        interactivityMessage.setTimestamp(System.currentTimeMillis());
        interactivityMessage.setDirection(MessageDirection.SENT);
        // Type adjustment uses the final sender id, including the logged-in fallback, so it must
        // come after `setSenderId`.
        interactivityMessage.setInteractiveType(ChatInteractiveType.adjustType(interactiveType, String.valueOf(interactivityMessage.getSenderId())));
        String finishTxt = MessageConverter.getInteractiveShowTitleWithFinish(EnjoyApplication.getAppInstance().getApplicationContext(), interactivityMessage.getInteractiveType(), senderName, null, giftName);
        // An empty string is stored instead of a null title when no template applies.
        interactivityMessage.setContent(TextUtils.isEmpty(finishTxt) ? "" : finishTxt);
        return interactivityMessage;
    }

    /**
     * A RECEIVED loading placeholder shows the given sender; any other direction, null included,
     * shows the logged-in user's id and given name instead. The content index is fixed at 0 and
     * the session id is set after construction.
     */
    public static LoadingMessage assembleLoadingMessage(String sessionId, String conversationId, String senderId, String senderName, MessageDirection direction) {
        LoadingMessage loadingMessage = new LoadingMessage(TEMP_MESSAGE_ID_PREFIX + "_lod_" + UUID.randomUUID().toString(),
                0,
                conversationId,
                MessageDirection.RECEIVED.equals(direction) ? senderId : String.valueOf(LoginManager.getInstance().getUserId()),
                MessageDirection.RECEIVED.equals(direction) ? senderName : LoginManager.getInstance().getGivenName(),
                direction);
        loadingMessage.setSessionId(sessionId);
        return loadingMessage;
    }
}
