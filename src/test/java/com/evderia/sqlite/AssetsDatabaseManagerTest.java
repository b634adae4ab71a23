/*
 * Checks that AssetsDatabaseManager returns one cached database per name and that data written
 * through it survives closing and reopening.
 */
package com.evderia.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetsDatabaseManagerTest {
	@Test
	public void copiesOnceThenReopensTheWrittenCopy() {
		// initManager must run before getManager, which returns the manager it set up.
		AssetsDatabaseManager.initManager(RuntimeEnvironment.getApplication());
		AssetsDatabaseManager manager = AssetsDatabaseManager.getManager();

		SQLiteDatabase db = manager.getDatabase("My.sql");
		// The same name gives the very same open instance.
		assertSame(db, manager.getDatabase("My.sql"));
		db.execSQL("insert into db_table (WordID, Spelling) values (?, ?)", new Object[] {7, "seven"});
		// Closing the handle makes the next getDatabase call open the database again.
		db.close();

		SQLiteDatabase reopened = manager.getDatabase("My.sql");
		// A count of 1 means the table was empty before the insert and the reopen read the written
		// file, not a fresh copy of the asset.
		assertEquals(1, DatabaseUtils.queryNumEntries(reopened, "db_table"));
		// Dow1.sql is a separate database, and its 52 rows are untouched by the write.
		assertEquals(52, DatabaseUtils.queryNumEntries(manager.getDatabase("Dow1.sql"), "db_table"));
	}
}
