/*
 * Shows the signed-in user's homes in a list and lets the user open, edit or add one. onCreate
 * binds the views, wires the close and add buttons, attaches an empty adapter and then loads data.
 * The home list request fills the adapter, and its success starts a second request for map avatars
 * keyed by the comma-joined house ids, which the adapter then merges in. Editing goes through
 * EditHouseDialog with a HouseEditListener, and each confirmed save reruns the full load and posts
 * a homepage refresh. Network callbacks check isDestroyed before touching views, and onDestroy
 * nulls the dialog and the adapter.
 */
package ai.enjoy.business.home.homepage.pages;

import ai.enjoy.R;
import ai.enjoy.base.BaseActivity;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.home.homepage.adapter.HouseListAdapter;
import ai.enjoy.business.home.homepage.vo.PlaceAvatarsAndUserIds;
import ai.enjoy.business.event.HomepageRefreshEventResolver;
import ai.enjoy.business.home.homepage.widgets.edithome.EditHouseDialog;
import ai.enjoy.business.home.homepage.widgets.edithome.NameRoomsDialog;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.homepage.HomeInfoEditDTO;
import ai.enjoy.net.api.homepage.HomepageApiService;
import ai.enjoy.net.api.location.HouseApiService;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.net.api.location.MapPlaceAvatarVO;
import ai.enjoy.net.api.location.RoomItemVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.HomePlaceActivity;
import ai.enjoy.pages.presenters.homepage.HomepageModel;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.ImmersiveUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.IconFontView;
import ai.enjoy.widgets.loading.GlobalLoadingDialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 房屋列表页面
 */
public class HouseListActivity extends BaseActivity {

    /**
     * 关闭页面图标
     */
    private IconFontView closeIcon;

    /**
     * 家列表视图
     */
    private RecyclerView homeListView;

    /**
     * 添加新家按钮
     */
    private Button addHomeButton;

    /**
     * 房屋列表适配器
     */
    private HouseListAdapter listAdapter;

    /**
     * 全局加载中对话框
     */
    private GlobalLoadingDialog loadingDialog;

    /**
     * 页面根视图
     */
    private View rootView;

    /**
     * The call order matters: setupListener and initListView use the views found in initView, and
     * initData shows the loading dialog created there and fills the adapter built by initListView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_list);
        initView();
        setupListener();
        initListView();
        initData();
    }

    /**
     * 初始化页面视图
     */
    private void initView() {
        loadingDialog = new GlobalLoadingDialog(this);
        rootView = findViewById(R.id.page_root);
        ImmersiveUtil.fitSystemWindows(rootView,true,true);
        closeIcon = findViewById(R.id.close_icon);
        homeListView = findViewById(R.id.my_home_listview);
        addHomeButton = findViewById(R.id.add_home_button);
    }

    /**
     * 配置页面监听
     */
    private void setupListener() {
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a home is handed to the Flutter create-home route with no arguments, and
                // no result is read back here.
                RouterNav.launchFlutterActivity(HouseListActivity.this,"/flutter/create-home",null);
            }
        });
    }

    /**
     * 初始化列表视图
     */
    private void initListView() {
        // The adapter starts with an empty list so the RecyclerView can be bound before any data
        // arrives; setData replaces that list once listMyHome returns.
        listAdapter = new HouseListAdapter(new ArrayList<>(), new HouseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HouseDetailVO2 room, int position) {
                // 点击家条目，跳转到家地图
                if (room == null){
                    return;
                }
                // Passes the local item's user ids when a local item exists, otherwise null; the
                // last two arguments are always null from this list.
                HomePlaceActivity.launch(HouseListActivity.this,room.getHouseId(),room.getLocalItem() != null ? room.getLocalItem().getUserIds() : null,null,null);
            }

            @Override
            public void onItemEditClick(HouseDetailVO2 room, int position) {
                // A new dialog and listener are made on each tap, so the listener holds this row's
                // house and this exact dialog instance for its later updates.
                EditHouseDialog dialog = new EditHouseDialog(room);
                dialog.setOnEditHomeListener(new HouseEditListener(dialog, room));
                dialog.show(HouseListActivity.this,"editHouse");
            }
        });
        homeListView.setAdapter(listAdapter);
    }

    private void initData() {
        // The dialog is dismissed on both the success path and the error path, except after
        // destruction, where onDestroy has already dismissed it.
        loadingDialog.show();
        listMyHome(new DataCallback<List<HouseDetailVO2>>() {
            @Override
            public void onSuccess(List<HouseDetailVO2> data) {
                if (isDestroyed()) {
                    return;
                }
                loadingDialog.dismiss();
                // onDestroy sets the adapter to null, so this check keeps a late response from
                // dereferencing it.
                if (listAdapter != null) {
                    // The avatar request is chained here rather than run in parallel because it
                    // needs the house ids from this response.
                    listAdapter.setData(data);
                    // 加载房屋头像
                    fetchHomeAvatars(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (isDestroyed()) {
                    return;
                }
                loadingDialog.dismiss();
                EToast.showCustom(HouseListActivity.this,msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 加载每个房屋的头像
     */
    private void fetchHomeAvatars(List<HouseDetailVO2> homes) {
        String ids = assembleUserLocationIds(homes);
        listMyPlaceAvatars(ids, new DataCallback<List<MapPlaceAvatarVO>>() {
            @Override
            public void onSuccess(List<MapPlaceAvatarVO> data) {
                // Conversion runs before the destroyed check; entries for which fromServerData
                // returns null are dropped, so newData can be shorter than the server list.
                List<PlaceAvatarsAndUserIds> newData = new ArrayList<>();
                // 转换数据为业务方需要的类型，便于UI更新
                for (MapPlaceAvatarVO vo : data) {
                    PlaceAvatarsAndUserIds transform = PlaceAvatarsAndUserIds.fromServerData(vo);
                    if (transform != null) {
                        newData.add(transform);
                    }
                }

                if (isDestroyed()) {
                    return;
                }
                // 更新adapter中的数据
                listAdapter.updateAvatars(newData);
            }

            // Avatar failures are silent, and the list already shown is left as it is.
            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /**
     * 集齐地址ID数据
     */
    private String assembleUserLocationIds(List<HouseDetailVO2> homes) {
        // Joins house ids with commas and no spaces; for example, ids 12, 7 and 30 give "12,7,30",
        // and an empty list gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (HouseDetailVO2 room : homes) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(room.getHouseId());
        }
        return builder.toString();
    }

    /**
     * 获取家
     */
    private void listMyHome(DataCallback<List<HouseDetailVO2>> callback) {
        HouseApiService houseApiService = RetrofitAPIManager.getInstance().provideClientApi(HouseApiService.class);
        Call<BaseResponse<List<HouseDetailVO2>>> call = houseApiService.listMyHome();
        // Error reporting comes from CommonCallback, which receives the same callback; this
        // override only forwards the unwrapped list on success.
        call.enqueue(new CommonCallback<BaseResponse<List<HouseDetailVO2>>, List<HouseDetailVO2>>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<List<HouseDetailVO2>>> call, Response<BaseResponse<List<HouseDetailVO2>>> response, List<HouseDetailVO2> data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }

    /**
     * 列出房地图上的头像
     */
    private void listMyPlaceAvatars(String ids, DataCallback<List<MapPlaceAvatarVO>> callback) {
        HomepageApiService homepageApiService = RetrofitAPIManager.getInstance().provideClientApi(HomepageApiService.class);
        Call<BaseResponse<List<MapPlaceAvatarVO>>> call = homepageApiService.listMyPlaceAvatars(ids);
        call.enqueue(new CommonCallback<BaseResponse<List<MapPlaceAvatarVO>>, List<MapPlaceAvatarVO>>(callback) {
            @Override
            public void onResponseDo(Call<BaseResponse<List<MapPlaceAvatarVO>>> call, Response<BaseResponse<List<MapPlaceAvatarVO>>> response, List<MapPlaceAvatarVO> data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }

    /**
     * Saves what the edit dialog changes: the name and main home, and the room names. Each save
     * updates the open dialog, reloads this list and refreshes the homepage's places.
     */
    private class HouseEditListener implements EditHouseDialog.OnEditHomeListener {
        private final EditHouseDialog dialog;
        private final HouseDetailVO2 house;
        /**
         * One model per listener, shared by the house-info save and the room-name batch update.
         */
        private final HomepageModel model = new HomepageModel();

        HouseEditListener(EditHouseDialog dialog, HouseDetailVO2 house) {
            this.dialog = dialog;
            this.house = house;
        }

        @Override
        public void onEditHome(String houseName, boolean isMainHome) {
            // The request uses the captured house's id with the new name and main-home flag from
            // the dialog; the dialog itself changes only after the server confirms the save.
            HomeInfoEditDTO editDTO = new HomeInfoEditDTO();
            editDTO.setUserLocationId(house.getHouseId());
            editDTO.setName(houseName);
            editDTO.setMainHome(isMainHome);
            model.editHomeInfo(editDTO, new SavedCallback(() -> dialog.updateHouseInfo(houseName, isMainHome)));
        }

        @Override
        public void onUpsizeClick() {
            RouterNav.launchFlutterActivity(HouseListActivity.this, "/flutter/create-home", null);
        }

        @Override
        public void onNameRoomsClick(List<RoomItemVO> roomList, Long houseId) {
            // With a null or empty room list the user gets a toast and the rooms dialog is never
            // opened.
            if (roomList == null || roomList.isEmpty()) {
                EToast.showCustom(HouseListActivity.this, getString(R.string.name_rooms_empty), Toast.LENGTH_SHORT);
                return;
            }
            NameRoomsDialog nameRoomsDialog = new NameRoomsDialog(roomList);
            // On confirm, the edited rooms are saved in one batch for houseId, and only a true
            // result writes them back into the edit dialog.
            nameRoomsDialog.setOnConfirmListener(updatedRooms -> model.batchUpdateRoom(houseId, updatedRooms,
                    new SavedCallback(() -> dialog.applyUpdatedRoomNames(updatedRooms))));
            // The rooms dialog is shown from the edit dialog rather than from the activity.
            nameRoomsDialog.show(dialog, "nameRooms");
        }

        @Override
        public void onMoveHomeClick(HouseDetailVO2 houseDetailVO2) {
        }
    }

    /**
     * Turns a Boolean save result into the follow-up shared by both save paths: the given Runnable
     * updates the open dialog, then the list reloads and homepage listeners are notified.
     */
    private class SavedCallback implements DataCallback<Boolean> {
        private final Runnable onSaved;

        SavedCallback(Runnable onSaved) {
            this.onSaved = onSaved;
        }

        @Override
        public void onSuccess(Boolean saved) {
            if (isDestroyed()) {
                return;
            }
            // Boolean.TRUE.equals treats both null and false as failure, which shows the fixed
            // "update failed" toast.
            if (Boolean.TRUE.equals(saved)) {
                onSaved.run();
                initData();
                // Notifies HomepageRefreshEventResolver listeners with the "my_place" key after
                // the local reload has started.
                HomepageRefreshEventResolver.postRefresh("my_place");
            } else {
                EToast.showCustom(HouseListActivity.this, "update failed", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(int code, String message) {
            if (!isDestroyed()) {
                EToast.showCustom(HouseListActivity.this, message, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the loading dialog and adapter before super; pending callbacks return early
        // through their isDestroyed checks instead of using these nulled fields.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        listAdapter = null;
        super.onDestroy();
    }
}
