/*
 * Robolectric tests that drive MainActivity_Battery through its three ViewPager tabs: the mode
 * radios on tab 0, the charger status fed by sticky ACTION_BATTERY_CHANGED broadcasts on tab 1,
 * and the task-killing list on tab 2. Separate tests cover opening the screen on charging and
 * SettingUtils.applyMode. Fragments are reached through the tag FragmentPagerAdapter gives them.
 * Background work is waited on by polling while the main looper is idled. The static
 * openoncharging.dangsac is shared state and is reset before each test, so one test's charging
 * launch cannot leak into another.
 */
package epic.app.cleaner;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.content.pm.*;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.view.*;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.function.BooleanSupplier;

import epic.app.cleaner.activity.*;
import epic.app.cleaner.model.BatteryMode;
import epic.app.cleaner.util.SettingUtils;

/** The battery screen's three tabs, open on charging, SettingUtils.applyMode. */
@RunWith(RobolectricTestRunner.class)
public class BatteryTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // dangsac is static and the power-connected path sets it to 1, so without this reset a
        // value left by one test would reach the next.
        openoncharging.dangsac = 0;
    }

    /**
     * Polls up to 500 times, idling the main looper and then sleeping 20 ms, which lets results
     * posted from worker threads run. That gives roughly ten seconds before the final assert
     * fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View tab(Activity battery, int position) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // fragments. The lookup only succeeds once the page has been created, which means it is
        // the current page or one held beside it.
        return ((AppCompatActivity) battery).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.battery_pager + ":" + position).getView();
    }

    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity_Battery.class, intent).setup().get();
    }

    private static String shown(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Order is Saving, Sleep, Custom, and the assertions below compare against lists in this
     * order.
     */
    private static List<Boolean> checked(View v) {
        return asList(((CompoundButton) v.findViewById(R.id.ra_saving)).isChecked(),
                ((CompoundButton) v.findViewById(R.id.ra_sleep)).isChecked(),
                ((CompoundButton) v.findViewById(R.id.ra_custome)).isChecked());
    }

    @Test
    public void hubOpensBatteryWhoseTabTitlesSwitchFragments() {
        Activity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        hub.findViewById(R.id.main_battery).performClick();
        Activity battery = open(shadowOf(hub).getNextStartedActivity());
        ViewPager pager = battery.findViewById(R.id.battery_pager);
        // PagerTitleStrip is the pager's first child, and its three TextViews show the previous,
        // current and next titles, so child 2 names the page after the current one.
        PagerTitleStrip strip = (PagerTitleStrip) pager.getChildAt(0); // prev, current, next title
        assertEquals("Charger", ((TextView) strip.getChildAt(2)).getText().toString());
        assertNotNull(tab(battery, 0).findViewById(R.id.ra_saving));
        int[] shows = {R.id.cbatterycharger, R.id.bt_kill};
        for (int i = 0; i < shows.length; i++) {
            // The strip rebinds after each move, so child 2 always names the following page. Step
            // 0 lands on tab 1 and looks for the charger view, and step 1 lands on tab 2 and looks
            // for the kill button.
            strip.getChildAt(2).performClick(); // the next tab's title
            shadowOf(getMainLooper()).idle();
            assertEquals(i + 1, pager.getCurrentItem());
            assertNotNull(tab(battery, i + 1).findViewById(shows[i]));
        }
    }

    @Test
    public void modeProfilesSetTheSystemAndKeepOneRadioChecked() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        Activity battery = open(null);
        View v = tab(battery, 0);
        assertEquals(R.drawable.ic_radio_button_unchecked_white_24dp, // none is checked yet
                shadowOf(((CompoundButton) v.findViewById(R.id.ra_sleep)).getButtonDrawable()).getCreatedFromResId());
        // Each step pairs a clicked row or radio with the brightness it must set. Wi-Fi, Bluetooth
        // and the ringer are switched back on before every click, so each profile is seen turning
        // them off again.
        int[][] steps = {{R.id.rl2, 5}, {R.id.ra_saving, 30}, {R.id.ra_sleep, 5}, {R.id.rl1, 30}};
        for (int[] step : steps) {
            wifi.setWifiEnabled(true);
            shadowOf(bt).setEnabled(true);
            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            v.findViewById(step[0]).performClick();
            assertFalse(wifi.isWifiEnabled() || bt.isEnabled());
            assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
            assertEquals(step[1], Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
            // Brightness 30 means Saving is the checked radio and 5 means Sleep. For example
            // {R.id.rl2, 5} expects [false, true, false]. Custom is never checked by these steps.
            assertEquals(asList(step[1] == 30, step[1] == 5, false), checked(v));
        }
        v.findViewById(R.id.rl3).performClick();
        assertEquals(custommode.class.getName(), shadowOf(battery).getNextStartedActivity().getComponent().getClassName());
        assertEquals(asList(false, false, true), checked(v));
        v.findViewById(R.id.ra_saving).performClick(); // back from custom mode, the user picks Saving
        assertEquals(asList(true, false, false), checked(v));
        // The adapter object was fetched earlier. This checks that the Sleep row still checks its
        // radio once the device reports no Bluetooth support.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false); // a device without Bluetooth
        v.findViewById(R.id.rl2).performClick();
        assertEquals(asList(false, true, false), checked(v));
    }

    @Test
    public void chargerShowsLevelSourceAndStageUntilTheScreenCloses() {
        ActivityController<MainActivity_Battery> screen = Robolectric.buildActivity(MainActivity_Battery.class).setup();
        View v = tab(screen.get(), 1);
        Object[][] cases = {
                {45, 50, BatteryManager.BATTERY_PLUGGED_USB, "90%", "USB Charging", "Pass", "Pass", "On Going", R.drawable.usbcharging},
                {40, 100, BatteryManager.BATTERY_PLUGGED_AC, "40%", "Power Charging", "On Going", "Waiting", "Waiting", R.drawable.power},
                {40, 100, 0, "40%", "Not Charge", "Waiting", "Waiting", "Waiting", R.drawable.normal}};
        for (Object[] c : cases) {
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, (int) c[0])
                    .putExtra(BatteryManager.EXTRA_SCALE, (int) c[1]).putExtra(BatteryManager.EXTRA_PLUGGED, (int) c[2]));
            shadowOf(getMainLooper()).idle();
            assertEquals(asList(c[3], c[4], c[5], c[6], c[7], c[8]), asList(
                    v.findViewById(R.id.cbatterycharger).getContentDescription().toString(),
                    shown(v, R.id.tv_statuscharger), shown(v, R.id.tv_fash), shown(v, R.id.tv_full), shown(v, R.id.tv_last),
                    shadowOf(((ImageView) v.findViewById(R.id.im_chatger)).getDrawable()).getCreatedFromResId()));
        }
        // After destroy, one more battery broadcast is sent and the looper idled, so the test
        // fails if a late broadcast throws against the closed screen.
        screen.destroy();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Arguments after the signature alternate package name and label. Every package installed by
     * one call shares that signature.
     */
    private void install(String sig, String... packageThenLabel) {
        for (int i = 0; i < packageThenLabel.length; i += 2) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageThenLabel[i];
            info.signatures = new Signature[] {new Signature(sig)};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = packageThenLabel[i + 1];
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void taskKillingListsThirdPartyAppsOncePerLabelAndKillsThem() throws Exception {
        install("aa01", "android", "Android System", "com.sys.phone", "Phone"); // platform key: system apps
        // "Chat" and "chat" differ only in case, and only "Chat" is expected in the list, so
        // labels are matched without regard to case.
        install("bb02", "com.maps", "Maps", "com.chat", "Chat", "com.chat.lite", "chat");
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        // The process list mixes a system app, a duplicate (com.maps twice), two packages with
        // same-cased labels, and com.gone:remote, whose package was never installed. Only Maps and
        // Chat should become rows.
        for (String process : "com.sys.phone com.maps com.maps com.chat com.chat.lite com.gone:remote".split(" ")) {
            ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
            s.process = process;
            services.add(s);
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(services);
        Activity battery = open(null);
        ((ViewPager) battery.findViewById(R.id.battery_pager)).setCurrentItem(2);
        View v = tab(battery, 2);
        ListView list = v.findViewById(R.id.lv_app);
        // The list adapter is set only after the background load finishes, so the rows cannot be
        // read before this.
        await(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(shown(list.getAdapter().getView(i, null, list), R.id.textView1));
        }
        assertEquals(asList("Maps", "Chat"), rows);
        v.findViewById(R.id.bt_kill).performClick();
        await(() -> v.findViewById(R.id.tv_sa).getVisibility() == View.VISIBLE);
        // ShadowActivityManager keeps the last package passed to killBackgroundProcesses, so
        // com.chat shows the list was killed in its display order.
        assertEquals("com.chat", shadowOf(am).getBackgroundPackage()); // the last one killed
        assertEquals(asList(View.INVISIBLE, View.INVISIBLE),
                asList(list.getVisibility(), v.findViewById(R.id.bt_kill).getVisibility()));
    }

    @Test
    public void leavingWhileTaskKillingLoadsOrKillsIsSafe() {
        List<Runnable> held = new ArrayList<>();
        // AsyncTask runnables are held rather than run, so the test decides whether the load or
        // the kill finishes before or after destroy.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        for (boolean killing : new boolean[] {false, true}) {
            ActivityController<MainActivity_Battery> screen = Robolectric.buildActivity(MainActivity_Battery.class).setup();
            ((ViewPager) screen.get().findViewById(R.id.battery_pager)).setCurrentItem(2);
            shadowOf(getMainLooper()).idle();
            // In the killing pass the held load runs first so the list and kill button exist. The
            // kill is then started and left pending across destroy.
            if (killing) {
                held.forEach(Runnable::run);
                held.clear();
                shadowOf(getMainLooper()).idle();
                tab(screen.get(), 2).findViewById(R.id.bt_kill).performClick();
            }
            screen.destroy();
            // Running the held work after destroy, then idling, makes the test fail if late
            // results throw against the destroyed screen.
            held.forEach(Runnable::run);
            held.clear();
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void powerConnectedOpensBatteryOnTheChargerTab() {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(getMainLooper()).idle();
        // The broadcast goes to the application, and the receiver is expected to start the battery
        // screen itself, set dangsac to 1, and have the pager open on tab 1.
        Intent started = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(MainActivity_Battery.class.getName(), started.getComponent().getClassName());
        assertEquals(1, openoncharging.dangsac);
        assertEquals(1, ((ViewPager) open(started).findViewById(R.id.battery_pager)).getCurrentItem());
    }

    @Test
    public void applyModeStoresItsIdAndAppliesItsSettings() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ContentResolver cr = app.getContentResolver();
        wifi.setWifiEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ContentResolver.setMasterSyncAutomatically(false);
        SettingUtils.applyMode(app, new BatteryMode(7, "Night", false, 100, 60000, true, false, false, true, false));
        // The chosen mode's id is stored under "batery_mode_selected_id" in the "booster"
        // preferences.
        assertEquals(7, app.getSharedPreferences("booster", Context.MODE_PRIVATE).getInt("batery_mode_selected_id", -1));
        // applyMode finishes asynchronously, so the test waits for master sync to turn on before
        // reading brightness, timeout, Wi-Fi and Bluetooth.
        await(ContentResolver::getMasterSyncAutomatically); // set last of these
        // The assertions show this mode yields brightness 125, brightness mode 0 (manual) and a
        // 60000 ms screen timeout.
        assertEquals(asList(125, 0, 60000), asList(Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS),
                Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE),
                Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT)));
        assertTrue(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // With Bluetooth reported as unsupported and sync reset to off, sync turning on again
        // shows applyMode went on past its Bluetooth step.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ContentResolver.setMasterSyncAutomatically(false);
        SettingUtils.applyMode(app, new BatteryMode(8, "Day", false, 100, 60000, true, true, false, true, false));
        await(ContentResolver::getMasterSyncAutomatically); // still set, after the Bluetooth step
    }
}
