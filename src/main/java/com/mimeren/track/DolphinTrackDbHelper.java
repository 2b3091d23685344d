/*
 * Process-wide SQLite helper for one tracks table of pending records with text columns _id, type
 * and content. init must run once before getInstance, which otherwise throws
 * IllegalStateException. Callers insert rows as name/value pairs, read them back in batches
 * through a limited cursor, and delete them by id, one at a time or as a batch. These methods are
 * synchronized on the shared instance, so they run one after another.
 */
package com.mimeren.track;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.task.killer.utils.Log;
import com.task.killer.utils.StringUtils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DolphinTrackDbHelper extends SQLiteOpenHelper {
	
	private final static String TAG = DolphinTrackDbHelper.class.getSimpleName();
	
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "tracks";
	private static final String DATABASE_NAME = "track.db";
	private static DolphinTrackDbHelper sInstance;

	/**
	 * _id is the primary key, so inserting a duplicate id fails and insert returns false.
	 */
	private static final String TRACK_TABLE_CREATION = "CREATE TABLE tracks (_id TEXT PRIMARY KEY, type TEXT, content TEXT );";

	public static void init(Context context){
		// Later calls keep the first helper, so its context is the one used for the database.
		if(sInstance == null){
			sInstance = new DolphinTrackDbHelper(context);
		}
	}
	
	private DolphinTrackDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public static DolphinTrackDbHelper getInstance() {
		if(sInstance == null){
			throw new IllegalStateException(
					"Instance should be initialzed first");
		}		
		return sInstance;
	}
    

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TRACK_TABLE_CREATION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards every stored track before the table is recreated.
		dropTable(db,TABLE_NAME);
		onCreate(db);
	}
	
	private static void dropTable(SQLiteDatabase db, String tableName) {
		String sql = "DROP TABLE IF EXISTS " + tableName;
		db.execSQL(sql);
	}

    public synchronized boolean insert(List<BasicNameValuePair> params){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Each pair's name must be a column name; an unknown name makes the insert fail, and
        // insert returns false, rather than skipping that pair.
        for(BasicNameValuePair param : params){
        	contentValues.put(param.getName(),param.getValue());
        }
        long result = db.insert(TABLE_NAME, null, contentValues);
        return result != -1;
    }
    
    public synchronized  Cursor selectAll(int count){
        SQLiteDatabase db = this.getReadableDatabase();
        // count becomes the LIMIT clause, so 50 returns at most 50 rows. No ORDER BY is given, so
        // row order is not fixed, and the caller owns the cursor and must close it.
        return db.query(TABLE_NAME, null, null, null, null, null, null,Integer.toString(count));
    }
    
    public synchronized void delete(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String isNotNull = " %s is not null";
        // Matches the row whose _id equals the bound id, with a not-null clause on _id filled in
        // through StringUtils.neutralFormat.
        String condition = StringUtils.neutralFormat(DolphinTrackInfo._ID + "=? AND" + isNotNull, DolphinTrackInfo._ID,DolphinTrackInfo._ID);
        String[] args = new String[]{id};
        db.delete(TABLE_NAME, condition, args);
    }
    
    public synchronized void delete(List<DolphinTrackInfo> all) {
        SQLiteDatabase db = this.getWritableDatabase();
        String isNotNull = " %s is not null";
        String condition = StringUtils.neutralFormat(DolphinTrackInfo._ID + "=? AND" + isNotNull, DolphinTrackInfo._ID, DolphinTrackInfo._ID);
        try{
        	// One transaction covers the whole batch. If any delete throws, the error is logged
        	// and endTransaction runs without the success mark, which rolls back every delete in
        	// the list.
        	db.beginTransaction();
        	for(DolphinTrackInfo each : all){
        		String guid = each.getId();
        		String[] args = new String[]{guid};
        		db.delete(TABLE_NAME, condition, args);
        	}
        	db.setTransactionSuccessful();
        }catch(Exception e){
        	Log.e(TAG, e);
        }finally{
        	db.endTransaction();
        }
	}
}
