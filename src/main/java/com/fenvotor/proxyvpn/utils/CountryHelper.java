package com.fenvotor.proxyvpn.utils;

import com.fenvotor.proxyvpn.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Picture ids by country code (the two letters of a server's dns): the small flag for the list and
 * the large country picture. An unknown code gets the default pictures.
 */
public class CountryHelper {

    private static CountryHelper mInstance;

    private final Map<String, Integer> flags = new HashMap<>();
    private final Map<String, Integer> countries = new HashMap<>();

    private CountryHelper() {
        add("de", R.drawable.flag_de, R.drawable.country_de);
        add("nl", R.drawable.flag_nl, R.drawable.country_nl);
        add("us", R.drawable.flag_us, R.drawable.country_us);
        add("gb", R.drawable.flag_gb, R.drawable.country_gb);
        add("fr", R.drawable.flag_fr, R.drawable.country_fr);
    }

    private void add(String code, int flag, int country) {
        flags.put(code, flag);
        countries.put(code, country);
    }

    public static CountryHelper getInstance() {
        if (mInstance == null) {
            mInstance = new CountryHelper();
        }
        return mInstance;
    }

    public int getFlag(String code) {
        Integer id = flags.get(code);
        return id != null ? id : R.drawable.flag_default;
    }

    public int getCountry(String code) {
        Integer id = countries.get(code);
        return id != null ? id : R.drawable.country_default;
    }
}
