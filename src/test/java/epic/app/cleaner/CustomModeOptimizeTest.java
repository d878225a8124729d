/*
 * Robolectric tests of the custom-mode editor and the Optimize screen. setUp fixes the device to
 * Wi-Fi on, Bluetooth off and ringer normal. custommode shows its stored row in three switches and
 * two seek bars. OK applies the row to the device, stores it and closes, while Cancel only closes.
 * Optimize mirrors the device state, keeps its switches disabled until a countdown brings its
 * progress bar to 100, and then lets each switch toggle the device.
 */
package epic.app.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;

import epic.app.cleaner.activity.MainActivity;
import epic.app.cleaner.activity.custommode;
import epic.app.cleaner.activity.optimized;

/** Custom mode (stored in datacus.db) and the Optimize screen. */
@RunWith(RobolectricTestRunner.class)
public class CustomModeOptimizeTest {
    private Context app;
    private WifiManager wifi;
    private AudioManager audio;
    private BluetoothAdapter bt;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        bt = BluetoothAdapter.getDefaultAdapter();
        wifi.setWifiEnabled(true);
        shadowOf(bt).setEnabled(false);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    private Activity open(Class<? extends Activity> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    private boolean on(Activity a, int id) {
        return ((Switch) a.findViewById(id)).isChecked();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The labels use the texts "Brightnest: N %" and "Stand By Time: N s", with the stand-by bar
     * counted in seconds.
     */
    private void assertShown(Activity a, boolean w, boolean b, boolean m, int bright, int stand) {
        assertEquals(w, on(a, R.id.sw_wfi));
        assertEquals(b, on(a, R.id.sw_blue));
        assertEquals(m, on(a, R.id.sw_mute));
        assertEquals(bright, ((SeekBar) a.findViewById(R.id.seekBar)).getProgress());
        assertEquals(stand, ((SeekBar) a.findViewById(R.id.seekBar2)).getProgress());
        assertEquals("Brightnest: " + bright + " %", text(a, R.id.tv_rightness));
        assertEquals("Stand By Time: " + stand + " s", text(a, R.id.tv_stand));
    }

    /** Flips the three switches and moves both bars as a user would. */
    private void change(Activity a, int bright, int stand) {
        a.findViewById(R.id.sw_wfi).performClick();
        a.findViewById(R.id.sw_blue).performClick();
        a.findViewById(R.id.sw_mute).performClick();
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(bright);
        ((SeekBar) a.findViewById(R.id.seekBar2)).setProgress(stand);
    }

    @Test
    public void customModeShowsStoredRowAndOkAppliesStoresAndCloses() throws Exception {
        Activity a = open(custommode.class);
        // A first visit shows Wi-Fi on, Bluetooth off, mute off, 50 and 30: the starting row from
        // datacus.db.
        assertShown(a, true, false, false, 50, 30);

        change(a, 80, 120);
        assertEquals("Brightnest: 80 %", text(a, R.id.tv_rightness));
        assertEquals("Stand By Time: 120 s", text(a, R.id.tv_stand));
        a.findViewById(R.id.bt_ok).performClick();

        assertTrue(a.isFinishing());
        assertFalse(wifi.isWifiEnabled());
        assertTrue(bt.isEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(80, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // The stand-by bar's 120 s is written as 120 × 1000 = 120000 ms, while brightness 80 is
        // written unchanged.
        assertEquals(120000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        // Stored: a new visit shows the saved values, not the asset's row.
        assertShown(open(custommode.class), false, true, true, 80, 120);
    }

    @Test
    public void customModeCancelClosesAndStoresNothing() {
        Activity a = open(custommode.class);
        change(a, 10, 5);
        a.findViewById(R.id.bt_cancel).performClick();

        assertTrue(a.isFinishing());
        assertTrue(wifi.isWifiEnabled());
        assertFalse(bt.isEnabled());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // After Cancel the device is untouched and a new visit still shows the starting row.
        assertShown(open(custommode.class), true, false, false, 50, 30);
    }

    @Test
    public void optimizeFromHubMirrorsStateUnlocksAfterCountdownAndToggles() {
        Activity hub = open(MainActivity.class);
        hub.findViewById(R.id.main_optimize).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(optimized.class.getName(), next.getComponent().getClassName());
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 146).putExtra("scale", 200).putExtra("voltage", 4200);
        app.sendStickyBroadcast(battery);
        Activity o = Robolectric.buildActivity(optimized.class, next).setup().get();

        assertTrue(on(o, R.id.sw_wfi));
        assertFalse(on(o, R.id.sw_blue));
        // This switch is checked while the ringer is normal, so clicking it below silences the
        // device.
        assertTrue(on(o, R.id.sw_silent));
        ProgressBar bar = o.findViewById(R.id.progress);
        // At 5 s the countdown is still running: the bar is below 100 and the switches are
        // disabled. Another 6 s, 11 s in all, reaches 100 and enables them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(o.findViewById(R.id.sw_wfi).isEnabled());
        assertTrue(bar.getProgress() < 100);
        assertEquals("73%", o.findViewById(R.id.cpercent).getContentDescription().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(100, bar.getProgress());
        for (int id : new int[] {R.id.sw_wfi, R.id.sw_blue, R.id.sw_silent}) {
            assertTrue(o.findViewById(id).isEnabled());
            o.findViewById(id).performClick();
        }
        assertFalse(wifi.isWifiEnabled());
        assertTrue(bt.isEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        o.findViewById(R.id.bt_ok).performClick();
        assertTrue(o.isFinishing());
    }

    @Test
    public void optimizeCountsVibrateAsRingerOffAndTurnsItBackOn() {
        // Vibrate leaves the ringer switch unchecked, and clicking it sets the ringer back to
        // normal.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Activity o = open(optimized.class);
        assertFalse(on(o, R.id.sw_silent));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        o.findViewById(R.id.sw_silent).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void withoutBluetoothTheSwitchesStillWork() {
        // The test fails if either screen throws when Bluetooth is unsupported. custommode must
        // still store Bluetooth on after its switch is flipped.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity o = open(optimized.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        o.findViewById(R.id.sw_blue).performClick();
        Activity a = open(custommode.class);
        a.findViewById(R.id.sw_blue).performClick();
        a.findViewById(R.id.bt_ok).performClick();
        assertTrue(a.isFinishing());
        assertShown(open(custommode.class), true, true, false, 50, 30);
    }
}
