/*
 * Fetches a user's available chat interactions from the server through Retrofit and turns the
 * response objects into ChatBottomButtonModel lists for the bottom button bar. The single-chat
 * fetch also caches the first custom action and the iconic interactivity type, and the group batch
 * fetch fills a per-companion map. The button list the UI reads by index or type is not filled by
 * either fetch. It changes only through setButtons, so a caller has to pass a fetched list there
 * before the index and type lookups return anything. All network results arrive on Retrofit
 * callbacks, and each result is forwarded to the caller's DataCallback when one is given.
 */
package ai.enjoy.business.chat.widget.chatbutton;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.IconButtonState;
import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityReqVO;
import ai.enjoy.net.api.cultivation.UserStartSocialInteractivityRespVO;
import ai.enjoy.net.api.interactivity.BatchInteractivityQueryVO;
import ai.enjoy.net.api.interactivity.CustomInteractivityVO;
import ai.enjoy.net.api.interactivity.InterActivityVO;
import ai.enjoy.net.api.interactivity.InteractivityApiService;
import ai.enjoy.net.api.interactivity.InteractivityPlayVO;
import ai.enjoy.net.api.interactivity.InteractivitySceneEnum;
import ai.enjoy.net.api.interactivity.InteractivityTypeEnum;
import ai.enjoy.net.api.interactivity.StoreVO;
import ai.enjoy.net.api.interactivity.UserAvailableInterActivityVO;
import ai.enjoy.net.api.interactivity.UserRelationBackVO;
import ai.enjoy.net.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatBottomButtonContainerModel {
    /**
     * 原子聊天按钮配置中心
     * 内部维护了按钮的原子数据和按钮的数量、数据更新
     */

    private List<ChatBottomButtonModel> buttonModels = new ArrayList<>();
    /**
     * This class only puts entries into this map. A later batch replaces the list of each
     * companion it contains, and companions missing from that batch keep their earlier list.
     */
    private ConcurrentHashMap<Long, List<ChatBottomButtonModel>> groupButtonModelsMap = new ConcurrentHashMap<>(); // 群聊按扭列表<陪伴者userId, 按扭列表>
    private CustomInteractivityVO cachedActionInfo; // 从API获取的custom数据
    private InteractivityTypeEnum iconicInteractivityType; //保存首席陪伴者的interactivity中的图标类型

    /**
     * Only the success path is handled here. The same dataCallback is handed to CommonCallback,
     * which decides what reaches it when the call fails.
     */
    public void payAndStartSocial(UserStartSocialInteractivityReqVO userInteractivityPayReqDTO,DataCallback<UserStartSocialInteractivityRespVO> dataCallback) {
        InteractivityApiService service = RetrofitAPIManager.getInstance().provideClientApi(InteractivityApiService.class);
        service.payAndStartSocial(userInteractivityPayReqDTO).enqueue(new CommonCallback<BaseResponse<UserStartSocialInteractivityRespVO>, UserStartSocialInteractivityRespVO>(dataCallback) {
            @Override
            public void onResponseDo(Call<BaseResponse<UserStartSocialInteractivityRespVO>> call, Response<BaseResponse<UserStartSocialInteractivityRespVO>> response, UserStartSocialInteractivityRespVO data) {
                if (dataCallback != null) {
                    dataCallback.onSuccess(data);
                }
            }
        });
    }

    /**
     * Results map to four outcomes. A null body gives error -2. A body that is not a success gives
     * the server's own code and message. A success with null data gives -3. A transport failure
     * gives -1. On success the cached action and the iconic type are written before the callback
     * runs, so the getters already reflect this response inside onSuccess. The converted list is
     * not stored here.
     */
    public void getAvailableInteractivity(long userId, LocationTypeEnum locationType, long location, InteractivitySceneEnum interactivitySceneEnum, Long companionId, DataCallback<List<ChatBottomButtonModel>> dataCallback){
        InteractivityApiService service = RetrofitAPIManager.getInstance().provideClientApi(InteractivityApiService.class);
        service.getAvailableInteractivity(userId, locationType, location, interactivitySceneEnum, companionId).enqueue(new Callback<BaseResponse<UserAvailableInterActivityVO>>() {
            @Override
            public void onResponse(Call<BaseResponse<UserAvailableInterActivityVO>> call, Response<BaseResponse<UserAvailableInterActivityVO>> response) {

                if(response.body() != null && response.body().isSuccess()){
                    UserAvailableInterActivityVO userAvailableInterActivityVO = response.body().getData();
                    if(userAvailableInterActivityVO != null){
                        // 保存 action 信息
                        if (userAvailableInterActivityVO.getAction() != null && !userAvailableInterActivityVO.getAction().isEmpty()) {
                            // Only the first action is kept. A null or empty action list clears
                            // the cache so that an older response's action does not linger.
                            cachedActionInfo = userAvailableInterActivityVO.getAction().get(0);
                        } else {
                            cachedActionInfo = null;
                        }
                        
                        // 保存iconic_interactivity_type字段
                        iconicInteractivityType = userAvailableInterActivityVO.getIconicInteractivityType();
                        
                        List<ChatBottomButtonModel> chatBottomButtonModels = convertButtonVOList(userAvailableInterActivityVO);
                        if(dataCallback != null){
                            dataCallback.onSuccess(chatBottomButtonModels);
                        }
                    }else {
                        if(dataCallback != null){
                            dataCallback.onError(-3, "数据返回异常");
                        }
                    }
                }else{
                    if(dataCallback != null){
                        dataCallback.onError(response.body() == null ? -2 : response.body().getCode(), response.body() == null ? "加载失败":response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<UserAvailableInterActivityVO>> call, Throwable t) {
                if(dataCallback != null){
                    dataCallback.onError(-1, "加载失败");
                }
            }
        });
    }

    /**
     * 批量获取陪伴者交互数据
     */
    public void batchGetAvailableInteractivity(BatchInteractivityQueryVO batchInteractivityQueryVO, DataCallback<List<UserAvailableInterActivityVO>> dataCallback) {
        InteractivityApiService service = RetrofitAPIManager.getInstance().provideClientApi(InteractivityApiService.class);
        service.batchGetAvailableInteractivity(batchInteractivityQueryVO).enqueue(new CommonCallback<BaseResponse<List<UserAvailableInterActivityVO>>, List<UserAvailableInterActivityVO>>(dataCallback){
            @Override
            public void onResponseDo(Call<BaseResponse<List<UserAvailableInterActivityVO>>> call, Response<BaseResponse<List<UserAvailableInterActivityVO>>> response, List<UserAvailableInterActivityVO> userAvailableInterActivityVOList) {
                // Entries without a companion id are left out of the map but still reach the
                // callback, because the whole server list is forwarded unchanged.
                for (UserAvailableInterActivityVO userAvailableInterActivityVO : userAvailableInterActivityVOList) {
                    if (userAvailableInterActivityVO != null && userAvailableInterActivityVO.getCompanionUserId() != null) {
                        List<ChatBottomButtonModel> chatBottomButtonModels = convertButtonVOList(userAvailableInterActivityVO);
                        groupButtonModelsMap.put(userAvailableInterActivityVO.getCompanionUserId(), chatBottomButtonModels);
                    }
                }
                if(dataCallback != null){
                    dataCallback.onSuccess(userAvailableInterActivityVOList);
                }
            }
        });
    }

    /**
     * Builds the list in a fixed section order: stage, store, interactivity, ghost, back. Custom
     * entries are inserted right after each HUG item in the interactivity section. For example,
     * interactivity [A, HUG, B] with custom [C] gives A, HUG, C, B. Null sections are skipped, and
     * items whose conversion returns null are dropped.
     */
    private List<ChatBottomButtonModel> convertButtonVOList(UserAvailableInterActivityVO userAvailableInterActivityVO) {
        List<ChatBottomButtonModel> modelList = new ArrayList<>();
        if(userAvailableInterActivityVO.getStage() != null && !userAvailableInterActivityVO.getStage().isEmpty()){
            for (InteractivityPlayVO interactivityPlayVO : userAvailableInterActivityVO.getStage()) {
                ChatBottomButtonModel chatBottomButtonModel = convertButtonVO(interactivityPlayVO);
                if(chatBottomButtonModel != null){
                    modelList.add(chatBottomButtonModel);
                }
            }
        }
            
        if(userAvailableInterActivityVO.getStore() != null && !userAvailableInterActivityVO.getStore().isEmpty()){
            for (StoreVO storeVO : userAvailableInterActivityVO.getStore()) {
                ChatBottomButtonModel chatBottomButtonModel = convertButtonVO(storeVO);
                if(chatBottomButtonModel != null){
                    modelList.add(chatBottomButtonModel);
                }
            }
        }

        if(userAvailableInterActivityVO.getInteractivity() != null && !userAvailableInterActivityVO.getInteractivity().isEmpty()){
            for (InterActivityVO interActivityVO : userAvailableInterActivityVO.getInteractivity()) {
                ChatBottomButtonModel chatBottomButtonModel = convertButtonVO(interActivityVO);
                if(chatBottomButtonModel != null){
                    modelList.add(chatBottomButtonModel);
                    // Custom entries appear only when a HUG item exists. With no HUG they are
                    // dropped entirely, and with two HUG items they are added twice.
                    if(ChatInteractiveType.HUG.equals(chatBottomButtonModel.getType())) {
                        if (userAvailableInterActivityVO.getCustom() != null && !userAvailableInterActivityVO.getCustom().isEmpty()) {
                            for (InterActivityVO interActivityVOTransfer : userAvailableInterActivityVO.getCustom()) {
                                ChatBottomButtonModel chatBottomButtonModelTransfer = convertButtonVO(interActivityVOTransfer);
                                if (chatBottomButtonModelTransfer != null) {
                                    modelList.add(chatBottomButtonModelTransfer);
                                }
                            }
                        }

                    }
                }
            }
        }

        if(userAvailableInterActivityVO.getGhost() != null && !userAvailableInterActivityVO.getGhost().isEmpty()){
            for (InterActivityVO interActivityVO : userAvailableInterActivityVO.getGhost()) {
                ChatBottomButtonModel chatBottomButtonModel = convertButtonVO(interActivityVO);
                if(chatBottomButtonModel != null){
                    modelList.add(chatBottomButtonModel);
                }
            }
        }

        if(userAvailableInterActivityVO.getBack() != null && !userAvailableInterActivityVO.getBack().isEmpty()){
            for (UserRelationBackVO userRelationBackVO : userAvailableInterActivityVO.getBack()) {
                ChatBottomButtonModel chatBottomButtonModel = convertButtonVO(userRelationBackVO);
                if(chatBottomButtonModel != null){
                    modelList.add(chatBottomButtonModel);
                }
            }
        }

        return modelList;
    }

    private ChatBottomButtonModel convertButtonVO(InteractivityPlayVO interactivityPlayVO){
        if(interactivityPlayVO != null && interactivityPlayVO.getType() != null){
            // The server name is set on the type object returned by the lookup, while setTitle
            // also stores it on this model.
            ChatInteractiveType chatInteractiveType = ChatInteractiveType.fromServerKey(interactivityPlayVO.getType().getType());
            chatInteractiveType.setServerName(interactivityPlayVO.getName());
            ChatBottomButtonModel chatBottomButtonModel = new ChatBottomButtonModel(chatInteractiveType, IconButtonState.START);
            chatBottomButtonModel.setTitle(interactivityPlayVO.getName());
            // A null id becomes 0. The Boolean.TRUE.equals checks turn null flags into false.
            chatBottomButtonModel.setInteractivityId(interactivityPlayVO.getInteractivityId() == null ? 0L : interactivityPlayVO.getInteractivityId());
            chatBottomButtonModel.setFreeTry(Boolean.TRUE.equals(interactivityPlayVO.getFreeTry()));
            chatBottomButtonModel.setIconic(Boolean.TRUE.equals(interactivityPlayVO.isIconic())); //设置iconic字段
            chatBottomButtonModel.setErrorType(interactivityPlayVO.getErrorType()); // 从服务器后端返回的后端枚举数值
            return chatBottomButtonModel;
        }
        return null;
    }

    private ChatBottomButtonModel convertButtonVO(InterActivityVO interActivityVO){
        if(interActivityVO != null && interActivityVO.getType() != null){
            ChatInteractiveType chatInteractiveType = ChatInteractiveType.fromServerKey(interActivityVO.getType().getType());
            chatInteractiveType.setServerName(interActivityVO.getName());
            ChatBottomButtonModel chatBottomButtonModel = new ChatBottomButtonModel(chatInteractiveType, IconButtonState.START);
            chatBottomButtonModel.setTitle(interActivityVO.getName());
            chatBottomButtonModel.setInteractivityId(interActivityVO.getInteractivityId() == null ? 0L : interActivityVO.getInteractivityId());
            chatBottomButtonModel.setFreeTry(Boolean.TRUE.equals(interActivityVO.getFreeTry()));
            chatBottomButtonModel.setIconic(Boolean.TRUE.equals(interActivityVO.isIconic())); //设置iconic字段
            // For FEED the server's costLove value is stored as a coin cost, so a FEED item with
            // costLove 5 ends up with costCoin 5 and costLove 0. Every other type keeps it as
            // costLove.
            if(InteractivityTypeEnum.FEED.equals(interActivityVO.getType())){
                chatBottomButtonModel.setCostCoin(interActivityVO.getCostLove() == null ? 0 : interActivityVO.getCostLove());
            }else {
                chatBottomButtonModel.setCostLove(interActivityVO.getCostLove() == null ? 0 : interActivityVO.getCostLove());
            }
            chatBottomButtonModel.setNextStepNew(Boolean.TRUE.equals(interActivityVO.getNextStepNew()));//设置下一步新增标志
            if(interActivityVO.getNextStep() != null){
                // The server value is turned into a string key before the lookup in IntimacyEnum.
                chatBottomButtonModel.setNextStep(IntimacyEnum.fromServerKey(interActivityVO.getNextStep().toString()));//设置下一步操作枚举
            }
            // Order is kept so that codes[0] is the first server code, which the model's team tip
            // reads. Null elements become 0, so [100030, null] becomes {100030, 0}. A null or
            // empty list leaves errorCodes null.
            if(interActivityVO.getCode() != null && !interActivityVO.getCode().isEmpty()){
                int[] codes = new int[interActivityVO.getCode().size()];
                for (int i = 0; i < interActivityVO.getCode().size(); i++) {
                    Integer code = interActivityVO.getCode().get(i);
                    codes[i] = code == null ? 0 : code;
                }
                chatBottomButtonModel.setErrorCodes(codes);//设置错误码数组
            }
            if(interActivityVO.getStatus() != null){
                // Enabled only when the status string is exactly "enabled". When status is null,
                // the model keeps its default of enabled.
                chatBottomButtonModel.setEnabled("enabled".equals(interActivityVO.getStatus().getStatus()));
                // GET_CUSTOM also mirrors the same flag into customEnableState, which the model's
                // frame and activation checks read.
                if(ChatInteractiveType.GET_CUSTOM.equals(chatBottomButtonModel.getType())) {
                    chatBottomButtonModel.setCustomEnableState("enabled".equals(interActivityVO.getStatus().getStatus()));
                }
            }

            // This runs after the GET_CUSTOM check, so that check saw the original type. A TEAMS
            // item with no codes becomes VALID_TEAMS. With codes it stays TEAMS, and its codes
            // remain available for the team error tip.
            if(ChatInteractiveType.TEAMS.equals(chatBottomButtonModel.getType()) && (interActivityVO.getCode() == null || interActivityVO.getCode().isEmpty())){
                chatBottomButtonModel.setType(ChatInteractiveType.VALID_TEAMS);// 设置为可组队时的状态
            }
            return chatBottomButtonModel;
        }
        return null;
    }

    private ChatBottomButtonModel convertButtonVO(StoreVO storeVO){
        if(storeVO != null && storeVO.getType() != null){
            // Store items carry only a type and a name. interactivityId stays 0, freeTry stays
            // false and enabled stays true from the model defaults.
            ChatInteractiveType chatInteractiveType = ChatInteractiveType.fromServerKey(storeVO.getType());
            chatInteractiveType.setServerName(storeVO.getName());
            ChatBottomButtonModel chatBottomButtonModel = new ChatBottomButtonModel(chatInteractiveType, IconButtonState.START);
            chatBottomButtonModel.setTitle(storeVO.getName());
            return chatBottomButtonModel;
        }
        return null;
    }

    private ChatBottomButtonModel convertButtonVO(UserRelationBackVO userRelationBackVO) {
        if(userRelationBackVO != null && userRelationBackVO.getType() != null){
            // Back items are built the same way as store items and get the same defaults.
            ChatInteractiveType chatInteractiveType = ChatInteractiveType.fromServerKey(userRelationBackVO.getType());
            chatInteractiveType.setServerName(userRelationBackVO.getName());
            ChatBottomButtonModel chatBottomButtonModel = new ChatBottomButtonModel(chatInteractiveType, IconButtonState.START);
            chatBottomButtonModel.setTitle(userRelationBackVO.getName());
            return chatBottomButtonModel;
        }
        return null;
    }

    public void setButtons(List<ChatBottomButtonModel> buttonModels) {
        if (buttonModels != null) {
            // The list is copied, so later changes to the caller's list do not affect this one.
            // The button model objects inside it are still shared.
            this.buttonModels = new ArrayList<>(buttonModels);
        } else {
            this.buttonModels = new ArrayList<>();
        }
    }
    
    /**
     * 获取按钮模型的数量
     * @return 按钮模型列表大小
     */
    public int getButtonModelsSize() {
        return buttonModels.size();
    }
    
    /**
     * 根据索引获取按钮模型
     * @param index 按钮索引
     * @return 按钮数据模型，如果索引越界则返回null
     */
    public ChatBottomButtonModel getButtonModelByIndex(int index) {
        // Out-of-range indexes, including negative ones, return null instead of throwing.
        if (index >= 0 && index < buttonModels.size()) {
            return buttonModels.get(index);
        }
        return null;
    }
    
    /**
     * 根据按钮类型获取索引位置
     * @param type 交互类型
     * @return 索引位置，如果找不到则返回-1
     */
    public int getButtonIndexByType(ChatInteractiveType type) {
        if (type == null) return -1;
        
        // The scan runs in list order and returns the first match, so a type that appears twice
        // always resolves to its first position.
        for (int i = 0; i < buttonModels.size(); i++) {
            if (type.equals(buttonModels.get(i).getType())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据交互类型查找按钮数据
     * @param type 交互类型
     * @return 按钮模型，如果未找到则返回null
     */
    public ChatBottomButtonModel getButtonModelByType(ChatInteractiveType type) {
        if (type == null) return null;
        
        // Same first-match rule as the index lookup, so this returns the model at that index.
        for (int i = 0; i < buttonModels.size(); i++) {
            ChatBottomButtonModel model = buttonModels.get(i);
            if (type.equals(model.getType())) {
                return model;
            }
        }
        return null;
    }
    
    /**
     * 获取所有按钮模型
     * @return 按钮模型列表
     */
    public List<ChatBottomButtonModel> getAllButtonModels() {
        // This returns the internal list itself, so changes made by the caller change the bar's
        // data. After a later setButtons call, a reference returned earlier no longer tracks the
        // current list.
        return buttonModels;
    }

    public Map<Long, List<ChatBottomButtonModel>> getGroupButtonModelsMap() {
        // This is the live concurrent map, not a copy, and it is filled only by the batch fetch.
        return groupButtonModelsMap;
    }

    /**
     * 获取缓存的 action 信息
     */
    public CustomInteractivityVO getCachedActionInfo() {
        // Null until a single-chat fetch succeeds with a non-empty action list.
        return cachedActionInfo;
    }
    
    /**
     * 获取首席陪伴者的交互类型
     */
    public InteractivityTypeEnum getIconicInteractivityType() {
        return iconicInteractivityType;
    }

    /**
     * Builds a START button with id 0, free try on, not iconic and no next-step flag, charging the
     * given love cost.
     */
    private ChatBottomButtonModel mockBaby(ChatInteractiveType chatInteractiveType, int costLove) {
        ChatBottomButtonModel chatBottomButtonModel = new ChatBottomButtonModel(chatInteractiveType, IconButtonState.START);
        chatBottomButtonModel.setInteractivityId(0L);
        chatBottomButtonModel.setFreeTry(true);
        chatBottomButtonModel.setIconic(false);
        chatBottomButtonModel.setCostLove(costLove);
        chatBottomButtonModel.setNextStepNew(false);
        return chatBottomButtonModel;
    }
}
