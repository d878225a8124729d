/*
 * Scans for junk and lets the user pick what to delete. onCreateView starts LoadDataTask, which
 * gathers app caches itself and asks the host CleanUpStartActivity for APKs, downloads and large
 * files. onPostExecute then fills items, reports the total and the checked total to the host, and
 * refreshes the list. Ticking rows changes each item's checked state and recomputes the suggested
 * total. Clean deletes the checked paths and opens the done screen. items is read and written only
 * on the main thread.
 */
package epic.app.cleaner.cache.cleaner.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;

import epic.app.cleaner.R;
import epic.app.cleaner.activity.CleanUpDoneActivity;
import epic.app.cleaner.activity.CleanUpStartActivity;
import epic.app.cleaner.cache.cleaner.model.AppsListItem;
import epic.app.cleaner.floatingview.FloatingViewService;
import epic.app.cleaner.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Junk list of CleanUpStartActivity: app caches, APK files, downloads and large files. Checked
 * items make the suggested total; Clean deletes them and opens CleanUpDoneActivity.
 */
public class CleanerFragment extends Fragment implements View.OnClickListener {
    /**
     * Stays empty until the scan finishes, so the list shows nothing during scanning.
     */
    private List<AppsListItem> items = new ArrayList<AppsListItem>();
    private CleanUpStartActivity activity;
    private JunkAdapter adapter;
    private TextView tvProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cleaner, container, false);
        // The host must be CleanUpStartActivity, or this cast throws.
        activity = (CleanUpStartActivity) getActivity();
        tvProgress = (TextView) v.findViewById(R.id.cleaner_progress);
        adapter = new JunkAdapter();
        ((ListView) v.findViewById(R.id.cleaner_listview)).setAdapter(adapter);
        v.findViewById(R.id.cleaner_button_clean).setOnClickListener(this);
        // A scan runs each time the view is created.
        new LoadDataTask().execute();
        return v;
    }

    @Override
    public void onClick(View v) {
        for (AppsListItem item : items) {
            if (item.isChecked()) {
                // deleteQuietly removes a folder with its contents and swallows failures, so a
                // file it cannot delete neither stops the loop nor is reported.
                FileUtils.deleteQuietly(new File(item.getPath()));
            }
        }
        Intent intent = new Intent(activity, CleanUpDoneActivity.class);
        // The size passed on is the checked total last given to setSuggestedCache, not a count of
        // bytes actually freed.
        intent.putExtra("size", activity.getSuggestedCache());
        intent.putExtra(FloatingViewService.INTENT_FLOATING, activity.isFloatingButton());
        startActivity(intent);
        // Finishing here means Back from the done screen skips the junk list.
        activity.finish();
    }

    /**
     * The suggested total is the size of the checked items.
     */
    private void showSuggested() {
        // Two checked items of 3 MB and 5 MB and one unchecked of 10 MB give 8 MB.
        long suggested = 0;
        for (AppsListItem item : items) {
            if (item.isChecked()) {
                suggested += item.getSize();
            }
        }
        activity.setSuggestedCache(suggested);
    }

    /**
     * Each installed app's cache folder on external storage that holds anything; it is checked.
     */
    private List<AppsListItem> findAppCaches() {
        List<AppsListItem> caches = new ArrayList<AppsListItem>();
        PackageManager pm = activity.getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Each app's cache folder sits under Android/data/<package>/cache on external storage.
            File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/" + info.packageName + "/cache");
            // A missing folder or a plain file counts as 0 and is left out by the size test below.
            long size = cache.isDirectory() ? FileUtils.sizeOfDirectory(cache) : 0;
            if (size > 0) {
                // Type 1 marks an app cache, and it starts checked.
                caches.add(new AppsListItem(info.packageName, pm.getApplicationLabel(info).toString(),
                        pm.getApplicationIcon(info), size, 1, true, cache.getPath()));
            }
        }
        return caches;
    }

    /**
     * Scans off the main thread; CleanUpStartActivity.findAPK calls doProgress for each file it
     * finds.
     */
    public class LoadDataTask extends AsyncTask<Void, Integer, List<AppsListItem>> {
        private int found = 0;

        public void doProgress() {
            // findAPK calls this on the worker thread. The count goes 1, 2, 3, and
            // onProgressUpdate shows each value on the main thread.
            publishProgress(++found);
        }

        @Override
        protected List<AppsListItem> doInBackground(Void... params) {
            List<AppsListItem> result = findAppCaches();
            // findAPK fills the host's lists, and addFileDownloads adds the downloads. The three
            // getters below read those lists, so they must come after both calls.
            activity.findAPK(this, Environment.getExternalStorageDirectory());
            activity.addFileDownloads();
            result.addAll(activity.getAPKInstalled());
            result.addAll(activity.getFileDownloads());
            result.addAll(activity.getFileLarges());
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the latest count published.
            tvProgress.setText(getString(R.string.files_found, values[0]));
        }

        @Override
        protected void onPostExecute(List<AppsListItem> result) {
            items.addAll(result);
            long total = 0;
            for (AppsListItem item : items) {
                total += item.getSize();
            }
            // The total counts every item whether checked or not, while showSuggested counts only
            // the checked ones.
            activity.setTotalFound(total);
            showSuggested();
            // The final count includes the app caches, which the progress count during the scan
            // did not.
            tvProgress.setText(getString(R.string.files_found, items.size()));
            adapter.notifyDataSetChanged();
        }
    }

    private class JunkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // A recycled row is reused. Its text, icon and checkbox are all reset below for
                // the current item.
                view = getLayoutInflater().inflate(R.layout.phone_boost_child_item, parent, false);
            }
            final AppsListItem item = items.get(position);
            ((TextView) view.findViewById(R.id.item_phone_booost_name_app)).setText(item.getName());
            ((ImageView) view.findViewById(R.id.item_phone_booost_icon_app)).setImageDrawable(item.getIcon());
            ((TextView) view.findViewById(R.id.item_phone_booost_size_app)).setText(Utils.readableFileSize(item.getSize()));

            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_phone_booost_checkbox);
            // A recycled row still carries the listener of its previous item.
            checkBox.setOnCheckedChangeListener(null);
            // The checked state is set while no listener is attached, so binding a row does not
            // call showSuggested.
            checkBox.setChecked(item.isChecked());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // item is the row's own entry, captured when the row was bound.
                    item.setChecked(isChecked);
                    showSuggested();
                }
            });
            view.findViewById(R.id.item_phone_booost_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling the checkbox fires its listener, so a row tap updates the item and
                    // the total the same way a direct tick does.
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
            return view;
        }
    }
}
