/*
 * Robolectric tests of the Charge Boost screen opened from the hub. A custom ActivityManager
 * shadow reports a PSS equal to each pid and records each kill instead of performing it. setUp
 * turns Bluetooth and master sync on, whitelists com.example.keep, and makes AsyncTask.execute run
 * each task on a real thread and wait for it. Each test registers fake running services with
 * running(), opens the screen with open(), and lets the rocket animation finish with settle(). It
 * then checks the lowered settings, the recorded kills and the icons shown for the killed apps,
 * whose colours encode their pids.
 */
package epic.app.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import epic.app.cleaner.activity.ChargeOptimizeActivity;
import epic.app.cleaner.activity.MainActivity;

/** Charge Boost lowers the settings, kills non-whitelisted apps and shows the result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChargeBoostTest.PssActivityManager.class)
public class ChargeBoostTest {

    /** Serves getProcessMemoryInfo (a PSS of pid kB) and records every kill. */
    @Implements(ActivityManager.class)
    public static class PssActivityManager extends ShadowActivityManager {
        /**
         * Static, so the shadow instance and the test share one list. setUp clears it before each
         * test.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // PSS equals the pid, so a service registered with pid 0 reports zero memory. That is
            // how the "idle" process is made.
            info.dalvikPss = pids[0];
            return new Debug.MemoryInfo[] {info};
        }

        @Override
        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            // Records the package rather than killing it, so each test can check exactly which
            // packages were killed and how often.
            killed.add(packageName);
        }
    }

    private Context app;
    private ContentResolver resolver;
    /**
     * running() fills this list and open() hands it to the ActivityManager shadow, so every
     * running() call must come before open().
     */
    private final List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        PssActivityManager.killed.clear();
        // The kill task runs on its own thread, and execute() waits for it to end.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread thread = new Thread(task);
            thread.start();
            try {
                thread.join(10000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // Bluetooth and sync start on, so the boost turning them off can be seen.
        BluetoothAdapter.getDefaultAdapter().enable();
        ContentResolver.setMasterSyncAutomatically(true);
        app.getSharedPreferences("booster", Context.MODE_PRIVATE).edit()
                .putString("whitelist", "com.example.keep").commit();
    }

    /**
     * Installs pkg with the given ApplicationInfo flags and registers one service whose process is
     * pkg. The app icon is a ColorDrawable whose colour is the pid, so icons() can map each shown
     * icon back to the process it stands for.
     */
    private void running(String pkg, int pid, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        // The app's own package is already installed, so it only gets an icon and a service.
        if (!pkg.equals(app.getPackageName())) {
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(pid));
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(pkg, pkg + ".Sync");
        service.pid = pid;
        service.process = pkg;
        services.add(service);
    }

    /** Opens the screen from the hub; no frame or posted task has run yet. */
    private ActivityController<ChargeOptimizeActivity> open() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ((ShadowActivityManager) shadowOf(am)).setServices(services);
        Activity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        hub.findViewById(R.id.main_charge_boost).performClick();
        ActivityController<ChargeOptimizeActivity> screen = Robolectric.buildActivity(
                ChargeOptimizeActivity.class, shadowOf(hub).getNextStartedActivity()).create().start().resume();
        return screen;
    }

    /** Shows the screen: its frames run the rocket animation to its end. */
    private Activity settle(ActivityController<ChargeOptimizeActivity> screen) {
        // visible() attaches the window, and idling the looper then runs the animation frames and
        // posted work to the end.
        screen.visible();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** The colours (pids) of the icons in the four containers. */
    private List<Integer> icons(Activity screen) {
        List<Integer> found = new ArrayList<>();
        for (int id : new int[] {R.id.charge_boost_container_1, R.id.charge_boost_container_2,
                R.id.charge_boost_container_3, R.id.charge_boost_container_4}) {
            ViewGroup container = screen.findViewById(id);
            for (int i = 0; i < container.getChildCount(); i++) {
                found.add(((ColorDrawable) ((ImageView) container.getChildAt(i)).getDrawable()).getColor());
            }
        }
        return found;
    }

    @Test
    public void chargeBoostOptimizesKillsAndShowsTheResult() throws Exception {
        Settings.System.putInt(resolver, "screen_brightness", 200);
        Settings.System.putInt(resolver, "screen_off_timeout", 120000);
        running("com.example.keep", 101, 0);
        running("com.example.drop", 102, 0);

        ActivityController<ChargeOptimizeActivity> controller = open();
        TextView result = controller.get().findViewById(R.id.clean_up_done_tv_result);
        assertEquals("Optimizing...", result.getText().toString());
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.clean_up_tv_done).getVisibility());
        Activity screen = settle(controller);

        // Brightness 200 drops to 25 and the 120000 ms timeout to 30000. The whitelisted app is
        // spared, so only com.example.drop is killed and shown.
        assertEquals(25, Settings.System.getInt(resolver, "screen_brightness"));
        assertEquals(30000, Settings.System.getInt(resolver, "screen_off_timeout"));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals(List.of("com.example.drop"), PssActivityManager.killed);
        assertEquals(List.of(102), icons(screen));

        View done = screen.findViewById(R.id.clean_up_tv_done);
        assertEquals(View.GONE, screen.findViewById(R.id.clean_up_rocket).getVisibility());
        assertEquals(app.getString(R.string.charge_result), result.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clean_up_done_tv_notice).getVisibility());
        assertEquals(View.VISIBLE, done.getVisibility());

        // A full Back press must not close the screen; only the Done view finishes it.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
        done.performClick();
        assertTrue(screen.isFinishing());
    }

    /** Low settings stay; own, system, zero-PSS and repeated processes are not killed twice. */
    @Test
    public void lowSettingsStayAndOnlyRunningUserAppsAreKilledOnce() throws Exception {
        // Both values are already below the boost's 25 and 30000 ms, and the assertions require
        // they are left as they are.
        Settings.System.putInt(resolver, "screen_brightness", 20);
        Settings.System.putInt(resolver, "screen_off_timeout", 15000);
        running(app.getPackageName(), 100, 0);
        // The system-flagged app, the app's own package and the zero-PSS process must not be
        // killed. The duplicated com.example.drop service must be killed and shown only once.
        running("com.example.system", 103, ApplicationInfo.FLAG_SYSTEM);
        running("com.example.idle", 0, 0);
        running("com.example.drop", 102, 0);
        running("com.example.drop", 102, 0);

        Activity screen = settle(open());

        assertEquals(20, Settings.System.getInt(resolver, "screen_brightness"));
        assertEquals(15000, Settings.System.getInt(resolver, "screen_off_timeout"));
        assertEquals(List.of("com.example.drop"), PssActivityManager.killed);
        assertEquals(List.of(102), icons(screen));
        screen.findViewById(R.id.clean_up_done_icon_container).performClick();
        assertTrue(screen.isFinishing());
    }
}
