/*
 * Shows the rows of the coupons table, most recently added first, as the items of the map screen
 * and its list. getMapItems reads the table into mapItems. onLocationChanged rebuilds the
 * InvitationAdapter from those items and ignores the location it is given. reloadCoupons runs both
 * and then refreshes the map.
 */
package com.beldario.appid1507.invitation;

import android.location.Location;
import android.util.SparseArray;
import android.widget.BaseAdapter;

import com.beldario.appid1507.R;
import com.beldario.appid1507.database.CouponTable;
import com.beldario.appid1507.map_module.BaseMapActivity;
import com.beldario.appid1507.map_module.CircleSmallView;
import com.beldario.appid1507.map_module.CircleView;

import java.util.HashMap;

/**
 * The coupons that the daily reminder brought: a card each, with the places on the map.
 */
public class InvitationMapActivity extends BaseMapActivity {

	InvitationAdapter adapter;

	public void reloadCoupons() {
		getMapItems();
		// The list is rebuilt through onLocationChanged, which ignores its arguments, so passing
		// null circle views here has no effect.
		onLocationChanged(locationTracker.getLocation(), null, null);
		mapViewController.refresh();
	}

	@Override
	protected BaseAdapter createListAdapter() {
		return adapter;
	}

	@Override
	protected void onLocationChanged(Location location, CircleView circleView, CircleSmallView smallCircleView) {
		adapter = new InvitationAdapter(this, mapItems);
		listView.setAdapter(adapter);
	}

	@Override
	protected SparseArray<HashMap<String, String>> getMapItems() {
		CouponTable coupons = new CouponTable(this);
		coupons.createTableIfNotExists();
		// Ordering by coupon_add_date DESC puts the coupons most recently stored by
		// InvitationService first.
		mapItems = coupons.select(coupons.ALL_COLUMNS, "coupon_add_date DESC");
		coupons.closeDatabase();
		return mapItems;
	}

	@Override
	public void setActionBarTitle() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.invitation_title);
		}
	}
}
