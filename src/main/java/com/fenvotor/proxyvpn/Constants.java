/*
 * Holds the app's constants as static finals: string keys, several of which Logic uses as stored
 * preference names, plus small integer codes for registration errors, user levels, regions and
 * purchase steps. Nothing is computed. Every field is a compile-time constant, so Java copies its
 * value into each class that uses it, and changing a value means recompiling those callers. The
 * string values, not the field names, are what end up stored, so a key's text cannot change
 * without losing entries already saved under the old text.
 */
package com.fenvotor.proxyvpn;

public class Constants {

    public static final String REGISTRATION_COMPLETED = "REGISTRATION_COMPLETED";
    /**
     * Logic.updateViews joins the stored COUNTRY and CITY strings with no separator, so country
     * "X" and city "Y" display as "XY".
     */
    public static final String COUNTRY = "COUNTRY";
    public static final String CITY = "CITY";
    /**
     * The value is the lowercase "ip", so the stored entry is found only under that exact text and
     * not under "IP".
     */
    public static final String IP = "ip";
    public static final String USER_EMAIL = "vpnuser@mail.example";
    public static final String DEFAULT_VPN_PASSWORD = "YOUR_VPN_PASSWORD";
    public static final String USER_PREFERENCES = "USER_PREFERENCES";

    /**
     * Lowercase values such as "email" and "password", unlike the upper-case keys around them.
     */
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String LEVEL_TAG = "LEVEL_TAG";
    public static final String RECEIVER_TAG = "RECEIVER_TAG";
    public static final String INTENT_TAG = "INTENT_TAG";
    public static final String BANNER_LAYOUT_ID_TAG = "BANNER_LAYOUT_ID_TAG";
    public static final String PURCHASE_TAG = "PURCHASE_TAG";
    public static final String IS_PAYED = "IS_PAYED";
    public static final String SERVER_PRIORITY = "SERVER_PRIORITY";
    /**
     * Logic.setNotFirstLaunchSeconScreen stores false under this key.
     */
    public static final String AUTHORIZED_PRIORITY_FIRST_LAUNCH = "AUTHORIZED_PRIORITY_FIRST_LAUNCH";
    public static final String FREE_PRIORITY_FIRST_LAUNCH = "FREE_PRIORITY_FIRST_LAUNCH";
    public static final String BOUGHT_PRIORITY_FIRST_LAUNCH = "BOUGHT_PRIORITY_FIRST_LAUNCH";

    /**
     * Registration error codes run 1 to 6 and then 8; no constant here uses 7, so a response
     * carrying 7 matches none of them.
     */
    public static final int REG_RESPONSE_ERROR_INVALID_EMAIL = 1;
    public static final int REG_RESPONSE_ERROR_EMAIL_ABSENT = 2;
    public static final int REG_RESPONSE_ERROR_MIN_COUNT_PASSWORD = 3;
    public static final int REG_RESPONSE_ERROR_PASSWORD_ABSENT = 4;
    public static final int REG_RESPONSE_ERROR_OS_ABSENT = 5;
    public static final int REG_RESPONSE_ERROR_DEVICE_ABSENT = 6;
    public static final int REG_RESPONSE_ERROR_FORGOT_PASSWORD = 8;

    /**
     * The account type string that Android's AccountManager uses for Google accounts.
     */
    public static final String GOOGLE_TYPE_ACCOUNT = "com.google";
    public static final String SUFFIX_AUTH = "@TRYNET";
    public static final String SUFFIX_BOUGHHT = "@TRUENET";

    public static final String VPNKEYWORD = "1234567890";

    /***
     *    BUTTONS VARIABLES
     * **/

    public static final String BTN_ACTION = "check_btn";

    /***
     *  VALUES
     * **/

    public static final int LEVEL_FREE = 0;
    /**
     * User levels are ordered: free 0, registration 1, bought 2. A test such as level >=
     * LEVEL_REGISTRATION therefore covers both registered and bought users.
     */
    public static final int LEVEL_REGISTRATION = 1;
    public static final int LEVEL_BOUGHT = 2;

    /**
     * Its value 1 equals LEVEL_REGISTRATION, CONNECTED and LOCATION_RESULT_CODE, so these codes
     * are told apart only by context, never by value.
     */
    public static final int UPDATE_MY_LOCATION = 1;

    /***
     *   STEALTH INTERNET MODE
     * **/

    public static final String MY_REAL_LOCATION = "MY_REAL_LOCATION";
    /**
     * These keys differ from COUNTRY and IP, so the MY_REAL values and those can be stored side by
     * side without overwriting each other.
     */
    public static final String MY_REAL_COUNTRY = "MY_REAL_COUNTRY";
    public static final String MY_REAL_IP = "MY_REAL_IP";

    /**
     * Lowercase key texts, in the same style as IP and EMAIL rather than the upper-case keys.
     */
    public static final String DNS = "dns";
    public static final String SERVER_NAME = "serverName";

    public static final String SHOW_STEALTH_MODE = "SHOW_STEALTH_MODE";
    public static final String APP_SAVE_START_TIME_DAILY = "APP_SAVE_START_TIME_DAILY";
    public static final String USER_CONNECT_TIME = "USER_CONNECT_TIME";

    /**
     * Settings for the start ad block. The same group repeats below for the connect and disconnect
     * blocks, each with per-provider enabled and frequency keys for three providers.
     */
    public static final String AD_START_BLOCK_TYPE = "AD_START_BLOCK_TYPE";
    public static final String AD_START_BLOCK_NAME = "AD_START_BLOCK_NAME";
    public static final String AD_START_BLOCK_ENABLED = "AD_START_BLOCK_ENABLED";
    public static final String AD_START_BLOCK_FREQUENCY = "AD_START_BLOCK_FREQUENCY";
    public static final String AD_START_BLOCK_CALL_COUNT = "AD_START_BLOCK_CALL_COUNT";
    public static final String AD_START_BLOCK_SHOW_COUNT = "AD_START_BLOCK_SHOW_COUNT";
    /**
     * The key text is "AD_START_BLOCK_INIT_TIME", without the MS that ends the field name; reads
     * and writes use that exact text.
     */
    public static final String AD_START_BLOCK_INIT_TIME_MS = "AD_START_BLOCK_INIT_TIME";
    public static final String AD_START_BLOCK_PERCENT_FREQUENCY = "AD_START_BLOCK_PERCENT_FREQUENCY";
    public static final String AD_START_BLOCK_TIME_DELAY_HOUR = "AD_START_BLOCK_TIME_DELAY_HOUR";
    public static final String AD_START_BLOCK_TIME_READY = "AD_START_BLOCK_TIME_READY";

    /**
     * Their key text begins "AD_START_BLOC_" rather than "AD_START_BLOCK_", so these entries sit
     * apart from the start block keys above.
     */
    public static final String AD_START_BLOCK_ENABLED_PROVIDER1 = "AD_START_BLOC_ENABLED_PROVIDER1";
    public static final String AD_START_BLOCK_ENABLED_PROVIDER2 = "AD_START_BLOC_ENABLED_PROVIDER2";
    public static final String AD_START_BLOCK_ENABLED_PROVIDER3 = "AD_START_BLOC_ENABLED_PROVIDER3";
    public static final String AD_START_BLOCK_FREQUENCY_PROVIDER1 = "AD_START_BLOC_FREQUENCY_PROVIDER1";
    public static final String AD_START_BLOCK_FREQUENCY_PROVIDER2 = "AD_START_BLOC_FREQUENCY_PROVIDER2";
    public static final String AD_START_BLOCK_FREQUENCY_PROVIDER3 = "AD_START_BLOC_FREQUENCY_PROVIDER3";


    /**
     * Connect ad block settings. Beside SHOW_COUNT it has a separate SHOW_COUNTER key, and the two
     * are distinct stored entries.
     */
    public static final String AD_CONNECT_BLOCK_TYPE = "AD_CONNECT_BLOCK_TYPE";
    public static final String AD_CONNECT_BLOCK_NAME = "AD_CONNECT_BLOCK_NAME";
    public static final String AD_CONNECT_BLOCK_ENABLED = "AD_CONNECT_BLOCK_ENABLED";
    public static final String AD_CONNECT_BLOCK_FREQUENCY = "AD_CONNECT_BLOCK_FREQUENCY";
    public static final String AD_CONNECT_BLOCK_SHOW_COUNT = "AD_CONNECT_BLOCK_SHOW_COUNT";
    public static final String AD_CONNECT_BLOCK_CALL_COUNT = "AD_CONNECT_BLOCK_CALL_COUNT";
    public static final String AD_CONNECT_BLOCK_PERCENT_FREQUENCY = "AD_CONNECT_BLOCK_PERCENT_FREQUENCY";
    public static final String AD_CONNECT_BLOCK_SHOW_COUNTER = "AD_CONNECT_BLOCK_SHOW_COUNTER";

    public static final String AD_CONNECT_BLOCK_ENABLED_PROVIDER1 = "AD_CONNECT_BLOCK_ENABLED_PROVIDER1";
    public static final String AD_CONNECT_BLOCK_ENABLED_PROVIDER2 = "AD_CONNECT_BLOCK_ENABLED_PROVIDER2";
    public static final String AD_CONNECT_BLOCK_ENABLED_PROVIDER3 = "AD_CONNECT_BLOCK_ENABLED_PROVIDER3";
    public static final String AD_CONNECT_BLOCK_FREQUENCY_PROVIDER1 = "AD_CONNECT_BLOCK_FREQUENCY_PROVIDER1";
    public static final String AD_CONNECT_BLOCK_FREQUENCY_PROVIDER2 = "AD_CONNECT_BLOCK_FREQUENCY_PROVIDER2";
    public static final String AD_CONNECT_BLOCK_FREQUENCY_PROVIDER3 = "AD_CONNECT_BLOCK_FREQUENCY_PROVIDER3";

    public static final String AD_DISCONNECT_BLOCK_TYPE = "AD_START_BLOC_TYPE";
    public static final String AD_DISCONNECT_BLOCK_NAME = "AD_DISCONNECT_BLOCK_NAME";
    public static final String AD_DISCONNECT_BLOCK_ENABLED = "AD_DISCONNECT_BLOCK_ENABLED";
    public static final String AD_DISCONNECT_BLOCK_FREQUENCY = "AD_DISCONNECT_BLOCK_FREQUENCY";
    public static final String AD_DISCONNECT_BLOCK_SHOW_COUNT = "AD_DISCONNECT_BLOCK_SHOW_COUNT";
    public static final String AD_DISCONNECT_BLOCK_CALL_COUNT = "AD_DISCONNECT_BLOCK_CALL_COUNT";
    public static final String AD_DELAY = "AD_DELAY";

    public static final String AD_DISCONNECT_BLOCK_ENABLED_PROVIDER1 = "AD_DISCONNECT_BLOCK_ENABLED_PROVIDER1";
    public static final String AD_DISCONNECT_BLOCK_ENABLED_PROVIDER2 = "AD_DISCONNECT_BLOCK_ENABLED_PROVIDER2";
    public static final String AD_DISCONNECT_BLOCK_ENABLED_PROVIDER3 = "AD_DISCONNECT_BLOCK_ENABLED_PROVIDER3";
    public static final String AD_DISCONNECT_BLOCK_FREQUENCY_PROVIDER1 = "AD_DISCONNECT_BLOCK_FREQUENCY_PROVIDER1";
    public static final String AD_DISCONNECT_BLOCK_FREQUENCY_PROVIDER2 = "AD_DISCONNECT_BLOCK_FREQUENCY_PROVIDER2";
    public static final String AD_DISCONNECT_BLOCK_FREQUENCY_PROVIDER3 = "AD_DISCONNECT_BLOCK_FREQUENCY_PROVIDER3";

    /**
     * Three click-count settings, each stored under its own key.
     */
    public static final String AD_INTERVAL_COUNT_CLICK = "AD_INTERVAL_COUNT_CLICK";
    public static final String AD_AFTER_COUNT_CLICK = "AD_AFTER_COUNT_CLICK";
    public static final String AD_CURRENT_COUNT_CLICK = "AD_CURRENT_COUNT_CLICK";

    /**
     * A plain int 10 with no unit attached; its meaning comes from the code that applies it.
     */
    public static final int SERVER_CONNECTION_TIMEOUT = 10;

    /**
     * Ad Block Server version
     */
    public static final String AD_BLOCK_SERVER_VERSION = "AD_BLOCK_SERVER_VERSION";

    /**
     * An upper bound of 30 on login length. Whether 30 itself is allowed depends on the comparison
     * that uses it.
     */
    public static final int LOGIN_MAX_LENTH = 30;

    /**
     * This value is a prefix of the application id "com.fenvotor.proxyvpn".
     */
    public static final String COM_UNLOCKMEVPN = "com.fenvotor";

    /**
     * Region codes 100 and 0. REGION_BLUE shares zero with LEVEL_FREE, DISCONNECTED and
     * INSERT_PURCHASE.
     */
    public static final int REGION_GRAY = 100;
    public static final int REGION_BLUE = 0;

    /**
     * Purchase step codes, 0 and 1.
     */
    public static final int INSERT_PURCHASE = 0;
    public static final int SEND_PURCHASE = 1;

    /**
     * 1024 is an int code; USER_POLICY_IAGREE below is a separate string key.
     */
    public static final int USER_POLICY_REQUEST = 1024;
    public static final String USER_POLICY_IAGREE = "USER_POLICY_IAGREE";

    /**
     * A status value compared as lowercase text, not a key. LOCATION_RESULT_CODE is an unrelated
     * int.
     */
    public static final String LOCATION_STATUS_FAILURE = "failure";
    public static final int LOCATION_RESULT_CODE = 1;
}
