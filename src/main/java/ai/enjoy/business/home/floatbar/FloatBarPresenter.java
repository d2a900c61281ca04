/*
 * Connects a float bar view to the shared model singleton. attachView registers the presenter as a
 * data-change listener and detachView removes it, so pushed updates reach only a view that is
 * still attached. loadData shows cached fields directly or else fetches them with a loading state,
 * and after data is shown it also reloads the membership level. Asynchronous callbacks check
 * isViewAttached because they may return after detach. Click handlers open Flutter routes.
 */
package ai.enjoy.business.home.floatbar;

import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.api.membership.MembershipLevelVO;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.ThrottleUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * desc：悬浮导航条 Presenter层
 */
public class FloatBarPresenter implements FloatBarContract.Presenter, FloatBarContract.OnDataChangedListener {

    private FloatBarContract.View view;
    private FloatBarContract.Model model;
    private boolean isViewAttached = false;

    /**
     * Every presenter uses the singleton model, so they share one cache and one in-flight request.
     */
    public FloatBarPresenter() {
        this.model = FloatBarModel.getInstance();
    }

    @Override
    public void attachView(FloatBarContract.View view) {
        this.view = view;
        this.isViewAttached = true;
        // 注册数据变化监听器
        model.addOnDataChangedListener(this);
    }

    @Override
    public void detachView() {
        // 移除数据变化监听器
        model.removeOnDataChangedListener(this);
        this.view = null;
        this.isViewAttached = false;
    }

    // ==================== OnDataChangedListener 实现 ====================

    @Override
    public void onDataChanged(FloatBarContract.FloatBarData data) {
        // Pushed updates come from the model's updateDataAndNotify, are ignored after detach, and
        // leave the icons untouched when the list is null.
        if (!isViewAttached || data == null) {
            return;
        }
        // 更新 UI
        view.showConnectCount(data.connectCount);
        view.showUserAvatar(data.avatarUrl);
        if (data.leftIcons != null) {
            view.showLeftIcons(data.leftIcons);
        }
        // 数据变化时刷新会员等级
        loadMembershipLevel();
    }

    @Override
    public void loadData() {
        if (!isViewAttached) return;

        // 如果数据已缓存，直接返回
        if (model.isDataCached()) {
            // Cached data skips the loading indicator entirely.
            loadCachedData();
            return;
        }

        // 显示加载中状态
        view.showLoading(true);

        // 从Model获取数据
        model.fetchDataFromRemote(new FloatBarContract.DataCallback<FloatBarContract.FloatBarData>() {
            @Override
            public void onSuccess(FloatBarContract.FloatBarData data) {
                // The response may arrive after detachView, when view is null, so each callback
                // checks attachment first.
                if (!isViewAttached) return;

                view.showLoading(false);
                view.showConnectCount(data.connectCount);
                view.showUserAvatar(data.avatarUrl);
                view.showLeftIcons(data.leftIcons);

                // 加载会员等级
                loadMembershipLevel();
            }

            @Override
            public void onError(String error) {
                if (!isViewAttached) return;

                view.showLoading(false);
                // 显示错误状态
                view.showError(error);
            }
        });
    }

    @Override
    public void refreshData() {
        if (!isViewAttached) return;
        // 清除缓存，重新加载
        model.clearCache();
        loadData();
    }

    @Override
    public void refreshMembershipLevel() {
        loadMembershipLevel();
    }

    @Override
    public void onConnectAreaClick() {
        if (!isViewAttached) return;

        // 显示气泡弹窗
        view.showPopupBubble();
    }

    @Override
    public void onAvatarClick() {
        if (!isViewAttached) return;

        // Taps the throttle reports as too fast are dropped, and the avatar is disabled before
        // navigating to stop repeat launches.
        if (ThrottleUtils.isFastAction()) {
            return;
        }

        if (view != null) {
            view.setAvatarClickEnabled(false);
        }

        RouterNav.launchFlutterActivity(view.getActivity(), "/flutter/user-index", null);
    }

    @Override
    public void onLeftIconClick(int index, int type) {
        // Types 0, 1 and 2 map to subscription, tasks and creation studio; any other type does
        // nothing.
        if (type == 0) {
            // 会员页面
            RouterNav.launchFlutterActivity(view.getActivity(), "/flutter/subscription", null);
        } else if (type == 1) {
            // 任务
            RouterNav.launchFlutterActivity(view.getActivity(), "/flutter/tasks", null);
        } else if (type == 2) {
            //创作工坊
            RouterNav.launchFlutterActivity(view.getActivity(), "/flutter/creation-studio", buildCreationStudioParams());
        }
    }

    private Map<String, Object> buildCreationStudioParams() {
        Map<String, Object> params = new HashMap<>();
        Long locationId = BusinessDataCacheManager.getInstance().getBarLocationId();
        // Null or the -1 sentinel leaves locationId out, so for example an id of -1 sends an empty
        // parameter map.
        if (locationId != null && locationId != -1L) {
            params.put("locationId", locationId);
        }
        return params;
    }

    @Override
    public void onDestroy() {
        detachView();
    }

    /**
     * 加载缓存数据
     */
    private void loadCachedData() {
        // 获取链接数
        model.getConnectCount(new FloatBarContract.DataCallback<Integer>() {
            // loadData calls this only after isDataCached, so each of the three getters normally
            // answers synchronously from the cache.
            @Override
            public void onSuccess(Integer connectCount) {
                if (isViewAttached) {
                    view.showConnectCount(connectCount);
                }
            }

            @Override
            public void onError(String error) {
                if (isViewAttached) {
                    view.showError(error);
                }
            }
        });

        // 获取用户头像
        model.getUserAvatar(new FloatBarContract.DataCallback<String>() {
            @Override
            public void onSuccess(String avatarUrl) {
                if (isViewAttached) {
                    view.showUserAvatar(avatarUrl);
                }
            }

            @Override
            public void onError(String error) {
                if (isViewAttached) {
                    view.showError(error);
                }
            }
        });

        // 获取左侧图标
        model.getLeftIcons(new FloatBarContract.DataCallback<List<FloatBarContract.IconData>>() {
            @Override
            public void onSuccess(List<FloatBarContract.IconData> iconList) {
                if (isViewAttached) {
                    view.showLeftIcons(iconList);
                }
            }

            @Override
            public void onError(String error) {
                if (isViewAttached) {
                    view.showError(error);
                }
            }
        });

        // 加载会员等级
        loadMembershipLevel();
    }

    /**
     * 加载会员等级
     */
    private void loadMembershipLevel() {
        if (!isViewAttached) return;

        // The membership level is fetched fresh every time, and on error null is passed to the
        // view.
        model.fetchMembershipLevel(new FloatBarContract.DataCallback<MembershipLevelVO>() {
            @Override
            public void onSuccess(MembershipLevelVO level) {
                if (isViewAttached) {
                    view.showMembershipLevel(level);
                }
            }

            @Override
            public void onError(String error) {
                if (isViewAttached) {
                    view.showMembershipLevel(null);
                }
            }
        });
    }
}
