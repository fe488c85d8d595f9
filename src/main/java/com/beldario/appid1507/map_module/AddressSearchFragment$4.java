package com.beldario.appid1507.map_module;

import android.view.View;

class AddressSearchFragment$4 implements View.OnFocusChangeListener {
	final AddressSearchFragment fragment;

	AddressSearchFragment$4(AddressSearchFragment fragment) {
		this.fragment = fragment;
	}

	public void onFocusChange(View view, boolean hasFocus) {
		// Fires on both gaining and losing focus, as long as the field is focusable in touch mode.
		if (this.fragment.searchField.isFocusableInTouchMode())
			this.fragment.searchListener.onSearchFieldFocused();
	}
}
