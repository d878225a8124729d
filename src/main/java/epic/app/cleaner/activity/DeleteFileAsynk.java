package epic.app.cleaner.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Deletes items whose "check" is "yes" and whose "path" exists. Those deleted are removed from list
 * in place, and the same list goes to the callback on the UI thread.
 */
public class DeleteFileAsynk extends AsyncTask<Void, Void, Void> {
    private List<HashMap<String, String>> list;
    private ResultCallBack<List<HashMap<String, String>>> resultCallBack;

    Activity context;
    ProgressDialog dialog;

    public DeleteFileAsynk(Activity context, List<HashMap<String, String>> list, ResultCallBack<List<HashMap<String, String>>> resultCallBack) {
        this.context = context;
        this.list = list;
        this.resultCallBack = resultCallBack;
    }

    private List<HashMap<String, String>> list_store_path = new ArrayList<>();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialog(context);
        dialog.setMessage("Deleting Please wait....");
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (int j = 0; j < list.size(); j++) {
            try {
                // An item with no "check" key throws here; the catch logs it and moves on.
                if (list.get(j).get("check").equals("yes")) {
                    File file = new File(list.get(j).get("path"));
                    if (file.exists()) {
                        // Recorded only when delete() succeeds, so a file that stays keeps its
                        // item in the list.
                        if (file.delete()) {
                            list_store_path.add(list.get(j));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Removal waits until after the first loop so that indexes into list stay valid while it
        // runs.
        for (int i = 0; i < list_store_path.size(); i++) {
            list.remove(list_store_path.get(i));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        dialog.dismiss();
        resultCallBack.getCallBack(list);
        Toast.makeText(context, "Deleted Selected Files", Toast.LENGTH_LONG).show();

    }
}
