package epic.app.cleaner.model;

import android.graphics.drawable.Drawable;

/**
 * One running app in the Phone Boost list: its label, icon, memory in bytes, whether it is checked
 * for killing, and its package.
 */
public class PhoneBoostItem {
    private String name;
    private Drawable image;
    private long size;
    private boolean check;
    private String packageName;

    public PhoneBoostItem(String name, Drawable image, long size, boolean check, String packageName) {
        this.name = name;
        this.image = image;
        this.size = size;
        this.check = check;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getImage() {
        return image;
    }

    public long getSize() {
        return size;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getPackageName() {
        return packageName;
    }
}
