package com.beldario.appid1507.map_module;

import android.text.Editable;
import android.text.TextWatcher;

class AddressSearchFragment$5 implements TextWatcher {
	final AddressSearchFragment fragment;

	AddressSearchFragment$5(AddressSearchFragment fragment) {
		this.fragment = fragment;
	}

	public void afterTextChanged(Editable editable) {
	}

	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence text, int start, int before, int count) {
		this.fragment.query = text.toString();
		// Every change is stored in query. An event is sent whenever the text is exactly 6
		// characters long.
		if (this.fragment.query.length() == 6)
			this.fragment.tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("search", "address search by name", this.fragment.query, null).build());
		// Searching starts at 4 characters and goes offline or online depending on which button is
		// checked.
		if (this.fragment.query.length() > 3)
			if (this.fragment.offlineButton.isChecked()){
                this.fragment.searchOffline();
            }
			else{
                this.fragment.searchOnline();
            }
	}
}
