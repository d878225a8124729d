/*
 * Provides a prebuilt SQLite database copied from the app's assets rather than one built with SQL,
 * which is why onCreate and onUpgrade are empty. createDatabase must run first: it copies
 * assets/database/datacus.db into the app's databases folder when no readable file exists there.
 * getData then loads six integer settings from the table main into the public fields, and
 * updateCALL writes six values back. Each of these opens its own connection and closes it.
 */
package epic.app.cleaner.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper {
    // path to database
    String pathDB = "";
    // name database
    public static final String DATABASE_NAME = "datacus.db";
    // name table
    public static final String TABLE_NAME = "TBAPPS";
    // List column table
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PACKAGE = "package";
    public static final String COLUMN_NAME = "name";
    public int wifi = 0;
    public int bluetooth = 0;
    public int bright = 0;
    public int standby = 0;
    public int mute = 0;
    public int vibration = 0;
    Context mContext;

    public DataBaseHelper(Context context) {

        super(context, DATABASE_NAME, null, 1);
        mContext = context;
        // Builds the same path the helper itself uses: the databases folder beside the app's files
        // folder. This way the copied file and getWritableDatabase refer to the same place.
        pathDB = context.getFilesDir().getParent() + "/databases/" + DATABASE_NAME;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }

    public SQLiteDatabase openDatabase() {
        return SQLiteDatabase.openDatabase(pathDB, null, SQLiteDatabase.OPEN_READWRITE);
    }

    // check db ex
    public boolean KiemTraDB() {
        // Returns true only if the file opens read-only. A missing or unreadable file throws, the
        // exception is logged, and the result is false.
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(pathDB, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    // copy dtb in assets
    public void copyDatabase() {
        try {
            InputStream is = mContext.getAssets().open("database/" + DATABASE_NAME);
            OutputStream os = new FileOutputStream(pathDB);
            byte[] buffer = new byte[1024];
            int lenght;
            // Copies in 1024-byte chunks until read() returns -1 at the end of the stream.
            while ((lenght = is.read(buffer)) > 0) {
                os.write(buffer, 0, lenght);
            }
            os.flush();
            os.close();

            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void createDatabase() {

        boolean dbExist = KiemTraDB();

        if (dbExist) {
            // da tao db tu truoc
            Log.d("connect data", " already data");
        } else {
            // chua tao` db hoac` cai moi
            Log.d("connect data", "copying data");
            // Opening the helper for writing first creates the databases folder and an empty file
            // in it. That gives copyDatabase's FileOutputStream a folder to write into, and the
            // copy then replaces the empty file with the asset.
            this.getWritableDatabase();
            copyDatabase();
        }
    }

    public void getData() {
        try {
            SQLiteDatabase myDB = openDatabase();
            // query main database
            Cursor c = myDB.rawQuery("SELECT * FROM main", null);
            try {
                // Columns are read by index 0 to 5, so the table's column order must be wifi,
                // bluetooth, bright, standby, mute, vibration. If there are several rows, the last
                // row's values win.
                if (c != null && c.moveToFirst()) {
                    do {
                        wifi = c.getInt(0);
                        bluetooth = c.getInt(1);
                        bright = c.getInt(2);
                        standby = c.getInt(3);
                        mute = c.getInt(4);
                        vibration = c.getInt(5);
                    } while (c.moveToNext());
                    if (c != null) {
                        myDB.close();
                        c.close();
                    }
                } else if (c != null) {
                    myDB.close();
                    c.close();
                }

            } catch (SQLException sqle) {

                throw sqle;
            }
        } catch (SQLException e) {
            throw e;
        }
    }

    public void updateCALL(int wifi, int bluetooth, int bright, int standby, int mute, int vibration) {
        SQLiteDatabase myDB = openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("wifi", wifi);
        cv.put("bluetooth", bluetooth);
        cv.put("bright", bright);
        cv.put("standby", standby);
        cv.put("mute", mute);
        cv.put("vibration", vibration);
        // A null where clause updates every row in main.
        myDB.update("main", cv, null, null);
        myDB.close();
    }
}
