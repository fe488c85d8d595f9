/*
 * Runs once per intent on the IntentService worker thread, and only when invitation_switch is on.
 * It builds a coupons query from the enabled kind preferences and the stored status and dates,
 * then downloads a JSON array. Each coupon whose coupon_id is not yet in the coupons table is
 * inserted. Any failure in the download, the parse or the storage is logged and ends the pass.
 * Rows counted before the failure still lead to a single notification that gives their number and
 * opens InvitationMapActivity.
 */
package com.beldario.appid1507.invitation;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.beldario.appid1507.R;
import com.beldario.appid1507.database.CouponTable;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.helper.Settings;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.InputStreamReader;
import java.net.URL;

/**
 * The daily reminder: when invitations are switched on, fetches today's coupons of the chosen
 * kinds (the invitation_* preferences) for the user's status (tourist within the travel dates,
 * resident or other), keeps the new ones in the coupons table and tells the user about them.
 */
public class InvitationService extends IntentService {

	static final String LOG_TAG = "InvitationService";
	/**
	 * The order of this array sets the order of the types parameter. Each kind is turned on by the
	 * boolean preference invitation_ followed by the kind.
	 */
	static final String[] KINDS = { "cars", "events", "medicine", "travels", "finance", "animals", "cinema", "tourism",
			"clothes", "food", "beauty" };
	static final String CHANNEL = "invitations";

	public InvitationService() {
		super("InvitationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MyPreferencesManager preferences = new MyPreferencesManager(this);
		if (!preferences.loadBooleanPreferences("invitation_switch")) {
			return;
		}
		StringBuilder kinds = new StringBuilder();
		for (String kind : KINDS) {
			if (preferences.loadBooleanPreferences("invitation_" + kind)) {
				// Joins the enabled kinds with commas and no trailing comma. With only cars and
				// food on, types is cars,food; with none on, types is empty.
				kinds.append(kinds.length() == 0 ? "" : ",").append(kind);
			}
		}
		// Status is the integer preference user_status_tourist_or_not, and start and end are the
		// stored travel dates. All three are put into the query as loaded.
		String url = Settings.MAIN_URL + "/api/getCoupons/appId/" + new Settings().getAppId(this) + "?types=" + kinds
				+ "&status=" + preferences.loadIntPreferences("user_status_tourist_or_not")
				+ "&start=" + preferences.loadStringPreferences("tourist_with_date_start_date")
				+ "&end=" + preferences.loadStringPreferences("tourist_with_date_end_date");
		int added = 0;
		try {
			// An answer that is not a JSON array makes the cast throw, and the catch then handles
			// it like a network error.
			JSONArray coupons = (JSONArray) new JSONParser().parse(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
			CouponTable table = new CouponTable(this);
			table.createTableIfNotExists();
			for (Object item : coupons) {
				JSONObject coupon = (JSONObject) item;
				String couponId = String.valueOf(coupon.get("coupon_id"));
				// Coupons already stored under the same coupon_id are skipped, so repeated runs,
				// or a coupon repeated inside one answer, are stored only once.
				if (table.select(new String[] { "_id" }, "coupon_id=?", new String[] { couponId }).size() > 0) {
					continue;
				}
				ContentValues cv = new ContentValues();
				// Only JSON fields named like a table column are copied, all as text. Extra fields
				// are dropped, and missing ones are left out of the row.
				for (String column : table.ALL_COLUMNS) {
					if (coupon.get(column) != null) {
						cv.put(column, coupon.get(column).toString());
					}
				}
				// These local values are set after the copy, so they override any server value
				// with the same name.
				cv.put("is_favorite", false);
				cv.put("coupon_add_date", System.currentTimeMillis());
				// An insert that returns -1 is not counted.
				if (table.insert(cv) != -1) {
					added++;
				}
			}
			table.closeDatabase();
		} catch (Exception e) {
			Log.d(LOG_TAG, "coupons not loaded: " + e);
		}
		if (added > 0) {
			notifyUser(added);
		}
	}

	void notifyUser(int count) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android O and later require a notification channel before posting. Creating it again
		// with the same id on each run is accepted by the platform.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.invitation_title),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, InvitationMapActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.ic_event_grey600_24dp).setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.invitation_new_coupons, count)).setContentIntent(open).setAutoCancel(true);
		// A fixed id makes each new notice replace the previous one instead of stacking.
		manager.notify(146, builder.build());
	}
}
