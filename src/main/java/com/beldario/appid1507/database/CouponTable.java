/*
 * Maps the coupons table of user_db.sqlite and supplies the schema that onCreate and createTable
 * run.
 */
package com.beldario.appid1507.database;

import android.content.Context;

import com.beldario.appid1507.helper.Settings;

public class CouponTable extends DbManager {
	public CouponTable(Context context) {
		// Opens the shared user database at Settings.USER_DB_VERSION, so the base onUpgrade drops
		// coupons when the stored version is below 4.
		super(context, "user_db.sqlite", Settings.USER_DB_VERSION);
	}

	@Override
	public String getCreateTable() {
		return	"CREATE TABLE coupons (" +
					"_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
					"text TEXT NOT NULL , " +
					"server_id TEXT NOT NULL , " +
					"pic_url TEXT NOT NULL, " +
					"phone TEXT NOT NULL, " +
					"name TEXT NOT NULL, " +
					"latitude TEXT NOT NULL, " +
					"longitude TEXT NOT NULL, " +
					"map_id TEXT NOT NULL, " +
                    "icon_url TEXT, " +
					"code TEXT, " +
					"site TEXT, " +
					"coupon_id TEXT, " +
					"is_favorite BOOL, " +
					"coupon_add_date INTEGER, " +
					"type TEXT, " +
					"pic_url_crop TEXT" +
				")";
	}

	@Override
	public String getTableName() {
		return "coupons";
	}
	
	/**
	 * Lists all 17 schema columns in table order; passed to select, every row map holds each of
	 * them.
	 */
	public final String[] ALL_COLUMNS = {"_id", "text", "server_id", "pic_url", "phone", "name", "latitude", 
								"longitude", "map_id", "icon_url", "code", "site", "coupon_id", "is_favorite", "coupon_add_date", "type", "pic_url_crop"};

}
