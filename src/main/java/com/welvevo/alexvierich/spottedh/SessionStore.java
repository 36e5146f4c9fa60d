/*
 * Wraps a static DatabaseHandler that holds saved login sessions. initSessionStore must be called
 * before any other method, because each method uses db. The getters read the last entry in the
 * list returned by getAllSessions. When the list is empty they return "noSession", which
 * MasterActivity checks for.
 */
package com.welvevo.alexvierich.spottedh;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class SessionStore {
    private static DatabaseHandler db;

    public static void initSessionStore(Context context) {
        db = new DatabaseHandler(context);
    }

    public static void storeId(String userName, String sessionId) {
        if(db.getAllSessions().size()>0) {
            db.addSession(new Session(userName, sessionId));
        }
        else
            db.addSession(new Session(userName, sessionId));
    }

    public static String getSessionId(){
        String temp;
        Log.v("number is this", "" + db.getAllSessions().size());
        Log.v("database:",db.getAllSessions().toString());
        // getAllSessions is queried again for this check and again for the read.
        if(db.getAllSessions().size()>0 ) {

                List<Session> allSessions = db.getAllSessions();
                temp = allSessions.get(allSessions.size()-1).getSessionId();

        }
        else
            temp="noSession";

        return temp;
    }

    public static String getUsername(){
        String temp;
        if(db.getAllSessions().size()>0) {
            List<Session> allSessions = db.getAllSessions();
            temp = allSessions.get(allSessions.size()-1).getUserName();
        }
        else
            temp="noSession";
        return temp;
    }

}
