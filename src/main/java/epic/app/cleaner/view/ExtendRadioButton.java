/*
 * A RadioButton that replaces its theme circle with two app drawables, tinting the checked one
 * with the checked color and the unchecked one with the plain color. Constructors run the
 * superclass setup and then initView, which loads and tints both drawables and picks the one that
 * matches the current state; each later setChecked call swaps the drawable before storing the
 * state.
 */
package epic.app.cleaner.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RadioButton;

import epic.app.cleaner.R;

public class ExtendRadioButton extends RadioButton {
    private Drawable cbDrawableOn;
    private Drawable cbDrawableOff;

    public ExtendRadioButton(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public ExtendRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ExtendRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExtendRadioButton(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        cbDrawableOn = ContextCompat.getDrawable(context,R.drawable.ic_radio_button_checked_white_24dp);
        cbDrawableOff = ContextCompat.getDrawable(context,R.drawable.ic_radio_button_unchecked_white_24dp);

        // Each state gets its own tint, so the checked and unchecked circles differ in color as
        // well as shape.
        cbDrawableOn.setColorFilter(getResources().getColor(R.color.check_box_color_checked), PorterDuff.Mode.SRC_ATOP);
        cbDrawableOff.setColorFilter(getResources().getColor(R.color.check_box_color), PorterDuff.Mode.SRC_ATOP);

        // No setChecked call follows, so the checked state from the layout is kept and the
        // drawable matches it.
        setButtonDrawable(isChecked() ? cbDrawableOn : cbDrawableOff);
    }


    /**
     * Because the drawable is set before super.setChecked, a listener sees the new image, and
     * calling with the current state still reapplies the drawable.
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
