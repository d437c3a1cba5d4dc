/*
 * Static data-access layer over two SQLite databases: the app's own TaxiPro.db, holding the stored
 * login, push registration, booking-event history and account list, and a POI database shipped as
 * an asset and copied into the databases folder on first use. Main-database methods bracket their
 * work with open() and close(), which reference-count one shared DBHelper so it is closed only
 * when the last caller finishes. POI methods call openPOIDb() to create POIDBHelper once, then
 * close the database after each query; the helper reopens it on the next call. Both helpers write
 * the shared dbInstance field during create and upgrade.
 */
package com.ralvirex.premium.taxipro.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.ralvirex.premium.taxipro.model.entities.Account;
import com.ralvirex.premium.taxipro.model.entities.AutoLogin;
import com.ralvirex.premium.taxipro.model.entities.BookingEvent;
import com.ralvirex.premium.taxipro.model.entities.Level1POI;
import com.ralvirex.premium.taxipro.model.entities.Level2POI;
import com.ralvirex.premium.taxipro.model.entities.PushNotificationId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DAL {
	/**
	 * Passed to DBHelper; raising it makes DBHelper.onUpgrade run each schema step the stored
	 * database has not yet reached.
	 */
	private static final int MAIN_DB_VERSION = 2;
	/**
	 * Passed to POIDBHelper; raising it makes its onUpgrade copy the asset database over the
	 * installed file again.
	 */
	private static final int POI_DB_VERSION = 2;
	private static SQLiteDatabase dbInstance;
	private static SQLiteOpenHelper helper = null;
	/**
	 * Number of callers currently between open() and close(); the main helper is closed only when
	 * it falls below 1.
	 */
	private static int mHelperCounter;
	private static String poiDBName = "POIs.sqlite";
	private static POIDBHelper poiDBHelper = null;

	/**
	 * Counts the caller in and builds the shared DBHelper on first use. The helper stays non-null
	 * after close(), so later calls reuse it and getWritableDatabase or getReadableDatabase reopen
	 * the file. Every call must be matched by exactly one close(), which is why callers put
	 * close() in a finally block.
	 */
	private static synchronized void open() {
		mHelperCounter++;
		if (helper == null) {
			helper = new DBHelper(
					ModelLibrary.getInstance().getApplicationContext(),
					"TaxiPro.db", null, MAIN_DB_VERSION);
		}
	}

	/**
	 * Counts the caller out: with two overlapping callers the count goes 2 to 1 (helper stays
	 * open), then 1 to 0 (helper closed). It is synchronized with open() so the counter and the
	 * close decision cannot interleave.
	 */
	private static synchronized void close() {
		mHelperCounter--;
		if (mHelperCounter < 1) {
			helper.close();
		}
	}

	/**
	 * Keeps a single stored login: the table is emptied before the insert, so at most one row
	 * exists afterwards.
	 */
	public static void autologinInsert(AutoLogin autoLogin) {

		open();

		SQLiteDatabase DATABASE = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("Username", autoLogin.getUserName());

			values.put("Password", autoLogin.getPassword());

			DATABASE.delete("AutoLogin", null, null);
			DATABASE.insert("AutoLogin", null, values);


		} finally {

			close();
		}
	}

	/**
	 * Sets the password on every row, which is the single stored login when autologinInsert wrote
	 * it.
	 */
	public static void autologinUpdate(String newPassword) {
		open();
		SQLiteDatabase DATABASE = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("Password", newPassword);
			DATABASE.update("AutoLogin", values, null, null);
		} finally {
			close();
		}
	}

	public static void autologinDelete() {
		open();
		SQLiteDatabase writableDatabase = helper.getWritableDatabase();
		try {
			writableDatabase.delete("Autologin", null, null);
		} finally {
			close();
		}
	}

	/**
	 * Returns null when no login is stored; otherwise the user name and password from the first
	 * row.
	 */
	public static AutoLogin autologinGet() {
		AutoLogin autoLogin = null;
		open();
		SQLiteDatabase DATABASE = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String[] columns = {"UserName", "Password"};
			cursor = DATABASE.query("AutoLogin", columns, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				autoLogin = new AutoLogin();
				autoLogin.setUserName(cursor.getString(0));
				autoLogin.setPassword(cursor.getString(1));

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return autoLogin;
	}

	/**
	 * Appends an event with the next sequential Id. MAX(Id) on an empty table yields NULL, which
	 * getInt reads as 0, so the first event gets Id 1. Status is stored as its enum ordinal, so
	 * reordering that enum changes what stored rows mean.
	 */
	public static void bookingEventAdd(BookingEvent event) {
		open();
		SQLiteDatabase DATABASE = helper.getWritableDatabase();
		try {
			int lastId = 0;
			Cursor cursor = DATABASE.rawQuery("SELECT MAX(Id) FROM BookingEvents", null);
			if (cursor.moveToFirst()) {
				lastId = cursor.getInt(0);
			}
			cursor.close();
			DATABASE.execSQL(String.format("INSERT INTO BookingEvents (Id, BookingId, Status) VALUES (%d, %d, %d)", (lastId + 1), event.getBookingId(), event.getStatus().ordinal()));
		} finally {
			close();
		}
	}

	/**
	 * Trims history once it passes 200 rows by dropping Ids 1 to 200 and renumbering the rest from
	 * 1. For example, 250 rows with Ids 1..250 leave 50 rows with Ids 1..50. This relies on Ids
	 * running contiguously from 1, as bookingEventAdd assigns them.
	 */
	public static void bookingEventCleanup() {
		open();
		SQLiteDatabase DATABASE = helper.getReadableDatabase();
		try {
			int count = 0;
			Cursor cursor = DATABASE.rawQuery("SELECT COUNT(*) FROM BookingEvents", null);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			if (count > 200) {
				DATABASE.execSQL("DELETE FROM BookingEvents WHERE Id <= 200");
				// Renumbering keeps MAX(Id) equal to the row count, so bookingEventAdd continues
				// at 51 in the example above.
				DATABASE.execSQL("UPDATE BookingEvents SET Id = Id - 200");
			}
		} finally {
			close();
		}
	}

	/**
	 * True when any stored event has the same booking id and status ordinal; the event's own Id
	 * plays no part.
	 */
	public static boolean bookingEventExists(BookingEvent event) {
		open();
		SQLiteDatabase DATABASE = helper.getReadableDatabase();
		try {
			Cursor cursor = DATABASE.rawQuery(String.format("SELECT * FROM BookingEvents WHERE BookingId = %d AND Status = %d", event.getBookingId(), event.getStatus().ordinal()), null);
			boolean exists = cursor.moveToFirst();
			cursor.close();
			return exists;
		} finally {
			close();
		}
	}

	/**
	 * Returns null when nothing is stored. Because of SELECT *, column 0 is RegistrationId and
	 * column 1 is Version, following the order in which the table was created.
	 */
	public static PushNotificationId pushNotificationGet() {
		PushNotificationId id = null;
		open();
		SQLiteDatabase DATABASE = helper.getReadableDatabase();
		try {
			Cursor cursor = DATABASE.rawQuery("SELECT * FROM PushNotifications", null);
			if (cursor.moveToFirst()) {
				id = new PushNotificationId();
				id.setRegistrationId(cursor.getString(0));
				id.setVersion(cursor.getInt(1));
			}
			cursor.close();
			return id;
		} finally {
			close();
		}
	}

	/**
	 * Replaces any stored registration so the table holds one row; the values are passed as bound
	 * arguments instead of being formatted into the SQL.
	 */
	public static void pushNotificationUpdate(PushNotificationId id) {
		open();
		SQLiteDatabase DATABASE = helper.getWritableDatabase();
		try {
			DATABASE.execSQL("DELETE FROM PushNotifications");
			DATABASE.execSQL("INSERT INTO PushNotifications (RegistrationId, Version) VALUES (?, ?)", new Object[]{id.getRegistrationId(), id.getVersion()});
		} finally {
			close();
		}
	}

	/**
	 * Creates the POI helper once. Unlike open() it keeps no count, because each POI query closes
	 * the database itself.
	 */
	public static void openPOIDb() {
		if (poiDBHelper == null) {
			poiDBHelper = new POIDBHelper(ModelLibrary.getInstance().getApplicationContext(), poiDBName, null, POI_DB_VERSION);
		}
	}

	/**
	 * Returns every level-1 POI ordered by SortOrder, or an empty list when there are none; the
	 * constructor arguments follow the order of the column array.
	 */
	public static List<Level1POI> getLevel1POIs() {
		openPOIDb();
		SQLiteDatabase db = poiDBHelper.getReadableDatabase();
		List<Level1POI> result = new ArrayList<Level1POI>();
		Cursor cursor = null;
		try {
			String[] columns = {"POIId", "Name", "SortOrder", "Description", "Image"};
			cursor = db.query("Level1POIs", columns, null, null, null, null, "SortOrder");
			if (cursor.moveToFirst()) {
				do {
					result.add(new Level1POI(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4)));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
			db.close();
		}
		return result;
	}

	/**
	 * Returns the name of the level-1 POI with this id, or null when none matches. Returning
	 * inside try still runs the finally block, which closes the cursor and database.
	 */
	public static String getLevel1POIName(int poiId) {
		openPOIDb();
		SQLiteDatabase db = poiDBHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String[] columns = {"Name"};
			String[] args = {String.valueOf(poiId)};
			cursor = db.query("Level1POIs", columns, "POIId = ?", args, null, null, "SortOrder");
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return null;
	}

	/**
	 * Returns the level-2 POIs under one level-1 POI, ordered by Name; column 4 (Tag) is read as
	 * an int.
	 */
	public static List<Level2POI> getLevel2POIs(int level1POI) {
		openPOIDb();
		SQLiteDatabase db = poiDBHelper.getReadableDatabase();
		List<Level2POI> result = new ArrayList<Level2POI>();
		Cursor cursor = null;
		try {
			String[] columns = {"Level2POIId", "POIId", "Name", "Image", "Tag", "ServerPOIName"};
			String[] args = {String.valueOf(level1POI)};
			cursor = db.query("Level2POIs", columns, "POIId = ?", args, null, null, "Name");
			if (cursor.moveToFirst()) {
				do {
					result.add(new Level2POI(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3),
							cursor.getInt(4), cursor.getString(5)));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
			db.close();
		}
		return result;
	}

	/**
	 * Looks up a level-2 POI's Name by its ServerPOIName. When several rows match, the
	 * alphabetically first name wins; when none matches, it returns null.
	 */
	public static String getPOILevel3TitleByServerName(String serverPOIName) {
		openPOIDb();
		SQLiteDatabase db = poiDBHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String[] columns = {"Name"};
			String[] args = {serverPOIName};
			cursor = db.query("Level2POIs", columns, "ServerPOIName = ?", args, null, null, "Name");
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return null;
	}

	/**
	 * Same lookup as getLevel1POIName, except that matches are ordered by Name instead of
	 * SortOrder.
	 */
	public static String getPOITitleById(int poiId) {
		openPOIDb();
		SQLiteDatabase db = poiDBHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String[] columns = {"Name"};
			String[] args = {String.valueOf(poiId)};
			cursor = db.query("Level1POIs", columns, "POIId = ?", args, null, null, "Name");
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return null;
	}

	/**
	 * Same query as getPOILevel3TitleByServerName; String.valueOf turns a null argument into the
	 * text "null" instead of passing null.
	 */
	public static String getPOITitleByServerName(String serverPOI) {
		openPOIDb();
		SQLiteDatabase db = poiDBHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String[] columns = {"Name"};
			String[] args = {String.valueOf(serverPOI)};
			cursor = db.query("Level2POIs", columns, "ServerPOIName = ?", args, null, null, "Name");
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return null;
	}

	/**
	 * With includePurse false, only rows with IsActive = 1 are returned. With true, the empty
	 * selection matches every row, including accounts left inactive by writeAccounts. Empty group,
	 * having and order strings are treated as absent.
	 */
	public static List<Account> getAccounts(boolean includePurse) {
		List<Account> result = new ArrayList<Account>();
		open();
		Cursor cursor = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			cursor = db.query("Accounts", null, (
					includePurse ? "" : "IsActive = 1"),
					null,
					"",
					"",
					"");
			if (cursor.moveToFirst()) {
				do {
					result.add(getAccount(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
			close();
		}
		return result;
	}

	/**
	 * Maps one Accounts row by column position: 0 AccountId, 1 AccountName, 2
	 * CabExchangeIdentifier, 3 ReferenceId, 5 IsPurseAccount; column 4 (IsActive) is not read. The
	 * query must select all columns in table order for these indexes to hold.
	 */
	private static Account getAccount(Cursor c) {
		Account result = new Account();
		// Any exception from reading column 0 as an int is swallowed, which leaves the booking
		// account id unset.
		try {
			result.setBookingAccountId(c.getInt(0));
		} catch (Exception ignored) {

		}
		result.setAccountId(c.getString(0));
		result.setAccountName(c.getString(1));
		if (c.isNull(2)) {
			result.setCabExchangeIdentifier(null);
		} else {
			result.setCabExchangeIdentifier(c.getString(2));
		}
		if (c.isNull(3)) {
			result.setReferenceId(null);
		} else {
			result.setReferenceId(c.getString(3));
		}
		// A NULL IsPurseAccount counts as false; only the value 1 means true.
		result.setPurseAccount(!c.isNull(5) && c.getInt(5) == 1);
		return result;
	}

	/**
	 * Syncs the table to the given list. Every row is first marked inactive, then each listed
	 * account is inserted or updated with IsActive = 1. Accounts missing from the list are kept
	 * but stay inactive, so getAccounts(false) stops returning them. An empty list leaves every
	 * account inactive.
	 */
	public static void writeAccounts(List<Account> accounts) {
		open();
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues params = new ContentValues();
			params.put("IsActive", "0");
			// An empty where clause updates every row.
			db.update("Accounts",
					params,
					"",
					null);

			for (Account account : accounts) {
				// Existence is checked per account by AccountId, so duplicate ids in the list
				// update the same row twice and the later entry wins.
				if (!accountExists(db, account.getAccountId())) {
					insertAccount(db, account);
				} else {
					updateAccount(db, account);
				}
			}
		} finally {
			close();
		}
	}

	/**
	 * Writes all stored columns for a new account and marks it active.
	 */
	private static void insertAccount(SQLiteDatabase db, Account account) {
		ContentValues params = new ContentValues();
		params.put("AccountId", account.getAccountId());
		params.put("AccountName", account.getAccountName());
		params.put("CabExchangeIdentifier", account.getCabExchangeIdentifier());
		params.put("ReferenceId", account.getReferenceId());
		params.put("IsActive", "1");
		params.put("IsPurseAccount", account.isPurseAccount() ? "1" : "0");
		db.insert("Accounts", null, params);
	}

	/**
	 * Overwrites every column except AccountId, which serves as the match key, and reactivates the
	 * row.
	 */
	private static void updateAccount(SQLiteDatabase db, Account account) {
		ContentValues params = new ContentValues();
		String[] args = {String.valueOf(account.getAccountId())};
		params.put("AccountName", account.getAccountName());
		params.put("CabExchangeIdentifier", account.getCabExchangeIdentifier());
		params.put("ReferenceId", account.getReferenceId());
		params.put("IsActive", "1");
		params.put("IsPurseAccount", account.isPurseAccount() ? "1" : "0");
		db.update("Accounts", params, "AccountId = ?", args);
	}

	/**
	 * True when at least one row has this AccountId; it runs on the writable database passed in
	 * from writeAccounts.
	 */
	private static boolean accountExists(SQLiteDatabase db, String accountId) {
		String[] params = { String.valueOf(accountId)};
		Cursor cursor = db.query("Accounts",
				null,
				"AccountId = ?",
				params,
				"",
				"",
				"");
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}

	/**
	 * Removes all accounts outright, whereas writeAccounts only deactivates them.
	 */
	public static void clearAccounts() {
		open();
		SQLiteDatabase writableDatabase = helper.getWritableDatabase();
		try {
			writableDatabase.delete("Accounts", null, null);
		} finally {
			close();
		}
	}

	/**
	 * Serves a prebuilt POI database from the app assets. Before either open call it copies the
	 * asset into the databases folder if no file is there yet, so SQLiteOpenHelper then opens the
	 * copied file.
	 */
	private static class POIDBHelper extends SQLiteOpenHelper {

		/**
		 * Static, so the values set by the most recent constructor are shared by every instance;
		 * they must be set before createDatabase runs.
		 */
		private static String DB_PATH;
		private static String DB_NAME;

		@SuppressLint("SdCardPath")
		public POIDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			DB_NAME = name;
			// From API 17 on, the data directory comes from ApplicationInfo; older versions build
			// the conventional /data/data path from the package name.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
			else
				DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
		}

		private boolean checkDatabase() {
			File dbFile = new File(DB_PATH + DB_NAME);
			return dbFile.exists();
		}

		/**
		 * Copies the asset only when the target file is missing, so an existing installed file is
		 * never overwritten here. A copy failure is rethrown as an Error.
		 */
		public void createDatabase() {
			boolean mDataBaseExist = checkDatabase();
			if (!mDataBaseExist) {
				try {
					copyDatabase();
				} catch (IOException mIOException) {
					throw new Error("ErrorCopyingDataBase");
				}
			}
		}

		@Override
		public SQLiteDatabase getWritableDatabase() {
			createDatabase();
			return super.getWritableDatabase();
		}

		@Override
		public SQLiteDatabase getReadableDatabase() {
			createDatabase();
			return super.getReadableDatabase();
		}

		/**
		 * Streams the asset with the same name into the databases folder in 1024-byte chunks until
		 * read returns no more bytes.
		 */
		private void copyDatabase() throws IOException {
			InputStream mInput = ModelLibrary.getInstance().getAssets().open(DB_NAME);
			String outFileName = DB_PATH + DB_NAME;

			OutputStream mOutput = new FileOutputStream(outFileName);
			byte[] mBuffer = new byte[1024];
			int mLength;
			while ((mLength = mInput.read(mBuffer)) > 0) {
				mOutput.write(mBuffer, 0, mLength);
			}

			mOutput.flush();
			mOutput.close();
			mInput.close();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			dbInstance = db;
			dbInstance.setVersion(1);
		}

		/**
		 * Overwrites the installed file with the asset copy when POI_DB_VERSION is higher than the
		 * stored version. A failed copy is ignored, and the version is still set.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			dbInstance = db;
			try {
				copyDatabase();
			} catch (IOException ignored) {
			}

			dbInstance.setVersion(newVersion);
		}
	}

	/**
	 * Opens TaxiPro.db and owns its schema: onCreate builds every table, including the version 2
	 * ones, while onUpgrade applies only the steps that are missing.
	 */
	private static class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context, String name,
		                SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			dbInstance = db;
			dbInstance.execSQL("CREATE TABLE IF NOT EXISTS " +
					"PushNotifications (RegistrationId TEXT, Version INT)");
			dbInstance.execSQL("CREATE TABLE IF NOT EXISTS " +
					"AutoLogin (Username TEXT, Password TEXT)");
			dbInstance.execSQL("CREATE TABLE IF NOT EXISTS " +
					"BookingEvents (Id INT, BookingId INT, Status INT)");
			dbInstance.execSQL("CREATE TABLE IF NOT EXISTS " +
					"GlobalSettings (AlwaysShowPickupOptions INT, FirstRun INT)");

			// A fresh install goes straight to version 2, so the version 2 step runs here as well
			// as in onUpgrade.
			updateV2(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			dbInstance = db;
			// Only databases older than version 2 receive the Accounts table; IF NOT EXISTS keeps
			// the step harmless if it runs again.
			if (oldVersion < 2) {
				updateV2(db);
			}
		}

		private void updateV2(SQLiteDatabase db) {
			createTable(db, "Accounts",
					"AccountId TEXT",
					"AccountName TEXT",
					"CabExchangeIdentifier TEXT",
					"ReferenceId TEXT",
					"IsActive INT",
					"IsPurseAccount INT");
		}

		/**
		 * Builds "CREATE TABLE IF NOT EXISTS name (col1, col2, ...)" by placing " (" before the
		 * first column and ", " before each later one. For example, table T with columns "A TEXT"
		 * and "B INT" gives "CREATE TABLE IF NOT EXISTS T (A TEXT, B INT)".
		 */
		private void createTable(SQLiteDatabase db, String tableName, String... columns) {
			StringBuilder sb = new StringBuilder();
			String sep = " (";
			sb.append("CREATE TABLE IF NOT EXISTS ");
			sb.append(tableName);
			for(String col : columns) {
				sb.append(sep);
				sb.append(col);
				sep = ", ";
			}
			sb.append(")");
			db.execSQL(sb.toString());
		}
	}
}
