/*
 * Screen for editing a custom mode: Wi-Fi, Bluetooth, ringer mute, screen brightness and standby
 * time. onCreate loads the saved values through DataBaseHelper into switches and seek bars, and
 * their listeners keep the labels in step. OK applies every setting to the device and stores it
 * through update(); Cancel only closes. When an interstitial is loaded, it is shown first, and the
 * ad's close callback then performs the action that ad_code records.
 */
package epic.app.cleaner.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import epic.app.cleaner.R;

public class custommode extends AppCompatActivity {
    Toolbar toolbar;
    public Switch sw_wifi, sw_bluetooth, sw_mute;
    Button bt_ok, bt_cancel;
    DataBaseHelper db;

    SeekBar pr_bright, sk_stand;


    TextView tv_Brightness, tv_standby;
    RelativeLayout layout;
    InterstitialAd mInterstitialAd1;
    /**
     * Pending button action for the ad close callback: 1 means apply and close, 2 means close
     * only. Each click sets it before the ad is shown.
     */
    int ad_code;

    /**
     * Called at setup and after each close, so the next button press can find a loaded ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd1.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custommode);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        layout = (RelativeLayout) findViewById(R.id.adView);

        mInterstitialAd1 = new InterstitialAd(this);
        // When ads are inactive, nothing is requested, so isLoaded stays false and both buttons
        // act at once.
        if (Epic_const.isActive_adMob) {
            try {
                mInterstitialAd1.setAdUnitId(Epic_const.INTRESTITIAL_AD_PUB_ID);
                mInterstitialAd1.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // A new ad is requested before acting. For code 1 the settings are saved
                        // first, so the switch and seek bar states at close time are the ones
                        // stored.
                        requestNewInterstitial();
                        if (ad_code == 1) {
                            update();
                            finish();
                        }
                        if (ad_code == 2) {
                            finish();
                        }

                    }
                });
                requestNewInterstitial();


                AdView adView = new AdView(this);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(Epic_const.BANNER_AD_PUB_ID);
                layout.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

            } catch (Exception e) {

            }
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Custome Mode");
        setSupportActionBar(
                (Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(

                true);

        // createDatabase must run before getData, and getData before the db fields below are read,
        // since those fields hold the stored mode.
        db = new DataBaseHelper(this);
        db.createDatabase();
        db.getData();
        sw_wifi = (Switch) findViewById(R.id.sw_wfi);
        sw_bluetooth = (Switch) findViewById(R.id.sw_blue);
        sw_mute = (Switch) findViewById(R.id.sw_mute);

        tv_Brightness = (TextView) findViewById(R.id.tv_rightness);
        tv_standby = (TextView) findViewById(R.id.tv_stand);

        pr_bright = (SeekBar) findViewById(R.id.seekBar);
        sk_stand = (SeekBar) findViewById(R.id.seekBar2);

        bt_ok = (Button) findViewById(R.id.bt_ok);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad_code = 1;

                if (mInterstitialAd1.isLoaded()) {
                    mInterstitialAd1.show();
                } else {
                    update();
                    finish();
                }

            }
        });

        // Cancel stores nothing; it only closes, after the ad when one is loaded.
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad_code = 2;
                if (mInterstitialAd1.isLoaded()) {
                    mInterstitialAd1.show();
                } else {
                    finish();
                }

            }
        });
        // Stored values are 0 or 1; any value other than 1 leaves the switch off.
        if (db.wifi == 1) {
            sw_wifi.setChecked(true);
        } else {
            sw_wifi.setChecked(false);
        }

        if (db.bluetooth == 1) {
            sw_bluetooth.setChecked(true);
        } else {
            sw_bluetooth.setChecked(false);
        }

        if (db.mute == 1) {
            sw_mute.setChecked(true);
        } else {
            sw_mute.setChecked(false);
        }


        tv_Brightness.setText("Brightnest: " + db.bright + " %");
        tv_standby.setText("Stand By Time: " + db.standby + " s");

        // Progress is set before the listeners are attached, so the first labels come from db and
        // not from onProgressChanged.
        pr_bright.setProgress(db.bright);
        sk_stand.setProgress(db.standby);

        // These listeners only update labels; update() reads the values back from the seek bars.
        pr_bright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_Brightness.setText("Brightnest: " + progress + " %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sk_stand.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_standby.setText("Stand By Time: " + progress + " s");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void update() {
        int wif, blue, bright_n, stand_n, mute;
        // Each switch both changes the device state and records 1 or 0 for the database row.
        if (sw_wifi.isChecked()) {
            wif = 1;
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(true);
        } else {
            wif = 0;
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(false);
        }

        if (sw_bluetooth.isChecked()) {
            blue = 1;
            setBluetooth(true);

        } else {

            blue = 0;
            setBluetooth(false);


        }

        if (sw_mute.isChecked()) {


            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            mute = 1;
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);


        } else {

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            mute = 0;
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);


        }

        // The raw brightness progress is written unchanged. Standby seconds become milliseconds:
        // 30 gives a timeout of 30000.
        bright_n = pr_bright.getProgress();
        stand_n = sk_stand.getProgress();
        // Settings.System writes need the write-settings permission; without it, putInt throws a
        // SecurityException.
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, bright_n);

        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, (stand_n * 1000));
        // The database row is written after every device change has been attempted, so the stored
        // values follow the switches whether or not each change took effect.
        db.updateCALL(wif, blue, bright_n, stand_n, mute, 1);

    }

    /**
     * enable() or disable() is called only when the state has to change, and its result is
     * returned. When the adapter is already in the wanted state, the result is true; on a device
     * without Bluetooth it is false.
     */
    public static boolean setBluetooth(boolean enable) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        boolean isEnabled = bluetoothAdapter.isEnabled();
        if (enable && !isEnabled) {
            return bluetoothAdapter.enable();
        } else if (!enable && isEnabled) {
            return bluetoothAdapter.disable();
        }
        // No need to change bluetooth state
        return true;
    }
}
