/*
 * Runs the two carry-pet flows against the pet API: sending a chosen pet out from a house, and
 * bringing the carried pet back when the house it is located in is opened. Both flows read the
 * carried pet from the host's current user info, and both end with a host user-info refresh and a
 * notification built from the response. The host supplies context, user data and notifications,
 * while each call takes a surface that owns the screen-specific loading, error and result
 * handling. performGoOut is reached only through confirmAndGoOut, either directly or from the
 * dialog's confirm button.
 */
package ai.enjoy.business.home.carrypet;

import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.base.OnButtonClickListener;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.cultivation.PetApiService;
import ai.enjoy.net.api.cultivation.PetBackHomeReqVO;
import ai.enjoy.net.api.cultivation.PetBackHomeRespVO;
import ai.enjoy.net.api.cultivation.PetGoOutReqVO;
import ai.enjoy.net.api.cultivation.PetMessageVO;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.net.api.location.HouseDetailVO;
import ai.enjoy.net.api.login.UserInfoVO;
import ai.enjoy.net.api.user.CarryPetVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.dialog.TextDialog;

import android.content.Context;
import android.view.View;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 带宠相关的交互工具集。
 * <p>
 * 包含：
 * <ul>
 *   <li>带宠出门 —— 若用户已携带宠物，先弹 “bring-pet-instead” 二次确认，确认后调用出门接口；
 *   若未携带宠物，直接调用出门接口。</li>
 *   <li>带宠回家 —— 进入房屋详情时，若携带宠物所在位置就是该房屋，调用回家接口，随后刷新用户信息并弹出通知。</li>
 * </ul>
 * </p>
 * <p>
 * 通过 {@link Host} 与各 Surface 接口和 UI 层交互。
 * </p>
 */
public class CarryPetFeature {

    public interface Host {
        Context getContext();

        UserInfoVO getUserInfo();

        void refreshUserInfo(Runnable onSuccess);

        void showPetActionNotification(String headUrl, String message);
    }

    public interface GoOutSurface {
        PetVO getPet();

        Long getHouseId();

        Long getRoomId();

        void showLoading();

        void hideLoading();

        void showError(String message);

        void onPetRemoved(Long houseId, Long roomId, Long petId);

        void closePetPanel();
    }

    public interface BackHomeSurface {
        void onPetBackHome(PetVO pet, Long houseId);
    }

    /**
     * Shared by both flows: its user info decides which path runs, and it receives the refresh and
     * notification after each successful request.
     */
    private final Host host;

    public CarryPetFeature(Host host) {
        this.host = host;
    }

    /**
     * 用户点击 “带宠出门” 时的处理：
     * <ol>
     *   <li>若已携带宠物（user.carryPet 存在且有 petId），先弹 “bring-pet-instead” 二次确认，
     *   确认后调用出门接口。</li>
     *   <li>若未携带宠物，直接调用出门接口。</li>
     * </ol>
     */
    public void confirmAndGoOut(GoOutSurface surface) {
        PetVO pet = surface.getPet();
        // Without a selected pet id there is nothing to send out, so no dialog is shown and no
        // request is made.
        if (pet == null || pet.getPetId() == null) {
            return;
        }
        UserInfoVO userInfo = host.getUserInfo();
        CarryPetVO carryPet = userInfo == null ? null : userInfo.getCarryPet();
        // 注解：只要当前携带宠物存在，就先弹确认窗口，避免直接替换已携带宠物。
        if (carryPet != null && carryPet.getPetId() != null) {
            String firstPetName = pet.getGivenName() != null ? pet.getGivenName() : "";
            String secondPetName = carryPet.getGivenName() != null ? carryPet.getGivenName() : "";
            TextDialog dialog = new TextDialog();
            Context ctx = host.getContext();
            dialog.setMainTitle(ctx.getString(R.string.bring_pet_instead_title, firstPetName));
            dialog.setSubText(ctx.getString(R.string.bring_pet_instead_content, firstPetName, secondPetName));
            dialog.setPositiveButtonText(ctx.getString(R.string.confirm));
            dialog.setNegativeButtonText(ctx.getString(R.string.cancel));
            dialog.setButtonClickListener(new OnButtonClickListener() {
                @Override
                public void onPositiveClick(View v) {
                    // Only the positive button continues; cancelling sends no request and changes
                    // nothing.
                    performGoOut(surface, pet);
                }

                @Override
                public void onNegativeClick(View v) {
                }
            });
            dialog.show(UIUtil.getActivity(ctx), "pet_go_out_confirm");
            return;
        }
        // 注解：当前没有携带宠物时，直接请求出门接口，不额外叠加二次确认。
        performGoOut(surface, pet);
    }

    private void performGoOut(final GoOutSurface surface, final PetVO pet) {
        Long houseId = surface.getHouseId();
        // A missing house id returns before the loading indicator is shown, so nothing needs to be
        // hidden.
        if (houseId == null) {
            return;
        }
        surface.showLoading();
        PetGoOutReqVO request = new PetGoOutReqVO();
        request.setPetId(pet.getPetId());
        RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class)
                .goOut(request)
                .enqueue(new CommonCallback<BaseResponse<PetMessageVO>, PetMessageVO>(new DataCallback<PetMessageVO>() {
                    @Override
                    public void onSuccess(PetMessageVO vo) {
                    }

                    @Override
                    public void onError(int code, String message) {
                        // The error path hides the loading shown earlier before it reports the
                        // message.
                        surface.hideLoading();
                        surface.showError(message);
                    }
                }) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<PetMessageVO>> call, Response<BaseResponse<PetMessageVO>> response, PetMessageVO vo) {
                        // The success work sits in this override, not in the empty onSuccess
                        // above. The house id is the one captured before the request, while the
                        // room id is read from the surface when the response arrives.
                        surface.hideLoading();
                        host.refreshUserInfo(null);
                        host.showPetActionNotification(vo.getPetHeadUrl(), vo.getMessage());
                        surface.closePetPanel();
                        surface.onPetRemoved(houseId, surface.getRoomId(), pet.getPetId());
                    }
                });
    }

    /**
     * 用户进入房屋详情页。
     * <ul>
     *   <li>若房屋 ID 与用户携带宠物的当前位置匹配，则对其执行 "带宠回家" 流程。</li>
     *   <li>成功后刷新用户信息并显示带宠回家气泡通知。</li>
     * </ul>
     */
    public void backHomeIfNeeded(HouseDetailVO houseDetail, BackHomeSurface surface) {
        if (houseDetail == null || houseDetail.getHouseId() == null) {
            return;
        }
        UserInfoVO userInfo = host.getUserInfo();
        CarryPetVO carryPet = userInfo == null ? null : userInfo.getCarryPet();
        // 注解：只有携带宠物存在，且当前房屋正是它所在的位置时，才触发带回家。
        if (carryPet == null || carryPet.getPetId() == null ||
                !houseDetail.getHouseId().equals(carryPet.getUserLocationId())) {
            return;
        }
        PetBackHomeReqVO request = new PetBackHomeReqVO();
        request.setPetId(carryPet.getPetId());

        RetrofitAPIManager.getInstance().provideClientApi(PetApiService.class)
                .backHome(request)
                .enqueue(new CommonCallback<BaseResponse<PetBackHomeRespVO>, PetBackHomeRespVO>(null) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<PetBackHomeRespVO>> call, Response<BaseResponse<PetBackHomeRespVO>> response, PetBackHomeRespVO petBackHomeResp) {
                        // The response is passed where a PetVO is expected, so PetBackHomeRespVO
                        // must be usable as a PetVO. The surface is told before the user info is
                        // refreshed and the notification is shown.
                        surface.onPetBackHome(petBackHomeResp, houseDetail.getHouseId());

                        host.refreshUserInfo(null);
                        host.showPetActionNotification(petBackHomeResp.getAvatar(), petBackHomeResp.getMessage());
                    }
                });
    }
}
