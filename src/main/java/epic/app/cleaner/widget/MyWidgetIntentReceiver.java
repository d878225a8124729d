/*
 * Handles a broadcast for the app widget. On the change-picture action it calls Utils.phoneBoost,
 * shows a progress image, and after a delay restores the image, refreshes the RAM percentage and
 * toasts the amount phoneBoost returned; every update goes through MyWidgetProvider. Helpers also
 * kill a package's background processes and total the memory of running non-system apps.
 */
package epic.app.cleaner.widget;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.Toast;

import epic.app.cleaner.BoosterApplication;
import epic.app.cleaner.R;
import epic.app.cleaner.model.PhoneBoostItem;
import epic.app.cleaner.util.ToastUtils;
import epic.app.cleaner.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MyWidgetIntentReceiver extends BroadcastReceiver {
    private String TAG = "MyWidgetIntentReceiver";

    private ActivityManager actManager;
    /**
     * Rebuilt by each phoneBoostProcess call, with one item per measured process.
     */
    private ArrayList<PhoneBoostItem> dataPhoneBoost;
    /**
     * This is a byte total added by phoneBoostProcess and not reset there, so repeated calls keep
     * adding to it.
     */
    private long size_phone_boost = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("epic.app.cleaner.action.CHANGE_PICTURE")) {
            actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            updateWidgetPictureAndButtonListener(context);
        }

    }


    private void updateWidgetPictureAndButtonListener(Context context) {
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_demo);
        // When already optimized, only a toast is shown and the layout below is pushed with just
        // the button intent.
        if (BoosterApplication.isOptimized()) {
            ToastUtils.showToastBoosted(context);
        } else {
            remoteViews.setTextViewText(R.id.widget_percentRAM, String.valueOf(Utils.percentMemoryRAMNumber(context)) + "%");
            // phoneBoost runs synchronously before anything is pushed, and the delayed Runnable
            // reads its result from this array; for example, 123.6 is shown as 124MB by the %.0f
            // format.
            final Float[] ramFeed = {Utils.phoneBoost(context, true)};
            remoteViews.setImageViewResource(R.id.widget_img, R.drawable.progress_rotate);
            Handler handler = new Handler();
            // Show the progress image briefly, then restore the widget and report the freed RAM
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    remoteViews.setImageViewResource(R.id.widget_img, R.drawable.circle_widget_bg);
                    // The same RemoteViews is pushed whole, so the button intent is set again to
                    // keep the widget clickable.
                    remoteViews.setOnClickPendingIntent(R.id.widget_button, MyWidgetProvider.buildButtonPendingIntent(context));
                    remoteViews.setTextViewText(R.id.widget_percentRAM, String.valueOf(Utils.percentMemoryRAMNumber(context)) + "%");
                    MyWidgetProvider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
                    ToastUtils.showToast(context, context.getString(R.string.freed_ram) + ": " + String.format("%.0f", ramFeed[0]) + "MB", Toast.LENGTH_LONG);
                }
            }, 1800L);

        }
        // Runs in both branches and pushes at once, so in the boost case the progress image
        // appears right away and the delayed task replaces it 1800 ms later.
        remoteViews.setOnClickPendingIntent(R.id.widget_button, MyWidgetProvider.buildButtonPendingIntent(context));
        MyWidgetProvider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
    }

    public void KillApplication(String KillPackage, Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Needs the KILL_BACKGROUND_PROCESSES permission.
        am.killBackgroundProcesses(KillPackage);
    }

    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    // Collects memory usage of running non-system apps other than this one
    private void phoneBoostProcess(Context ctx) throws PackageManager.NameNotFoundException {
        dataPhoneBoost = new ArrayList<PhoneBoostItem>();
        ActivityManager activityManager = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> procList = activityManager
                .getRunningAppProcesses();

        Map<Integer, String> pidMap = new TreeMap<Integer, String>();
        for (RunningAppProcessInfo runningAppProcessInfo : procList) {
            // Only the first package of each process is looked up, and a failed lookup here is not
            // caught, so it ends the whole scan.
            if (runningAppProcessInfo.pkgList.length != 0) {
                PackageManager pm = ctx.getPackageManager();
                PackageInfo pkgInfo = pm.getPackageInfo(runningAppProcessInfo.pkgList[0],
                        PackageManager.GET_ACTIVITIES);
                if (!pkgInfo.packageName.equals(ctx.getPackageName())) {
                    if (!isSystemPackage(pkgInfo)) {

                        ApplicationInfo info = null;

                        try {
                            info = pm.getApplicationInfo(pkgInfo.packageName,
                                    PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e1) {
                            e1.printStackTrace();
                        }

                        pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);

                        int[] memPid = new int[] { runningAppProcessInfo.pid };

                        Debug.MemoryInfo[] memoryInfoArray = activityManager
                                .getProcessMemoryInfo(memPid);

                        for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                            try {
                                if (runningAppProcessInfo.processName
                                        .equals(pidMap.get(memPid[0]))) {
                                    // getTotalPss is in kilobytes and the factor of 1024 gives
                                    // bytes; for example, 20480 KB becomes 20971520 bytes, the
                                    // size stored in the item and added to the total.
                                    PhoneBoostItem iTem = new PhoneBoostItem(
                                            pm.getApplicationLabel(info).toString(),
                                            pm.getApplicationIcon(pkgInfo.packageName),
                                            pidMemoryInfo.getTotalPss() * 1024, true,
                                            pkgInfo.packageName);

                                    dataPhoneBoost.add(iTem);
                                    size_phone_boost += pidMemoryInfo.getTotalPss() * 1024;

                                }

                            } catch (PackageManager.NameNotFoundException e) {

                                // If the icon lookup fails, that process is skipped and the scan
                                // goes on.
                                continue;

                            }
                        }
                    }
                }
            }
        }
    }


}
