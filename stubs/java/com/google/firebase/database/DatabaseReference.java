package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;

/**
 * Stand-in for the remote realtime database (a server, not part of this build): a path in the tree; a single read answers on the main thread.
 */
public class DatabaseReference {

    private final JsonElement node;

    DatabaseReference(JsonElement node) {
        this.node = node;
    }

    public DatabaseReference child(String name) {
        JsonElement child = node != null && node.isJsonObject() ? node.getAsJsonObject().get(name) : null;
        return new DatabaseReference(child);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (node == null) {
                    listener.onCancelled(new DatabaseError("no data at this path"));
                } else {
                    listener.onDataChange(new DataSnapshot(node));
                }
            }
        });
    }
}
