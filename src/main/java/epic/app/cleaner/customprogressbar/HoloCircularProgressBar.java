package epic.app.cleaner.customprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress bar: a light grey ring, a coloured arc from the top clockwise for the progress
 * and a short radial marker line. The progress getter and setter suit an ObjectAnimator.
 */
public class HoloCircularProgressBar extends View {
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mProgress = 0f;
    private float mMarkerProgress = 0f;

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setColor(Color.parseColor("#DDDDDD"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setColor(Color.parseColor("#8BC853"));
        mMarkerPaint.setStyle(Paint.Style.STROKE);
        mMarkerPaint.setColor(Color.parseColor("#4E7F2A"));
    }

    /** Progress 0..1; values a little past 1 (overshoot) are drawn as a full ring. */
    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    /** Position 0..1 of the marker line around the ring. */
    public void setMarkerProgress(float progress) {
        mMarkerProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0f) {
            return;
        }
        float stroke = size / 14f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The marker reaches one stroke past the ring on each side, so it stays inside the view.
        float radius = size / 2f - stroke;
        mBackgroundPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeWidth(stroke);
        mMarkerPaint.setStrokeWidth(stroke / 3f);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, mBackgroundPaint);
        float sweep = Math.max(0f, Math.min(360f, 360f * mProgress));
        canvas.drawArc(mOval, -90f, sweep, false, mProgressPaint);
        double angle = Math.toRadians(360f * mMarkerProgress - 90f);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        canvas.drawLine(cx + (radius - stroke) * cos, cy + (radius - stroke) * sin,
                cx + (radius + stroke) * cos, cy + (radius + stroke) * sin, mMarkerPaint);
    }
}
