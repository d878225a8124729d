/*
 * Shows the privacy policy layout and nothing else.
 */
package epic.app.cleaner.activity;

import android.app.Activity;
import android.os.Bundle;

import epic.app.cleaner.R;

/**
 * Shows the app's privacy policy text.
 */
public class Privacy_Policy_activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
