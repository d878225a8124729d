/*
 * Fragment that lists apps owning running services and stops them on request. onCreateView starts
 * Loadappdoing, which fills the shared listservce on a background thread and then binds it to the
 * ListView. The kill button runs Appkiller, which calls killBackgroundProcesses for every listed
 * package and then hides the list. The list leaves out packages signed with the same key as the
 * android package, and labels that are already listed.
 */
package epic.app.cleaner.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import epic.app.cleaner.R;

import java.util.ArrayList;

public class taskkilling extends Fragment {
	 RelativeLayout layout;
	long totalTrafficBytes;
	public ListView lv;
	public Button bt_kill;
	public TextView tv_sa;
	int killCount = 0;
	/**
	 * Filled by loadrunningservice and never cleared. The fragment keeps it when its view is
	 * rebuilt, so a rescan only appends labels not yet present.
	 */
	public ArrayList<PInfo> listservce = new ArrayList<PInfo>();
	
	public int count = 0;
	/** Taken while attached, so the scan and kill threads still have a context once the screen is left. */
	Context context;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate( R.layout.killtask, container, false);
		layout=(RelativeLayout) v.findViewById(R.id.adView);
		tv_sa=(TextView) v.findViewById(R.id.tv_sa);
		context = getActivity().getApplicationContext();
		// lv is assigned below but used only in onPostExecute, which runs on the main thread after
		// onCreateView returns.
		new Loadappdoing().execute();
		lv = (ListView) v.findViewById(R.id.lv_app);
		bt_kill = (Button) v.findViewById(R.id.bt_kill);
		bt_kill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each click runs a new Appkiller over the current listservce.
				Appkiller k = new Appkiller();
				k.execute();

			}
		});
		return v;
	}

	    public void loadrunningservice() {
        totalTrafficBytes = 0;
        PackageManager localPackageManager = context.getPackageManager();
        ActivityManager localActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo localRunningServiceInfo : localActivityManager.getRunningServices(Integer.MAX_VALUE)) {
            String name;
            try {
                // Looks up the service's process name as a package name. A process named like
                // pkg:remote matches no package, throws NameNotFoundException and is skipped by
                // the catch below.
                name = localPackageManager.getApplicationInfo(localRunningServiceInfo.process, 0).loadLabel(localPackageManager).toString();

                PInfo newInfo = new PInfo();
                newInfo.appname = name;
                newInfo.pname = localPackageManager.getApplicationInfo(localRunningServiceInfo.process, 0).packageName;

                int uid = localRunningServiceInfo.uid;
                long ulBytes = TrafficStats.getUidTxBytes(uid);
                long dlBytes = TrafficStats.getUidRxBytes(uid);
                // totalTrafficBytes adds up network bytes sent and received per service uid. A
                // uid with several services is counted again for each.
                totalTrafficBytes = totalTrafficBytes + ulBytes + dlBytes;
                newInfo.icon = localPackageManager.getApplicationInfo(localRunningServiceInfo.process, 0).loadIcon(context.getPackageManager());
                boolean alreadyListed = false;

                // skip apps already in the list (same label, case-insensitive)
                for (int i = 0; i < listservce.size(); i++) {
                    try {
                        // The scan does not stop at a match. An exception from a null label is
                        // swallowed and counts as no match.
                        if (listservce.get(i).appname.toLowerCase().equals(newInfo.appname.toLowerCase())) {
                            alreadyListed = true;
                        }
                    } catch (Exception e) {

                    }

                }
                if (!isSystemApp(newInfo.pname) && alreadyListed == false) {
                    listservce.add(newInfo);
                }

            } catch (PackageManager.NameNotFoundException e) {
            }

        }
    }

	/**
	 * Compares only the first signature of the package with that of the android package. A package
	 * that cannot be found is treated as not a system app.
	 */
	public boolean isSystemApp(final String packageName) {
		boolean isSystem = false;
		final PackageManager mPackageManager = context.getPackageManager();
		try {
			// GET_SIGNATURES makes both lookups carry the signing certificates that the check
			// below compares.
			PackageInfo targetPkgInfo = mPackageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			PackageInfo sys = mPackageManager.getPackageInfo("android", PackageManager.GET_SIGNATURES);

			// signed with the platform key
			if (targetPkgInfo != null && targetPkgInfo.signatures != null) {
				isSystem = sys.signatures[0].equals(targetPkgInfo.signatures[0]);
			}
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return isSystem;
	}
	public void killpakganame() {
		int i = 0;
		killCount = 0;
		// Runs on Appkiller's background thread. A failed kill, such as a SecurityException
		// without the kill permission, is swallowed so the remaining packages are still tried. The
		// 200 ms pause means ten packages take about two seconds.
		while (i < listservce.size()) {
			try {
				ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				mActivityManager.killBackgroundProcesses(listservce.get(i).pname);
			} catch (Exception e) {
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			i++;
		}
	}


	class Appkiller extends AsyncTask<Void, Integer, String> {
		/**
		 * The dialog is built when the task is created on the main thread, so getActivity is read
		 * at that moment.
		 */
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		ArrayList<PInfo> listappar1 = new ArrayList<PInfo>();
		@Override
		protected void onPreExecute()
		{
			
			dialog.setTitle("Kill Process");
			dialog.setMessage("Killing");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			killpakganame();
			return "You are at PostExecute";
	    }

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			
		}

		
	    @Override
	    protected void onPostExecute(String result)
	    {
	    	// Left while killing: there is no screen to update.
	    	if (getActivity() == null) {
	    		return;
	    	}
	    	// After killing, the list view and kill button are hidden and tv_sa is shown;
	    	// listservce keeps its entries.
	    	tv_sa.setVisibility(View.VISIBLE);
	    	lv.setVisibility(View.INVISIBLE);
	    	bt_kill.setVisibility(View.INVISIBLE);
	    	Toast.makeText(getActivity(), "Finish killing selecteds",
					Toast.LENGTH_LONG).show();
	    	
	    	dialog.dismiss();
	    	dialog.cancel();
	    }
	}
	class Loadappdoing extends AsyncTask<Void, Integer, String> {
			final ProgressDialog dialog = new ProgressDialog(getActivity());
			ArrayList<PInfo> listappar1 = new ArrayList<PInfo>();
			@Override
			protected void onPreExecute()
			{
				dialog.setTitle("Waiting");
				dialog.setMessage("Loading...");
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				loadrunningservice();
				return "You are at PostExecute";
		    }

			@Override
			protected void onProgressUpdate(Integer... values)
			{
				
			}

			
		    @Override
		    protected void onPostExecute(String result)
		    {
		    	// Left while loading: there is no screen to fill.
		    	if (getActivity() == null) {
		    		return;
		    	}
		    	// The adapter is handed listservce, the same field that Appkiller reads.
		    	lv.setAdapter(new CustomAdapter(getActivity(), listservce));
		    	dialog.dismiss();
		    	dialog.cancel();
		    }
		}



}
