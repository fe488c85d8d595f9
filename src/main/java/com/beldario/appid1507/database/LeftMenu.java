/*
 * Binds the shared helper to the left_menu table, opened at the default version, with no creation
 * SQL.
 */
package com.beldario.appid1507.database;

import android.content.Context;

public class LeftMenu extends DbManager {
    public LeftMenu(Context context, String dbName) {
        super(context, dbName);
    }

	@Override
	public String getCreateTable() {
		return null;
	}

	@Override
	public String getTableName() {
		return "left_menu";
	}

}
