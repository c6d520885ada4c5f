/*
 * Caches ad block settings in a local SQLite table and reads them back, with both jobs running on
 * background loaders. insertAddBlockData stores the list in mBlocks and restarts the insert
 * loader, which replaces every row inside one transaction. getBlocksFromDB restarts the read
 * loader, and onLoadFinished turns its cursor back into models for the ServersBlockAccessors
 * callback. Providers are saved as a Gson JSON string and parsed back with a TypeToken. An empty
 * table yields a built-in default list instead.
 */
package com.fenvotor.proxyvpn.utils.ad;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallezo.core.CommonBundleBuilder;
import com.fenvotor.proxyvpn.utils.firebase.AdBlockModel;
import com.fenvotor.proxyvpn.utils.firebase.ProviderModel;

import java.util.ArrayList;
import java.util.List;

public class AdBlockDBManager implements LoaderManager.LoaderCallbacks {
    private ServersBlockAccessors callback;
    private Context context;
    private LoaderManager loaderManager;

    public interface ServersBlockAccessors {
        void onBlocksFromDB(List<AdBlockModel> blocks);
    }


    /**
     * onCreateLoader treats any ID other than GET_BLOCKS_LOADER as an insert.
     */
    public interface LoadersIDs {
        int INSERT_BLOCKS_LOADER = 1;
        int GET_BLOCKS_LOADER = 2;
    }


    /**
     * Last list given to insertAddBlockData. putBlocksToDB checks it, and onCreateLoader captures
     * it for the insert.
     */
    private List<AdBlockModel> mBlocks;
    private final BlocksDatabase database;

    /**
     * The local table of ad blocks; providers are kept as JSON.
     */
    static class BlocksDatabase extends SQLiteOpenHelper {
        static final String TABLE = "ad_blocks";

        BlocksDatabase(Context context) {
            // Version 1 of ad_blocks.db. Raising it runs onUpgrade, which drops the table and
            // recreates it empty, so cached rows are lost.
            super(context, "ad_blocks.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (name TEXT, frequency INTEGER, percent_frequency INTEGER,"
                    + " enabled INTEGER, providers TEXT, type INTEGER, time_delay_hour INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    public AdBlockDBManager(Context context, LoaderManager loaderManager, ServersBlockAccessors callback) {
        this.context = context;
        this.database = new BlocksDatabase(context);
        this.loaderManager = loaderManager;
        this.callback = callback;
    }

    public Context getContext() {
        return context;
    }

    public void insertAddBlockData(List<AdBlockModel> blocks) {
        mBlocks = blocks;
        putBlocksToDB();
    }

    /**
     * Fallback used when the table is empty: one enabled block with an empty name, frequency 1,
     * type 0 and no delay. It lists two providers, each enabled with frequency 1. percentFrequency
     * keeps its field default of 3.
     */
    public List<AdBlockModel> createDefaoultAbBlocsData() {

        List<AdBlockModel> mBlocks = new ArrayList<>(3);

        List<ProviderModel> admob = new ArrayList<>(2);
        admob.add(new ProviderModel("AdMob", "", true, 1));
        admob.add(new ProviderModel("Appodeal", "", true, 1));

        mBlocks.add(new AdBlockModel("", 1, true, admob, 0, 0));

        return mBlocks;

    }


    public List<AdBlockModel> getBlocks() {
        return mBlocks;
    }

    public LoaderManager getLoaderManager() {
        return loaderManager;
    }


    public void getBlocksFromDB() {
        // restartLoader drops any earlier loader with this ID, so onCreateLoader runs again.
        // forceLoad starts it even though no content change triggered it.
        getLoaderManager().restartLoader(LoadersIDs.GET_BLOCKS_LOADER, new CommonBundleBuilder().build(), this).forceLoad();
    }

    //insert blocks into the database
    public void putBlocksToDB() {
        // Without a list there is nothing to write, so only a log line results.
        if (mBlocks != null) {
            getLoaderManager().restartLoader(LoadersIDs.INSERT_BLOCKS_LOADER, null, this).forceLoad();
            Log.e("onServersFromDB", " loadedServerList = full");
        } else {
            Log.e("onServersFromDB", " loadedServerList = empty");
        }
    }


    @Override
    public Loader onCreateLoader(final int id, Bundle args) {
        // Captures the list reference when the loader is created. Because putBlocksToDB restarts
        // the loader, each insert writes the list current at that call.
        final List<AdBlockModel> blocks = mBlocks;
        return new AsyncTaskLoader<Object>(context) {
            @Override
            public Object loadInBackground() {
                SQLiteDatabase db = database.getWritableDatabase();
                if (id == LoadersIDs.GET_BLOCKS_LOADER) {
                    Cursor cursor = db.query(BlocksDatabase.TABLE, null, null, null, null, null, null);
                    // Counting the rows makes the cursor run its query here, on the background
                    // thread, not later on the main thread in onLoadFinished.
                    cursor.getCount();
                    return cursor;
                }
                db.beginTransaction();
                try {
                    // Deleting all rows first leaves the table holding exactly the new list. The
                    // transaction makes the delete and the inserts take effect together or not at
                    // all.
                    db.delete(BlocksDatabase.TABLE, null, null);
                    for (AdBlockModel block : blocks) {
                        ContentValues values = new ContentValues();
                        values.put("name", block.name);
                        values.put("frequency", block.frequency);
                        values.put("percent_frequency", block.percentFrequency);
                        values.put("enabled", block.enabled ? 1 : 0);
                        values.put("providers", new Gson().toJson(block.providers));
                        values.put("type", block.type);
                        values.put("time_delay_hour", block.timeDelayHour);
                        db.insert(BlocksDatabase.TABLE, null, values);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // The insert loader's result is the number of blocks written; onLoadFinished only
                // logs for this ID.
                return blocks.size();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case LoadersIDs.INSERT_BLOCKS_LOADER:
                Log.e("INSERT_BLOCK", "INSERT_BLOCKS_LOADER");
                break;
            case LoadersIDs.GET_BLOCKS_LOADER:
                Cursor cursor = (Cursor) data;

                // A null or already closed cursor ends this case without calling the callback.
                if (cursor != null && !cursor.isClosed()) {

                    // An empty table delivers the default list rather than an empty one.
                    if (!cursor.moveToFirst()) {
                        List<AdBlockModel> blocks = createDefaoultAbBlocsData();
                        callback.onBlocksFromDB(blocks);
                        break;
                    }

                    ArrayList<AdBlockModel> tmpList = new ArrayList<>(cursor.getCount());

                    if (!cursor.isClosed()
                            && cursor.moveToFirst()
                            && cursor.getCount() > 0) {
                        do {
                            AdBlockModel block = new AdBlockModel(cursor.getString(cursor.getColumnIndex("name")),
                                    cursor.getInt(cursor.getColumnIndex("frequency")),
                                    cursor.getInt(cursor.getColumnIndex("enabled")) == 1,
                                    new Gson().<List<ProviderModel>>fromJson(cursor.getString(cursor.getColumnIndex("providers")),
                                            new TypeToken<List<ProviderModel>>() {}.getType()),
                                    cursor.getInt(cursor.getColumnIndex("type")),
                                    cursor.getInt(cursor.getColumnIndex("time_delay_hour")));
                            // percent_frequency is not a constructor parameter, so it is set
                            // afterwards; otherwise the field would keep its default of 3.
                            block.percentFrequency = cursor.getInt(cursor.getColumnIndex("percent_frequency"));
                            tmpList.add(block);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();

                    callback.onBlocksFromDB(tmpList);

                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }


}
