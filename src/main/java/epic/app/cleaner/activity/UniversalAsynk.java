/*
 * Finds files with identical content under external storage in the background and hands them to a
 * ResultCallBack. onPreExecute shows a progress dialog that a touch outside it does not dismiss.
 * doInBackground recursively lists files with the allowed extensions and hashes each one with MD5.
 * onPostExecute dismisses the dialog and delivers the result on the UI thread. The three lists are
 * instance state; each run clears them first, and they tie the hashing loop to notAlredyExist.
 */
package epic.app.cleaner.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class UniversalAsynk extends AsyncTask<Void, Void, List<HashMap<String, String>>> {
    /**
     * Checksums seen so far, one for each distinct content.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * For each distinct checksum, the first file found with it, stored under the keys check_sum
     * and path.
     */
    private List<HashMap<String, String>> list_Universal = new ArrayList<HashMap<String, String>>();
    /**
     * The result: each entry holds a path, with check set to "no" for a later copy and "yes" for
     * the first copy of that content.
     */
    private List<HashMap<String, String>> list_d = new ArrayList<HashMap<String, String>>();
    private ProgressDialog dialog;
    private Context context;
    private ResultCallBack<List<HashMap<String, String>>> resultCallBack;
    private String[] allowedExtensions;

    public UniversalAsynk(Context context, String[] allowedExtensions, ResultCallBack<List<HashMap<String, String>>> resultCallBack) {
        this.context = context;
        this.allowedExtensions = allowedExtensions;
        this.resultCallBack = resultCallBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialog(context);
        dialog.setTitle("Please wait");
        dialog.setMessage("Searching..........");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected List<HashMap<String, String>> doInBackground(Void... params) {
        list_d.clear();
        list_Universal.clear();
        list.clear();

        // A storage root that is not a directory yields null, which ends the run with an empty
        // result.
        List<File> fileList = getAllImagesFromDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (fileList == null) {
            return list_d;
        }

        for (int i = 0; i < fileList.size(); i++) {
            try {
                String check_sum = getMD5Checksum(fileList.get(i).getAbsolutePath());
                // Example: files A, B and C have equal content and come in that order. A goes into
                // list_Universal. B adds B(no) and then A(yes). C adds only C(no), because
                // notAlredyExist already finds A in the result.
                if (list.contains(check_sum)) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("path", fileList.get(i).getAbsolutePath());
                    hashMap.put("check", "no");
                    list_d.add(hashMap);

                    for (int p = 0; p < list_Universal.size(); p++) {
                        if (list_Universal.get(p).get("check_sum").equals(check_sum)) {
                            if (notAlredyExist(list_Universal.get(p).get("path"))) {
                                HashMap<String, String> hashMap1 = new HashMap<String, String>();
                                hashMap1.put("path", String.valueOf(list_Universal.get(p).get("path")));
                                hashMap1.put("check", "yes");
                                list_d.add(hashMap1);
                                break;
                            }
                        }
                    }
                } else {
                    list.add(check_sum);
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("check_sum", check_sum);
                    hashMap.put("path", fileList.get(i).getAbsolutePath());
                    list_Universal.add(hashMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("exception is", e.getMessage());
            }
        }
        return list_d;
    }

    @Override
    protected void onPostExecute(List<HashMap<String, String>> list) {
        super.onPostExecute(list);
        dialog.dismiss();
        resultCallBack.getCallBack(list);
    }

    /**
     * Linear scan of the result list, so each call takes time in proportion to the number of
     * entries found so far.
     */
    private boolean notAlredyExist(String path) {
        for (int i = 0; i < list_d.size(); i++) {
            if (list_d.get(i).get("path").equals(path)) {
                return false;
            }
        }
        return true;
    }

    private List<File> getAllImagesFromDirectory(String directoryPath) {
        File dir = new File(directoryPath);
        if (dir.isDirectory()) {
            // With allowedExtensions null, commons-io lists every file; extensions are given
            // without the leading dot.
            return (List<File>) FileUtils.listFiles(dir, allowedExtensions, true);
        }
        return null;
    }

    private String getMD5Checksum(String filename) throws Exception {
        byte[] b = createChecksum(filename);
        String result = "";
        for (int i = 0; i < b.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the first, leaving a
            // zero-padded pair. Example: byte 0x0a gives 266, then "10a", then "0a". The 16-byte
            // MD5 digest becomes 32 hex characters.
            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    private byte[] createChecksum(String filename) throws Exception {
        InputStream fis = new FileInputStream(filename);
        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead;
        // The file is read in 1024-byte chunks until read returns -1, and only the bytes actually
        // read are fed to the digest.
        do {
            numRead = fis.read(buffer);
            if (numRead > 0) {
                complete.update(buffer, 0, numRead);
            }
        } while (numRead != -1);
        fis.close();
        return complete.digest();
    }
}
