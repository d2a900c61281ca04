/*
 * Presenter for a chat message list that sits between a view and a model holding the messages,
 * loading flags and session data. User actions (text, voice, image, actions, suggestions,
 * interactivity steps) become model requests. Server replies are not added at once: they are
 * posted through ChatMessageArrivedEventResolver with staggered delays. A loading placeholder
 * stands in for the companion's answer when the target is not a NORMAL user. The isActivated flag
 * gates every list change, so active() must run before pages load, and setInfoProvider must run
 * before bindSetSceneCoordinator. detach() and deactive() unregister the event resolvers that
 * active() registers.
 */
package ai.enjoy.business.chat.widget;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.adjust.AdjustManager;
import ai.enjoy.business.chat.RealitySocialChatController;
import ai.enjoy.business.chat.adapter.MessageConverter;
import ai.enjoy.business.chat.groupchat.GroupChatInfoProvider;
import ai.enjoy.business.chat.refresh.ChatRefreshFeature;
import ai.enjoy.business.chat.setscene.SetSceneCoordinator;
import ai.enjoy.business.chat.setscene.SetSceneHelper;
import ai.enjoy.business.chat.setscene.SetSceneSessionFlags;
import ai.enjoy.business.chat.vo.ActionMessage;
import ai.enjoy.business.chat.vo.ActionableMessage;
import ai.enjoy.business.chat.vo.AudioMessage;
import ai.enjoy.business.chat.vo.AudioMessageStatus;
import ai.enjoy.business.chat.vo.ChatInteractiveActionState;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.vo.ImageMessage;
import ai.enjoy.business.chat.vo.LoadingMessage;
import ai.enjoy.business.chat.vo.MessageDirection;
import ai.enjoy.business.chat.vo.MessageType;
import ai.enjoy.business.chat.vo.SystemMessage;
import ai.enjoy.business.chat.vo.TextMessage;
import ai.enjoy.business.event.ChatActionButtonRefreshEventResolver;
import ai.enjoy.business.event.ChatDoInteractiveEventResolver;
import ai.enjoy.business.event.ChatInteractivityVideoPlayEventResolver;
import ai.enjoy.business.event.ChatLiveTogetherHouseBuildEventResolver;
import ai.enjoy.business.event.ChatMessageArrivedEventResolver;
import ai.enjoy.business.event.ChatMessageNotificationEventResolver;
import ai.enjoy.business.event.ChatMessageUpdateEventResolver;
import ai.enjoy.business.event.ChatMysteryBoxMessageFinishEventResolver;
import ai.enjoy.business.event.ChatPlaceOperateEventResolver;
import ai.enjoy.business.event.ChatTeamRecruitResultEventResolver;
import ai.enjoy.business.event.ChatUnlockStageEventResolver;
import ai.enjoy.business.event.CurrencyUpdateEventResolver;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.login.LoginManager;
import ai.enjoy.business.notification.base.NotificationContent;
import ai.enjoy.business.rights.RightsManager;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.AudioPlayManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.mgr.FileUploadManager;
import ai.enjoy.mgr.imagepicker.ImagePickerCallback;
import ai.enjoy.mgr.imagepicker.ImagePickerHelper;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.conversation.ConversationReqVO;
import ai.enjoy.net.api.conversation.ConversationTopicReqVO;
import ai.enjoy.net.api.conversation.OneMoreActionReqVO;
import ai.enjoy.net.api.conversation.UserStartInteractivityReqVO;
import ai.enjoy.net.api.conversation.UserStartInteractivityRespVO;
import ai.enjoy.net.api.cultivation.LiveTogetherEnum;
import ai.enjoy.net.api.interactivity.ActionReqVO;
import ai.enjoy.net.api.interactivity.CompleteInteractivityRespVO;
import ai.enjoy.net.api.interactivity.InitExchangeReqVO;
import ai.enjoy.net.api.interactivity.InteractivityTypeEnum;
import ai.enjoy.net.api.interactivity.PlayVO;
import ai.enjoy.net.api.location.InviteCompanionToHomeReqVO;
import ai.enjoy.net.api.location.UserLocationInfoVO;
import ai.enjoy.net.api.upload.AudioSTTModel;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DeviceTerritoryUtil;
import ai.enjoy.utils.ThreadUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.dialog.TextDialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Besides the contract presenter, this class is the ChatRefreshFeature host: the feature reads the
 * view, place provider and set-scene coordinator through the getRefresh* methods and shows or
 * hides the loading placeholder through setRefreshMessageLoading.
 */
public class ChatMessagesPresenter implements ChatMessagesContract.Presenter, ChatRefreshFeature.Host {

    private static final String TAG = "ChatMessagesPresenter";

    /**
     * One heart per "one more action"; on a successful oneMoreAction it is subtracted locally
     * before the balance is refetched.
     */
    private static final int ONE_MORE_ACTION_HEART_COST = 1;

    /**
     * Null before attach and after detach, so callbacks that arrive late check it before touching
     * the UI.
     */
    private ChatMessagesContract.View view;
    /**
     * Holds the message list, the loading flag, the target user and the session id; every list
     * change goes to the model first and then to the view.
     */
    private ChatMessagesContract.Model model;

    /**
     * Run after each successful history page, once the page has been inserted; it is not run when
     * loading fails.
     */
    private Runnable externalLoadMoreCallback;

    //是否激活
    private boolean isActivated = false;

    /**
     * Set by setInfoProvider and cleared by detach and deactive; while it is null,
     * moreSuggestMessage and oneMoreAction return early, addMessage skips the suggestion-refresh
     * event, and bindSetSceneCoordinator builds no coordinator.
     */
    private PlaceInfoProvider placeInfoProvider;

    // 设置场景相关
    private SetSceneCoordinator setSceneCoordinator;
    /**
     * Passed to SetSceneHelper.shouldAppendEntry when deciding whether the set-scene entry card is
     * appended.
     */
    private SetSceneSessionFlags setSceneSessionFlags;

    //事件解析器
    private final ChatMessageArrivedEventResolver messageArrivedEventResolver;
    /**
     * The update resolver, like the arrived resolver, gets the model and this presenter; both
     * receive the chat info provider later through setInfoProvider.
     */
    private final ChatMessageUpdateEventResolver messageUpdateEventResolver;
    private final ChatMessageNotificationEventResolver messageNotificationEventResolver;
    private final ChatDoInteractiveEventResolver messageSendEventResolver;
    private final ChatUnlockStageEventResolver unlockStageEventResolver;
    private final ChatLiveTogetherHouseBuildEventResolver liveTogetherHouseBuildEventResolver;
    private final ChatMysteryBoxMessageFinishEventResolver mysteryBoxMessageFinishEventResolver;
    private final ChatTeamRecruitResultEventResolver teamRecruitResultEventResolver;
    /**
     * Built with the model and this presenter as its Host, so it reaches the view and providers
     * only through the getRefresh* accessors.
     */
    private final ChatRefreshFeature refreshFeature;

    /**
     * Only the model is known here; the view, place provider and chat info provider arrive later
     * through attach and setInfoProvider, which push them into the resolvers that keep their own
     * references.
     */
    public ChatMessagesPresenter(ChatMessagesContract.Model model) {
        this.model = model;
        this.messageArrivedEventResolver = new ChatMessageArrivedEventResolver(model, this);
        this.messageUpdateEventResolver = new ChatMessageUpdateEventResolver(model, this);
        this.messageNotificationEventResolver = new ChatMessageNotificationEventResolver(model);
        // view and placeInfoProvider are still null at this point; attach calls setMessageView and
        // setInfoProvider calls setInfoProvider on this resolver to fill them in.
        this.messageSendEventResolver = new ChatDoInteractiveEventResolver(view, this, model.getChatInfoProvider(), placeInfoProvider);
        this.unlockStageEventResolver = new ChatUnlockStageEventResolver();
        this.liveTogetherHouseBuildEventResolver = new ChatLiveTogetherHouseBuildEventResolver(this);
        this.mysteryBoxMessageFinishEventResolver = new ChatMysteryBoxMessageFinishEventResolver(this);
        this.teamRecruitResultEventResolver = new ChatTeamRecruitResultEventResolver(model);
        this.refreshFeature = new ChatRefreshFeature(model, this);
    }

    /**
     * Only stores the view and hands it to the three resolvers that keep a view reference; event
     * subscriptions start in active(), not here.
     */
    @Override
    public void attach(ChatMessagesContract.View view) {
        this.view = view;
        messageSendEventResolver.setMessageView(view);
        messageNotificationEventResolver.setMessageView(view);
        mysteryBoxMessageFinishEventResolver.setChatView(view);
    }

    /**
     * Tears down the subscriptions and references without resetting the model or clearing
     * isActivated, so the messages stay in the model after detach.
     */
    @Override
    public void detach() {
        placeInfoProvider = null;
        messageSendEventResolver.setInfoProvider(null, null);

        messageArrivedEventResolver.unregister();
        messageUpdateEventResolver.unregister();
        messageNotificationEventResolver.unregister();
        messageSendEventResolver.unregister();
        unlockStageEventResolver.unregister();
        liveTogetherHouseBuildEventResolver.unregister();
        mysteryBoxMessageFinishEventResolver.unregister();
        teamRecruitResultEventResolver.unregister();
        // Drops the refresh feature's edit-state listener so it no longer calls back into a view
        // that is going away.
        refreshFeature.setEditStateListener(null);
        view = null;
        messageSendEventResolver.setMessageView(null);
        messageNotificationEventResolver.setMessageView(null);
        mysteryBoxMessageFinishEventResolver.setChatView(null);
    }

    @Override
    public boolean isActivated() {
        return isActivated;
    }

    /**
     * Unlike detach, this keeps the view but empties the model through reset() and redraws the now
     * empty list. It also stops any audio that AudioPlayManager is playing. After this,
     * setMessages, addMessage and insertHistoryMessages ignore input until active() runs again.
     */
    @Override
    public void deactive() {
        isActivated = false;
        placeInfoProvider = null;
        messageSendEventResolver.setInfoProvider(null, null);

        messageArrivedEventResolver.unregister();
        messageUpdateEventResolver.unregister();
        messageNotificationEventResolver.unregister();
        messageSendEventResolver.unregister();
        unlockStageEventResolver.unregister();
        liveTogetherHouseBuildEventResolver.unregister();
        mysteryBoxMessageFinishEventResolver.unregister();
        teamRecruitResultEventResolver.unregister();
        refreshFeature.setEditStateListener(null);
        model.reset();
        if (view != null) {
            view.notifyDataSetChanged();
        }
        AudioPlayManager.getInstance().stop();
    }

    /**
     * Sets the flag first, then subscribes each of the eight resolvers to its own event class.
     * Loading a page before this call is wasted, because setMessages drops lists while the
     * presenter is inactive.
     */
    @Override
    public void active() {
        isActivated = true;
        messageArrivedEventResolver.register(ChatMessage.class);
        messageUpdateEventResolver.register(ChatMessageUpdateEventResolver.ChatMessageUpdateEvent.class);
        messageNotificationEventResolver.register(NotificationContent.class);
        messageSendEventResolver.register(ChatDoInteractiveEventResolver.InteractivitySendMessageEvent.class);
        unlockStageEventResolver.register(ChatUnlockStageEventResolver.UnlockStageEvent.class);
        liveTogetherHouseBuildEventResolver.register(ChatLiveTogetherHouseBuildEventResolver.LiveTogetherHouseBuildEvent.class);
        mysteryBoxMessageFinishEventResolver.register(ChatMysteryBoxMessageFinishEventResolver.ChatMysteryBoxMessageFinishEvent.class);
        teamRecruitResultEventResolver.register(ChatTeamRecruitResultEventResolver.TeamRecruitResultEvent.class);

        // In immersive mode the history pull is switched off; otherwise it is switched back on,
        // since an earlier short page may have disabled it.
        if(view != null) {
            if (BusinessDataCacheManager.getInstance().getChatImmersiveMode(getChatInfoProvider())) {
                view.disableLoadMore();
            } else {
                view.enableLoadMore();
            }
        }
    }

    /**
     * Sets the loading flag on the model and the view before the request; both callbacks clear it
     * through finishLoading and refresh the rolls-eye button. On success an empty or null page
     * keeps whatever list is already shown; the caller's callback runs after the local
     * bookkeeping.
     */
    @Override
    public void loadFirstPageMessages(InitExchangeReqVO request, ChatMessagesContract.OnMessagesCallback cb) {
        model.setLoading(true);
        if (view != null) {
            view.setLoading(true);
        }
        model.loadFirstPageMessages(request, new ChatMessagesContract.OnMessagesCallback() {
            @Override
            public void onSuccess(List<ChatMessage> messages) {
                // Only a non-empty page replaces the list; an empty one leaves the current
                // messages in place.
                if (messages != null && !messages.isEmpty()) {
                    setMessages(messages);
                }
                //检查恢复开场白
                if (isNotNormalUserType() || model.isInGroup()) {
                    // Tried for non-NORMAL targets and for group chats; maybeAppendSetSceneEntry
                    // still checks for duplicates and asks SetSceneHelper before adding anything.
                    maybeAppendSetSceneEntry();
                }
                // 记住开场白内容用于弹窗展示
                if (setSceneCoordinator != null && model instanceof ChatMessagesModel) {
                    // Needs both a bound coordinator and the concrete ChatMessagesModel, because
                    // getSceneOpeningContent is not part of the model contract.
                    setSceneCoordinator.rememberSceneOpening(((ChatMessagesModel) model).getSceneOpeningContent());
                }
                finishLoading();
                updateRollsEyeButton();
                if (cb != null) {
                    cb.onSuccess(messages);
                }
                // When the exchange has just started, the first audio message in the list, if any,
                // starts playing through the adapter.
                if (model.isStartExchange()) {
                    // 【开场白音频自动播放】
                    ChatMessage message = model.getFirstMessageByType(MessageType.AUDIO);
                    if (view != null && view.getAdapter() != null && message != null) {
                        // The cast relies on getFirstMessageByType(MessageType.AUDIO) returning an
                        // AudioMessage.
                        view.getAdapter().autoPlayAudio((AudioMessage) message);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                XLog.tag(TAG).e("loadFirstPageMessages: 加载首屏消息失败--" + message);
                finishLoading();
                updateRollsEyeButton();
                if (cb != null) {
                    cb.onError(code, message);
                }
            }
        });
    }

    /**
     * Posts the target user id with the model's checkUseRollsEye answer so the action button can
     * be redrawn.
     */
    private void updateRollsEyeButton() {
        ChatActionButtonRefreshEventResolver.post(model.getTargetUserId(), model.checkUseRollsEye());
    }

    /**
     * The isLoading guard stops a second page request while one is in flight; the flag is cleared
     * in both callbacks.
     */
    @Override
    public void onLoadMoreRequested() {
        if (model.isLoading()) {
            return;
        }
        model.setLoading(true); // 设置加载中
        if (view != null) {
            view.setLoading(true);
        }
        model.loadMoreHistoryMessages(new ChatMessagesContract.OnMessagesCallback() {
            @Override
            public void onSuccess(List<ChatMessage> data) {
                // 插入历史消息
                if (view != null) {
                    // History is inserted only while a view is attached; with no view neither the
                    // model nor the UI gets the page.
                    insertHistoryMessages(data);
                }
                finishLoading();
                // 如果没有更多数据，禁用加载
                if (data.size() < 6 && view != null) {
                    view.disableLoadMore();
                }
                if (externalLoadMoreCallback != null) {
                    externalLoadMoreCallback.run();
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.e("ChatPresenter", "加载历史消息失败: " + message);
                finishLoading(); // 结束加载标记
                // Error code -10001 turns further paging off; any other error leaves load-more
                // enabled, so the next pull can retry.
                if (code == -10001 && view != null) {
                    view.disableLoadMore();
                }
            }
        });
    }

    /**
     * A null request is answered with error -20002 and nothing is sent. Otherwise the companion
     * and session ids are overwritten from the model, so the caller need not set them, before the
     * shared send path runs.
     */
    @Override
    public void sendChatMessage(ConversationReqVO request, ChatMessagesContract.OnMessagesCallback callback) {
        if (request == null) {
            if (callback != null) {
                callback.onError(-20002, "request is null");
            }
            return;
        }
        request.setCompanionUserId(model.getTargetUserId());
        request.setConversationSessionId(model.getSessionId());

        doSendChatMessage(request, callback);

        // The voice-send event is posted only when the request has text and that text did not come
        // from a suggested option.
        if (!TextUtils.isEmpty(request.getContent()) && !request.getUseSuggestOption()) {
            AdjustManager.getInstance().postVoiceSendEvent(EnjoyApplication.getAppInstance());
        }
    }

    /**
     * Order matters here: clear any old placeholder, show the optimistic local copy, send, then
     * show a placeholder for the reply. The request runs on the model's callback, so the reply
     * placeholder is normally added before any answer arrives.
     */
    private void doSendChatMessage(ConversationReqVO request, ChatMessagesContract.OnMessagesCallback callback) {
        // Removes any loading placeholder left from an earlier exchange before the local copy is
        // appended.
        setMessageLoading(false, null);

        // The local copy is built from the request itself, so it shows right away, before the
        // server confirms.
        ChatMessage localMessage = MessageConverter.convertMessageRequest(request, String.valueOf(request.getCompanionUserId()));
        addMessage(localMessage);

        model.sendChatMessage(request, new ChatMessagesContract.OnMessagesCallback() {
            @Override
            public void onSuccess(List<ChatMessage> messages) {
                if (messages != null) {
                    // Replies are spaced out: the first is posted after 1000 ms in immersive mode
                    // (0 ms otherwise), and each next one waits 1500 ms more; three replies in
                    // immersive mode post at 1000, 2500 and 4000 ms.
                    int delay;
                    if (BusinessDataCacheManager.getInstance().getChatImmersiveMode(getChatInfoProvider())) {
                        delay = 1000;
                    } else {
                        delay = 0;
                    }

                    for (ChatMessage message : messages) {
                        // The optimistic local message takes the server's submit id; if several
                        // replies carry one, the last of them wins.
                        if (message != null && message.getSubmitId() != null) {
                            localMessage.setId(message.getSubmitId());
                        }
                        // Replies are not added to the list here; they go out through the
                        // arrived-message event with their delay.
                        ChatMessageArrivedEventResolver.post(message, 0, delay);
                        delay += 1500;
                    }

                    if (callback != null) {
                        callback.onSuccess(messages);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(-1, "数据返回为空");
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });

        // The reply placeholder appears only for targets that are not NORMAL users. In immersive
        // mode it waits 1000 ms, the same delay as the first reply.
        if (isNotNormalUserType()) {
            if (BusinessDataCacheManager.getInstance().getChatImmersiveMode(getChatInfoProvider())) {
                ThreadUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setMessageLoading(true, MessageDirection.RECEIVED);
                    }
                }, 1000);
            } else {
                setMessageLoading(true, MessageDirection.RECEIVED);
            }
        }
    }

    /**
     * Like the chat send path, but the companion id may come from the request, the local echo may
     * be several messages, delays always start at 0, and the first non-empty toast text from the
     * replies is shown.
     */
    @Override
    public void sendActionMessage(ActionReqVO request, ChatMessagesContract.OnMessagesCallback callback) {
        Long companionUserId;
        // A companion id already set on the request takes precedence; only a missing one falls
        // back to the model's target user.
        if (request.getCompanionUserId() == null) {
            companionUserId = model.getTargetUserId();
        } else {
            companionUserId = request.getCompanionUserId();
        }
        request.setCompanionUserId(companionUserId);
        request.setConversationSessionId(model.getSessionId());

        setMessageLoading(false, null);
        List<ChatMessage> localMsgList = MessageConverter.convertActionMessageRequest(request, String.valueOf(request.getCompanionUserId()));
        // Each converted local message is appended through addMessage, so each is subject to the
        // activation gate and set-scene removal.
        for(ChatMessage message: localMsgList) {
            addMessage(message);
        }
        model.sendActionMessage(request, new ChatMessagesContract.OnMessagesCallback() {
            @Override
            public void onSuccess(List<ChatMessage> messages) {
                if (messages != null) {
                    int delay = 0;
                    String content = null;
                    for (ChatMessage message : messages) {
                        if (message != null && message.getSubmitId() != null) {
                            // Every local echo message takes the same submit id from any reply
                            // that carries one.
                            for (ChatMessage localMsg : localMsgList) {
                                localMsg.setId(message.getSubmitId());
                            }
                        }

                        ChatMessageArrivedEventResolver.post(message, 0, delay);
                        delay += 1500;
                        // Keeps only the first non-empty toast text found among the replies; later
                        // ones are ignored.
                        if (TextUtils.isEmpty(content) && message != null) {
                            content = message.getToastMessage();
                        }
                    }

                    if (!TextUtils.isEmpty(content) && view != null) {
                        final String toastContent = content;
                        // The toast is posted to the main thread because this callback may run
                        // elsewhere.
                        ThreadUtil.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                EToast.showCustom(view.getActivity(), toastContent, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                    if (callback != null) {
                        callback.onSuccess(messages);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(-1, "数据返回为空");
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });

        // Whether a reply placeholder is shown depends on the resolved companion's own user type,
        // and the placeholder carries that companion's id and name.
        if (isNotNormalUserType(companionUserId)) {
            setMessageLoading(true, MessageDirection.RECEIVED, companionUserId);
        }
    }

    /**
     * Passes the request to the model; a non-null response triggers an action-button refresh for
     * the target user before the caller is told, and a null response becomes error -1.
     */
    @Override
    public void sendInteractivityMessage(UserStartInteractivityReqVO request, DataCallback<UserStartInteractivityRespVO> callback) {

        model.sendInteractivityMessage(request, new DataCallback<UserStartInteractivityRespVO>() {
            @Override
            public void onSuccess(UserStartInteractivityRespVO data) {
                if(data != null) {
                    ChatActionButtonRefreshEventResolver.post(model.getTargetUserId());
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(-1, "数据返回为空");
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * A response with a non-empty errorMsg counts as blocked, not successful. The request and
     * conversation id are then stored as a pending retry on the unlock-stage resolver, the unlock
     * page opens, and the caller gets error -1001 carrying that message.
     */
    @Override
    public void startInteractivityMessage(UserStartInteractivityReqVO request, DataCallback<UserStartInteractivityRespVO> callback) {
        model.startInteractivityMessage(request, new DataCallback<UserStartInteractivityRespVO>() {
            @Override
            public void onSuccess(UserStartInteractivityRespVO data) {
                if(data != null) {
                    if (!TextUtils.isEmpty(data.getErrorMsg())) {
                        if (unlockStageEventResolver != null) {
                            // Stored so the unlock-stage resolver holds the request that was
                            // refused; clearPendingRequest sets it back to null.
                            unlockStageEventResolver.setPendingRetryRequest(request);
                            if (model.getChatInfoProvider() != null) {
                                unlockStageEventResolver.setConversationId(model.getChatInfoProvider().getConversationId());
                            }
                        }
                        showFissionSubscription(data, request.getInteractivityType());
                        if (callback != null) {
                            callback.onError(-1001, data.getErrorMsg());
                        }
                        return;
                    }

                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(-1, "数据返回为空");
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Adds the companion id and interactivity type name to the server's params map in place before
     * opening the unlock page; with no params map the page opens with null arguments.
     */
    private void showFissionSubscription(UserStartInteractivityRespVO data, InteractivityTypeEnum interactivityType) {
        if (view == null || data == null) return;
        Map<String, Object> params = data.getParams();
        if (params != null) {
            params.put("companionUserId", model.getTargetUserId());
            params.put("interactivityType", interactivityType.name());
        }
        RouterNav.launchFlutterActivity(view.getActivity(), "/flutter/unlock-next-stage", params);
    }

    /**
     * Same wrapping as sendInteractivityMessage: non-null result refreshes the action button, then
     * reaches the caller; null becomes error -1.
     */
    @Override
    public void finishInteractivityMessage(PlayVO playVo, DataCallback<Boolean> callback) {
        model.finishInteractivityMessage(playVo, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if(data != null) {
                    ChatActionButtonRefreshEventResolver.post(model.getTargetUserId());
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(-1, "数据返回为空");
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Version returning CompleteInteractivityRespVO; otherwise handled like
     * finishInteractivityMessage.
     */
    @Override
    public void finishInteractivityMessageV2(PlayVO playVo, DataCallback<CompleteInteractivityRespVO> callback) {
        model.finishInteractivityMessageV2(playVo, new DataCallback<CompleteInteractivityRespVO>() {
            @Override
            public void onSuccess(CompleteInteractivityRespVO data) {
                if(data != null) {
                    ChatActionButtonRefreshEventResolver.post(model.getTargetUserId());
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(-1, "数据返回为空");
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * A sent-side placeholder shows during the upload. On upload success the request takes the
     * remote path, duration and transcribed text and goes through sendChatMessage, whose send path
     * clears the placeholder. The caller gets the local path, remote path and recorded duration.
     */
    @Override
    public void handleAudioUploadSend(final String filePath, final int duration, final ConversationReqVO request, final HandleAudioMessageCallback callback) {
        setMessageLoading(true, MessageDirection.SENT);

        // The recorded file is uploaded for the current target user; the speech-to-text result
        // comes back in AudioSTTModel.
        FileUploadManager.getInstance().uploadVoiceFile(new File(filePath), null, model.getTargetUserId(), false, duration, null, new FileUploadManager.VoiceUploadCallback() {
            @Override
            public void onSuccess(AudioSTTModel audioSTTModel) {
                // 填充真实音频路径
                request.setFilePath(audioSTTModel.getFilePath());
                // The duration from the upload result replaces any value on the request; the
                // callback still reports the duration passed in.
                request.setFileDuration(audioSTTModel.getDuration());
                // 发送语音
                request.setTrialVoiceLimitExceeded(false);
                request.setContent(audioSTTModel.getContent());
                // Reuses the normal text send path, so companion and session ids are filled in and
                // the voice-send event fires when the transcript is non-empty.
                sendChatMessage(request, new ChatMessagesContract.OnMessagesCallback() {
                    @Override
                    public void onSuccess(List<ChatMessage> messages) {
                        if (callback != null) {
                            callback.onSuccess(filePath, request.getFilePath(), duration);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg, filePath);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message, filePath);
                }
            }
        });
    }

    /**
     * Does nothing when no picker helper is given. The picker uploads the image; on success a
     * SHARE_IMAGE interactivity request is sent. The local image bubble is added only after the
     * server accepts that request, using the uploaded URL.
     */
    @Override
    public void handleImageUploadSend(final ImagePickerHelper imagePickerHelper, final PlaceInfoProvider placeInfoProvider, final HandleImageMessageCallback callback) {
        if (imagePickerHelper != null) {
            imagePickerHelper.showImagePickerDialog(new ImagePickerCallback() {
                @Override
                public void onStart(String filePath) {
                    if (callback != null) {
                        callback.onStart(filePath);
                    }
                }

                // Upload progress is not forwarded to the caller.
                @Override
                public void onUploadProgress(double percent) {

                }

                @Override
                public void onUploadSuccess(final String fileKey, final String url) {
                    // Guards against a missing model, since this callback runs after the picker
                    // and upload finish.
                    if(model == null) {
                        XLog.tag(TAG).e("handleImageUploadSend: onUploadSuccess, model is null");
                        return;
                    }
                    Long userId = model.getTargetUserId();
                    // With no single target user, a group chat falls back to the first companion
                    // in the group; an empty group leaves the id null.
                    if (userId == null && getChatMessagesModel() != null
                            && getChatMessagesModel().getChatInfoProvider() != null
                            && getChatMessagesModel().getChatInfoProvider() instanceof GroupChatInfoProvider) {
                        List<Long> companionUserIds= ((GroupChatInfoProvider) getChatMessagesModel().getChatInfoProvider()).getCompanionUserIds();
                        if (!companionUserIds.isEmpty()) {
                            userId = companionUserIds.get(0);
                        }
                    }
                    // A missing user id is sent as 0; the place provider supplies location type,
                    // scene and location ids, and the group id comes from the chat info provider
                    // when one exists.
                    UserStartInteractivityReqVO req = new UserStartInteractivityReqVO(userId == null ? 0 : userId,
                            InteractivityTypeEnum.SHARE_IMAGE,
                            null,
                            DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance()),
                            false,
                            placeInfoProvider.getLocationType(),
                            model.getSessionId(),
                            placeInfoProvider.getScene(),
                            null,
                            false,
                            null,
                            null,
                            fileKey,
                            placeInfoProvider.getUserLocationId(),
                            placeInfoProvider.getLocationId(),
                            null,
                            model.getChatInfoProvider() == null ? null: model.getChatInfoProvider().getGroupId(),
                            null);
                    sendInteractivityMessage(req, new DataCallback<UserStartInteractivityRespVO>() {
                        @Override
                        public void onSuccess(UserStartInteractivityRespVO data) {
                            // The bubble is rebuilt from the sent request and then takes the URL
                            // from the upload, which the request itself does not carry.
                            ImageMessage message = MessageConverter.convertImageInteractivityRequest(req, String.valueOf(req.getCompanionUserId()));
                            message.setImageUrl(url);
                            addMessage(message);

                            if (callback != null) {
                                // The image flow reports an empty local path and the uploaded file
                                // key.
                                callback.onSuccess("", fileKey);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if (callback != null) {
                                callback.onError(errorCode, errorMsg, "");
                            }
                        }
                    });
                }

                @Override
                public void onUploadError(int code, String message) {
                    if (callback != null) {
                        callback.onError(code, message, "");
                    }
                }

                // Cancelling the picker tells the callback nothing.
                @Override
                public void onCancelled() {
                }
            });
        }
    }

    /**
     * The predicate changes only audio messages with a matching unique id and returns true only
     * when the status really changed. The view is redrawn only when the model's returned count is
     * above zero, so setting the same status twice causes no redraw.
     */
    @Override
    public void updateAudioMessageStatusById(String uniqId, AudioMessageStatus status) {
        if (model.updateMessages(item -> {
            if (MessageType.AUDIO.equals(item.getMessageType()) && Objects.equals(uniqId, item.getUniqId())) {
                AudioMessage msg = (AudioMessage) item;
                if (!status.equals(msg.getStatus())) {
                    msg.setStatus(status);
                    return true;
                }
            }

            return false;
        }) > 0) {
            if (this.view != null) {
                this.view.notifyDataSetChanged();
            }
        }
    }

    /**
     * Marks only the last mystery-image actionable message as finished and redraws; nothing
     * happens when there is none.
     */
    @Override
    public void finishLastMysteryBoxMessage() {
        ActionableMessage message = model.getLastActionMessageByType(ChatInteractiveType.MYSTERY_IMAGE);
        if (message != null) {
            message.isFinishActive = true;
            if (this.view != null) {
                this.view.notifyDataSetChanged();
            }
        }
    }

    /**
     * Marks every actionable message with this sub-action type that is not yet finished; messages
     * already finished are not counted, so repeating the call causes no redraw.
     */
    public void finishActionMessagesBySubActionType(int subActionType) {
        if (model.updateMessages(item -> {
            if (item != null && MessageType.ACTIONABLE.equals(item.getMessageType())) {
                if (item instanceof ActionableMessage) {
                    ActionableMessage msg = (ActionableMessage) item;
                    if (msg.subActionType == subActionType && !msg.isFinishActive) {
                        msg.isFinishActive = true;
                        return true;
                    }
                }
            }
            return false;
        }) > 0) {
            if (this.view != null) {
                this.view.notifyDataSetChanged();
            }
        }
    }


    /**
     * Picks how an iconic interaction ends: gesture types play their effect straight away,
     * break-up plays a Lottie when a conversation id is known, and relationship types must first
     * pass a house check. Any other type, a null type or a null model does nothing.
     */
    @Override
    public void handleIconicInteractivity(ChatInteractiveType interactiveType, Long userInteractivityId, Map<String, Object> params) {
        if (interactiveType == null || model == null) {
            return;
        }
        switch (interactiveType) {
            case FIRST_KISS:   // 亲亲
            case LONG_HUG:     // 拥抱
            case CROSS_LINE:
            case CONFESSION:   // 表白
            case PINKY_PACT:   // 拉钩
                showEffectAndFinish(interactiveType, userInteractivityId);
                break;
            case BREAK_UP:     // 分手
                // Without a conversation id the Lottie event cannot be addressed, so the plain
                // effect path is used instead.
                if (model.getChatInfoProvider() != null && model.getChatInfoProvider().getConversationId() != null) {
                    // 通过事件总线通知播放分手 Lottie
                    ChatPlaceOperateEventResolver.postBreakUpLottie(
                            model.getChatInfoProvider().getConversationId(),
                            model.getChatInfoProvider().targetUserId(),
                            userInteractivityId
                    );
                } else {
                    showEffectAndFinish(interactiveType, userInteractivityId);
                }
                break;
            case LIVE_TOGETHER:  // 同居
            case MARRY:
            case TAKE_VOW:
            case FOREVER_SHIP:
                // These four relationship steps need a home, so the house check decides whether to
                // choose a house or to buy one.
                checkHouseCapacity(interactiveType, userInteractivityId, params);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the interaction to the matching LiveTogetherEnum; any other type returns without a
     * request. On success the effect plays; on failure the server's message is shown as a toast.
     */
    @Override
    public void inviteLiveTogether(Long companionUserId, Long userLocationId, ChatInteractiveType interactiveType, Long userInteractivityId) {
        LiveTogetherEnum liveTogetherEnum = null;
        if (ChatInteractiveType.LIVE_TOGETHER.equals(interactiveType)) {
            liveTogetherEnum = LiveTogetherEnum.MOVE_IN;
        } else if (ChatInteractiveType.MARRY.equals(interactiveType)) {
            liveTogetherEnum = LiveTogetherEnum.MARRY;
        } else if (ChatInteractiveType.TAKE_VOW.equals(interactiveType)) {
            liveTogetherEnum = LiveTogetherEnum.TAKE_VOW;
        } else if (ChatInteractiveType.FOREVER_SHIP.equals(interactiveType)) {
            liveTogetherEnum = LiveTogetherEnum.EVERBIND;
        }
        if (liveTogetherEnum == null) {
            return;
        }
        InviteCompanionToHomeReqVO request = new InviteCompanionToHomeReqVO();
        request.setCompanionUserId(companionUserId);
        request.setUserLocationId(userLocationId);
        request.setType(liveTogetherEnum);
        model.inviteLiveTogether(request, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                showEffectAndFinish(interactiveType, userInteractivityId);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    EToast.showCustom(view.getActivity(), errorMsg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Congratulates with the target user's name; the positive button runs the house check again
     * for the same interaction, and the negative button only closes the dialog.
     */
    @Override
    public void showHouseBuildSuccessDialog(ChatInteractiveType interactiveType, Long userInteractivityId, Map<String, Object> params) {
        if (view == null) return;
        TextDialog textDialog = new TextDialog();
        textDialog.setMainTitle(view.getViewContext().getString(R.string.congratulations));
        textDialog.setSubText(view.getViewContext().getString(R.string.congratulations_content, model.getTargetUserName()));
        textDialog.setPositiveButtonText(view.getViewContext().getString(R.string.place_invite));
        textDialog.setNegativeButtonText(view.getViewContext().getString(R.string.not_now));
        textDialog.setButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onPositiveClick(View view) {
                checkHouseCapacity(interactiveType, userInteractivityId, params);
            }

            @Override
            public void onNegativeClick(View view) {

            }
        });
        textDialog.show(view.getActivity(), "chat_house_build_success");
    }

    /**
     * Uses the same type mapping as inviteLiveTogether. A house is offered only when the first
     * returned location is MyHome; an empty list or any other first location leads to the
     * buy-a-house prompt. Error 400047 plays the effect directly, error -3 also opens the buy
     * prompt, and other errors are shown as a toast.
     */
    private void checkHouseCapacity(ChatInteractiveType interactiveType, Long userInteractivityId, Map<String, Object> params) {
        LiveTogetherEnum liveTogetherEnum = null;
        if (ChatInteractiveType.LIVE_TOGETHER.equals(interactiveType)) {
            liveTogetherEnum = LiveTogetherEnum.MOVE_IN;
        } else if (ChatInteractiveType.MARRY.equals(interactiveType)) {
            liveTogetherEnum = LiveTogetherEnum.MARRY;
        } else if (ChatInteractiveType.TAKE_VOW.equals(interactiveType)) {
            liveTogetherEnum = LiveTogetherEnum.TAKE_VOW;
        } else if (ChatInteractiveType.FOREVER_SHIP.equals(interactiveType)) {
            liveTogetherEnum = LiveTogetherEnum.EVERBIND;
        }
        if (liveTogetherEnum == null) {
            return;
        }
        model.checkHouseCapacity(model.getTargetUserId(), liveTogetherEnum, new DataCallback<List<UserLocationInfoVO>>() {
            @Override
            public void onSuccess(List<UserLocationInfoVO> data) {
                // For example, a list whose first entry has location type MyHome opens the
                // chooser, while an empty list goes to startBuildHouse.
                if (!data.isEmpty() && data.get(0) != null && LocationTypeEnum.MyHome.equals(data.get(0).getLocationType())) {
                    if (view != null) {
                        String openingWords = "";
                        if (params != null) {
                            Object wordsObj = params.get("openingWords");
                            // The openingWords param is read as a list whose first element is cast
                            // to String; a missing, non-list or empty value leaves the empty
                            // string.
                            if (wordsObj instanceof List && !((List<?>) wordsObj).isEmpty()) {
                                openingWords = (String) ((List<?>) wordsObj).get(0);
                            }
                        }

                        // Has available house, show choose view
                        view.showHouseChooseView(interactiveType, model.getTargetUserName(), model.getTargetUserId(), openingWords, data, userInteractivityId);
                    }
                } else {
                    startBuildHouse(interactiveType, userInteractivityId, params);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (errorCode == 400047) {
                    showEffectAndFinish(interactiveType, userInteractivityId);
                } else if (errorCode == -3) {
                    startBuildHouse(interactiveType, userInteractivityId, params);
                } else {
                    if (view != null) {
                        EToast.showCustom(view.getActivity(), errorMsg, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * The positive button stores the interaction and its params on the house-build resolver, then
     * opens the create-home page with the interaction's server key. clearPendingRequest clears
     * those stored params again.
     */
    private void startBuildHouse(ChatInteractiveType interactiveType, Long userInteractivityId, Map<String, Object> params) {
        if (view == null) return;
        TextDialog textDialog = new TextDialog();
        textDialog.setMainTitle(view.getViewContext().getString(R.string.you_need_more_living_space));
        textDialog.setPositiveButtonText(view.getViewContext().getString(R.string.buy_a_new_house));
        textDialog.setNegativeButtonText(view.getViewContext().getString(R.string.not_now));
        textDialog.setButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onPositiveClick(View view) {
                if (liveTogetherHouseBuildEventResolver != null) {
                    liveTogetherHouseBuildEventResolver.setPendingRequestParams(interactiveType, userInteractivityId, params);
                }
                Map<String, Object> valueMap = new HashMap<>();
                valueMap.put("interactivityType", interactiveType.getServerKey());
                // Uses the outer presenter's view, since the click parameter named view is the
                // clicked button.
                RouterNav.launchFlutterActivity(ChatMessagesPresenter.this.view.getActivity(), "/flutter/create-home", valueMap);
            }

            @Override
            public void onNegativeClick(View view) {

            }
        });
        textDialog.show(view.getActivity(), "chat_buy_house");
    }

    /**
     * Does nothing without a chat info provider. For NORMAL targets and interaction types that
     * support it, a success broadcast goes out first; then the video-play event is posted with the
     * conversation, target user and interactivity id.
     */
    private void showEffectAndFinish(ChatInteractiveType interactiveType, Long userInteractivityId) {
        if (model.getChatInfoProvider() != null) {
            if (UserTypeEnum.NORMAL.equals(model.getChatInfoProvider().targetUserType()) && ChatInteractiveType.isRealitySupportedIconic(interactiveType.getServerKey())) {
                RealitySocialChatController.broadcastHugKissHandMessage(model.getChatInfoProvider().getGroupId(), ChatInteractiveActionState.success, interactiveType, null, null);
            }
            ChatInteractivityVideoPlayEventResolver.post(interactiveType,
                    model.getChatInfoProvider().getConversationId(),
                    model.getTargetUserId(),
                    userInteractivityId,
                    false);
        }
    }

    /**
     * Requires a message and a place provider, plus a target user and session id. The clicked
     * message id is used as conversation id when it parses as a number. Replies are staggered like
     * chat replies; on failure the placeholder is removed, and for non-NORMAL targets a reply
     * placeholder is added right after the request.
     */
    @Override
    public void moreSuggestMessage(ChatMessage item, Boolean manual) {
        if (item == null || placeInfoProvider == null) {
            return;
        }

        Long targetUserId = model.getTargetUserId();
        String sessionId = model.getSessionId();

        if (targetUserId == null || TextUtils.isEmpty(sessionId)) {
            XLog.tag(TAG).w("moreSuggestMessage: targetUserId or sessionId is empty");
            return;
        }

        ConversationTopicReqVO request = new ConversationTopicReqVO();
        request.setCompanionUserId(targetUserId);

        // A non-numeric message id, for example a local "temp_" id, leaves the conversation id
        // unset rather than failing the request.
        try {
            request.setConversationId(Long.parseLong(item.getId()));
        } catch (NumberFormatException ignored) {
        }

        request.setConversationSessionId(sessionId);
        request.setUserLocationId(placeInfoProvider.getUserLocationId());
        // Only house places have a room, so the room id is set only when the provider is a
        // HouseInfoProvider.
        if (placeInfoProvider instanceof HouseInfoProvider) {
            request.setRoomId(((HouseInfoProvider) placeInfoProvider).getRoomId());
        }
        request.setLocation(placeInfoProvider.getLocationType());
        request.setScene(placeInfoProvider.getScene());
        request.setGroupId(model.getChatInfoProvider().getGroupId());
        request.setManual(manual);

        model.suggestTopic(request, new DataCallback<List<ChatMessage>>() {
            @Override
            public void onSuccess(List<ChatMessage> data) {
                if (data != null) {
                    int delay;
                    if (BusinessDataCacheManager.getInstance().getChatImmersiveMode(getChatInfoProvider())) {
                        delay = 1000;
                    } else {
                        delay = 0;
                    }
                    for (ChatMessage message : data) {
                        ChatMessageArrivedEventResolver.post(message, 0, delay);
                        delay += 1500;
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                setMessageLoading(false, null);
                XLog.tag(TAG).w("moreSuggestMessage failed: code=%d, msg=%s", errorCode, errorMsg);
            }
        });

        if (isNotNormalUserType()) {
            setMessageLoading(true, MessageDirection.RECEIVED);
        }
    }

    /**
     * Asks for another action on a message and needs that message's companion id and a session id.
     * Success staggers the replies, charges one heart locally and refreshes the balance. Error
     * 500012 opens the insufficient-hearts page, and any error removes the placeholder.
     */
    @Override
    public void oneMoreAction(ActionMessage item) {
        if (item == null || placeInfoProvider == null) {
            return;
        }
        OneMoreActionReqVO request = new OneMoreActionReqVO();
        if (item.getCompanionUserId() == null) {
            XLog.tag(TAG).e("expect a notnull companionUserId but get a null message" + item);
            return;
        }
        request.setCompanionUserId(item.getCompanionUserId());

        if (TextUtils.isEmpty(model.getSessionId())) {
            XLog.tag(TAG).e("expect a notnull sessionId but get a null model:" + model);
            return;
        }
        String sessionId = model.getSessionId();

        // Same numeric parsing as moreSuggestMessage; a non-numeric id is simply not sent.
        try {
            request.setConversationId(Long.parseLong(item.getId()));
        } catch (NumberFormatException ignored) {
        }

        request.setConversationSessionId(sessionId);
        request.setUserLocationId(placeInfoProvider.getUserLocationId());
        if (placeInfoProvider instanceof HouseInfoProvider) {
            request.setRoomId(((HouseInfoProvider) placeInfoProvider).getRoomId());
        }
        request.setLocation(placeInfoProvider.getLocationType());
        request.setScene(placeInfoProvider.getScene());
        request.setGroupId(model.getChatInfoProvider().getGroupId());
        request.setManual(true);

        model.oneMoreAction(request, new DataCallback<List<ChatMessage>>() {
            @Override
            public void onSuccess(List<ChatMessage> data) {
                if (data != null) {
                    int delay;
                    if (BusinessDataCacheManager.getInstance().getChatImmersiveMode(getChatInfoProvider())) {
                        delay = 1000;
                    } else {
                        delay = 0;
                    }
                    for (ChatMessage message : data) {
                        ChatMessageArrivedEventResolver.post(message, 0, delay);
                        delay += 1500;
                    }
                }
                // 再来一次消耗爱心，本地自减并刷新余额
                CurrencyUpdateEventResolver.postDecreaseHeart(ONE_MORE_ACTION_HEART_COST);
                RightsManager.getInstance().refreshHeart(null);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // 爱心不足时跳转购买页
                if (errorCode == 500012) {
                    // Launched from the top activity, not the chat view, so it does not depend on
                    // a view being attached.
                    RouterNav.launchFlutterActivity(ActivityLifecycleManager.getInstance().getTopActivity(), "/flutter/iap/heart/insufficient", null);
                }
                setMessageLoading(false, null);
                XLog.tag(TAG).w("oneMoreAction failed: code=%d, msg=%s", errorCode, errorMsg);
            }
        });

        // Placeholder type and name follow the companion on the message, not the model's target
        // user.
        if (isNotNormalUserType(item.getCompanionUserId())) {
            setMessageLoading(true, MessageDirection.RECEIVED, item.getCompanionUserId());
        }
    }

    /**
     * True when there is no chat info provider or its target user type is not NORMAL; true means a
     * reply placeholder is shown after sends.
     */
    private boolean isNotNormalUserType() {
        return model.getChatInfoProvider() == null || !UserTypeEnum.NORMAL.equals(model.getChatInfoProvider().targetUserType());
    }

    /**
     * Per-companion form: the type comes from ChatInfoProvider.getCompatUserType for the given id,
     * and a missing provider also counts as not NORMAL.
     */
    private boolean isNotNormalUserType(Long companionUserId) {
        ChatInfoProvider chatInfoProvider = model.getChatInfoProvider();
        return chatInfoProvider == null || !UserTypeEnum.NORMAL.equals(ChatInfoProvider.getCompatUserType(companionUserId, chatInfoProvider));
    }

    @Override
    public boolean isLastActableMessage(ChatMessage item) {
        return model.isLastActableMessage(item);
    }

    @Override
    public boolean shouldShowRefreshAction(ChatMessage item) {
        // The refresh methods below all delegate to ChatRefreshFeature, which keeps its own
        // per-message state.
        return refreshFeature.shouldShowAction(item);
    }

    @Override
    public long getRefreshActionAutoDismissDelayMs(ChatMessage item) {
        return refreshFeature.getAutoDismissDelayMs(item);
    }

    @Override
    public void refreshMessage(ChatMessage item) {
        refreshFeature.start(item);
    }

    @Override
    public void markRefreshActionAppeared(ChatMessage item) {
        refreshFeature.markActionAppeared(item);
    }

    @Override
    public ChatMessage getMessageAt(int position) {
        return model.getMessageAt(position);
    }

    @Override
    public int getMessageCount() {
        return model.getMessageCount();
    }

    /**
     * Dropped entirely while inactive. Session separators are inserted when needed; the model
     * keeps that list and the view gets its own copy, so changes on either side do not reach the
     * other.
     */
    @Override
    public void setMessages(List<ChatMessage> messages) {
        if (!isActivated) {
            return;
        }

        List<ChatMessage> resultMessages = applySessionSeparationIfNeeded(messages);

        model.setMessages(resultMessages);

        if (view != null) {
            // 创建副本传递给UI层（UI层可能对List进行修改）
            List<ChatMessage> messagesCopy = resultMessages != null ? new ArrayList<>(resultMessages) : new ArrayList<>();
            view.showMessages(messagesCopy);
        }
    }

    /**
     * Separators are skipped for null or empty lists, group chats and a freshly started exchange;
     * otherwise the inserter works from the session id and whether a separator already exists.
     */
    private List<ChatMessage> applySessionSeparationIfNeeded(List<ChatMessage> messages) {
        if (messages == null || messages.isEmpty() || model.isInGroup() || model.isStartExchange()) {
            return messages;
        }
        return ChatSessionSeparationInserter.insertIfNeeded(messages, model.getSessionId(), model.hasSeparationMessage());
    }

    /**
     * Dropped while inactive. Any message other than the set-scene entry first removes that entry
     * card, so the card disappears once real chat starts. With a place provider set, a
     * suggestion-refresh event is posted for that location.
     */
    @Override
    public void addMessage(ChatMessage message) {
        if (!isActivated) {
            return;
        }

        // Tip: 如果消息不是开场白相关，移除开场白确认卡片
        if (!SetSceneHelper.isSetSceneEntry(message)) {
            removeSetSceneEntry();
        }

        model.addMessage(message);

        if (view != null) {
            view.addMessage(message);
        }

        // 通知地点刷新建议
        if (placeInfoProvider != null) {
            ChatPlaceOperateEventResolver.post("suggestion_need_update", placeInfoProvider.getUserLocationId());
        }
    }

    /**
     * The model reports how many placeholders it removed, and the view removes the same count so
     * both lists stay in step.
     */
    private void removeLoadingMessage() {
        int removeCount = model.removeLoadingMessage();
        if (view != null) {
            view.removeLoadingMessage(removeCount);
        }
    }

    @Override
    public void removeLatestCaptureMomentMessage() {
        // The removal methods below redraw only when the model reports that something was removed.
        if (model.removeLatestCaptureMomentMessage()) {
            if (view != null) {
                view.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void removeOutfitActionMessageById(ChatInteractiveType interactiveType, Long userInteractivityId){
        if (model.removeOutfitActionMessageById(interactiveType, userInteractivityId)) {
            if (view != null) {
                view.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void removeOnlyLastMessageByUniqueId(String lastUniqueId) {
        if(model.removeOnlyLastMessageByUniqueId(lastUniqueId)) {
            if (view != null) {
                view.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void removeActionMessageByType(ChatInteractiveType interactiveType) {
        if (model.removeActionMessageByType(interactiveType)) {
            if (view != null) {
                view.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void removeMessageByUniqueId(String uniqueId) {
        if(model.removeMessageByUniqueId(uniqueId)) {
            if (view != null) {
                view.notifyDataSetChanged();
            }
        }
    }

    /**
     * Ignored while inactive or for an empty page. Group chats and new exchanges prepend the page
     * as is; otherwise history and current messages are merged and separators re-inserted. In
     * immersive mode the model is updated but the view is left unchanged.
     */
    @Override
    public void insertHistoryMessages(List<ChatMessage> historyMessages) {
        if (!isActivated || historyMessages == null || historyMessages.isEmpty()) {
            return;
        }

        // 群聊或开场交换场景，不插入分割线，直接插入历史消息
        if (model.isInGroup() || model.isStartExchange()) {
            // 先更新model数据，再更新UI
            model.insertHistoryMessages(historyMessages);

            if (view != null) {
                // 开启了沉浸式模式后，不加载历史消息
                if (BusinessDataCacheManager.getInstance().getChatImmersiveMode(getChatInfoProvider())) {
                    return;
                }

                view.insertHistoryMessages(historyMessages);
            }
        } else {
            // 获取当前消息列表
            List<ChatMessage> currentMessages = model.getMessagesSnapshot();
            int currentSize = currentMessages.size();

            // 合并消息：历史消息在前，当前消息在后
            List<ChatMessage> mergedMessages = new ArrayList<>(historyMessages);
            mergedMessages.addAll(currentMessages);
            // 合并消息后：再次应用分割线插入逻辑，确保分界线位置正确
            mergedMessages = ChatSessionSeparationInserter.insertIfNeeded(mergedMessages,
                    model.getSessionId(), model.hasSeparationMessage());
            // Number of items now in front of the old list: for example, 6 history messages plus
            // 10 current with one separator added make 17, so offset is 7 and the first 7 merged
            // items are inserted into the view.
            int offset = mergedMessages.size() - currentSize;
            // 更新model
            model.setMessages(mergedMessages);

            if (view != null) {
                // 开启了沉浸式模式后，不加载历史消息
                if (BusinessDataCacheManager.getInstance().getChatImmersiveMode(getChatInfoProvider())) {
                    return;
                }
                List<ChatMessage> insertMsgList = new ArrayList<>(mergedMessages.subList(0, offset));
                view.insertHistoryMessages(insertMsgList);
            }
        }
    }

    /**
     * Clears the loading flag on both the model and the view; each page request's success and
     * error paths call this.
     */
    @Override
    public void finishLoading() {
        model.setLoading(false);
        if (view != null) {
            view.setLoading(false);
        }
    }

    @Override
    public boolean isLoading() {
        return model.isLoading();
    }

    /**
     * Uses the model's target user id and name as the sender of the placeholder.
     */
    @Override
    public void setMessageLoading(boolean isLoading, MessageDirection direction) {
        setMessageLoading(isLoading, direction, String.valueOf(model.getTargetUserId()), model.getTargetUserName());
    }

    /**
     * Looks up the companion's display name through the chat info provider; without a provider the
     * name stays null.
     */
    private void setMessageLoading(boolean isLoading, MessageDirection direction, Long companionUserId) {
        String senderName = null;
        if (model.getChatInfoProvider() != null) {
            senderName = ChatInfoProvider.getCompatUserName(companionUserId, model.getChatInfoProvider());
        }
        setMessageLoading(isLoading, direction, String.valueOf(companionUserId), senderName);
    }

    /**
     * Adding a placeholder creates a fresh loading message; removing clears placeholders in the
     * model and view.
     */
    @Override
    public void setMessageLoading(boolean isLoading, MessageDirection direction, String senderId, String senderName) {
        if (isLoading) {
            // Without a chat info provider the conversation id is null. The placeholder goes
            // through addMessage, so it is ignored while inactive and it also removes any
            // set-scene entry.
            LoadingMessage message = MessageConverter.assembleLoadingMessage(model.getSessionId(), model.getChatInfoProvider() == null ? null : model.getChatInfoProvider().getConversationId(), senderId, senderName, direction);
            // The session id is set again on the assembled message after assembleLoadingMessage
            // receives it.
            message.setSessionId(model.getSessionId());
            addMessage(message);
        } else {
            removeLoadingMessage();
        }
    }

    /**
     * Shows a local system line as sent by the logged-in user, with a "temp_" UUID id and the
     * current time. Group chats and NORMAL targets use the group conversation id; other targets
     * use the per-user conversation id. Empty content is ignored.
     */
    @Override
    public void addLocalSystemMessage(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        SystemMessage message = new SystemMessage();
        message.setId("temp_" + UUID.randomUUID().toString());
        message.setSessionId(model.getSessionId());
        // 群聊或真人用户使用群会话 ID
        if (model.isInGroup() || (model.getChatInfoProvider() != null && UserTypeEnum.NORMAL.equals(model.getChatInfoProvider().targetUserType()))) {
            message.setConversationId(MessageConverter.assembleGroupConversationId(model.getChatInfoProvider().getGroupId()));
        } else {
            message.setConversationId(MessageConverter.assembleConversationId(String.valueOf(model.getTargetUserId())));
        }
        message.setSenderId(String.valueOf(LoginManager.getInstance().getUserId()));
        message.setSenderName(LoginManager.getInstance().getGivenName());
        message.setTimestamp(System.currentTimeMillis());
        message.setDirection(MessageDirection.SENT);
        message.setContent(content);
        addMessage(message);
    }

    /**
     * Shows text as if the target user had sent it, without a server call. A chat info provider
     * and non-empty text are required, and the message gets a "temp_" UUID id and content index 0.
     */
    @Override
    public void addLocalCompanionTextForDisplay(String text) {
        if (model.getChatInfoProvider() == null || TextUtils.isEmpty(text)) {
            return;
        }
        TextMessage message = new TextMessage();
        message.setId("temp_" + UUID.randomUUID().toString());
        message.setContentIndex(0);
        message.setSessionId(model.getSessionId());
        // 群聊使用群会话 ID
        if (model.isInGroup()) {
            message.setConversationId(MessageConverter.assembleGroupConversationId(model.getChatInfoProvider().getGroupId()));
        } else {
            message.setConversationId(MessageConverter.assembleConversationId(String.valueOf(model.getTargetUserId())));
        }
        message.setSenderId(String.valueOf(model.getTargetUserId()));
        message.setSenderName(model.getTargetUserName());
        message.setTimestamp(System.currentTimeMillis());
        message.setDirection(MessageDirection.RECEIVED);
        message.setContent(text);
        addMessage(message);
    }

    @Override
    public void setExternalLoadMoreCallback(Runnable callback) {
        // Replaced on each call; passing null stops the post-page notification.
        this.externalLoadMoreCallback = callback;
    }

    /**
     * Distributes the providers to the four resolvers that need them and to the model. Calling
     * this before bindSetSceneCoordinator matters, because the coordinator is built from the
     * stored place provider.
     */
    @Override
    public void setInfoProvider(ChatInfoProvider chatInfoProvider, PlaceInfoProvider provider) {
        this.placeInfoProvider = provider;
        if (messageSendEventResolver != null) {
            messageSendEventResolver.setInfoProvider(provider, chatInfoProvider);
        }
        if (messageNotificationEventResolver != null) {
            messageNotificationEventResolver.setPlaceInfoProvider(provider, chatInfoProvider);
        }
        if (messageArrivedEventResolver != null) {
            messageArrivedEventResolver.setChatInfoProvider(chatInfoProvider);
        }
        if (messageUpdateEventResolver != null) {
            messageUpdateEventResolver.setChatInfoProvider(chatInfoProvider);
        }
        if (model != null) {
            model.setInfoProvider(chatInfoProvider);
        }
    }

    /**
     * The handler is stored on the notification resolver.
     */
    public void setNotificationMessageHandler(ChatMessageNotificationEventResolver.NotificationMessageHandler handler) {
        if (messageNotificationEventResolver != null) {
            messageNotificationEventResolver.setNotificationMessageHandler(handler);
        }
    }

    /**
     * Clears the stored unlock retry and its conversation id and the stored house-build params.
     * With a chat info provider, it also posts a mystery-box finish event for the conversation
     * with null details and false.
     */
    @Override
    public void clearPendingRequest() {
        if (unlockStageEventResolver != null) {
            unlockStageEventResolver.setPendingRetryRequest(null);
            unlockStageEventResolver.setConversationId(null);
        }
        if(liveTogetherHouseBuildEventResolver != null) {
            liveTogetherHouseBuildEventResolver.cleanPendingRequestParams();
        }
        if (model.getChatInfoProvider() != null) {
            ChatMysteryBoxMessageFinishEventResolver.post(model.getChatInfoProvider().getConversationId(), null, null, false);
        }
    }

    @Override
    public ChatMessagesContract.Model getChatMessagesModel() {
        return model;
    }

    /**
     * 设置刷新功能的编辑状态监听器
     */
    public void setRefreshEditStateListener(ChatRefreshFeature.EditStateListener listener) {
        refreshFeature.setEditStateListener(listener);
    }

    // ==================== ChatRefreshFeature.Host ====================

    @Override
    public ChatMessagesContract.View getRefreshView() {
        // Host accessors expose live fields, so they return null after detach or before the
        // providers are set.
        return view;
    }

    @Override
    public PlaceInfoProvider getRefreshPlaceInfoProvider() {
        return placeInfoProvider;
    }

    @Override
    public SetSceneCoordinator getRefreshSetSceneCoordinator() {
        return setSceneCoordinator;
    }

    @Override
    public void setRefreshMessageLoading(boolean isLoading, MessageDirection direction) {
        setMessageLoading(isLoading, direction);
    }

    // ==================== 设置场景相关方法 ====================

    public void setSetSceneSessionFlags(SetSceneSessionFlags flags) {
        // Read the next time maybeAppendSetSceneEntry asks SetSceneHelper whether to add the
        // entry.
        this.setSceneSessionFlags = flags;
    }

    /**
     * Builds a coordinator only when both the stored place provider and the given chat info
     * provider exist; otherwise any earlier coordinator is dropped, and entry clicks and
     * remembering the scene opening become no-ops.
     */
    public void bindSetSceneCoordinator(ChatInfoProvider chatInfoProvider) {
        if (placeInfoProvider != null && chatInfoProvider != null) {
            this.setSceneCoordinator = new SetSceneCoordinator(this, placeInfoProvider, chatInfoProvider);
        } else {
            this.setSceneCoordinator = null;
        }
    }

    @Override
    public void onSetSceneEntryClick(Activity activity) {
        // Ignored when no coordinator is bound or no activity is given.
        if (setSceneCoordinator != null && activity != null) {
            setSceneCoordinator.onSetSceneEntryClick(activity);
        }
    }

    public void removeSetSceneEntry() {
        // The set-scene card is an actionable message of type SET_SCENE, so the generic type
        // removal applies.
        removeActionMessageByType(ChatInteractiveType.SET_SCENE);
    }

    /**
     * Needs the concrete ChatMessagesModel; with another model type nothing is removed.
     */
    public void removeMessagesByServerIds(List<Long> ids) {
        if (model instanceof ChatMessagesModel
                && ((ChatMessagesModel) model).removeMessagesByServerIds(ids)) {
            if (view != null) {
                view.notifyDataSetChanged();
            }
        }
    }

    /**
     * Public entry point for adding the set-scene card outside the first-page load.
     */
    public void tryMaybeAppendSetSceneEntry() {
        maybeAppendSetSceneEntry();
    }

    /**
     * Works only with the concrete ChatMessagesModel. It never adds a second card, and
     * SetSceneHelper decides from the chat info provider, new-session and start-exchange state and
     * the session flags. The card goes through addMessage, which leaves set-scene entries in
     * place, so it does not remove itself.
     */
    private void maybeAppendSetSceneEntry() {
        if (model == null || !(model instanceof ChatMessagesModel)) return;

        ChatMessagesModel chatModel = (ChatMessagesModel) model;

        if (hasSetSceneEntry(chatModel)) {
            return;
        }

        ChatInfoProvider chatInfoProvider = chatModel.getChatInfoProvider();
        if (!SetSceneHelper.shouldAppendEntry(chatInfoProvider, chatModel.isNewSession(), chatModel.isStartExchange(), setSceneSessionFlags)) {
            return;
        }

        ActionableMessage entryMessage = SetSceneHelper.buildEntryMessage(chatInfoProvider);
        if (entryMessage != null) {
            addMessage(entryMessage);
        }
    }

    /**
     * Linear scan of all messages for an existing set-scene entry; a null list counts as none.
     */
    private boolean hasSetSceneEntry(ChatMessagesModel chatModel) {
        List<ChatMessage> messages = chatModel.getAllMessages();
        if (messages == null) return false;

        for (ChatMessage message : messages) {
            if (SetSceneHelper.isSetSceneEntry(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null-safe access used by the immersive-mode checks.
     */
    private ChatInfoProvider getChatInfoProvider() {
        if (model != null) {
            return model.getChatInfoProvider();
        }
        return null;
    }

    /**
     * 音频消息发送回调 也可以摘出音频模块
     */
    public interface HandleAudioMessageCallback {
        void onError(int errorCode, String errorMsg, String filePath);
        /**
         * Receives the local recording path, the uploaded remote path and the duration given to
         * handleAudioUploadSend.
         */
        void onSuccess(String localFilePath, String remoteFilePath, int duration);
    }

    /**
     * 图片消息发送回调 也可以摘出图片模块
     */
    public interface HandleImageMessageCallback {
        void onStart(String filePath);
        void onError(int errorCode, String errorMsg, String filePath);
        /**
         * From handleImageUploadSend, filePath is always empty and remoteFileKey is the uploaded
         * file key.
         */
        void onSuccess(String filePath, String remoteFileKey);
    }
}
