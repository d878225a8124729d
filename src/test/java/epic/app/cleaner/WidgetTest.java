/*
 * Tests the home-screen widget against two shadows. KillingActivityManager records each killed
 * package and adds 150 MB to the memory figures the app reads. ProviderUpdates passes
 * provider-wide updates to every widget id, so the test's widget view shows them. setUp builds
 * 4000 MB total with 1000 MB free, three running services (notes, whitelisted music, and this
 * app's own uninstalled package) and one widget. fire() taps the button and idles the looper;
 * tests then move the clock to see the spinner, the new percentage and toast, the 30 s window
 * after a boost, and the state after a Phone Boost clean.
 */
package epic.app.cleaner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import epic.app.cleaner.activity.PhoneBoostActivity;
import epic.app.cleaner.util.SharedPreferenceUtils;
import epic.app.cleaner.widget.MyWidgetIntentReceiver;
import epic.app.cleaner.widget.MyWidgetProvider;

/** The home-screen widget shows the used RAM and its button boosts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetTest.KillingActivityManager.class, WidgetTest.ProviderUpdates.class})
public class WidgetTest {
    // One megabyte in bytes, 1048576.
    static final long MB = 1L << 20;
    static final String NOTES = "com.example.notes", MUSIC = "com.example.music";

    /** As on a device, a killed app gives its memory back (150 MB each); kills are recorded. */
    @Implements(ActivityManager.class)
    public static class KillingActivityManager extends ShadowActivityManager {
        static final List<String> killed = new ArrayList<>();
        /**
         * Handed to setMemoryInfo in setUp; every kill raises its availMem.
         */
        static ActivityManager.MemoryInfo mem;

        @Implementation
        protected void killBackgroundProcesses(String pkg) {
            killed.add(pkg);
            mem.availMem += 150 * MB;
        }
    }

    /** Robolectric drops updateAppWidget(ComponentName, ...); a launcher updates every instance. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards to the per-id overload with all ids registered for that provider.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    Application app;
    ShadowAppWidgetManager widgets;
    int widgetId;

    @Before
    public void setUp() {
        PhoneBoostActivity.boosTime = 0;
        KillingActivityManager.killed.clear();
        app = RuntimeEnvironment.getApplication();
        KillingActivityManager.mem = new ActivityManager.MemoryInfo();
        KillingActivityManager.mem.totalMem = 4000 * MB;
        // 3000 of 4000 MB used gives the starting "75%".
        KillingActivityManager.mem.availMem = 1000 * MB; // 75% used
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(KillingActivityManager.mem);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (String pkg : new String[] {NOTES, MUSIC, app.getPackageName()}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            // This app's own package runs but is not installed; only notes and music are.
            if (!pkg.equals(app.getPackageName())) shadowOf(app.getPackageManager()).installPackage(info);
            ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
            s.service = new ComponentName(pkg, pkg + ".Sync");
            s.process = pkg;
            // Pids 100, 101 and 102 in loop order.
            s.pid = 100 + services.size();
            services.add(s);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(services);
        app.getSharedPreferences("booster", Context.MODE_PRIVATE).edit()
                .putString(SharedPreferenceUtils.WHITELIST, MUSIC).commit();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgetId = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_demo);
    }

    String percent() {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.widget_percentRAM)).getText().toString();
    }

    int picture() {
        ImageView img = widgets.getViewFor(widgetId).findViewById(R.id.widget_img);
        // Gives the drawable resource the image was loaded from, so pictures are compared by
        // resource id.
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    /** Taps the widget's button as on the home screen; the broadcast goes by the manifest. */
    void fire() {
        // Cleared first so the list holds only this tap's kills.
        KillingActivityManager.killed.clear();
        widgets.getViewFor(widgetId).findViewById(R.id.widget_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonBoostsThenShowsNewPercentageAndFreedRam() {
        assertEquals("75%", percent());
        fire();
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("epic.app.cleaner.action.CHANGE_PICTURE", sent.getAction());
        assertEquals(MyWidgetIntentReceiver.class.getName(), sent.getComponent().getClassName());
        // Only the running app that is neither whitelisted nor this app is killed.
        assertEquals(Arrays.asList(NOTES), KillingActivityManager.killed);
        assertEquals(R.drawable.progress_rotate, picture());
        assertEquals(0, ShadowToast.shownToastCount());
        // At 1799 ms the spinner still shows; one more millisecond, 1800 ms in all, brings the
        // normal picture back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1799));
        assertEquals(R.drawable.progress_rotate, picture());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(R.drawable.circle_widget_bg, picture());
        // One kill frees 150 MB: 4000 - 1150 = 2850 MB used, 71.25 %, shown as "71%".
        assertEquals("71%", percent()); // 150 MB freed of 4000 MB
        assertToast("Freed RAM: 150MB");
    }

    @Test
    public void withinThirtySecondsOnlyToastsGoodAndThenBoostsAgain() {
        fire();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        // A tap 1.8 s after a boost falls in the 30 s window: nothing is killed, the picture stays
        // normal and the percentage is unchanged.
        fire();
        assertEquals(0, KillingActivityManager.killed.size());
        assertToast("Your device is in good condition");
        assertEquals(R.drawable.circle_widget_bg, picture());
        assertEquals("71%", percent());
        // The window runs 30 s from the boost (wall clock, which the app reads unfaked): past it
        // the button boosts again.
        PhoneBoostActivity.boosTime -= 30_001;
        fire();
        assertEquals(Arrays.asList(NOTES), KillingActivityManager.killed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertToast("Freed RAM: 150MB");
    }

    @Test
    public void afterPhoneBoostCleanTheWidgetCountsAsOptimized() {
        // AsyncTask work runs inline so the Phone Boost scan completes before Clean is tapped;
        // after that clean, the widget tap kills nothing and reports good condition.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PhoneBoostActivity boost = Robolectric.buildActivity(PhoneBoostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        boost.findViewById(R.id.activity_main_button_clean).performClick();
        fire();
        assertEquals(0, KillingActivityManager.killed.size());
        assertToast("Your device is in good condition");
        assertEquals(R.drawable.circle_widget_bg, picture());
    }
}
