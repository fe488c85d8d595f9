/*
 * Wraps the in-app billing service for one fixed product. The constructor binds the service, and
 * serviceConnection fills or clears billingService as the connection comes and goes.
 * checkPurchases asks the service which products are owned and copies the answer into the
 * "offline_map_access" preference and the premium flag. startPurchase requests a buy intent on a
 * worker thread and launches it with request code 1001, and the host activity must forward that
 * result to handlePurchaseResult. When finishOnDismiss is set, closing any dialog finishes the
 * context, which must then be an Activity.
 */
package com.beldario.appid1507.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.MyPreferencesManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {

    final String tag = "BillingHelper";
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; checkPurchases skips
     * its query while it is null.
     */
    public IInAppBillingService billingService;
    String sku = "offline_map_access1507";
    /**
     * In-memory ownership flag set by checkPurchases and handlePurchaseResult; the buy buttons
     * read it to choose between the already-premium dialog and a new purchase.
     */
    boolean premium = false;
    /**
     * When true, dismissing any dialog finishes the context, so the context must then be an
     * Activity.
     */
    boolean finishOnDismiss = false;
    Context context;
    MyPreferencesManager preferences;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    public BillingHelper(Context context, boolean finishOnDismiss) {
        this.context = context;
        this.finishOnDismiss = finishOnDismiss;
        preferences = new MyPreferencesManager(context);
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Binding is asynchronous, so billingService stays null until the connection callback
        // runs. Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not
        // running, and setPackage limits the implicit intent to the com.android.vending package.
        context.bindService(serviceIntent, serviceConnection, 1);
    }

    final void showPremiumDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.you_already_premium));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (finishOnDismiss) {
                    ((Activity) context).finish();
                }
            }
        });
        builder.show();
    }

    final void showErrorDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Billing error!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (finishOnDismiss) {
                    ((Activity) context).finish();
                }
            }
        });
        builder.show();
    }

    /**
     * Requests the buy intent on a worker thread and reports back on the UI thread. Result 1 means
     * the purchase screen was launched, 2 means the item is already owned and shows the premium
     * dialog, and 0 shows the error dialog.
     */
    final void startPurchase() {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            private int resultFailure = 0;
            private int resultSuccess = 1;
            private int resultAlreadyOwned = 2;

            protected Integer purchase(final Void... params) {
                Integer result;
                try {
                    // Arguments are billing API version 3, this package, the fixed sku, the
                    // "inapp" item type and a fixed developer payload string.
                    final Bundle buyIntentBundle
                            = billingService.getBuyIntent(3, context.getPackageName(), sku, "inapp",
                            "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                    final int response = buyIntentBundle.getInt("RESPONSE_CODE");

                    // Response 0 means the buy intent was granted; 7 is the service's
                    // already-owned code.
                    if (response == 0) {
                        final PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                        ((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender(),
                                1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                Integer.valueOf(0));

                        // Success here only means the purchase screen opened; the purchase itself
                        // arrives later through onActivityResult and handlePurchaseResult.
                        result = resultSuccess;
                    } else if (response == 7) { // User already have item
                        result = resultAlreadyOwned;
                    } else {
                        result = resultFailure;
                    }

                } catch (RemoteException e) {
                    Log.d(tag, "RemoteException");
                    result = resultFailure;
                } catch (IntentSender.SendIntentException e) {
                    Log.d(tag, "SendIntentException");
                    result = resultFailure;
                }

                return result;
            }

            // Runs from onPostExecute on the UI thread, so dialogs can be shown here. Any result
            // other than 0 or 1 is treated as already owned.
            protected void onPurchaseResult(Integer result) {
                if (result == resultSuccess) {
                    Log.d(tag, "Billing is success");
                } else if (result == resultFailure) {
                    showErrorDialog();
                } else {
                    showPremiumDialog();
                }
            }

            @Override
            protected Integer doInBackground(final Void... params) {
                return purchase(params);
            }

            @Override
            protected void onPostExecute(final Integer result) {
                onPurchaseResult(result);

            }
        };

        // From API 11, plain execute queues tasks one after another on a shared serial executor,
        // so the thread-pool executor is chosen explicitly; earlier versions call execute.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
        } else {
            task.execute();
        }
    }

    /**
     * Creates and shows the current purchase dialog.
     */
    public void showPurchaseDialog() {
		/* Prepare dialog */
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message = context
                .getString(R.string.but_premium_you_will_get);
        // Example: with "is_offline_map_paid" at "1", a start language of "en" and a device
        // language of "de", the message becomes the base text, a comma, the lowercased offline-map
        // string and a final period.
        if (shouldShowLocaleNote()) {
            message += ", " + context.getString(R.string.map_offline_map).toLowerCase();
        }
        message += ".";

        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.buy),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface paramAnonymousDialogInterface,
                                        final int paramAnonymousInt) {
                        // premium is read at click time, so a delayed checkPurchases that finished
                        // while the dialog was open is taken into account.
                        if (premium) {
                            showPremiumDialog();
                        } else {
                            startPurchase();
                        }
                    }
                });
        builder.setNegativeButton(context.getString(R.string.default_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface paramAnonymousDialogInterface,
                                        final int paramAnonymousInt) {
                        if (finishOnDismiss) {
                            ((Activity) context).finish();
                        }
                    }
                });

        // The dialog cannot be cancelled, so back and outside touches do nothing; the user must
        // pick buy or cancel.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Expects the Intent returned for request code 1001. A resultCode of -1 (Activity.RESULT_OK)
     * with purchase data whose productId equals sku stores premium in preferences and memory and
     * shows the success dialog. Any other outcome, including data that is not valid JSON, shows
     * the error dialog.
     */
    public void handlePurchaseResult(final int resultCode, final Intent data) {
        final int response = data.getIntExtra("RESPONSE_CODE", 0);
        final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        final String signature = data
                .getStringExtra("INAPP_DATA_SIGNATURE");

        Log.d(tag, "resultCode= " + resultCode);
        Log.d(tag, "purchaseData= " + purchaseData);

        if ((resultCode == -1) && (purchaseData != null)) { // Purchase
            // successful
            try {
                final JSONObject jo = new JSONObject(purchaseData);
                Log.d(tag, "jo= " + jo);
                // getString throws JSONException when productId is missing, and that leads to the
                // error dialog below.
                final String sku2 = jo.getString("productId");
                Log.d(tag, "sku= " + sku2);

                // TODO check signature
                if (sku2 != null && sku2.equals(sku)) {

                    preferences.saveIntPreferences("offline_map_access", 1);
                    premium = true;

                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context
                            .getString(R.string.now_you_have_premium));

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface arg0, final int arg1) {
                            if (finishOnDismiss) {
                                ((Activity) context).finish();
                            }
                        }
                    });
                    builder.show();
                } else {
                    showErrorDialog();
                }
            } catch (JSONException e) {
                showErrorDialog();
            }
        } else {
            showErrorDialog();
        }
    }

    /**
     * Queries owned "inapp" items and returns whether sku is among them. On a match it saves 1,
     * sets premium, closes the given dialog if it is showing and returns true at once. With
     * response 0 and no match, it saves 0 and clears premium. If the service is unbound, the
     * response is nonzero or a RemoteException is thrown, preferences stay as they were and the
     * current premium is returned.
     */
    public boolean checkPurchases(final AlertDialog dialog) {
		/* Check user purchased item */
        try {
            if (billingService != null) {
                final Bundle ownedItems
                        = billingService.getPurchases(3, context.getPackageName(), "inapp", null);
                Log.d(tag, "ownedItems= " + ownedItems);

                final int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    final ArrayList<String> ownedSkus = ownedItems
                            .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    final ArrayList<String> purchaseDataList = ownedItems
                            .getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    // The SKU and data lists are parallel, so index i in each describes the same
                    // purchase.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        final String sku2 = ownedSkus.get(i);
                        Log.d(tag, "sku= " + sku2);

                        if (sku2 != null && sku2.equals(sku)) {
                            preferences.saveIntPreferences("offline_map_access", 1);
                            premium = true;

                            Log.d(tag, "User is premium");
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            return premium;
                        }
                    }

                    Log.d(tag, "User isn't premium");
                    preferences.saveIntPreferences("offline_map_access", 0);
                    premium = false;
                }
            }
        } catch (RemoteException e) {
        }
        return premium;

    }

    /**
     * Makes the same choice as the purchase dialog's buy button.
     */
    public void onBuyClicked() {
        if (premium) {
            showPremiumDialog();
        } else {
            startPurchase();
        }
    }

    /**
     * True only when "is_offline_map_paid" is not "0" and the stored start language differs from
     * the device's current language code.
     */
    public boolean shouldShowLocaleNote() {
        String isMapPaidUnknow = preferences.loadStringPreferences("is_offline_map_paid");
        String startLanguage = preferences.loadStringPreferences("start_default_language");
        String currentLanguage = Locale.getDefault().getLanguage();

        return !isMapPaidUnknow.equals("0") && !startLanguage.equals(currentLanguage);
    }

    public void queryPurchasesDelayed() {
        // check purchases after a one second delay
        Log.d(tag, "makeNetworkQuery");
        // The Handler posts to the calling thread's looper, so checkPurchases runs there after
        // 1000 ms. If the service has not connected by then, the check does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPurchases(null);
            }

        }, 1000);
    }

}
