/*
 * Declares the interactivity HTTP endpoints for Retrofit, which generates the implementation. Each
 * method only builds a Call, nothing is sent until execute or enqueue runs, and one Call can be
 * run once unless cloned. Request objects such as AcceptVisitReqVO, ActionReqVO,
 * BatchInteractivityQueryVO and InitExchangeReqVO go through @Body and the configured converter,
 * and each reply type is wrapped in BaseResponse. Paths begin with a slash, so they resolve
 * against the base URL's host and ignore any path it holds. Most share the /interactivity prefix,
 * while mysteryBoxReceive posts to /mysteryBox/receive and expects BaseResponse<Void>.
 */
package ai.enjoy.net.api.interactivity;

import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.companion.UserCompanionVO;
import ai.enjoy.net.api.conversation.ChatTtsReqVO;
import ai.enjoy.net.api.conversation.ConversationFileVO;
import ai.enjoy.net.api.conversation.ConversationOptionsReqVO;
import ai.enjoy.net.api.conversation.ConversationOptionsRespVO;
import ai.enjoy.net.api.conversation.ConversationReqVO;
import ai.enjoy.net.api.conversation.ConversationRespVO;
import ai.enjoy.net.api.conversation.ConversationTopicReqVO;
import ai.enjoy.net.api.conversation.GroupConversationQueryRespVO;
import ai.enjoy.net.api.conversation.OneMoreActionReqVO;
import ai.enjoy.net.api.conversation.SubmitRefreshConversationReqVO;
import ai.enjoy.net.api.conversation.SubmitRefreshConversationRespVO;
import ai.enjoy.net.api.conversation.SuggestRefreshConversationReqVO;
import ai.enjoy.net.api.conversation.SuggestRefreshConversationRespVO;
import ai.enjoy.net.api.conversation.UserStartInteractivityReqVO;
import ai.enjoy.net.api.conversation.UserStartInteractivityRespVO;
import ai.enjoy.net.api.cultivation.MysteryBoxConfirmReqVO;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityReqVO;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityRespVO;
import ai.enjoy.net.api.notification.NotificationDTO;
import ai.enjoy.net.api.relation.CompanionRespVO;
import ai.enjoy.net.response.BaseResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 互动相关api
 *
 */
public interface InteractivityApiService {
    /**
     * 拒绝visit
     *
     * @param playVO
     * @return
     */
    @POST("/interactivity/rejectVisit")
    Call<BaseResponse<Boolean>> rejectVisit(@Body RejectVisitVO playVO);

    /**
     * 游戏完成固定关系值
     *
     * @param playVO
     * @return
     */
    @POST("/interactivity/finish")
    Call<BaseResponse<Boolean>> finishInteractivityMessage(@Body PlayVO playVO);

    /**
     * Posts the same PlayVO body as finishInteractivityMessage, but to the finishV2 path. The
     * reply carries a CompleteInteractivityRespVO instead of a bare Boolean.
     */
    @POST("/interactivity/finishV2")
    Call<BaseResponse<CompleteInteractivityRespVO>> finishInteractivityMessageV2(@Body PlayVO playVO);

    /**
     * 查看游戏列表
     *
     * @param companionUserId
     * @param scene
     * @param userLocationId
     * @return
     */
    @GET("/interactivity/list")
    Call<BaseResponse<UserAvailableInterActivityVO>> getAvailableInteractivity(@Query("companionUserId") long companionUserId, @Query("locationType") LocationTypeEnum locationType, @Query("userLocationId") long userLocationId, @Query("scene") InteractivitySceneEnum scene, @Query("groupId") Long groupId);

    /**
     * 查看游戏列表
     *
     * @param batchInteractivityQueryVO
     * @return
     */
    @POST("/interactivity/batchList")
    Call<BaseResponse<List<UserAvailableInterActivityVO>>> batchGetAvailableInteractivity(@Body BatchInteractivityQueryVO batchInteractivityQueryVO);


    /**
     * 发送游戏信息
     *
     * @param startInteractivityReqVO
     * @return
     */
    @POST("/interactivity/payAndStart")
    Call<BaseResponse<UserStartInteractivityRespVO>> startInteractivityMessage(@Body UserStartInteractivityReqVO startInteractivityReqVO);

    /**
     * 游戏完成
     *
     * @return
     */
    @POST("/interactivity/payAndFinish")
    Call<BaseResponse<UserStartInteractivityRespVO>> sendInteractivityMessage(@Body UserStartInteractivityReqVO startInteractivityReqVO);


    /**
     * 接受visit
     *
     * @param acceptVisitReqVO
     * @return
     */
    @POST("/interactivity/acceptVisit")
    Call<BaseResponse<UserCompanionVO>> acceptVisit(@Body AcceptVisitReqVO acceptVisitReqVO);

    /**
     * 聊天互动
     *
     * @param conversationReqVO
     * @return
     */
    @POST("/interactivity/submitConversation")
    Call<BaseResponse<List<ConversationRespVO>>> sendChatMessage(@Body ConversationReqVO conversationReqVO);

    /**
     * 动作互动
     *
     * @param actionReqVO
     * @return
     */
    @POST("/interactivity/submitAction")
    Call<BaseResponse<List<ConversationRespVO>>> sendActionMessage(@Body ActionReqVO actionReqVO);

    /**
     * 初始化会话
     *
     * @param initExchangeReqVO
     * @return
     */
    @POST("/interactivity/initConversation2")
    Call<BaseResponse<InitExchangeRespVO>> initConversation(@Body InitExchangeReqVO initExchangeReqVO);

    /**
     * 话题建议
     *
     * @param conversationTopicReqVO
     * @return
     */
    @POST("/interactivity/suggestTopic2")
    Call<BaseResponse<List<ConversationRespVO>>> suggestTopic(@Body ConversationTopicReqVO conversationTopicReqVO);

    /**
     * 刷新对话
     *
     * @param request
     * @return
     */
    @POST("/interactivity/suggestRefreshConversation")
    Call<BaseResponse<SuggestRefreshConversationRespVO>> suggestRefreshConversation(@Body SuggestRefreshConversationReqVO request);

    /**
     * 刷新对话
     *
     * @param request
     * @return
     */
    @POST("/interactivity/submitRefreshConversation")
    Call<BaseResponse<SubmitRefreshConversationRespVO>> submitRefreshConversation(@Body SubmitRefreshConversationReqVO request);

    /**
     * 对单条消息再操作(重试，停止)
     *
     * @param oneMoreActionReqVO
     * @return
     */
    @POST("/interactivity/oneMoreAction")
    Call<BaseResponse<List<ConversationRespVO>>> oneMoreAction(@Body OneMoreActionReqVO oneMoreActionReqVO);

    /**
     * 会话历史
     *
     * @param companionUserId
     * @param maxConversationId
     * @param pageSize
     * @return
     */
    @GET("/interactivity/listHistory")
    Call<BaseResponse<List<ConversationRespVO>>> listHistoryMessage(@Query("companionUserId") long companionUserId, @Query("maxConversationId") long maxConversationId, @Query("pageSize") int pageSize);

    /**
     * 会话历史
     *
     * @return
     */
    @GET("/interactivity/listGroupHistory")
    Call<BaseResponse<GroupConversationQueryRespVO>> listGroupHistory(@QueryMap Map<String, Object> params);

    /**
     * 获取tts音频
     *
     * @param chatTtsReqVO
     * @return
     */
    @POST("/interactivity/tts")
    Call<BaseResponse<ConversationFileVO>> audioTTS(@Body ChatTtsReqVO chatTtsReqVO);

    /**
     * 更新会话场景
     *
     * @param conversationSceneReqVO
     * @return
     */
    @POST("/interactivity/setConversationScene")
    Call<BaseResponse<List<ConversationRespVO>>> setConversationScene(@Body SetConversationSceneReqVO conversationSceneReqVO);

    /**
     * 邀请回家，推荐列表
     *
     * @param houseId
     * @param hasVisitor
     * @return
     */
    @GET("/interactivity/listVisitor")
    Call<BaseResponse<List<NotificationDTO>>> listVisitor(@Query("userLocationId") long houseId, @Query("hasVisitor") Boolean hasVisitor);


    /**
     * 发起邀请visit
     */
    @POST("/interactivity/inviteVisitV2")
    Call<BaseResponse<InviteVisitRespVO>> inviteVisit(@Body InviteVisitReqVO request);


    /**
     * Posts to /interactivity/inviteVisit, while inviteVisit uses /interactivity/inviteVisitV2.
     * Both return InviteVisitRespVO but take different request types, so pick by request type
     * rather than by the similar path.
     */
    @POST("/interactivity/inviteVisit")
    Call<BaseResponse<InviteVisitRespVO>> inviteVisitByCompanion(@Body InviteVisitByCompanionReqVO request);

    /**
     * pageNo and pageSize are primitive ints, so both are always sent. Entries from the two maps
     * are appended as extra query parameters, each value converted by the configured string
     * converter, toString by default. A null key or value in either map makes Retrofit throw
     * IllegalArgumentException while building the request. A key that appears in both maps, or
     * that equals pageNo, is sent twice rather than merged. listGroupHistory follows the same map
     * rules.
     */
    @GET("/interactivity/listInvitableCompanion")
    Call<BaseResponse<List<CompanionRespVO>>> listInvitableCompanion(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize, @QueryMap Map<String, Object> param, @QueryMap Map<String, Object> searchRequest);


    /**
     * Sends the client's typing state as a ClientTypingStateVO body. The only result is the
     * Boolean inside BaseResponse.
     */
    @POST("/interactivity/updateGroupTyping")
    Call<BaseResponse<Boolean>> updateGroupTyping(@Body ClientTypingStateVO body);

    @GET("/interactivity/listFavorCompanions")
    Call<BaseResponse<ListFavorCompanionsRespVO>> listFavorCompanions(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * 互动和购买
     */
    @POST("/interactivity/payAndStartSocial")
    Call<BaseResponse<UserStartSocialInteractivityRespVO>> payAndStartSocial(@Body UserStartSocialInteractivityReqVO request);

    /**
     * Takes the same UserStartSocialInteractivityReqVO and returns the same response type as
     * payAndStartSocial, differing only in path. This matches the payAndStart and payAndFinish
     * pair used for non-social interactivity.
     */
    @POST("/interactivity/payAndFinishSocial")
    Call<BaseResponse<UserStartSocialInteractivityRespVO>> payAndFinishSocial(@Body UserStartSocialInteractivityReqVO request);

    /**
     * 领取神秘盒子
     */
    @POST("/mysteryBox/receive")
    Call<BaseResponse<Void>> mysteryBoxReceive(@Body MysteryBoxConfirmReqVO request);

    /**
     * Unlike the conversation endpoints that return List<ConversationRespVO>, this one returns a
     * single ConversationOptionsRespVO built from a ConversationOptionsReqVO.
     */
    @POST("/interactivity/suggestOptions")
    Call<BaseResponse<ConversationOptionsRespVO>> suggestOptions(@Body ConversationOptionsReqVO request);

}
