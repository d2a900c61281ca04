/*
 * Keeps the message list for one chat screen and makes the server calls that screen needs. Each
 * network method goes through RetrofitAPIManager with a CommonCallback built around the caller's
 * callback. Server conversation lists are turned into ChatMessage objects by MessageConverter,
 * which uses a shared user-name getter. Results go back through the callback and are never stored
 * here; callers push them in with setMessages, addMessage or insertHistoryMessages. Writers hold
 * writeLock and mostly swap in a fresh CopyOnWriteArrayList, while readers take the volatile
 * reference once and read it without locking.
 */
package ai.enjoy.business.chat.widget;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.adapter.MessageConverter;
import ai.enjoy.business.chat.groupchat.GroupChatInfoProvider;
import ai.enjoy.business.chat.setscene.SetSceneHelper;
import ai.enjoy.business.chat.vo.ActionableMessage;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.vo.MessageDirection;
import ai.enjoy.business.chat.vo.MessageType;
import ai.enjoy.business.chat.vo.MoodType;
import ai.enjoy.business.event.CharacterCardInfoChangeEventResolver;
import ai.enjoy.business.event.ChatRealityLiveEventResolver;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.VoidCallback;
import ai.enjoy.net.api.conversation.ConversationReqVO;
import ai.enjoy.net.api.conversation.ConversationRespVO;
import ai.enjoy.net.api.conversation.ConversationTopicReqVO;
import ai.enjoy.net.api.conversation.GroupConversationQueryReqVO;
import ai.enjoy.net.api.conversation.GroupConversationQueryRespVO;
import ai.enjoy.net.api.conversation.OneMoreActionReqVO;
import ai.enjoy.net.api.conversation.SubmitRefreshConversationReqVO;
import ai.enjoy.net.api.conversation.SubmitRefreshConversationRespVO;
import ai.enjoy.net.api.conversation.SuggestRefreshConversationReqVO;
import ai.enjoy.net.api.conversation.SuggestRefreshConversationRespVO;
import ai.enjoy.net.api.conversation.UserStartInteractivityReqVO;
import ai.enjoy.net.api.conversation.UserStartInteractivityRespVO;
import ai.enjoy.net.api.cultivation.LiveTogetherEnum;
import ai.enjoy.net.api.cultivation.MysteryBoxConfirmReqVO;
import ai.enjoy.net.api.cultivation.UGCApiService;
import ai.enjoy.net.api.interactivity.ActionReqVO;
import ai.enjoy.net.api.interactivity.CompleteInteractivityRespVO;
import ai.enjoy.net.api.interactivity.InitExchangeReqVO;
import ai.enjoy.net.api.interactivity.InitExchangeRespVO;
import ai.enjoy.net.api.interactivity.InteractivityApiService;
import ai.enjoy.net.api.interactivity.PlayVO;
import ai.enjoy.net.api.location.InviteCompanionToHomeReqVO;
import ai.enjoy.net.api.location.UserLocationInfoVO;
import ai.enjoy.net.response.BaseResponse;

import android.text.TextUtils;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 聊天消息数据模型实现类
 */
public class ChatMessagesModel implements ChatMessagesContract.Model {

    /**
     * Error code that loadMoreHistoryMessages passes to onError when the oldest message has a
     * temp_ id. Callers can use it to tell a chat that exists only on the device apart from a
     * failed request.
     */
    public static final int CODE_CHAT_MESSAGE_LOCAL_ONLY = -10001;
    /**
     * Page size sent with both the group and the one-to-one history requests in
     * doListHistoryMessageRequest.
     */
    public static final int CHAT_MESSAGE_PAGE_SIZE = 6;

    private static final String TAG = "ChatMessagesModel";

    /**
     * Kept oldest first: index 0 is the anchor for paging older history, addMessage appends at the
     * end, and the reverse scans treat the last index as newest. Volatile so that a list swapped
     * in under writeLock is seen by readers, which copy the reference into a local before reading.
     */
    private volatile List<ChatMessage> messages = new CopyOnWriteArrayList<>();
    /**
     * Taken by every method that changes the list, so two read-copy-replace updates cannot each
     * start from the same old list and lose one another's change.
     */
    private final Object writeLock = new Object();
    /**
     * uniqId of the newest message whose isLastCompanionCandidate() is true. setMessages
     * recomputes it, addMessage moves it forward, and isLastActableMessage compares against it.
     */
    private String lastActableMessageUniqueId;
    private ChatMessagesContract.OnMessagesCallback messagesLoadedCallback;
    /**
     * Set to true when a first-page or history load starts; this class never clears it, so a
     * caller has to do that through setLoading(false).
     */
    private boolean isLoading = false;
    /**
     * Taken from the initConversation response; stays null until loadFirstPageMessages succeeds.
     */
    private String sessionId;
    /**
     * Derived only in setInfoProvider from the provider's runtime type. It chooses which history
     * endpoint doListHistoryMessageRequest calls.
     */
    private boolean isInGroup;
    private ChatInfoProvider chatInfoProvider;
    /**
     * Reference time for immersive mode. Received text or audio messages stamped at most 4 seconds
     * before it still count as visible. Set at construction, and refreshed by addMessage only
     * while immersive mode is on.
     */
    private long immersiveRecordTime = 0L;
    /**
     * This flag and the two fields below are filled from the initConversation response. Null
     * wrapper values become false.
     */
    private boolean startExchange;
    private boolean newSession;
    private String sceneOpeningContent;
    /**
     * Passed to every MessageConverter call so that senders in converted messages can be given
     * display names.
     */
    private ChatMessagesContract.ChatUserNameGetter userNameGetter;

    /**
     * Starts the immersive reference clock when the model is created, so that messages added
     * afterwards are measured against a real time, not zero.
     */
    public ChatMessagesModel() {
        immersiveRecordTime = System.currentTimeMillis();
        // Reads chatInfoProvider each time it is called rather than when it is created. A provider
        // set later through setInfoProvider is therefore still used, and a null is returned while
        // no provider is set.
        userNameGetter = new ChatMessagesContract.ChatUserNameGetter() {
            @Override
            public String getUserName(Long userId) {
                if (chatInfoProvider == null) return null;
                return ChatInfoProvider.getCompatUserName(userId, chatInfoProvider);
            }
        };
    }

    /**
     * Opens the session by calling initConversation. It then records the session fields from the
     * response, posts mood updates, converts the history and passes it to the callback. Request
     * failures go to CommonCallback, which holds the same callback.
     */
    @Override
    public void loadFirstPageMessages(InitExchangeReqVO reqVO, ChatMessagesContract.OnMessagesCallback callback) {
        setLoading(true);
        RetrofitAPIManager.getInstance()
                .provideClientApi(InteractivityApiService.class)
                .initConversation(reqVO).enqueue(new CommonCallback<BaseResponse<InitExchangeRespVO>, InitExchangeRespVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<InitExchangeRespVO>> call, Response<BaseResponse<InitExchangeRespVO>> response, InitExchangeRespVO polymorphicInteractivityVO) {
                        // 保存 sessionId
                        sessionId = polymorphicInteractivityVO.getSessionId();
                        // The response holds Boolean wrappers. A missing value counts as false
                        // here instead of throwing on unboxing.
                        startExchange = polymorphicInteractivityVO.getStartExchange() != null && polymorphicInteractivityVO.getStartExchange();
                        newSession = polymorphicInteractivityVO.getNewSession() != null && polymorphicInteractivityVO.getNewSession();
                        // The scene opening is searched for in the raw history before conversion;
                        // getSceneOpeningContent returns it later.
                        sceneOpeningContent = SetSceneHelper.findSceneOpeningFromHistory(polymorphicInteractivityVO.getHistory());
                        if (polymorphicInteractivityVO.getHistory() == null || polymorphicInteractivityVO.getHistory().isEmpty()) {
                            // An empty or missing history is only logged. Loading still goes on,
                            // and the callback receives whatever the converter returns for it.
                            XLog.tag(TAG).w("loadFirstPageMessages: 无聊天信息:" + "{}");
                        }
                        final List<ChatMessage> chatMessages;
                        // Single companion mood: it is posted as one mood-change event for the
                        // companion user id in the response.
                        if (polymorphicInteractivityVO.getCompanionMood() != null) {
                            CharacterCardInfoChangeEventResolver.postMoodChange(
                                    MoodType.fromString(polymorphicInteractivityVO.getCompanionMood()),
                                    polymorphicInteractivityVO.getCompanionUserId());
                        }
                        // Per-user moods: if the provider is a GroupChatInfoProvider they are
                        // cached there first, and then one mood-change event is posted per map
                        // entry whatever the provider type.
                        if (polymorphicInteractivityVO.getCompanionMoods() != null) {
                            if (chatInfoProvider instanceof GroupChatInfoProvider) {
                                ((GroupChatInfoProvider) chatInfoProvider).cacheUserMoods(polymorphicInteractivityVO.getCompanionMoods());
                            }
                            polymorphicInteractivityVO.getCompanionMoods().forEach((userId, moodType) -> CharacterCardInfoChangeEventResolver.postMoodChange(
                                    MoodType.fromString(moodType),
                                    userId));
                        }
                        // A self-mood update needs the provider's group id, so it is skipped while
                        // no provider is set even if the response has a mood.
                        if (polymorphicInteractivityVO.getSelfMood() != null && chatInfoProvider != null) {
                            ChatRealityLiveEventResolver.postUpdateSelfMood(polymorphicInteractivityVO.getSelfMood(), chatInfoProvider.getGroupId());
                        }
                        // Conversion happens after all the mood events are posted, so listeners of
                        // those events run before the caller gets the history list.
                        chatMessages = MessageConverter.convertMessageVOList(polymorphicInteractivityVO.getHistory(), userNameGetter);
                        if (callback != null) {
                            callback.onSuccess(chatMessages);
                        }
                    }
                });
    }

    /**
     * Fetches the page of messages older than the current oldest one, using that message's id as
     * the max conversation id. An empty list gives an empty success. The new page is not inserted
     * here; the caller does that, normally through insertHistoryMessages.
     */
    @Override
    public void loadMoreHistoryMessages(ChatMessagesContract.OnMessagesCallback callback) {
        // Reads the reference once so that the empty check and the get(0) below look at the same
        // list, even if a writer swaps it in between.
        List<ChatMessage> allMessages = messages;
        if (allMessages.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(new ArrayList<>());
            }
            return;
        }

        // Index 0 is the oldest message, so its server id marks where the next older page begins.
        ChatMessage firstMessage = allMessages.get(0);
        if (firstMessage == null || firstMessage.getId() == null) {
            if (callback != null) {
                callback.onError(-1, "历史消息列表获取失败，当前无有效消息");
            }
            return;
        }

        // temp_ 前缀的 id 表示仅存在于本地的消息
        if (firstMessage.getId().startsWith("temp_")) {
            XLog.tag(TAG).d("loadMoreHistoryMessages: local message only");
            if (callback != null) {
                callback.onError(CODE_CHAT_MESSAGE_LOCAL_ONLY, "只有本地消息");
            }
            return;
        }
        // The loading flag is raised only once every early-return check has passed.
        setLoading(true);
        try {
            // Long.parseLong runs before any request is queued. A non-numeric id such as "abc" is
            // caught below and reported as -10011 without touching the network.
            doListHistoryMessageRequest(Long.parseLong(firstMessage.getId()), new DataCallback<List<ConversationRespVO>>() {
                @Override
                public void onSuccess(List<ConversationRespVO> vos) {
                    // Reverses the received list in place before conversion. A page arriving as
                    // [105, 104, 103] is converted and passed on as [103, 104, 105].
                    Collections.reverse(vos);
                    List<ChatMessage> historyMessages = MessageConverter.convertMessageVOList(vos, userNameGetter);
                    if (callback != null) {
                        callback.onSuccess(historyMessages);
                    }
                }

                @Override
                public void onError(int errorCode, String errorInfo) {
                    if (callback != null) {
                        callback.onError(errorCode, errorInfo);
                    }
                }
            });
        } catch (NumberFormatException e) {
            XLog.tag(TAG).w("loadMoreHistoryMessages: invalid message id=%s", firstMessage.getId());
            if (callback != null) {
                callback.onError(-10011, "invalid message id");
            }
        }
    }

    /**
     * Sends the history request to one of two endpoints depending on isInGroup. Both branches use
     * CHAT_MESSAGE_PAGE_SIZE and give the callback a list of ConversationRespVO.
     */
    private void doListHistoryMessageRequest(Long maxConversationId, DataCallback<List<ConversationRespVO>> callback) {
        if (isInGroup()) {
            GroupConversationQueryReqVO reqVO = new GroupConversationQueryReqVO();
            // Reached only when isInGroup is true, which setInfoProvider sets only for a
            // GroupChatInfoProvider, so the provider here is not null.
            reqVO.setGroupId(getChatInfoProvider().getGroupId());
            reqVO.setMaxConversationId(maxConversationId);
            reqVO.setPageSize(CHAT_MESSAGE_PAGE_SIZE);
            RetrofitAPIManager.getInstance()
                    .provideClientApi(InteractivityApiService.class)
                    .listGroupHistory(reqVO.toQueryMap())
                    .enqueue(new CommonCallback<BaseResponse<GroupConversationQueryRespVO>, GroupConversationQueryRespVO>(callback) {
                        @Override
                        public void onResponseDo(Call<BaseResponse<GroupConversationQueryRespVO>> call, Response<BaseResponse<GroupConversationQueryRespVO>> response, GroupConversationQueryRespVO dataVO) {
                            // The group response wraps the list in a data object. A null list is
                            // turned into error -2001 rather than passed on as success.
                            if (dataVO.getConversations() != null) {
                                if (callback != null) callback.onSuccess(dataVO.getConversations());
                            } else {
                                if (callback != null) callback.onError(-2001, "数据为null");
                            }
                        }
                    });
        } else {
            // The one-to-one branch asks by target user id. That id is null while no provider is
            // set, and the list from the server is passed on exactly as received.
            RetrofitAPIManager.getInstance()
                    .provideClientApi(InteractivityApiService.class)
                    .listHistoryMessage(getTargetUserId(), maxConversationId, CHAT_MESSAGE_PAGE_SIZE)
                    .enqueue(new CommonCallback<BaseResponse<List<ConversationRespVO>>, List<ConversationRespVO>>(callback) {
                        @Override
                        public void onResponseDo(Call<BaseResponse<List<ConversationRespVO>>> call, Response<BaseResponse<List<ConversationRespVO>>> response, List<ConversationRespVO> conversationRespVOS) {
                            if (callback != null) callback.onSuccess(conversationRespVOS);
                        }
                    });
        }
    }

    /**
     * Sends a user chat message and converts the reply messages for the callback. It uses a client
     * with a 24-second read timeout instead of provideClientApi.
     */
    @Override
    public void sendChatMessage(ConversationReqVO params, ChatMessagesContract.OnMessagesCallback callback) {
        RetrofitAPIManager.getInstance().provideClientApiWithReadTimeout(InteractivityApiService.class, 24, TimeUnit.SECONDS)
                .sendChatMessage(params)
                .enqueue(new CommonCallback<BaseResponse<List<ConversationRespVO>>, List<ConversationRespVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<List<ConversationRespVO>>> call, Response<BaseResponse<List<ConversationRespVO>>> response, List<ConversationRespVO> conversationRespVOS) {
                        final List<ChatMessage> chatMessages;
                        chatMessages = MessageConverter.convertMessageVOList(conversationRespVOS, userNameGetter);
                        if (callback != null) {
                            callback.onSuccess(chatMessages);
                        }
                    }
                });
    }

    /**
     * Sends an action message the same way as sendChatMessage, but with a 30-second read timeout.
     */
    @Override
    public void sendActionMessage(ActionReqVO params, ChatMessagesContract.OnMessagesCallback callback) {
        RetrofitAPIManager.getInstance().provideClientApiWithReadTimeout(InteractivityApiService.class, 30, TimeUnit.SECONDS)
                .sendActionMessage(params)
                .enqueue(new CommonCallback<BaseResponse<List<ConversationRespVO>>, List<ConversationRespVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<List<ConversationRespVO>>> call, Response<BaseResponse<List<ConversationRespVO>>> response, List<ConversationRespVO> conversationRespVOS) {
                        final List<ChatMessage> chatMessages;
                        {
                            chatMessages = MessageConverter.convertMessageVOList(conversationRespVOS, userNameGetter);
                        }
                        if (callback != null) {
                            callback.onSuccess(chatMessages);
                        }
                    }
                });
    }

    /**
     * Passes the UserStartInteractivityRespVO on unchanged, with no conversion or stored state.
     */
    @Override
    public void sendInteractivityMessage(UserStartInteractivityReqVO req, DataCallback<UserStartInteractivityRespVO> callback) {
        RetrofitAPIManager.getInstance()
                .provideClientApi(InteractivityApiService.class)
                .sendInteractivityMessage(req)
                .enqueue(new CommonCallback<BaseResponse<UserStartInteractivityRespVO>, UserStartInteractivityRespVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UserStartInteractivityRespVO>> call, Response<BaseResponse<UserStartInteractivityRespVO>> response, UserStartInteractivityRespVO resp) {
                        if (callback != null) {
                            callback.onSuccess(resp);
                        }
                    }
                });
    }

    /**
     * Same pass-through as sendInteractivityMessage, but calls the startInteractivityMessage
     * endpoint.
     */
    @Override
    public void startInteractivityMessage(UserStartInteractivityReqVO req, DataCallback<UserStartInteractivityRespVO> callback) {
        RetrofitAPIManager.getInstance()
                .provideClientApi(InteractivityApiService.class)
                .startInteractivityMessage(req)
                .enqueue(new CommonCallback<BaseResponse<UserStartInteractivityRespVO>, UserStartInteractivityRespVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<UserStartInteractivityRespVO>> call, Response<BaseResponse<UserStartInteractivityRespVO>> response, UserStartInteractivityRespVO resp) {
                        if (callback != null) {
                            callback.onSuccess(resp);
                        }
                    }
                });
    }

    /**
     * Ends an interactivity and reports only the Boolean returned by the server.
     */
    @Override
    public void finishInteractivityMessage(PlayVO req, DataCallback<Boolean> callback) {
        RetrofitAPIManager.getInstance()
                .provideClientApi(InteractivityApiService.class)
                .finishInteractivityMessage(req)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * Ends an interactivity through the second endpoint, which returns a
     * CompleteInteractivityRespVO instead of a Boolean.
     */
    @Override
    public void finishInteractivityMessageV2(PlayVO req, DataCallback<CompleteInteractivityRespVO> callback) {
        RetrofitAPIManager.getInstance()
                .provideClientApi(InteractivityApiService.class)
                .finishInteractivityMessageV2(req)
                .enqueue(new CommonCallback<BaseResponse<CompleteInteractivityRespVO>, CompleteInteractivityRespVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<CompleteInteractivityRespVO>> call, Response<BaseResponse<CompleteInteractivityRespVO>> response, CompleteInteractivityRespVO resp) {
                        if (callback != null) {
                            callback.onSuccess(resp);
                        }
                    }
                });
    }

    /**
     * Goes to UGCApiService, not InteractivityApiService, and returns the location list as it
     * arrives.
     */
    @Override
    public void checkHouseCapacity(Long groupId, LiveTogetherEnum liveTogether, DataCallback<List<UserLocationInfoVO>> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(UGCApiService.class)
                .checkHouseCapacity(groupId, liveTogether)
                .enqueue(new CommonCallback<BaseResponse<List<UserLocationInfoVO>>, List<UserLocationInfoVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<List<UserLocationInfoVO>>> call, Response<BaseResponse<List<UserLocationInfoVO>>> response, List<UserLocationInfoVO> data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * Also goes to UGCApiService; the Boolean result is passed on unchanged.
     */
    @Override
    public void inviteLiveTogether(InviteCompanionToHomeReqVO req, DataCallback<Boolean> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(UGCApiService.class)
                .inviteLiveTogether(req)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response, Boolean data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * Asks for a suggested topic. The returned conversation list is converted into chat messages
     * in the same way as sendChatMessage.
     */
    @Override
    public void suggestTopic(ConversationTopicReqVO params, DataCallback<List<ChatMessage>> callback) {
        RetrofitAPIManager.getInstance().provideClientApi(InteractivityApiService.class)
                .suggestTopic(params)
                .enqueue(new CommonCallback<BaseResponse<List<ConversationRespVO>>, List<ConversationRespVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<List<ConversationRespVO>>> call, Response<BaseResponse<List<ConversationRespVO>>> response, List<ConversationRespVO> conversationRespVOS) {
                        final List<ChatMessage> chatMessages = MessageConverter.convertMessageVOList(conversationRespVOS, userNameGetter);
                        if (callback != null) {
                            callback.onSuccess(chatMessages);
                        }
                    }
                });
    }

    /**
     * Same conversion as suggestTopic, but sent through a client with a 20-second read timeout.
     */
    @Override
    public void oneMoreAction(OneMoreActionReqVO params, DataCallback<List<ChatMessage>> callback) {
        RetrofitAPIManager.getInstance().provideClientApiWithReadTimeout(InteractivityApiService.class, 20, TimeUnit.SECONDS).oneMoreAction(params)
                .enqueue(new CommonCallback<BaseResponse<List<ConversationRespVO>>, List<ConversationRespVO>>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<List<ConversationRespVO>>> call, Response<BaseResponse<List<ConversationRespVO>>> response, List<ConversationRespVO> conversationRespVOS) {
                        final List<ChatMessage> chatMessages = MessageConverter.convertMessageVOList(conversationRespVOS, userNameGetter);
                        if (callback != null) {
                            callback.onSuccess(chatMessages);
                        }
                    }
                });
    }

    /**
     * Fetches refresh suggestions through a 20-second read-timeout client;
     * submitRefreshConversation below sends the matching submission.
     */
    @Override
    public void suggestRefreshConversation(SuggestRefreshConversationReqVO reqVO, DataCallback<SuggestRefreshConversationRespVO> callback) {
        RetrofitAPIManager.getInstance().provideClientApiWithReadTimeout(InteractivityApiService.class, 20, TimeUnit.SECONDS).suggestRefreshConversation(reqVO)
                .enqueue(new CommonCallback<BaseResponse<SuggestRefreshConversationRespVO>, SuggestRefreshConversationRespVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<SuggestRefreshConversationRespVO>> call, Response<BaseResponse<SuggestRefreshConversationRespVO>> response, SuggestRefreshConversationRespVO data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * Sends a conversation refresh through a 20-second read-timeout client and returns the
     * response unchanged.
     */
    @Override
    public void submitRefreshConversation(SubmitRefreshConversationReqVO reqVO, DataCallback<SubmitRefreshConversationRespVO> callback) {
        RetrofitAPIManager.getInstance().provideClientApiWithReadTimeout(InteractivityApiService.class, 20, TimeUnit.SECONDS)
                .submitRefreshConversation(reqVO)
                .enqueue(new CommonCallback<BaseResponse<SubmitRefreshConversationRespVO>, SubmitRefreshConversationRespVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<SubmitRefreshConversationRespVO>> call, Response<BaseResponse<SubmitRefreshConversationRespVO>> response, SubmitRefreshConversationRespVO data) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * Wraps the id in a MysteryBoxConfirmReqVO. VoidCallback receives the callback because no
     * response data is handed back.
     */
    @Override
    public void mysteryBoxImageReceive(Long userInteractivityId, DataCallback<Void> callback) {
        MysteryBoxConfirmReqVO req = new MysteryBoxConfirmReqVO();
        req.setUserInteractivityId(userInteractivityId);

        RetrofitAPIManager.getInstance()
                .provideClientApi(InteractivityApiService.class)
                .mysteryBoxReceive(req)
                .enqueue(new VoidCallback(callback));
    }

    /**
     * False when no candidate id is recorded or when the message is null; otherwise the message's
     * uniqId is compared with the recorded id.
     */
    @Override
    public boolean isLastActableMessage(ChatMessage message) {
        return !TextUtils.isEmpty(lastActableMessageUniqueId)
                && message != null
                && lastActableMessageUniqueId.equals(message.getUniqId());
    }

    /**
     * Returns a new ArrayList, so callers can change the returned list without affecting the
     * model.
     */
    @Override
    public List<ChatMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    /**
     * Counts how many messages at the newest end stay visible in immersive mode, walking from
     * newest to oldest. Nulls are skipped and separators always count. Non-text, non-audio
     * messages count too. A received text or audio message stamped 0 to 4 seconds before
     * immersiveRecordTime counts; any older one is included and ends the walk. Example: [SENT
     * text, RECEIVED image, RECEIVED text at record time minus 1000 ms] gives 1, then 2, and the
     * sent text ends the walk at 2.
     */
    private int getImmersiveVisibleCount(List<ChatMessage> messages) {
        int size = messages.size();
        int visibleCount = 0;
        for (int i = size - 1; i >= 0; i--) {
            ChatMessage message = messages.get(i);
            if (message == null) {
                continue;
            }
            if (MessageType.SEPARATION.equals(message.getMessageType())) {
                visibleCount++;
                continue;
            }

            // A sent user message, not system or interactivity, marks the start of the latest
            // exchange. It is shown only when nothing after it counted, so the result is never 0
            // once such a message is reached.
            if ((MessageDirection.SENT.equals(message.getDirection()) && !MessageType.SYSTEM.equals(message.getMessageType()) && !MessageType.INTERACTIVITY.equals(message.getMessageType()))) {
                if (visibleCount == 0) {
                    visibleCount++;
                }
                return visibleCount;
            } else if (((immersiveRecordTime - message.getLocalTimestamp()) < 4 * 1000 && (immersiveRecordTime - message.getLocalTimestamp()) >= 0) || !MessageType.AUDIO.equals(message.getMessageType()) && !MessageType.TEXT.equals(message.getMessageType())) {
                visibleCount++;
            } else {
                // The first text or audio message outside the window is still shown, as the oldest
                // visible one, and the walk stops there.
                return visibleCount + 1;
            }
        }
        return visibleCount;
    }

    /**
     * Gives the full size normally, or only the visible tail while BusinessDataCacheManager
     * reports immersive mode for this provider.
     */
    @Override
    public int getMessageCount() {
        List<ChatMessage> messages = this.messages; // 缓存引用
        if (BusinessDataCacheManager.getInstance().getChatImmersiveMode(chatInfoProvider)) {
            return getImmersiveVisibleCount(messages);
        } else {
            return messages.size();
        }
    }

    /**
     * Maps an adapter position to a list index. In immersive mode the hidden messages at the start
     * are skipped: with 10 messages and 3 visible, position 0 becomes index 7. Out-of-range
     * positions give null.
     */
    @Override
    public ChatMessage getMessageAt(int position) {
        // The count and the lookup use this one reference, so the offset and the index come from
        // the same list.
        List<ChatMessage> messages = this.messages; // 缓存引用
        if (BusinessDataCacheManager.getInstance().getChatImmersiveMode(chatInfoProvider)) {
            int immersiveVisibleCount = getImmersiveVisibleCount(messages);
            position += messages.size() - immersiveVisibleCount;
        }
        if (position >= 0 && position < messages.size()) {
            try {
                return messages.get(position);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Replaces the whole list with a fresh copy and treats null as empty. Local timestamps are not
     * set here, unlike in addMessage. The actable id is recomputed from the same contents.
     */
    @Override
    public void setMessages(List<ChatMessage> messages) {
        synchronized (writeLock) {
            CopyOnWriteArrayList<ChatMessage> newMessages = new CopyOnWriteArrayList<>();
            if (messages != null) {
                newMessages.addAll(messages);
            }
            this.messages = newMessages;
            updateLastActableMessageId(messages);
        }
    }

    /**
     * Appends one message and stamps it with the local time that the immersive window compares
     * against. A null message changes nothing.
     */
    @Override
    public void addMessage(ChatMessage message) {
        synchronized (writeLock) {
            if (message != null) {
                message.setLocalTimestamp(System.currentTimeMillis());
                messages.add(message);
                if (BusinessDataCacheManager.getInstance().getChatImmersiveMode(chatInfoProvider)) {
                    // Adding a message while immersive mode is on moves the 4-second window
                    // forward to now.
                    immersiveRecordTime = System.currentTimeMillis();
                }
                // The recorded actable id changes only if the new message is a candidate;
                // otherwise the earlier one stays.
                updateLastActableMessageId(message);
            }
        }
    }

    /**
     * Clears the recorded id first, then records the newest candidate found. A list with no
     * candidate leaves it null.
     */
    private void updateLastActableMessageId(List<ChatMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            lastActableMessageUniqueId = null;
            return;
        }
        lastActableMessageUniqueId = null;
        for (int i = messages.size() - 1; i >= 0; i--) {
            ChatMessage message = messages.get(i);
            if (message == null) continue;
            if (updateLastActableMessageId(message)) {
                return;
            }
        }
    }

    /**
     * Records the message's uniqId only when isLastCompanionCandidate() is true. The return value
     * lets the list scan stop at the first match.
     */
    private boolean updateLastActableMessageId(ChatMessage message) {
        if (message.isLastCompanionCandidate()) {
            lastActableMessageUniqueId = message.getUniqId();
            return true;
        }
        return false;
    }


    /**
     * Removes only the unbroken run of LOADING messages at the end of the list and returns how
     * many were removed. [text, loading, loading] loses 2 messages, while [loading, text] loses
     * none.
     */
    @Override
    public int removeLoadingMessage() {
        synchronized (writeLock) {
            List<ChatMessage> origin = messages;
            if (origin == null || origin.isEmpty()) return 0;
            List<ChatMessage> local = new ArrayList<>(origin);
            int removedCount = 0;
            for (int i = local.size() - 1; i >= 0; i--) {
                ChatMessage message = local.get(i);
                if (MessageType.LOADING.equals(message.getMessageType())) {
                    removedCount++;
                } else {
                    break;
                }
            }
            if (removedCount > 0) {
                // subList views a working copy that is thrown away afterwards, and a new
                // CopyOnWriteArrayList copies it out.
                messages = new CopyOnWriteArrayList<>(local.subList(0, local.size() - removedCount));
            }
            return removedCount;
        }
    }

    /**
     * Removes at most one message: the newest actionable message whose interactivity type is
     * CAPTURE_MOMENT. The instanceof check skips actionable messages of any other class.
     */
    @Override
    public boolean removeLatestCaptureMomentMessage() {
        synchronized (writeLock) {
            List<ChatMessage> origin = messages;
            if (origin == null || origin.isEmpty()) {
                return false;
            }
            List<ChatMessage> local = new ArrayList<>(origin);
            for (int i = local.size() - 1; i >= 0; i--) {
                ChatMessage message = local.get(i);
                if (message == null || !MessageType.ACTIONABLE.equals(message.getMessageType())) {
                    continue;
                }
                if (!(message instanceof ActionableMessage)) {
                    continue;
                }
                ActionableMessage actionMessage = (ActionableMessage) message;
                if (!ChatInteractiveType.CAPTURE_MOMENT.equals(actionMessage.interactivityType)) {
                    continue;
                }
                local.remove(i);
                messages = new CopyOnWriteArrayList<>(local);
                return true;
            }
            return false;
        }
    }

    /**
     * Removes every actionable message whose interactivity type and outfit id both match, not just
     * the newest. A null type or null id returns false with no change.
     */
    @Override
    public boolean removeOutfitActionMessageById(ChatInteractiveType interactiveType, Long outfitId) {
        synchronized (writeLock) {
            List<ChatMessage> origin = messages;
            if (origin == null || origin.isEmpty()) {
                return false;
            }
            if (interactiveType == null || outfitId == null) {
                return false;
            }
            List<ChatMessage> local = new ArrayList<>(origin);
            boolean removed = false;
            for (int i = local.size() - 1; i >= 0; i--) {
                ChatMessage message = local.get(i);
                if (message == null || !MessageType.ACTIONABLE.equals(message.getMessageType())) {
                    continue;
                }
                // Only the message type is checked before this cast; no instanceof test is made
                // here.
                ActionableMessage actionMessage = (ActionableMessage) message;
                if (!interactiveType.equals(actionMessage.interactivityType)) {
                    continue;
                }
                if (actionMessage.outfitItemData == null) {
                    continue;
                }
                if (!outfitId.equals(actionMessage.outfitItemData.getOutfitId())) {
                    continue;
                }
                local.remove(i);
                removed = true;
            }
            // The list is replaced only when something was actually dropped. The lock keeps
            // messages equal to origin at this point.
            if (removed && local.size() != messages.size()) {
                messages = new CopyOnWriteArrayList<>(local);
                return true;
            }
            return false;
        }
    }

    /**
     * Checks only the newest message that is not null, loading or system. It is removed if its
     * uniqId matches; otherwise false is returned without looking at older messages. For [A, B,
     * loading], asking for A returns false.
     */
    @Override
    public boolean removeOnlyLastMessageByUniqueId(String uniqueId) {
        synchronized (writeLock) {
            List<ChatMessage> origin = messages;
            if (origin == null || origin.isEmpty()) return false;
            if (TextUtils.isEmpty(uniqueId)) return false;
            List<ChatMessage> local = new ArrayList<>(origin);

            for (int i = local.size() - 1; i >= 0; i--) {
                ChatMessage message = local.get(i);
                if (message == null || MessageType.LOADING.equals(message.getMessageType()) || MessageType.SYSTEM.equals(message.getMessageType())) {
                    continue;
                }
                if (uniqueId.equals(message.getUniqId())) {
                    local.remove(i);
                    messages = new CopyOnWriteArrayList<>(local);
                    return true;
                }
                return false;
            }

            return false;
        }
    }

    /**
     * Removes the newest message with the given uniqId anywhere in the list, skipping nulls; older
     * duplicates stay.
     */
    @Override
    public boolean removeMessageByUniqueId(String uniqueId) {
        synchronized (writeLock) {
            List<ChatMessage> origin = messages;
            if (origin == null || origin.isEmpty()) return false;
            if (TextUtils.isEmpty(uniqueId)) return false;
            List<ChatMessage> local = new ArrayList<>(origin);

            for (int i = local.size() - 1; i >= 0; i--) {
                ChatMessage message = local.get(i);
                if (message == null) {
                    continue;
                }
                if (uniqueId.equals(message.getUniqId())) {
                    local.remove(i);
                    messages = new CopyOnWriteArrayList<>(local);
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Removes every actionable message of the given type and reports whether the list shrank.
     */
    @Override
    public boolean removeActionMessageByType(ChatInteractiveType interactiveType) {
        synchronized (writeLock) {
            List<ChatMessage> origin = messages;
            if (origin == null || origin.isEmpty()) return false;
            if (interactiveType == null) return false;
            List<ChatMessage> local = new ArrayList<>(origin);
            for (int i = local.size() - 1; i >= 0; i--) {
                ChatMessage message = local.get(i);
                // 删除指定类型的动作消息
                if (message != null && MessageType.ACTIONABLE.equals(message.getMessageType())) {
                    ActionableMessage actionableMessage = (ActionableMessage) message;
                    if (interactiveType.equals(actionableMessage.interactivityType)) {
                        local.remove(i);
                    }
                }
            }

            if (local.size() != messages.size()) {
                messages = new CopyOnWriteArrayList<>(local);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the rolls-eye flag of the newest received message that is not LOADING, or false when
     * there is none.
     */
    @Override
    public boolean checkUseRollsEye() {
        if (messages == null) return false;
        List<ChatMessage> messages = new ArrayList<>(this.messages);
        Collections.reverse(messages);

        for (ChatMessage message : messages) {
            if (MessageDirection.RECEIVED.equals(message.getDirection()) && !MessageType.LOADING.equals(message.getMessageType())) {
                return message.isUseRollsEye();
            }
        }
        return false;
    }

    /**
     * Adds the batch to the front of the current list in its given order. It changes that list in
     * place instead of swapping references, so a caller passing [103, 104, 105] gets those three
     * ahead of the existing oldest message.
     */
    @Override
    public void insertHistoryMessages(List<ChatMessage> messages) {
        synchronized (writeLock) {
            if (messages != null && !messages.isEmpty()) {
                this.messages.addAll(0, messages);
            }
        }
    }

    /**
     * Passes the current list to ChatSessionSeparationInserter.containsSeparation.
     */
    @Override
    public boolean hasSeparationMessage() {
        return ChatSessionSeparationInserter.containsSeparation(messages);
    }

    /**
     * Same copy as getAllMessages; the caller owns the returned list.
     */
    @Override
    public List<ChatMessage> getMessagesSnapshot() {
        return new ArrayList<>(messages);
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    @Override
    public void setOnMessagesLoadedCallback(ChatMessagesContract.OnMessagesCallback callback) {
        this.messagesLoadedCallback = callback;
    }

    /**
     * Stores the provider and sets the group flag from its runtime type. Null or any non-group
     * provider means not in a group.
     */
    @Override
    public void setInfoProvider(ChatInfoProvider infoProvider) {
        chatInfoProvider = infoProvider;
        if (infoProvider instanceof GroupChatInfoProvider) {
            this.isInGroup = true;
        } else {
            this.isInGroup = false;
        }
    }

    /**
     * Clears the list and the actable id through setMessages. The session fields and provider are
     * kept.
     */
    @Override
    public void reset() {
        setMessages(null);
    }

    @Override
    public boolean isInGroup() {
        return isInGroup;
    }

    /**
     * Null when no provider is set; doListHistoryMessageRequest passes this value to the
     * one-to-one history call as it is.
     */
    @Override
    public Long getTargetUserId() {
        if (chatInfoProvider == null) return null;
        return chatInfoProvider.targetUserId();
    }

    /**
     * Null when no provider is set, otherwise the provider's targetUserName().
     */
    @Override
    public String getTargetUserName() {
        if (chatInfoProvider == null) return null;
        return chatInfoProvider.targetUserName();
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public ChatInfoProvider getChatInfoProvider() {
        return chatInfoProvider;
    }

    /**
     * Newest actionable message of the given type. Objects.equals lets a null type match
     * actionable messages whose type is null.
     */
    @Override
    public ActionableMessage getLastActionMessageByType(ChatInteractiveType chatInteractiveType) {
        List<ChatMessage> messages = this.messages; // 缓存引用
        for (int i = messages.size() - 1; i >= 0; i--) {
            ChatMessage message = messages.get(i);
            if (message == null) continue;
            if (Objects.equals(message.getMessageType(), MessageType.ACTIONABLE)) {
                ActionableMessage actionableMessage = (ActionableMessage) message;
                if (Objects.equals(actionableMessage.interactivityType, chatInteractiveType)) {
                    return actionableMessage;
                }
            }
        }
        return null;
    }

    /**
     * Newest received message whose type is TEXT or AUDIO, or null when there is none.
     */
    @Override
    public ChatMessage getLastReceivedTextOrAudioMessage() {
        List<ChatMessage> messages = this.messages; // 缓存引用
        for (int i = messages.size() - 1; i >= 0; i--) {
            ChatMessage message = messages.get(i);
            if (message == null) continue;
            if (MessageDirection.RECEIVED.equals(message.getDirection())
                    && (MessageType.TEXT.equals(message.getMessageType()) || MessageType.AUDIO.equals(message.getMessageType()))) {
                return message;
            }
        }
        return null;
    }

    /**
     * Scans from the start, so it returns the oldest message of the given type, unlike the reverse
     * scans above.
     */
    @Override
    public ChatMessage getFirstMessageByType(MessageType messageType) {
        if (messageType == null) {
            return null;
        }
        List<ChatMessage> messages = this.messages;
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        for (ChatMessage message : messages) {
            if (message == null) {
                continue;
            }
            if (messageType.equals(message.getMessageType())) {
                return message;
            }
        }
        return null;
    }

    @Override
    public boolean isStartExchange() {
        return startExchange;
    }

    /**
     * Set only by loadFirstPageMessages; false before that and when the response left it null.
     */
    public boolean isNewSession() {
        return newSession;
    }

    /**
     * Set only by loadFirstPageMessages from the raw history; null until then.
     */
    public String getSceneOpeningContent() {
        return sceneOpeningContent;
    }

    /**
     * Removes every message whose string id matches one of the numeric server ids; null ids in the
     * argument are skipped. For [101, null], only messages with id "101" are removed, and temp_
     * ids can never match.
     */
    public boolean removeMessagesByServerIds(List<Long> serverIds) {
        if (serverIds == null || serverIds.isEmpty()) {
            return false;
        }

        synchronized (writeLock) {
            List<ChatMessage> origin = messages;
            if (origin == null || origin.isEmpty()) {
                return false;
            }

            Set<String> targetIds = new HashSet<>();
            for (Long id : serverIds) {
                if (id != null) {
                    targetIds.add(String.valueOf(id));
                }
            }

            List<ChatMessage> local = new ArrayList<>(origin);
            boolean removed = false;
            for (int i = local.size() - 1; i >= 0; i--) {
                ChatMessage message = local.get(i);
                if (message == null || message.getId() == null) {
                    continue;
                }
                if (targetIds.contains(message.getId())) {
                    local.remove(i);
                    removed = true;
                }
            }

            if (removed) {
                messages = new CopyOnWriteArrayList<>(local);
            }
            return removed;
        }
    }

    /**
     * Newest received message with a numeric submitId, or failing that a numeric id. If neither
     * parses, the scan goes on to older received messages. A submitId of "abc" with an id of "205"
     * gives 205.
     */
    @Override
    public Long getLastReceivedMessageId() {
        List<ChatMessage> messages = this.messages; // 缓存引用
        for (int i = messages.size() - 1; i >= 0; i--) {
            ChatMessage message = messages.get(i);
            if (message == null) continue;
            if (MessageDirection.RECEIVED.equals(message.getDirection())) {
                String submitId = message.getSubmitId();
                if (submitId != null) {
                    try {
                        return Long.parseLong(submitId);
                    } catch (NumberFormatException ignored) {
                    }
                }
                String id = message.getId();
                if (id != null) {
                    try {
                        return Long.parseLong(id);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs the modifier over every entry of the current list, nulls included, and returns how many
     * calls returned true. Messages are changed in place and writeLock is not taken, so the list
     * structure stays as it is.
     */
    @Override
    public int updateMessages(MessageModifier modifier) {
        if (modifier == null) {
            return 0;
        }
        List<ChatMessage> origin = messages;
        if (origin == null || origin.isEmpty()) {
            return 0;
        }
        int updated = 0;
        for (ChatMessage message : origin) {
            if (modifier.modify(message)) {
                updated++;
            }
        }
        return updated;
    }

    /**
     * Callback for updateMessages. It should return true only when it changed the message, because
     * the returned count depends on it.
     */
    public interface MessageModifier {
        boolean modify(ChatMessage message);
    }
}
