package epic.app.cleaner.activity;

import android.graphics.drawable.Drawable;

/**
 * One running app in the task-kill list. check is 1 when its row is checked, 0 when not.
 */
public class PInfo {
    public String appname;
    public String pname;
    public Drawable icon;
    public String RamUsage;
    public int check;
}
