/*
 * Content provider over one SQLite file with three tables: the uncheck list, the ignore list and
 * per-host wot ratings. A static block maps each table name under the BatterySaver authority to a
 * match code and fills in each item class's content URI. Query, insert, update and delete each
 * turn the URI into a table through getTableByMatch and run on the writable database. Insert,
 * update and delete then notify observers. The helper builds the schema on first open and drops
 * and rebuilds it on any version change.
 */
package com.task.killer.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class BatterySaverProvider extends ContentProvider {

	/**
	 * Read only while the static block runs, so the matcher and the URIs keep the value it had at
	 * class load.
	 */
	public static String AUTHORITIES = "BatterySaver";

	private MySQLiteOpenHelper mySQLiteOpenHelper;

	public static final String DB_NAME = "task.db";
	/**
	 * Changing this makes the helper run onUpgrade, which drops every table and the data in it.
	 */
	public static final int DB_VERSION = 1;

	/**
	 * Match codes only need to be distinct from each other and from UriMatcher.NO_MATCH, which is
	 * -1.
	 */
	private static final int CODE_UNCHECK_LIST = 0x00;
	private static final int CODE_IGNORE_LIST = 0x01;
	private static final int CODE_WOT_LIST = 0x02;

	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		// Runs once at class load, setting up the matcher and the item classes' URI fields
		// together.
		initConfigureMatch();
		initURI();
	}

	private static void initConfigureMatch() {
		URI_MATCHER.addURI(AUTHORITIES, UncheckItem.TABLE_UNCHECK_LIST,
				CODE_UNCHECK_LIST);
		URI_MATCHER.addURI(AUTHORITIES, IgnoreItem.TABLE_IGNORE_LIST,
				CODE_IGNORE_LIST);
		URI_MATCHER.addURI(AUTHORITIES, WotItem.TABLE_WOT, CODE_WOT_LIST);
	}

	private static void initURI() {
		UncheckItem.CONTENT_URI_UNCHECK_LIST = Uri.parse("content://"
				+ AUTHORITIES + "/" + UncheckItem.TABLE_UNCHECK_LIST);

		IgnoreItem.CONTENT_URI_IGNORE_LIST = Uri.parse("content://"
				+ AUTHORITIES + "/" + IgnoreItem.TABLE_IGNORE_LIST);

		WotItem.CONTENT_URI_WOT_LIST = Uri.parse("content://" + AUTHORITIES
				+ "/" + WotItem.TABLE_WOT);
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper. The database file is opened later, on the first
		// getWritableDatabase call.
		mySQLiteOpenHelper = new MySQLiteOpenHelper(getContext(), DB_NAME,
				null, DB_VERSION);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int code = URI_MATCHER.match(uri);
		// Queries also use the writable handle; if both open attempts fail, the method returns a
		// null cursor.
		SQLiteDatabase wdb = getWritableDatabase();
		Cursor cursor = null;
		if (wdb != null) {
			String table = getTableByMatch(code);
			cursor = wdb.query(table, projection, selection, selectionArgs,
					null, null, sortOrder);
			if (cursor != null) {
				// Ties the cursor to the request URI, so the notifyChange calls in insert, delete
				// and update make it report content changes.
				cursor.setNotificationUri(getContext().getContentResolver(),
						uri);
			}
		}
		return cursor;
	}

	// Retries once after closing the helper if opening the database fails.
	private SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase wdb = null;
		try {
			wdb = mySQLiteOpenHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			mySQLiteOpenHelper.close();
			try {
				wdb = mySQLiteOpenHelper.getWritableDatabase();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return wdb;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = URI_MATCHER.match(uri);
		String table = getTableByMatch(code);
		// Only insert rejects an unmatched URI up front; addUnCheckList in DataManager catches
		// this exception.
		if (table == null) {
			throw new IllegalArgumentException("Unknown URL:" + uri.toString());
		}
		Uri resultUri = null;
		SQLiteDatabase wdb = getWritableDatabase();

		if (wdb != null) {
			long rowID = wdb.insert(table, null, values);
			if (rowID > 0) {
				resultUri = ContentUris.withAppendedId(uri, rowID);
			}
			if (resultUri != null) {
				getContext().getContentResolver().notifyChange(resultUri, null);
			}
		}
		return resultUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = URI_MATCHER.match(uri);
		String table = getTableByMatch(code);
		SQLiteDatabase wdb = getWritableDatabase();
		int deleteRows = 0;
		if (wdb != null) {
			deleteRows = wdb.delete(table, selection, selectionArgs);
			// Observers of the table URI are notified even when no rows were deleted.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return deleteRows;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int code = URI_MATCHER.match(uri);
		String table = getTableByMatch(code);
		SQLiteDatabase wdb = getWritableDatabase();
		int updateCount = 0;
		if (wdb != null) {
			updateCount = wdb.update(table, values, selection, selectionArgs);
			// As with delete, the notification is sent whether or not any row changed.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return updateCount;
	}

	/**
	 * Maps a match code to its table name; any other code, including NO_MATCH, gives null.
	 */
	private String getTableByMatch(int code) {
		String table = null;
		switch (code) {
		case CODE_UNCHECK_LIST:
			table = UncheckItem.TABLE_UNCHECK_LIST;
			break;

		case CODE_IGNORE_LIST:
			table = IgnoreItem.TABLE_IGNORE_LIST;
			break;
		case CODE_WOT_LIST:
			table = WotItem.TABLE_WOT;
			break;
		default:
			break;
		}
		return table;
	}

	/**
	 * Schema for rating rows keyed by host. The host column has no unique constraint, so repeated
	 * inserts for one host add more rows.
	 */
	public static class WotItem {
		public static final String TABLE_WOT = "wot";
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_HOST = "host";
		public static final String COLUMN_TRUST_REPUTATION = "trust_reputation";
		public static final String COLUMN_TRUST_CONFIDENCE = "trust_confidence";
		public static final String COLUMN_VENDOR_RPUTATION = "vendor_reputation";
		public static final String COLUMN_VENDOR_CONFIDENCE = "vendor_Confidence";
		public static final String COLUMN_PRIVACY_REPUTATION = "privacy_reputation";
		public static final String COLUMN_PRIVACY_CONFIDENCE = "privacy_confidence";
		public static final String COLUMN_CHILD_REPUTATION = "child_reputation";
		public static final String COLUMN_CHILD_CONFIDENCE = "child_confidence";
		/**
		 * Set by the provider's static block and not final.
		 */
		public static Uri CONTENT_URI_WOT_LIST;

		public static void createTable(SQLiteDatabase wdb) {
			// A null database is skipped without error.
			if (wdb != null) {
				StringBuilder sql = new StringBuilder();
				sql.append("CREATE TABLE IF NOT EXISTS " + TABLE_WOT + " (");
				sql.append(COLUMN_ID + " INTEGER PRIMARY KEY,");
				sql.append(COLUMN_HOST + " TEXT,");
				sql.append(COLUMN_TRUST_REPUTATION + " INTEGER,");
				sql.append(COLUMN_TRUST_CONFIDENCE + " INTEGER,");
				sql.append(COLUMN_VENDOR_RPUTATION + " INTEGER,");
				sql.append(COLUMN_VENDOR_CONFIDENCE + " INTEGER,");
				sql.append(COLUMN_PRIVACY_REPUTATION + " INTEGER,");
				sql.append(COLUMN_PRIVACY_CONFIDENCE + " INTEGER,");
				sql.append(COLUMN_CHILD_REPUTATION + " INTEGER,");
				sql.append(COLUMN_CHILD_CONFIDENCE + " INTEGER");
				sql.append(");");
				wdb.execSQL(sql.toString());
			}
		}
	}

	/**
	 * One package name per row, with an autoincrement id. The name is not unique, so inserting the
	 * same package twice stores two rows.
	 */
	public static class UncheckItem {
		public static final String TABLE_UNCHECK_LIST = "uncheck_list";
		public static final String COLUMN_UNCHECK_ID = "id";
		public static final String COLUMN_UNCHECK_PACKAGE_NAME = "packageName";
		public static final String STATEMENT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_UNCHECK_LIST
				+ "("
				+ COLUMN_UNCHECK_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMN_UNCHECK_PACKAGE_NAME + " TEXT)";
		public static Uri CONTENT_URI_UNCHECK_LIST;

		public static void createTable(SQLiteDatabase wdb) {
			wdb.execSQL(STATEMENT_CREATE_TABLE);
		}

	}

	/**
	 * Same shape as the uncheck list, kept in its own table.
	 */
	public static class IgnoreItem {
		public static final String TABLE_IGNORE_LIST = "ignore_list";
		public static final String COLUMN_IGNORE_ID = "id";
		public static final String COLUMN_IGNORE_PACKAGE_NAME = "packageName";
		public static Uri CONTENT_URI_IGNORE_LIST;
		public static final String STATEMENT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_IGNORE_LIST
				+ "("
				+ COLUMN_IGNORE_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMN_IGNORE_PACKAGE_NAME + " TEXT)";

		public static void createTable(SQLiteDatabase wdb) {
			wdb.execSQL(STATEMENT_CREATE_TABLE);
		}

	}

	/**
	 * Opened through the provider's getWritableDatabase. onCreate reuses onUpgrade, so a fresh
	 * install and a version change build the same schema.
	 */
	public class MySQLiteOpenHelper extends SQLiteOpenHelper {

		public MySQLiteOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Passing 0 as the old version routes a new database through the drop-and-create path;
			// on a fresh file the drops find nothing.
			onUpgrade(db, 0, DB_VERSION);
		}

		// Upgrades discard all data and recreate the tables.
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			dropTables(db);
			UncheckItem.createTable(db);
			IgnoreItem.createTable(db);
			WotItem.createTable(db);
		}

		/**
		 * IF EXISTS keeps these drops from failing when a table is absent, as on first creation.
		 */
		private void dropTables(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + UncheckItem.TABLE_UNCHECK_LIST
					+ ";");
			db.execSQL("DROP TABLE IF EXISTS " + IgnoreItem.TABLE_IGNORE_LIST
					+ ";");
			db.execSQL("DROP TABLE IF EXISTS " + WotItem.TABLE_WOT + ";");
		}

	}

}
