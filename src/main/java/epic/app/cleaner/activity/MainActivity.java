/*
 * Opens each of the app's screens from one button on the hub layout. onCreate gives every button
 * id the same listener, and onClick maps the id to the screen it starts. The two duplicate entries
 * open DuplicateActivity with different flag extras.
 */
package epic.app.cleaner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import epic.app.cleaner.R;

/**
 * The hub: one entry for each screen of the app.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Every id here must exist in activity_main, or findViewById returns null and
        // setOnClickListener throws. Each id also needs a case below, or its button does nothing.
        int[] entries = {R.id.main_phone_boost, R.id.main_junk_clean, R.id.main_battery, R.id.main_charge_boost,
                R.id.main_optimize, R.id.main_duplicate_photos, R.id.main_duplicate_videos};
        for (int id : entries) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_phone_boost:
                startActivity(new Intent(this, PhoneBoostActivity.class));
                break;
            case R.id.main_junk_clean:
                startActivity(new Intent(this, CleanUpStartActivity.class));
                break;
            case R.id.main_battery:
                startActivity(new Intent(this, MainActivity_Battery.class));
                break;
            case R.id.main_charge_boost:
                startActivity(new Intent(this, ChargeOptimizeActivity.class));
                break;
            case R.id.main_optimize:
                startActivity(new Intent(this, optimized.class));
                break;
            // flag 0 looks for duplicate photos, flag 1 for duplicate videos.
            case R.id.main_duplicate_photos:
                startActivity(new Intent(this, DuplicateActivity.class).putExtra("flag", 0));
                break;
            case R.id.main_duplicate_videos:
                startActivity(new Intent(this, DuplicateActivity.class).putExtra("flag", 1));
                break;
        }
    }
}
