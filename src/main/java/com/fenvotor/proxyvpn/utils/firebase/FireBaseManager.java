/*
 * Reads ad configuration from the Firebase Realtime Database through a lazily created singleton.
 * Both reads use single-value listeners, so each call fetches once and then detaches. Results
 * arrive asynchronously through the two callback interfaces. A cancelled read only writes an empty
 * debug log line and never calls the callback.
 */
package com.fenvotor.proxyvpn.utils.firebase;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class FireBaseManager {
    private static FireBaseManager mInstance;
    private String TAG = "com.unblocker.vpn.firemanager";
    private  boolean logined = false;




    private FireBaseManager() {}

    public static FireBaseManager getInstance() {
        if (mInstance == null)
            mInstance = new FireBaseManager();
        return mInstance;
    }

    public void checkBlocksVersion(final blocksVersionCallback callback)
    {

        // Reads the "version" child as a Long. It is null when the node is absent, and the
        // callback receives that null as it is.
        DatabaseReference rootNode = FirebaseDatabase.getInstance().getReference().child("version");
        rootNode.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long value = dataSnapshot.getValue(Long.class);

                if (callback != null)
                {
                    callback.done(value);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("","");
            }
        });

    }


    public void checkBlocksInformationFromServer(final getAdBlocksCallback callback)
    {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference mAdBlocksRef = database.getReference().child("adblocks");

        ValueEventListener blocksLoadListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                List<AdBlockModel> blocks = new ArrayList<>();
                // Each child of "adblocks" becomes one AdBlockModel.
                for (DataSnapshot data:dataSnapshot.getChildren()) {
                    blocks.add(data.getValue(AdBlockModel.class));
                }

                // The callback runs only when at least one child was read, so an empty or missing
                // node produces no call at all.
                if (callback != null && blocks.size() > 0)
                {
                    callback.done(blocks);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("","");
            }
        };

        mAdBlocksRef.addListenerForSingleValueEvent(blocksLoadListener);


    }


    public interface getAdBlocksCallback {
        void done(List<AdBlockModel> blocks);
    }

    public interface blocksVersionCallback {
        void done(Long version);
    }




}
