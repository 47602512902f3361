/*
 * Wraps SQLiteOpenHelper for heart.db. Android calls onCreate once, on the first open, to build
 * the record table; onUpgrade would run only if VERSION were raised.
 */
package cn.brirovia.heart.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the readings database and creates the record table that Recorddao uses.
 */
public class Recorddbhelper extends SQLiteOpenHelper {
    private static final String DBNAME = "heart.db";
    private static final int VERSION = 1;

    public Recorddbhelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, so a stale id never
        // names a newer reading.
        db.execSQL("create table record(_id integer primary key autoincrement,date text,time text,heartrate integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
