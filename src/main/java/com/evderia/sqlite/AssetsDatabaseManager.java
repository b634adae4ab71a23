/*
 * A process-wide singleton that keeps one open SQLiteDatabase per asset name. initManager must run
 * before getManager. getDatabase copies a missing or closed database out of assets through
 * UtilFileBase before opening it.
 */
package com.evderia.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evderia.util.UtilFileBase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the databases shipped in assets/. On first use a database is copied to the app's
 * database folder and opened read-write; the handle is kept for later calls, from any thread.
 */
public class AssetsDatabaseManager {
	private static AssetsDatabaseManager sInstance = null;

	private Context mContext;
	private Map<String, SQLiteDatabase> mDatabases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		mContext = context;
	}

	public static void initManager(Context context) {
		// Only the first context is kept and later calls do nothing; getManager returns null until
		// this has run.
		if (sInstance == null) {
			sInstance = new AssetsDatabaseManager(context);
		}
	}

	public static AssetsDatabaseManager getManager() {
		return sInstance;
	}

	/// 返回null表示拷贝或打开失败
	public synchronized SQLiteDatabase getDatabase(String name) {
		SQLiteDatabase db = mDatabases.get(name);
		// A handle that was closed elsewhere is not reused; the file is copied and opened again.
		if (db != null && db.isOpen()) {
			return db;
		}
		File file = mContext.getDatabasePath(name);
		// The database folder may not exist yet on a fresh install, and the copy needs it.
		file.getParentFile().mkdirs();
		if (!UtilFileBase.CopyAssetToSDCard(mContext, name, file.getPath(), false)) {
			return null;
		}
		// A failure to open surfaces as an exception from openDatabase; null comes only from a
		// failed copy.
		db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		mDatabases.put(name, db);
		return db;
	}
}
