/*
 * Shows the cleanup result screen. It displays "CLEAN UP " plus the size extra, a frame animation,
 * a rotating background and a circular progress bar animated to full over three seconds. When that
 * animator ends, the rocket fades out and the done icon, result text and button fade in. With
 * Epic_const.isActive_adMob set, it also loads a banner and an interstitial. Tapping done shows
 * the interstitial if it has loaded; otherwise, and also after the ad closes, it reopens
 * MainActivity with check=false unless launched from the floating view, then finishes.
 */
package epic.app.cleaner.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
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
import epic.app.cleaner.customprogressbar.HoloCircularProgressBar;
import epic.app.cleaner.floatingview.FloatingViewService;

public class CleanUpDoneActivity extends Activity implements View.OnClickListener {

    private HoloCircularProgressBar mHoloCircularProgressBarCleanDone;
    private ObjectAnimator mProgressBarAnimatorCleanDone;
    private FrameLayout cleanDoneIconContainer;
    /**
     * Filled from the intent in onCreate. When true, closing the screen finishes without starting
     * MainActivity.
     */
    public boolean isFloatingButton=false;
    private ImageView rocketImage, ivDone, ivBG;
    private TextView btDone, tvResult;


    private Animation  ivDoneAnim;
    private Animation ivGoneAnim;
    RelativeLayout layout;
    AnimationDrawable rocketAnimation;


    int ad_code;

    InterstitialAd mInterstitialAd1;
    /**
     * Called at setup and again after each close, so the next tap on done can find a freshly
     * loaded ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")        // An example device ID
                .build();

        mInterstitialAd1.loadAd(adRequest);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.clean_up_done);
        layout = (RelativeLayout) findViewById(R.id.adView);

        // Created whether or not ads are active, because onClick calls isLoaded on it in every
        // case.
        mInterstitialAd1 = new InterstitialAd(this);
        // set the ad unit ID
        if(Epic_const.isActive_adMob) {
            // Any exception during ad setup is caught and ignored, so the rest of the screen still
            // builds without ads.
            try {
                mInterstitialAd1.setAdUnitId(Epic_const.INTRESTITIAL_AD_PUB_ID);
                // Set the AdListener.
                mInterstitialAd1.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                        requestNewInterstitial();

                        if (!isFloatingButton) {
                            Intent i = new Intent(CleanUpDoneActivity.this, MainActivity.class);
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
       // The ad listener reads this field only when it fires, so it sees the intent value even
       // though it was created first.
       isFloatingButton =  getIntent().getBooleanExtra(FloatingViewService.INTENT_FLOATING, false);

        // If the extra is absent, size is null and the label reads "CLEAN UP null".
        String size = getIntent().getStringExtra("size");

        tvResult = (TextView) findViewById(R.id.clean_up_done_tv_result);
        tvResult.setText("CLEAN UP "+size);

        rocketImage = (ImageView) findViewById(R.id.clean_up_rocket);
        rocketImage.setBackgroundResource(R.drawable.clean_done);
        // The cast only succeeds if clean_done inflates to an AnimationDrawable.
        rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
        rocketAnimation.start();

        mHoloCircularProgressBarCleanDone = (HoloCircularProgressBar) findViewById(R.id.clean_done_holoCircularProgressBar);
        // Animates the bar to 1.0 over 3000 ms. That animator's end listener drives the whole
        // finished state.
        animate(mHoloCircularProgressBarCleanDone, null, 1.0f, 3000);
        mHoloCircularProgressBarCleanDone.setMarkerProgress(1.0f);

        cleanDoneIconContainer = (FrameLayout) findViewById(R.id.clean_up_done_icon_container);

        btDone = (TextView) findViewById(R.id.clean_up_tv_done);
        btDone.setOnClickListener(this);
        cleanDoneIconContainer.setOnClickListener(this);

        ivDone = (ImageView) findViewById(R.id.clean_done_iv_done);

        ivDoneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_done_anim);
        // When this fade-out ends, IvGoneAnimListener removes the rocket from layout.
        ivGoneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_gone_anim);

        ivGoneAnim.setAnimationListener(new IvGoneAnimListener());
        ivDoneAnim.setAnimationListener(new IvDoneAnimListener());

        ivBG = (ImageView) findViewById(R.id.clean_done_iv_bg);

        // Keeps ivBG spinning until the progress animator's end hides it.
        Animation scanAnim = AnimationUtils.loadAnimation(this, R.anim.rote_anim_activity);

        ivBG.setVisibility(View.VISIBLE);
        ivBG.startAnimation(scanAnim);
    }

    @Override
    public void onBackPressed() {
        return;
    }

    class IvGoneAnimListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            rocketImage.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

    }

    class IvDoneAnimListener implements Animation.AnimationListener {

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
     * The ObjectAnimator gets a single target value, so its start value comes from the bar's
     * current progress. Frames reach the bar through the update listener, and the end listener
     * sets up the final screen.
     */
    private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener, final float progress, final int duration) {
        mProgressBarAnimatorCleanDone = ObjectAnimator.ofFloat(progressBar, "progress", progress);
        mProgressBarAnimatorCleanDone.setDuration(duration);
        mProgressBarAnimatorCleanDone.setInterpolator(new OvershootInterpolator());

        mProgressBarAnimatorCleanDone.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // OvershootInterpolator runs past the target before settling, so the bar is pinned
                // to the exact target once the animator ends.
                progressBar.setProgress(progress);

                ivBG.setVisibility(View.GONE);

                // Fades the rocket out while the done icon, text and button all use the shared
                // ivDoneAnim to fade in.
                rocketImage.startAnimation(ivGoneAnim);

                ivDone.setVisibility(View.VISIBLE);
                ivDone.startAnimation(ivDoneAnim);

                tvResult.setVisibility(View.VISIBLE);
                tvResult.startAnimation(ivDoneAnim);

                // Looked up only here, then hidden together with ivBG.
                ImageView ivBG2=(ImageView) findViewById(R.id.clean_done_iv_bg_2);

                ivBG2.setVisibility(View.GONE);

                btDone.setVisibility(View.VISIBLE);
                btDone.startAnimation(ivDoneAnim);
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }

            @Override
            public void onAnimationStart(final Animator animation) {
            }
        });
        if (listener != null) {
            mProgressBarAnimatorCleanDone.addListener(listener);
        }
        mProgressBarAnimatorCleanDone.reverse();
        mProgressBarAnimatorCleanDone.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                progressBar.setProgress((Float) animation.getAnimatedValue());
            }
        });
        // Puts the marker at the target so it shows where the animated progress will stop.
        progressBar.setMarkerProgress(progress);
        mProgressBarAnimatorCleanDone.start();
    }

    @Override
    public void onClick(View v) {
        // Both the icon container and the done text lead here. A loaded ad is shown and the exit
        // continues in onAdClosed; otherwise the exit runs at once.
        switch (v.getId()) {
            case R.id.clean_up_done_icon_container:
            case R.id.clean_up_tv_done:

                // Show the ad if it's ready.
                if (mInterstitialAd1.isLoaded()) {
                    mInterstitialAd1.show();
                }
                else {
                    if (!isFloatingButton) {
                        Intent i = new Intent(CleanUpDoneActivity.this, MainActivity.class);
                        i.putExtra("check", false);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                    finish();
                }

                break;
        }
    }
}
