/*
 * Pushes a BatteryMode into the device's system settings and radios, and offers charge-time
 * helpers that only lower brightness and screen timeout. applyMode records the chosen profile id
 * in preferences. A TaskApplyMode then runs off the main thread and calls the setters in a fixed
 * order: brightness, timeout, Wi-Fi, Bluetooth, data, auto-sync, vibrate. Each setter is public
 * and can be called alone. A missing setting or a failed reflected data call is printed and
 * swallowed, so callers get no error back.
 */
package epic.app.cleaner.util;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;

import epic.app.cleaner.model.BatteryMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SettingUtils {

	/**
	 * The id is saved before the task starts, so it is recorded even if applying a setting fails
	 * later.
	 */
	public static void applyMode(Context context, BatteryMode batteryMode) {
		SharedPreferenceUtils.getInstance(context).setInt(SharedPreferenceUtils.BATERY_MODE_SELECTED_ID,
				batteryMode.getId());
		// A new task is built for each call because an AsyncTask instance can be executed only
		// once.
		TaskApplyMode taskMode = new TaskApplyMode(context, batteryMode);
		taskMode.execute();
	}

	static class TaskApplyMode extends AsyncTask<Void, Void, Void> {
		private Context context;
		private BatteryMode batteryMode;

		public TaskApplyMode(Context context, BatteryMode batteryMode) {
			this.context = context;
			this.batteryMode = batteryMode;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The settings change on the device in this order, and an exception thrown by any call
			// ends the run before the calls after it.
			SettingUtils.setBrightness(context, batteryMode.isBrightnessAuto(), batteryMode.getBrightnessLevel());
			SettingUtils.setScreenTimeout(context, batteryMode.getScreenTimeout());
			SettingUtils.setWifi(context, batteryMode.isWifi());
			SettingUtils.setBluetooth(context, batteryMode.isBluetooth());
			SettingUtils.setData(context, batteryMode.isData());
			SettingUtils.setAutoSync(context, batteryMode.isAutosync());
			SettingUtils.setVibrate(context, batteryMode.isVibrate());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Writes raw system setting keys for the mode and the level; a level of 0 stores 25, so the
	 * stored brightness is never zero.
	 */
	public static void setBrightness(Context context, boolean isBrightnessAuto, int brightnessLevel) {
		// set auto brightness
		int mode = isBrightnessAuto ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		// The manual level below is written in either case.
		Settings.System.putInt(context.getContentResolver(), "screen_brightness_mode", mode);

		// set manual level
		Settings.System.putInt(context.getContentResolver(), "screen_brightness", brightnessLevel + 25);
	}

	/**
	 * Dims the screen while charging if it is brighter than 30.
	 */
	public static void setBrightnessForCharge(Context context) {
		// Starting at 255 means a setting that cannot be read is treated as bright, so the screen
		// is still dimmed to 25.
		int mOldBrightness = 255;
		try {
			mOldBrightness = Settings.System.getInt(context.getContentResolver(), "screen_brightness");
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// Only lowers the value: a stored 200 becomes 25, while 28 is left as it is.
		if (mOldBrightness > 30) {
			Settings.System.putInt(context.getContentResolver(), "screen_brightness", 25);
		}
	}

	public static void setScreenTimeout(Context context, int time) {
		Settings.System.putInt(context.getContentResolver(), "screen_off_timeout", time);
	}

	public static void setScreenTimeoutForCharge(Context context) {
		// If the setting cannot be read, this 120000 ms default is above the cap, so 30000 is
		// written.
		int mOldScreenTimeout = 120000;
		try {
			mOldScreenTimeout = Settings.System.getInt(context.getContentResolver(), "screen_off_timeout");
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// Caps the timeout at thirty seconds without raising shorter values: 60000 becomes 30000
		// and 15000 stays.
		if (mOldScreenTimeout > 30000) {
			Settings.System.putInt(context.getContentResolver(), "screen_off_timeout", 30000); // 30s
		}
	}

	@SuppressWarnings("deprecation")
	public static void setWifi(Context context, boolean isWifi) {
		// The deprecated WifiManager toggle is what the method-level suppression is for.
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (isWifi) {
			wifiManager.setWifiEnabled(true);
		} else {
			wifiManager.setWifiEnabled(false);
		}
	}

	public static void setBluetooth(Context context, boolean isBluetooth) {

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// A null default adapter means the device has no Bluetooth, so the method returns without
		// changing anything.
		if (mBluetoothAdapter == null) {
			// Device does not support Bluetooth
			return;
		}

		// enable and disable only start the state change, so the radio may still be switching when
		// this method returns.
		if (isBluetooth) {
			mBluetoothAdapter.enable();
		} else {
			try {
				mBluetoothAdapter.disable();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setData(Context context, boolean isData) {

		final ConnectivityManager dataManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// hidden API, reached through reflection
		Method dataMtd = null;
		try {
			// Looks up the non-public setMobileDataEnabled(boolean) by name; if the lookup fails,
			// the exception is printed and dataMtd stays null.
			dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		try {
			// setAccessible is needed because the method is not public; any failure here, a null
			// dataMtd included, is caught below and only printed.
			dataMtd.setAccessible(true);
			dataMtd.invoke(dataManager, isData);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setAutoSync(Context context, boolean isAutoSync) {
		// Switches the global auto-sync setting for all accounts on or off.
		ContentResolver.setMasterSyncAutomatically(isAutoSync);
	}

	public static void setVibrate(Context context, boolean isVibrate) {
	}
}
