/*
 * Maps the author table of the given database file, whose schema this class supplies.
 */
package com.beldario.appid1507.database;

import android.content.Context;

public class MarkersLicense extends DbManager {
    public MarkersLicense(Context context, String dbName) {
    		super(context, dbName);
    }

	@Override
	public String getCreateTable() {
		// Only id has a type and constraints; the other four columns take any value, including
		// NULL.
		return	"CREATE TABLE author (" +
                    "id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
                    "authorId, " +
                    "author, " +
                    "authorUrl, " +
                    "license" +
                ")";
	}

	@Override
	public String getTableName() {
		return "author";
	}

}
