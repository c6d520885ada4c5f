/*
 * Looks up the device's public location and stores it as JSON in the Launcher preferences. With a
 * connection, it enqueues a Retrofit call, so onHandleIntent returns before the result arrives and
 * the callbacks capture the intent. Without a connection, it builds a no-connection model at once.
 * Both paths end in responce, which saves the model and, for UPDATE_MY_LOCATION intents, hands it
 * to updateTextViews to send to the caller's receiver.
 */
package com.fenvotor.proxyvpn.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.rallezo.tool.core.Preferences;
import com.google.gson.Gson;
import com.fenvotor.proxyvpn.Constants;
import com.fenvotor.proxyvpn.Launcher;
import com.fenvotor.proxyvpn.R;
import com.fenvotor.proxyvpn.utils.Utils;
import com.vpn.api.Communicator;
import com.vpn.api.models.responses.LocationModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the device location and saves it as JSON under LOCATION_JSON. For intents tagged
 * UPDATE_MY_LOCATION it also sends the result to the caller's ResultReceiver.
 */
public class LocationService extends IntentService {

    /**
     * The canonical class name becomes the IntentService worker thread name.
     */
    public LocationService() {
        super(LocationService.class.getCanonicalName());
    }

    public LocationService(String name) {
        super(name);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        com.fenvotor.proxyvpn.utils.Logger.logLocation("onHandleIntent");
        // The offline branch never touches the network and still saves a model, so LOCATION_JSON
        // always reflects the latest attempt.
        if (Utils.isValidInternetConnection(getApplicationContext())) {
            try {
                // enqueue runs the request on Retrofit's own threads, so the callbacks below
                // arrive after onHandleIntent has already returned.
                Call<LocationModel> call = Communicator.getLocationServer().getJsonLocation();
                call.enqueue(new Callback<LocationModel>() {
                    @Override
                    public void onResponse(Call<LocationModel> call, Response<LocationModel> response) {
                        // An unsuccessful response saves and sends nothing.
                        if (response.isSuccessful()) {
                            LocationModel locationModel = response.body();
                            // A "fail" status blanks the country, so MY_REAL_LOCATION later reads
                            // ", " followed by the server-down text.
                            if (locationModel != null && "fail".equals(locationModel.getStatus())) {
                                locationModel.setCity(getResources().getString(R.string.location_server_down));
                                locationModel.setQuery(getResources().getString(R.string.location_server_down));
                                locationModel.setCountry("");
                            }
                            // A null body is passed on as is; responce then saves Gson's JSON for
                            // null and sends the server-error model instead.
                            responce(intent, locationModel);
                        }
                    }

                    // A failed call saves nothing; an UPDATE_MY_LOCATION caller gets the
                    // server-error text.
                    @Override
                    public void onFailure(Call<LocationModel> call, Throwable t) {
                        if (intent.getIntExtra("INTENT_TAG", -1) == Constants.UPDATE_MY_LOCATION) {
                            updateTextViews(setErrorLocationModel(null), intent);
                        }
                    }
                });
            } catch (Exception e) {
                // Only exceptions thrown while building or enqueueing the call land here; nothing
                // is saved or sent in that case.
                e.printStackTrace();
            }
        } else {
            // Country and query carry the no-internet text and the city is empty, so
            // MY_REAL_LOCATION becomes "<text>, ".
            LocationModel locationModel = new LocationModel();
            locationModel.setCountry(getResources().getString(R.string.no_internet_connection));
            locationModel.setCity("");
            locationModel.setQuery(getResources().getString(R.string.no_internet_connection));
            responce(intent, locationModel);
        }
    }

    // The model comes as an argument, so another intent's result can't replace it on the way.
    private void responce(Intent intent, LocationModel locationModel) {
        // This preference store is named after Launcher, the same one NotificationService opens.
        Preferences savedPreferences = new Preferences(this, Launcher.class.getSimpleName());
        savedPreferences.getString("LOCATION_JSON", "");

        // Each result overwrites the previous JSON, so readers see only the most recent lookup.
        savedPreferences.putString("LOCATION_JSON", new Gson().toJson(locationModel));
        com.fenvotor.proxyvpn.utils.Logger.logLocation("LocationService - " + savedPreferences.getString("LOCATION_JSON"));

        if (intent != null) {
            // Only UPDATE_MY_LOCATION reaches the receiver; any other tag, or none (-1), just saves
            // the JSON.
            final int tag = intent.getIntExtra("INTENT_TAG", -1);
            if (tag == Constants.UPDATE_MY_LOCATION) {
                if (locationModel != null) {
                    updateTextViews(locationModel, intent);
                } else {
                    updateTextViews(setErrorLocationModel(locationModel), intent);
                }
            }
        }
    }

    /**
     * Expects a ResultReceiver under RECEIVER_TAG. The bundle joins country and city with ", ",
     * e.g. country "Germany" and city "Berlin" give "Germany, Berlin".
     */
    private void updateTextViews(LocationModel locationModel, Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("RECEIVER_TAG");
        Bundle b = new Bundle();
        b.putString("MY_REAL_IP", locationModel.getQuery());
        b.putString("MY_REAL_COUNTRY", locationModel.getCountry());
        b.putString("MY_REAL_LOCATION", locationModel.getCountry() + ", " + locationModel.getCity());
        receiver.send(Constants.LOCATION_RESULT_CODE, b);
    }

    /**
     * Builds a fresh model with the server-error text in country and query and an empty city.
     */
    private LocationModel setErrorLocationModel(LocationModel locationModel) {
        LocationModel locationModelError = new LocationModel();
        locationModelError.setCountry(getResources().getString(R.string.server_error));
        locationModelError.setCity("");
        locationModelError.setQuery(getResources().getString(R.string.server_error));
        return locationModelError;
    }
}
