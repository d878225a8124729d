/*
 * Entry screen after the splash. Its one button opens MainActivity.
 */
package epic.app.cleaner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import epic.app.cleaner.R;

/**
 * Shown after the splash screen; a tap on its button opens the hub.
 */
public class TapToStartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tap_to_start);
        findViewById(R.id.bt_tap_to_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TapToStartActivity.this, MainActivity.class));
                // Finishing removes this screen from the back stack, so Back from the hub does not
                // return here.
                finish();
            }
        });
    }
}
