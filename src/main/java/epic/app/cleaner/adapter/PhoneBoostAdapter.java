/*
 * Binds a list of app entries to rows showing name, icon, readable size and a checkbox, and keeps
 * the host activity's RAM total matched to the selection. Tapping a row toggles its checkbox. The
 * checkbox listener then stores the new state in the item and adds the item's size to the activity
 * total or subtracts it. The adapter keeps the list reference it was given.
 */
package epic.app.cleaner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import epic.app.cleaner.R;
import epic.app.cleaner.activity.PhoneBoostActivity;
import epic.app.cleaner.model.PhoneBoostItem;
import epic.app.cleaner.util.SharedPreference;
import epic.app.cleaner.util.Utils;

import java.util.ArrayList;

public class PhoneBoostAdapter extends BaseAdapter {

    Context ctx;
    LayoutInflater lInflater;
    ArrayList<PhoneBoostItem> dataPhoneBoost;

    private SharedPreference sharedPreference = new SharedPreference();

    public PhoneBoostAdapter(Context context, ArrayList<PhoneBoostItem> dataPhoneBoost) {
        this.ctx = context;
        this.dataPhoneBoost = dataPhoneBoost;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dataPhoneBoost.size();
    }

    @Override
    public Object getItem(int position) {
        return dataPhoneBoost.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The list view attaches the row itself, so the view is inflated against the parent
            // without being attached.
            view = lInflater.inflate(R.layout.phone_boost_child_item, parent, false);
        }

        final PhoneBoostItem itemPhoneBoost = getPhoneBoostItem(position);

        ((TextView) view.findViewById(R.id.item_phone_booost_name_app)).setText(itemPhoneBoost.getName());
        ((ImageView) view.findViewById(R.id.item_phone_booost_icon_app)).setImageDrawable(itemPhoneBoost.getImage());
        ((TextView) view.findViewById(R.id.item_phone_booost_size_app)).setText(Utils.readableFileSize(itemPhoneBoost.getSize()));

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_phone_booost_checkbox);
        // A recycled view still carries the listener of its previous item
        checkBox.setOnCheckedChangeListener(null);
        // The saved state is restored while no listener is set, so showing a checked item does not
        // add its size a second time.
        checkBox.setChecked(itemPhoneBoost.isCheck());

        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.item_phone_booost_container);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row taps go through the checkbox, so the RAM total is updated in one place only.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The adapter's context must be a PhoneBoostActivity, or the first toggle throws
                // ClassCastException.
                PhoneBoostActivity phoneBoostActivity = (PhoneBoostActivity)ctx;

                // Example: with a total of 100 and an item size of 30, checking gives 130 and
                // unchecking returns 100.
                if(isChecked){
                    itemPhoneBoost.setCheck(checkBox.isChecked());
                    phoneBoostActivity.setTotalSizeRAM(phoneBoostActivity.getTotalSizeRam() + itemPhoneBoost.getSize());

                }else {
                    itemPhoneBoost.setCheck(checkBox.isChecked());
                    phoneBoostActivity.setTotalSizeRAM(phoneBoostActivity.getTotalSizeRam() - itemPhoneBoost.getSize());
                }
            }
        });
        return view;
    }


    PhoneBoostItem getPhoneBoostItem(int position) {
        return ((PhoneBoostItem) getItem(position));
    }
}
