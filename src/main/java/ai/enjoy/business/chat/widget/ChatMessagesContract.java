/*
 * Declares the contract for the chat message list: a View that renders messages and exposes its
 * adapter and context, a Presenter that coordinates sends, loading and local edits, and a Model
 * that holds the message list and issues the network calls. The View and Presenter reach each
 * other through attach(View) and getPresenter, and the Presenter hands out its Model through
 * getChatMessagesModel. Message-list results come back through OnMessagesCallback, while
 * single-value requests use DataCallback with the response type. The contract names nested types
 * of ChatMessagesPresenter and ChatMessagesModel, so it depends on those concrete classes.
 */
package ai.enjoy.business.chat.widget;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.adapter.ChatMessageAdapter;
import ai.enjoy.business.chat.vo.ActionMessage;
import ai.enjoy.business.chat.vo.ActionableMessage;
import ai.enjoy.business.chat.vo.AudioMessageStatus;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.vo.MessageDirection;
import ai.enjoy.business.chat.vo.MessageType;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.imagepicker.ImagePickerHelper;
import ai.enjoy.net.api.conversation.ConversationReqVO;
import ai.enjoy.net.api.conversation.ConversationTopicReqVO;
import ai.enjoy.net.api.conversation.OneMoreActionReqVO;
import ai.enjoy.net.api.conversation.SubmitRefreshConversationReqVO;
import ai.enjoy.net.api.conversation.SubmitRefreshConversationRespVO;
import ai.enjoy.net.api.conversation.SuggestRefreshConversationReqVO;
import ai.enjoy.net.api.conversation.SuggestRefreshConversationRespVO;
import ai.enjoy.net.api.conversation.UserStartInteractivityReqVO;
import ai.enjoy.net.api.conversation.UserStartInteractivityRespVO;
import ai.enjoy.net.api.cultivation.LiveTogetherEnum;
import ai.enjoy.net.api.interactivity.ActionReqVO;
import ai.enjoy.net.api.interactivity.CompleteInteractivityRespVO;
import ai.enjoy.net.api.interactivity.InitExchangeReqVO;
import ai.enjoy.net.api.interactivity.PlayVO;
import ai.enjoy.net.api.location.InviteCompanionToHomeReqVO;
import ai.enjoy.net.api.location.UserLocationInfoVO;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * MVP 契约类
 * 定义 View、Presenter、Model 之间的接口
 */
public class ChatMessagesContract {
    
    /**
     * View 接口 - 负责UI展示和用户交互
     */
    public interface View {
        // 消息展示
        void showMessages(List<ChatMessage> messages);
        /**
         * Appends one message, whereas showMessages takes a whole list.
         */
        void addMessage(ChatMessage message);
        /**
         * Same name and parameter type as the Presenter and Model methods that insert history
         * messages.
         */
        void insertHistoryMessages(List<ChatMessage> messages);
        /**
         * Takes an index, which matches the int that Model.removeLoadingMessage returns for the
         * entry it removed.
         */
        void removeLoadingMessage(int loadingPosition);
        void notifyDataSetChanged();
        
        // UI 状态管理
        void setLoading(boolean loading);
        /**
         * Pairs with disableLoadMore to switch the list's load-more behaviour on and off.
         */
        void enableLoadMore();
        void disableLoadMore();
        
        // 组件引用
        Activity getActivity();
        Context getViewContext();
        /**
         * Together with getPresenter, lets code holding only the View reach both the adapter and
         * the Presenter.
         */
        ChatMessageAdapter getAdapter();
        Presenter getPresenter();
        
        // 房屋选择
        void showHouseChooseView(ChatInteractiveType actionType, String actionName,
                                 Long userPetId, String avatar,
                                 List<UserLocationInfoVO> locationsVO, Long groupId);
    }
    
    /**
     * Presenter 接口 - 负责业务逻辑协调
     */
    public interface Presenter {
        // 生命周期管理
        void attach(View view);
        /**
         * detach is the counterpart of attach(View). active and deactive form a second pair, whose
         * state isActivated reports.
         */
        void detach();
        void active();
        void deactive();
        
        // 消息操作
        void loadFirstPageMessages(InitExchangeReqVO initExchangeReqVO, OnMessagesCallback callback);
        /**
         * sendChatMessage and sendActionMessage return their result as a message list through
         * OnMessagesCallback, while the two interactivity calls below return the raw response
         * object.
         */
        void sendChatMessage(ConversationReqVO requestVO, OnMessagesCallback callback);
        void sendActionMessage(ActionReqVO actionReqVO, OnMessagesCallback callback);
        void sendInteractivityMessage(UserStartInteractivityReqVO reqVO, DataCallback<UserStartInteractivityRespVO> callback);
        /**
         * Same parameter and callback types as sendInteractivityMessage: a
         * UserStartInteractivityReqVO in and a UserStartInteractivityRespVO out.
         */
        void startInteractivityMessage(UserStartInteractivityReqVO reqVO, DataCallback<UserStartInteractivityRespVO> callback);
        
        // 消息处理
        void handleAudioUploadSend(String filePath, int timeLength, ConversationReqVO requestVO, ChatMessagesPresenter.HandleAudioMessageCallback callback);
        /**
         * The audio and image result callbacks are nested types of ChatMessagesPresenter, not
         * types declared in this contract.
         */
        void handleImageUploadSend(ImagePickerHelper imagePickerHelper,
                                   PlaceInfoProvider placeInfoProvider,
                                   ChatMessagesPresenter.HandleImageMessageCallback callback);
        
        // 消息更新
        void addMessage(ChatMessage message);
        /**
         * These removals return nothing, whereas the Model methods of the same names return a
         * boolean.
         */
        void removeMessageByUniqueId(String uniqueId);
        void removeOnlyLastMessageByUniqueId(String uniqueId);
        
        // 数据访问
        void setMessages(List<ChatMessage> messages);
        
        // UI 交互
        void onLoadMoreRequested();
        /**
         * Takes the Activity as a parameter instead of reading it from View.getActivity.
         */
        void onSetSceneEntryClick(Activity activity);
        void finishLoading();
        
        // 状态检查
        boolean isLoading();
        boolean isActivated();
        
        // 配置设置
        void setInfoProvider(ChatInfoProvider infoProvider, PlaceInfoProvider placeInfoProvider);
        /**
         * This two-argument form leaves out the loading title and message text that the
         * four-argument overload accepts.
         */
        void setMessageLoading(boolean loading, MessageDirection direction);
        void setMessageLoading(boolean loading, MessageDirection direction, String loadingTitleText, String loadingMessageText);
        /**
         * Registers a Runnable alongside onLoadMoreRequested. The Presenter declares no
         * loadMoreHistoryMessages, which appears only on the Model.
         */
        void setExternalLoadMoreCallback(Runnable callback);
        
        // 高级功能接口
        void handleIconicInteractivity(ChatInteractiveType actionType, Long conversationId, Map<String, Object> customPayload);
        /**
         * Takes raw ids and a type, whereas Model.inviteLiveTogether takes an
         * InviteCompanionToHomeReqVO and returns a Boolean.
         */
        void inviteLiveTogether(Long buddyUserId, Long userId, ChatInteractiveType inviteType, Long contextId);
        void showHouseBuildSuccessDialog(ChatInteractiveType style, Long userId, Map<String, Object> customPayload);
        void finishInteractivityMessage(PlayVO playVO, DataCallback<Boolean> callback);
        /**
         * Same PlayVO input as finishInteractivityMessage, but returns a
         * CompleteInteractivityRespVO instead of a Boolean.
         */
        void finishInteractivityMessageV2(PlayVO playVO, DataCallback<CompleteInteractivityRespVO> callback);
        void finishLastMysteryBoxMessage(); // 完成最后一条未完成的盲盒消息
        
        // Utility methods
        boolean isLastActableMessage(ChatMessage message);
        void removeActionMessageByType(ChatInteractiveType type); // 类型删除
        void removeOutfitActionMessageById(ChatInteractiveType type, Long id); // 根据actionType和id删除消息
        void removeLatestCaptureMomentMessage(); // 删除最新的拍摄瞬间消息
        /**
         * Takes an ActionMessage, whereas Model.oneMoreAction takes a OneMoreActionReqVO and
         * returns a list of ChatMessage.
         */
        void oneMoreAction(ActionMessage message); // 再来一个功能
        void moreSuggestMessage(ChatMessage message, Boolean appendAction); // 更多建议功能
        
        // 场景相关功能
        void refreshMessage(ChatMessage message); // 刷新消息
        
        // 本地消息添加功能
        void addLocalSystemMessage(String title); // 添加本地系统消息
        void addLocalCompanionTextForDisplay(String companionText); // 添加本地伴侣消息用于展示
        
        // API 请求管理
        void clearPendingRequest(); // 清除未完成的请求
        
        // 音频消息状态管理
        void updateAudioMessageStatusById(String uniqueId, AudioMessageStatus status);
        
        // 刷新操作显示控制
        boolean shouldShowRefreshAction(ChatMessage message);
        /**
         * With shouldShowRefreshAction and markRefreshActionAppeared, this handles the refresh
         * action for each message: a yes/no check, a delay in milliseconds, and a call that
         * records the action has appeared.
         */
        long getRefreshActionAutoDismissDelayMs(ChatMessage message);
        void markRefreshActionAppeared(ChatMessage message);

        // 消息插入和访问
        void insertHistoryMessages(List<ChatMessage> historyMessages);
        /**
         * Position-based access with the same signatures as Model.getMessageAt and
         * getMessageCount.
         */
        ChatMessage getMessageAt(int position);
        int getMessageCount();
        
        // 获取ChatMessagesModel实例
        ChatMessagesContract.Model getChatMessagesModel();
    }
    
    /**
     * Model 接口 - 负责数据管理和业务逻辑
     */
    public interface Model {
        // 消息数据操作
        List<ChatMessage> getAllMessages();
        ChatMessage getMessageAt(int position);
        int getMessageCount();
        void addMessage(ChatMessage message);
        void insertHistoryMessages(List<ChatMessage> historyMessages);
        void setMessages(List<ChatMessage> messages);
        
        // 消息查询
        ChatMessage getFirstMessageByType(MessageType messageType);
        Long getLastReceivedMessageId();
        ChatMessage getLastReceivedTextOrAudioMessage();
        
        // 消息更新和删除
        boolean removeMessageByUniqueId(String uniqueId);
        /**
         * The Model removal methods return a boolean, while the Presenter versions of the same
         * operations return void.
         */
        boolean removeOnlyLastMessageByUniqueId(String uniqueId);
        boolean removeActionMessageByType(ChatInteractiveType type); // 类型删除
        boolean removeOutfitActionMessageById(ChatInteractiveType type, Long id); // 根据actionType和id删除消息
        boolean removeLatestCaptureMomentMessage(); // 删除最新的拍摄瞬间消息
        int removeLoadingMessage(); // 返回被删除的加载消息的位置
        
        // 接口调用
        void loadFirstPageMessages(InitExchangeReqVO initExchangeReqVO, OnMessagesCallback callback);
        /**
         * Takes only a callback, so the page it loads is decided by the Model's own state or
         * providers.
         */
        void loadMoreHistoryMessages(OnMessagesCallback callback);
        void sendChatMessage(ConversationReqVO requestVO, OnMessagesCallback callback);
        void sendActionMessage(ActionReqVO actionReqVO, OnMessagesCallback callback);
        void sendInteractivityMessage(UserStartInteractivityReqVO reqVO, DataCallback<UserStartInteractivityRespVO> callback);
        void startInteractivityMessage(UserStartInteractivityReqVO reqVO, DataCallback<UserStartInteractivityRespVO> callback);
        void finishInteractivityMessage(PlayVO playVO, DataCallback<Boolean> callback);
        void finishInteractivityMessageV2(PlayVO playVO, DataCallback<CompleteInteractivityRespVO> callback);
        /**
         * Returns a list of UserLocationInfoVO, the same type View.showHouseChooseView accepts.
         */
        void checkHouseCapacity(Long conversationId, LiveTogetherEnum action, DataCallback<List<UserLocationInfoVO>> callback);
        void inviteLiveTogether(InviteCompanionToHomeReqVO reqVO, DataCallback<Boolean> callback);
        /**
         * oneMoreAction and suggestTopic return ChatMessage lists through a plain DataCallback
         * rather than OnMessagesCallback.
         */
        void oneMoreAction(OneMoreActionReqVO oneMoreActionReqVO, DataCallback<List<ChatMessage>> callback);
        void suggestTopic(ConversationTopicReqVO topicReq, DataCallback<List<ChatMessage>> callback);
        /**
         * Each refresh-conversation call pairs its own request VO with its own response VO.
         */
        void submitRefreshConversation(SubmitRefreshConversationReqVO reqVO, DataCallback<SubmitRefreshConversationRespVO> callback);
        void suggestRefreshConversation(SuggestRefreshConversationReqVO reqVO, DataCallback<SuggestRefreshConversationRespVO> callback);
        
        // 会话状态查询
        String getSessionId();
        boolean isInGroup();
        boolean isStartExchange();
        Long getTargetUserId();
        String getTargetUserName();
        
        // 检查是否有分隔消息
        boolean hasSeparationMessage();
        
        // ==================== 可操作消息方法 ====================
        
        /**
         * 检查消息是否为最新的可操作消息
         * @param message 消息
         */
        boolean isLastActableMessage(ChatMessage message);
        
        /**
         * 获取最新的可操作消息（根据交互类型）
         * @param interactiveType 交互类型（如 LIVE_TOGETHER）
         */
        ActionableMessage getLastActionMessageByType(ChatInteractiveType interactiveType);
        
        // ==================== 其他功能方法 ====================
        
        boolean checkUseRollsEye();
        
        /**
         * 处理盲盒图片领取
         * @param mysteryBoxImageId 盲盒图片ID
         * @param callback 回调
         */
        void mysteryBoxImageReceive(Long mysteryBoxImageId, DataCallback<Void> callback);
        
        /**
         * 重置Model状态
         */
        void reset();
        
        /**
         * 批量更新消息
         * @param modifier 批量修改器
         */
        int updateMessages(ChatMessagesModel.MessageModifier modifier);
        
        /**
         * 检查消息列表是否正在加载
         * @return true: 正在加载，false: 未加载
         */
        boolean isLoading();
        
        /**
         * 设置加载状态
         * @param loading 是否正在加载
         */
        void setLoading(boolean loading);
        
        /**
         * 获取消息列表的副本
         * @return 消息列表副本
         */
        List<ChatMessage> getMessagesSnapshot();
        
        // ==================== ChatInfoProvider 相关方法 ====================
        
        /**
         * 设置聊天信息提供者
         * @param infoProvider 聊天信息提供者
         */
        void setInfoProvider(ChatInfoProvider infoProvider);
        
        /**
         * 获取聊天信息提供者
         * @return 聊天信息提供者
         */
        ChatInfoProvider getChatInfoProvider();
        
        /**
         * 设置消息加载完成回调
         * @param callback 回调
         */
        void setOnMessagesLoadedCallback(OnMessagesCallback callback);
    }
    
    // ==================== 回调接口定义 ====================
    
    /**
     * 消息列表加载完成回调
     */
    public interface OnMessagesCallback extends DataCallback<List<ChatMessage>> {}
    
    /**
     * 聊天用户名获取器接口
     */
    public interface ChatUserNameGetter {
        /**
         * Maps a userPetId to a name, the same kind of id that View.showHouseChooseView receives.
         */
        String getUserName(Long userPetId);
    }
}
