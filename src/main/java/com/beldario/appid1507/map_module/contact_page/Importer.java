package com.beldario.appid1507.map_module.contact_page;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.helper.Settings;

/**
 * Network state and the base address of the places' web pages (pref url_prefix from the main
 * JSON, else the backend's address).
 */
public class Importer {

	Context context;
	public Pref pref;

	public Importer(Context context) {
		this.context = context;
		pref = new Pref();
	}

	public boolean isOnline() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public class Pref {
		public String getUrlPrefix() {
			String prefix = new MyPreferencesManager(context).loadStringPreferences("url_prefix");
			return prefix.equals("") ? Settings.MAIN_URL : prefix;
		}
	}
}
