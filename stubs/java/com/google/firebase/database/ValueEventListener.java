package com.google.firebase.database;

/**
 * Stand-in for the remote realtime database (a server, not part of this build): the answer to a read.
 */
public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
