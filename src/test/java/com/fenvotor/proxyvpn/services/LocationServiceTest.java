/*
 * Tests the location lookup against a local HTTP server on ApiServer.PORT in four cases: a known
 * caller address, an address table with no entries, no active network, and an empty 204 answer.
 * Each case is checked through the Bundle sent to the result receiver. The first two also check
 * the JSON saved under LOCATION_JSON, and the first checks the texts the launcher shows. lookUp
 * drives the service directly and leaves the receiver's data in the shared result field, which
 * each test reads after lookUp returns.
 */
package com.fenvotor.proxyvpn.services;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenvotor.proxyvpn.AppTestBase;
import com.fenvotor.proxyvpn.Constants;
import com.fenvotor.proxyvpn.R;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;

import apiserver.ApiServer;
import host.DeviceHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LocationServiceTest extends AppTestBase {

    /**
     * Written by the receiver callback. lookUp polls it for null, so it must be null before each
     * lookup.
     */
    private Bundle result;

    /** Runs LocationService as the app starts it after a disconnect; returns what the receiver got. */
    private Bundle lookUp() throws Exception {
        // The receiver gets a main-looper Handler, so a callback posted through it can only run
        // while DeviceHost.idle drains the main queue.
        AppResultReceiver receiver = new AppResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.setReceiver((code, data) -> result = data);
        Intent intent = new Intent(app, LocationService.class)
                .putExtra(Constants.INTENT_TAG, 1).putExtra(Constants.RECEIVER_TAG, receiver);
        // Robolectric's handleIntent runs the service's work on the test thread. The answer can
        // still arrive later through the main queue, hence the polling below.
        Robolectric.buildIntentService(LocationService.class, intent).create().handleIntent();
        // Waits up to 100 rounds of at least 50 ms each, so about 5 s. If no answer comes, result
        // stays null and the caller's assertions fail on a null Bundle.
        for (int i = 0; i < 100 && result == null; i++) {
            DeviceHost.idle(50);
        }
        return result;
    }

    @Test
    public void startShowsTheLocationTheServerGives() throws Exception {
        // The test expects the default table to place this machine's address in Spain, Madrid.
        ApiServer server = new ApiServer(ApiServer.PORT, ApiServer.defaultLocations()).start();
        try {
            startLauncher();
            runServices();
            // Polls until the IP view is filled, for at most about 5 s. The server is stopped in
            // finally even if the launcher throws.
            for (int i = 0; i < 100 && text(R.id.tv_ip).isEmpty(); i++) {
                DeviceHost.idle(50);
            }
        } finally {
            server.stop();
        }
        // query is the address the server saw, so the IP shown must equal it rather than a fixed
        // value.
        JSONObject saved = new JSONObject(prefs.getString("LOCATION_JSON"));
        assertEquals("success", saved.getString("status"));
        assertEquals("Spain", saved.getString("country"));
        assertEquals("Madrid", saved.getString("city"));
        assertEquals(saved.getString("query"), text(R.id.tv_ip));
        assertEquals("Spain, Madrid", text(R.id.tv_location));
        assertEquals("My location", text(R.id.textView8));
    }

    @Test
    public void unknownAddressGivesTheServerDownText() throws Exception {
        // An empty JsonObject knows no address, so ApiServer.location answers with status fail and
        // only the query field.
        ApiServer server = new ApiServer(ApiServer.PORT, new JsonObject()).start();
        try {
            lookUp();
        } finally {
            server.stop();
        }
        String down = app.getString(R.string.location_server_down);
        // Expected texts: the IP field carries the server-down string and the country is empty.
        // The location joins country and city with ", ", so the empty country leaves a leading
        // comma.
        assertEquals(down, result.getString("MY_REAL_IP"));
        assertEquals("", result.getString("MY_REAL_COUNTRY"));
        assertEquals(", " + down, result.getString("MY_REAL_LOCATION"));
        assertEquals("fail", new JSONObject(prefs.getString("LOCATION_JSON")).getString("status"));
    }

    @Test
    public void noNetworkGivesTheNoConnectionText() throws Exception {
        // No server is started. Removing the active network must give the no-connection text in
        // both the IP and the country fields.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        lookUp();
        assertEquals(app.getString(R.string.no_internet_connection), result.getString("MY_REAL_IP"));
        assertEquals(app.getString(R.string.no_internet_connection), result.getString("MY_REAL_COUNTRY"));
    }

    @Test
    public void successWithoutBodyGivesTheServerErrorText() throws Exception {
        // A bare HttpServer on the same port answers 204 with no body (length -1): a success code
        // with nothing to parse.
        HttpServer server = HttpServer.create(new InetSocketAddress(ApiServer.PORT), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            lookUp();
        } finally {
            server.stop(0);
        }
        assertEquals(app.getString(R.string.server_error), result.getString("MY_REAL_IP"));
        // Here the error text comes first and the city part is empty, the reverse of the
        // server-down case.
        assertEquals(app.getString(R.string.server_error) + ", ", result.getString("MY_REAL_LOCATION"));
    }
}
