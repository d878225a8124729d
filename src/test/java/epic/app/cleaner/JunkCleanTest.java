/*
 * Drives the Junk Clean flow end to end under Robolectric. Fixture files are written to emulated
 * external storage first, so the list, the suggested total and what Clean deletes can be checked
 * against the disk. Each test clicks the hub's entry and builds the start screen from the intent
 * the click recorded. It then idles the main looper until the background scan posts its figures.
 * The done screen is built from the intent the start screen fires, with frames paused so the
 * ring's animation advances only as the test moves the clock.
 */
package epic.app.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;

import epic.app.cleaner.activity.CleanUpDoneActivity;
import epic.app.cleaner.activity.CleanUpStartActivity;
import epic.app.cleaner.activity.MainActivity;
import epic.app.cleaner.floatingview.FloatingViewService;

/** Junk Clean from the hub: scan, list, check, clean, done screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // a phone tall enough to show the four rows
public class JunkCleanTest {

    /**
     * Creates dir and a file of exactly size bytes in it. Above 1 MB (1 << 20 = 1048576 bytes) the
     * length is set without writing, so the 11 MB movie costs no real writes; smaller files get
     * that many zero bytes.
     */
    private static File make(File dir, String name, long size) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        if (size > 1 << 20) {
            RandomAccessFile raf = new RandomAccessFile(f, "rw");
            raf.setLength(size); // sparse
            raf.close();
        } else {
            FileOutputStream out = new FileOutputStream(f);
            // The int cast cannot overflow here because this branch only takes sizes up to 1 MB.
            out.write(new byte[(int) size]);
            out.close();
        }
        return f;
    }

    /**
     * Pops the oldest started-activity intent the shadow recorded and checks its target class, so
     * repeated calls walk the starts in order; if nothing was started, i is null and the call
     * throws.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Opens Junk Clean from the hub and waits, bounded, for the scan to post its figures. */
    private CleanUpStartActivity openFromHub() throws Exception {
        Activity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        hub.findViewById(R.id.main_junk_clean).performClick();
        CleanUpStartActivity a = Robolectric.buildActivity(CleanUpStartActivity.class,
                next(hub, CleanUpStartActivity.class)).setup().get();
        // Up to 1000 rounds of 10 ms, about 10 s, while the total label is still empty. Each round
        // idles the main looper so results posted from the scan thread are delivered, and the loop
        // stops once the label has text.
        for (int i = 0; i < 1000 && text(a, R.id.clean_up_start_total_found).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String suggested(Activity a) {
        // Joins the size label and the unit label with one space, the form the assertions compare
        // against, such as "4.9 KB".
        return text(a, R.id.clean_up_total_size) + " " + text(a, R.id.clean_up_start_type);
    }

    private static View row(Activity a, String name) {
        // Only views currently attached to the list are searched, so every row must be laid out on
        // screen, which the tall screen qualifier provides; an unmatched label fails the test.
        ListView list = (ListView) a.findViewById(R.id.cleaner_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            if (name.equals(((TextView) r.findViewById(R.id.item_phone_booost_name_app)).getText().toString())) {
                return r;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void assertRow(View r, String size, boolean checked) {
        assertEquals(size, ((TextView) r.findViewById(R.id.item_phone_booost_size_app)).getText().toString());
        assertEquals(checked, ((CheckBox) r.findViewById(R.id.item_phone_booost_checkbox)).isChecked());
    }

    /** Shows the done screen: Done is hidden until the ring's animation has ended. */
    private static CleanUpDoneActivity done(Intent i) {
        // Frames only as the clock is moved on, so the ring does not end inside setup().
        ShadowChoreographer.setPaused(true);
        // setup() runs create, start and resume, and with frames paused the Done label must still
        // be hidden afterwards.
        CleanUpDoneActivity d = Robolectric.buildActivity(CleanUpDoneActivity.class, i).setup().get();
        assertEquals(View.INVISIBLE, d.findViewById(R.id.clean_up_tv_done).getVisibility());
        // Fifty steps of 100 ms move the paused clock 5 s, letting frames run between steps; the
        // ring must finish within that time for Done to become visible.
        for (int k = 0; k < 50; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, d.findViewById(R.id.clean_up_tv_done).getVisibility());
        return d;
    }

    @Test
    public void scansListsChecksCleansAndFinishes() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        // The label is set on the applicationInfo of the installed package, and it is what the
        // cache row shows as its name.
        game.applicationInfo.nonLocalizedLabel = "Game";
        File ext = Environment.getExternalStorageDirectory();
        // The two cache files sum to 3000 + 2000 = 5000 B, and 5000 / 1024 ≈ 4.88, shown as "4.9
        // KB" on the Game row.
        File cache = new File(ext, "Android/data/com.example.game/cache");
        make(cache, "a.tmp", 3000);
        make(new File(cache, "img"), "b.tmp", 2000);
        File apk = make(ext, "old.apk", 1000);
        // 11L << 20 = 11534336 B, shown as "11.0 MB".
        File large = make(new File(ext, "Movies"), "movie.mp4", 11L << 20);
        // Robolectric puts the public Download folder outside external storage's root.
        File download = make(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.txt", 2048);

        CleanUpStartActivity a = openFromHub();
        // The four rows are the Game cache, old.apk, movie.mp4 and notes.txt; only the cache row
        // starts checked, so the suggestion equals the cache's 4.9 KB.
        assertEquals(4, ((ListView) a.findViewById(R.id.cleaner_listview)).getCount());
        assertEquals("Files found: 4", text(a, R.id.cleaner_progress));
        assertRow(row(a, "Game"), "4.9 KB", true);
        assertRow(row(a, "old.apk"), "1000 B", false);
        assertRow(row(a, "movie.mp4"), "11.0 MB", false);
        assertRow(row(a, "notes.txt"), "2.0 KB", false);
        // All found bytes: 11534336 + 5000 + 1000 + 2048 = 11542384 B, about 11.007 MB, shown as
        // "11.0MB".
        assertEquals("Total found: 11.0MB", text(a, R.id.clean_up_start_total_found));
        assertEquals("4.9 KB", suggested(a));

        // Checking the APK adds 1000 B: 6000 / 1024 ≈ 5.86 gives "5.9 KB". Then 5000 + 2048 = 7048
        // B ≈ 6.88 KB gives "6.9 KB" once notes.txt is checked.
        row(a, "old.apk").findViewById(R.id.item_phone_booost_checkbox).performClick();
        assertEquals("5.9 KB", suggested(a));
        row(a, "old.apk").performClick(); // the row toggles its checkbox too
        assertEquals("4.9 KB", suggested(a));
        row(a, "notes.txt").findViewById(R.id.item_phone_booost_checkbox).performClick();
        assertEquals("6.9 KB", suggested(a));

        // Clean removes only checked entries: the whole cache directory, including its img
        // subfolder, and notes.txt. The unchecked APK and movie stay, and the start screen
        // finishes.
        a.findViewById(R.id.cleaner_button_clean).performClick();
        assertFalse(cache.exists());
        assertFalse(download.exists());
        assertTrue(apk.exists() && large.exists());
        assertTrue(a.isFinishing());

        CleanUpDoneActivity d = done(next(a, CleanUpDoneActivity.class));
        assertEquals("CLEAN UP 6.9 KB", text(d, R.id.clean_up_done_tv_result));
        d.findViewById(R.id.clean_up_tv_done).performClick();
        // The default of true makes a missing "check" extra fail as well as a true one.
        assertFalse(next(d, MainActivity.class).getBooleanExtra("check", true));
        assertTrue(d.isFinishing());
    }

    @Test
    public void nothingFoundShowsZeroAndStillCleans() throws Exception {
        // No fixture files: the list is empty and every figure is zero, yet Clean still leads to
        // the done screen with that zero amount.
        CleanUpStartActivity a = openFromHub();
        assertEquals(0, ((ListView) a.findViewById(R.id.cleaner_listview)).getCount());
        assertEquals("Total found: 0.00B", text(a, R.id.clean_up_start_total_found));
        assertEquals("0.00 B", suggested(a));
        a.findViewById(R.id.cleaner_button_clean).performClick();
        CleanUpDoneActivity d = done(next(a, CleanUpDoneActivity.class));
        assertEquals("CLEAN UP 0.00 B", text(d, R.id.clean_up_done_tv_result));
    }

    @Test
    public void doneFromTheFloatingButtonOnlyCloses() {
        // Built directly with a size and the floating flag, as a start from the floating view
        // would be; tapping the icon then closes the screen without starting the hub.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CleanUpDoneActivity.class)
                .putExtra("size", "1.0 MB").putExtra(FloatingViewService.INTENT_FLOATING, true);
        CleanUpDoneActivity d = done(i);
        d.findViewById(R.id.clean_up_done_icon_container).performClick();
        assertNull(shadowOf(d).getNextStartedActivity());
        assertTrue(d.isFinishing());
    }
}
