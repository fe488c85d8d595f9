package com.beldario.appid1507.map_module;

import android.content.DialogInterface;

class AddressSearchFragment$6 implements DialogInterface.OnClickListener {
	final AddressSearchFragment fragment;

	AddressSearchFragment$6(AddressSearchFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Dismiss-only button; closing the dialog needs no further action.
	 */
	public void onClick(DialogInterface dialog, int which) {
	}
}
