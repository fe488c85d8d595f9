/*
 * Binds the shared helper to the addr_search table and supplies no creation SQL, since
 * getCreateTable returns null.
 */
package com.beldario.appid1507.database;

import android.content.Context;

public class AddressTable extends DbManager {
	public AddressTable(Context context, String dbName) {
		super(context, dbName);
	}

	@Override
	public String getCreateTable() {
		return null;
	}

	@Override
	public String getTableName() {
		return "addr_search";
	}

}
