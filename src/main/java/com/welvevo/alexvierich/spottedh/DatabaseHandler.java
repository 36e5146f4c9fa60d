/*
 * Stores log-in sessions in SQLite through SQLiteOpenHelper. The helper creates the table from
 * DatabaseContract on first open, addSession inserts one row per call, and getAllSessions reads
 * the rows back in insertion order. A row is never replaced, so storing the same user twice gives
 * two rows.
 */
package com.welvevo.alexvierich.spottedh;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of sessions in DatabaseContract's table: entryid holds the user name, sessionid the
 * session id.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "sessions.db";
    /**
     * Raising this number runs onUpgrade on the next open, which drops the table and so loses
     * every stored session.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DatabaseContract.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DatabaseContract.SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    public void addSession(Session session) {
        ContentValues values = new ContentValues();
        values.put(DatabaseContract.SessionEntry.COLUMN_NAME_ENTRY_ID, session.getUserName());
        values.put(DatabaseContract.SessionEntry.COLUMN_NAME_SESSION_ID, session.getSessionId());
        getWritableDatabase().insert(DatabaseContract.SessionEntry.TABLE_NAME, null, values);
    }

    /**
     * Every stored row as a Session, in the order added.
     */
    public List<Session> getAllSessions() {
        List<Session> sessions = new ArrayList<Session>();
        // The projection's order fixes the indexes read below, 0 for the user name and 1 for the
        // session id; sorting by _ID gives oldest first, and an empty table yields an empty list.
        Cursor cursor = getReadableDatabase().query(DatabaseContract.SessionEntry.TABLE_NAME,
                new String[]{DatabaseContract.SessionEntry.COLUMN_NAME_ENTRY_ID, DatabaseContract.SessionEntry.COLUMN_NAME_SESSION_ID},
                null, null, null, null, DatabaseContract.SessionEntry._ID);
        try {
            while (cursor.moveToNext()) {
                sessions.add(new Session(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            // Closed in finally so that a read which throws still releases the cursor.
            cursor.close();
        }
        return sessions;
    }
}
