/*
 * Opens a companion story page in Flutter and keeps a global loading indicator up until the
 * launching activity resumes. openStoryEntry picks the route and parameters, showStoryEntryLoading
 * records the activity weakly before showing loading, and the host activity must call
 * onHostResumed on resume to hide it and clear the record.
 */
package ai.enjoy.business.ugc.place;

import ai.enjoy.net.api.cultivation.CompanionExtraInfoVO;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Place/店铺页陪伴主卡片相关的剧情入口。
 */
public final class PlaceCompanionStoryHelper {

    private PlaceCompanionStoryHelper() {}

    /** 打开剧情入口时显示 Loading 的 Activity，该 Activity resume 时关闭 Loading。 */
    private static WeakReference<Activity> pendingStoryEntryLoadingActivity =
            new WeakReference<>(null);

    public static void onHostResumed(Activity activity) {
        Activity pending = pendingStoryEntryLoadingActivity.get();
        // Resumes of any other activity are ignored; the identity check means only the exact
        // instance that started the loading clears it.
        if (activity == null || pending == null || pending != activity) {
            return;
        }
        GlobalLoadingHelper.hideLoading();
        pendingStoryEntryLoadingActivity = new WeakReference<>(null);
    }

    /**
     * 解析 {@link CompanionExtraInfoVO} 后打开剧情 Flutter 页。
     * 多 ongoing → {@code /flutter/story/series}（{@code mainCompanionUserId}）；
     * 否则 → {@code /iap/story/continue}（{@code storyId}）。
     */
    public static void openStoryEntry(
            Activity activity,
            CompanionExtraInfoVO extra,
            Long locationId,
            Long roomId) {
        // extra must be non-null. With several ongoing stories the series page is opened by
        // companion id and storyId is unused; a missing id returns before any loading is shown.
        if (extra.hasMultipleOngoingStories()) {
            Long mainCompanionUserId = extra.getCompanionUserId();
            if (mainCompanionUserId == null) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("mainCompanionUserId", mainCompanionUserId);
            if (locationId != null) {
                params.put("locationId", locationId.intValue());
            }
            if (roomId != null) {
                params.put("roomId", roomId.intValue());
            }
            params.put("isChatEntry", Boolean.FALSE);
            showStoryEntryLoading(activity);
            RouterNav.launchFlutterActivity(activity, "/flutter/story/series", params);
            return;
        }

        Long storyId = extra.getStoryId();
        if (storyId == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // Ids are sent as int via intValue, the same as in the series branch; a null storyId above
        // returns without showing loading.
        params.put("storyId", storyId.intValue());
        if (locationId != null) {
            params.put("locationId", locationId.intValue());
        }
        if (roomId != null) {
            params.put("roomId", roomId.intValue());
        }
        showStoryEntryLoading(activity);
        RouterNav.launchFlutterActivity(activity, "/iap/story/continue", params);
    }

    private static void showStoryEntryLoading(Activity activity) {
        // Replaces any earlier pending activity, so only the latest launch is cleared on resume.
        pendingStoryEntryLoadingActivity = new WeakReference<>(activity);
        GlobalLoadingHelper.showLoading(activity, true, false);
    }
}
