/*
 * Shows the memory clean-up start screen and collects the files it offers for removal. A caller's
 * load task drives findAPK, which walks a directory tree, fills the APK and large-file lists and
 * reports progress after each match. addFileDownloads fills the downloads list from the top level
 * of the public Downloads folder, and the three getters return those same lists. The set methods
 * write byte totals into the header views, and the toolbar menu opens mail, store, share and
 * privacy screens. The back key goes to MainActivity unless the screen was opened from the
 * floating view.
 */
package epic.app.cleaner.activity;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import epic.app.cleaner.R;
import epic.app.cleaner.cache.cleaner.fragment.CleanerFragment;
import epic.app.cleaner.cache.cleaner.model.AppsListItem;
import epic.app.cleaner.floatingview.FloatingViewService;
import epic.app.cleaner.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleanUpStartActivity extends AppCompatActivity {

    private TextView size, tvTotalFound;
    private TextView clean_up_start_type;
    private RelativeLayout clean_up_animation;

    /**
     * The three result lists last for the activity's life and are only ever appended to. Each add
     * is skipped when contains() reports an equal item, so repeated scans do not duplicate entries
     * under AppsListItem's equality.
     */
    private List<AppsListItem> apks = new ArrayList<AppsListItem>();
    private List<AppsListItem> downloads = new ArrayList<AppsListItem>();
    private List<AppsListItem> larges = new ArrayList<AppsListItem>();
    Context mContext;

    Toolbar toolbar;
    /**
     * Set once in onCreate from the launching intent. onBackPressed reads it to decide whether
     * MainActivity is reopened.
     */
    public boolean isFloatingButton;

    public boolean isFloatingButton() {
        return isFloatingButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_up_start);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Memory Clean Up");
        mContext = this;
        // A missing extra defaults to false, so any launch that does not set it counts as a normal
        // in-app start.
        isFloatingButton = getIntent().getBooleanExtra(FloatingViewService.INTENT_FLOATING, false);

        size = (TextView) findViewById(R.id.clean_up_total_size);
        tvTotalFound = (TextView) findViewById(R.id.clean_up_start_total_found);
        clean_up_start_type = (TextView) findViewById(R.id.clean_up_start_type);
        clean_up_animation = (RelativeLayout) findViewById(R.id.clean_up_animation);
        clean_up_animation.getHeight();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, contact, rate, share and privacy each consume the event and return true. Any other
        // id falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.contact:
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-studio.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "");
                i.putExtra(Intent.EXTRA_TEXT, "");
                // If no mail app handles the chooser, the ActivityNotFoundException is swallowed
                // and the tap has no visible effect.
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {

                }
                break;

            case R.id.rate:
                // Rate and share both depend on isOnline. With no connection, only a short toast
                // appears.
                if (isOnline()) {
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName()));
                    rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(rateIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.share:
                if (isOnline()) {
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(android.content.Intent.EXTRA_TEXT, "Hi! I'm using a great Cleaner application. Check it out:http://play.google.com/store/apps/details?id=" + mContext.getPackageName());
                    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(Intent.createChooser(share, "Share with Friends"));
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.privacy:
                Intent intent = new Intent(this, Privacy_Policy_activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // offline. So does a network that is neither connected nor connecting.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Animates from initValue to finalValue over 500 ms and writes each intermediate value's
     * string into the size view. The unit view is left unchanged.
     */
    public void startCountAnimation(int initValue, int finalValue) {
        ValueAnimator animator = new ValueAnimator();
        animator.setObjectValues(initValue, finalValue);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                size.setText(animation.getAnimatedValue().toString() + "");
            }
        });
        animator.start();
    }

    /**
     * The number and unit views are both filled from the same byte count through the Utils
     * helpers. getSuggestedCache joins their current text back together with a single space.
     */
    public void setSuggestedCache(long s) {
        size.setText("" + Utils.stripNonDigits(s));
        clean_up_start_type.setText(Utils.readableTypeSize(s));
    }

    public String getSuggestedCache() {
        return size.getText().toString() + " " + clean_up_start_type.getText();
    }

    public void setTotalFound(long s) {
        // Unlike the header, the count and the unit text here are concatenated with no separator,
        // after the label and a colon.
        tvTotalFound.setText(getString(R.string.total_found) + ": " + Utils.stripNonDigits(s) + Utils.readableTypeSize(s));
    }

    /**
     * Recursive depth-first walk that descends into every entry whose listFiles() is non-null.
     * Only .apk files and other files larger than 10485760 bytes (10 × 1024 × 1024, i.e. 10 MiB)
     * are recorded. loadDataTask.doProgress() runs once per recorded file, not once per entry
     * visited.
     */
    public void findAPK(CleanerFragment.LoadDataTask loadDataTask, File ff) {
        File file[] = ff.listFiles();
        if (file != null) {
            for (File f : file) {
                if ((f.isFile()) && (f.getName().endsWith(".apk"))) {
                    PackageInfo pf = getPackageManager().getPackageArchiveInfo(f.getPath(), PackageManager.GET_META_DATA);
                    // An archive whose package is installed as a user app gets the installed label
                    // and icon and is flagged true. An archive that cannot be parsed, or whose
                    // package is not installed, goes to the else branch.
                    if ((pf != null) && (isInstalled(pf))) {
                        PackageManager pm = getPackageManager();
                        // If the installed-package lookup throws NameNotFoundException, the
                        // exception is logged and appInfo stays null.
                        ApplicationInfo appInfo = null;
                        try {
                            appInfo = pm.getApplicationInfo(pf.packageName,
                                    PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        try {
                            AppsListItem item = new AppsListItem(pf.packageName, pm.getApplicationLabel(appInfo).toString(), pm.getApplicationIcon(pf.packageName), f.length(), 0, true, f.getPath());

                            if (!apks.contains(item)) {
                                apks.add(item);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppsListItem item = null;
                        try {
                            PackageManager pm = getPackageManager();
                            String APKFilePath = f.getPath();
                            // getPackageArchiveInfo returns null for a file it cannot parse. The
                            // dereference on the next line then throws the NullPointerException
                            // caught below, leaving item null.
                            PackageInfo pi = pm.getPackageArchiveInfo(APKFilePath, 0);
                            // Pointing both source directories at the archive lets loadIcon read
                            // the icon straight from the uninstalled file.
                            pi.applicationInfo.sourceDir = APKFilePath;
                            pi.applicationInfo.publicSourceDir = APKFilePath;

                            item = new AppsListItem(f.getPath(), f.getName(), pi.applicationInfo.loadIcon(pm), f.length(), 0, false, f.getPath());
                        } catch (NullPointerException e) {

                        }
                        // Fallback for an archive that could not be read: the item uses its path
                        // as the id and shows the generic APK drawable.
                        if (item == null) {
                            item = new AppsListItem(f.getPath(), f.getName(), getResources().getDrawable(R.drawable.ic_circle_apk_bg), f.length(), 0, false, f.getPath());
                        }
                        if (!apks.contains(item)) {
                            apks.add(item);
                        }
                    }
                    loadDataTask.doProgress();
                } else if ((f.isFile()) && (!f.getName().endsWith(".apk")) && (f.length() > 10485760/*large*/)) {
                    AppsListItem item = new AppsListItem(f.getPath(), f.getName(), getResources().getDrawable(R.drawable.ic_circle_file_bg), f.length(), 3, false, f.getPath());
                    if (!larges.contains(item)) {
                        larges.add(item);
                    }
                    loadDataTask.doProgress();
                }
                // listFiles() returns null for plain files and for directories that cannot be
                // listed, so recursion happens only for directories it can read.
                if (f.listFiles() != null) {
                    findAPK(loadDataTask, f);
                }
            }
        }
    }

    public List<AppsListItem> getAPKInstalled() {
        return apks;
    }

    /**
     * Matches by package name against installed apps whose sourceDir contains "data" and "app" but
     * not "system", which leaves out entries under system paths. Any RuntimeException from the
     * package manager is swallowed and reported as not installed.
     */
    public boolean isInstalled(PackageInfo t_package_info) {

        try {
            // The installed-app list is fetched again on every call, which means once per
            // recognised APK that findAPK finds.
            List<ApplicationInfo> app_list = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo p : app_list) {
                if ((!p.sourceDir.contains("system")) && (p.sourceDir.contains("data")) && (p.sourceDir.contains("app"))) {
                    if (t_package_info.packageName.equals(p.packageName)) {
                        return true;
                    }

                }
            }
        } catch (RuntimeException e) {
        }
        return false;
    }

    public List<AppsListItem> getFileDownloads() {
        return downloads;
    }

    public void addFileDownloads() {
        // Reads only the top level of the public Downloads folder, with no recursion and no size
        // limit. .apk files are skipped, and every other file is recorded as type 2.
        File file[] = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        if (file != null) {
            for (File f : file) {
                if ((f.isFile()) && (!f.getName().endsWith(".apk"))) {
                    AppsListItem item = new AppsListItem(f.getPath(), f.getName(), getResources().getDrawable(R.drawable.ic_circle_file_bg), f.length(), 2, false, f.getPath());
                    if (!downloads.contains(item)) {
                        downloads.add(item);
                    }
                }
            }
        }
    }

    public List<AppsListItem> getFileLarges() {
        return larges;
    }

    @Override
    public void onBackPressed() {
        // When opened from the floating view, the screen simply closes. Otherwise MainActivity is
        // started with the extra "check" set to false before this activity finishes.
        if (!isFloatingButton) {
            Intent i = new Intent(CleanUpStartActivity.this, MainActivity.class);
            i.putExtra("check", false);
            startActivity(i);
        }
        finish();
        super.onBackPressed();
    }
}
