/*
 * A single process-wide cache of the user's gold coin, heart and ore totals, plus the
 * subscription-rights object, backed by RightsApiService requests. Each currency refresh writes
 * the server totals into the cache before calling the caller's callback. The public refreshes then
 * post a currency-update event and a float-bar refresh. refreshCurrency fetches all three totals
 * in one request and posts code 0, while refreshCoin, refreshHeart and refreshOre go through
 * refreshOneCurrency and post codes 1, 2 and 3. addCoinNum and resetCoinNum change the coin cache
 * locally until the next refresh overwrites it. rewardGetRequest claims the daily login reward and
 * shows a toast, and refreshUserSubscriptionRights stores the rights object that the two
 * subscription checks read.
 */
package ai.enjoy.business.rights;

import ai.enjoy.base.DataCallback;
import ai.enjoy.business.event.CurrencyUpdateEventResolver;
import ai.enjoy.business.event.FloatBarRefreshEventResolver;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.activity.LoginRewardContentVO;
import ai.enjoy.net.api.activity.LoginRewardVO;
import ai.enjoy.net.api.purchase.SubscriptionGoodsNameEnum;
import ai.enjoy.net.api.rights.RightsApiService;
import ai.enjoy.net.api.rights.RightsEnum;
import ai.enjoy.net.api.rights.RightsQuantityDTO;
import ai.enjoy.net.api.rights.UserSubscriptionRightsVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.widgets.EToast;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 货币管理类, 用于奖励不同货币 领取奖励等
 */
public class RightsManager {
    /** 金币 */
    private int coinNum;
    /** 爱心 */
    private int heartNum;
    /** ore */
    private int oreNum;
    /** 用户权益订阅缓存 */
    private UserSubscriptionRightsVO cachedUserSubscriptionRights;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation makes sure it is created only once.
     */
    private static class Holder {
        private static final RightsManager INSTANCE = new RightsManager();
    }

    public static RightsManager getInstance() {
        return Holder.INSTANCE;
    }


    /**
     * Returns 0 until a refresh succeeds or the value is changed locally.
     */
    public int getCoinNum() {
        return coinNum;
    }

    public int getHeartNum() {
        return heartNum;
    }

    public int getOreNum() {
        return oreNum;
    }

    /**
     * Returns null until refreshUserSubscriptionRights succeeds.
     */
    public UserSubscriptionRightsVO getUserSubscriptionRights() {
        return cachedUserSubscriptionRights;
    }

    /**
     * 刷新金币,爱心,ore(无参时）
     */
    public void refreshCurrency(DataCallback<List<RightsQuantityDTO>> dataCallback) {
        // Builds the comma-joined list "GOLD_COIN,LOVE,ORE", so a single request returns all three
        // totals.
        String rightsNames = String.format("%s,%s,%s", RightsEnum.GOLD_COIN.name(), RightsEnum.LOVE.name(), RightsEnum.ORE.name());
        RetrofitAPIManager.getInstance().provideClientApi(RightsApiService.class).listRightsTotalQuantity(rightsNames).enqueue(new CommonCallback<BaseResponse<List<RightsQuantityDTO>>, List<RightsQuantityDTO>>(dataCallback) {

            @Override
            public void onResponseDo(Call<BaseResponse<List<RightsQuantityDTO>>> call, Response<BaseResponse<List<RightsQuantityDTO>>> response, List<RightsQuantityDTO> res) {
                // The cache is updated before the callback and the events, so listeners that read
                // the getters see the new totals.
                updateCachedCurrency(res);
                if (dataCallback != null) {
                    dataCallback.onSuccess(res);
                }
                // Code 0 means all currencies; the single-currency refreshes use 1, 2 and 3. These
                // events are posted only on the success path.
                CurrencyUpdateEventResolver.postUpdate(0);
                FloatBarRefreshEventResolver.postRefresh();
            }
        });
    }

    /**
     * Wraps the caller's callback so that events are added after success. Errors are passed on
     * without posting events.
     */
    public void refreshCoin(DataCallback<List<RightsQuantityDTO>> dataCallback) {
        refreshOneCurrency(RightsEnum.GOLD_COIN, new DataCallback<List<RightsQuantityDTO>>() {
            @Override
            public void onSuccess(List<RightsQuantityDTO> res) {
                if (dataCallback != null) {
                    dataCallback.onSuccess(res);
                }
                CurrencyUpdateEventResolver.postUpdate(1);
                FloatBarRefreshEventResolver.postRefresh();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (dataCallback != null) {
                    dataCallback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    public void refreshHeart(DataCallback<List<RightsQuantityDTO>> dataCallback) {
        refreshOneCurrency(RightsEnum.LOVE, new DataCallback<List<RightsQuantityDTO>>() {
            @Override
            public void onSuccess(List<RightsQuantityDTO> res) {
                if (dataCallback != null) {
                    dataCallback.onSuccess(res);
                }
                CurrencyUpdateEventResolver.postUpdate(2);
                FloatBarRefreshEventResolver.postRefresh();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (dataCallback != null) {
                    dataCallback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    public void refreshOre(DataCallback<List<RightsQuantityDTO>> dataCallback) {
        refreshOneCurrency(RightsEnum.ORE, new DataCallback<List<RightsQuantityDTO>>() {
            @Override
            public void onSuccess(List<RightsQuantityDTO> res) {
                if (dataCallback != null) {
                    dataCallback.onSuccess(res);
                }
                CurrencyUpdateEventResolver.postUpdate(3);
                FloatBarRefreshEventResolver.postRefresh();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (dataCallback != null) {
                    dataCallback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Changes the cache only, with no request. A negative num lowers the count, and the next
     * refresh that returns GOLD_COIN replaces the value.
     */
    public void addCoinNum(int num) {
        coinNum += num;
    }

    /**
     * Overwrites the cached coin total with the given value. A later refresh that returns
     * GOLD_COIN overwrites it again.
     */
    public void resetCoinNum(int num) {
        coinNum = num;
    }

    /**
     * With a null enum this returns at once, and the callback is never called.
     */
    private void refreshOneCurrency(RightsEnum rightsEnum, DataCallback<List<RightsQuantityDTO>> dataCallback) {
        if (rightsEnum == null) {
            return;
        }
        RetrofitAPIManager.getInstance().provideClientApi(RightsApiService.class).listRightsTotalQuantity(rightsEnum.name()).enqueue(new CommonCallback<BaseResponse<List<RightsQuantityDTO>>, List<RightsQuantityDTO>>(dataCallback) {

            @Override
            public void onResponseDo(Call<BaseResponse<List<RightsQuantityDTO>>> call, Response<BaseResponse<List<RightsQuantityDTO>>> response, List<RightsQuantityDTO> res) {
                // Writes to the cache first, then hands the result to the wrapping callback from
                // refreshCoin, refreshHeart or refreshOre, which posts the events.
                updateCachedCurrency(res);
                if (dataCallback != null) {
                    dataCallback.onSuccess(res);
                }
            }
        });
    }

    /**
     * 更新本地缓存的货币数据（批量）
     *
     * @param rights 货币权益列表（仅用 totalQuantity 刷新）
     */
    public void updateCachedCurrency(List<RightsQuantityDTO> rights) {
        // A null or empty list leaves all three totals unchanged.
        if (rights == null || rights.isEmpty()) {
            return;
        }
        for (RightsQuantityDTO dto : rights) {
            updateCachedCurrency(dto);
        }
    }

    /**
     * 更新本地缓存的货币数据（单条）
     *
     * @param dto 货币权益数据（仅用 totalQuantity 刷新）
     */
    public void updateCachedCurrency(RightsQuantityDTO dto) {
        // Only totalQuantity is used. Entries of any other rights type reach the default case and
        // are ignored, and if the list holds two entries of the same type, the later one wins.
        if (dto == null || dto.getRightsEnum() == null) {
            return;
        }
        switch (dto.getRightsEnum()) {
            case GOLD_COIN:
                coinNum = dto.getTotalQuantity();
                break;
            case LOVE:
                heartNum = dto.getTotalQuantity();
                break;
            case ORE:
                oreNum = dto.getTotalQuantity();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server for the daily login reward and shows a toast with the result. It does not
     * update the local currency cache.
     */
    public void rewardGetRequest() {

        DataCallback<LoginRewardVO> dataCallback = new DataCallback<LoginRewardVO>() {
            @Override
            public void onSuccess(LoginRewardVO data) {
                // When the returned data is marked as received, no toast is shown.
                if (data.isReceived()) {
                    return;
                }
                // 领取成功, 提示用户 "Daily rewards collected: +87 🪙 +10 ❤️"
                List<String> rewardParts = new ArrayList<>();
                if (data.getContent() != null) {
                    for (LoginRewardContentVO item : data.getContent()) {
                        if (item.getRewardContent() == null) {
                            continue;
                        }
                        // A null reward count is shown as +0.
                        int amount = item.getRewardCount() != null ? item.getRewardCount() : 0;
                        switch (item.getRewardContent()) {
                            case GOLD_COIN:
                                rewardParts.add("+" + amount + " 🪙");
                                break;
                            case LOVE:
                                rewardParts.add("+" + amount + " ❤️");
                                break;
                            default:
                                break;
                        }
                    }
                }
                // For example, a content list holding only 50 gold gives "Daily rewards collected:
                // +50 🪙". A list with no gold or love entries gives the plain message.
                String rewardText = rewardParts.isEmpty() ? "Daily rewards collected!" : "Daily rewards collected: " + TextUtils.join(" ", rewardParts);

                // The toast goes to whichever activity ActivityLifecycleManager reports as current
                // when the response arrives.
                EToast.showCustom(ActivityLifecycleManager.getInstance().getCurrentActivity(), rewardText, 1);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // 领取异常, 提醒用户领取失败
                EToast.showCustom(ActivityLifecycleManager.getInstance().getCurrentActivity(), errorMsg, 0);
            }
        };

        RetrofitAPIManager.getInstance().provideClientApi(RightsApiService.class).getLoginReward().enqueue(new CommonCallback<BaseResponse<LoginRewardVO>, LoginRewardVO>(dataCallback) {
            @Override
            public void onResponseDo(Call<BaseResponse<LoginRewardVO>> call, Response<BaseResponse<LoginRewardVO>> response, LoginRewardVO res) {
                // Sends the parsed response to the local callback built above.
                dataCallback.onSuccess(res);
            }
        });
    }

    /**
     * On success this stores the rights object and posts a float-bar refresh. The error handler is
     * empty, so a failure keeps the previously cached object.
     */
    public void refreshUserSubscriptionRights() {
        DataCallback<UserSubscriptionRightsVO> dataCallback = new DataCallback<UserSubscriptionRightsVO>() {
            @Override
            public void onSuccess(UserSubscriptionRightsVO data) {
                updateCachedUserSubscriptionRights(data);
                FloatBarRefreshEventResolver.postRefresh(); // 刷新浮动条
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        };

        RetrofitAPIManager.getInstance().provideClientApi(RightsApiService.class).getUserRights().enqueue(new CommonCallback<BaseResponse<UserSubscriptionRightsVO>, UserSubscriptionRightsVO>(dataCallback) {
            @Override
            public void onResponseDo(Call<BaseResponse<UserSubscriptionRightsVO>> call, Response<BaseResponse<UserSubscriptionRightsVO>> response, UserSubscriptionRightsVO res) {
                dataCallback.onSuccess(res);
            }
        });
    }

    private void updateCachedUserSubscriptionRights(UserSubscriptionRightsVO data) {
        cachedUserSubscriptionRights = data;
    }

    /**
     * 是否是popular或royal等级
     *
     * @return true-是popular或royal等级
     */
    public boolean isHighSubscription() {
        // Returns false while the cache is null. Otherwise it is true only when the cached level
        // equals popular or royal.
        return cachedUserSubscriptionRights != null && (SubscriptionGoodsNameEnum.popular.equals(cachedUserSubscriptionRights.getLevel()) || SubscriptionGoodsNameEnum.royal.equals(cachedUserSubscriptionRights.getLevel()));
    }

    /**
     * 是否是最高级订阅者
     *
     * @return true-是最高级订阅者
     */
    public boolean isHighestSubscription() {
        // Returns false while the cache is null. Otherwise it returns the server's
        // high-subscription flag without comparing levels.
        return cachedUserSubscriptionRights != null && cachedUserSubscriptionRights.getHighSubscription();
    }
}
