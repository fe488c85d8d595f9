/*
 * Binds the shared helper to the version table of the given file; getCreateTable returns null.
 */
package com.beldario.appid1507.database;

import android.content.Context;

public class VersionTable extends DbManager {
    public VersionTable(Context context, String dbName) {
    		super(context, dbName);
    }

	@Override
	public String getCreateTable() {
		return null;
	}

	@Override
	public String getTableName() {
		return "version";
	}

}
