package com.welvevo.alexvierich.spottedh;

import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * Static wrapper over DatabaseHandler. initSessionStore must run before any other method here.
 */
public class SessionStore {
    private static DatabaseHandler db;

    public static void initSessionStore(Context context) {
        db = new DatabaseHandler(context);
    }

    /**
     * Both branches add a row, so every call appends. Readers take the last row, so the newest
     * stored session wins.
     */
    public static void storeId(String userName, String sessionId) {
        if(db.getAllBooks().size()>0) {
            db.addBook(new Session(userName, sessionId));
        }
        else
            db.addBook(new Session(userName, sessionId));
    }

    /**
     * Returns the session id of the most recently added row, or "noSession" when nothing is
     * stored.
     */
    public static String getSessionId(){
        String temp;
        Log.v("number is this", "" + db.getAllBooks().size());
        Log.v("database:",db.getAllBooks().toString());
        if(db.getAllBooks().size()>0 ) {

                List<Session> allbooks = db.getAllBooks();
                temp = allbooks.get(allbooks.size()-1).getSessionId();

        }
        else
            temp="noSession";

        return temp;
    }

    /**
     * Same rule as getSessionId, returning the username or "noSession".
     */
    public static String getUsername(){
        String temp;
        if(db.getAllBooks().size()>0) {
            List<Session> allbooks = db.getAllBooks();
            temp = allbooks.get(allbooks.size()-1).getUserName();
        }
        else
            temp="noSession";
        return temp;
    }

}
