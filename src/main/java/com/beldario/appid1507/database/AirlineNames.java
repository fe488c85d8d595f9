/*
 * Binds the shared helper to the airport_name table of the given database file; getCreateTable
 * returns null, so nothing here creates it.
 */
package com.beldario.appid1507.database;

import android.content.Context;

public class AirlineNames extends DbManager {
    public AirlineNames(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public String getCreateTable() {
        return null;
    }

    @Override
    public String getTableName() {
        return "airport_name";
    }

}
