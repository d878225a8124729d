/*
 * Binds a list of PInfo entries to rows that show an app's name, its RamUsage text, its icon and a
 * checkbox. Each checkbox is read from its entry's check field and written back to it when
 * toggled. The list itself therefore holds the selection for whoever reads it later.
 */
package epic.app.cleaner.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import epic.app.cleaner.R;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {

    ArrayList<PInfo> listapp = null;
    Context context;

    public CustomAdapter(Context mainActivity, ArrayList<PInfo> lista) {
        listapp = lista;
        this.context = mainActivity;
        // Java runs field initializers before the constructor body, so the null initializer on the
        // inflater field declared below does not overwrite this value.
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * From this adapter's own context.
     */
    private LayoutInflater inflater = null;

    @Override
    public int getCount() {
        return listapp.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the PInfo entry. Callers that want the entry
        // must index listapp.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView tv;
        ImageView img;
        TextView tv_trash;
        CheckBox ck;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();
        View rowView;

        // Each call inflates a fresh row and ignores convertView, so no stale listener or state
        // carries over from a recycled row.
        rowView = inflater.inflate(R.layout.listcustom, null);
        holder.tv = (TextView) rowView.findViewById(R.id.textView1);
        holder.ck = (CheckBox) rowView.findViewById(R.id.ck_app);

        holder.img = (ImageView) rowView.findViewById(R.id.imageView1);

        holder.tv.setText(listapp.get(position).appname);

        holder.tv_trash = (TextView) rowView.findViewById(R.id.tv_dungluong);
        holder.tv_trash.setText(listapp.get(position).RamUsage);
        holder.img.setImageDrawable(listapp.get(position).icon);
        // A check value of 1 means selected, and any other value shows the box cleared. The state
        // is set before the listener is attached, so binding does not write back into the entry.
        if (listapp.get(position).check == 1) {
            holder.ck.setChecked(true);
        } else {
            holder.ck.setChecked(false);
        }
        holder.ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PInfo item = listapp.get(position);
                if (isChecked) {
                    listapp.get(position).check = 1;
                    item.check = 1;
                } else {
                    item.check = 0;
                    listapp.get(position).check = 0;
                }

            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return rowView;
    }

}
