package epic.app.cleaner.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * RelativeLayout that shows soft green circles growing and fading from its centre, behind its
 * other children, once startRippleAnimation is called.
 */
public class RippleBackground extends RelativeLayout {
    private static final int RIPPLE_COUNT = 4;
    private static final int DURATION = 3000;
    private static final float MAX_SCALE = 4f;
    private static final int RIPPLE_COLOR = 0x668BC853;
    private AnimatorSet mAnimatorSet;

    public RippleBackground(Context context) {
        super(context);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds the ripple views on the first call and starts their endless animation. Does nothing
     * while the animation is already running.
     */
    public void startRippleAnimation() {
        if (mAnimatorSet != null && mAnimatorSet.isStarted()) {
            return;
        }
        if (mAnimatorSet == null) {
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                    getResources().getDisplayMetrics());
            ArrayList<Animator> animators = new ArrayList<Animator>();
            for (int i = 0; i < RIPPLE_COUNT; i++) {
                RippleView ripple = new RippleView(getContext());
                ripple.setScaleX(0f);
                ripple.setScaleY(0f);
                ripple.setAlpha(0f);
                LayoutParams params = new LayoutParams(size, size);
                params.addRule(CENTER_IN_PARENT, TRUE);
                // Index 0 keeps the ripples behind the children declared in the layout.
                addView(ripple, 0, params);
                long delay = (long) i * DURATION / RIPPLE_COUNT;
                animators.add(repeating(
                        ObjectAnimator.ofFloat(ripple, View.SCALE_X, 0f, MAX_SCALE), delay));
                animators.add(repeating(
                        ObjectAnimator.ofFloat(ripple, View.SCALE_Y, 0f, MAX_SCALE), delay));
                animators.add(repeating(ObjectAnimator.ofFloat(ripple, View.ALPHA, 1f, 0f), delay));
            }
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.playTogether(animators);
        }
        mAnimatorSet.start();
    }

    /** Makes the animator restart forever after the given delay. */
    private static ObjectAnimator repeating(ObjectAnimator animator, long delay) {
        animator.setDuration(DURATION);
        animator.setStartDelay(delay);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }

    /** Plain view that draws one filled translucent circle filling its bounds. */
    private static class RippleView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        RippleView(Context context) {
            super(context);
            mPaint.setColor(RIPPLE_COLOR);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
        }
    }
}
