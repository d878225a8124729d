/*
 * Fills the widget's layout with the used-RAM percentage from Utils and a button that fires a
 * broadcast at MyWidgetIntentReceiver. onUpdate builds one RemoteViews and hands it to
 * pushWidgetUpdate, which sends the same views to every instance of this provider by component
 * name rather than to each id it was given. buildButtonPendingIntent is public and static, so
 * other code can rebuild the same button intent when it pushes fresh views.
 */
package epic.app.cleaner.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import epic.app.cleaner.R;
import epic.app.cleaner.util.Utils;

/**
 * Home-screen widget: the used RAM percentage and a button whose broadcast reaches
 * MyWidgetIntentReceiver, which boosts.
 */
public class MyWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_demo);
        remoteViews.setTextViewText(R.id.widget_percentRAM, Utils.percentMemoryRAMNumber(context) + "%");
        remoteViews.setOnClickPendingIntent(R.id.widget_button, buildButtonPendingIntent(context));
        pushWidgetUpdate(context, remoteViews);
    }

    public static PendingIntent buildButtonPendingIntent(Context context) {
        Intent intent = new Intent(context, MyWidgetIntentReceiver.class);
        intent.setAction("epic.app.cleaner.action.CHANGE_PICTURE");
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call resolve to the same
        // PendingIntent, with its extras refreshed in place. FLAG_IMMUTABLE stops the holder from
        // changing the intent, and Android 12 and later require a PendingIntent to declare its
        // mutability.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Updates every instance of the widget.
     */
    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        ComponentName widget = new ComponentName(context, MyWidgetProvider.class);
        // Updating by ComponentName replaces the whole view set on all placed instances at once.
        AppWidgetManager.getInstance(context).updateAppWidget(widget, remoteViews);
    }
}
