/*
 * Robolectric tests of DuplicateActivity, opened from the hub's photo and video entries, with
 * external storage pointed at a temporary folder. Files are written with known contents. open()
 * waits until the background search has filled the grid and every item is laid out, since paths()
 * and box() read only the laid-out child rows. Further tests check that the first file of each
 * equal group starts checked, that Delete removes the checked files and toasts, that an empty grid
 * survives Delete, and that tapping a video starts a viewer or toasts when none exists.
 */
package epic.app.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import epic.app.cleaner.activity.DuplicateActivity;
import epic.app.cleaner.activity.MainActivity;

/** The hub's duplicate entries find equal files, show them in the grid, Delete removes the checked. */
@RunWith(RobolectricTestRunner.class)
public class DuplicatesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File sd;

    @Before
    public void setUp() throws Exception {
        sd = tmp.newFolder("sdcard");
        // Every path the screen finds lies under this folder, so the expected paths can be built
        // from the written files.
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        // Clears earlier toasts, so getLatestToast reflects only this test.
        ShadowToast.reset();
    }

    private File write(String name, String content) throws Exception {
        File f = new File(sd, name);
        FileUtils.writeStringToFile(f, content, StandardCharsets.UTF_8);
        return f;
    }

    /**
     * Advances the looper 20 ms and sleeps 10 ms of real time per try, up to 500 tries, so work
     * posted by the search or delete threads gets to run.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Opens a duplicate screen from the hub entry and waits for the search to fill the grid. */
    private RecyclerView open(int entry) throws InterruptedException {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(entry).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity dup = Robolectric.buildActivity(DuplicateActivity.class, next).setup().get();
        final RecyclerView grid = dup.findViewById(R.id.duplicate_grid);
        // Waiting for all items to be child views matters because paths() and box() inspect
        // children only, and would miss rows that were never laid out.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount());
        return grid;
    }

    private static List<String> paths(RecyclerView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(((TextView) grid.getChildAt(i).findViewById(R.id.txt_path)).getText().toString());
        }
        // Sorting makes the result independent of grid order. Paths compare by character, so
        // "DCIM/…" sorts before lower-case names because 'D' comes before 'a' and 'v'.
        out.sort(null);
        return out;
    }

    private static CheckBox box(RecyclerView grid, String path) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_path)).getText().toString().equals(path)) {
                return row.findViewById(R.id.check_box);
            }
        }
        throw new AssertionError("no row for " + path);
    }

    @Test
    public void photosAndVideosAreFoundAndDeleteRemovesTheChecked() throws Exception {
        File a = write("a.jpg", "same picture");
        new File(sd, "DCIM").mkdirs();
        File b = write("DCIM/b.jpg", "same picture");
        File c = write("c.jpg", "same picture");
        File other = write("d.jpg", "another picture");
        File v1 = write("v1.mp4", "same clip");
        File v2 = write("DCIM/v2.mp4", "same clip");

        RecyclerView videos = open(R.id.main_duplicate_videos);
        // Only .mp4 files count as videos, so the equal jpgs stay out and both clips are listed.
        assertEquals(List.of(v2.getPath(), v1.getPath()), paths(videos));

        RecyclerView photos = open(R.id.main_duplicate_photos);
        assertEquals(List.of(b.getPath(), a.getPath(), c.getPath()), paths(photos));
        // The search walks storage in the order commons-io lists it: the first equal one is checked.
        List<File> found = new ArrayList<>(FileUtils.listFiles(sd, new String[] {"jpg"}, true));
        found.remove(other);
        File first = found.get(0), kept = found.get(1), picked = found.get(2);
        assertTrue(box(photos, first.getPath()).isChecked());
        assertFalse(box(photos, kept.getPath()).isChecked());
        assertFalse(box(photos, picked.getPath()).isChecked());

        box(photos, picked.getPath()).performClick();
        photos.getRootView().findViewById(R.id.duplicate_delete).performClick();
        // Delete works in the background. The wait ends once the toast appears and the grid has
        // dropped to the one unchecked file.
        waitFor(() -> ShadowToast.getLatestToast() != null && photos.getChildCount() == 1);
        assertEquals("Deleted Selected Files", ShadowToast.getTextOfLatestToast());
        assertFalse(first.exists());
        assertFalse(picked.exists());
        assertTrue(kept.exists() && other.exists() && v1.exists() && v2.exists());
        assertEquals(List.of(kept.getPath()), paths(photos));
        assertFalse(box(photos, kept.getPath()).isChecked());
    }

    @Test
    public void noDuplicatesLeaveAnEmptyGridThatDeleteSurvives() throws Exception {
        File a = write("a.jpg", "one");
        write("b.jpg", "two");
        // v.mp4 shares a.jpg's content but is not a photo, so the photo grid finds no pair and
        // stays empty.
        write("v.mp4", "one");
        RecyclerView photos = open(R.id.main_duplicate_photos);
        assertEquals(0, photos.getAdapter().getItemCount());
        photos.getRootView().findViewById(R.id.duplicate_delete).performClick();
        // Delete on an empty grid still shows a toast and must remove nothing.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(0, photos.getAdapter().getItemCount());
        assertTrue(a.exists());
    }

    @Test
    public void tappingAVideoOpensAPlayerOrToastsWhenNoneCan() throws Exception {
        write("v1.mp4", "clip");
        File v2 = write("v2.mp4", "clip");
        RecyclerView videos = open(R.id.main_duplicate_videos);
        // The check box sits two levels below the item view that takes the tap.
        View item = (View) box(videos, v2.getPath()).getParent().getParent();
        item.performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The data URI must be readable through the app's content provider and return the file's
        // bytes.
        assertEquals("clip", IOUtils.toString(RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(play.getData()), StandardCharsets.UTF_8)); // through the app's provider

        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // matches. The screen must catch it and show the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        item.performClick();
        assertEquals("No Video Player Found to play this video", ShadowToast.getTextOfLatestToast());
    }
}
