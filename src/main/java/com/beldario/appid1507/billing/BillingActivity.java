/*
 * Hosts the purchase flow. On creation it logs an analytics event and builds a BillingHelper that
 * binds the billing service and finishes this activity when its dialogs close. It then schedules a
 * delayed ownership check and shows the purchase dialog. The purchase screen's result comes back
 * through onActivityResult under request code 1001, the code BillingHelper passes to
 * startIntentSenderForResult.
 */
package com.beldario.appid1507.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1507.helper.MyPreferencesManager;

public class BillingActivity extends Activity {

	private final String tag = "BillingActivity";
	private EasyTracker tracker;
	private MyPreferencesManager preferences;
	BillingHelper helper;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == 1001) {
			helper.handlePurchaseResult(resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = EasyTracker.getInstance(this);
		preferences = new MyPreferencesManager(this);
		/** Google analytics **/
		tracker.send(MapBuilder.createEvent("billing activity", "loads", "loads", null).build());
		/** end google analytics **/
		helper = new BillingHelper(this, true);
		helper.queryPurchasesDelayed();
		helper.showPurchaseDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		 // Unbind only after the connection has delivered a service, because billingService stays
		 // null until onServiceConnected runs.
		 if (helper.billingService != null) {
		        unbindService(helper.serviceConnection);
		    }
   }

}
