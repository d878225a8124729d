/*
 * Shows a pager of three fragment kinds whose tab titles come from the battery_tabs array. Page 0
 * is mode, page 1 is charger, and any later position is taskkilling. openoncharging.dangsac is
 * shared state read and cleared here to decide the first page.
 */
package epic.app.cleaner.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import epic.app.cleaner.R;

/**
 * Battery screen: the tabs mode, charger and taskkilling. Opened by openoncharging, it shows the
 * charger tab first.
 */
public class MainActivity_Battery extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_battery);
        // The array length sets the page count, so entries past the third would all show
        // taskkilling.
        final String[] titles = getResources().getStringArray(R.array.battery_tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.battery_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new mode();
                    case 1:
                        return new charger();
                    default:
                        return new taskkilling();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // dangsac is set by openoncharging when the charger was just plugged in.
        if (openoncharging.dangsac == 1) {
            // Cleared first so that a later opening starts on the first tab again.
            openoncharging.dangsac = 0;
            // Page 1 is the charger fragment.
            viewPager.setCurrentItem(1);
        }
    }
}
