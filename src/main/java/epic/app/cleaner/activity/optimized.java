/*
 * Optimize screen with switches for Wi-Fi, Bluetooth and the ringer, plus a progress bar and a
 * circular battery gauge. onCreate first sets the switches from the current system state and only
 * then attaches listeners that flip the real settings. The switches stay disabled while a
 * ten-second timer fills the progress bar. A sticky ACTION_BATTERY_CHANGED registration feeds
 * BatteryReceiver, which creates a one-shot LevelReceiver that puts the battery percentage on the
 * gauge. The OK button shows a loaded interstitial, whose closing finishes the activity, or
 * finishes at once.
 */
package epic.app.cleaner.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import epic.app.cleaner.R;

import java.text.DecimalFormat;

public class optimized extends AppCompatActivity {
	ProgressBar pr;
	Button bt_ok;
	Toolbar toolbar;
	RelativeLayout layout;

	Switch sw_wifi,sw_blue,sw_silent;
	InterstitialAd mInterstitialAd1;
	CircleDisplay cd;
	/**
	 * Called from onCreate and again from onAdClosed, so a fresh interstitial starts loading after
	 * each one is shown.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();

		mInterstitialAd1.loadAd(adRequest);

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}
	/**
	 * Only RINGER_MODE_NORMAL counts as on; vibrate and silent both return false.
	 */
	public static boolean checkRingerIsOn(Context context) {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}



	public static boolean wifiState(Context context) {
		return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
	}

	/**
	 * getDefaultAdapter returns null on a device without Bluetooth. The exception that follows is
	 * caught, and the method then reports true.
	 */
	public boolean isBluetoothEnabled() {
		boolean status = true;
		try {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			status = mBluetoothAdapter.isEnabled();
		} catch (Exception ex) {
			status = true;
		}

		return status;
	}
	/**
	 * Returns true without calling the adapter when Bluetooth is already in the requested state,
	 * and false when there is no adapter.
	 */
	public static boolean setBluetooth(boolean enable) {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			return false;
		}
		boolean isEnabled = bluetoothAdapter.isEnabled();
		if (enable && !isEnabled) {
			return bluetoothAdapter.enable();
		}
		else if(!enable && isEnabled) {
			return bluetoothAdapter.disable();
		}

		return true;
	}


	/**
	 * Must run before eventclick. setChecked on a switch that has a listener would fire it, and
	 * the listeners flip the real setting.
	 */
	public void checstate() {
		if (!wifiState(this)) {
			sw_wifi.setChecked(false);

		} else
			sw_wifi.setChecked(true);

		if (!isBluetoothEnabled()) {
			sw_blue.setChecked(false);

		} else
			sw_blue.setChecked(true);
		if(!checkRingerIsOn(this))
			sw_silent.setChecked(false);
		else
			sw_silent.setChecked(true);

	}

	public void eventclick() {
		sw_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isChecked is ignored; the handler inverts the current Wi-Fi state. With Wi-Fi
				// on, any change of the switch turns Wi-Fi off.
				if (wifiState(optimized.this)) {
					((WifiManager) getSystemService(Context.WIFI_SERVICE))
							.setWifiEnabled(false);

				} else {
					((WifiManager) getSystemService(Context.WIFI_SERVICE))
							.setWifiEnabled(true);

				}


			}
		});
		sw_blue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isBluetoothEnabled()) {
					setBluetooth(false);

				} else {
					setBluetooth(true);
				}

			}
		});
		sw_silent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

				// A normal ringer becomes silent; silent or vibrate becomes normal.
				if(checkRingerIsOn(optimized.this))
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				else
					audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			}
		});

		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With ads off, or with no ad loaded yet, the screen closes here; otherwise
				// onAdClosed closes it after the ad.
				if (mInterstitialAd1.isLoaded()) {
					mInterstitialAd1.show();
				} else {
					optimized.this.finish();
				}
			}
		});
	}
	private BroadcastReceiver mBroadcastReceiver = new BatteryReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optimized);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		toolbar.setTitle("Optimize");
		layout=(RelativeLayout) findViewById(R.id.adView);

		// Created even when ads are off, because bt_ok's handler calls isLoaded on it. With ads
		// off, no load is ever requested.
		mInterstitialAd1 = new InterstitialAd(this);
		if(Epic_const.isActive_adMob) {
			try {
				mInterstitialAd1.setAdUnitId(Epic_const.INTRESTITIAL_AD_PUB_ID);
				mInterstitialAd1.setAdListener(new AdListener() {

					@Override
					public void onAdClosed() {
						requestNewInterstitial();
						optimized.this.finish();
					}
				});

				requestNewInterstitial();
				final AdView adView = new AdView(this);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId(Epic_const.BANNER_AD_PUB_ID);
				layout.addView(adView);

				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
			catch(Exception e){

			}
		}

		pr = (ProgressBar) findViewById(R.id.progress);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		sw_wifi = (Switch) findViewById(R.id.sw_wfi);
		sw_blue = (Switch) findViewById(R.id.sw_blue);
		sw_silent=(Switch) findViewById(R.id.sw_silent);
		checstate();

		eventclick();
		cd=(CircleDisplay) findViewById(R.id.cpercent);

		cd.setAnimDuration(500);
		cd.setValueWidthPercent(20f);
		cd.setTextSize(30f);
		cd.setColor(Color.GREEN);
		cd.setDrawText(true);
		cd.setDrawInnerCircle(true);
		cd.setFormatDigits(0);
		cd.setTouchEnabled(false);
		cd.setUnit("%");
		cd.setStepSize(0.5f);
		// Placeholder of 45% until the first battery broadcast reaches LevelReceiver.
		cd.showValue(45, 100f, true);

		sw_silent.setEnabled(false);
		sw_blue.setEnabled(false);
		sw_wifi.setEnabled(false);

		new CountDownTimer(10000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// The cast applies before the division. With 7400 ms left, 7400 / 1000 = 7, so
				// progress is (10 - 7) * 10 = 30.
				pr.setProgress(( 10-(int) millisUntilFinished / 1000) * 10);
			}

			@Override
			public void onFinish() {
				// Ticks stop once less than the 1000 ms interval remains, so they show at most 90;
				// this step sets 100 and re-enables the switches.
				pr.setProgress(100);
				sw_silent.setEnabled(true);
				sw_blue.setEnabled(true);
				sw_wifi.setEnabled(true);
			}

		}.start();


		IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current status right after it
		// registers; onDestroy unregisters it.
		registerReceiver(mBroadcastReceiver, iFilter);
		registerReceiver(mBroadcastReceiver, iFilter);

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	public static boolean isPlugged(Context context) {
		boolean isPlugged = false;
		// Passing a null receiver only returns the last sticky battery intent and registers
		// nothing. EXTRA_PLUGGED defaults to -1, which matches no power source, so that case
		// returns false.
		Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		isPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
		// Wireless charging counts only above JELLY_BEAN.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			isPlugged = isPlugged || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
		}
		return isPlugged;
	}
	class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each battery broadcast registers a new LevelReceiver on the activity, and the sticky
			// intent reaches it at once.
			registerReceiver(new LevelReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

			int vot = intent.getIntExtra("voltage", 0);
			double vol = 0.001 * vot;
			DecimalFormat formatter = new DecimalFormat("#,#");
			vol = Double.valueOf(formatter.format(vol));
			int s = intent.getIntExtra("plugged", -1);

		}

		class LevelReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Unregisters first, so each LevelReceiver handles a single broadcast.
				context.unregisterReceiver(this);
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int level = -1;
				// The percentage comes from level and scale: level 37 of scale 50 gives 37 * 100 /
				// 50 = 74. Missing or invalid extras leave -1, which is still shown.
				if (rawlevel >= 0 && scale > 0) {
					level = (rawlevel * 100) / scale;
				}
				cd.showValue(level, 100f, true);
			}
		}
	}


}
