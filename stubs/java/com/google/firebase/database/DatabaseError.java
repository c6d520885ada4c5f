package com.google.firebase.database;

/**
 * Stand-in for the remote realtime database (a server, not part of this build): why a read was cancelled.
 */
public class DatabaseError {

    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
