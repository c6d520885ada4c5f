/*
 * Builds Retrofit clients for two GET endpoints of one API server, a location lookup and ad data,
 * with Gson turning the JSON bodies into the model objects.
 */
package com.vpn.api;

import android.os.Handler;
import android.os.Looper;

import com.fenvotor.proxyvpn.R;
import com.fenvotor.proxyvpn.utils.ApplicationHolder;
import com.vpn.api.models.responses.AdDataResponse;
import com.vpn.api.models.responses.LocationModel;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Retrofit clients of the API server, whose base URL is the api_base_url string resource. Answers
 * are handed to the callbacks on the main thread.
 */
public class Communicator {

    public interface LocationServer {
        @GET("location/json")
        Call<LocationModel> getJsonLocation();
    }

    public interface AdServer {
        @GET("ad/data")
        Call<AdDataResponse> getAdData();
    }

    /**
     * A fresh Retrofit is built on each call and reads the base URL resource again; the Handler's
     * post serves as the callback executor. Retrofit requires that base URL to end with a slash,
     * and the relative paths above are resolved against it.
     */
    private static Retrofit retrofit() {
        return new Retrofit.Builder()
                .baseUrl(ApplicationHolder.getInstance().getApplication().getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    public static LocationServer getLocationServer() {
        return retrofit().create(LocationServer.class);
    }

    /**
     * Like getLocationServer, each call builds a new client.
     */
    public static AdServer AdQuery() {
        return retrofit().create(AdServer.class);
    }
}
