/*
 * Main activity. onCreate sets the layout, starts billing and AdUtils, builds the header and
 * drawer, loads the bundled server list and adds or reuses PostAuthorizationFragment, then fills
 * it. It then registers three hooks: a VpnStatus state listener, a local "enable_btn" receiver and
 * a binding to OpenVPNService. onDestroy undoes all three. VPN state changes are moved to the UI
 * thread and turned into fragment calls. Ad blocks come from the local database first and are
 * refreshed from Firebase when the remote version changes. The purchased flag in preferences
 * decides the elite mark and which servers are offered.
 */
package com.fenvotor.proxyvpn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvotor.proxyvpn.dialogs.Settings;
import com.fenvotor.proxyvpn.dialogs.SubscribePlansDialog;
import com.fenvotor.proxyvpn.dialogs.WriteToSupport;
import com.fenvotor.proxyvpn.fragments.PostAuthorizationFragment;
import com.fenvotor.proxyvpn.models.ListServersModel;
import com.fenvotor.proxyvpn.models.NavigationDrawerMenuItem;
import com.fenvotor.proxyvpn.models.ServerModel;
import com.fenvotor.proxyvpn.services.LocationService;
import com.fenvotor.proxyvpn.services.NotificationService;
import com.fenvotor.proxyvpn.utils.Utils;
import com.fenvotor.proxyvpn.utils.ad.AdBlockDBManager;
import com.fenvotor.proxyvpn.utils.ad.AdUtils;
import com.fenvotor.proxyvpn.utils.firebase.AdBlockModel;
import com.fenvotor.proxyvpn.utils.firebase.FireBaseManager;
import com.google.gson.Gson;
import com.rallezo.tool.core.Preferences;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.rallezo.in_app_billing.Purchase;
import ua.rallezo.in_app_billing.PurchaseInAppHelper;

/**
 * The start: joins the ads, the billing helper, the server list, the drawer and the main fragment,
 * and follows the VPN state.
 */
public class Launcher extends Activity implements Settings.OnSettingsListener,
        SubscribePlansDialog.OnPlanSelectedListener, VpnStatus.StateListener,
        AdBlockDBManager.ServersBlockAccessors {

    /**
     * Preference key for the Settings bit flags, which are read when the dialog opens and written
     * in onSettingsDone.
     */
    public static final String KEY_SETTINGS_FLAGS = "SETTINGS_FLAGS";

    /**
     * The header above the fragment: the drawer button, the elite mark and the ad-free button.
     */
    public class HeaderView {
        final Button menu;
        final Button adFree;
        final TextView elite;

        /**
         * findViewById only works after setContentView, so HeaderView is built in onCreate after
         * the layout is set.
         */
        HeaderView() {
            menu = (Button) findViewById(R.id.btn_menu);
            adFree = (Button) findViewById(R.id.btn_ad_free);
            elite = (TextView) findViewById(R.id.tv_elite);
        }

        /**
         * INVISIBLE rather than GONE keeps the button's space, so the header layout does not
         * shift.
         */
        public void showAdFree(boolean show) {
            adFree.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public HeaderView headerView;

    private Preferences preferences;
    private PostAuthorizationFragment fragment;
    private PurchaseInAppHelper purchaseHelper;
    /**
     * Empty until onCreate replaces it with the contents of servers.json.
     */
    private ArrayList<ServerModel> allServers = new ArrayList<>();
    /**
     * The port AppLevel puts into each new VpnProfile; it changes only through setCurrentPort.
     */
    private String currentPort = "1194";
    /**
     * Null until the binding completes, and again after the service disconnects, so callers of
     * getmService must check for null.
     */
    private OpenVPNService mService = null;
    private DrawerLayout drawer;

    private final BroadcastReceiver enableButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The tunnel did not come up in time: the button can be pressed again.
            fragment.mConnecting = false;
            fragment.setDisconnected();
        }
    };

    private final ServiceConnection vpnConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only the local binder exposes the service object; any other binder leaves mService
            // null.
            if (service instanceof OpenVPNService.LocalBinder) {
                mService = ((OpenVPNService.LocalBinder) service).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Same file name as AppLevel and BaseApplicationFragment, so all three share these values.
        preferences = new Preferences(this, Launcher.class.getSimpleName());

        purchaseHelper = new PurchaseInAppHelper(this, preferences);
        purchaseHelper.queryInventory();
        // AdUtils gets the activity and preferences before the fragment is created and before any
        // ad call.
        AdUtils.getInstance().initAdUtils(this, preferences);

        headerView = new HeaderView();
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        headerView.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.toggleDrawer(drawer);
            }
        });
        headerView.adFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.adFreeAction();
            }
        });
        if (isPurchased()) {
            headerView.elite.setVisibility(View.VISIBLE);
        }
        fillDrawerMenu();

        allServers = loadServerList();
        // When the activity is recreated, the framework restores the fragment under its tag;
        // reusing it avoids adding a second copy.
        fragment = (PostAuthorizationFragment) getFragmentManager().findFragmentByTag(PostAuthorizationFragment.TAG);
        if (fragment == null) {
            fragment = new PostAuthorizationFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, PostAuthorizationFragment.TAG).commit();
            // Runs the add right away, so the fragment is attached before fillCountryList is
            // called on it.
            getFragmentManager().executePendingTransactions();
        }
        // The list depends on the purchased flag, e.g. the free priority list until the flag is
        // set.
        fragment.fillCountryList(getServerList());

        VpnStatus.addStateListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(enableButtonReceiver, new IntentFilter("enable_btn"));
        // BIND_AUTO_CREATE creates the service if it is not running, so mService can be set even
        // before a connection starts.
        bindService(new Intent(this, OpenVPNService.class), vpnConnection, Context.BIND_AUTO_CREATE);
        loadAdBlocks();
    }

    /**
     * Once the fragment's views and receiver exist: the real location is looked up for them.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // savedInstanceState is null only on the first creation, so the location lookup is not
        // repeated after a rotation.
        if (savedInstanceState == null) {
            startService(new Intent(this, LocationService.class).putExtra(Constants.INTENT_TAG, Constants.UPDATE_MY_LOCATION)
                    .putExtra(Constants.RECEIVER_TAG, fragment.getReceiver()));
        }
    }

    @Override
    protected void onDestroy() {
        // Each registration made in onCreate is undone here, so the static VpnStatus does not keep
        // calling a destroyed activity.
        VpnStatus.removeStateListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(enableButtonReceiver);
        unbindService(vpnConnection);
        super.onDestroy();
    }

    private ArrayList<ServerModel> loadServerList() {
        // try-with-resources closes the reader on both paths.
        try (Reader reader = new InputStreamReader(getAssets().open("servers.json"), "UTF-8")) {
            return new Gson().fromJson(reader, ListServersModel.class).getItems();
        } catch (Exception e) {
            Log.e("Launcher", "servers.json", e);
            return new ArrayList<>();
        }
    }

    /**
     * The stored ad blocks go to AdUtils; the remote ones are fetched into the database when their
     * version differs from the stored one.
     */
    private void loadAdBlocks() {
        // This activity is passed as the accessor, so blocks read from the database arrive in
        // onBlocksFromDB.
        final AdBlockDBManager dbManager = new AdBlockDBManager(this, getLoaderManager(), this);
        dbManager.getBlocksFromDB();
        FireBaseManager.getInstance().checkBlocksVersion(new FireBaseManager.blocksVersionCallback() {
            @Override
            public void done(final Long version) {
                // The Long is unboxed for the comparison. With the default of -1, the first run
                // fetches unless the server reports -1; a null version means nothing is fetched.
                if (version == null || version == preferences.getLong(Constants.AD_BLOCK_SERVER_VERSION, -1)) {
                    return;
                }
                FireBaseManager.getInstance().checkBlocksInformationFromServer(new FireBaseManager.getAdBlocksCallback() {
                    @Override
                    public void done(List<AdBlockModel> blocks) {
                        dbManager.insertAddBlockData(blocks);
                        // The version is stored only after the blocks are inserted, so the next
                        // start compares against what is actually in the database.
                        preferences.putLong(Constants.AD_BLOCK_SERVER_VERSION, version);
                    }
                });
            }
        });
    }

    @Override
    public void onBlocksFromDB(List<AdBlockModel> blocks) {
        AdUtils.getInstance().setBlocks(blocks);
    }

    private void fillDrawerMenu() {
        // The order here fixes the positions onDrawerItemClick switches on: 0 settings, 1
        // subscribe, any other support.
        List<NavigationDrawerMenuItem> items = Arrays.asList(
                new NavigationDrawerMenuItem(android.R.drawable.ic_menu_preferences, getString(R.string.menu_settings)),
                new NavigationDrawerMenuItem(android.R.drawable.ic_menu_add, getString(R.string.menu_subscribe)),
                new NavigationDrawerMenuItem(android.R.drawable.ic_dialog_email, getString(R.string.menu_support)));
        LinearLayout menu = (LinearLayout) findViewById(R.id.drawer_menu);
        for (int i = 0; i < items.size(); i++) {
            // The anonymous listener needs a final copy of the loop index.
            final int position = i;
            TextView item = new TextView(this);
            item.setText(items.get(i).menuItem);
            item.setCompoundDrawablesWithIntrinsicBounds(items.get(i).icoId, 0, 0, 0);
            // setPadding takes pixels, so the spacing is not scaled by screen density.
            item.setPadding(24, 24, 24, 24);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDrawerItemClick(position);
                }
            });
            menu.addView(item);
        }
    }

    private void onDrawerItemClick(int position) {
        // Closes the drawer without animation before the dialog opens.
        drawer.closeDrawer(GravityCompat.START, false);
        switch (position) {
            case 0:
                // With no stored flags, 0 means no option is set.
                Settings settings = Settings.newInstance(preferences.getLong(KEY_SETTINGS_FLAGS, 0));
                settings.setOnSettingsListener(this);
                settings.show(getFragmentManager(), Settings.TAG);
                break;
            case 1:
                // The dialog starts with empty prices. The transaction is run at once so it is
                // added before updatePlansPrices gets the inventory.
                SubscribePlansDialog plans = SubscribePlansDialog.newInstance("", "", "", "");
                plans.setOnPlanSelectedListener(this);
                plans.show(getFragmentManager(), SubscribePlansDialog.TAG);
                getFragmentManager().executePendingTransactions();
                plans.updatePlansPrices(purchaseHelper.queryInventory());
                break;
            default:
                WriteToSupport writeToSupport = WriteToSupport.newInstance(this);
                writeToSupport.setOwnerActivity(this);
                writeToSupport.show();
                break;
        }
    }

    /**
     * Set by setEliteMark; false when nothing is stored.
     */
    private boolean isPurchased() {
        return preferences.getBoolean(PurchaseInAppHelper.KEY_PURCHASED, false);
    }

    public void headerViewsEnable() {
        headerView.menu.setEnabled(true);
        headerView.adFree.setEnabled(true);
    }

    public void setStatusText(int resId) {
        // statusTitle is null until the fragment's view exists, so early state changes are
        // dropped.
        if (fragment.statusTitle != null) {
            fragment.statusTitle.setText(resId);
        }
    }

    /**
     * The servers this user may use: free ones, or all bought ones once purchased.
     */
    public ArrayList<ServerModel> getServerList() {
        return Utils.getPriorityServerList(allServers, isPurchased()
                ? Utils.Constants.Priorities.BOUGHT_PRIORITY : Utils.Constants.Priorities.FREE_PRIORITY);
    }

    public void updateViews() {
        new Logic().updateViews(this, preferences, fragment.avatarTitle, fragment.location,
                fragment.ipAdress, fragment.statusTitle);
    }

    public OpenVPNService getmService() {
        return mService;
    }

    /**
     * A country chosen while connected: the tunnel moves to it.
     */
    public void onSingleCountryClick(List<ServerModel> servers) {
        // Acts only while connected and with a selected country. Otherwise nothing happens here,
        // and the new country is used the next time connectToVPN is called.
        if (VpnStatus.lastState == VpnStatus.ConnectionStatus.LEVEL_CONNECTED && fragment.getSelectedCountry() != null) {
            fragment.switchCountry();
            fragment.appLevel.connectToVPN(fragment.getSelectedCountry());
        }
    }

    public void setCurrentPort(String port) {
        currentPort = port;
    }

    public String getCurrentPort() {
        return currentPort;
    }

    public PurchaseInAppHelper getPurchaseHelper() {
        return purchaseHelper;
    }

    /**
     * Stores the flag, so later getServerList calls offer the bought servers and the next start
     * shows the mark at once.
     */
    public void setEliteMark() {
        headerView.elite.setVisibility(View.VISIBLE);
        preferences.putBoolean(PurchaseInAppHelper.KEY_PURCHASED, true);
    }

    @Override
    public void updateState(final VpnStatus.ConnectionStatus level) {
        // VpnStatus may call from another thread, so view changes are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // connectTo is null before the fragment's views exist, so the state is ignored
                // then.
                if (fragment.connectTo == null) {
                    return;
                }
                // Only connected and not-connected change the views; intermediate levels leave
                // them as they are.
                if (level == VpnStatus.ConnectionStatus.LEVEL_CONNECTED) {
                    fragment.mConnecting = false;
                    fragment.setConnected();
                    setStatusText(R.string.etwas_status_data_is_protected);
                    fragment.switchToCountry();
                } else if (level == VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED) {
                    fragment.setDisconnected();
                    setStatusText(R.string.etwas_status_data_is_not_protected);
                    fragment.switchToMap();
                }
            }
        });
    }

    @Override
    public void onSettingsDone(long flags) {
        preferences.putLong(KEY_SETTINGS_FLAGS, flags);
        // A clear auto-off bit starts notifications. For example, flags 0 send CMD_START, and any
        // value with the bit set broadcasts CMD_STOP.
        if ((flags & Settings.FLAG_AUTO_OFF_NOTIFICATIONS) == 0) {
            startService(new Intent(this, NotificationService.class)
                    .putExtra(NotificationService.KEY_COMMAND, NotificationService.CMD_START));
        } else {
            sendBroadcast(new Intent(NotificationService.INCOMING_BROADCAST_ACTION)
                    .putExtra(NotificationService.KEY_COMMAND, NotificationService.CMD_STOP));
        }
    }

    @Override
    public void onSelect(String planTitle) {
        Log.d("Launcher", "plan selected " + planTitle);
    }

    @Override
    public void onSubscribePurchased(Purchase purchase) {
        Log.d("Launcher", "purchased " + purchase.getSku());
        // Hides the ad-free button and refills the country list from getServerList, which reads
        // the purchased flag in preferences.
        headerView.showAdFree(false);
        AdUtils.getInstance().showAd(fragment.adView);
        fragment.fillCountryList(getServerList());
    }

    @Override
    public void SubscribePlansDialogDone() {
        Log.d("Launcher", "subscribe plans closed");
    }
}
