/*
 * One ad block as read from Firebase and cached in SQLite: name, frequency, percent frequency,
 * enabled flag, type, an hourly delay and its providers. Public fields and the no-argument
 * constructor let Firebase fill it, and unknown keys are ignored.
 */
package com.fenvotor.proxyvpn.utils.firebase;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

@IgnoreExtraProperties
public class AdBlockModel {

    public String name;
    public int frequency = 0;

    public int percentFrequency = 3;
    public boolean enabled = false;
    public List<ProviderModel> providers = new ArrayList<>();

    public int type = 0;

    public int timeDelayHour = 0;

    public AdBlockModel() {
    }

    public AdBlockModel(String name, int frequency, boolean enabled, List<ProviderModel> providers, int type, int timeDelayHour) {
        this.name = name;
        this.enabled = enabled;
        this.frequency = frequency;
        this.providers = providers;
        this.type = type;
        this.timeDelayHour = timeDelayHour;
    }

    /**
     * Appends each provider's toString followed by a comma, e.g. "{[...],[...],}"; no providers
     * gives "{}".
     */
    public String providersToString() {

        String result = "{";
        for (int i = 0; i < providers.size(); i++)
        {
            result += providers.get(i).toString();
            result += ",";
        }

        result += "}";

        return  result;
    }
}
