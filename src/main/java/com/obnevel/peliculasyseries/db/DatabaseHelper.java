/*
 * Keeps a local SQLite record of which titles of which content type have been marked as viewed, in
 * one two-column table. Callers check, add and remove entries by title and type. clearDataBase
 * empties the record by dropping and recreating the table, the same way a schema upgrade does.
 */
package com.obnevel.peliculasyseries.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_VIEWED_CONTENT = "viewed";
    public static final String CONTENT_TITLE = "content_title";
    public static final String CONTENT_TYPE = "content_type";

    private static final int DATABASE_VERSION = 1;
    private static String DATABASE_NAME = "pl.db";

    /**
     * Neither column is a key or unique, so adding the same title and type twice stores two rows,
     * and removeViewedContent then deletes both.
     */
    private static final String DATABASE_CREATE_VIEWED = "CREATE TABLE " + TABLE_VIEWED_CONTENT + "(" + CONTENT_TITLE + " TEXT," + CONTENT_TYPE + " TEXT)";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_VIEWED);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data: every viewed row is discarded and an empty table is created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIEWED_CONTENT);
        onCreate(db);
    }

    public void clearDataBase(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIEWED_CONTENT);
        onCreate(db);
    }

    public boolean getViewedContent(String title, String type){
        SQLiteDatabase db = this.getWritableDatabase();
        // The placeholders are bound in order, title then type, and both must match exactly;
        // moveToFirst is true only if at least one row matches.
        Cursor cursor = db.rawQuery("SELECT " + CONTENT_TITLE + " FROM " + TABLE_VIEWED_CONTENT + " WHERE " + CONTENT_TITLE + "=? and " + CONTENT_TYPE + "=? ", new String[]{title,type});
        boolean result = cursor.moveToFirst();
        cursor.close();
        db.close();
        return result;
    }

    public void addViewedContent(ContentValues content, String nullColumn){
        SQLiteDatabase db = this.getWritableDatabase();
        // nullColumn is the column SQLite fills with NULL if content is empty. The keys of content
        // are expected to be CONTENT_TITLE and CONTENT_TYPE.
        db.insertWithOnConflict(TABLE_VIEWED_CONTENT, nullColumn, content, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeViewedContent(String title, String type){
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row whose title and type both match; with no match nothing changes.
        db.execSQL("DELETE FROM " + TABLE_VIEWED_CONTENT + " WHERE " + CONTENT_TITLE + "=? and " + CONTENT_TYPE + "=? ",new String[]{title,type});
        db.close();
    }


}
