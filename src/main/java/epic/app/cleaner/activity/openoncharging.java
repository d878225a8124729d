/*
 * Broadcast receiver that, for any broadcast it is given, sets the static dangsac flag to 1 and
 * starts MainActivity_Battery in a new task, as a non-activity context requires.
 */
package epic.app.cleaner.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class openoncharging extends BroadcastReceiver  {
public static int dangsac=0;
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent k = new Intent(context, MainActivity_Battery.class);
	     k.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     dangsac=1;
	     context.startActivity(k);    
		
	}

}
