/*
 * Scans running apps other than this one and system packages, lists each with its memory use, and
 * kills the checked ones on request. If a clean ran within the last 30 seconds, onCreate shows a
 * "good" panel. Otherwise it starts LoadRunningTask, whose background thread runs
 * phoneBoostProcess to fill the static dataPhoneBoost list and size_phone_boost while publishing
 * running totals to the UI. The clean button kills each checked package, stamps boosTime and hands
 * the shown total to PhoneBoostDoneActivity. finish cancels the scan, whose loop polls isCancelled
 * and clears the shared lists.
 */
package epic.app.cleaner.activity;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import epic.app.cleaner.R;
import epic.app.cleaner.adapter.PhoneBoostAdapter;
import epic.app.cleaner.floatingview.FloatingViewService;
import epic.app.cleaner.model.PhoneBoostItem;
import epic.app.cleaner.util.SharedPreferenceUtils;
import epic.app.cleaner.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class PhoneBoostActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = PhoneBoostActivity.class.getName();
    /**
     * Packages already killed in the current clean. It is static, so it outlives one activity
     * instance until the clean button or a cancelled scan clears it. KillApplication checks it so
     * each package is killed once.
     */
    private static ArrayList<String> dataKilled = new ArrayList<String>();
    /**
     * Process names already listed by the post-Lollipop scan, so that several services sharing one
     * process yield a single item.
     */
    private static ArrayList<String> dataProcessName = new ArrayList<String>();
    /**
     * Scan results, shared by reference with the adapter. A new list is assigned in onCreate, and
     * the scan thread fills it.
     */
    private static ArrayList<PhoneBoostItem> dataPhoneBoost;
    private PhoneBoostAdapter phoneBoostAdapter;
    private TextView loading_phone_boost;
    private TextView phone_boost_total_size, phone_boost_used_ram, phone_boost_type;
    private ImageView activity_phone_boost_bt_up;
    private LinearLayout ll_device_in_good, ll_device_in_scan;
    private Button btStop, btClean, btDone;
    private boolean isFloatingButton;
    /**
     * Running total in bytes of every listed item, built as total PSS in kB times 1024 per item.
     */
    private long size_phone_boost = 0;
    private LoadRunningTask loadRunningTask;
    Context mContext;
    /**
     * Wall-clock milliseconds of the last clean, 0 until the first. It is static so that a new
     * instance sees it through isOptimized.
     */
    public static long boosTime = 0;
    /**
     * Whole stored whitelist string, matched with String.contains, so any package name appearing
     * anywhere in it starts unchecked.
     */
    private String strWhitelist = "";
    private SharedPreferenceUtils sharedPreferenceUtils;
    Toolbar toolbar;

    ListView lvMain;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_boost);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Junk Clean");
        mContext = this;

        // True when launched from the floating view; stop, done and back then close without
        // starting MainActivity.
        isFloatingButton = getIntent().getBooleanExtra(FloatingViewService.INTENT_FLOATING, false);
        sharedPreferenceUtils = SharedPreferenceUtils.getInstance(this);
        strWhitelist = sharedPreferenceUtils.getString(SharedPreferenceUtils.WHITELIST, "");
        ImageView iv = (ImageView) findViewById(R.id.phone_boost_device_in_good_icon);
        iv.setColorFilter(getResources().getColor(R.color.dark_icon_color), PorterDuff.Mode.MULTIPLY);
        ll_device_in_good = (LinearLayout) findViewById(R.id.ll_device_in_good);
        ll_device_in_scan = (LinearLayout) findViewById(R.id.ll_device_in_scan);
        phone_boost_total_size = (TextView) findViewById(R.id.phone_boost_total_size);
        phone_boost_used_ram = (TextView) findViewById(R.id.phone_boost_used_ram);
        phone_boost_type = (TextView) findViewById(R.id.phone_boost_type);
        btStop = (Button) findViewById(R.id.activity_main_button_stop);
        btStop.setOnClickListener(this);
        btClean = (Button) findViewById(R.id.activity_main_button_clean);
        btClean.setOnClickListener(this);
        btDone = (Button) findViewById(R.id.activity_main_button_done);
        btDone.setOnClickListener(this);
        // Each creation gets a fresh list, so the emptiness check just below always finds it empty
        // and shows the scanning panel.
        dataPhoneBoost = new ArrayList<PhoneBoostItem>();
        phone_boost_total_size.setText(Utils.stripNonDigits(size_phone_boost));
        phoneBoostAdapter = new PhoneBoostAdapter(this, dataPhoneBoost);
        if (dataPhoneBoost.size() < 1) {
            ll_device_in_scan.setVisibility(View.VISIBLE);
        } else {
            ll_device_in_scan.setVisibility(View.GONE);
        }
        loading_phone_boost = (TextView) findViewById(R.id.loading_phone_boost);
        phone_boost_used_ram.setText(Utils.PercentMemoryRAM(this));

        lvMain = (ListView)findViewById(R.id.phoneboost_listview);
        lvMain.setAdapter(phoneBoostAdapter);
        // Within 30 s of a clean no rescan runs: the total field shows the RAM percentage and the
        // done button appears. loadRunningTask stays null on this path.
        if (isOptimized()) {
            phone_boost_total_size.setText("" + Utils.percentMemoryRAMNumber(this));
            phone_boost_type.setText("%");
            ll_device_in_scan.setVisibility(View.GONE);
            ll_device_in_good.setVisibility(View.VISIBLE);
            btDone.setVisibility(View.VISIBLE);
        } else {
            ll_device_in_scan.setVisibility(View.VISIBLE);
            ll_device_in_good.setVisibility(View.GONE);
            // A new task is created each time because an AsyncTask instance can be executed only
            // once.
            loadRunningTask = new LoadRunningTask();
            loadRunningTask.execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Home closes the screen; the four menu actions launch other activities and then reach the
        // final return true; unknown ids go to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.contact:

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");

                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@app.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "");
                i.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    // If no app can handle the chooser, the ActivityNotFoundException is swallowed
                    // and nothing visible happens.
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                }
                break;

            case R.id.rate:

                // Rating and sharing both require isOnline to be true; otherwise a short toast is
                // shown instead.
                if (isOnline()) {

                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    +
                                    mContext.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.share:

                if (isOnline()) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT,
                            "Hi! I'm using a great Cleaner application. Check it out:http://play.google.com/store/apps/details?id="
                                    + mContext.getPackageName());
                    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(share, "Share with Friends"));
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.privacy:


                Intent intent=new Intent(this,Privacy_Policy_activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Returns true only when an active network exists and reports connected or connecting. A null
     * active network gives false.
     */
    public boolean isOnline()

    {

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnectedOrConnecting()) {

            return true;

        }

        return false;

    }

    /**
     * Runs phoneBoostProcess off the UI thread, and its progress values are running byte totals. A
     * NameNotFoundException escaping the scan ends it early, keeping whatever was already
     * collected.
     */
    private class LoadRunningTask extends AsyncTask<Void, Long, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                phoneBoostProcess(PhoneBoostActivity.this, LoadRunningTask.this);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // Runs on the UI thread. Each value is the total after one more app was added; it is
            // only shown, since the scan thread still owns the running total.
            phone_boost_total_size.setText(Utils.stripNonDigits(values[0]));
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Sorting runs on the UI thread once the scan thread has stopped adding.
            // String.compareTo is case-sensitive, so "Zed" sorts before "apple".
            Collections.sort(dataPhoneBoost, new NameComparator());

            ll_device_in_scan.setVisibility(View.GONE);

            // If no qualifying app was found, this uses the same "good" layout as the
            // recently-optimized path in onCreate.
            if (dataPhoneBoost.size() < 1) {
                phone_boost_total_size.setText("" + Utils.percentMemoryRAMNumber(PhoneBoostActivity.this));
                phone_boost_type.setText("%");
                ll_device_in_scan.setVisibility(View.GONE);
                ll_device_in_good.setVisibility(View.VISIBLE);
                btDone.setVisibility(View.VISIBLE);
            } else {
                // Writes the final total through the setter so the field and the label agree.
                setTotalSizeRAM(size_phone_boost);
                lvMain.setVisibility(View.VISIBLE);
                btStop.setVisibility(View.GONE);
                ll_device_in_good.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }

        /**
         * Exposes the protected publishProgress so phoneBoostProcess, which sits outside the task,
         * can report totals. Each call made from the scan thread arrives in onProgressUpdate.
         */
        public void doPublishProgress(long progress) {
            publishProgress(progress);
        }

        class NameComparator implements Comparator<PhoneBoostItem> {

            @Override
            public int compare(PhoneBoostItem o1, PhoneBoostItem o2) {
                return (o1.getName().compareTo(o2.getName()));
            }

        }
    }

    /**
     * Runs on the task's background thread. Up to Lollipop it walks running app processes; on
     * later versions it walks running services. Each qualifying process adds one item, checked
     * unless whitelisted. The item's size is its total PSS in kB times 1024; for example, 20480 kB
     * becomes 20,971,520 bytes. That size is added to size_phone_boost and published.
     */
    private void phoneBoostProcess(Context ct, LoadRunningTask loadDataTask) throws PackageManager.NameNotFoundException {
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) ct.getSystemService(ACTIVITY_SERVICE);
            PackageManager pm = ct.getPackageManager();
            Map<Integer, String> pidMap = new TreeMap<Integer, String>();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : am.getRunningAppProcesses()) {
                // On cancellation all three shared lists are cleared and the scan returns, so a
                // cancelled scan leaves no partial results.
                if (loadDataTask.isCancelled()) {
                    dataPhoneBoost.clear();
                    dataKilled.clear();
                    dataProcessName.clear();
                    return;
                }
                // Only the process's first package is looked up, so processes listing no package
                // are skipped.
                if (runningAppProcessInfo.pkgList.length == 0) {
                    continue;
                }

                // Sits outside any try, so if the package is gone the exception leaves this method
                // and ends the whole scan.
                PackageInfo pkgInfo = pm.getPackageInfo(runningAppProcessInfo.pkgList[0], PackageManager.GET_ACTIVITIES);

                ApplicationInfo info = null;

                if (pkgInfo.packageName.equals(ct.getPackageName())) {
                    continue;
                }
                if (Utils.isSystemPackage(pkgInfo)) {
                    continue;
                }
                // A failed lookup is only logged here; the item is still attempted below.
                try {
                    info = pm.getApplicationInfo(pkgInfo.packageName,
                            PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The entry for this pid was written just above, so the name comparison below
                // matches the current process.
                pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
                int[] pids = new int[1];
                pids[0] = runningAppProcessInfo.pid;

                // A single pid goes in, so the returned array holds one MemoryInfo.
                Debug.MemoryInfo[] memoryInfoArray = am
                        .getProcessMemoryInfo(pids);
                for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {

                    try {
                        if (runningAppProcessInfo.processName.equals(pidMap
                                .get(pids[0]))) {
                            // If the icon lookup throws NameNotFoundException, only this process
                            // is dropped.
                            PhoneBoostItem iTem = new PhoneBoostItem(
                                    pm.getApplicationLabel(info).toString(),
                                    pm.getApplicationIcon(pkgInfo.packageName),
                                    pidMemoryInfo.getTotalPss() * 1024, true,
                                    pkgInfo.packageName);
                            if (strWhitelist != null && strWhitelist.contains(pkgInfo.packageName)) {
                                iTem.setCheck(false);
                            }

                            dataPhoneBoost.add(iTem);
                            size_phone_boost += pidMemoryInfo.getTotalPss() * 1024;
                            loadDataTask.doPublishProgress(size_phone_boost);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                }
            }
        } else {
            // Cleared up front so that de-duplication starts fresh for each scan.
            dataProcessName.clear();
            ActivityManager mActivityManager = (ActivityManager) ct.getSystemService(ACTIVITY_SERVICE);
            PackageManager pm = ct.getPackageManager();
            Map<Integer, String> pidMap = new TreeMap<Integer, String>();
            // getRunningServices returns at most 1000 entries.
            for (ActivityManager.RunningServiceInfo runningServiceInfo : mActivityManager
                    .getRunningServices(1000)) {
                // This branch breaks out of the loop instead of returning; since nothing follows
                // the loop, the effect is the same.
                if (loadDataTask.isCancelled()) {
                    dataPhoneBoost.clear();
                    dataKilled.clear();
                    dataProcessName.clear();
                    break;
                }

                // Outside the inner try, so a missing package ends the whole scan here as well.
                PackageInfo pkgInfo = pm.getPackageInfo(runningServiceInfo.service.getPackageName(), PackageManager.GET_ACTIVITIES);

                ApplicationInfo info = null;
                if (pkgInfo.packageName.equals(ct.getPackageName())) {
                    continue;
                }
                if (Utils.isSystemPackage(pkgInfo)) {
                    continue;
                }
                try {
                    info = pm.getApplicationInfo(pkgInfo.packageName, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Any exception for this service, including failed lookups, skips just that
                // service.
                try {
                    pidMap.put(runningServiceInfo.pid,
                            runningServiceInfo.process);
                    int[] pids = new int[1];
                    pids[0] = runningServiceInfo.pid;
                    Debug.MemoryInfo[] memoryInfoArray = mActivityManager
                            .getProcessMemoryInfo(pids);

                    for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {

                        if (runningServiceInfo.process.equals(pidMap.get(pids[0]))) {
                            // Processes that report zero PSS are not listed.
                            if (pidMemoryInfo.getTotalPss() > 0) {
                                PhoneBoostItem iTem = new PhoneBoostItem(
                                        pm.getApplicationLabel(info).toString(),
                                        pm.getApplicationIcon(pkgInfo.packageName), pidMemoryInfo
                                        .getTotalPss() * 1024, true,
                                        pkgInfo.packageName);
                                if (strWhitelist != null && strWhitelist.contains(pkgInfo.packageName)) {
                                    iTem.setCheck(false);
                                }
                                // The first service of a process wins. For example, two services
                                // both running in process "com.x" yield one item, sized from the
                                // first.
                                if (!dataProcessName.contains(runningServiceInfo.process)) {

                                    dataProcessName.add(runningServiceInfo.process);
                                    dataPhoneBoost.add(iTem);
                                    size_phone_boost += pidMemoryInfo.getTotalPss() * 1024;
                                    loadDataTask.doPublishProgress(size_phone_boost);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        }
    }

    /**
     * Stop and done share one path: return to MainActivity with check=false unless opened from the
     * floating view, then close. Clean kills the checked packages and opens the result screen.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.activity_main_button_stop:
            case R.id.activity_main_button_done:
                if (!isFloatingButton) {
                    Intent i = new Intent(PhoneBoostActivity.this,
                            MainActivity.class);
                    i.putExtra("check", false);

                    startActivity(i);
                }

                finish();
                break;

            case R.id.activity_main_button_clean:
                // Clearing dataKilled lets each package be killed once in this clean. boosTime
                // marks the clean so that isOptimized suppresses a rescan for 30 s.
                dataKilled.clear();
                boosTime = System.currentTimeMillis();
                for (PhoneBoostItem iTem : dataPhoneBoost) {
                    if (iTem.isCheck()) {
                        // Unchecked items, including whitelisted ones, are left running.
                        KillApplication(iTem.getPackageName());
                    }
                }
                Intent pIntent = new Intent(PhoneBoostActivity.this,
                        PhoneBoostDoneActivity.class);
                // The displayed total text, not size_phone_boost itself, is passed as the result
                // size.
                pIntent.putExtra("size", phone_boost_total_size.getText());
                pIntent.putExtra(FloatingViewService.INTENT_FLOATING, isFloatingButton);
                startActivity(pIntent);
                finish();

                break;

            default:
                break;
        }

    }

    /**
     * Keeps the field and the on-screen total in step.
     */
    public void setTotalSizeRAM(long totalSizeRAM) {
        size_phone_boost = totalSizeRAM;
        phone_boost_total_size.setText(Utils.stripNonDigits(size_phone_boost));
    }

    public long getTotalSizeRam() {
        return size_phone_boost;
    }

    @Override
    public void onBackPressed() {
        // Same navigation as the stop and done buttons.
        if (!isFloatingButton) {
            Intent i = new Intent(
                    PhoneBoostActivity.this,
                    MainActivity.class);
            i.putExtra("check", false);

            startActivity(i);
        }

        finish();
        super.onBackPressed();
    }

    /**
     * Kills each package at most once per clean, using dataKilled. killBackgroundProcesses affects
     * only that package's background processes and needs the KILL_BACKGROUND_PROCESSES permission.
     */
    public void KillApplication(String KillPackage) {
        if (!dataKilled.contains(KillPackage)) {
            dataKilled.add(KillPackage);
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            manager.killBackgroundProcesses(KillPackage);
            Log.e("KILL", KillPackage);
        }

    }

    /**
     * Cancels the scan with interruption so its loop sees isCancelled. The catch covers
     * loadRunningTask being null when onCreate skipped the scan.
     */
    @Override
    public void finish() {
        try {
            loadRunningTask.cancel(true);
        } catch (Exception e) {
        }
        super.finish();
    }

    /**
     * Posts the change to the UI thread, so it can be called from the scan thread.
     */
    private void setText(final CharSequence text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading_phone_boost.setText(text);
            }
        });
    }

    /**
     * True only when a clean happened 0 to 30000 ms ago. For example, a clean at time t checked at
     * t+12000 gives true, and at t+45000 gives false; a clock moved back makes the difference
     * negative, which gives false.
     */
    public static boolean isOptimized() {
        final long currentTime = System.currentTimeMillis();

        Log.d("TEST", "Cur: " + currentTime + " Last: " + boosTime);

        return boosTime != 0 && currentTime - boosTime <= 30 * 1000 && currentTime - boosTime >= 0;
    }
}
