/*
 * Starts the app, sets the signed-in user's GOLD_COIN quantity to 0 in RightsApiStub, and sends a
 * buy request through the app's own Retrofit client. The request ends in a CommonCallback built
 * over a null data callback. The callback's onResponse only marks that an answer came; the test
 * then checks the latest toast text and the url extra of the next started activity.
 */
package ai.enjoy.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.enjoy.AppLauncher;
import ai.enjoy.business.OutsideServices;
import ai.enjoy.net.api.cultivation.BuyAndSendItemsGoodsReqVO;
import ai.enjoy.net.api.cultivation.UserItemsApiService;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.stubs.backend.RightsApiStub;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Response;

/**
 * ApiErrorHandler's routes in the started app: a purchase the backend refuses as coins short
 * (500011) shows its text and opens the gold-insufficient page, whoever made the request.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiErrorRouteTest {

    @Test
    public void coinsShortShowsItsTextAndOpensTheGoldPage() {
        long me = OutsideServices.startedApp();
        RightsApiStub.quantities(me).put("GOLD_COIN", 0);
        BuyAndSendItemsGoodsReqVO req = new BuyAndSendItemsGoodsReqVO();
        req.setItemsGoodsId(101L);
        req.setQuantity(1);
        boolean[] answered = new boolean[1];
        RetrofitAPIManager.getInstance().provideClientApi(UserItemsApiService.class).buyConsume(req)
                .enqueue(new CommonCallback<BaseResponse<Boolean>, Boolean>(null) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<Boolean>> call,
                                             Response<BaseResponse<Boolean>> response, Boolean data) {
                    }

                    // Overridden without calling super, so CommonCallback's own onResponse never
                    // runs here; the toast and page must therefore come from elsewhere on the
                    // request's path.
                    @Override
                    public void onResponse(Call<BaseResponse<Boolean>> call,
                                           Response<BaseResponse<Boolean>> response) {
                        answered[0] = true;
                    }
                });
        // Waits up to 20 seconds for the answer before reading what it left behind.
        assertTrue(AppLauncher.idleUntil(() -> answered[0], 20_000));
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(ai.enjoy.R.string.error_api_500011), ShadowToast.getTextOfLatestToast());
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("/flutter/iap/gold/insufficient", page.getStringExtra("url"));
    }
}
