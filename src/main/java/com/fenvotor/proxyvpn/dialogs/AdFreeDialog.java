/*
 * Two-button dialog with no title. Each button dismisses the dialog first and then, if a listener
 * is set, calls onNO or onOK.
 */
package com.fenvotor.proxyvpn.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fenvotor.proxyvpn.R;

/**
 * Offers two ad-free hours for watching a video.
 */
public class AdFreeDialog extends DialogFragment {

    public interface OnUserAnswerListener {
        void onNO();

        void onOK();
    }

    /**
     * When null, both buttons only dismiss the dialog.
     */
    private OnUserAnswerListener listener = null;

    public static AdFreeDialog newInstance() {
        return new AdFreeDialog();
    }

    public void setListener(OnUserAnswerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_ad_free, container, false);
        // The no-title feature must be requested before the dialog gets its content, which
        // DialogFragment sets after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        v.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before the listener runs, so the listener sees the dialog already
                // closing.
                dismiss();
                if (listener != null) {
                    listener.onNO();
                }
            }
        });
        v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onOK();
                }
            }
        });
        return v;
    }
}
