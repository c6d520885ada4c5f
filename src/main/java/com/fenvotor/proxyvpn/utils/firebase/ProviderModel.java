/*
 * One ad provider entry inside an ad block: name, provider string, frequency and enabled flag,
 * defaulting to empty strings, 0 and false. The no-argument constructor serves Firebase and Gson.
 * toString gives the bracketed text that AdBlockModel.providersToString joins.
 */
package com.fenvotor.proxyvpn.utils.firebase;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class ProviderModel {
    public String name = "";
    public String provider = "";
    public int frequency = 0;
    public boolean enabled = false;

    public ProviderModel() {
    }

    public ProviderModel(String name, String provider, boolean enabled, int frequency) {
        this.name = name;
        this.provider = provider;
        this.enabled = enabled;
        this.frequency = frequency;
    }

    @Override
    public  String toString()
    {
        return "[ name : " + name + ", " +
                "frequency : " + frequency + ", " +
                "enabled : "+  enabled + ", " +
                "provider : "+  provider + " ]";
    }
}
