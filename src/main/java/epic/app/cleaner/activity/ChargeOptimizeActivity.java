/*
 * Runs one charge-optimize pass behind an animated screen. onCreate calls Utils.chargeOptimize,
 * reads the whitelist string and starts LoadRunningTask. On a worker thread, that task lists
 * running processes (Lollipop and older) or running services (newer). It skips this app and system
 * packages, and for every other package not in the whitelist it publishes the app icon and kills
 * that package's background processes. On the main thread, each icon drops into one of four
 * containers in turn, at a random corner gravity, and animates out. The result text, notice and
 * done button appear when the rocket animation ends, not when the task finishes, and only the done
 * button or icon closes the screen.
 */
package epic.app.cleaner.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import epic.app.cleaner.R;
import epic.app.cleaner.util.SharedPreferenceUtils;
import epic.app.cleaner.util.Utils;
import epic.app.cleaner.view.RippleBackground;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class ChargeOptimizeActivity extends Activity implements View.OnClickListener {

    /**
     * Assigned only in the newer-API branch of phoneBoostProcess, where it holds the
     * ApplicationInfo of the latest non-system package seen.
     */
    private ApplicationInfo info;
    private ImageView rocketImage, ivDone;
    private ImageView rocketImageOut;
    private TextView btDone, tvResult, tvNotice;
    private FrameLayout cleanDoneIconContainer;

    private Animation ivDoneAnim, ivGoneAnim;

    private ActivityManager activityManager;
    private SharedPreferenceUtils sharedPreferenceUtils;

    /**
     * Static, so contents outlive this activity and are shared by every instance in the process.
     * Each pass clears the list it uses before it starts. dataKilled holds packages
     * already passed to killBackgroundProcesses; dataProcessName holds process names already
     * shown.
     */
    private static ArrayList<String> dataKilled = new ArrayList<String>();
    private static ArrayList<String> dataProcessName = new ArrayList<String>();

    /**
     * Row i of arrGravitys lists the three placements allowed in chargeBoostContainers[i], and
     * onProgressUpdate picks one column at random.
     */
    private int[] arrGravity1 = {Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.BOTTOM | Gravity.LEFT};
    private int[] arrGravity2 = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL | Gravity.RIGHT};
    private int[] arrGravity3 = {Gravity.TOP | Gravity.RIGHT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL};
    private int[] arrGravity4 = {Gravity.BOTTOM | Gravity.RIGHT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL | Gravity.LEFT};
    private int[][] arrGravitys = {arrGravity1, arrGravity2, arrGravity3, arrGravity4};

    /**
     * Icons fill these four containers round-robin, driven by curIndex.
     */
    private FrameLayout[] chargeBoostContainers = new FrameLayout[4];
    private FrameLayout.LayoutParams layoutParams;

    /**
     * Index of the container that receives the next icon. It stays within 0–3 because
     * onProgressUpdate wraps it back to 0.
     */
    private int curIndex = 0;
    /**
     * Gets every icon the pass publishes. It is appended from the worker thread inside
     * phoneBoostProcess.
     */
    private ArrayList<Drawable> dataPhoneBoostIcon = new ArrayList<Drawable>();

    /**
     * Read once in onCreate before the task starts and matched with String.contains. Any package
     * name found anywhere in the stored text therefore counts as whitelisted.
     */
    private String strWhitelist = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.charge_boost_done);

        Utils.chargeOptimize(this);

        chargeBoostContainers[0] = (FrameLayout)findViewById(R.id.charge_boost_container_1);
        chargeBoostContainers[1] = (FrameLayout)findViewById(R.id.charge_boost_container_2);
        chargeBoostContainers[2] = (FrameLayout)findViewById(R.id.charge_boost_container_3);
        chargeBoostContainers[3] = (FrameLayout)findViewById(R.id.charge_boost_container_4);

        // getDimension returns pixels as a float, and the cast truncates it.
        int size = (int)getResources().getDimension(R.dimen.icon_size);
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = size;
        layoutParams.width = size;
        layoutParams.gravity = Gravity.CENTER;

        sharedPreferenceUtils = SharedPreferenceUtils.getInstance(this);
        strWhitelist = sharedPreferenceUtils.getString(SharedPreferenceUtils.WHITELIST, "");
        // Started once the whitelist is read, since the task's thread tests each package against
        // it; icons reach the UI through onProgressUpdate on the main thread, which cannot run
        // until onCreate returns.
        new LoadRunningTask().execute();

        // When this spin animation ends, RocketAnimListener (attached at the end of onCreate)
        // swaps in the result views. The listener only has to be set before the animation
        // finishes, which happens on a later frame.
        final Animation rocketAnim = AnimationUtils.loadAnimation(this, R.anim.rote_charge_anim);

        rocketImage = (ImageView) findViewById(R.id.clean_up_rocket);
        rocketImage.startAnimation(rocketAnim);
        rocketAnim.start();

        final Animation rocketAnimOut = AnimationUtils.loadAnimation(this, R.anim.rote_charge_anim_out);

        rocketImageOut = (ImageView) findViewById(R.id.clean_done_holoCircularProgressBar);
        rocketImageOut.startAnimation(rocketAnimOut);
        rocketAnimOut.start();

        // Must run after rocketImageOut is assigned above, since the scale animators target that
        // view.
        initRippleBackgound();

        cleanDoneIconContainer = (FrameLayout) findViewById(R.id.clean_up_done_icon_container);

        btDone = (TextView) findViewById(R.id.clean_up_tv_done);
        btDone.setOnClickListener(this);
        cleanDoneIconContainer.setOnClickListener(this);

        tvResult = (TextView) findViewById(R.id.clean_up_done_tv_result);
        tvNotice = (TextView) findViewById(R.id.clean_up_done_tv_notice);

        // Stays as the label until RocketAnimListener replaces it with the charge_result string.
        tvResult.setVisibility(View.VISIBLE);
        tvResult.setText("Optimizing...");

        ivDone = (ImageView) findViewById(R.id.clean_done_iv_done);

        // ivDoneAnim is shared by the done icon, both texts and the button, so all four fade in
        // together.
        ivDoneAnim = AnimationUtils.loadAnimation(this, R.anim.ic_done_anim);
        ivGoneAnim = AnimationUtils.loadAnimation(this, R.anim.anim_item_boost_1);

        rocketAnim.setAnimationListener(new RocketAnimListener());
        ivDoneAnim.setAnimationListener(new IvDoneAnimListener());
    }

    /**
     * The back key is swallowed, so the screen leaves only through onClick.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public void onClick(View v) {
        // The done text and the icon container both close the screen the same way.
        switch (v.getId()) {
            case R.id.clean_up_done_icon_container:
            case R.id.clean_up_tv_done:
                finish();
                break;
        }
    }

    /**
     * Ends the visual sequence on a fixed animation timeline, independent of whether
     * LoadRunningTask is still killing processes. It sets a still image in the outer ring, hides
     * the spinning rocket and reveals the result views with the shared fade-in.
     */
    class RocketAnimListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            rocketImageOut.setImageResource(R.drawable.rocket_12);

            rocketImage.setVisibility(View.GONE);
            ivDone.setVisibility(View.VISIBLE);
            ivDone.startAnimation(ivDoneAnim);

            tvResult.setVisibility(View.VISIBLE);
            tvResult.setText(getResources().getString(R.string.charge_result));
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
     * Every callback is empty, so attaching it changes nothing about ivDoneAnim.
     */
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
     * Drawable is the progress type: each published value is one app icon. The task passes itself
     * into phoneBoostProcess because publishProgress is protected in AsyncTask, so the outer class
     * reaches it only through doPublishProgress.
     */
    private class LoadRunningTask extends AsyncTask<Void, Drawable, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            phoneBoostProcess(ChargeOptimizeActivity.this, this);
            return null;
        }

        @Override
        protected void onProgressUpdate(Drawable... values) {
            int min = 0;
            // max is 2 because each gravity row has three entries, so nextInt(3) + 0 yields 0, 1
            // or 2.
            int max = arrGravity1.length - 1;

            Random rand = new Random();
            final int randomNum = rand.nextInt((max - min) + 1) + min;

            Log.d("TEST", "RANDOM: " + randomNum + " curIndex: " + curIndex);

            int size = (int)getResources().getDimension(R.dimen.icon_size);
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.height = size;
            layoutParams.width = size;

            // Example: curIndex 1 and randomNum 2 select arrGravity2[2], which is CENTER_VERTICAL
            // | RIGHT.
            layoutParams.gravity = arrGravitys[curIndex][randomNum];

            Animation ivGoneAnim;

            // Each of the four containers gets its own out-animation resource, keyed by the
            // container index about to receive the icon.
            if (curIndex == 0) {
                ivGoneAnim = AnimationUtils.loadAnimation(ChargeOptimizeActivity.this, R.anim.anim_item_boost_1);
            }
            else if (curIndex == 1) {
                ivGoneAnim = AnimationUtils.loadAnimation(ChargeOptimizeActivity.this, R.anim.anim_item_boost_2);
            }
            else if (curIndex == 2) {
                ivGoneAnim = AnimationUtils.loadAnimation(ChargeOptimizeActivity.this, R.anim.anim_item_boost_3);
            }
            else if (curIndex == 3) {
                ivGoneAnim = AnimationUtils.loadAnimation(ChargeOptimizeActivity.this, R.anim.anim_item_boost_4);
            }
            else {
                ivGoneAnim = AnimationUtils.loadAnimation(ChargeOptimizeActivity.this, R.anim.anim_item_boost_0);
            }

            final ImageView imageView = new ImageView(ChargeOptimizeActivity.this);
            // The post-increment adds the view to the current container and then advances. After
            // container 3, curIndex becomes 4 and resets to 0, so icons cycle 0, 1, 2, 3, 0.
            chargeBoostContainers[curIndex++].addView(imageView, layoutParams);

            if (curIndex >= chargeBoostContainers.length) {
                curIndex = 0;
            }

            // doPublishProgress passes exactly one icon, so values[0] is the whole payload.
            imageView.setImageDrawable(values[0]);

            imageView.startAnimation(ivGoneAnim);
            // The listener is attached right after startAnimation, which still works because the
            // animation ends on a later frame. At the end the view is set to GONE but stays in its
            // container.
            ivGoneAnim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    imageView.setVisibility(View.GONE);
                }
            });

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        public void doPublishProgress(Drawable icon_app) {
            publishProgress(icon_app);
        }

    }

    /**
     * Runs on the task's worker thread and shares dataKilled, dataProcessName, dataPhoneBoostIcon
     * and strWhitelist with the main thread. Each eligible package triggers a progress publish
     * followed by KillApplication.
     */
    private void phoneBoostProcess(Context ct, LoadRunningTask loadDataTask) {

        // Up to Lollipop, the code walks getRunningAppProcesses. Newer releases take the
        // running-services list instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            dataKilled.clear();
            ActivityManager am = (ActivityManager) ct.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pm = ct.getPackageManager();
            List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();

            Map <Integer, String> pidMap = new TreeMap <Integer, String> ();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procList) {
                // Skipping processes with an empty pkgList keeps the pkgList[0] read below in
                // bounds.
                if ( (runningAppProcessInfo.pkgList.length == 0)) {
                    continue;
                }
                try {
                    // The first package of the process stands for the whole process.
                    PackageInfo pkgInfo = pm.getPackageInfo(runningAppProcessInfo.pkgList[0], PackageManager.GET_ACTIVITIES);
                    // Leaves out this app's own package and any package Utils.isSystemPackage
                    // reports as system.
                    if (!pkgInfo.packageName.equals(ct.getPackageName()) && !Utils.isSystemPackage(pkgInfo)) {

                        try {
                            ApplicationInfo ai = pm.getApplicationInfo(pkgInfo.packageName, PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e1) {
                            e1.printStackTrace();
                        }
                        pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
                        int[] pids = new int[1];
                        pids[0] = runningAppProcessInfo.pid;
                        // A one-element pid array yields one MemoryInfo, so the body runs once per
                        // process.
                        for (android.os.Debug.MemoryInfo memoryInfo : am.getProcessMemoryInfo(pids)) {
                            if (runningAppProcessInfo.processName.equals(pidMap.get(pids[0]))) {
                                Drawable iTemIcon = pm.getApplicationIcon(pkgInfo.packageName);

                                if (strWhitelist != null && !strWhitelist.contains(pkgInfo.packageName)) {
                                    //Adding Icon application
                                    dataPhoneBoostIcon.add(iTemIcon);

                                    // Publishing only queues the icon for onProgressUpdate on the
                                    // main thread, so the kill that follows does not wait for the
                                    // UI.
                                    loadDataTask.doPublishProgress(iTemIcon);

                                    KillApplication(pkgInfo.packageName);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            // Both lists are static, so they are emptied at the start of each pass.
            dataProcessName.clear();
            dataKilled.clear();

            activityManager = (ActivityManager) ct.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pm = ct.getPackageManager();
            // Asks for at most 1000 running services.
            List<ActivityManager.RunningServiceInfo> procList = activityManager.getRunningServices(1000);

            Map <Integer, String> pidMap = new TreeMap <Integer, String> ();
            for (ActivityManager.RunningServiceInfo runningServiceInfo : procList) {


                try {
                    PackageInfo pkgInfo = pm.getPackageInfo(runningServiceInfo.service.getPackageName() , PackageManager.GET_ACTIVITIES);
                    if (!pkgInfo.packageName.equals(ct.getPackageName()) && !Utils.isSystemPackage(pkgInfo)) {
                        try {
                            info = pm.getApplicationInfo(pkgInfo.packageName, PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e1) {
                            e1.printStackTrace();
                        }
                        pidMap.put(runningServiceInfo.pid, runningServiceInfo.process);
                        int[] pids = new int[1];
                        pids[0] = runningServiceInfo.pid;
                        for (android.os.Debug.MemoryInfo pidMemoryInfo : activityManager.getProcessMemoryInfo(pids)) {
                            if (runningServiceInfo.process.equals(pidMap.get(pids[0])) ) {
                                // Only processes that report a positive total PSS produce an icon
                                // and a kill.
                                if (pidMemoryInfo.getTotalPss() >0) {

                                    Drawable iTemIcon = pm.getApplicationIcon(pkgInfo.packageName);
                                    // dataProcessName makes each process name count once, so
                                    // several services in one process give a single icon.
                                    if ( strWhitelist!=null && !strWhitelist.contains(pkgInfo.packageName) && !dataProcessName.contains(runningServiceInfo.process)) {
                                        dataProcessName.add(runningServiceInfo.process);

                                        dataPhoneBoostIcon.add(iTemIcon);

                                        loadDataTask.doPublishProgress(iTemIcon);
                                        KillApplication(pkgInfo.packageName);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the ripple background and pops rocketImageOut: X and Y scale run 0 → 1.2 → 1 together
     * over 400 ms with ease-in-out.
     */
    private void initRippleBackgound() {
        final RippleBackground rippleBackground=(RippleBackground) findViewById(R.id.charge_boost_ripple_background);
        rippleBackground.startRippleAnimation();

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        // ObjectAnimator resolves these names to the view's setScaleX and setScaleY setters.
        String scaleX = "ScaleX";
        String scaleY = "ScaleY";

        ArrayList<Animator> animatorList = new ArrayList<Animator>();
        animatorList.add(ObjectAnimator.ofFloat(rocketImageOut, scaleX, 0f, 1.2f, 1f));
        animatorList.add(ObjectAnimator.ofFloat(rocketImageOut, scaleY, 0f, 1.2f, 1f));
        animatorSet.playTogether(animatorList);
        animatorSet.start();
    }

    /**
     * dataKilled ensures killBackgroundProcesses runs at most once per package in a pass, even
     * when several processes or services share the package. The call needs the
     * KILL_BACKGROUND_PROCESSES permission.
     */
    private void KillApplication(String KillPackage) {
        if(!dataKilled.contains(KillPackage)){
            dataKilled.add(KillPackage);
            ActivityManager am = (ActivityManager)ChargeOptimizeActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(KillPackage);
        }
    }
}
