package com.lanvoro.myconsultant;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The products the user owns, one row each with its product id in "_id". A closed database opens
 * again on the next query, so close() may be called at any time, twice in a row too.
 */
public class PurchaseDatabase {

    static final String DATABASE_NAME = "purchase.db";
    static final String PURCHASED_ITEMS_TABLE = "purchased";
    static final String KEY_PRODUCT_ID = "_id";

    private final DatabaseHelper mDbHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + PURCHASED_ITEMS_TABLE + " (" + KEY_PRODUCT_ID
                    + " text primary key)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public PurchaseDatabase(Context ctx) {
        mDbHelper = new DatabaseHelper(ctx);
    }

    public Cursor queryAllPurchasedItems() {
        return mDbHelper.getReadableDatabase().query(PURCHASED_ITEMS_TABLE,
                new String[] {KEY_PRODUCT_ID}, null, null, null, null, null);
    }

    /** Records a paid product; a product already owned stays one row. */
    public void insertPurchasedItem(String productId) {
        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCT_ID, productId);
        mDbHelper.getWritableDatabase().insertWithOnConflict(PURCHASED_ITEMS_TABLE, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void close() {
        mDbHelper.close();
    }
}
