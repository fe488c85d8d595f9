package com.beldario.appid1507.map_module;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class AddressSearchFragment$3 implements TextView.OnEditorActionListener {
	final AddressSearchFragment fragment;

	AddressSearchFragment$3(AddressSearchFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// 6 is EditorInfo.IME_ACTION_DONE. Only Done hides the keyboard and consumes the event.
		if (actionId == 6) {
			((InputMethodManager) this.fragment.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.fragment.activity.getCurrentFocus().getWindowToken(), 0);
			return true;
		}
		return false;
	}
}
