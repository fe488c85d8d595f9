/*
 * Robolectric checks of the table classes on the test application. They cover a user-db table that
 * exists on first use and selects rows in a given order. They also cover a licence table in
 * user_db.sqlite read back by author id, and a main.sqlite table that is not made by itself and
 * refuses an incomplete row with -1.
 */
package com.beldario.appid1507.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseArray;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void userDbCreatesItsTableOnDemandAndSelectsInOrder() {
		RouteTable routes = new RouteTable(context);
		// For this user-db table, isTableExists is true on a fresh context; the main.sqlite check
		// below expects false.
		assertTrue(routes.isTableExists());

		for (String name : new String[] { "Old town", "Harbour" }) {
			ContentValues cv = new ContentValues();
			cv.put("name", name);
			cv.put("type", "user");
			cv.put("app_id", 1507);
			assertTrue(routes.insert(cv) > 0);
		}

		// Rows are ordered by name, so "Harbour" is at index 0 although it was inserted second.
		SparseArray<HashMap<String, String>> rows = routes.select(new String[] { "name" }, "type = ?",
				new String[] { "user" }, "name");
		assertEquals(2, rows.size());
		assertEquals("Harbour", rows.get(0).get("name"));
		assertEquals("Old town", rows.get(1).get("name"));
	}

	@Test
	public void licenceTableIsBuiltAsTheAuthorTable() {
		MarkersLicense licenses = new MarkersLicense(context, "user_db.sqlite");
		ContentValues author = new ContentValues();
		author.put("authorId", "7");
		author.put("author", "Guide team");
		assertTrue(licenses.insert(author) > 0);
		assertEquals("Guide team", licenses.select(new String[] { "author" }, "authorId=?", new String[] { "7" }).get(0).get("author"));
	}

	@Test
	public void mainDbTablesAreNotCreatedAndFailedInsertsGiveMinusOne() {
		Orders orders = new Orders(context, "main.sqlite");
		assertFalse(orders.isTableExists());
		// Neither check is expected to create the main.sqlite table; only createTable does.
		assertFalse(orders.isTableExistsWithoutCreating());

		assertTrue(orders.createTable());
		ContentValues missingIcon = new ContentValues();
		missingIcon.put("product_id", 7);
		// A row with only product_id is refused, and insert returns -1 instead of throwing.
		assertEquals(-1, orders.insert(missingIcon));
	}
}
