package ai.enjoy.stubs.play;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Play Store's billing service (com.android.vending's InAppBillingService, not
 * served here), the binder Play's billing library binds to. It speaks the calls the app's billing
 * client makes and answers unpaid: billing is supported, product details are made from the asked
 * in-app ids (a subscription has no base plan here, so none is found), a buy request opens Play's
 * purchase screen ({@link PurchaseScreen}), which the user leaves without paying (cancelled), the
 * billing config names the device's country, and a purchase query finds only what a test put in
 * with {@link #addPurchase}; nothing else puts one in.
 */
public final class PlayBillingService extends Binder {
    public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private static final String CONFIG_CALLBACK = "com.android.vending.billing.IInAppBillingGetBillingConfigCallback";

    private static final int IS_BILLING_SUPPORTED = 1;
    private static final int GET_BUY_INTENT = 3;
    private static final int GET_PURCHASES = 4;
    private static final int GET_BUY_INTENT_EXTRA_PARAMS = 8;
    private static final int IS_BILLING_SUPPORTED_EXTRA_PARAMS = 10;
    private static final int GET_PURCHASES_EXTRA_PARAMS = 11;
    private static final int GET_PRODUCT_DETAILS = 901;
    private static final int GET_BILLING_CONFIG = 1301;

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;

    private static final PlayBillingService INSTANCE = new PlayBillingService();
    /** Each purchase as {type, product id, purchase data, signature}. */
    private static final List<String[]> PURCHASES = new CopyOnWriteArrayList<>();
    private static volatile Context device;

    private PlayBillingService() {
    }

    /** The service on this device (whose context the purchase screen is opened from). */
    public static PlayBillingService get(Context context) {
        device = context.getApplicationContext();
        return INSTANCE;
    }

    /** A test's own call: Play holds this purchase (its JSON purchase data) of the type ("inapp" or "subs"). */
    public static void addPurchase(String type, String purchaseData, String signature) throws JSONException {
        PURCHASES.add(new String[]{type, new JSONObject(purchaseData).getString("productId"), purchaseData, signature});
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        data.readInt(); // the API version
        data.readString(); // the app's package
        switch (code) {
            case IS_BILLING_SUPPORTED:
            case IS_BILLING_SUPPORTED_EXTRA_PARAMS:
                reply.writeNoException();
                reply.writeInt(OK);
                return true;
            case GET_BUY_INTENT:
            case GET_BUY_INTENT_EXTRA_PARAMS:
                Bundle buy = result(OK);
                buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(device, 0,
                        new Intent(device, PurchaseScreen.class), PendingIntent.FLAG_IMMUTABLE));
                return answer(reply, buy);
            case GET_PURCHASES:
            case GET_PURCHASES_EXTRA_PARAMS:
                return answer(reply, purchases(data.readString()));
            case GET_PRODUCT_DETAILS:
                String type = data.readString();
                Bundle asked = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
                return answer(reply, productDetails(type, asked.getStringArrayList("ITEM_ID_LIST")));
            case GET_BILLING_CONFIG:
                data.readInt();
                Bundle.CREATOR.createFromParcel(data);
                IBinder callback = data.readStrongBinder();
                reply.writeNoException();
                configTo(callback);
                return true;
            default:
                return false;
        }
    }

    private static Bundle result(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static boolean answer(Parcel reply, Bundle bundle) {
        reply.writeNoException();
        reply.writeInt(1);
        bundle.writeToParcel(reply, 0);
        return true;
    }

    private static Bundle purchases(String type) {
        ArrayList<String> products = new ArrayList<>();
        ArrayList<String> purchaseData = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : PURCHASES) {
            if (purchase[0].equals(type)) {
                products.add(purchase[1]);
                purchaseData.add(purchase[2]);
                signatures.add(purchase[3]);
            }
        }
        Bundle bundle = result(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", products);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseData);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    private static Bundle productDetails(String type, List<String> ids) throws RemoteException {
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String id : "inapp".equals(type) && ids != null ? ids : new ArrayList<String>()) {
                details.add(new JSONObject().put("productId", id).put("type", type).put("title", id).put("name", id)
                        .put("description", "").put("oneTimePurchaseOfferDetails", new JSONObject().put("offerIdToken", id))
                        .toString());
            }
        } catch (JSONException e) {
            throw new RemoteException(e.getMessage());
        }
        Bundle bundle = result(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    private static void configTo(IBinder callback) throws RemoteException {
        Bundle config = result(OK);
        try {
            config.putString("BILLING_CONFIG", new JSONObject().put("countryCode", Locale.getDefault().getCountry()).toString());
        } catch (JSONException e) {
            throw new RemoteException(e.getMessage());
        }
        Parcel call = Parcel.obtain();
        Parcel done = Parcel.obtain();
        try {
            call.writeInterfaceToken(CONFIG_CALLBACK);
            call.writeInt(1);
            config.writeToParcel(call, 0);
            callback.transact(FIRST_CALL_TRANSACTION, call, done, 0);
        } finally {
            call.recycle();
            done.recycle();
        }
    }

    /** Play's purchase screen: the user backs out of it, so it ends cancelled and nothing is bought. */
    public static final class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", USER_CANCELED)
                    .putExtra("DEBUG_MESSAGE", "No payment is made on this machine."));
            finish();
        }
    }
}
