/*
 * Walks the launch path and each hub entry under Robolectric. follow() pops the next activity a
 * screen started, checks its class, builds it through setup and prints its name. The splash test
 * moves the main looper's clock 6 s so the splash's delayed start runs, then taps through to the
 * hub. The hub test clicks each entry in turn on one hub instance.
 */
package epic.app.cleaner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import epic.app.cleaner.activity.ChargeOptimizeActivity;
import epic.app.cleaner.activity.CleanUpStartActivity;
import epic.app.cleaner.activity.DuplicateActivity;
import epic.app.cleaner.activity.MainActivity;
import epic.app.cleaner.activity.MainActivity_Battery;
import epic.app.cleaner.activity.PhoneBoostActivity;
import epic.app.cleaner.activity.SplashActivity;
import epic.app.cleaner.activity.TapToStartActivity;
import epic.app.cleaner.activity.optimized;

/** The launcher's screen leads to the hub; prints each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume, so the reached screen's own start-up code runs
        // before the test goes on.
        Activity reached = Robolectric.buildActivity(expected, next).setup().get();
        System.out.println("reached " + expected.getSimpleName());
        return reached;
    }

    @Test
    public void splashLeadsThroughTapToStartToTheHub() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("reached SplashActivity");
        // Six seconds of fake time let the splash's delayed work run and record its start of the
        // next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Activity tap = follow(splash, TapToStartActivity.class);
        tap.findViewById(R.id.bt_tap_to_start).performClick();
        follow(tap, MainActivity.class);
    }

    @Test
    public void eachHubEntryOpensItsScreen() {
        Activity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both duplicate entries open DuplicateActivity; only the target class is checked, not any
        // extras telling photos from videos.
        Object[][] entries = {
                {R.id.main_phone_boost, PhoneBoostActivity.class},
                {R.id.main_junk_clean, CleanUpStartActivity.class},
                {R.id.main_battery, MainActivity_Battery.class},
                {R.id.main_charge_boost, ChargeOptimizeActivity.class},
                {R.id.main_optimize, optimized.class},
                {R.id.main_duplicate_photos, DuplicateActivity.class},
                {R.id.main_duplicate_videos, DuplicateActivity.class}};
        // follow() consumes each click's intent, so the next one read is the next entry's.
        for (Object[] entry : entries) {
            hub.findViewById((Integer) entry[0]).performClick();
            follow(hub, (Class<? extends Activity>) entry[1]);
        }
    }
}
