package com.beldario.appid1507.map_module;

import android.view.View;

import com.beldario.appid1507.R;

class AddressSearchFragment$1 implements View.OnClickListener {
	final AddressSearchFragment fragment;

	AddressSearchFragment$1(AddressSearchFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Switches to offline mode. The offline button becomes checked and Lavender; the online button
	 * becomes unchecked on white (-1 is 0xFFFFFFFF).
	 */
	public void onClick(View view) {
		this.fragment.tracker
				.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search", "address search", "offline check", null)
						.build());
		this.fragment.onlineButton.setChecked(false);
		this.fragment.offlineButton.setBackgroundColor(
				this.fragment.getResources().getColor(
						R.color.Lavender));
		this.fragment.onlineButton.setBackgroundColor(-1);
		this.fragment.offlineButton.setChecked(true);
	}
}
