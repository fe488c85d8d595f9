/*
 * Fixed build configuration for this app: server addresses, app id, feature flags and analytics
 * ids. Instance methods build request URLs and database file names from these values. Every URL
 * builder appends getAppId, which returns the constant ID whatever context is passed. The cart
 * flag is read from preferences once and then cached in a static field.
 */
package com.beldario.appid1507.helper;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class Settings {

	public static final String MAIN_URL = "http://maps.appvendor.example";
	public static final String POST_URL = "http://maps.appvendor.example/map/api/saveDataFromApp";
	public static final String MAIN_URL2 = "http://api.maps.appvendor.example";
	public static final String MARKERS_INFO_PAGE = "/map/infoPage/";
	
	public static final String MAP_SKU = "offline_map_access1507";
	public static final boolean SHOW_OFFLINE_MAP = true;
	
	public static final String ID = "1507";
	public static final int USER_DB_VERSION = 4;
	public static final boolean isSecurityStart = false;
	public static final boolean isSingle = false;
	
	public static final boolean isUserCanChangeId = false;
	public static final String APP_RELATIONS = "/appsRelations/api/getList/module/35561/v/1/";
	/**
	 * These static finals take in the device language once, when the class is loaded, so a later
	 * language change is not reflected until the process restarts.
	 */
	public static final String CENTER_MENU = "/api.php?action=getMainMenu&lang="+Locale.getDefault().getLanguage()+"&appId=";
	public static final String left_menu = "http://maps.appvendor.example/api/getLeftMenu/lang/"+Locale.getDefault().getLanguage()+"/appId/";//Это для левого меню
	public static final String DELIVERY_TYPE_URL = "http://shop.deliveryvendor.example/api/json.php?option=get_delivery_condition&app_id=";//Доступные типы доставки

	public static final int MENU_TYPE = 1;
	
	public static final boolean isLoadImagesFromWeb = true;
	
	public static final boolean isEasyMap = true;
	
	public static final String ANALYTICS_FOR_TOURISTS = "UA-XXXXXXXX-7";
	public static final String ANALYTICS_FOR_TOURISTS_WITH_DATE = "UA-XXXXXXXX-9";
	public static final String ANALYTICS_FOR_SERVICES = "UA-XXXXXXXX-4";
	public static final String ANALYTICS_FOR_REMINDERS = "UA-XXXXXXXX-5";
	public static final String ANALYTICS_FOR_SHOW_COMPANY_INFO = "UA-XXXXXXXX-6";
	public static final String ANALYTICS_FOR_RESIDENTS = "UA-XXXXXXXX-8";
	
	/**
	 * The value -1 means the preference has not been loaded yet, and getShowCart replaces it on
	 * first use.
	 */
	public static int showCart = -1;
	/**
	 * Looks in the database directory, found as the parent folder of user_db.sqlite. It returns
	 * "main1507.sqlite" if a file with that name exists, otherwise "main.sqlite". It returns a
	 * file name, not a path.
	 */
	public String getDbFileName(Context c) {
		String dbPath = c.getDatabasePath("user_db.sqlite").getParent();
		String newName = "main"+getAppId(c)+".sqlite";
		String newDbPath = dbPath+"/"+newName;
		
		boolean exists = new File(newDbPath).exists();
		if (exists)
			return newName;
		else
			return "main.sqlite";
	}
	
	/**
	 * Gives the app-specific name without checking whether that file exists.
	 */
	public String getDbFileNameIfDbNotExisting(Context c) {
		return "main"+getAppId(c)+".sqlite";
	}
	
	public String getAppId(Context c) {
		return ID;
	}
	
	public String getCenterMenuUrl(Context c) {
		return Settings.MAIN_URL2+Settings.CENTER_MENU+getAppId(c);
	}
	
	public String getDeliveryTypeUrl(Context c) {
		return Settings.DELIVERY_TYPE_URL+getAppId(c);
	}
	
	public String getLeftMenuUrl(Context c) {
		return Settings.left_menu+getAppId(c);
	}
	
	/**
	 * After the first call, the stored value is shared by all instances, and later changes to the
	 * preference are not seen.
	 */
	public int getShowCart(Context c) {
		if (Settings.showCart == -1) {
			MyPreferencesManager mpm = new MyPreferencesManager(c);
			Settings.showCart = mpm.loadIntPreferences("showCart");
		}
		return Settings.showCart;
	}
}
