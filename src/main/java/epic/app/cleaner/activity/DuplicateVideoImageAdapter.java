/*
 * Shows image or video files in a RecyclerView as square thumbnails, each with its path and a
 * selection checkbox. Every item is a map whose "path" key names the file and whose "check" key
 * holds "yes" or "no". Toggling the checkbox writes that key back, so the list itself carries the
 * selection. Thumbnails come from the Universal Image Loader singleton with memory and disk
 * caching. The flag given at construction decides what a tap does: 1 opens the file in a video
 * player, and any other value does nothing.
 */
package epic.app.cleaner.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import epic.app.cleaner.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class DuplicateVideoImageAdapter extends RecyclerView.Adapter<DuplicateVideoImageAdapter.ViewHolder> {

    private List<HashMap<String, String>> list;
    private LayoutInflater layoutInflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private int height;
    private int flag = 0;
    private Context context;

    /**
     * height sets both sides of every thumbnail, in pixels. With flag 1 a tap plays the video;
     * with 0 or any other value, taps do nothing.
     */
    public DuplicateVideoImageAdapter( Context context, List<HashMap<String, String>> list,int height,int flag) {
        this.context=context;
        this.list = list;
        this.flag =flag;
        this.layoutInflater=LayoutInflater.from(context);
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        this.height=height;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.grid_item_image,null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView txt_path;
        private CheckBox check_box;
        private int position;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            txt_path = (TextView) itemView.findViewById(R.id.txt_path);
            check_box = (CheckBox) itemView.findViewById(R.id.check_box);
            // Both dimensions are set to height, so every thumbnail is a height × height square.
            imageView.getLayoutParams().height=height;
            imageView.getLayoutParams().width=height;
            // The listener reads the holder's position field rather than a captured value. After
            // the holder is rebound, it therefore updates the map of the item now shown.
            check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        list.get(position).put("check", "yes");
                    } else {
                        list.get(position).put("check", "no");
                    }
                }
            });
        }

        public void setData(HashMap<String, String> hashMap, int position) {
            // position is updated before setChecked because the listener is already attached and
            // must write into this item's own map. Since it writes back the value just read,
            // binding changes nothing.
            this.position = position;
            txt_path.setText("" + hashMap.get("path"));
            // A map without a "check" key would throw here, so every item must carry that key.
            if (hashMap.get("check").equals("yes")) {
                check_box.setChecked(true);
            } else {
                check_box.setChecked(false);
            }
            imageLoader.displayImage("file://" + hashMap.get("path"), imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The decoded bitmap is rescaled to height × height, so non-square images are
                    // stretched to fill the square.
                    imageView.setImageBitmap(Bitmap.createScaledBitmap(loadedImage,height,height,true));
                }
            });
        }

        @Override
        public void onClick(View view) {
            if (flag==0) {
                //image view

            } else if (flag == 1) {
                //video view
                try {
                    // If no app can play the video, the exception is caught and a toast is shown
                    // instead. The player reads the file through the app's FileProvider.
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(list.get(position).get("path")));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setDataAndType(uri, "video/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "No Video Player Found to play this video", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
