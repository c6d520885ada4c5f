/*
 * Shows a settings dialog that edits one long value of bit flags and hands the result back when
 * the dialog's view is torn down. newInstance stores the starting flags in the fragment arguments,
 * and onCreate reads them back into the flags field. onCreateView sets each switch from one bit,
 * then attaches this class as the listener for all five switches. onCheckedChanged sets or clears
 * the matching bit, and onDestroyView passes the final value to the listener, if one was set.
 */
package com.fenvotor.proxyvpn.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvotor.proxyvpn.BuildConfig;
import com.fenvotor.proxyvpn.R;

public class Settings extends DialogFragment implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "com.fenvotor.proxyvpn.dialogs.settings";

    /**
     * Each flag is a distinct power of two, so flags combine with |; for example start-on-boot
     * plus mobile networks gives 0x11.
     */
    public static long FLAG_START_ON_BOOT = 0x01;
    public static long FLAG_TURN_OFF_WHILE_SLEEP = 0x02;
    public static long FLAG_AUTO_OFF_NOTIFICATIONS = 0x04;
    public static long FLAG_UNSECURED_WI_FI = 0x08;
    public static long FLAG_MOBILE_NETWORKS = 0x10;

    /**
     * Bundle key shared by newInstance, which writes the flags, and onCreate, which reads them.
     */
    private static final String KEY_FLAGS = "com.fenvotor.proxyvpn.dialogs.settings.flags";

    /**
     * The flags travel in the arguments bundle rather than a field, so they are still there when
     * the system re-creates the fragment. The listener is not stored there and must be set again
     * on a re-created fragment.
     */
    public static Settings newInstance(long flags) {
        Settings frg = new Settings();

        Bundle args = new Bundle();
        args.putLong(KEY_FLAGS, flags);

        frg.setArguments(args);

        return frg;
    }

    public interface OnSettingsListener {
        void onSettingsDone(long flags);
    }

    /**
     * Receives the edited flags from onDestroyView; while it is null, edits are not reported
     * anywhere.
     */
    private OnSettingsListener onSettingsListener = null;

    public void setOnSettingsListener(OnSettingsListener onSettingsListener) {
        this.onSettingsListener = onSettingsListener;
    }

    /**
     * Working copy of the flags: 0 when there are no arguments, then changed in place by
     * onCheckedChanged.
     */
    private long flags = 0;

    private Switch swcStartOnBoot = null;
    private Switch swcTurnOffVPN = null;
    private Switch swcAutoOn = null;
    private Switch swcUnsecuredWiFi = null;
    private Switch swcMobileNetworks = null;

    public Settings() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            flags = getArguments().getLong(KEY_FLAGS, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_settings, container, false);
        // Window features must be requested before the dialog's content is added, so this runs
        // here, before the view returned below is installed.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        TextView tvVersion = (TextView) v.findViewById(R.id.codeVersion);
        if (tvVersion != null) {
            // For example, version name "1.2" and version code 7 display as "v:1.2.7".
            tvVersion.setText("v:" + BuildConfig.VERSION_NAME + "." + BuildConfig.VERSION_CODE);
        }

        swcStartOnBoot = (Switch) v.findViewById(R.id.swcStartOnBoot);
        // Initial states are set before the listeners are attached further down, so restoring them
        // does not pass through onCheckedChanged.
        swcStartOnBoot.setChecked((flags & FLAG_START_ON_BOOT) != 0);

        swcTurnOffVPN = (Switch) v.findViewById(R.id.swcTurnOffVPN);
        swcTurnOffVPN.setChecked((flags & FLAG_TURN_OFF_WHILE_SLEEP) != 0);

        // This switch is on while the "auto off" flag is cleared
        swcAutoOn = (Switch) v.findViewById(R.id.swcAutoOn);
        swcAutoOn.setChecked((flags & FLAG_AUTO_OFF_NOTIFICATIONS) == 0);

        swcUnsecuredWiFi = (Switch) v.findViewById(R.id.swcUnsecuredWiFi);
        swcUnsecuredWiFi.setChecked((flags & FLAG_UNSECURED_WI_FI) != 0);

        swcMobileNetworks = (Switch) v.findViewById(R.id.swcMobileNetworks);
        swcMobileNetworks.setChecked((flags & FLAG_MOBILE_NETWORKS) != 0);

        swcStartOnBoot.setOnCheckedChangeListener(this);
        swcTurnOffVPN.setOnCheckedChangeListener(this);
        swcAutoOn.setOnCheckedChangeListener(this);
        swcUnsecuredWiFi.setOnCheckedChangeListener(this);
        swcMobileNetworks.setOnCheckedChangeListener(this);

        v.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            // Sizes the dialog to 95% of the display in each direction, so 1080x1920 pixels gives
            // 1026x1824.
            window.setLayout((int) (outMetrics.widthPixels * 0.95f), (int) (outMetrics.heightPixels * 0.95f));
            window.setGravity(Gravity.CENTER);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Runs whenever the view is destroyed, which covers the back button's dismiss() and any
        // other dismissal, so the listener always sees the latest flags.
        if (onSettingsListener != null) {
            onSettingsListener.onSettingsDone(flags);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stays 0 for an unknown view id, and both flags |= 0 and flags &= ~0 then leave flags
        // unchanged.
        long flag = 0;
        switch (buttonView.getId()) {
            case R.id.swcStartOnBoot:
                flag = FLAG_START_ON_BOOT;
                break;
            case R.id.swcTurnOffVPN:
                flag = FLAG_TURN_OFF_WHILE_SLEEP;
                break;
            case R.id.swcAutoOn:
                // Inverted bit: unchecking the switch sets the flag. The early return skips the
                // shared update below, which would otherwise apply the opposite sense.
                if (!isChecked) {
                    flags |= FLAG_AUTO_OFF_NOTIFICATIONS;
                } else {
                    flags &= ~FLAG_AUTO_OFF_NOTIFICATIONS;
                }
                return;
            case R.id.swcUnsecuredWiFi:
                flag = FLAG_UNSECURED_WI_FI;
                break;
            case R.id.swcMobileNetworks:
                flag = FLAG_MOBILE_NETWORKS;
                break;
        }

        // For example, with flags 0x03, unchecking the turn-off switch clears 0x02 and leaves
        // 0x01.
        if (isChecked) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
    }
}
