/*
 * Declares the float bar's view, model and presenter roles as nested interfaces, plus the data
 * carriers they pass between them. Model methods are asynchronous and report through the nested
 * DataCallback. Model also pushes FloatBarData to registered OnDataChangedListeners. Presenter
 * exposes lifecycle calls (attachView, detachView, onDestroy), loading and refresh calls, and
 * click handlers. View receives display updates and supplies the Activity and the
 * ActivityResultLauncher used for navigation.
 */
package ai.enjoy.business.home.floatbar;

import ai.enjoy.net.api.membership.MembershipLevelVO;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import java.util.List;

public interface FloatBarContract {

    interface View {
        void showLeftIcons(List<IconData> icons);

        void showConnectCount(int count);

        void showUserAvatar(String avatarUrl);

        void showPopupBubble();

        void hidePopupBubble();

        /**
         * Show loading indicator
         */
        void showLoading(boolean show);

        /**
         * Show error message
         */
        void showError(String message);

        /**
         * Set ActivityResultLauncher for navigation
         */
        void setActivityResultLauncher(ActivityResultLauncher<Intent> launcher);

        /**
         * Get ActivityResultLauncher for navigation
         */
        ActivityResultLauncher<Intent> getActivityResultLauncher();

        /**
         * Show membership/VIP level indicator
         */
        void showMembershipLevel(MembershipLevelVO level);

        /**
         * Enable or disable avatar click.
         */
        void setAvatarClickEnabled(boolean enabled);

        /**
         * Get Activity context
         */
        Activity getActivity();
    }

    interface Model {

        void fetchDataFromRemote(DataCallback<FloatBarData> callback);

        void getLeftIcons(DataCallback<List<IconData>> callback);

        void getConnectCount(DataCallback<Integer> callback);

        void getUserAvatar(DataCallback<String> callback);

        boolean isDataCached();

        void clearCache();

        void addOnDataChangedListener(OnDataChangedListener listener);

        void removeOnDataChangedListener(OnDataChangedListener listener);

        /**
         * Fetch membership level
         */
        void fetchMembershipLevel(DataCallback<MembershipLevelVO> callback);
    }

    interface Presenter {

        void attachView(View view);

        void detachView();

        void loadData();

        void refreshData();

        void onLeftIconClick(int groupIndex, int itemIndex);

        void onConnectAreaClick();

        void onAvatarClick();

        void onDestroy();

        /**
         * 刷新会员等级
         */
        void refreshMembershipLevel();
    }

    /**
     * This nested DataCallback is a separate type from ai.enjoy.base.DataCallback used elsewhere.
     * They share a shape but are not interchangeable.
     */
    interface DataCallback<T> {
        void onSuccess(T data);

        void onError(String error);
    }

    interface OnDataChangedListener {
        void onDataChanged(FloatBarData data);
    }

    /**
     * Plain mutable holder with public fields. The constructor stores the list reference as given,
     * without copying.
     */
    class FloatBarData {
        public List<IconData> leftIcons;
        public int connectCount;
        public String avatarUrl;

        public FloatBarData(int connectCount, String avatarUrl, List<IconData> leftIcons) {
            this.connectCount = connectCount;
            this.avatarUrl = avatarUrl;
            this.leftIcons = leftIcons;
        }
    }

    /**
     * Each constructor sets exactly one of iconRes or iconUrl. The other stays 0 or null, so a
     * consumer can tell a local resource from a remote image by checking which one is set.
     */
    class IconData {
        public int iconRes;
        public String iconUrl;
        public String description;
        public int type;

        public IconData(int iconRes, String description, int type) {
            this.iconRes = iconRes;
            this.description = description;

            this.type = type;
        }

        public IconData(String iconUrl, String description, int type) {
            this.iconUrl = iconUrl;
            this.description = description;

            this.type = type;
        }

    }
}
