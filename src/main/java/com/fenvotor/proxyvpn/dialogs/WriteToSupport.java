/*
 * Builds a support email from the text a user types and hands it to an app picked from the system
 * chooser. The constructor sets up the layout, a listener that enables the send button only for
 * non-blank text, and a click handler that creates a send intent, opens the chooser and closes the
 * dialog.
 */
package com.fenvotor.proxyvpn.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvotor.proxyvpn.R;

public class WriteToSupport extends Dialog {
    public static final String TAG = "com.fenvotor.proxyvpn.dialogs.write_to_support";

    public static WriteToSupport newInstance(Context context) {
        return new WriteToSupport(context);
    }

    private EditText edtMessage = null;
    private Button btnSend = null;

    public WriteToSupport(Context context) {
        super(context);

        // Must come before setContentView, because window features cannot be requested after
        // content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_write_to_support);

        edtMessage = (EditText) findViewById(R.id.edtMessage);
        edtMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs only on an editor action such as the keyboard's action key, not on every
                // keystroke; whitespace-only text disables the button. btnSend is assigned below,
                // before any such action can occur.
                btnSend.setEnabled(!v.getText().toString().trim().isEmpty());

                // Returning false lets the default handling of the action continue.
                return false;
            }
        });

        btnSend = (Button) findViewById(R.id.btnAscDisconnect);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("plain/text");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                String subject_str = "Support";
                // The owner activity can be null, and in that case the subject stays as the fixed
                // "Support".
                if (getOwnerActivity() != null) {
                    subject_str = getOwnerActivity().getResources().getString(R.string.etwas_dialog_write_to_support_subject);
                }
                i.putExtra(Intent.EXTRA_SUBJECT, subject_str);
                i.putExtra(Intent.EXTRA_TEXT, edtMessage.getText().toString());

                // The chooser lets the user pick the sending app, and the dialog closes right
                // after it is launched.
                getContext().startActivity(Intent.createChooser(i, getContext().getResources().getString(R.string.etwas_sending_email)));

                dismiss();
            }
        });
    }
}
