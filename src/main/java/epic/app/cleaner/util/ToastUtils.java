/*
 * Shows messages through one shared Toast, so a new message replaces the text on screen instead of
 * stacking another toast.
 */
package epic.app.cleaner.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import epic.app.cleaner.R;

public class ToastUtils {

	private static Toast toast;
	public static void showToast(Context context, String strText, int duration) {
		// The first call fixes the context, the duration and an offset of 130 px above the bottom;
		// later calls change only the text and ignore their duration.
		if(toast == null){
			toast = Toast.makeText(context, strText, duration);
			toast.setGravity(Gravity.BOTTOM, 0, 130);
		}else{
			toast.setText(strText);
		}
		toast.show();
	}
	public static void showToastBoosted(Context context) {
		showToast(context, context.getString(R.string.device_in_good), Toast.LENGTH_SHORT);
	}
}
