package epic.app.cleaner.cache.cleaner.model;

import android.graphics.drawable.Drawable;

/**
 * One junk item: type 0 is an APK, 1 an app's cache, 2 a download, 3 a large file. checked says
 * whether Clean deletes it; path is the file or folder deleted.
 */
public class AppsListItem {
    private String mId;
    private String mName;
    private Drawable mIcon;
    private long mSize;
    private int mType;
    private boolean mChecked;
    private String mPath;

    public AppsListItem(String id, String name, Drawable icon, long size, int type, boolean checked, String path) {
        mId = id;
        mName = name;
        mIcon = icon;
        mSize = size;
        mType = type;
        mChecked = checked;
        mPath = path;
    }

    public String getName() {
        return mName;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public long getSize() {
        return mSize;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public String getPath() {
        return mPath;
    }
}
