package ai.enjoy.business.guide.triplechoice;

import ai.enjoy.net.api.user.PickOneOutOfThreeCompanionResDTO;

import android.app.Activity;

import java.util.List;

/**
 * MVP 契约定义
 * View 层接口定义 TripleChoice 页面所需的所有 UI 操作
 * Presenter 层接口定义 TripleChoice 页面的所有业务操作
 */
public interface TripleChoiceContract {

    /**
     * View 层接口
     * - showLoading: 显示加载状态
     * - hideLoading: 隐藏加载状态
     * - showToast: 显示提示信息
     * - showCompanions: 展示三个伴侣形象和标签
     * - onCompanionSelected: 用户选中某个伴侣，显示开场白气泡并更新按钮状态
     * - onAudioReady: 音频就绪，回调路径
     * - navigateToCoffeeBar: 跳转到 coffeebar 页面
     * - setLaunchingGuideOneTimeOffer: 设置正在启动引导一次性优惠页的标志
     * - getActivity: 获取当前 Activity 上下文
     */
    interface View {

        void showLoading();
        void hideLoading();
        void showToast(String message);


        void showCompanions(List<PickOneOutOfThreeCompanionResDTO> companions);
        void onCompanionSelected(PickOneOutOfThreeCompanionResDTO companion, int index);
        void onAudioReady(int index, String localPath);
        /**
         * TripleChoiceActivity also finishes itself here, so treat this as the page's last step.
         */
        void navigateToCoffeeBar(long companionUserId);
        /**
         * Pass true before opening the one-time offer page. The activity's onResume then continues
         * to the coffee bar.
         */
        void setLaunchingGuideOneTimeOffer(boolean value);

        Activity getActivity();
    }

    /**
     * Presenter 层接口
     * - attachView: 绑定 View
     * - detachView: 解绑 View
     * - loadCompanions: 从 API 加载三个伴侣
     * - loadCompanionsFromCache: 从缓存数据恢复伴侣列表（跳过 API 请求）
     * - playVoice: 播放指定伴侣的旁白
     * - selectCompanion: 选中伴侣
     * - confirmSelection: 点击"选好了"按钮确认选择
     * - getSelectedCompanionId: 获取当前选中的伴侣 ID
     * - stopAudio: 停止音频
     * - destroy: 销毁组件
     */
    interface Presenter {

        void attachView(View view);
        void detachView();

        void loadCompanions();

        /**
         * Entries coming from the preloader number at most three.
         */
        void loadCompanionsFromCache(List<PickOneOutOfThreeCompanionResDTO> companions);

        void playVoice(int index);

        void selectCompanion(int index);

        void confirmSelection();
        /**
         * Null means no companion is selected, and the activity's onResume relies on that.
         */
        Long getSelectedCompanionId();

        void stopAudio();

        void destroy();
    }
}
