/*
 * Draws a round gauge whose coloured wedge covers value/max of a full turn and whose centre shows
 * the formatted value. showValue stores the value, its maximum and the text, then either redraws
 * at once or runs an ObjectAnimator on PHASE, whose setter invalidates the view so each frame
 * sweeps further. onDraw reads only stored fields. setUnit, setFormatDigits and setStepSize matter
 * only to the next showValue call. setDrawText, setDrawInnerCircle and setValueWidthPercent do not
 * invalidate, so they show at the next redraw.
 */
package epic.app.cleaner.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Property;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Round gauge: a faint full circle, a coloured arc from the top for value/max, an optional inner
 * circle and the value text with its unit in the middle.
 */
public class CircleDisplay extends View {

    /** Animation phase 0..1 that scales the arc sweep. */
    private static final Property<CircleDisplay, Float> PHASE =
            new Property<CircleDisplay, Float>(Float.class, "phase") {
                @Override
                public Float get(CircleDisplay view) {
                    return view.mPhase;
                }

                @Override
                public void set(CircleDisplay view, Float value) {
                    view.mPhase = value;
                    // Each animation frame must request a redraw; without it the new phase would
                    // not be drawn until something else invalidated the view.
                    view.invalidate();
                }
            };

    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Kept so a later showValue can cancel an animation that is still running.
     */
    private ObjectAnimator mAnimator;
    private int mAnimDuration = 1000;
    /**
     * With the default 50 and a radius of 100 px, the inner circle has radius 50, leaving a ring
     * 50 px wide.
     */
    private float mValueWidthPercent = 50f;
    private boolean mDrawText = true;
    private boolean mDrawInnerCircle = true;
    /**
     * Number of decimals in the shown text: 0 gives the format "%.0f", 2 gives "%.2f".
     */
    private int mFormatDigits = 0;
    private boolean mTouchEnabled = true;
    private String mUnit = "";
    /**
     * 0 leaves values unrounded.
     */
    private float mStepSize = 0f;
    private float mValue = 0f;
    private float mMaxValue = 100f;
    /**
     * 1 draws the full sweep, which is the state after a non-animated showValue.
     */
    private float mPhase = 1f;
    private String mText = "";

    public CircleDisplay(Context context) {
        this(context, null);
    }

    public CircleDisplay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleDisplay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInnerPaint.setColor(Color.parseColor("#FAFAFA"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The default is 24 sp, converted to pixels for the current screen density.
        setTextSize(24f);
        setColor(Color.GREEN);
    }

    public void setAnimDuration(int ms) {
        mAnimDuration = ms;
    }

    /** Width of the arc ring as a percentage of the radius. */
    public void setValueWidthPercent(float percentOfRadius) {
        mValueWidthPercent = percentOfRadius;
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        invalidate();
    }

    /** Colour of the arc and text; the background circle is a faint version of it. */
    public void setColor(int color) {
        mArcPaint.setColor(color);
        mTextPaint.setColor(color);
        // An alpha of 40 out of 255 gives the same hue at about 16 % opacity.
        mBackPaint.setColor(Color.argb(40, Color.red(color), Color.green(color),
                Color.blue(color)));
        invalidate();
    }

    public void setDrawText(boolean drawText) {
        mDrawText = drawText;
    }

    public void setDrawInnerCircle(boolean drawInnerCircle) {
        mDrawInnerCircle = drawInnerCircle;
    }

    public void setFormatDigits(int digits) {
        mFormatDigits = digits;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setUnit(String unit) {
        mUnit = unit;
    }

    /** Shown values are rounded to a multiple of this step when it is above 0. */
    public void setStepSize(float stepSize) {
        mStepSize = stepSize;
    }

    /**
     * Shows value out of maxValue, animating the arc from empty when animated is true. The drawn
     * text also becomes the content description.
     */
    public void showValue(float value, float maxValue, boolean animated) {
        if (mStepSize > 0f) {
            // With a step of 5 and a value of 12.4, 12.4 / 5 = 2.48 rounds to 2, so 10 is stored
            // and shown.
            value = Math.round(value / mStepSize) * mStepSize;
        }
        mValue = value;
        mMaxValue = maxValue;
        // Locale.US keeps a dot as the decimal separator on every device. With 0 digits, the value
        // 63 and the unit "%", the text is "63%".
        mText = String.format(Locale.US, "%." + mFormatDigits + "f", value) + mUnit;
        setContentDescription(mText);
        if (mAnimator != null) {
            // Stops the old animator from writing mPhase while the new value is shown.
            mAnimator.cancel();
        }
        if (animated) {
            mAnimator = ObjectAnimator.ofFloat(this, PHASE, 0f, 1f);
            mAnimator.setDuration(mAnimDuration);
            mAnimator.start();
        } else {
            mPhase = 1f;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touch is off the event is not consumed, so it goes on to the parent views.
        if (!mTouchEnabled) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller side bounds the circle so it fits. Before layout the size is 0 and nothing
        // is drawn.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (radius <= 0f) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, mBackPaint);
        // A max of 0 or less would divide by zero, so the arc is then empty. Sweep is clamped to
        // 0..360: value 30 of max 120 at phase 0.5 gives 360 × 0.25 × 0.5 = 45°, and a value above
        // max gives a full circle.
        float fraction = mMaxValue > 0f ? mValue / mMaxValue : 0f;
        float sweep = Math.max(0f, Math.min(360f, 360f * fraction * mPhase));
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90° starts at twelve o'clock. useCenter true draws a filled wedge, which the inner
        // circle then hollows into a ring.
        canvas.drawArc(mOval, -90f, sweep, true, mArcPaint);
        if (mDrawInnerCircle) {
            canvas.drawCircle(cx, cy, radius * (1f - mValueWidthPercent / 100f), mInnerPaint);
        }
        if (mDrawText) {
            // Ascent is negative and descent positive, so this centres the glyphs on cy. For
            // example, ascent -30 and descent 8 put the baseline at cy + 11.
            float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(mText, cx, baseline, mTextPaint);
        }
    }
}
