/*
 * SQLite store with one RemoteList table of (auto id, number, name) rows, plus one table per
 * remote, named R followed by its number, that holds each button's position and signal bytes. A
 * download first calls createRemoteTable, which adds the list row, creates the remote's table and
 * loads the native layout list into memory. insertRemoteData relies on that list, so it must
 * follow createRemoteTable on the same instance. getRemoteData turns a remote's rows back into
 * image buttons; removal drops the table, while list edits rewrite RemoteList as a whole.
 */
package com.welrilio.irplay.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import com.welrilio.irplay.data.IRPLAY;
import com.welrilio.irplay.view.RemoteImageButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class DBOpenHelper extends SQLiteOpenHelper{
	
	private static final String DB_REMOTELIST_TABLENAME = "RemoteList";
	private static final String DB_REMOTELIST_KEY_NUMBER = "number";
	private static final String DB_REMOTELIST_KEY_NAME = "name";
	private static final String DB_REMOTE_KEY_ID = "_id";  
	private static final String DB_REMOTE_KEY_POSX = "posX";
	private static final String DB_REMOTE_KEY_POSY = "posY"; 
	private static final String DB_REMOTE_KEY_DATA = "data";
	
	/**
	 * The %s is filled with remoteTableName(number). The TEXT _id holds the button order, which
	 * getRemoteData reuses as the image file name.
	 */
	private static final String DB_REMOTE_CREATE =
            "CREATE TABLE %s" + " (" +
            DB_REMOTE_KEY_ID + " TEXT PRIMARY KEY, " +
            DB_REMOTE_KEY_POSX + " INTEGER, " + 
		    DB_REMOTE_KEY_POSY + " INTEGER, " +
            DB_REMOTE_KEY_DATA + " TEXT" + ")";
	
	/**
	 * Column order matters: getRemoteList reads _id, number and name by index 0, 1 and 2.
	 */
	private static final String DB_LIST_CREATE =
            "CREATE TABLE " + DB_REMOTELIST_TABLENAME + " (" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
            DB_REMOTELIST_KEY_NUMBER + " TEXT, " +
            DB_REMOTELIST_KEY_NAME + " TEXT" + ");";

	private static final String DB_REMOTE_DROP =
            "DROP TABLE %s";
	private static final String DB_REMOTE_INSERT_DATA = 
	        "INSERT INTO R%s"+
	        " (" +
	        DB_REMOTE_KEY_ID + ", " + 
	        DB_REMOTE_KEY_POSX + ", " + 
	        DB_REMOTE_KEY_POSY + ", " + 
	        DB_REMOTE_KEY_DATA +
	        ") values ("+
	        "'%s', %s, %s, '%s')";
	
	private static final String DB_REMOTE_SELECT =
			"SELECT * FROM %s";
	
	private static final String DB_LIST_INSERT_DATA =
			"INSERT INTO " + DB_REMOTELIST_TABLENAME + 
			" (" +
			DB_REMOTELIST_KEY_NUMBER + ", " +
			DB_REMOTELIST_KEY_NAME +
			") values ("+
			"?, ?)";
	private static final String DB_LIST_UPDATE_NAME =
			"UPDATE " + DB_REMOTELIST_TABLENAME +
            " SET " + DB_REMOTELIST_KEY_NAME + " = '%s'" + 
            " WHERE " + DB_REMOTELIST_KEY_NAME + " = '%s' and " +
            DB_REMOTELIST_KEY_NUMBER + " = '%s'";
	private static final String DB_LIST_DELETE_DATA_BY_NUMBER =
			"DELETE FROM " + DB_REMOTELIST_TABLENAME +
			" WHERE " + DB_REMOTELIST_KEY_NUMBER + " = '%s'";
	private static final String DB_LIST_DELETE_DATA_BY_NAME =
			"DELETE FROM " + DB_REMOTELIST_TABLENAME +
            " WHERE " + DB_REMOTELIST_KEY_NAME + " = '%s'";
	private static final String DB_LIST_SELECT_ALL =
			"SELECT * FROM " + DB_REMOTELIST_TABLENAME + " ORDER BY _id ASC";
	private static final String DB_LIST_SELECT_BY_NUMBER =
			"SELECT * FROM " + DB_REMOTELIST_TABLENAME  + " WHERE " +
			DB_REMOTELIST_KEY_NUMBER + " = ?";
	private static final String DB_LIST_SELECT_BY_NAME =
			"SELECT * FROM " + DB_REMOTELIST_TABLENAME + 
			" WHERE " + DB_REMOTELIST_KEY_NAME + " = '%s'";
	private static final String DB_LIST_DELETE_ALL =
			"DELETE FROM " + DB_REMOTELIST_TABLENAME;

	/**
	 * Deleting this row resets the AUTOINCREMENT counter, so ids restart at 1 after the table is
	 * emptied.
	 */
	private static final String DB_LIST_DELETE_SEQ =
		"DELETE FROM sqlite_sequence WHERE name = '" + DB_REMOTELIST_TABLENAME + "'";
	
	/**
	 * A single ContentValues is cleared and reused for every insert, so calls on this helper must
	 * not overlap.
	 */
	private ContentValues mContentValues;
	private SQLiteDatabase mDatabase;
	/**
	 * Layout entries indexed by button order, filled by createRemoteTable and read by
	 * insertRemoteData.
	 */
	private SparseArray<String> mDataArray;
	private JNILibrary mJNILib;
	
	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

		// Opening a writable database here runs onCreate on first use, so RemoteList exists before
		// any query; every method then reuses this one connection.
		mDatabase = getWritableDatabase();
		mContentValues = new ContentValues();
		mDataArray = new SparseArray<String>();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_LIST_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean hasRemote(String number) {
		Cursor data = mDatabase.rawQuery(DB_LIST_SELECT_BY_NUMBER, new String[]{number});
		int count = data.getCount();
		data.close();
		return count > 0;
	}
	
	/**
	 * When the list insert fails, nothing is created and false is returned. On success the
	 * remote's own table is created, and execSQL throws if that table already exists.
	 */
	public boolean createRemoteTable(String number, String name) {
		mContentValues.clear();
		mContentValues.put(DB_REMOTELIST_KEY_NUMBER, number);
		mContentValues.put(DB_REMOTELIST_KEY_NAME, name);
		
		if(mDatabase.insert(DB_REMOTELIST_TABLENAME, null, mContentValues) != -1)
		{
			mDatabase.execSQL(String.format(DB_REMOTE_CREATE, remoteTableName(number)) );
			StringTokenizer entries;
			if(mJNILib == null) {
				mJNILib = JNILibrary.getInstance();
			}
			// Cleared first so entries loaded for an earlier remote cannot leak into this one.
			mDataArray.clear();
			// Button entries from the native word list, separated by '|'
			try {
				// If the KSC5601 charset is unavailable, the exception is only printed, the list
				// stays empty and true is still returned.
				String parseStr = new String(mJNILib.getWordString(),"KSC5601");
				entries = new StringTokenizer(parseStr, "|");
				int count = entries.countTokens();
				// Tokens are stored by position, so "0;10;20|1;30;20" puts "0;10;20" at 0 and
				// "1;30;20" at 1.
				for(int k = 0; k < count; k++) {
					mDataArray.put(k, entries.nextToken());
				}
			} 
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * An order with no loaded entry yields null, and the tokenizer constructor then throws. A
	 * mismatched leading order is only logged, and that entry's position is still used.
	 */
	public void insertRemoteData(String number, int order, String data) {
		// Entry format: order;posX;posY
		StringTokenizer fields = new StringTokenizer(mDataArray.get(order), ";");
		
		if(Integer.parseInt(fields.nextToken()) != order) { 
			Log.e(IRPLAY.TAG,"WARNING : Tokenizer isn't same order");
		}
		
		mContentValues.clear();
		mContentValues.put(DB_REMOTE_KEY_POSX, Integer.parseInt(fields.nextToken()));
		mContentValues.put(DB_REMOTE_KEY_POSY, Integer.parseInt(fields.nextToken()));
		// The int order is stored in the TEXT _id column, so 3 becomes "3" and later names the
		// image 3.png.
		mContentValues.put(DB_REMOTE_KEY_ID, order);
		mContentValues.put(DB_REMOTE_KEY_DATA, data);
		
		// A failed insert, such as a repeated order hitting the primary key, is logged and
		// otherwise ignored.
		if(mDatabase.insert(remoteTableName(number), null, mContentValues) == -1)
		{
			Log.e(IRPLAY.TAG,"WARNING : Failed Insert Data");
		}
	}
	
	public ArrayList<RemoteInfo> getRemoteList() {
		ArrayList<RemoteInfo> list = new ArrayList<RemoteInfo>(); 
		Cursor c = mDatabase.rawQuery(DB_LIST_SELECT_ALL, null);
		
		while(c.moveToNext()) {
			// Indexes follow DB_LIST_CREATE: 0 is _id, 1 is number, 2 is name.
			list.add(new RemoteInfo(c.getInt(0), c.getString(1), c.getString(2)));
		}
		c.close();
		
		return list;
	}
	
	public void removeRemoteData(String number) {
		mDatabase.execSQL(String.format(DB_REMOTE_DROP, remoteTableName(number)));
	}
	
	/**
	 * Prefixes R and wraps the result in double quotes, doubling any quote inside, so the number
	 * becomes one SQL identifier: 123 gives "R123", and a"b gives "Ra""b".
	 */
	private static String remoteTableName(String number) {
		return "\"R" + number.replace("\"", "\"\"") + "\"";
	}
	
	/**
	 * Empties RemoteList and resets its id counter, then reinserts the given entries in list
	 * order, so their ids become 1..n in that order and getRemoteList returns them the same way.
	 * Per-remote tables are left alone.
	 */
	public void removeRemoteListAll(List<RemoteInfo> list) {
		mDatabase.execSQL(DB_LIST_DELETE_ALL);
		mDatabase.execSQL(DB_LIST_DELETE_SEQ);
		for(RemoteInfo ri : list) {
			mContentValues.clear();
			mContentValues.put(DB_REMOTELIST_KEY_NUMBER, ri.getNumber());
			mContentValues.put(DB_REMOTELIST_KEY_NAME, ri.getName());
			mDatabase.insert(DB_REMOTELIST_TABLENAME, null, mContentValues);
		}
	}
	
	public RemoteImageButton[] getRemoteData(String number, Context c, float ratio, int offsetX, int offsetY) {
		Cursor cursor = mDatabase.rawQuery(String.format(DB_REMOTE_SELECT, remoteTableName(number)), null);
		// The array is sized from the row count, so a remote with no rows gives an empty array.
		RemoteImageButton[] rib = new RemoteImageButton[cursor.getCount()];
		
		int index = 0;
		while(cursor.moveToNext()) {
			// The image path is filesDir/number/_id.png, which matches the files URLDownloader
			// writes. Columns are read as 0 _id, 1 posX, 2 posY and 3 data.
			rib[index++] = new RemoteImageButton(c,
					c.getFilesDir().getAbsolutePath() + "/" + number + "/" + cursor.getString(0) + ".png",
					ratio,
					cursor.getInt(1),
					offsetX,
					cursor.getInt(2),
					offsetY,
					cursor.getString(3));
		}
		cursor.close();
		
		return rib;
	}
	
}
