/*
 * Drives the main screen shown after sign-in: it shows whether the VPN tunnel is up, the real
 * location and IP, ad banners, and a horizontal list of server countries the user can tap to
 * connect. Lifecycle callbacks build the views (initViews, then initListeners) and refresh the
 * connection state and ads on every resume. Server lists arrive through fillCountryList, which
 * groups servers by country and picks the selected country from preferences or at random. The
 * fDelayed flag holds list updates back while the fragment is paused. Connect and disconnect go
 * through ad or confirmation steps before AppLevel is asked to act, and the shared Preferences
 * store keeps the chosen country code between runs.
 */
package com.fenvotor.proxyvpn.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallezo.core.views.RalleZoViewsUtils;
import com.rallezo.tool.core.Preferences;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvotor.proxyvpn.AppLevel;
import com.fenvotor.proxyvpn.Launcher;
import com.fenvotor.proxyvpn.Logic;
import com.fenvotor.proxyvpn.R;
import com.fenvotor.proxyvpn.adapters.CountriesListAdapter;
import com.fenvotor.proxyvpn.dialogs.AdFreeDialog;
import com.fenvotor.proxyvpn.dialogs.AscUserDisconnect;
import com.fenvotor.proxyvpn.fragments.base.BaseApplicationFragment;
import com.fenvotor.proxyvpn.models.Country;
import com.fenvotor.proxyvpn.models.ServerModel;
import com.fenvotor.proxyvpn.services.AppResultReceiver;
import com.fenvotor.proxyvpn.utils.ApplicationHolder;
import com.fenvotor.proxyvpn.utils.CountryHelper;
import com.fenvotor.proxyvpn.utils.Utils;
import com.fenvotor.proxyvpn.utils.ad.AdUtils;
import com.vpn.api.models.responses.ServerResponse;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PostAuthorizationFragment extends BaseApplicationFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, AppResultReceiver.Receiver,
        CountriesListAdapter.OnCountriesListAdapterListener {
    /**
     * Fragment tag built from the lower-cased simple class name after a fixed prefix.
     */
    public final static String TAG = ".fragment." + PostAuthorizationFragment.class.getSimpleName()
            .toLowerCase();

    public ImageView ivMap = null;
    public ImageView ivCountry = null;
    public TextView timeOut = null;
    public TextView location;
    public TextView ipAdress;
    public TextView corpEmail;
    public Button connectTo;
    public TextView userEmail;
    public TextView serverName;
    public TextView statusTitle;
    public TextView avatarTitle;
    public View pbConnection = null;
    public AdView adView;
    public AppLevel appLevel;
    /**
     * Set to true by tryConnect before the ad step runs; nothing in this class resets it.
     */
    public boolean mConnecting = false;
    boolean serversDownloaded = false;
    Logic logic;
    protected ProgressDialog progressDialog;
    private LinearLayout buttonsLayout;
    private RecyclerView rvCountries = null;
    private AppResultReceiver receiver;
    private Preferences preferences;
    private List<ServerModel> serverList = null;
    /**
     * True while the fragment is not in the resumed state, including before the first resume.
     * While it is true, fillCountryList only stores the list, and onResume builds it later.
     */
    private boolean fDelayed = true;
    RecyclerViewDisabler mDisabler = null;
    /**
     * Read by the touch listener added in fillCountryList; true makes the country list swallow all
     * touches. Changed only through setEnableCountryList.
     */
    boolean contryListDisabler = false;

    private Country selectedCountry = null;

    public PostAuthorizationFragment() {

    }

    public Country getSelectedCountry() {
        return selectedCountry;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads are rechecked on each resume, so an ad-free period that ended while the screen was
        // away takes effect here.
        checkAds();

        // The UI is marked connected only when the OpenVPN service is running and a tunnel
        // interface is also up. If the service runs without a tunnel, the status text is left as
        // it was. If the service is not running, the screen shows the unprotected status.
        if (Utils.isServiceRunning(OpenVPNService.class.getName(), ApplicationHolder
                .getInstance
                        ().getApplication())) {

            if (isVPNRunning()) {
                logic.setConnected(getActivity(), connectTo);
                ((Launcher) getActivity()).setStatusText(R.string.etwas_status_data_is_protected);
                pbConnection.setVisibility(View.GONE);

                Log.d("VPN_STATUS_DETAILS", "from onResume 2");
                switchToCountry();
            }

        } else {
            ((Launcher) getActivity()).setStatusText(R.string.etwas_status_data_is_not_protected);
            pbConnection.setVisibility(View.GONE);
        }


        // Clearing fDelayed before filling lets fillCountryList do its real work, using the list
        // it stored while the fragment was paused.
        if (fDelayed){
            fDelayed = false;
            if (serverList != null && serverList.size() > 0) {
                fillCountryList(serverList);
            }
        }

        // Debug output of the stored ad counters; reading them has no side effects here.
        Log.e( "ads CURRENT_COUNT:", " " + preferences.getInt(
                "AD_CURRENT_COUNT_CLICK" ) );
        Log.e( "ads DELAY:", " " + preferences.getInt(
                "AD_DELAY" ) );
        Log.e( "ads AFTER_COUNT_CLICK:", " " + preferences.getInt(
                "AD_AFTER_COUNT_CLICK" ) );
        Log.e( "ads INTERVAL_COUNT:", " " + preferences.getInt(
                "AD_INTERVAL_COUNT_CLICK" ) );
    }


    /**
     * Does nothing while the two-hour ad-free period is active. Otherwise it offers a rewarded ad
     * and logs the answer to analytics.
     */
    public void adFreeAction() {
        // проверка 2 часового лимита и при необходимости показ диалога
        if (!AdUtils.getInstance().check2HourAdFree()) {
            FirebaseAnalytics.getInstance(getActivity()).logEvent("ad_free_show_dialog", null);
            // диалоговое окноб со спросом о просмотре рекламы
            AdFreeDialog dialog = AdFreeDialog.newInstance();
            dialog.show(getActivity().getFragmentManager(), "AdFreeDialog");
            // The listener is attached after show(); the dialog can only call it once the user
            // answers.
            dialog.setListener(new AdFreeDialog.OnUserAnswerListener() {
                @Override
                public void onNO() {
                    Bundle bundle = new Bundle();
                    bundle.putString("ad_dialog", "NO");
                    FirebaseAnalytics.getInstance(getActivity()).logEvent(
                            "ad_free_button_pressed", bundle);
                }

                @Override
                public void onOK() {
                    AdUtils.getInstance().showReward();

                    Bundle bundle = new Bundle();
                    bundle.putString("ad_dialog", "OK");
                    FirebaseAnalytics.getInstance(getActivity()).logEvent(
                            "ad_free_button_pressed", bundle);

                }
            });
        }
    }

    /**
     * Two states: if the 24-hour ad-free period is not active, the header shows the ad-free offer,
     * the banner is shown, and the connect interstitial is preloaded. If the period is active, the
     * offer is hidden and the banner is made invisible but keeps its layout space.
     */
    private void checkAds() {
        if (!AdUtils.getInstance().check24HourAdFree()) {
            Launcher activity = ((Launcher) getActivity());
            if (activity != null) {
                activity.headerView.showAdFree(true);
                adView.setVisibility(View.VISIBLE);
                AdUtils.getInstance().loadConnectInterstitial();
                if (adView != null) {
                    AdUtils.getInstance().showAd(adView);
                }
            }
        } else {
            Launcher activity = ((Launcher) getActivity());
            if (activity != null) {
                activity.headerView.showAdFree(false);
                adView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Lists the names of all network interfaces that are up and reports a VPN when one is named
     * tun0 or ppp0. Any exception while listing leaves the list empty, so the result is then
     * false.
     */
    private boolean isVPNRunning() {
        List<String> niList = new ArrayList<>();
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface
                    .getNetworkInterfaces())) {
                if (intf.isUp())
                    niList.add(intf.getName());
            }
        } catch (Exception e) {

        }

        return niList.contains("tun0") || niList.contains("ppp0");
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until the next onResume, server lists passed to fillCountryList are only
        // stored.
        fDelayed = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so serverList, selectedCountry and the
        // other fields carry over while the views are rebuilt.
        setRetainInstance(true);

        // The same preference file name, Launcher's simple name, is used again in
        // workWithResponse, so both write to the same store.
        preferences = new Preferences(getActivity(), Launcher.class.getSimpleName());
        logic = new Logic();
        // AppLevel gets this fragment so that it can call back into it.
        appLevel = new AppLevel(getActivity(), this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateData();
    }

    // Обновляем данные
    private void updateData() {
        // Called from onActivityCreated, after initViews has assigned these TextViews.
        updateLocationViews(location, ipAdress, statusTitle);
        ((Launcher) getActivity()).headerViewsEnable();
    }

    @Override
    protected void initListeners(View view) {
        // Runs after initViews has found the views; connectTo and corpEmail must already be
        // assigned.
        setListeners();
        ((CompoundButton) view.findViewById(R.id.btn_deep_hide)).setOnCheckedChangeListener(this);
    }

    private void setListeners() {
        connectTo.setOnClickListener(this); // Подключение/Отключение
        corpEmail.setOnClickListener(this); // Email для корпоративных клиентов
    }

    @Override
    protected void initViews(View view) {

        ((Launcher) getActivity()).headerViewsEnable();

        // Must run before setupContent, which writes to avatarTitle, location and connectTo.
        findViewsByIds(view);

        setupContent(); // Заполняем данными
        // When a server name is stored, the label shows the stored COUNTRY and CITY values joined
        // with no separator.
        if (!preferences.getString("serverName").isEmpty()) {
            logic.setServerName(serverName, preferences.getString("COUNTRY") + preferences
                    .getString("CITY"));
        }

    }

    /**
     * Fades the flag of the stored country in or out, but only when a country code is stored;
     * otherwise it does nothing. The view is made visible first so that a fade-out can be seen,
     * and it becomes INVISIBLE at the end when hiding. The bitmap is only reloaded when showing.
     */
    public void showCountry(final ImageView imageView, final boolean show) {

        int mShortAnimationDuration = getResources().getInteger(android.R
                        .integer.config_shortAnimTime);
        if (preferences != null && preferences.getString("com.rallezo.tool.core.country", null) != null) {
            if (show) {
                imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                        CountryHelper.getInstance().getCountry(preferences.getString
                        ("com.rallezo.tool.core.country", "--"))));
            }
            imageView.setVisibility(View.VISIBLE);

            imageView.animate()
                    .setDuration(mShortAnimationDuration)
                    .alpha(show ? 1.0f : 0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            imageView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                        }
                    });
        }
    }

    /**
     * Swaps the flag with a fade: a short fade-out, then the bitmap is replaced with the stored
     * country's flag, then a longer fade-in.
     */
    public void switchCountry() {

        int mShortAnimationDuration = getResources().getInteger(android.R
                .integer.config_shortAnimTime);
        final int mLongAnimationDuration = getResources().getInteger(android.R
                .integer.config_longAnimTime);
        ivCountry.animate()
                .setDuration(mShortAnimationDuration)
                .alpha(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ivCountry.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                CountryHelper.getInstance().getCountry(preferences.getString
                                        ("com.rallezo.tool.core.country", "--"))));
                        ivCountry.animate()
                                .setDuration(mLongAnimationDuration)
                                .alpha(1f)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                    }
                                });
                    }
                });

    }

    /**
     * Cross-fades from the country flag to the map. The flag is hidden at once and the map is
     * shown before its alpha animation, so the views end up with the final visibility even if the
     * animations are skipped.
     */
    public void switchToMap() {

        int mLongAnimationDuration = getResources().getInteger(android.R
                .integer.config_longAnimTime);
        ivCountry.setVisibility(View.INVISIBLE);
        ivCountry.animate()
                .setDuration(mLongAnimationDuration)
                .alpha(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ivCountry.setVisibility(View.INVISIBLE);

                    }
                });
        ivMap.setVisibility(View.VISIBLE);
        ivMap.animate()
                .setDuration(mLongAnimationDuration)
                .alpha(1f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ivMap.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Reverse of switchToMap, with the flag reloaded from the stored country code first. It also
     * refreshes the Launcher's views and re-enables touches on the country list, which is the step
     * that allows country changes after a connection.
     */
    public void switchToCountry() {

        int mLongAnimationDuration = getResources().getInteger(android.R
                .integer.config_longAnimTime);
        ivCountry.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                CountryHelper.getInstance().getCountry(preferences.getString
                        ("com.rallezo.tool.core.country", "--"))));
        ivMap.setVisibility(View.INVISIBLE);
        ivMap.animate()
                .setDuration(mLongAnimationDuration)
                .alpha(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ivMap.setVisibility(View.INVISIBLE);

                    }
                });
        ivCountry.setVisibility(View.VISIBLE);
        ivCountry.animate()
                .setDuration(mLongAnimationDuration)
                .alpha(1f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ivCountry.setVisibility(View.VISIBLE);
                    }
                });
        ((Launcher) getActivity()).updateViews();
        setEnableCountryList(true);
    }

    private void findViewsByIds(View view) {
        location = (TextView) view.findViewById(R.id.tv_location);
        ipAdress = (TextView) view.findViewById(R.id.tv_ip);
        corpEmail = (TextView) view.findViewById(R.id.corp_email);
        connectTo = (Button) view.findViewById(R.id.btn_conn_to);
        userEmail = (TextView) view.findViewById(R.id.user_email_textview);
        statusTitle = (TextView) view.findViewById(R.id.tvProtection); // статус защиты
        ivMap = (ImageView) view.findViewById(R.id.ivMap);
        ivCountry = (ImageView) view.findViewById(R.id.ivCountry);
        pbConnection = view.findViewById(R.id.pbConnection);
        timeOut = (TextView) view.findViewById(R.id.tv_timeout);

        // Only font styling follows; the views it touches were found above or are looked up again
        // by id.
        RalleZoViewsUtils.setCustomFont(getActivity(), timeOut, "fonts/OpenSans-Regular.ttf");
        RalleZoViewsUtils.setCustomFont(getActivity(), (TextView) view.findViewById(R.id
                 .textView8), "fonts/OpenSans-Regular.ttf");
        RalleZoViewsUtils.setCustomFont(getActivity(), (TextView) view.findViewById(R.id.textView10),
                "fonts/OpenSans-Regular.ttf");
        RalleZoViewsUtils.setCustomFont(getActivity(), location, "fonts/OpenSans-Regular.ttf");
        RalleZoViewsUtils.setCustomFont(getActivity(), ipAdress, "fonts/OpenSans-Regular.ttf");
        RalleZoViewsUtils.setCustomFont(getActivity(), statusTitle, "fonts/OpenSans-Light.ttf");
        RalleZoViewsUtils.setCustomFont(getActivity(), connectTo, "fonts/OpenSans-Regular.ttf");

        adView = (AdView) view.findViewById(R.id.adview_banner);
        // The banner starts visible and loads an ad here; checkAds on resume may hide it again.
        adView.setVisibility(View.VISIBLE);

        AdUtils.getInstance().showAd(adView);
        buttonsLayout = (LinearLayout) view.findViewById(R.id.buttonsLayout);
        serverName = (TextView) view.findViewById(R.id.tv_server_name);
        // avatarTitle is the same textView8 view that was styled above.
        avatarTitle = (TextView) view.findViewById(R.id.textView8);

    }

    @Override
    protected void initContent() {
        super.initContent();
    }

    private void setupContent() {
        // Отображаем в UI состояние соединения
        if (Utils.isServiceRunning(OpenVPNService.class.getName(), getActivity())) {
            if (((Launcher) getActivity()).getmService() != null && ((Launcher) getActivity()).getmService()
                    .mStarting) {

                logic.setConnected(getActivity(), connectTo);

            } else {
                if (VpnStatus.lastState != null && VpnStatus.lastState != VpnStatus
                        .ConnectionStatus.LEVEL_NOTCONNECTED) {
                    Log.e("lastState", VpnStatus.lastState.toString());
                    logic.setConnected(getActivity(), connectTo);
                    avatarTitle.setText(R.string.avatar_title);

                }
            }

        }

        updateLocationViews(location, ipAdress, statusTitle);
        // A Handler created here is bound to the thread running initViews, so onReceiveResult is
        // delivered on that thread.
        receiver = new AppResultReceiver(new Handler());
        receiver.setReceiver(this);

    }

    public void fillCountryList(List<ServerModel> serverList) {
        // A null or empty argument falls back to the Launcher's list. The result is always stored,
        // so a refill after resume can use it.
        if (serverList==null || serverList.size() == 0){
            serverList = ((Launcher) getActivity()).getServerList();
        }

        this.serverList = serverList;
        // обновление дынных только на открытом фрагменте
        if (! fDelayed) {


            List<Country> countries = new ArrayList<Country>();

            String storedCountry = preferences.getString("com.rallezo.tool.core.country", null);
            // хранение индекса обхекта страны по кодиу страны из сохраненных ранее настроек
            // изначально берем первы в списке, потом если найдем сохраненный, то это его индекс
            int selectedIndex = 0;
            // A country of an earlier list counts only when the stored code is found again.
            selectedCountry = null;
            // Maps each country code to its index in countries, so the list keeps the order in
            // which codes first appear. Example: servers with codes de, us, de give two countries,
            // de (with two servers) at index 0 and us at 1.
            Map<String, Integer> mapCountries = new HashMap<>();
            for (ServerModel serverModel : serverList) {

                // The country code is the two characters at indexes 3 and 4 of the DNS value. A
                // value shorter than five characters throws StringIndexOutOfBoundsException.
                String countryCode = serverModel.getDns().substring(3, 5);

                if (!mapCountries.containsKey(countryCode)) {
                    Country country = new Country(BitmapFactory.decodeResource(getResources(),
                            CountryHelper.getInstance().getFlag(countryCode))
                            , serverModel);
                    countries.add(country);


                    mapCountries.put(countryCode, countries.size() - 1);
                    if (storedCountry != null && storedCountry.equals(countryCode)) {
                        selectedIndex = countries.size() - 1;
                        countries.get(selectedIndex).setSelected(true);
                        selectedCountry = country;
                    }
                } else {

                    // A later server with an already-seen code is added to that country instead of
                    // creating a new list item.
                    countries.get(mapCountries.get(countryCode))
                            .addServerModel(serverModel);
                }
            }
            View currentView = getView();
            // Without a view, the list is not rebuilt and rvCountries keeps whatever it held
            // before.
            if (currentView != null) {
                // адаптер создает список представлений по заданному списку
                // на всякий случай проверка, чтобы гарантировать наличие вьюхи
                CountriesListAdapter adapter = new CountriesListAdapter(countries, this,
                        getActivity());

                rvCountries = (RecyclerView) currentView.findViewById(R.id.rvCountryList);
                // A freshly inflated RecyclerView has no adapter yet, so this is true on the first
                // fill of each view instance. It must be read before setAdapter.
                boolean firstFill = rvCountries.getAdapter() == null;
                rvCountries.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                rvCountries.setItemAnimator(new DefaultItemAnimator());
                rvCountries.setAdapter(adapter);

                rvCountries.getLayoutManager().scrollToPosition(selectedIndex - 1  );
                // The listener is added once per list view; refills keep it. It reads the
                // contryListDisabler flag.
                if (firstFill) rvCountries.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener(){
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                        if (contryListDisabler) return true;
                        return false;
                    }
                });
            }

            // The random pick also applies when the stored code is missing from this list.
            // setSelectedCountry then stores the new code and notifies the Launcher.
            if (selectedCountry == null && !countries.isEmpty()) {
                // не заданна страна, выбираем случайную; also when the stored one is not in this list
                Random rand = new Random();
                // The bound n + 1 equals countries.size(), so randomNum falls in 0..size-1.
                int n = countries.size() - 1;
                int randomNum = rand.nextInt(n + 1);
                selectedCountry = countries.get(randomNum);
                setSelectedCountry(selectedCountry);
            }
        }

    }



    @Override
    public void onClick(View v) {
        // Only the connect button and the corporate email link are routed here by setListeners;
        // other ids fall through the switch.
        switch (v.getId()) {
            case R.id.btn_conn_to:

                // logic.isChecked() decides the button's meaning. When it is false the tap starts
                // a connection; when it is true it asks for confirmation before disconnecting.
                if (!logic.isChecked()) {
                    tryConnect();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("button", "disconnect");
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("button_pressed", bundle);

                    // диалоговое окно отсоединения
                    AscUserDisconnect dialog = AscUserDisconnect.newInstance();
                    dialog.show(getActivity().getFragmentManager(), "AscUserDisconnect");
                    dialog.setListener(new AscUserDisconnect.OnUserAnswerListener() {
                        @Override
                        public void onCancel() {
                            Bundle bundle = new Bundle();
                            bundle.putString("button_dialog", "disconnect_cancel");
                            FirebaseAnalytics.getInstance(getActivity()).logEvent(
                                    "button_pressed", bundle);
                            checkAds();
                        }

                        @Override
                        public void onDisconnect() {
                            // The receiver is passed along so that results of the disconnect can
                            // come back to onReceiveResult.
                            appLevel.disconnectFromVPN(receiver);

                            Bundle bundle = new Bundle();
                            bundle.putString("button_dialog", "disconnect_ok");
                            FirebaseAnalytics.getInstance(getActivity()).logEvent(
                                    "button_pressed", bundle);
                            checkAds();
                        }
                    });
                }
                break;

            case R.id.corp_email: // по нажатию на Email запускаем письмо

                logic.sendEmail(getActivity());
                break;
        }
    }

    /**
     * The button shows the connecting state at once, but the actual connection starts only in
     * done(), after the connect ad block finishes. The connect time is stored in milliseconds
     * since the epoch.
     */
    private void tryConnect() {
        mConnecting = true;
        setConnecting();

        AdUtils.getInstance().showBlock(AdUtils.AbBlockPosition.CONNECT_BLOCK, new AdUtils.blockActionEndCallback() {
            @Override
            public void done() {
                // Подключаемся к выбранному серверу
                appLevel.connectToVPN(selectedCountry);

                // Saved as the time the user connected, written after connectToVPN is called.
                preferences.putLong("USER_CONNECT_TIME", Calendar.getInstance().getTimeInMillis());
                /**
                 * Log
                 */
                Bundle bundle = new Bundle();
                bundle.putString("button", "connect");
                Activity activity = getActivity();

                // The fragment may already be detached when the ad callback fires, so the activity
                // is checked before analytics.
                if (activity != null) {
                    FirebaseAnalytics.getInstance(activity).logEvent("button_pressed", bundle);
                }

                checkAds();

            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The Launcher is passed to Logic so the deep hide mode can act on the activity.
        Launcher launcher = (Launcher) getActivity();
        switch (buttonView.getId()) {
            case R.id.btn_deep_hide:
                // Переключаем deep hide режим
                logic.setDeepHideMode(isChecked, launcher);
                break;

            default:
                break;
        }
    }

    @Override
    public void onLocationUpdated() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_post_auth;
    }

    @Override
    protected int getHeaderIconsPolicy() {

        return 0;
    }

    /**
     * Copies the URLs and paths from a server response into preferences and sets
     * serversDownloaded. A null response changes nothing. The Preferences object is recreated with
     * the same file name before writing.
     */
    private void workWithResponse(ServerResponse serverResponse) {
        if (serverResponse != null) {

            preferences = new Preferences(getActivity(), Launcher.class.getSimpleName());
            preferences.putString("host", serverResponse.getHost());
            preferences.putString("pathUrl", serverResponse.getPath());
            preferences.putString("redirect", serverResponse.getRedirect());
            preferences.putString("URL_TASK", serverResponse.getUrlTask());
            preferences.putString("pathCheckingLogin", serverResponse.getPathCheckingLogin());
            preferences.putString("REGISTRATION_URL", serverResponse.getRegistrationUrl());
            serversDownloaded = true;
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Приемник, принимающая данные о реальном местоположении и IP клиента
     */
    public AppResultReceiver getReceiver() {
        return receiver;
    }

    public void setReceiver(AppResultReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Shows the real location and IP taken from the result bundle under fixed keys, whatever the
     * result code is. A missing key gives a null text.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        avatarTitle.setText(R.string.my_location_title);
        location.setText(resultData.getString("MY_REAL_LOCATION"));
        ipAdress.setText(resultData.getString("MY_REAL_IP"));
        resultData.getString("MY_REAL_COUNTRY");
        Log.d("", "");
    }

    public void setTimeout(int time) {
        // Pads to at least two digits: 7 becomes "07", while 123 stays "123".
        timeOut.setText(String.format("%02d", time));
    }

    public void setTimeout(String timeoutStr) {
        timeOut.setText(timeoutStr);
    }

    /**
     * Клик по стране
     *
     * @param view
     * @param country
     */
    @Override
    public void onCountriesListAdapterItemClick(View view, Country country) {
        // The tapped item is scrolled to the centre before the selection is stored.
        setCountryFlagToCenter(view);
        setSelectedCountry(country);


        // если не было соединения то подключаемся, иначе просто переключение
        if (!logic.isChecked()) {
            tryConnect();
        }

    }

    /**
     * устанавливаем выбранную страну путем передачи адаптеру сушности страны
     **/
    public void setSelectedCountry(Country currentCountry) {
        CountriesListAdapter adapter = (CountriesListAdapter) rvCountries.getAdapter();
        selectedCountry = currentCountry;
        adapter.setSelection(currentCountry);
        // прокидываем событие верхним компонентам
        ((Launcher) getActivity()).onSingleCountryClick(currentCountry.getServerModels());

        preferences.putString("com.rallezo.tool.core.country", currentCountry.getCountryCode());
        preferences.putBoolean("BOUGHT_PRIORITY_FIRST_LAUNCH", false);

    }


    /**
     * Touch filter for a RecyclerView. When disabled, onInterceptTouchEvent returns true, so
     * events go to the empty onTouchEvent and taps and scrolls are consumed.
     */
    class RecyclerViewDisabler implements RecyclerView.OnItemTouchListener {
        boolean isEnable = true;
        public RecyclerViewDisabler(boolean isEnable) {
            this.isEnable = isEnable;
        }

        public boolean isEnable() {
            return isEnable;
        }

        public void setEnable(boolean enable) {
            isEnable = enable;
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return !isEnable;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    // центрируем флаг по выбранной стране
    private void setCountryFlagToCenter(View view) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        Window window = getActivity().getWindow();
        // If the window is null, the metrics stay at their zero defaults, and the scroll becomes
        // the item's left edge plus half its width.
        if (window != null) getActivity().getWindowManager()
                .getDefaultDisplay().getMetrics(displaymetrics);
        rvCountries.scrollBy(view.getLeft() - (displaymetrics.widthPixels - view.getWidth()) / 2, 0);
    }

    /**
     * setConnected, setDisconnected and setConnecting pass the application context rather than the
     * activity, so they do not depend on the fragment being attached.
     */
    public void setConnected() {
        logic.setConnected(ApplicationHolder.getInstance().getApplication(), connectTo);
    }

    public void setDisconnected() {
        logic.setDisconnected(ApplicationHolder.getInstance().
                getApplication(), connectTo);
    }

    public void setConnecting() {
        logic.setConnecting(ApplicationHolder.getInstance().
                getApplication(), connectTo);
    }


    public void setEnableCountryList(boolean enable) {
        // The flag is only changed once the country list view has been found by fillCountryList;
        // before that the call has no effect.
        if (rvCountries != null) {

            contryListDisabler = !enable;
        }
    }
}
