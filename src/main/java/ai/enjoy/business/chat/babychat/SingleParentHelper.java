/*
 * Runs the "single parent" raising option for a chat baby. It first loads the magic card inventory
 * for the device territory and picks the SINGLE_PARENT card, which yields a product id, a
 * formatted price and whether a card is already owned. It then shows a pick dialog with either two
 * options (single parent and co-parent) or only single parent. Choosing single parent goes ahead
 * directly when a card is owned, or first runs a Google purchase session. After that it either
 * posts a chat interactive event or refreshes the user info and opens the Flutter single-parent
 * page. Each dialog owns one purchase session id, which is cancelled when that dialog is
 * dismissed. The static googlePurchaseSessionCallback field holds the callback of the purchase in
 * progress until one of its outcomes clears it.
 */
package ai.enjoy.business.chat.babychat;

import ai.enjoy.EnjoyApplication;
import ai.enjoy.R;
import ai.enjoy.base.DataCallback;
import ai.enjoy.business.chat.vo.ActionableMessage;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.IconButtonState;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainerContract;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonContainerPresenter;
import ai.enjoy.business.chat.widget.chatbutton.ChatBottomButtonModel;
import ai.enjoy.business.chat.widget.chatbutton.DualOptionTrackPickDialog;
import ai.enjoy.business.event.ChatDoInteractiveEventResolver;
import ai.enjoy.business.purchase.google.GooglePayment;
import ai.enjoy.business.purchase.google.GooglePurchaseSessionCallback;
import ai.enjoy.business.ugc.avatar.FinalizeMineAvatarDialog;
import ai.enjoy.mgr.ActivityLifecycleManager;
import ai.enjoy.mgr.BusinessDataCacheManager;
import ai.enjoy.net.CommonCallback;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.conversation.ChatRoleEnum;
import ai.enjoy.net.api.cultivation.MagicCardInventoryItemVO;
import ai.enjoy.net.api.cultivation.MagicCardInventoryVO;
import ai.enjoy.net.api.cultivation.MagicEnum;
import ai.enjoy.net.api.cultivation.MagicGoodVO;
import ai.enjoy.net.api.cultivation.PhotoApiService;
import ai.enjoy.net.api.purchase.GooglePayPurchaseVO;
import ai.enjoy.net.api.user.UserInfoOfUgcVO;
import ai.enjoy.net.response.BaseResponse;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.DeviceTerritoryUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EToast;
import ai.enjoy.widgets.loading.GlobalLoadingHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.elvishew.xlog.XLog;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds only static helpers. The only mutable state is the purchase callback field. Each public
 * entry point returns without calling back when the passed activity is not active.
 */
public class SingleParentHelper {

    private static final String TAG = "SingleParentHelper";

    /**
     * Entry point from the chat bottom buttons. It resolves the single parent card first and opens
     * the two-option dialog only after that query succeeds. A query error is shown as a short
     * toast with the server message. If the activity is inactive at the start, nothing is shown
     * and no callback runs.
     */
    public static void chatSingleParentDualChoose(Activity activity,
                                                  ActionableMessage actionableMessage,
                                                  boolean isOwnRaisedBaby,
                                                  ChatBottomButtonContainerPresenter btnContainerPresenter,
                                                  ChatBottomButtonContainerContract.View btnContainerView) {
        querySingleParentMagicCard(activity, new QueryMagicCardListener() {
            @Override
            public void onSuccess(String productId, String price, boolean hasPurchased) {
                showSingleParentDualChoose(activity, actionableMessage, isOwnRaisedBaby, btnContainerPresenter,
                        btnContainerView, productId, hasPurchased, price);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // This receives the -10001/-10002 messages from the card query as well as network
                // errors.
                EToast.showCustom(activity, errorMessage, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * In this dialog, option index 0 is single parent and index 1 is co-parent. The co-parent
     * option is enabled according to the activated state of the COPARENT button model. Whether the
     * user raises the baby alone is checked only when option 1 is used.
     */
    private static void showSingleParentDualChoose(Activity activity,
                                                   ActionableMessage actionableMessage,
                                                   boolean isOwnRaisedBaby,
                                                   ChatBottomButtonContainerPresenter btnContainerPresenter,
                                                   ChatBottomButtonContainerContract.View btnContainerView,
                                                   String productId,
                                                   boolean hasPurchased, String price) {

        // The card query is asynchronous, so the activity may have gone away before this runs.
        if (!UIUtil.isActivityActive(activity)) {
            return;
        }

        // Without a COPARENT button there is no activated state for option 1, so the dialog is
        // skipped silently.
        ChatBottomButtonModel buttonModel = btnContainerPresenter.getButtonModelByType(ChatInteractiveType.COPARENT);
        if (buttonModel == null) {
            return;
        }

        // The id is created before the dialog so that the purchase flow and the dismiss listener
        // refer to the same session.
        String sessionId = GooglePayment.generatePurchaseSessionId();

        Dialog dialog = assembleSingleParentChooseDialog(activity, buttonModel.isActivated(), hasPurchased, false,
                price, new DualOptionTrackPickDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(int selectPosition, Dialog dialog) {
                        // When a card is already owned, no payment happens. The dialog is closed
                        // and a SINGLE_PARENT event is posted. Any chat role other than ASSISTANT
                        // is sent as USER.
                        if (selectPosition == 0) { // 选择【单亲养育】
                            if (hasPurchased) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                ChatDoInteractiveEventResolver.post(ChatInteractiveType.SINGLE_PARENT, false,
                                        actionableMessage.companionUserId, actionableMessage.getConversationId(),
                                        actionableMessage.userInteractivityId, false, false, btnContainerView.getView(),
                                        0, ChatRoleEnum.ASSISTANT.equals(actionableMessage.chatRole) ?
                                                ChatRoleEnum.ASSISTANT : ChatRoleEnum.USER, actionableMessage.getUniqId());
                            } else {
                                // The dialog stays open while the purchase runs. It is dismissed
                                // on both success and failure, but only success posts the
                                // SINGLE_PARENT event.
                                proceedSingleParentPurchaseFlow(activity, sessionId, productId, new DataCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean data) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        ChatDoInteractiveEventResolver.post(ChatInteractiveType.SINGLE_PARENT,
                                                false, actionableMessage.companionUserId, actionableMessage.getConversationId(),
                                                actionableMessage.userInteractivityId, false, false, btnContainerView.getView(),
                                                0, ChatRoleEnum.ASSISTANT.equals(actionableMessage.chatRole) ?
                                                        ChatRoleEnum.ASSISTANT : ChatRoleEnum.USER, actionableMessage.getUniqId());
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }
                        } else if (1 == selectPosition) {// 选择【共同养育】
                            // The dialog is closed before the ownership check, so the forbid tip
                            // appears with the dialog already gone.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // A baby the user raises alone cannot be switched to co-parenting.
                            // Only a tip is shown and no event is posted.
                            if (isOwnRaisedBaby) {
                                EToast.showCustom(activity, activity.getString(R.string.forbid_coparent_tip), Toast.LENGTH_SHORT);
                                return;
                            }
                            ChatDoInteractiveEventResolver.post(ChatInteractiveType.COPARENT, false,
                                    actionableMessage.companionUserId, actionableMessage.getConversationId(),
                                    actionableMessage.userInteractivityId, false, false, btnContainerView.getView(), 0,
                                    ChatRoleEnum.ASSISTANT.equals(actionableMessage.chatRole) ?
                                            ChatRoleEnum.ASSISTANT : ChatRoleEnum.USER, actionableMessage.getUniqId());
                        }
                    }
                }, new DualOptionTrackPickDialog.OnInvalidListener() {
                    // Runs when a disabled option is tapped. Only index 1 (co-parent, disabled
                    // when its button is not activated) gets a response here.
                    @Override
                    public void onInvalid(int position, Dialog dialog) {
                        if (1 == position) {// 共同养育，不可点击按钮
                            if (isOwnRaisedBaby) {
                                EToast.showCustom(activity, activity.getString(R.string.forbid_coparent_tip), Toast.LENGTH_SHORT);
                                return;
                            }
                            // The presenter turns the limit tip into text with a magic card link.
                            // Tapping the link closes this dialog, and the text is shown as a long
                            // toast.
                            String illegalClickTip = activity.getString(R.string.raise_baby_limit_toast);
                            SpannableString spannableString = btnContainerPresenter.assembleMagicCardTextLink(activity,
                                    illegalClickTip, false, ChatInteractiveType.COPARENT,
                                    null, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                            EToast.showCustom(activity, spannableString, Toast.LENGTH_LONG);
                        }
                    }
                }, new DualOptionTrackPickDialog.OnFooterClickListener() {
                    @Override
                    public void onFooterClick() {
                        // Opens the card inventory page without parameters. The dialog itself is
                        // left open.
                        HashMap<String, Object> params = null;
                        RouterNav.launchFlutterActivity(activity, "/flutter/inventory", params);
                    }
                }, null);

        // Dismissal ends the purchase session whatever the reason: a cancel, a failed purchase, or
        // closing after success.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GooglePayment.getInstance().cancelPurchaseSession(sessionId);
            }
        });

        dialog.show();
    }

    /**
     * Entry point for the single-parent-only mode, where the host activity exists just for this
     * choice. It shares the card query with the chat entry point and shows errors the same way.
     */
    public static void singleParentOnlyChoose(Activity activity) {
        querySingleParentMagicCard(activity, new QueryMagicCardListener() {
            @Override
            public void onSuccess(String productId, String price, boolean hasPurchased) {
                showSingleParentOnlyChoose(activity, productId, hasPurchased, price);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                EToast.showCustom(activity, errorMessage, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Unlike the chat version, this dialog has no co-parent option. The outcomes finish the host
     * activity instead of posting chat events.
     */
    private static void showSingleParentOnlyChoose(Activity activity, String productId,
                                                   boolean hasPurchased, String price) {
        if (!UIUtil.isActivityActive(activity)) {
            return;
        }
        String sessionId = GooglePayment.generatePurchaseSessionId();

        Dialog dialog = assembleSingleParentChooseDialog(activity, false, hasPurchased,
                true, price, new DualOptionTrackPickDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(int selectPosition, Dialog dialog) {
                        // In this mode only index 0 exists, so other positions are not handled.
                        if (selectPosition == 0) { // 选择【单亲养育】
                            if (hasPurchased) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                // Both ids are null, so the Flutter page is opened without a
                                // payload. The host activity finishes only after the page has been
                                // launched. If the user info refresh fails, the activity stays
                                // open.
                                doHandleSingleParent(activity, null, null,
                                        new DataCallback<Boolean>() {
                                            @Override
                                            public void onSuccess(Boolean data) {
                                                if (UIUtil.isActivityActive(activity)) {
                                                    activity.finish();
                                                }
                                            }

                                            @Override
                                            public void onError(int errorCode, String errorMessage) {

                                            }
                                        });
                            } else {
                                proceedSingleParentPurchaseFlow(activity, sessionId, productId, new DataCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean data) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                        // This runs the same follow-up as the owned-card path,
                                        // once the purchase has succeeded.
                                        doHandleSingleParent(activity, null, null,
                                                new DataCallback<Boolean>() {
                                                    @Override
                                                    public void onSuccess(Boolean data) {
                                                        if (UIUtil.isActivityActive(activity)) {
                                                            activity.finish();
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(int errorCode, String errorMessage) {

                                                    }
                                                });
                                    }

                                    // A failed or cancelled purchase closes both the dialog and
                                    // the host activity, because that activity has nothing else to
                                    // show.
                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        if (UIUtil.isActivityActive(activity)) {
                                            activity.finish();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }, new DualOptionTrackPickDialog.OnInvalidListener() {
                    // With no co-parent option there is no disabled option, so nothing needs
                    // handling.
                    @Override
                    public void onInvalid(int position, Dialog dialog) {
                        // do nothing here.
                    }
                }, new DualOptionTrackPickDialog.OnFooterClickListener() {
                    @Override
                    public void onFooterClick() {
                        HashMap<String, Object> params = null;
                        RouterNav.launchFlutterActivity(activity, "/flutter/inventory", params);
                    }
                }, dialog1 -> {
                    if (UIUtil.isActivityActive(activity)) {
                        activity.finish();
                    }
                });

        // Same session cleanup as in the two-option dialog.
        dialog.setOnDismissListener(dialog1 -> GooglePayment.getInstance().cancelPurchaseSession(sessionId));

        dialog.show();
    }

    /**
     * Builds the dialog with single parent preselected (index 0) and the next-stage confirm text.
     * The single option always shows the price. The co-parent option is null in the only-pick mode
     * and carries no price. The footer text about unused cards is passed only when a card is
     * owned, otherwise null.
     */
    private static Dialog assembleSingleParentChooseDialog(Activity activity,
                                                           boolean coparentBtnActivated,
                                                           boolean hasMagicCardPurchased,
                                                           boolean onlyPickSingleParent,
                                                           String price,
                                                           DualOptionTrackPickDialog.OnConfirmListener confirmListener,
                                                           DualOptionTrackPickDialog.OnInvalidListener invalidListener,
                                                           DualOptionTrackPickDialog.OnFooterClickListener footerClickListener,
                                                           DualOptionTrackPickDialog.OnCloseClickListener closeListener) {

        // Both background arguments use the same NORMAL background, and both trailing flags are
        // true.
        DualOptionTrackPickDialog.OptionData singleOptionData = new DualOptionTrackPickDialog.OptionData(
                ChatInteractiveType.SINGLE_PARENT.getTitle(activity), price,
                ChatInteractiveType.SINGLE_PARENT.getIconResId(), ChatInteractiveType.SINGLE_PARENT.getTitle(activity),
                ChatInteractiveType.SINGLE_PARENT.getBgImageResId(IconButtonState.NORMAL, true),
                ChatInteractiveType.SINGLE_PARENT.getBgImageResId(IconButtonState.NORMAL, true),
                true, true);

        DualOptionTrackPickDialog.OptionData coparentOptionData = null;
        if (!onlyPickSingleParent) {
            // The first background is a fixed drawable, and the second comes from the COPARENT
            // type. The enabled state comes from the caller.
            coparentOptionData = new DualOptionTrackPickDialog.OptionData(
                    ChatInteractiveType.COPARENT.getTitle(activity), null,
                    ChatInteractiveType.COPARENT.getIconResId(), ChatInteractiveType.COPARENT.getTitle(activity),
                    R.drawable.chat_btnbg_3_normal, ChatInteractiveType.COPARENT.getBgImageResId(IconButtonState.NORMAL, true),
                    coparentBtnActivated);
        }

        return new DualOptionTrackPickDialog(activity, activity.getString(R.string.be_a_parent),
                activity.getString(R.string.been_parent_subtitle), singleOptionData, coparentOptionData,
                0, activity.getString(R.string.next_stage_confirm),
                hasMagicCardPurchased ? activity.getString(R.string.unused_cards_tip) : null,
                false, confirmListener, invalidListener, footerClickListener, closeListener);
    }

    /**
     * Wraps the purchase in a global loading indicator and maps a successful Void result to true.
     * If the activity is inactive, it returns without calling back, and the dialog stays open.
     */
    private static void proceedSingleParentPurchaseFlow(Activity activity, String sessionId, String productId,
                                                        DataCallback<Boolean> dataCallback) {
        if (!UIUtil.isActivityActive(activity)) {
            return;
        }
        GlobalLoadingHelper.showLoading(activity, true);
        doSingleParentPurchase(activity, sessionId, productId, new DataCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                GlobalLoadingHelper.hideLoading();
                if (dataCallback != null) {
                    dataCallback.onSuccess(true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                GlobalLoadingHelper.hideLoading();
                if (dataCallback != null) {
                    dataCallback.onError(errorCode, errorMessage);
                }
                // The toast uses the application context, so it can still be shown after the
                // activity is gone. Because of this toast, callers only need to dismiss the dialog
                // on error.
                Toast.makeText(EnjoyApplication.getAppInstance(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Holds the callback of the purchase session in progress. Each purchase replaces it, and each
     * of its three outcomes sets it back to null.
     */
    private static GooglePurchaseSessionCallback googlePurchaseSessionCallback = null;

    /**
     * Registers a session callback and then starts the Google purchase. The billing result arrives
     * later through the callback.
     */
    private static void doSingleParentPurchase(Activity activity, String sessionId, String productId, DataCallback<Void> dataCallback) {

        // With an empty product id, no billing runs and success is reported at once. For example,
        // an empty feature id from the inventory lets single parent go ahead without payment.
        if (TextUtils.isEmpty(productId)) {
            if (dataCallback != null) {
                dataCallback.onSuccess(null);
            }
            return;
        }

        googlePurchaseSessionCallback = new GooglePurchaseSessionCallback() {
            @Override
            public void onPurchaseSuccess(GooglePayPurchaseVO purchaseInfo) {
                if (dataCallback != null) {
                    dataCallback.onSuccess(null);
                }
                googlePurchaseSessionCallback = null;
            }

            @Override
            public void onPurchaseFailed(String reason) {
                if (dataCallback != null) {
                    // A failure maps to -5001 and a cancel to -5000. The billing reason text is
                    // not passed on.
                    final int errorCode = -5001;
                    dataCallback.onError(errorCode, "purchase failed");
                }
                googlePurchaseSessionCallback = null;
            }

            @Override
            public void onPurchaseCanceled() {
                if (dataCallback != null) {
                    final int errorCode = -5000;
                    dataCallback.onError(errorCode, "purchase canceled");
                }
                googlePurchaseSessionCallback = null;
            }
        };

        // The session is registered before the purchase starts, so the callback is in place when
        // the billing result arrives.
        GooglePayment.getInstance().registerPurchaseSession(sessionId, productId, googlePurchaseSessionCallback);

        GooglePayment.getInstance().purchaseProductById(activity, productId, null, sessionId);
    }

    /**
     * Keys of the payload read by the Flutter single-parent page.
     */
    private static final String PAYLOAD_COMPANION_USER_ID = "payloadCompanionUserId";
    private static final String PAYLOAD_ACTIONABLE_MSG_UNIQ_ID = "payloadActionableMsgUniqId";

    /**
     * Refreshes the UGC user info under a loading indicator. After that, the page is launched from
     * the current top activity, which may differ from the passed activity because the refresh is
     * asynchronous. The callback gets success whenever that top activity is active, even when the
     * avatar check stops the launch. If the top activity is inactive, no callback runs.
     */
    public static void doHandleSingleParent(Activity activity, Long companionUserId, String actionableMsgUniqId,
                                            DataCallback<Boolean> dataCallback) {
        if (!UIUtil.isActivityActive(activity)) {
            return;
        }
        GlobalLoadingHelper.showLoading(activity);
        BusinessDataCacheManager.getInstance().refreshUgcUserInfo(new DataCallback<UserInfoOfUgcVO>() {
            @Override
            public void onSuccess(UserInfoOfUgcVO data) {
                GlobalLoadingHelper.hideLoading();
                Activity topActivity = ActivityLifecycleManager.getInstance().getCurrentActivity();
                if (UIUtil.isActivityActive(topActivity)) {
                    // The Flutter page opens only when the avatar completion check passes.
                    // Whatever that check does on failure is left to FinalizeMineAvatarDialog.
                    if (FinalizeMineAvatarDialog.avatarCompletionCheck(topActivity, null)) {
                        Map<String, Object> params = new HashMap<>();
                        // Only values that are present go into the payload. For example, a null
                        // companion id and an empty uniq id leave the map empty, so null is passed
                        // to the router.
                        if (companionUserId != null) {
                            params.put(PAYLOAD_COMPANION_USER_ID, companionUserId);
                        }
                        if (!TextUtils.isEmpty(actionableMsgUniqId)) {
                            params.put(PAYLOAD_ACTIONABLE_MSG_UNIQ_ID, actionableMsgUniqId);
                        }
                        RouterNav.launchFlutterActivity(topActivity, "/flutter/single-parent",
                                (params != null && !params.isEmpty()) ? params : null);
                    }
                    if (dataCallback != null) {
                        dataCallback.onSuccess(true);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                GlobalLoadingHelper.hideLoading();
                // A null message is logged as an empty string, and the original code and message
                // are forwarded unchanged.
                XLog.tag(TAG).e("doHandleSingleParent: errorMessage=%s", errorMessage == null ? "" : errorMessage);
                if (dataCallback != null) {
                    dataCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Resolves the single parent card for the device territory, falling back to "USA" when the
     * territory is empty. On success, the listener receives the good's feature id as the product
     * id, the formatted price and the ownership flag. An empty item list is reported as -10001. A
     * missing card or a card without a good is reported as -10002.
     */
    private static void querySingleParentMagicCard(Activity activity, QueryMagicCardListener dataCallback) {
        if (!UIUtil.isActivityActive(activity)) {
            return;
        }
        String territory = DeviceTerritoryUtil.getDeviceTerritory(EnjoyApplication.getAppInstance());
        if (TextUtils.isEmpty(territory)) {
            territory = "USA";
        }
        GlobalLoadingHelper.showLoading(activity, true);
        listMagicCardInventoryRequest(territory, new DataCallback<MagicCardInventoryVO>() {
            @Override
            public void onSuccess(MagicCardInventoryVO data) {
                GlobalLoadingHelper.hideLoading();
                // The check covers the item list only. The response object itself is used
                // directly.
                if (data.getItems() == null || data.getItems().isEmpty()) {
                    if (dataCallback != null) {
                        dataCallback.onError(-10001, "response is empty");
                    }
                    return;
                }
                MagicCardInventoryItemVO singleParentItem = null;
                // The first non-null item whose card name equals SINGLE_PARENT is used. Later
                // duplicates are ignored.
                for (MagicCardInventoryItemVO bean : data.getItems()) {
                    if (bean != null && MagicEnum.SINGLE_PARENT.equals(bean.getMagicCardName())) {
                        singleParentItem = bean;
                        break;
                    }
                }

                if (singleParentItem == null || singleParentItem.getGoodVO() == null) {
                    if (dataCallback != null) {
                        dataCallback.onError(-10002, "no matched single parent magic card info");
                    }
                    return;
                }

                if (dataCallback != null) {
                    // The quantity must be present and positive. For example, null or 0 means not
                    // purchased, and 2 means purchased.
                    boolean hasPurchased = singleParentItem.getQuantity() != null && singleParentItem.getQuantity() > 0;
                    dataCallback.onSuccess(singleParentItem.getGoodVO().getFeatureId(),
                            formatMagicGoodPrice(singleParentItem.getGoodVO()), hasPurchased);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                GlobalLoadingHelper.hideLoading();
                if (dataCallback != null) {
                    dataCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Requests the magic card inventory for a country code. Only the success path is written here;
     * on a response, onResponseDo passes the parsed data to the callback.
     */
    private static void listMagicCardInventoryRequest(String countryCode, DataCallback<MagicCardInventoryVO> dataCallback) {
        RetrofitAPIManager.getInstance()
                .provideClientApi(PhotoApiService.class)
                .listMagicCardInventory(countryCode)
                .enqueue(new CommonCallback<BaseResponse<MagicCardInventoryVO>, MagicCardInventoryVO>(dataCallback) {
                    @Override
                    public void onResponseDo(Call<BaseResponse<MagicCardInventoryVO>> call, Response<BaseResponse<MagicCardInventoryVO>> response, MagicCardInventoryVO data) {
                        if (dataCallback != null) {
                            dataCallback.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * Prefixes the raw amount with the currency symbol for the default locale, using USD when no
     * currency is given. For example, price "4.99" with currency "USD" in a US locale gives
     * "$4.99", and the symbol can differ in other locales. An empty price gives "".
     */
    private static String formatMagicGoodPrice(MagicGoodVO bean) {
        if (bean == null || TextUtils.isEmpty(bean.getPrice())) {
            return "";
        } else {
            String amount = bean.getPrice();
            String currencyCode = bean.getCurrency();
            if (TextUtils.isEmpty(currencyCode)) {
                currencyCode = "USD";
            }
            try {
                Locale locale = Locale.getDefault();
                Currency currency = Currency.getInstance(currencyCode);
                return currency.getSymbol(locale) + amount;
            } catch (IllegalArgumentException e) {
                return currencyCode + amount;
            }
        }
    }

    /**
     * Result of the card query. The price is already formatted for display, and hasPurchased says
     * whether an owned card can be used without paying.
     */
    public interface QueryMagicCardListener {
        void onSuccess(String productId, String price, boolean hasPurchased);

        void onError(int errorCode, String errorMessage);
    }
}
