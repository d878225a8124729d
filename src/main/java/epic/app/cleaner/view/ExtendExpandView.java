/*
 * A CheckBox whose button shows the expand-less arrow when checked and the expand-more arrow when
 * unchecked. Every constructor calls initView after the superclass constructor; initView loads and
 * tints both arrows and leaves the view unchecked, and setChecked then swaps the arrow on each
 * change.
 */
package epic.app.cleaner.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.CheckBox;

import epic.app.cleaner.R;

public class ExtendExpandView extends CheckBox {
    private Drawable cbDrawableOn;
    private Drawable cbDrawableOff;
    public ExtendExpandView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public ExtendExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ExtendExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExtendExpandView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        cbDrawableOn = ContextCompat.getDrawable(context,R.drawable.ic_expand_less_white_24dp);
        cbDrawableOff = ContextCompat.getDrawable(context,R.drawable.ic_expand_more_white_24dp);

        // Both arrows share one tint, so only the arrow direction marks the state.
        cbDrawableOn.setColorFilter(getResources().getColor(R.color.check_box_color), PorterDuff.Mode.SRC_ATOP);
        cbDrawableOff.setColorFilter(getResources().getColor(R.color.check_box_color), PorterDuff.Mode.SRC_ATOP);

        setButtonDrawable(cbDrawableOn);
        // The arrow set just above is replaced at once by the unchecked one, and a checked state
        // from the layout is dropped.
        setChecked(false);
    }


    /**
     * The arrow is set first, then the superclass stores the state and notifies any listener.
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
