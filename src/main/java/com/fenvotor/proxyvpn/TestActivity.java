/*
 * Shows a test layout whose close button finishes the activity and returns result code 1234567 to
 * its caller.
 */
package com.fenvotor.proxyvpn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        ((Button) findViewById(R.id.testCloseBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives it.
                setResult(1234567);
                finish();
            }
        });
    }

}
