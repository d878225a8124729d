/*
 * A ToggleButton that marks its state by tinting its own background instead of swapping images.
 * initView forces the unchecked state after construction, which also applies the first tint.
 */
package epic.app.cleaner.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import epic.app.cleaner.R;

public class ExtendToggleButton extends ToggleButton {
    public ExtendToggleButton(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public ExtendToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ExtendToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExtendToggleButton(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setChecked(false);
    }

    /**
     * Each call replaces the background's previous color filter before the superclass stores the
     * state, so the tint always follows the latest value.
     */
    @Override
    public void setChecked(boolean checked) {
        if (checked) {
            getBackground().setColorFilter(getResources().getColor(R.color.check_box_color_checked), PorterDuff.Mode.SRC_ATOP);
        } else {
            getBackground().setColorFilter(getResources().getColor(R.color.check_box_color), PorterDuff.Mode.SRC_ATOP);
        }
        super.setChecked(checked);
    }


}
