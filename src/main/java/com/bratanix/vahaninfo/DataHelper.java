/*
 * Keeps one SQLite table, history, in the file vahaninfo.db at schema version 1. SQLiteOpenHelper
 * creates the table on first open, and insert_history appends one row of eight text fields per
 * call, opening the database for writing as needed.
 */
package com.bratanix.vahaninfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the history of the vehicles found.
 */
public class DataHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "vahaninfo.db";
    private static final int DATABASE_VERSION = 1;
    static final String TABLE_HISTORY = "history";

    public DataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not exist yet. _id numbers the rows itself and no other
        // column is unique, so the same vehicle saved twice gives two rows.
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, regno TEXT, ownername TEXT, makername TEXT, fueltype TEXT, doreg TEXT, engineno TEXT, chasisno TEXT, regauth TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row's _id, or -1 if SQLiteDatabase.insert fails; a null argument is stored
     * as SQL NULL.
     */
    public long insert_history(String regno, String ownername, String makername, String fueltype, String doreg, String engineno, String chasisno, String regauth) {
        ContentValues values = new ContentValues();
        values.put("regno", regno);
        values.put("ownername", ownername);
        values.put("makername", makername);
        values.put("fueltype", fueltype);
        values.put("doreg", doreg);
        values.put("engineno", engineno);
        values.put("chasisno", chasisno);
        values.put("regauth", regauth);
        return getWritableDatabase().insert(TABLE_HISTORY, null, values);
    }
}
