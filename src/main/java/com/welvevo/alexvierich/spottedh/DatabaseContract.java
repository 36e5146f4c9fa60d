/*
 * Holds the table and column names and the create and drop statements for a local table of entry
 * ids and session ids.
 */
package com.welvevo.alexvierich.spottedh;

import android.provider.BaseColumns;

/**
 * Names for a local table holding an entry id and a session id.
 */
public final class DatabaseContract {

    /* Inner class that defines the table contents */
    public static abstract class SessionEntry implements BaseColumns {
        public static final String TABLE_NAME = "entry";
        public static final String COLUMN_NAME_ENTRY_ID = "entryid";
        public static final String COLUMN_NAME_SESSION_ID = "sessionid";
        public static final String COLUMN_NAME_SUBTITLE = "subtitle";
    }

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * Produces a table with three columns: an integer primary key _id, entryid TEXT and sessionid
     * TEXT.
     */
    static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + SessionEntry.TABLE_NAME + " (" +
                    SessionEntry._ID + " INTEGER PRIMARY KEY," +
                    SessionEntry.COLUMN_NAME_ENTRY_ID + TEXT_TYPE + COMMA_SEP +
                    SessionEntry.COLUMN_NAME_SESSION_ID + TEXT_TYPE +
                    " )";

    static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + SessionEntry.TABLE_NAME;

}
