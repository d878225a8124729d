/*
 * Exercises Phone Boost against a faked process table. setUp gives the activity manager 4 GB total
 * and 1 GB free and registers running services. run() adds a service and optionally installs its
 * package, so each test controls the apps the scan finds, with their labels, system flag and size.
 * PssShadow makes pid N report N MB and counts the queries, which shows whether a later visit
 * measured again. Tests follow hub, scan list, Clean, result screen and back to hub, then check
 * the optimized state, the checkbox drawing and the toolbar menu online and offline.
 */
package epic.app.cleaner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.*;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.net.*;
import android.os.*;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

import epic.app.cleaner.activity.*;
import epic.app.cleaner.util.SharedPreferenceUtils;

/** Phone Boost from the hub: scan, list, Clean, result, optimized state, menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneBoostTest.PssShadow.class)
public class PhoneBoostTest {

    /** Host input Robolectric lacks: a process's PSS; here pid N uses N MB. */
    @Implements(ActivityManager.class)
    public static class PssShadow extends ShadowActivityManager {
        /**
         * Static so the test can read it; setUp zeroes it before every test.
         */
        static int asked;

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            asked++;
            Debug.MemoryInfo m = new Debug.MemoryInfo();
            // Only pids[0] is read and a single entry returned. otherPss is in kilobytes, so pid
            // 20 reports 20480 KB, i.e. 20 MB.
            m.otherPss = pids[0] * 1024;
            return new Debug.MemoryInfo[]{m};
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    private final List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();

    @Before
    public void setUp() {
        // Static fields outlive each test's activities, so they are reset to a known start.
        PhoneBoostActivity.boosTime = 0;
        PssShadow.asked = 0;
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // 4 GiB total with 1 GiB free means 3 GiB, or 75 %, in use, the figure assertGoodState
        // expects.
        mem.totalMem = 4L << 30;
        mem.availMem = 1L << 30;
        shadowOf(am).setMemoryInfo(mem);
        // The app's own package runs uninstalled at 40 MB and an installed system app at 50 MB;
        // neither shows up in the boost list below.
        run(app.getPackageName(), null, 40, false);
        run("com.sys", "System", 50, true);
    }

    /** A running service of pkg (installed unless label is null) using mb MB. */
    private void run(String pkg, String label, int mb, boolean system) {
        if (label != null) {
            PackageInfo p = new PackageInfo();
            p.packageName = pkg;
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = pkg;
            p.applicationInfo.nonLocalizedLabel = label;
            p.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(app.getPackageManager()).installPackage(p);
            shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
        }
        ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
        s.service = new ComponentName(pkg, pkg + ".Svc");
        // The pid carries the size: PssShadow turns pid mb into mb megabytes.
        s.pid = mb;
        s.process = pkg;
        services.add(s);
        // The whole accumulated list is set again on each call, so earlier services stay
        // registered.
        shadowOf(am).setServices(services);
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        return open(shadowOf(from).getNextStartedActivity(), expected);
    }

    private static <T extends Activity> T open(Intent i, Class<T> expected) {
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(expected, i).setup().get();
    }

    /** Opens Phone Boost from the hub and waits (bounded) for its scan on the AsyncTask thread. */
    private PhoneBoostActivity openFromHub() throws InterruptedException {
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        hub.findViewById(R.id.main_phone_boost).performClick();
        PhoneBoostActivity a = next(hub, PhoneBoostActivity.class);
        View scan = a.findViewById(R.id.ll_device_in_scan);
        // Up to 500 rounds of 10 ms while the scanning panel is visible; the extra idle afterwards
        // delivers anything posted just as the panel was hidden.
        for (int i = 0; i < 500 && scan.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String row(View r) {
        return ((TextView) r.findViewById(R.id.item_phone_booost_name_app)).getText() + " "
                + ((TextView) r.findViewById(R.id.item_phone_booost_size_app)).getText();
    }

    private static void assertGoodState(PhoneBoostActivity a) {
        // "75" comes from 3 GB used of 4 GB, shown with a separate "%" label.
        assertEquals("75", text(a, R.id.phone_boost_total_size));
        assertEquals("%", text(a, R.id.phone_boost_type));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_device_in_good).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_main_button_done).getVisibility());
    }

    /** Alpha at the centre of the image the checkbox shows: filled square 255, hollow frame 0. */
    private static int centreAlpha(View row) {
        CheckBox cb = row.findViewById(R.id.item_phone_booost_checkbox);
        Bitmap b = ((BitmapDrawable) cb.getButtonDrawable()).getBitmap();
        // getPixel returns ARGB, so an unsigned shift by 24 leaves just the alpha byte, 0 to 255.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) >>> 24;
    }

    @Test
    public void boostFromHubListsKillsCheckedAndShowsResultThenOptimized() throws Exception {
        run("com.beta", "Beta", 30, false);
        run("com.alpha", "Alpha", 20, false);
        // Beta is put on the whitelist in the "booster" preferences, so its row shows a hollow
        // (unchecked) box while Alpha's is filled.
        app.getSharedPreferences("booster", 0).edit().putString(SharedPreferenceUtils.WHITELIST, "com.beta").commit();
        PhoneBoostActivity a = openFromHub();
        ListView lv = a.findViewById(R.id.phoneboost_listview);
        assertEquals(2, lv.getChildCount());
        View alpha = lv.getChildAt(0), beta = lv.getChildAt(1);
        assertEquals("Alpha 20.0 MB", row(alpha));
        assertEquals("Beta 30.0 MB", row(beta));
        assertEquals(255, centreAlpha(alpha));
        assertEquals(0, centreAlpha(beta));
        assertEquals("50.0", text(a, R.id.phone_boost_total_size));

        alpha.findViewById(R.id.item_phone_booost_checkbox).performClick();
        // Unchecking Alpha takes its 20 MB off the 50.0 figure, leaving 30.0; a tap on the row
        // itself checks it again and restores 50.0.
        assertEquals("30.0", text(a, R.id.phone_boost_total_size));
        assertEquals(0, centreAlpha(alpha));
        alpha.performClick();
        assertEquals("50.0", text(a, R.id.phone_boost_total_size));

        a.findViewById(R.id.activity_main_button_clean).performClick();
        // Only Alpha is killed: Beta is whitelisted, and the system app and the app's own package
        // were never listed.
        assertEquals("com.alpha", shadowOf(am).getBackgroundPackage());
        assertTrue(BoosterApplication.isOptimized());
        PhoneBoostDoneActivity done = next(a, PhoneBoostDoneActivity.class);
        // Three seconds of fake time let the result screen finish what it shows before Done can be
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Freed 50.0 MB RAM", text(done, R.id.clean_up_done_tv_result));
        assertEquals(View.VISIBLE, done.findViewById(R.id.clean_up_tv_done).getVisibility());
        done.findViewById(R.id.clean_up_tv_done).performClick();
        next(done, MainActivity.class);

        // A second visit while optimized must show the good state without asking for any process
        // memory again.
        int asked = PssShadow.asked;
        PhoneBoostActivity again = openFromHub();
        assertEquals(asked, PssShadow.asked);
        assertGoodState(again);
        again.findViewById(R.id.activity_main_button_done).performClick();
        next(again, MainActivity.class);
    }

    @Test
    public void withNoThirdPartyAppTheScanShowsDeviceInGood() throws Exception {
        assertGoodState(openFromHub());
    }

    @Test
    public void resultWithoutSizeBoostsSparingSystemAndUnknownPackages() {
        // com.gone runs but is not installed. Opening the result with no size extra boosts by
        // itself, yet kills nothing, since the only running packages are the system app, this app
        // and that unknown one; so it reports 0.0 MB.
        run("com.gone", null, 10, false);
        Activity done = open(new Intent(app, PhoneBoostDoneActivity.class), PhoneBoostDoneActivity.class);
        assertNull(shadowOf(am).getBackgroundPackage());
        assertEquals("Freed 0.0 MB RAM", text(done, R.id.clean_up_done_tv_result));
    }

    @Test
    public void backOnTheResultOnlyCloses() {
        // With a size extra present, Back only finishes and starts no other screen.
        Activity done = open(new Intent(app, PhoneBoostDoneActivity.class).putExtra("size", "1"), PhoneBoostDoneActivity.class);
        done.onBackPressed();
        assertTrue(done.isFinishing());
        assertNull(shadowOf(done).getNextStartedActivity());
    }

    @Test
    public void menuOnPhoneBoostAndJunkClean() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the loop can restore the connection after each round switches it off.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // AsyncTask work runs inline on the calling thread, so each screen's scan completes during
        // setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // scans: no thread left behind
        for (Class<? extends Activity> c : List.of(PhoneBoostActivity.class, CleanUpStartActivity.class)) {
            shadowOf(cm).setActiveNetworkInfo(online);
            Activity a = Robolectric.buildActivity(c).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Intent mail = pick(a, R.id.contact);
            assertEquals(c.getName(), Intent.ACTION_CHOOSER, mail.getAction());
            assertEquals("message/rfc822", mail.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
            Intent rate = pick(a, R.id.rate);
            assertEquals(Intent.ACTION_VIEW, rate.getAction());
            assertTrue(rate.getDataString().endsWith("details?id=epic.app.cleaner"));
            Intent share = pick(a, R.id.share);
            assertEquals(Intent.ACTION_CHOOSER, share.getAction());
            assertEquals("text/plain", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
            Activity policy = open(pick(a, R.id.privacy), Privacy_Policy_activity.class);
            assertEquals(app.getString(R.string.privacy_policy), text(policy, R.id.tv_privacy_policy));

            shadowOf(cm).setActiveNetworkInfo(null);
            // Offline, Rate and Share start nothing and toast instead; the toast record is reset
            // first so each item's own toast is read.
            for (int id : new int[]{R.id.rate, R.id.share}) {
                ShadowToast.reset();
                assertNull(pick(a, id));
                assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /** Taps the toolbar menu's item; gives the activity it started, if any. */
    private static Intent pick(Activity a, int id) {
        Toolbar bar = a.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the menu handled the item.
        assertTrue(bar.getMenu().performIdentifierAction(id, 0));
        return shadowOf(a).getNextStartedActivity();
    }
}
