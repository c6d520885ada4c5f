package com.fenvotor.proxyvpn.utils.ad;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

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
        void onBlocksFromDB(List<AdBlockModel> serverList);
    }


    public interface LoadersIDs {
        int INSERT_BLOCKS_LOADER = 1;
        int GET_BLOCKS_LOADER = 2;
    }


    private List<AdBlockModel> mBlocks;

    public AdBlockDBManager(Context context, LoaderManager loaderManager, ServersBlockAccessors callback) {
        this.context = context;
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
        getLoaderManager().restartLoader(LoadersIDs.GET_BLOCKS_LOADER, new CommonBundleBuilder().build(), this).forceLoad();
    }

    //insert blocks into the database
    public void putBlocksToDB() {
        if (mBlocks != null) {
            getLoaderManager().restartLoader(LoadersIDs.INSERT_BLOCKS_LOADER, null, this).forceLoad();
            Log.e("onServersFromDB", " loadedServerList = full");
        } else {
            Log.e("onServersFromDB", " loadedServerList = empty");
        }
    }


    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case LoadersIDs.INSERT_BLOCKS_LOADER:
                Log.e("INSERT_BLOCK", "INSERT_BLOCKS_LOADER");
                break;
            case LoadersIDs.GET_BLOCKS_LOADER:
                Cursor cursor = (Cursor) data;

                if (cursor != null && !cursor.isClosed()) {

                    if (!cursor.moveToFirst()) {
                        List<AdBlockModel> blocks = createDefaoultAbBlocsData();
                        callback.onBlocksFromDB(blocks);
                        break;
                    }

                    ArrayList<AdBlockModel> tmpList = new ArrayList<>(cursor.getCount());

                    if (!cursor.isClosed()
                            && cursor.moveToFirst()
                            && cursor.getCount() > 0) {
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
