package com.beldario.appid1507.map_module;

import android.view.View;

import com.beldario.appid1507.R;

class AddressSearchFragment$2 implements View.OnClickListener {
	final AddressSearchFragment fragment;

	AddressSearchFragment$2(AddressSearchFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Mirror of the offline handler. Online becomes checked and Lavender; offline becomes
	 * unchecked on white (-1).
	 */
	public void onClick(View view) {
		this.fragment.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search", "address search", "online check", null).build());
		this.fragment.onlineButton.setChecked(true);
		this.fragment.onlineButton.setBackgroundColor(this.fragment.getResources().getColor(R.color.Lavender));
		this.fragment.offlineButton.setBackgroundColor(-1);
		this.fragment.offlineButton.setChecked(false);
	}
}
