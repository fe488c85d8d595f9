/*
 * Binds the shared helper to the airport table of the given file; getCreateTable returns null, so
 * nothing here creates it.
 */
package com.beldario.appid1507.database;

import android.content.Context;

public class FlightsCities extends DbManager {
    public FlightsCities(Context context, String dbName) {
    		super(context, dbName);
    }

	@Override
	public String getCreateTable() {
		return null;
	}

	@Override
	public String getTableName() {
		return "airport";
	}

}
