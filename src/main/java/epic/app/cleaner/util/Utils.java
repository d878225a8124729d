/*
 * Gathers display and device helpers. Byte counts become size strings, and second counts become
 * time strings built from the app's string resources. Memory and storage totals come from
 * ActivityManager and StatFs. phoneBoost and getNumberRunningApps walk the same process or service
 * list under the same skip rules (own package, whitelist), one killing entries and one counting
 * them. chargeOptimize chains SettingUtils calls for charging, and rateApp and shareApp open store
 * or share intents and then thank the user through ToastUtils.
 */
package epic.app.cleaner.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.widget.ImageView;
import android.widget.Toast;

import epic.app.cleaner.BoosterApplication;
import epic.app.cleaner.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class Utils {
	/*
	 * @param input in bytes
	 * @return formated size
	 */
	public static String readableFileSize(long size) {
		if (size <= 0)
			return "0 B";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// The unit index is floor(log base 1024 of size): 1536 bytes gives 1.06, so index 1, and
		// 1536/1024 = 1.5 is formatted as "1.5 KB".
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		String strSize = new DecimalFormat("###0.0").format(size / Math.pow(1024, digitGroups));

		// Drops the decimal once the whole part has three or more digits: "512.0" becomes "512",
		// while "51.2" keeps its tenth.
		if (strSize.lastIndexOf(".") >= 3) {
			try {
				strSize = strSize.substring(0, strSize.lastIndexOf("."));
			} catch (Exception e) {
			}
		}

		return strSize + " " + units[digitGroups];
	}

	/*
	 * @param input in bytes
	 * @return formated size
	 */
	public static String readableFileSize(long size, int dec) {
		if (size <= 0)
			return "0 B";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		// Shows up to two decimals with grouping commas: 1,500,000 bytes is 1.43 MB, giving "1.43
		// MB".
		return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	/**
	 * @param size
	 *            in bytes
	 * @return formated size without non digits = 00.0
	 */
	public static String stripNonDigits(long size) {
		// Returns only the number that readableFileSize would show, so it can be paired with
		// readableTypeSize; zero or negative sizes give "0.00" rather than "0".
		if (size <= 0)
			return "0.00";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		String strSize = new DecimalFormat("###0.0").format(size / Math.pow(1024, digitGroups));

		if (strSize.lastIndexOf(".") >= 3) {
			try {
				strSize = strSize.substring(0, strSize.lastIndexOf("."));
			} catch (Exception e) {
			}
		}

		return strSize;
	}

	/**
	 * @param size
	 *            in bytes
	 * @return unit of the formated size
	 */
	public static String readableTypeSize(long size) {
		// Picks the unit by the same log rule as the sizes above, so 2048 bytes yields "KB"; sizes
		// of zero or less yield "B".
		if (size <= 0)
			return "B";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return units[digitGroups];
	}

	public static String PercentMemoryRAM(Context ctx) {
		ActivityManager actManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);
		long totalMemory = memInfo.totalMem;
		long availableMemory = memInfo.availMem;
		// Used memory is total minus available, so the text reads like "2.5 GB / 3.7 GB".
		return Utils.readableFileSize(totalMemory - availableMemory) + " / " + Utils.readableFileSize(totalMemory);
	}

	public static int percentMemoryRAMNumber(Context context) {
		ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);
		long totalMemory = memInfo.totalMem;
		long availableMemory = memInfo.availMem;
		// Float math keeps the fraction until the final truncation: 3 GB used of 4 GB total gives
		// 75.
		return (int) (((float) (totalMemory - availableMemory)) * 100 / totalMemory);
	}

	public static long getEnvironmentSize() {
		File localFile = Environment.getDataDirectory();
		StatFs localStatFs;
		if (localFile == null) {
			localStatFs = new StatFs(localFile.getPath());
		} else {
			localStatFs = new StatFs(localFile.getPath());
		}
		// The cast to long comes before the multiply so block count times block size cannot
		// overflow int; the result is the total size of the data partition, not its free space.
		return (long) localStatFs.getBlockCount() * localStatFs.getBlockSize();
	}
	
	static class PackageDataObserver extends IPackageDataObserver.Stub {
		@Override
		public void onRemoveCompleted(final String packageName, final boolean succeeded) throws RemoteException {
		}
	}
	
	public static boolean isSystemPackage(PackageInfo pkgInfo) {
		// True when the FLAG_SYSTEM bit is set in the package's application flags.
		return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	public static void setImageLevel(ImageView imageView, int level) {
		imageView.setImageLevel(level);
		// Level 0 darkens the drawable with a gray multiply filter, and any other level tints it
		// near white; the filter stays on the drawable until the next call.
		if (level == 0) {
			imageView.getDrawable().setColorFilter(Color.parseColor("#888888"), PorterDuff.Mode.MULTIPLY);
		} else {
			imageView.getDrawable().setColorFilter(Color.parseColor("#F2F2F2"), PorterDuff.Mode.MULTIPLY);
		}
	}
	
	public static void rateApp(Context context) {
		context.startActivity(new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id="
						+ context.getApplicationContext().getPackageName())));
		// The cast needs context to be an Activity; any other Context throws ClassCastException
		// here, after the store page has already been started.
		ToastUtils.showToast((Activity) context, context.getString(R.string.thank_for_rate), Toast.LENGTH_SHORT);
	}
	
	public static void shareApp(Context context) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody ="Best App :)\nhttps://play.google.com/store/apps/details?id="+ context.getApplicationContext().getPackageName(); 
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
		// The same Activity cast applies here, after the share chooser has been started.
		ToastUtils.showToast((Activity) context, context.getString(R.string.thank_for_share), Toast.LENGTH_SHORT);
	}
	
	
	/**
	 * Keeps only minutes and hours modulo 24, dropping seconds and whole days: 5400 s gives h 1
	 * and m 30, so "1h30m" goes between str_about and str_left, while 300 s gives "05 mins".
	 */
	public static String convertSecondsToHMmSs(Context context, long seconds) {
	    long s = seconds % 60;
	    long m = (seconds / 60) % 60;
	    long h = (seconds / (60 * 60)) % 24; 
	    // The test repeats the formula for h, so any exact multiple of 24 hours also takes the
	    // minutes-only branch.
	    return (seconds / (60 * 60)) % 24 == 0
	    		? context.getString(R.string.str_about) +" " + String.format("%02d mins", m) +" "+ context.getString(R.string.str_left)
	    		: context.getString(R.string.str_about) +" "+ String.format("%dh%02dm", h,  m) +" "+ context.getString(R.string.str_left);
	}
	
	public static String convertSecondsToHMmSsSimple(Context context, long seconds) {
	    long s = seconds % 60;
	    long m = (seconds / 60) % 60;
	    long h = (seconds / (60 * 60)) % 24; 
	    // Same split as above, without the surrounding strings and with a trailing space: 300 s
	    // gives "5 mins " and 3900 s gives "1h 05m ".
	    return (seconds / (60 * 60)) % 24 == 0
	    		? String.format("%d mins", m) + " "
	    		: String.format("%dh %02dm", h,  m) + " ";
	}

	public static String convertRestSecondsToHMmSs(Context context, long seconds) {
		long s = seconds % 60;
		long m = (seconds / 60) % 60;
		long h = (seconds / (60 * 60)) % 24;
		// Less than a minute, after whole days are dropped, returns the about-full message; 1800 s
		// gives the time-left label plus "30 mins".
		if (h == 0 && m == 0)
			return context.getString(R.string.str_battery_about_full);
		else if (h == 0) {
			return context.getString(R.string.str_charging_time_left) + ": " + String.format("%02d mins", m);
		} else {
			return context.getString(R.string.str_charging_time_left) + ": " + String.format("%dh%02dm", h, m);
		}
	}

	public static String convertRestSecondsToHMmSsSimple(Context context, long seconds) {
		long s = seconds % 60;
		long m = (seconds / 60) % 60;
		long h = (seconds / (60 * 60)) % 24;
		// Raises anything under a minute to 1 so the text never shows "0 mins"; 30 s gives "1
		// mins".
		if (h == 0 && m == 0) {
			m = 1;
		}
		if (h == 0) {
			return String.format("%d mins", m);
		} else {
			return String.format("%dh %02dm", h, m);
		}
	}

	/* Kills background processes not in the whitelist; returns the freed memory in MB */
	public static float phoneBoost(Context mContext, boolean isClearSystem) {
		BoosterApplication.setOptimized();
		String strWhitelist = SharedPreferenceUtils.getInstance(mContext).getString(SharedPreferenceUtils.WHITELIST, "");	
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memInfo);
		// The available memory before any kill is kept so the gain can be measured afterwards.
		long avaiMemory = memInfo.availMem;

		PackageManager packageManager = mContext.getPackageManager();

		// On Lollipop and older, running process names are used as package names; newer releases
		// take up to 1000 running services and use each service's package.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
			List<RunningAppProcessInfo> runningAppList = activityManager.getRunningAppProcesses();
			for (int i = 0; i < runningAppList.size(); i++) {
				String appName = runningAppList.get(i).processName;
				try {
					ApplicationInfo ai = packageManager.getApplicationInfo(appName, 0);
					if (!isClearSystem) {
						int mask = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
						int result = ai.flags & mask;
						// Unless isClearSystem is set, system and updated system apps are skipped;
						// an unknown name throws NameNotFoundException, which is printed, and the
						// process still goes on to the kill check below.
						if (result != 0) continue;
					}
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				// The app's own package is never killed, and contains is a substring test on the
				// whitelist string, so any name that appears inside it is spared.
				if (!mContext.getPackageName().equalsIgnoreCase(appName)) {
					if (!strWhitelist.contains(appName)) {
						activityManager.killBackgroundProcesses(appName);
					}
				}
			}
		} else {
			List<RunningServiceInfo> runningAppList = activityManager.getRunningServices(1000);
			for (RunningServiceInfo info : runningAppList) {
				String pkgName = null;

				try {
					pkgName = info.service.getPackageName();

					ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
					if (!isClearSystem) {
						int mask = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
						int result = applicationInfo.flags & mask;
						if (result != 0) continue;
					}
				} catch (Exception e) {
					// Any lookup failure sets the name to null, and the null check below then
					// skips this service.
					pkgName = null;
				}
				if (!mContext.getPackageName().equalsIgnoreCase(pkgName)) {
					// A package with several running services is passed to killBackgroundProcesses
					// once for each service.
					if (pkgName != null && !strWhitelist.contains(pkgName)) {
						activityManager.killBackgroundProcesses(pkgName);
					}
				}
			}
		}
		// Memory is read again into the same MemoryInfo and compared with the saved figure; the
		// gain can be zero or negative if other apps used memory in the meantime.
		activityManager.getMemoryInfo(memInfo);
		// Long division happens before the conversion to float, so the result is whole MB: a gain of
		// 3,670,016 bytes (3.5 MB) returns 3.0.
		return (memInfo.availMem - avaiMemory) / 1048576L;
	}

	public static int getNumberRunningApps(Context mContext) {
		BoosterApplication.setOptimized();
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Counts with the same list and skip rules as phoneBoost, except that system apps are
		// never skipped; a package counts once for each running service it has.
		int runningApps = 0;
		String strWhitelist = SharedPreferenceUtils.getInstance(mContext).getString(SharedPreferenceUtils.WHITELIST,
				"");
		PackageManager packageManager = mContext.getPackageManager();
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
			List<RunningAppProcessInfo> runningAppList = activityManager.getRunningAppProcesses();
			for (int i = 0; i < runningAppList.size(); i++) {
				String appName = runningAppList.get(i).processName;
				try {
					ApplicationInfo ai = packageManager.getApplicationInfo(appName, 0);
					int mask = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
					int result = ai.flags & mask;
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				if (!mContext.getPackageName().equalsIgnoreCase(appName)) {
					if (!strWhitelist.contains(appName)) {
						runningApps += 1;
					}
				}
			}
		} else {
			List<RunningServiceInfo> runningAppList = activityManager.getRunningServices(1000);
			for (RunningServiceInfo info : runningAppList) {
				String pkgName = null;

				try {
					pkgName = info.service.getPackageName();
					ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
					int mask = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
					int result = applicationInfo.flags & mask;
				} catch (NameNotFoundException e) {
					// Only NameNotFoundException is caught here, unlike phoneBoost; a name set to
					// null this way is not counted.
					pkgName = null;
				}
				if (!mContext.getPackageName().equalsIgnoreCase(pkgName)) {
					if (pkgName != null && !strWhitelist.contains(pkgName)) {
						runningApps += 1;
					}
				}
			}
		}
		return runningApps;
	}
	
	/**
	 * Lowers brightness and screen timeout only when they are above the charge caps, then turns
	 * Bluetooth and auto-sync off; Wi-Fi and mobile data are left as they are.
	 */
	public static void chargeOptimize(Context context) {
		// set brightness
		SettingUtils.setBrightnessForCharge(context);

		// set timeout
		SettingUtils.setScreenTimeoutForCharge(context);

		// set bluetooth
		SettingUtils.setBluetooth(context, false);

		// set auto sync
		SettingUtils.setAutoSync(context, false);
	}

}
