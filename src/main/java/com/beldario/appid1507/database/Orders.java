/*
 * Maps the orders table of the given database file at the default version.
 */
package com.beldario.appid1507.database;

import android.content.Context;

public class Orders extends DbManager {
    public Orders(Context context, String dbName) {
    		super(context, dbName);
    }

	@Override
	public String getCreateTable() {
		// product_id and icon_url are NOT NULL; amount is INTEGER, while product_name and price
		// are untyped and accept any value.
		return	"CREATE TABLE orders (" +
                    "id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
                    "product_id INTEGER NOT NULL , " +
                    "icon_url  NOT NULL , " +
                    "amount INTEGER, " +
                    "product_name , " +
                    "price , " +
                    "sent BOOL" +
                ")";
	}

	@Override
	public String getTableName() {
		return "orders";
	}

}
