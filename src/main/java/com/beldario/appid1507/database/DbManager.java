/*
 * Wraps one SQLite table behind SQLiteOpenHelper: each subclass names its table and creation SQL,
 * and the constructor opens the database file at once, keeping the handle in db for every later
 * call. Several subclasses open the same user_db.sqlite at one shared version, and because the
 * helper stores the version in the file, only the first of them to open a new or older file gets
 * onCreate or onUpgrade; the others need createTableIfNotExists or createTable for their own
 * tables. select turns query rows into index-keyed maps, and contentValues turns such a map back
 * into insert values.
 */
package com.beldario.appid1507.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class DbManager extends SQLiteOpenHelper {
	/**
	 * Version used by the two-argument constructor; databases opened with it stay at 1, so
	 * onUpgrade never runs for them.
	 */
	static final int MY_DB_VER = 1;
	String LOG_TAG = "DbManager";
	/**
	 * Opened by the constructor and shared by all methods; after closeDatabase it is null, so
	 * methods that dereference it unchecked throw, while insert and update catch and log the
	 * error.
	 */
	SQLiteDatabase db = null;
	Context context;
	/**
	 * Set before getWritableDatabase, because onCreate reads it during that call.
	 */
	String dbName = "";

	private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
 	private final Lock readLock = readWriteLock.readLock();
	private final Lock writeLock = readWriteLock.writeLock();

	public DbManager(Context context, String db_name) {
		this(context, db_name, MY_DB_VER);
	}

	public DbManager(Context context, String db_name, int db_ver) {
		super(context, db_name, null, db_ver);
		dbName = db_name;
		Log.d(LOG_TAG, "constructor called");
		this.context = context;
		// onCreate or onUpgrade run inside this call, before any subclass field initializer, so
		// overrides they reach must not use subclass instance fields.
		db = this.getWritableDatabase();
	}
	
	/**
	 * A null database gives false; unlike isTableExists, a missing table is never created here.
	 */
	private boolean isTableExistsWithoutCreating(SQLiteDatabase database) {
		boolean isTableExists = false;
		if (database != null) {
			Cursor cursor = database
					.rawQuery(
							"select DISTINCT tbl_name from sqlite_master where tbl_name = '"
									+ getTableName() + "'", null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					isTableExists = true;
					cursor.close();
				} else {
					cursor.close();
				}
			}
		}
		return isTableExists; 
	}

	/**
	 * Transaction calls do nothing while db is null; endTransaction commits only after
	 * setTransactionSuccessful.
	 */
	public void beginTransaction() {
		if (db != null)
			db.beginTransaction();
	}

	public void closeDatabase() {
		if (db != null) {
			Log.d(LOG_TAG, "Закрыли DB");
			db.close();
			db = null;
		}
	}

	/**
	 * Overwrites main.sqlite beside user_db.sqlite with the bundled copy for the device language;
	 * an IOException is only logged.
	 */
	public void copyDatabaseFromAsset() {
		try {
			String databaseDir = context.getDatabasePath("user_db.sqlite").getParent();
            String lang = Locale.getDefault().getLanguage();
            // A default language of de reads de/main.sqlite, while uk or any language outside
            // these nine reads en/main.sqlite.
            if (lang.equals("ru") || lang.equals("de") || lang.equals("fr") || lang.equals("es") || lang.equals("pt") || lang.equals("it") || lang.equals("ja") || lang.equals("zh") || lang.equals("ko"))
                lang = Locale.getDefault().getLanguage() + "/";
            else
                lang = "en/";

            InputStream myInput = context.getAssets().open(lang + "main.sqlite");
			String outputFileName = databaseDir  + "/" + "main.sqlite";

			Log.d(LOG_TAG, "outputFileName= " + outputFileName);
			OutputStream myOutput = new FileOutputStream(outputFileName);

			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
		} catch (IOException e) {
			Log.d(LOG_TAG, "IOException");
		}

	}

	/**
	 * Runs the creation SQL whatever the file name; returns false only when db is null, and SQL
	 * without IF NOT EXISTS throws if the table already exists.
	 */
	public boolean createTable() {
		if (db == null) {
			Log.d(LOG_TAG, "DB IS NULL!!!!");
			return false;
		}
		db.execSQL(getCreateTable());
		return true;
	}

	/**
	 * A missing table goes to onCreate, which builds it only in user_db.sqlite.
	 */
	public void createTableIfNotExists() {
		Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + getTableName() + "'", null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return;
			} else {
				cursor.close();
			}
		}
		onCreate(db);
	}

	public int delete() {
		return delete(null, null);
	}

	public int delete(String whereClause, String[] whereArgs) {
		return db.delete(getTableName(), whereClause, whereArgs);
	}

	public void endTransaction() {
		if (db != null)
			db.endTransaction();
	}

	public abstract String getCreateTable();

	public String getDropTable() {
		return "DROP TABLE IF EXISTS " + getTableName();
	}

	/**
	 * Asks a separate in-memory database; the local db shadows the field, so the table database is
	 * not touched.
	 */
	public String getSqliteVersion() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(":memory:",
				null);
		Cursor cursor = db.rawQuery("select sqlite_version() AS sqlite_version", null);
		String info = "";

		while (cursor.moveToNext()) {
			info += cursor.getString(0);
		}
		cursor.close();

		return info;
	}

	public abstract String getTableName();

	public int getVersion() {
		return db.getVersion();
	}

	public boolean inTransaction() {
		return db == null ? false : db.inTransaction();
	}

	/**
	 * Refreshes only a non-null handle, so it cannot reopen the database after closeDatabase.
	 */
	public void initDatabase() {
		// если БД открыта - получаем её заново
		if (db != null) {
			db = this.getWritableDatabase();
		}
	}

	/**
	 * A row read by select, as values to insert.
	 */
	public static ContentValues contentValues(HashMap<String, String> row) {
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, String> column : row.entrySet()) {
			cv.put(column.getKey(), column.getValue());
		}
		return cv;
	}

	public long insert(ContentValues cv) {
		return insert(cv, null);
	}

	/**
	 * Returns the new rowid, or -1 on failure, including a caught exception such as use after
	 * closeDatabase; the finally block always releases the read lock.
	 */
	public long insert(ContentValues cv, String nullColumnHack) {
		readLock.lock();
		long result;
		try{
			result = db.insert(getTableName(), nullColumnHack, cv);
		} catch (SQLiteException e) {
			Log.d(LOG_TAG, "SQLiteException= " + e);
			result = -1;
		} catch (Exception e) {
			result = -1;
			Log.d(LOG_TAG, "1 Exception= " + e);
		} finally {
			readLock.unlock();
		}

		return result;
	}

	/**
	 * A missing table is passed to onCreate, yet the result is still false; true means the table
	 * was already there.
	 */
	public boolean isTableExists() {
		Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + getTableName() + "'", null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			} else {
				cursor.close();
			}
		}
		onCreate(db);
		return false;
	}
	
	public boolean isTableExistsWithoutCreating() {
		return isTableExistsWithoutCreating(db);
	}

	/**
	 * Builds the table only in user_db.sqlite; for any other file name this does nothing.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		if(dbName.equals("user_db.sqlite"))
			db.execSQL(getCreateTable());
	}

	/**
	 * Example: when a helper using this method opens a user database stored at version 3, coupons
	 * is dropped, while one stored at 4 keeps it; nothing recreates the table here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(LOG_TAG, "onUpgrade() called. Old version = " + oldVersion + ", new version = " + newVersion);
		Log.d(LOG_TAG, "Удалим старую таблицу с купонами");

		if(oldVersion < 4)
			db.execSQL("DROP TABLE IF EXISTS coupons");
	}

	public SparseArray<HashMap<String, String>> select(String[] columns) {
		return select(columns, null, null, null, null, null, null);
	}

	public SparseArray<HashMap<String, String>> select(String[] columns, String orderBy) {
		return select(columns, null, null, null, null, orderBy, null);
	}

	public SparseArray<HashMap<String, String>> select(String[] columns, String selection, String[] selectionArgs) {
		return select(columns, selection, selectionArgs, null, null, null, null);
	}

	public SparseArray<HashMap<String, String>> select(String[] columns, String selection, String[] selectionArgs, String orderBy) {
		return select(columns, selection, selectionArgs, null, null, orderBy, null);
	}

	/**
	 * Rows come back keyed 0, 1, 2 in cursor order, each a map from requested column to its text
	 * or null; no rows give an empty array, and columns must be non-null once a row exists, since
	 * the loop reads its length.
	 */
	public SparseArray<HashMap<String, String>> select(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		SparseArray<HashMap<String, String>> array = new SparseArray<HashMap<String, String>>();

		Cursor cursor = db.query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);

		if (cursor != null) {
			int i = 0;

			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					for (int k = 0; k < columns.length; k++) {
						map.put(columns[k], cursor.getString(cursor.getColumnIndex(columns[k])));
					}
					array.put(i, map);
					i++;
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return array;
	}

	public Cursor selectCursor(String[] columns) {
		return selectCursor(columns, null);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor selectCursor(String[] columns, String orderBy) {
		return db.query(getTableName(), columns, null, null, null, null, orderBy, null);
	}

	public void setTransactionSuccessful() {
		if (db != null)
			db.setTransactionSuccessful();
	}

	public void setVersion(int version) {
		db.setVersion(version);
	}

	/**
	 * Failures are only logged and the changed-row count is dropped, so callers cannot tell
	 * whether anything changed.
	 */
	public void update(ContentValues cv, String selection, String[] selectionArgs) {
		try {
			db.update(getTableName(), cv, selection, selectionArgs);
		} catch (Exception e) {
			Log.d(LOG_TAG, "2 Exception= " + e);
		}
	}
	
	
}
