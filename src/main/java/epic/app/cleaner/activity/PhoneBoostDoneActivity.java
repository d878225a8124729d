/*
 * Shows the result of a clean. A rocket frame animation plays, and when the delay animation ends
 * the done icon, the freed-size text, the notice and the done button appear. The size comes from
 * the "size" extra, or from Utils.phoneBoost when that extra is absent. When
 * Epic_const.isActive_adMob is set, a banner is added and an interstitial is loaded. The done
 * controls show the interstitial if it is loaded and otherwise navigate at once. Closing the ad
 * runs that same navigation, so both paths return to MainActivity (unless opened from the floating
 * view) and finish.
 */
package epic.app.cleaner.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import epic.app.cleaner.R;
import epic.app.cleaner.floatingview.FloatingViewService;
import epic.app.cleaner.util.Utils;

public class PhoneBoostDoneActivity extends Activity implements View.OnClickListener {
    private TextView btDone;
    private ImageView ivDone;
    private ImageView rocketImage;
    private TextView tvResult, tvNotice;
    private FrameLayout cleanDoneIconContainer;
    private Animation ivDoneAnim, ivGoneAnim;
    private ObjectAnimator mProgressBarAnimatorCleanDone;
    private AnimationDrawable rocketAnimation;
    private boolean isFloatingButton;
    int ad_code;
    InterstitialAd mInterstitialAd1;
    RelativeLayout layout;
    /**
     * Starts loading the next interstitial. It is called during setup and again from onAdClosed,
     * so a fresh ad is requested after each one shown.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd1.loadAd(adRequest);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_boost_done);
        layout=(RelativeLayout)findViewById(R.id.adView);
        // Created even when ads are off, so onClick can call isLoaded without a null check; with
        // no ad requested it reports not loaded.
        mInterstitialAd1 = new InterstitialAd(this);
        if(Epic_const.isActive_adMob)
        {
            // Any failure during ad setup is swallowed, and the screen continues without ads.
            try {
                mInterstitialAd1.setAdUnitId(Epic_const.INTRESTITIAL_AD_PUB_ID);

                mInterstitialAd1.setAdListener(new AdListener() {
                    // Requests a replacement ad, then performs the same navigation as the done
                    // controls. This is the only exit path taken when the interstitial was shown.
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();

                        if (!isFloatingButton) {
                            Intent i = new Intent(PhoneBoostDoneActivity.this, MainActivity.class);
                            i.putExtra("check", false);

                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }

                        finish();

                    }
                });
                requestNewInterstitial();

                AdView adView = new AdView(this);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(Epic_const.BANNER_AD_PUB_ID);
                layout.addView(adView);

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception e) {

            }
        }
        // Read after the listener is attached, which is fine because the listener reads the flag
        // only later, when the ad closes.
        isFloatingButton = getIntent().getBooleanExtra(FloatingViewService.INTENT_FLOATING, false);
        String size = getIntent().getStringExtra("size");
        // With no "size" string in the intent, a value is computed here instead.
        if (size == null) {
            size = "" + Utils.phoneBoost(this, false);
        }

        // The view animation delays the reveal while the frame animation from anim_boost_done
        // plays. The view animation's end triggers RocketAnimationListener.
        Animation rocketAnim = AnimationUtils.loadAnimation(this, R.anim.delay_anim);

        rocketImage = (ImageView) findViewById(R.id.clean_up_rocket);
        rocketImage.setBackgroundResource(R.drawable.anim_boost_done);
        rocketImage.startAnimation(rocketAnim);
        rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
        rocketAnimation.start();
        rocketAnim.start();

        cleanDoneIconContainer = (FrameLayout) findViewById(R.id.clean_up_done_icon_container);
        btDone = (TextView) findViewById(R.id.clean_up_tv_done);
        btDone.setOnClickListener(this);
        cleanDoneIconContainer.setOnClickListener(this);
        tvNotice = (TextView) findViewById(R.id.clean_up_done_tv_notice);
        tvResult = (TextView) findViewById(R.id.clean_up_done_tv_result);
        // The text takes the passed size as is, with an "MB RAM" suffix.
        tvResult.setText("Freed " + size + " MB RAM");

        ivDone = (ImageView) findViewById(R.id.clean_done_iv_done);
        ivDoneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_done_anim);
        ivGoneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_gone_anim);
        // Attached before the animation can finish, so onAnimationEnd still reaches the listener.
        rocketAnim.setAnimationListener(new RocketAnimationListener());
        ivDoneAnim.setAnimationListener(new IvDoneAnimationListener());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.clean_up_done_icon_container:
            case R.id.clean_up_tv_done:


                // Shows the ad if it is loaded; navigation then happens in onAdClosed. Otherwise
                // it navigates immediately, using CLEAR_TOP to clear activities above an existing
                // MainActivity.
                if (mInterstitialAd1.isLoaded()) {
                    mInterstitialAd1.show();
                }
                else
                {
                    if (!isFloatingButton) {
                        Intent i = new Intent(PhoneBoostDoneActivity.this, MainActivity.class);
                        i.putExtra("check", false);

                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }

                    finish();
                }


                break;
        }
    }

    /**
     * Reveals all four result views together, and they share the single ivDoneAnim instance.
     */
    class RocketAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            ivDone.setVisibility(View.VISIBLE);
            ivDone.startAnimation(ivDoneAnim);
            tvResult.setVisibility(View.VISIBLE);
            tvResult.startAnimation(ivDoneAnim);
            tvNotice.setVisibility(View.VISIBLE);
            tvNotice.startAnimation(ivDoneAnim);
            btDone.setVisibility(View.VISIBLE);
            btDone.startAnimation(ivDoneAnim);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Attached to ivDoneAnim but takes no action on any event.
     */
    class IvDoneAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    /**
     * Back closes only this screen, without the MainActivity relaunch that the done controls
     * perform.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
