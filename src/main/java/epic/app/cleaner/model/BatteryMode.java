/*
 * Holds one battery-saving profile as a plain serializable value: brightness (an automatic flag
 * plus a manual level), screen-off timeout in milliseconds, and Wi-Fi, Bluetooth, mobile data,
 * auto-sync and vibrate flags, along with an id, a display name and an editable flag.
 * SettingUtils.applyMode saves the id as the selected profile, then its background task pushes the
 * other values into device settings. No member checks its input, so any int or name, null
 * included, is stored as given.
 */
package epic.app.cleaner.model;

import java.io.Serializable;

public class BatteryMode implements Serializable {

	/**
	 * Stays 0 under the constructors that take no id until setId is called; applyMode stores this
	 * value as the selected profile.
	 */
	private int id;
	private String name;
	private boolean isBrightnessAuto;
	/**
	 * SettingUtils.setBrightness writes this value plus 25, so a level of 100 becomes a system
	 * brightness of 125.
	 */
	private int brightnessLevel;
	/**
	 * In milliseconds and written unchanged to the screen-off timeout setting, so 15000 is fifteen
	 * seconds.
	 */
	private int screenTimeout;
	private boolean isWifi;
	private boolean isBluetooth;
	private boolean isData;
	private boolean isAutosync;
	private boolean isVibrate;
	/**
	 * Only the eleven-argument constructor and setEditable change this; every other constructor
	 * keeps the true set here.
	 */
	private boolean isEditable = true;

	/**
	 * Builds a profile with every switch off, manual brightness at level 0, a fifteen-second
	 * timeout, an empty name and id 0.
	 */
	public BatteryMode() {
		this.id = 0;
		this.name = "";
		this.isBrightnessAuto = false;
		this.brightnessLevel = 0;
		this.screenTimeout = 15000; // 15s
		this.isWifi = false;
		this.isBluetooth = false;
		this.isData = false;
		this.isAutosync = false;
		this.isVibrate = false;
	}

	/**
	 * Constructor
	 */
	public BatteryMode(String name, boolean isBrightnessAuto, int brightnessLevel, int screenTimeout, boolean isWifi,
			boolean isBluetooth, boolean isData, boolean isAutosync, boolean isVibrate) {
		// The id is fixed at 0 here, so the profile needs setId before it has an id of its own.
		this.id = 0;
		this.name = name;
		this.isBrightnessAuto = isBrightnessAuto;
		this.brightnessLevel = brightnessLevel;
		this.screenTimeout = screenTimeout;
		this.isWifi = isWifi;
		this.isBluetooth = isBluetooth;
		this.isData = isData;
		this.isAutosync = isAutosync;
		this.isVibrate = isVibrate;
	}

	public BatteryMode(int id, String name, boolean isBrightnessAuto, int brightnessLevel, int screenTimeout,
			boolean isWifi, boolean isBluetooth, boolean isData, boolean isAutosync, boolean isVibrate) {
		this.id = id;
		this.name = name;
		this.isBrightnessAuto = isBrightnessAuto;
		this.brightnessLevel = brightnessLevel;
		this.screenTimeout = screenTimeout;
		this.isWifi = isWifi;
		this.isBluetooth = isBluetooth;
		this.isData = isData;
		this.isAutosync = isAutosync;
		this.isVibrate = isVibrate;
	}

	/**
	 * Constructor
	 */
	public BatteryMode(int id, String name, boolean isBrightnessAuto, int brightnessLevel, int screenTimeout,
			boolean isWifi, boolean isBluetooth, boolean isData, boolean isAutosync, boolean isVibrate, boolean isEditable) {
		// This is the only constructor that takes the editable flag, for example to build a
		// profile with it set to false.
		this.id = id;
		this.name = name;
		this.isBrightnessAuto = isBrightnessAuto;
		this.brightnessLevel = brightnessLevel;
		this.screenTimeout = screenTimeout;
		this.isWifi = isWifi;
		this.isBluetooth = isBluetooth;
		this.isData = isData;
		this.isAutosync = isAutosync;
		this.isVibrate = isVibrate;
		this.isEditable = isEditable;
	}

	/**
	 * ID
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * NAME
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * IS BRIGHTNESS AUTO
	 */
	public boolean isBrightnessAuto() {
		return isBrightnessAuto;
	}

	public void setBrightnessAuto(boolean isBrightnessAuto) {
		this.isBrightnessAuto = isBrightnessAuto;
	}

	/**
	 * BRIGHTNESS LEVEL
	 */
	public int getBrightnessLevel() {
		return brightnessLevel;
	}

	public void setBrightnessLevel(int brightnessLevel) {
		this.brightnessLevel = brightnessLevel;
	}

	/**
	 * SCREEN TIME OUT
	 */
	public int getScreenTimeout() {
		return screenTimeout;
	}

	public void setScreenTimeout(int screenTimeout) {
		this.screenTimeout = screenTimeout;
	}

	/**
	 * IS WIFI ON
	 */
	public boolean isWifi() {
		return isWifi;
	}

	public void setWifi(boolean isWifi) {
		this.isWifi = isWifi;
	}

	/**
	 * IS BLUETOOTH ON
	 */
	public boolean isBluetooth() {
		return isBluetooth;
	}

	public void setBluetooth(boolean isBluetooth) {
		this.isBluetooth = isBluetooth;
	}

	/**
	 * IS DATA ON
	 */
	public boolean isData() {
		return isData;
	}

	public void setData(boolean isData) {
		this.isData = isData;
	}

	/**
	 * IS AUTO SYNC ON
	 */
	public boolean isAutosync() {
		return isAutosync;
	}

	public void setAutosync(boolean isAutosync) {
		this.isAutosync = isAutosync;
	}

	/**
	 * IS VIBRATE ON
	 */
	public boolean isVibrate() {
		return isVibrate;
	}

	public void setVibrate(boolean isVibrate) {
		this.isVibrate = isVibrate;
	}

	/**
	 * IS EDITABLE
	 */
	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}
}
