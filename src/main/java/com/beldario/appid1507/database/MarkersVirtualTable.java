/*
 * Maps markers_virtual, a full-text FTS4 copy of marker names and coordinates.
 */
package com.beldario.appid1507.database;

import android.content.Context;

public class MarkersVirtualTable extends DbManager {
    public MarkersVirtualTable(Context context, String dbName) {
    		super(context, dbName);
    }

	@Override
	public String getCreateTable() {
		// IF NOT EXISTS lets createTable run again without error; unicode61 splits names by
		// Unicode rules for text search.
		return	"CREATE VIRTUAL TABLE IF NOT EXISTS markers_virtual USING fts4 (" +
                    "name NOT NULL, " +
                    "latitude FLOAT NOT NULL, " +
                    "longitude FLOAT NOT NULL, " +
                    "server_id INTEGER, " +
                    "tokenize=unicode61" +
                ")";
	}

	/**
	 * Appends every row of markers in the same file, so calling it twice duplicates the rows.
	 */
	public void insertDataToVirtualTable() {
		db.execSQL("INSERT INTO " + getTableName() + " (name, latitude, longitude, server_id) SELECT name, latitude, longitude, server_id FROM markers");
	}

	@Override
	public String getTableName() {
		return "markers_virtual";
	}

}
