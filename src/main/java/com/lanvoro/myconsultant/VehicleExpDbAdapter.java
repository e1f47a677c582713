/*
 * Stores vehicle trips and expenses in one SQLite table, and copies the database file to and from
 * a fixed folder on external storage. Callers build it with a Context, call open() before any
 * query or write, and call close() when done. Every data method works on the mDb handle that
 * open() sets. Each row is keyed by _id and has a millisecond timestamp, which the date-range
 * queries filter on, plus mileage, amount and a party id.
 */
package com.lanvoro.myconsultant;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class VehicleExpDbAdapter {

    public static final String KEY_ROW_ID = "_id";
    public static final String KEY_UNIX_DATE = "UNIX_date";
    public static final String KEY_DATE = "date";
    public static final String KEY_TIME = "time";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_START_MILE = "start_mile";
    public static final String KEY_END_MILE = "end_mile";
    public static final String KEY_MILES = "miles";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_PARTY_ID = "party_id";
    
    static final String TAG = "myConsultant";

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public static final String DATABASE_NAME = "myConsultantDb";
    public static final String DATABASE_TABLE = "vehicleExpense";
    public static final int DATABASE_VERSION = 1;

    private final Context mCtx;

    /**
     * The helper runs DATABASE_CREATE when the database file is first created.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        // Method is called during creation of the database
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        // Method is called during an upgrade of the database,
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            onCreate(db);
        }
    }

    /**
     * SQLite fills date and time with current_date and current_time only when an insert leaves
     * them out, and createExpense and updateExpense always supply both. Miles and amount are
     * stored as text, while the mileage readings are integers.
     */
    private static final String DATABASE_CREATE =
        "create table " 
        + DATABASE_TABLE
        +" ("        
        + KEY_ROW_ID +" integer primary key autoincrement, "
        + KEY_UNIX_DATE +" integer, "      
        + KEY_DATE +" not null default current_date, "   
        + KEY_TIME +" not null default current_time, "  
        + KEY_DESCRIPTION +" text, "
        + KEY_START_MILE +" integer, "
        + KEY_END_MILE +" integer, "
        + KEY_MILES +" text, " 
        + KEY_AMOUNT +" text, "
        + KEY_PARTY_ID +" integer)";  

    public VehicleExpDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public VehicleExpDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx, DATABASE_NAME, null, DATABASE_VERSION);
        // getWritableDatabase creates or opens the file and runs onCreate on first use. Returning
        // this lets callers chain new VehicleExpDbAdapter(ctx).open().
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDb.close();
        mDbHelper.close();
    }
    
    /**
     * Requires open() to have run first, because mDb is null until then.
     */
    public boolean isOpen(){
    	if (mDb.isOpen()){
    		return true;
    	}
    	else{
    		return false;
    	}
    }
   
    public long createExpense(long milliDate, String date, String time, String description, float startMile,
    		float endMile, String miles, String amount, long partyId) {

    	ContentValues initialValues = new ContentValues();
    	initialValues.put(KEY_UNIX_DATE, milliDate);
        initialValues.put(KEY_DATE, date);
        initialValues.put(KEY_TIME, time);
        initialValues.put(KEY_DESCRIPTION, description);
        initialValues.put(KEY_START_MILE, startMile);
        initialValues.put(KEY_END_MILE, endMile);
        initialValues.put(KEY_MILES, miles);
        initialValues.put(KEY_AMOUNT, amount);        
        initialValues.put(KEY_PARTY_ID, partyId);        

        // Returns the new row id, or -1 if the insert fails.
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }
   
    public boolean deleteExpense(long rowId) {

        // True only when a row with that id existed and was removed.
        return mDb.delete(DATABASE_TABLE, KEY_ROW_ID + "=" + rowId, null) > 0;
    }
  
    public Cursor fetchAllExpenses() {

    	return mDb.query(DATABASE_TABLE, new String[] {	KEY_ROW_ID, KEY_UNIX_DATE, KEY_DATE, KEY_TIME,
				KEY_DESCRIPTION, KEY_START_MILE, KEY_END_MILE, KEY_MILES, KEY_AMOUNT, KEY_PARTY_ID}, 
    			null, 
                null, null, null, null);
    }

    /**
     * Returns at most one row and moves the cursor onto it. For an unknown id the cursor is empty
     * and moveToFirst leaves it before the first row, so callers must check the count before
     * reading.
     */
    public Cursor fetchExpense(long rowId){
 

        Cursor mCursor =

                mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROW_ID, KEY_UNIX_DATE, 
                		KEY_DATE, KEY_TIME, KEY_DESCRIPTION, KEY_START_MILE, KEY_END_MILE, KEY_MILES, KEY_AMOUNT, 
                		KEY_PARTY_ID}, 
                        KEY_ROW_ID + " = " + rowId,
                        null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        } 
        return mCursor;
    }
 
	/**
	 * Returns rows whose UNIX_date lies in the inclusive range from startDateDb to endDateDb,
	 * newest first, without the mileage readings and party id. With bounds 1000 and 2000, rows
	 * stamped 1000 and 2000 are both included. The cursor starts on the first row when there is
	 * one.
	 */
	public Cursor fetchDatesAndSort(long startDateDb, long endDateDb){
		 
        Cursor mCursor =

                mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROW_ID, KEY_UNIX_DATE, 
                		KEY_DATE, KEY_TIME, KEY_DESCRIPTION, KEY_MILES, KEY_AMOUNT},
                		KEY_UNIX_DATE+ " >= '" + startDateDb + "' and "
                				  + KEY_UNIX_DATE+ " <= '" + endDateDb + "'", 
                        null, null, null, KEY_UNIX_DATE + " DESC", null);

		
        if (mCursor != null) {
            mCursor.moveToFirst();
            }
        
        return mCursor;
	}
	
	
	/**
	 * Same range and order as fetchDatesAndSort, but the rows also carry start_mile and end_mile.
	 */
	public Cursor fetchDatesAndSortExtended(long startDateDb, long endDateDb){
		 
        Cursor mCursor =

                mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROW_ID, KEY_UNIX_DATE, 
                		KEY_DATE, KEY_TIME, KEY_DESCRIPTION, KEY_START_MILE, KEY_END_MILE, KEY_MILES, KEY_AMOUNT},
                		KEY_UNIX_DATE+ " >= '" + startDateDb + "' and "
                				  + KEY_UNIX_DATE+ " <= '" + endDateDb + "'", 
                        null, null, null, KEY_UNIX_DATE + " DESC", null);

		
        if (mCursor != null) {
            mCursor.moveToFirst();
            }
        
        return mCursor;
	}
	
	public boolean updateExpense(long rowId, long milliDate, String date, String time, String description,
    		float startMile, float endMile, String miles, String amount, long partyId) {
    	

        ContentValues args = new ContentValues();
        args.put(KEY_UNIX_DATE, milliDate);
        args.put(KEY_DATE, date);
        args.put(KEY_TIME, time);
        args.put(KEY_DESCRIPTION, description);
        args.put(KEY_START_MILE, startMile);
        args.put(KEY_END_MILE, endMile);
        args.put(KEY_MILES, miles);
        args.put(KEY_AMOUNT, amount);
        args.put(KEY_PARTY_ID, partyId);
                
        // Rewrites every column of the row, so each field must be passed even when it is
        // unchanged. Returns false when no row has that id.
        return mDb.update(DATABASE_TABLE, args, KEY_ROW_ID + " = " + rowId, null) > 0;
    }
	public boolean backupDb(){
		Log.d(TAG, "-In backupDb()");
		
		// Closes the database before copying its file, so the adapter stays closed afterwards and
		// open() must be called again before any further query.
		this.close();
		 
		  try {
			  Log.d(TAG, "1");
			  String data = mCtx.getDatabasePath(DATABASE_NAME).getParent();
			  String sd = Environment.getExternalStorageDirectory() 
					  + "/Download/Android/data/com.lanvoro.myconsultant/databases/";
			  
			  Log.d(TAG, "2");
			  
			  File dbPath = new File(data);
			  File sdPath = new File(sd);
			  // mkdirs creates the backup folder and any missing parent folders.
			  if (!sdPath.exists()){
				  sdPath.mkdirs();
			  }
			  
			  Log.d(TAG, "3");
			  
			  // Returns false when external storage cannot be written. If the database file does
			  // not exist yet, nothing is copied but true is still returned.
			  if (Environment.getExternalStorageDirectory().canWrite()){
				  
				  Log.d(TAG, "4");
				  
				  File currentDb = new File(dbPath, DATABASE_NAME); 
				  File backupDb = new File(sdPath, DATABASE_NAME);
				  Log.d(TAG, "5");
				  if (currentDb.exists()){
					  Log.d(TAG, "6");
					  try (FileChannel src = new FileInputStream(currentDb).getChannel();
							  FileChannel dst = new FileOutputStream(backupDb).getChannel()) {
						  // transferFrom copies the whole file from position 0, and
						  // try-with-resources closes both channels even when the copy throws.
						  dst.transferFrom(src, 0, src.size());
					  }
					  Log.d(TAG, "Backup should have worked");
					}
				  } else {
					  return false;
				  }
			} catch (Exception e) {
				// Any exception is logged and reported to the caller as false.
				Log.e(TAG, "Error backupDb() in", e);
				return false;
			}
		return true;
			
	}
	
	/**
	 * Copies the backup file over the local database file. If no backup exists, nothing is copied
	 * and true is still returned; false comes only from an exception.
	 */
	public boolean restoreDb(){
		Log.d(TAG, "-In restoreDb()");
		 
		try { 
			File data = mCtx.getDatabasePath(DATABASE_NAME).getParentFile();
					File sd = new File
					(Environment.getExternalStorageDirectory() 
							+ "/Download/Android/data/com.lanvoro.myconsultant/databases/");					
					// Creates the local databases folder if it is missing, so FileOutputStream can
					// create the target file.
					if (!data.exists()){
							data.mkdirs();
							}
					File currentDb = new File(data, DATABASE_NAME);
					File backupDb = new File(sd, DATABASE_NAME);

					if (backupDb.exists()) {
						 
						try (FileChannel src = new FileInputStream(backupDb).getChannel();
								FileChannel dst = new FileOutputStream(currentDb).getChannel()) {
							dst.transferFrom(src, 0, src.size());
						}
							Log.d(TAG, "restore should have worked");
						}						   
						}catch (Exception e) {
							Log.e(TAG, "Error in restoreDb()", e);
							return false;
						}
		return true;
	}
}
