/*
 * A CheckBox that draws its box from two app drawables instead of the theme's button and swaps
 * between them whenever the state is set. Each constructor runs the matching superclass
 * constructor and then initView, which loads and tints both drawables and leaves the box
 * unchecked.
 */
package epic.app.cleaner.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.CheckBox;

import epic.app.cleaner.R;

public class ExtendCheckBox extends CheckBox {
    private Drawable cbDrawableOn;
    private Drawable cbDrawableOff;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ExtendCheckBox(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public ExtendCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ExtendCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExtendCheckBox(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        cbDrawableOn = ContextCompat.getDrawable(context,R.drawable.selected_checkbox);
        cbDrawableOff = ContextCompat.getDrawable(context,R.drawable.unselect_checkbox);

        // Both drawables get the same checked color, so the two states differ only in shape.
        cbDrawableOn.setColorFilter(getResources().getColor(R.color.check_box_color_checked), PorterDuff.Mode.SRC_ATOP);
        cbDrawableOff.setColorFilter(getResources().getColor(R.color.check_box_color_checked), PorterDuff.Mode.SRC_ATOP);

        setButtonDrawable(cbDrawableOn);
        // This replaces the drawable set just above with the off one and drops any checked state
        // from the layout, so every instance starts unchecked.
        setChecked(false);
    }


    /**
     * The drawable is swapped before the superclass stores the state, so a change listener already
     * sees the matching image.
     */
    @Override
    public void setChecked(boolean checked) {
        if (checked) {
            setButtonDrawable(cbDrawableOn);
        } else {
            setButtonDrawable(cbDrawableOff);
        }
        super.setChecked(checked);
    }

}
