/*
 * Runs the story feature inside a place chat: it opens the story list for the current companion,
 * handles what the story runtime screen returns, and drives the in-progress dialog's continue,
 * quit and not-now choices. It caches the companion's extra info, fetched from the UGC API and
 * keyed by companion id. That cache decides whether the list opens on ongoing or popular stories,
 * and it also supplies the membership level. Each extra-info callback first checks that the chat
 * target still equals the requested companion before it touches state or UI. Quitting is a chain:
 * fetch the story id, confirm, stop the story, fetch extra info again to verify, then close the UI
 * and post refresh events.
 */
package ai.enjoy.business.chat.privatechat;

import ai.enjoy.R;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.story.ChatStoryListView;
import ai.enjoy.business.chat.widget.story.StoryInProgressDialog;
import ai.enjoy.business.event.BarCompanionsRefreshEventResolver;
import ai.enjoy.business.event.HomepageRefreshEventResolver;
import ai.enjoy.business.event.HouseCompanionsRefreshEventResolver;
import ai.enjoy.business.event.VenuesCompanionsRefreshEventResolver;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.LocationTypeEnum;
import ai.enjoy.net.api.cultivation.CompanionExtraInfoVO;
import ai.enjoy.net.api.cultivation.UGCApiService;
import ai.enjoy.net.api.membership.MembershipLevelVO;
import ai.enjoy.net.api.story.StoryApiService;
import ai.enjoy.net.api.story.StoryStopReqVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.dialog.TextDialog;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvishew.xlog.XLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Its only mutable state is the cached extra info and the id it belongs to. Everything else is
 * read fresh from the host on each call.
 */
final class PlaceChatStoryHelper {

    private static final String TAG = "PlaceChatStoryHelper";

    /**
     * Implemented by the owning screen. Any getter may return null, and the helper checks each
     * result before using it. The Runnable overloads receive the follow-up work the helper wants
     * done along with hiding an area.
     */
    interface Host {
        Activity getHostActivity();
        ChatInfoProvider getChatInfoProvider();
        PlaceInfoProvider getPlaceInfoProvider();
        ChatStoryListView getChatStoryListView();
        boolean isChatAreaVisible();
        void hideChatArea(@Nullable Runnable redirectRunnable);
        void hideChatArea();
        void showInteractivityArea(View view);
        void hideInteractivityArea(@Nullable Runnable redirectRunnable);
    }

    private final Host host;
    /**
     * Can be null while the id below is set. That happens when a fetch succeeded but the list had
     * no entry for the companion, and it still counts as cached.
     */
    private CompanionExtraInfoVO chatCompanionExtraInfo;
    /**
     * openStorySeries compares this id with the current target to decide whether to skip a
     * refetch. A null value always forces a fetch.
     */
    private Long chatCompanionExtraInfoUserId;

    PlaceChatStoryHelper(Host host) {
        this.host = host;
    }

    /**
     * Returns true only for story runtime request codes, so the caller can stop dispatching. All
     * other codes are left for the caller to handle.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!ChatStoryRuntimeRouter.isChatStoryRuntimeRequest(requestCode)) {
            return false;
        }
        handleRuntimeResult(resultCode, data);
        return true;
    }

    /**
     * Needs an activity, both providers and the list view, and the target id must be positive. If
     * any check fails, it returns without showing anything.
     */
    void openStorySeries(Activity activity) {
        ChatInfoProvider chatInfoProvider = host.getChatInfoProvider();
        PlaceInfoProvider placeInfoProvider = host.getPlaceInfoProvider();
        ChatStoryListView chatStoryListView = host.getChatStoryListView();
        if (activity == null || chatInfoProvider == null) {
            return;
        }
        if (placeInfoProvider == null) {
            return;
        }
        if (chatStoryListView == null) {
            XLog.tag(TAG).e("openStorySeries: native story view is unavailable");
            return;
        }
        Long companionId = chatInfoProvider.targetUserId();
        if (companionId == null || companionId <= 0) {
            return;
        }
        // Cache hit: an earlier fetch for companion 42 stored id 42, so with target 42 the list
        // binds immediately without a network call.
        if (Objects.equals(chatCompanionExtraInfoUserId, companionId)) {
            bindAndShowStoryList(companionId);
            return;
        }
        // The completion also runs after a failed fetch, which clears the cache, so the list still
        // opens with the ALL_POPULAR filter. It is skipped only if the chat target changes before
        // the response arrives.
        requestCompanionExtraInfo(companionId, () -> bindAndShowStoryList(companionId));
    }

    /**
     * A null or non-positive id clears the cache and runs the completion synchronously. Otherwise
     * the work is asynchronous, and the completion runs from a Retrofit callback.
     */
    void requestCompanionExtraInfo(@Nullable Long companionId, @Nullable Runnable completion) {
        if (companionId == null || companionId <= 0) {
            chatCompanionExtraInfo = null;
            chatCompanionExtraInfoUserId = null;
            if (completion != null) {
                completion.run();
            }
            return;
        }
        RetrofitAPIManager.getInstance().provideClientApi(UGCApiService.class)
                .listExtraInfo(String.valueOf(companionId))
                .enqueue(new Callback<BaseResponse<List<CompanionExtraInfoVO>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<CompanionExtraInfoVO>>> call, Response<BaseResponse<List<CompanionExtraInfoVO>>> response) {
                        // Ignore responses for a companion that is no longer the chat target
                        ChatInfoProvider chatInfoProvider = host.getChatInfoProvider();
                        // When the response is stale, the completion is not run either, so a
                        // caller's follow-up such as binding the list never happens.
                        if (chatInfoProvider == null || !Objects.equals(chatInfoProvider.targetUserId(), companionId)) {
                            return;
                        }
                        BaseResponse<List<CompanionExtraInfoVO>> body = response.body();
                        if (body != null && body.isSuccess()) {
                            // Records the companion id even when no matching entry exists. Later
                            // openStorySeries calls then reuse the null result instead of fetching
                            // again.
                            chatCompanionExtraInfo = findCompanionExtraInfo(body.getData(), companionId);
                            chatCompanionExtraInfoUserId = companionId;
                        } else {
                            // Clearing both fields on failure makes the next openStorySeries call
                            // fetch again.
                            chatCompanionExtraInfo = null;
                            chatCompanionExtraInfoUserId = null;
                            XLog.tag(TAG).w("requestCompanionExtraInfo: response failed, companionId=%s, message=%s",
                                    companionId, body == null ? "response body is null" : body.getMessage());
                        }
                        if (completion != null) {
                            completion.run();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<CompanionExtraInfoVO>>> call, Throwable t) {
                        ChatInfoProvider chatInfoProvider = host.getChatInfoProvider();
                        if (chatInfoProvider == null || !Objects.equals(chatInfoProvider.targetUserId(), companionId)) {
                            return;
                        }
                        chatCompanionExtraInfo = null;
                        chatCompanionExtraInfoUserId = null;
                        XLog.tag(TAG).w("requestCompanionExtraInfo: request failed, companionId=%s, error=%s",
                                companionId, t.getMessage());
                        if (completion != null) {
                            completion.run();
                        }
                    }
                });
    }

    /**
     * Only clears the cache. An in-flight request whose companion still matches the chat target
     * can write it back afterwards.
     */
    void reset() {
        chatCompanionExtraInfo = null;
        chatCompanionExtraInfoUserId = null;
    }

    @Nullable
    MembershipLevelVO getChatCompanionMembershipLevel() {
        // Null when nothing is cached or the cached entry has no level.
        return chatCompanionExtraInfo == null ? null : chatCompanionExtraInfo.getMembershipLevel();
    }

    /**
     * A null expectedCompanionId is treated like a mismatch and skipped. The buttons capture
     * companionId as it is at this moment.
     */
    void showInProgressDialog(@Nullable Long expectedCompanionId) {
        Activity activity = host.getHostActivity();
        ChatInfoProvider chatInfoProvider = host.getChatInfoProvider();
        Long companionId = chatInfoProvider == null ? null : chatInfoProvider.targetUserId();
        if (activity == null || companionId == null || companionId <= 0) {
            XLog.tag(TAG).w("showInProgressDialog: missing host activity or companion");
            return;
        }
        // Compares the current target with the id the caller expected, so a callback that arrives
        // after the chat switched companions shows nothing.
        if (expectedCompanionId == null || !Objects.equals(companionId, expectedCompanionId)) {
            XLog.tag(TAG).w("showInProgressDialog: skip stale callback, expectedCompanionId=%s, currentCompanionId=%s",
                    expectedCompanionId, companionId);
            return;
        }
        StoryInProgressDialog dialog = new StoryInProgressDialog();
        dialog.setMainTitle(activity.getString(R.string.story_episode_in_progress_title));
        dialog.setSubText(activity.getString(R.string.story_episode_in_progress_content));
        dialog.setContinueButtonText(activity.getString(R.string.story_continue_episode));
        dialog.setQuitButtonText(activity.getString(R.string.story_quit_story));
        dialog.setNotNowButtonText(activity.getString(R.string.not_now));
        dialog.setButtonClickListener(new StoryInProgressDialog.ButtonClickListener() {
            @Override
            public void onContinueClick(View view) {
                dialog.dismiss();
                // The continue route is launched for a result, so its outcome returns through
                // handleActivityResult.
                ChatStoryRuntimeRouter.launchForResult(activity, "/iap/story/continue", buildContinueParams(companionId));
            }

            @Override
            public void onQuitClick(View view) {
                // Leaves the dialog open. It is dismissed only once verifyStoryStopped finds no
                // story left, and the quit confirmation is shown on top of it.
                requestStoryQuit(activity, companionId, dialog);
            }

            @Override
            public void onNotNowClick(View view) {
                dialog.dismiss();
                host.hideChatArea();
            }
        });
        dialog.show(activity, "chat_story_in_progress");
    }

    private void handleRuntimeResult(int resultCode, @Nullable Intent data) {
        // A null or non-numeric storyId keeps the user in chat and rebinds the list. For example,
        // output {storyId: 7, locationId: 3} hides the chat area and then opens detail 7 with
        // location 3.
        Map<String, Object> output = ChatStoryRuntimeRouter.parseResultData(resultCode, data);
        if (!shouldExitChatForRuntimeResult(output)) {
            restoreStoryListAfterRuntimeReturn();
            return;
        }
        Integer storyId = valueAsInteger(output.get("storyId"));
        Integer locationId = valueAsInteger(output.get("locationId"));
        // The detail screen is opened from the completion, so it follows the chat area hiding. If
        // the area is already hidden, it opens right away.
        hideChatAreaAfterRuntime(() -> openStoryDetail(storyId, locationId));
    }

    /**
     * Any Number type counts, so a Long or a Double storyId triggers an exit, while the string "7"
     * does not.
     */
    static boolean shouldExitChatForRuntimeResult(@Nullable Map<String, Object> output) {
        if (output == null) {
            return false;
        }
        Object storyId = output.get("storyId");
        return storyId instanceof Number;
    }

    private void openStoryDetail(@Nullable Integer storyId, @Nullable Integer locationId) {
        Activity activity = host.getHostActivity();
        if (activity == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // storyId is always put, even when null. locationId is added only when present.
        params.put("storyId", storyId);
        if (locationId != null) {
            params.put("locationId", locationId);
        }
        RouterNav.launchFlutterActivity(activity, "/flutter/story/detail", params);
    }

    /**
     * When the chat area is not visible, the completion runs synchronously. Otherwise it is handed
     * to the host to run as part of hiding.
     */
    private void hideChatAreaAfterRuntime(@Nullable Runnable completion) {
        if (!host.isChatAreaVisible()) {
            if (completion != null) {
                completion.run();
            }
            return;
        }
        host.hideChatArea(completion);
    }

    /**
     * Does nothing when the chat area is already hidden. Otherwise it rebinds with the current
     * target and whatever the cache holds, without fetching.
     */
    private void restoreStoryListAfterRuntimeReturn() {
        if (!host.isChatAreaVisible()) {
            return;
        }
        ChatInfoProvider chatInfoProvider = host.getChatInfoProvider();
        Long companionId = chatInfoProvider == null ? null : chatInfoProvider.targetUserId();
        if (companionId == null || companionId <= 0) {
            return;
        }
        bindAndShowStoryList(companionId);
    }

    @Nullable
    private Integer valueAsInteger(@Nullable Object value) {
        // intValue truncates fractions and wraps values outside int range, so 3.9 becomes 3.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return null;
    }

    private void bindAndShowStoryList(@NonNull Long companionId) {
        ChatStoryListView chatStoryListView = host.getChatStoryListView();
        PlaceInfoProvider placeInfoProvider = host.getPlaceInfoProvider();
        if (chatStoryListView == null || placeInfoProvider == null) {
            return;
        }
        // The interactivity area is hidden first, and the runtime is launched from the callback.
        // The activity is read again inside that callback because it may be gone by then.
        chatStoryListView.setStoryRuntimeLaunchListener((route, params) ->
                host.hideInteractivityArea(() -> {
                    Activity activity = host.getHostActivity();
                    if (activity == null) {
                        return;
                    }
                    ChatStoryRuntimeRouter.launchForResult(activity, route, params);
                })
        );
        // roomId is null outside house locations. The filter comes from the cache, so a stale
        // cache can choose the wrong initial tab.
        chatStoryListView.bindStoryContext(
                companionId,
                placeInfoProvider.getLocationId(),
                resolveRoomId(),
                resolveInitialFilterType(chatCompanionExtraInfo)
        );
        host.showInteractivityArea(chatStoryListView);
    }

    @Nullable
    private CompanionExtraInfoVO findCompanionExtraInfo(@Nullable List<CompanionExtraInfoVO> extraInfoList, @NonNull Long companionId) {
        if (extraInfoList == null) {
            return null;
        }
        for (CompanionExtraInfoVO extraInfoVO : extraInfoList) {
            if (extraInfoVO != null && Objects.equals(extraInfoVO.getCompanionUserId(), companionId)) {
                return extraInfoVO;
            }
        }
        return null;
    }

    @NonNull
    private ChatStoryListView.StoryFilterType resolveInitialFilterType(@Nullable CompanionExtraInfoVO companionExtraInfoVO) {
        // ONGOING only when cached info carries a story id. No cached info, or no story id, falls
        // back to ALL_POPULAR.
        if (companionExtraInfoVO != null && companionExtraInfoVO.getStoryId() != null) {
            return ChatStoryListView.StoryFilterType.ONGOING;
        }
        return ChatStoryListView.StoryFilterType.ALL_POPULAR;
    }

    /**
     * Fetches extra info again instead of reading the cache, and does not update the cache.
     * Failures are only logged, so the in-progress dialog stays open with no message to the user.
     */
    private void requestStoryQuit(Activity activity, @NonNull Long companionId, StoryInProgressDialog inProgressDialog) {
        RetrofitAPIManager.getInstance().provideClientApi(UGCApiService.class)
                .listExtraInfo(String.valueOf(companionId))
                .enqueue(new Callback<BaseResponse<List<CompanionExtraInfoVO>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<CompanionExtraInfoVO>>> call,
                                           Response<BaseResponse<List<CompanionExtraInfoVO>>> response) {
                        ChatInfoProvider chatInfoProvider = host.getChatInfoProvider();
                        if (chatInfoProvider == null || !Objects.equals(chatInfoProvider.targetUserId(), companionId)) {
                            return;
                        }
                        BaseResponse<List<CompanionExtraInfoVO>> body = response.body();
                        if (body == null || !body.isSuccess()) {
                            XLog.tag(TAG).w("requestStoryQuit: listExtraInfo failed, companionId=%s, message=%s",
                                    companionId, body == null ? "response body is null" : body.getMessage());
                            return;
                        }
                        CompanionExtraInfoVO extraInfoVO = findCompanionExtraInfo(body.getData(), companionId);
                        Long storyId = extraInfoVO == null ? null : extraInfoVO.getStoryId();
                        if (storyId == null) {
                            XLog.tag(TAG).w("requestStoryQuit: storyId missing, companionId=%s", companionId);
                            return;
                        }
                        // The Long story id is narrowed to int for the stop request, and values
                        // beyond int range would wrap.
                        showQuitConfirmation(activity, companionId, storyId.intValue(), inProgressDialog);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<CompanionExtraInfoVO>>> call, Throwable t) {
                        ChatInfoProvider chatInfoProvider = host.getChatInfoProvider();
                        if (chatInfoProvider == null || !Objects.equals(chatInfoProvider.targetUserId(), companionId)) {
                            return;
                        }
                        XLog.tag(TAG).w("requestStoryQuit: listExtraInfo request failed, companionId=%s, error=%s",
                                companionId, t.getMessage());
                    }
                });
    }

    /**
     * The confirmation is shown with the in-progress dialog as its parent. Cancel does nothing,
     * which leaves both the parent dialog and the quit flow where they were.
     */
    private void showQuitConfirmation(Activity activity, @NonNull Long companionId, int storyId, StoryInProgressDialog inProgressDialog) {
        TextDialog textDialog = new TextDialog();
        textDialog.setMainTitle(activity.getString(R.string.story_quit_story) + "?");
        textDialog.setSubText(activity.getString(R.string.story_quit_story_tips));
        textDialog.setPositiveButtonText(activity.getString(R.string.confirm));
        textDialog.setNegativeButtonText(activity.getString(R.string.cancel));
        textDialog.setButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onPositiveClick(View view) {
                stopStory(activity, companionId, storyId, inProgressDialog);
            }

            @Override
            public void onNegativeClick(View view) {
            }
        });
        textDialog.show(inProgressDialog, "chat_story_quit_confirm");
    }

    /**
     * The global loading indicator is shown before the call and hidden in both callbacks. Unlike
     * the extra-info callbacks, these do not check whether the chat target has changed.
     */
    private void stopStory(Activity activity, @NonNull Long companionId, int storyId, StoryInProgressDialog inProgressDialog) {
        GlobalLoadingHelper.showLoading(activity);
        RetrofitAPIManager.getInstance().provideClientApi(StoryApiService.class)
                .stopStory(new StoryStopReqVO(storyId))
                .enqueue(new Callback<BaseResponse<Boolean>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response) {
                        GlobalLoadingHelper.hideLoading();
                        BaseResponse<Boolean> body = response.body();
                        // Success needs a successful body whose data is exactly TRUE. A null,
                        // false or failed body shows a toast and keeps the dialog open.
                        if (body == null || !body.isSuccess() || !Boolean.TRUE.equals(body.getData())) {
                            EToast.showCustom(activity, body == null ? "response failed" : body.getMessage(), Toast.LENGTH_SHORT);
                            return;
                        }
                        // A successful stop does not close anything by itself. Closing depends on
                        // the server no longer reporting a story for the companion.
                        verifyStoryStopped(companionId, inProgressDialog);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<Boolean>> call, Throwable t) {
                        GlobalLoadingHelper.hideLoading();
                        String message = t.getMessage();
                        EToast.showCustom(activity, TextUtils.isEmpty(message) ? "response failed" : message, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * On a successful response, it overwrites the cache with whatever is found. If a story id is
     * still present, the UI stays unchanged and only the cache is updated.
     */
    private void verifyStoryStopped(@NonNull Long companionId, StoryInProgressDialog inProgressDialog) {
        RetrofitAPIManager.getInstance().provideClientApi(UGCApiService.class)
                .listExtraInfo(String.valueOf(companionId))
                .enqueue(new Callback<BaseResponse<List<CompanionExtraInfoVO>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<CompanionExtraInfoVO>>> call,
                                           Response<BaseResponse<List<CompanionExtraInfoVO>>> response) {
                        ChatInfoProvider chatInfoProvider = host.getChatInfoProvider();
                        if (chatInfoProvider == null || !Objects.equals(chatInfoProvider.targetUserId(), companionId)) {
                            return;
                        }
                        BaseResponse<List<CompanionExtraInfoVO>> body = response.body();
                        if (body == null || !body.isSuccess()) {
                            XLog.tag(TAG).w("verifyStoryStopped: listExtraInfo failed, companionId=%s, message=%s",
                                    companionId, body == null ? "response body is null" : body.getMessage());
                            return;
                        }
                        CompanionExtraInfoVO extraInfoVO = findCompanionExtraInfo(body.getData(), companionId);
                        chatCompanionExtraInfo = extraInfoVO;
                        chatCompanionExtraInfoUserId = companionId;
                        if (extraInfoVO == null || extraInfoVO.getStoryId() == null) {
                            // The in-progress dialog is dismissed first, then refresh events are
                            // posted, and then the chat area is hidden without a follow-up.
                            inProgressDialog.dismiss();
                            refreshStoryStopSurfaces();
                            host.hideChatArea();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<CompanionExtraInfoVO>>> call, Throwable t) {
                        ChatInfoProvider chatInfoProvider = host.getChatInfoProvider();
                        if (chatInfoProvider == null || !Objects.equals(chatInfoProvider.targetUserId(), companionId)) {
                            return;
                        }
                        XLog.tag(TAG).w("verifyStoryStopped: listExtraInfo request failed, companionId=%s, error=%s",
                                companionId, t.getMessage());
                    }
                });
    }

    /**
     * All ids are narrowed to int. For example, companion 42 in a house with location 5 and room 9
     * gives {companionId: 42, locationId: 5, roomId: 9}, while at a bar roomId is left out.
     */
    private Map<String, Object> buildContinueParams(@NonNull Long companionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("companionId", companionId.intValue());
        PlaceInfoProvider placeInfoProvider = host.getPlaceInfoProvider();
        if (placeInfoProvider != null && placeInfoProvider.getLocationId() != null) {
            params.put("locationId", placeInfoProvider.getLocationId().intValue());
        }
        Long roomId = resolveRoomId();
        if (roomId != null) {
            params.put("roomId", roomId.intValue());
        }
        return params;
    }

    @Nullable
    private Long resolveRoomId() {
        PlaceInfoProvider placeInfoProvider = host.getPlaceInfoProvider();
        if (placeInfoProvider instanceof HouseInfoProvider) {
            return ((HouseInfoProvider) placeInfoProvider).getRoomId();
        }
        return null;
    }

    /**
     * Picks the refresh event from the location type: CoffeeShop shares the bar event, and MyHome
     * posts only when the provider is a HouseInfoProvider. Other types post just the homepage
     * refresh.
     */
    private void refreshStoryStopSurfaces() {
        PlaceInfoProvider placeInfoProvider = host.getPlaceInfoProvider();
        if (placeInfoProvider == null) {
            return;
        }
        if (LocationTypeEnum.UserCustomize.equals(placeInfoProvider.getLocationType())) {
            VenuesCompanionsRefreshEventResolver.post(placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId());
        } else if (LocationTypeEnum.Bar.equals(placeInfoProvider.getLocationType())
                || LocationTypeEnum.CoffeeShop.equals(placeInfoProvider.getLocationType())) {
            BarCompanionsRefreshEventResolver.post(placeInfoProvider.getLocationId(), placeInfoProvider.getUserLocationId());
        } else if (LocationTypeEnum.MyHome.equals(placeInfoProvider.getLocationType()) && placeInfoProvider instanceof HouseInfoProvider) {
            HouseCompanionsRefreshEventResolver.postRefreshExist(
                    placeInfoProvider.getLocationId(),
                    placeInfoProvider.getUserLocationId(),
                    ((HouseInfoProvider) placeInfoProvider).getRoomId()
            );
        }
        // Posted for every type once a provider is present. When the provider is null, nothing is
        // posted at all.
        HomepageRefreshEventResolver.postRefresh("my_place");
    }
}
