/*
 * A plain pair of user name and session id, set once by the constructor and read through its
 * getters when DatabaseHandler writes and reads rows.
 */
package com.welvevo.alexvierich.spottedh;

/**
 * One stored login: the user name and the session id that the server gave it.
 */
public class Session {
    private String userName;
    private String sessionId;

    public Session(String userName, String sessionId) {
        this.userName = userName;
        this.sessionId = sessionId;
    }

    public String getUserName() {
        return userName;
    }

    public String getSessionId() {
        return sessionId;
    }
}
