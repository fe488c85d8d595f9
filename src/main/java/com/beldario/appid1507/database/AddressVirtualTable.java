/*
 * Binds the shared helper to the addr_search_virtual table, opened at the default version, and
 * supplies no creation SQL.
 */
package com.beldario.appid1507.database;

import android.content.Context;

public class AddressVirtualTable extends DbManager {
	public AddressVirtualTable(Context context, String dbName) {
		super(context, dbName);
	}

	@Override
	public String getCreateTable() {
		return null;
	}

	@Override
	public String getTableName() {
		return "addr_search_virtual";
	}

}
