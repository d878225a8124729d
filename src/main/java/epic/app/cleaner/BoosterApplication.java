package epic.app.cleaner;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import epic.app.cleaner.activity.Epic_const;
import epic.app.cleaner.activity.PhoneBoostActivity;

/**
 * Holds the splash screen's interstitial and the "optimized" state, which is the same 30 s window
 * that PhoneBoostActivity keeps in boosTime.
 */
public class BoosterApplication extends Application {

    public InterstitialAd mInterstitialAd;

    public void createWallAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Epic_const.INTRESTITIAL_AD_PUB_ID);
    }

    public void requestNewInterstitial() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public boolean isAdLoaded() {
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    public void displayLoadedAd() {
        mInterstitialAd.show();
    }

    /**
     * Starts the window in which PhoneBoostActivity, the widget and the notices count the phone
     * as boosted.
     */
    public static void setOptimized() {
        PhoneBoostActivity.boosTime = System.currentTimeMillis();
    }

    public static boolean isOptimized() {
        return PhoneBoostActivity.isOptimized();
    }
}
