/*
 * Drives the main screen's widgets from connection and location state. The connect button moves
 * through three states: setConnecting shows a connecting label and disables it, then setConnected
 * or setDisconnected re-enables it and records the outcome in isChecked, which callers read back
 * through isChecked(). Location text comes either from separate COUNTRY, CITY and IP preferences
 * or from a saved JSON string. The class also opens an email chooser and picks the port for deep
 * hide mode.
 */
package com.fenvotor.proxyvpn;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rallezo.tool.core.Preferences;
import com.fenvotor.proxyvpn.utils.Logger;
import com.fenvotor.proxyvpn.utils.Utils;
import com.vpn.api.models.responses.LocationModel;

import de.blinkt.openvpn.core.OpenVPNService;

import org.json.JSONException;
import org.json.JSONObject;

public class Logic {

    /**
     * True after setConnected and false after setDisconnected. setConnecting leaves it unchanged,
     * so while connecting it still holds the previous outcome.
     */
    private boolean isChecked = false;

    public void setServerName(TextView textView, String name) {
        textView.setText(name);
    }

    public void setConnected(Context context, Button button) {
        button.setText(context.getResources().getString(R.string.disconnect_title));
        button.setEnabled(true);
        isChecked = true;
    }

    public void setDisconnected(Context context, Button button) {
        button.setText(context.getResources().getString(R.string.connect_title));
        button.setEnabled(true);
        isChecked = false;
    }

    public void setConnecting(Context context, Button button) {
        button.setText(context.getResources().getString(R.string.state_connecting));
        // The button stays disabled until setConnected or setDisconnected runs, and a disabled
        // Android button ignores taps, so a second attempt cannot start.
        button.setEnabled(false);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void updateViews(Context context, Preferences preferences, TextView avatarTitle, TextView textCountry, TextView textIP, TextView serviceStatus) {
        if(avatarTitle != null) {
            avatarTitle.setText(R.string.avatar_title);
        }
        if(textCountry != null) {
            textCountry.setText(preferences.getString(Constants.COUNTRY) + preferences.getString(Constants.CITY));
        }
        if(textIP != null) {
            textIP.setText(preferences.getString(Constants.IP));
        }
        if (serviceStatus != null) {
            Utils.isServiceRunning(OpenVPNService.class.getName(), context);
        }
        Logger.logLocation("updateViews - "+preferences.getString("LOCATION_JSON"));
    }

    // reads the saved location JSON from preferences
    public void disconnectedUpdateViews(Context context, Preferences preferences,TextView avatarTitle, TextView textCountry, TextView textIP, TextView serviceStatus) {
        if(avatarTitle != null) {
            avatarTitle.setText(R.string.avatar_title);
        }
        String locationJSON = preferences.getString("LOCATION_JSON","");
        // The stored text may be missing, may not be valid JSON, or may lack one of the four
        // fields. In each case a JSONException is caught, the country and IP views keep their old
        // text, and only a stack trace is printed.
        try {
            JSONObject responseJSON = new JSONObject(locationJSON);
            // This line runs before either view is touched, so a missing status, country, city or
            // query field throws before anything changes.
            LocationModel locationModel = new LocationModel(responseJSON.getString("status"),responseJSON.getString("country"),responseJSON.getString("city"),responseJSON.getString("query"));
            if(textCountry != null) {
                textCountry.setText(responseJSON.getString("country") + responseJSON.getString("city"));
            }
            if(textIP != null) {
                // The IP shown is taken from the JSON "query" field.
                textIP.setText(responseJSON.getString("query"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.logLocation("updateViews - "+preferences.getString("LOCATION_JSON"));
    }

    public void setNotFirstLaunchSeconScreen(Preferences preferences) {
        preferences.putBoolean(Constants.AUTHORIZED_PRIORITY_FIRST_LAUNCH, false);
    }

    public void clickAnalysys(Activity activity) {
    }

    /**
     * Send email message dialog
     */

    public void sendEmail(final Activity activity) {
        // ACTION_SEND with type message/rfc822 limits the chooser to apps that handle email-style
        // messages. The recipient is the corp_email string resource.
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                activity.getResources().getString(R.string.corp_email)
        });

        // If no app can handle the intent, startActivity throws ActivityNotFoundException and a
        // short toast is shown instead of crashing.
        try {
            activity.startActivity(Intent.createChooser(emailIntent,
                    activity.getResources().getString(R.string.email_dialog_text)));
        } catch (ActivityNotFoundException ex) {
            Utils.showToast(activity, R.string.email_send_error, Toast.LENGTH_SHORT);
        }
    }

    public void setDeepHideMode(boolean isSelectedDeepHideMode, Launcher launcher) {
        // deep hide mode uses port 443, otherwise the default 1194
        if (isSelectedDeepHideMode)
            launcher.setCurrentPort("443");
        else
            launcher.setCurrentPort("1194");
    }
}
