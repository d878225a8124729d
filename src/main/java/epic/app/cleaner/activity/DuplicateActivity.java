/*
 * Lists duplicate photos or videos in a three-column grid and deletes the checked ones. onCreate
 * picks the extension set from the flag extra and starts UniversalAsynk. Each result arrives in
 * getCallBack, which stores the list and builds a fresh adapter. Delete hands that same list to
 * DeleteFileAsynk, whose result comes back through getCallBack as well.
 */
package epic.app.cleaner.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import epic.app.cleaner.R;

import java.util.HashMap;
import java.util.List;

/**
 * Duplicate finder: flag 0 looks for photos, flag 1 for videos. UniversalAsynk finds them, the
 * grid shows them, and Delete removes the checked ones through DeleteFileAsynk.
 */
public class DuplicateActivity extends Activity implements ResultCallBack<List<HashMap<String, String>>> {
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "mkv", "avi", "webm"};
    private static final int COLUMNS = 3;

    private RecyclerView recyclerView;
    private List<HashMap<String, String>> list;
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate);
        // Without the extra the flag is 0, so the screen looks for photos.
        flag = getIntent().getIntExtra("flag", 0);
        recyclerView = (RecyclerView) findViewById(R.id.duplicate_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        findViewById(R.id.duplicate_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // list is null until the first result arrives, so a tap before the scan ends does
                // nothing.
                if (list != null) {
                    new DeleteFileAsynk(DuplicateActivity.this, list, DuplicateActivity.this).execute();
                }
            }
        });
        // Any flag other than 0 selects the video extensions.
        new UniversalAsynk(this, flag == 0 ? IMAGE_EXTENSIONS : VIDEO_EXTENSIONS, this).execute();
    }

    /**
     * Gets the duplicates found, and again what is left after a delete.
     */
    @Override
    public void getCallBack(List<HashMap<String, String>> data) {
        list = data;
        // The cell height is a third of the screen width, so cells are about square: 1080 px gives
        // 360.
        int height = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        recyclerView.setAdapter(new DuplicateVideoImageAdapter(this, list, height, flag));
    }
}
