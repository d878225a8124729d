/*
 * Fragment offering three power presets as radio buttons, and each row can also be clicked as a
 * whole. The first two presets switch Bluetooth and Wi-Fi off, set the ringer to silent and write
 * screen brightness 30 or 5. The third only marks its own button and, when its row is clicked,
 * opens the custommode screen. Each preset is written out in full in both the button's listener
 * and the row's click handler. The listeners clear the other two buttons so that only one stays
 * checked. When Epic_const.isActive_adMob is set, a smart banner is added to the adView container.
 */
package epic.app.cleaner.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import epic.app.cleaner.R;

public class mode extends Fragment {
	RelativeLayout layout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Calls the adapter only when the current state differs. Returns true if Bluetooth is already
	 * in the requested state, false on a device without Bluetooth, otherwise the adapter call's
	 * result.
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate( R.layout.mode, container, false);
		layout=(RelativeLayout) v.findViewById(R.id.adView);

		// Any failure while setting up the ad is swallowed, so the preset buttons below are still
		// wired up.
		if(Epic_const.isActive_adMob){
			try {
				final AdView adView = new AdView(getActivity());
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId(Epic_const.BANNER_AD_PUB_ID);
				layout.addView(adView);

				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
			catch(Exception e){

			}
		}
		final RadioButton rd1 =(RadioButton) v.findViewById(R.id.ra_saving);
		final RadioButton rd2 =(RadioButton) v.findViewById(R.id.ra_sleep);
		final RadioButton rd3 =(RadioButton) v.findViewById(R.id.ra_custome);
		final RelativeLayout rl1=(RelativeLayout) v.findViewById(R.id.rl1) ;
		final RelativeLayout rl2=(RelativeLayout) v.findViewById(R.id.rl2) ;
		final RelativeLayout rl3=(RelativeLayout) v.findViewById(R.id.rl3) ;
		// CompoundButton notifies only when the checked state really changes. So setting rd1 true
		// inside its own listener does not recurse, and clearing rd2 and rd3 fires their listeners
		// with false, which they ignore.
		rd1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					rd3.setChecked(false);
					rd2.setChecked(false);
					rd1.setChecked(true);
					// The boolean from setBluetooth is ignored; on a device without Bluetooth this
					// step does nothing and the rest of the preset still runs.
					setBluetooth(false);
					WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
					wifiManager.setWifiEnabled(false);
					AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					try {
						// SCREEN_BRIGHTNESS takes values from 0 to 255, so 30 is a low level. Any
						// exception from this write, such as a SecurityException, is swallowed.
						// Since it is the last step, the Bluetooth, Wi-Fi and ringer changes still
						// stand.
						android.provider.Settings.System.putInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS,30);

					}catch(Exception e){

					}

				}
			}
		});
		// A row click applies the preset itself. If rd1 was unchecked, rd1.setChecked(true) first
		// triggers rd1's listener, so the settings are written twice. If rd1 was already checked,
		// only this handler writes them.
		rl1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rd3.setChecked(false);
				rd2.setChecked(false);
				rd1.setChecked(true);
				setBluetooth(false);
				WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
				wifiManager.setWifiEnabled(false);
				AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				try {
					android.provider.Settings.System.putInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS,30);

				}catch(Exception e){

				}

			}
		});
		rd2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					rd3.setChecked(false);
					rd2.setChecked(true);
					rd1.setChecked(false);
					setBluetooth(false);
					WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
					wifiManager.setWifiEnabled(false);
					AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					try {
						// Sleep preset: the same steps as the first preset, but with brightness 5.
						android.provider.Settings.System.putInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS,5);

					}catch(Exception e){

					}

				}
			}
		});
		// Mirrors rl1: picking the row applies the sleep preset here and, when rd2 was unchecked,
		// again through rd2's listener.
		rl2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rd3.setChecked(false);
				rd2.setChecked(true);
				rd1.setChecked(false);
				setBluetooth(false);
				WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
				wifiManager.setWifiEnabled(false);
				AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				try {
					android.provider.Settings.System.putInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS,5);

				}catch(Exception e){

				}

			}
		});
		// Choosing the custom button changes no system setting; it only clears the other two
		// buttons.
		rd3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					rd3.setChecked(true);
					rd2.setChecked(false);
					rd1.setChecked(false);
				}
			}
		});
		rl3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity is started before the buttons are updated. rd3.setChecked(true)
				// then fires rd3's listener only if rd3 was unchecked.
				Intent i= new Intent(getActivity(),custommode.class);
				startActivity(i);
				rd3.setChecked(true);
				rd2.setChecked(false);
				rd1.setChecked(false);
			}
		});
		return v;
	}


}
