/*
 * Holds the recommended words for one conversation id and fetches them through the interactivity
 * API, sending loading and result events to registered listeners. fetchIfNeeded skips the call
 * when the same id already has a non-empty list, a request is in flight, or no
 * RequestConfigProvider is set. A counter kept between 0 and 2 tracks recommendation use against
 * typed input and stores a flag through BusinessDataCacheManager when it reaches either end.
 */
package ai.enjoy.business.chat.widget.input;

import ai.enjoy.base.DataCallback;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.conversation.ConversationOptionsReqVO;
import ai.enjoy.net.api.conversation.ConversationOptionsRespVO;
import ai.enjoy.net.api.interactivity.InteractivityApiService;
import ai.enjoy.net.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 聊天输入栏推荐词模型。
 * <p>
 * 请求版本与 dataVersion 相同且本地列表非空时复用本地列表；version 为空且未强制请求时只通知加载中。
 */
public class ChatRecommendWordsModel {

    private static final int MAX_QUICK_SUGGESTION_COUNT = 2;

    /**
     * Set only together with a non-empty list. It stays null after an empty or missing result, so
     * such a result is never reused.
     */
    private Long dataVersion;
    private List<String> dataList;
    private boolean isRequesting;
    /**
     * Created lazily from the stored flag. reset sets it to null so the next use reads the flag
     * again.
     */
    private AtomicInteger quickSuggestionCount;
    private RequestConfigProvider requestConfigProvider;
    private final List<OnDataChangedListener> listeners = new ArrayList<>();

    /**
     * For example, starting from false gives 0; two calls reach 2 and store true. A third call
     * stays at 2. The flag flips back only after inputUsed brings the count down to 0.
     */
    public void recommendUsed() {
        if (quickSuggestionCount == null) {
            initQuickSuggestionCount();
        }
        if (quickSuggestionCount.get() >= MAX_QUICK_SUGGESTION_COUNT) {
            quickSuggestionCount.set(MAX_QUICK_SUGGESTION_COUNT);
            return;
        }
        int count = quickSuggestionCount.incrementAndGet();
        if (count >= MAX_QUICK_SUGGESTION_COUNT) {
            BusinessDataCacheManager.getInstance().setChatQuickSuggestion(true);
        }
    }

    /**
     * Mirrors recommendUsed. It decrements toward 0 and stores false only when 0 is reached, so
     * one typed input after two recommendations (count 1) leaves the flag true.
     */
    public void inputUsed() {
        if (quickSuggestionCount == null) {
            initQuickSuggestionCount();
        }
        if (quickSuggestionCount.get() <= 0) {
            quickSuggestionCount.set(0);
            return;
        }
        int count = quickSuggestionCount.decrementAndGet();
        if (count <= 0) {
            BusinessDataCacheManager.getInstance().setChatQuickSuggestion(false);
        }
    }

    private void initQuickSuggestionCount() {
        if (BusinessDataCacheManager.getInstance().isChatQuickSuggestion()) {
            quickSuggestionCount = new AtomicInteger(MAX_QUICK_SUGGESTION_COUNT);
        } else {
            quickSuggestionCount = new AtomicInteger(0);
        }
    }

    /**
     * 提供推荐词请求的基础参数。
     */
    public interface RequestConfigProvider {
        ConversationOptionsReqVO createBaseRequest();
    }

    /**
     * 数据变更监听器。
     */
    public interface OnDataChangedListener {
        void onRecommendWordsLoading();

        void onRecommendWordsChanged(List<String> dataList);
    }

    public void setRequestConfigProvider(RequestConfigProvider provider) {
        this.requestConfigProvider = provider;
    }

    public void addOnDataChangedListener(OnDataChangedListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnDataChangedListener(OnDataChangedListener listener) {
        listeners.remove(listener);
    }

    public void fetchIfNeeded(Long version) {
        fetchIfNeeded(version, false);
    }

    public void fetchIfNeeded(Long version, boolean forceRequest) {
        // With no id and no force, only the loading event fires, which the view shows as the
        // skeleton. A forced call with a null id goes on and sends a null conversation id.
        if (version == null && !forceRequest) {
            notifyLoading();
            return;
        }

        if (Objects.equals(version, dataVersion) && dataList != null && !dataList.isEmpty()) {
            return;
        }

        if (isRequesting || requestConfigProvider == null) {
            return;
        }

        ConversationOptionsReqVO baseRequest = requestConfigProvider.createBaseRequest();
        if (baseRequest == null) {
            return;
        }
        // The version doubles as the conversation id in the request body.
        baseRequest.setConversationId(version);

        // The flag is raised before the call is queued, so repeat calls return early until a
        // result or an error clears it.
        isRequesting = true;
        notifyLoading();

        final Long requestVersion = version;
        final DataCallback<ConversationOptionsRespVO> callback = new DataCallback<ConversationOptionsRespVO>() {
            @Override
            public void onSuccess(ConversationOptionsRespVO data) {
                isRequesting = false;
                List<String> dataList = data != null ? data.getOptions() : null;
                applyData(dataList, requestVersion);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Only clears the in-flight flag so a later fetch can retry. Listeners get no
                // event, so a view showing the skeleton stays in that state.
                isRequesting = false;
            }
        };
        RetrofitAPIManager.getInstance()
                .provideClientApi(InteractivityApiService.class)
                .suggestOptions(baseRequest)
                .enqueue(new CommonCallback<BaseResponse<ConversationOptionsRespVO>, ConversationOptionsRespVO>(callback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<ConversationOptionsRespVO>> call,
                                             Response<BaseResponse<ConversationOptionsRespVO>> response,
                                             ConversationOptionsRespVO data) {
                        callback.onSuccess(data);
                    }
                });
    }

    private void applyData(List<String> data, Long version) {
        this.dataList = data;
        if (data != null && !data.isEmpty()) {
            this.dataVersion = version;
        } else {
            this.dataVersion = null;
        }
        notifyDataChanged(data);
    }

    public List<String> getData() {
        return dataList;
    }

    public Long getDataVersion() {
        return dataVersion;
    }

    public void reset() {
        dataVersion = null;
        dataList = null;
        isRequesting = false;
        quickSuggestionCount = null;
    }

    public void notifyLoading() {
        // Listeners are iterated over a copy, so one can remove itself during the callback.
        for (OnDataChangedListener listener : new ArrayList<>(listeners)) {
            listener.onRecommendWordsLoading();
        }
    }

    private void notifyDataChanged(List<String> data) {
        for (OnDataChangedListener listener : new ArrayList<>(listeners)) {
            listener.onRecommendWordsChanged(data);
        }
    }
}
