/*
 * Shows a splash screen while the application object prepares an interstitial ad, then opens
 * TapToStartActivity. With a network connection it waits SPLASH_DISPLAY_LENGTH (6000 ms). If the
 * ad has loaded and Epic_const.isActive_adMob is set, it shows the ad first and starts the next
 * screen only once the ad is closed; otherwise it goes straight on. Offline, it waits 3000 ms and
 * then opens the next screen directly. isOnline chooses between the two paths, and isTablet is a
 * separate screen-size check.
 */
package epic.app.cleaner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;

import epic.app.cleaner.BoosterApplication;
import epic.app.cleaner.R;

public class SplashActivity extends Activity {

    private BoosterApplication admobApp;
    private Context mContext;
    private final int SPLASH_DISPLAY_LENGTH = 6000;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashactivity);
        this.mContext = this;
        // The ad is created and requested here so that it has the whole splash delay to load
        // before isAdLoaded is checked.
        admobApp = (BoosterApplication) getApplication();
        admobApp.createWallAd();
        admobApp.requestNewInterstitial();
        progressBar = (ProgressBar) findViewById(R.id.progBar);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#85c86a"), PorterDuff.Mode.MULTIPLY);

        if (isOnline()) {


            /* New Handler to start the TapToStartActivity
             * and close this Splash-Screen after some seconds.*/
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // finish() does not end this run, so the code below still shows the ad or
                    // starts the next screen from this activity's context.
                    finish();
                    if (admobApp.isAdLoaded() && Epic_const.isActive_adMob) {
                        admobApp.displayLoadedAd();

                        // The next screen is started from the close callback, so when an ad is
                        // shown, TapToStartActivity opens only after the ad is dismissed.
                        admobApp.mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                Intent intent = new Intent(mContext, TapToStartActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        Intent intent = new Intent(mContext, TapToStartActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }, SPLASH_DISPLAY_LENGTH);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    /* Create an Intent that will start the TapToStartActivity. */
                    Intent intent = new Intent(mContext, TapToStartActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 3000);

        }

    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline; a network that is still connecting counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public boolean isTablet(Context context) {
        // The mask keeps only the size-class bits, so a large or xlarge screen returns true and a
        // normal or small one returns false.
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_XLARGE
                || size == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
