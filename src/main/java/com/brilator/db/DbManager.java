/*
 * Keeps one shared SQLite helper for the whole process, built on the application context held by
 * MySingleton. onCreate makes the four tables and fills the areas of study when the database file
 * is first created. Callers then call openDatabase before replace, delete or getDetails, which all
 * use the one stored handle.
 */
package com.brilator.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brilator.application.MySingleton;

/**
 * The app's local SQLite database: the favourite agents, institutes and courses, and the areas of
 * study offered in the mini profile.
 */
public class DbManager extends SQLiteOpenHelper {

    private static final String NAME = "brilator.db";
    private static final int VERSION = 1;
    private static final String[] AREAS_OF_STUDY = {"Business and Management", "Computer Science",
            "Engineering", "Health and Medicine", "Arts and Design", "Law", "Hospitality and Tourism", "Sciences"};
    private static DbManager instance;
    private SQLiteDatabase database;

    private DbManager(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * Synchronized so two threads cannot create two helpers. MySingleton.onCreate must have run
     * first, or the context passed in is null.
     */
    public static synchronized DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager(MySingleton.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE AgentInfo (agent_id TEXT PRIMARY KEY, agent_name TEXT, agent_consultancy_name TEXT,"
                + " agent_rating TEXT, agent_number TEXT, agent_mobile TEXT, agent_email TEXT, agent_logo TEXT,"
                + " address TEXT, islike TEXT)");
        db.execSQL("CREATE TABLE InstitutesInfo (institute_id TEXT PRIMARY KEY, institute_name TEXT,"
                + " institute_image TEXT, address TEXT, islike TEXT)");
        db.execSQL("CREATE TABLE CourceInfo (id TEXT PRIMARY KEY, name TEXT, islike TEXT)");
        db.execSQL("CREATE TABLE Areastudy (id INTEGER PRIMARY KEY, name TEXT)");
        // Areas get ids from 1 in array order; for example, "Law" at index 5 gets id 6.
        for (int i = 0; i < AREAS_OF_STUDY.length; i++) {
            ContentValues area = new ContentValues();
            area.put("id", i + 1);
            area.put("name", AREAS_OF_STUDY[i]);
            db.insert("Areastudy", null, area);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reopens only when there is no handle or it was closed, so repeated calls reuse the same
     * connection.
     */
    public synchronized void openDatabase() {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
    }

    /** The database stays open for the whole process; the callers' close pairs with their open. */
    public synchronized void closeDatabase() {
    }

    /**
     * replace inserts the row, or deletes and reinserts the row whose primary key matches.
     * database stays null until openDatabase has run.
     */
    public void replace(String table, ContentValues values) {
        database.replace(table, null, values);
    }

    /**
     * The column name is joined into the where clause, while the value is bound as an argument.
     * Every row holding that value is removed.
     */
    public void delete(String table, String column, String value) {
        database.delete(table, column + " = ?", new String[]{value});
    }

    /**
     * The sql string runs as given, with no bound arguments, and the caller must close the
     * returned cursor.
     */
    public Cursor getDetails(String sql) {
        return database.rawQuery(sql, null);
    }
}
