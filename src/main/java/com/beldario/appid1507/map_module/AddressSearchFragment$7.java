package com.beldario.appid1507.map_module;

import android.content.DialogInterface;

class AddressSearchFragment$7 implements DialogInterface.OnClickListener {
	final AddressSearchFragment fragment;

	AddressSearchFragment$7(AddressSearchFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * This dialog button runs the search again through the online search.
	 */
	public void onClick(DialogInterface dialog, int which) {
		this.fragment.searchOnline();
	}
}
