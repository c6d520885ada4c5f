/*
 * Disconnect confirmation with no title. onCreateView has AdUtils put the disconnect banner into
 * fl_disconnect_banner, and each button dismisses the dialog and then calls onCancel or
 * onDisconnect on the listener, if one is set. onDestroyView empties that frame and calls
 * resetDisconnectFrame.
 */
package com.fenvotor.proxyvpn.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.fenvotor.proxyvpn.R;
import com.fenvotor.proxyvpn.utils.ad.AdUtils;

/**
 * Asks before disconnecting, with the disconnect banner inside.
 */
public class AscUserDisconnect extends DialogFragment {

    public interface OnUserAnswerListener {
        void onCancel();

        void onDisconnect();
    }

    /**
     * When null, both buttons only dismiss the dialog.
     */
    private OnUserAnswerListener listener = null;

    public static AscUserDisconnect newInstance() {
        return new AscUserDisconnect();
    }

    public void setListener(OnUserAnswerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_asc_user_disconnect, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The banner goes into this dialog's own frame, which onDestroyView clears again.
        AdUtils.getInstance().showDisconnectBanner((FrameLayout) v.findViewById(R.id.fl_disconnect_banner));
        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        v.findViewById(R.id.btn_disconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onDisconnect();
                }
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        ((FrameLayout) getView().findViewById(R.id.fl_disconnect_banner)).removeAllViews();
        AdUtils.getInstance().resetDisconnectFrame();
        super.onDestroyView();
    }
}
