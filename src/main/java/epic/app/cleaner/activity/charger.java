/*
 * Fragment that shows the battery level in a CircleDisplay, the plug type with an icon, and three
 * charging stages (fast, full, trickle), each marked Waiting, On Going or Pass. onCreateView sets
 * up an optional banner and the display, then runs doingbackgroundload. Its onPreExecute registers
 * PlugReceiver for battery-change broadcasts on the host activity. For every broadcast it gets,
 * PlugReceiver registers a new ChargeLevelReceiver, which handles one broadcast, unregisters
 * itself and updates the views. onDestroyView unregisters PlugReceiver.
 */
package epic.app.cleaner.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import epic.app.cleaner.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class charger extends Fragment {
    CircleDisplay cd;
    public TextView tv_staus, tv_trickle, tv_full, tv_fast;
    public ImageView im_cha;
    RelativeLayout layout;

    /**
     * Registered for ACTION_BATTERY_CHANGED in doingbackgroundload and released in onDestroyView.
     */
    private BroadcastReceiver mBroadcastReceiver = new PlugReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_charger, container, false);
        layout = (RelativeLayout) v.findViewById(R.id.adView);
        // The banner goes into the adView container only when ads are active. Any failure while
        // building or loading it is ignored, and the rest of the screen still gets set up.
        if (Epic_const.isActive_adMob) {
            try {
                AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(Epic_const.BANNER_AD_PUB_ID);
                layout.addView(adView);

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception e) {

            }
        }
        tv_fast = (TextView) v.findViewById(R.id.tv_fash);
        tv_full = (TextView) v.findViewById(R.id.tv_full);
        tv_trickle = (TextView) v.findViewById(R.id.tv_last);

        tv_staus = (TextView) v.findViewById(R.id.tv_statuscharger);
        im_cha = (ImageView) v.findViewById(R.id.im_chatger);
        cd = (CircleDisplay) v.findViewById(R.id.cbatterycharger);
        // Display setup: 20% ring width, whole numbers with a % unit, and touch turned off, so the
        // display only shows values passed to showValue.
        cd.setAnimDuration(100);

        cd.setValueWidthPercent(20);
        cd.setTextSize(30);
        cd.setColor(Color.parseColor("#8bc853"));
        cd.setDrawText(true);
        cd.setDrawInnerCircle(true);
        cd.setFormatDigits(0);
        cd.setTouchEnabled(false);
        cd.setUnit("%");
        cd.setStepSize(0.5f);

        // Started last so that the views and the display are ready before the first battery
        // broadcast. That broadcast is sticky and arrives right after registration.
        new doingbackgroundload().execute();
        return v;

    }

    /** The battery receiver is registered with each view, so it is released with it. */
    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroyView();
    }

    public static boolean isPlugged(Context context) {
        boolean isPlugged = false;
        // Registering a null receiver returns the current sticky battery intent without
        // registering anything.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        isPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
        // Wireless charging counts as plugged only when SDK_INT is above JELLY_BEAN.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            isPlugged = isPlugged || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        }
        return isPlugged;
    }

    class doingbackgroundload extends AsyncTask<Void, Integer, String> {
        ArrayList<PInfo> listappar1 = new ArrayList<PInfo>();


        @Override
        protected void onPreExecute() {

            // onPreExecute runs on the UI thread before doInBackground, so the registration
            // happens here; doInBackground only returns a fixed string.
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            getActivity().registerReceiver(mBroadcastReceiver, iFilter);
            getActivity().registerReceiver(mBroadcastReceiver, iFilter);

        }

        @Override
        protected String doInBackground(Void... params) {

            return "You are at PostExecute";
        }

        @Override
        protected void onProgressUpdate(Integer... a) {

        }

        @Override
        protected void onPostExecute(String result) {

        }

    }

    class PlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new ChargeLevelReceiver is registered for every battery broadcast. Because the
            // battery intent is sticky, it receives the current state at once.
            getActivity().registerReceiver(new ChargeLevelReceiver(), new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));

            // Battery Voltage (0.001 volts)
            int dV = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            DecimalFormat df = new DecimalFormat("#,#");
            double bat_volt = Double.valueOf(df.format(dV * 0.001));
        }

        class ChargeLevelReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                //unregisters the onReceive
                context.unregisterReceiver(this);

                // The level is scaled to a percentage: raw 90 with scale 200 gives 45. A missing
                // raw level, or a scale that is missing or not positive, leaves -1.
                int rawlevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int level = -1;
                if (rawlevel >= 0 && scale > 0)
                    level = rawlevel * 100 / scale;

                // Shown out of 100 with animation; a -1 from missing extras is passed on
                // unchanged.
                cd.showValue(level, 100f, true);
                // Are we charging / charged?
                int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
                boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
                // The stage thresholds depend on the source. On USB, fast runs below 30%, full
                // from 30 to 79%, and trickle from 80%; on AC, fast runs below 50%. For example,
                // at 40% USB shows full On Going while AC shows fast On Going.
                if (usbCharge) {
                    tv_staus.setText("USB Charging");
                    im_cha.setImageResource(R.drawable.usbcharging);

                    if (level < 30) {
                        tv_trickle.setText("Waiting");
                        tv_full.setText("Waiting");
                        tv_fast.setText("On Going");
                    } else if (level < 80) {
                        tv_trickle.setText("Waiting");
                        tv_full.setText("On Going");
                        tv_fast.setText("Pass");
                    } else {
                        tv_trickle.setText("On Going");
                        tv_full.setText("Pass");
                        tv_fast.setText("Pass");
                    }
                } else if (acCharge) {
                    tv_staus.setText("Power Charging");
                    im_cha.setImageResource(R.drawable.power);
                    if (level < 50) {
                        tv_trickle.setText("Waiting");
                        tv_full.setText("Waiting");
                        tv_fast.setText("On Going");
                    } else if (level < 80) {
                        tv_trickle.setText("Waiting");
                        tv_full.setText("On Going");
                        tv_fast.setText("Pass");
                    } else {
                        tv_trickle.setText("On Going");
                        tv_full.setText("Pass");
                        tv_fast.setText("Pass");
                    }
                } else {
                    // Any other plug value, including wireless or unplugged, shows Not Charge with
                    // every stage Waiting.
                    tv_staus.setText("Not Charge");
                    im_cha.setImageResource(R.drawable.normal);
                    tv_trickle.setText("Waiting");
                    tv_full.setText("Waiting");
                    tv_fast.setText("Waiting");

                }
            }
        }

    }
}
