/*
 * Draws a loading indicator, an arc in the main colour whose start and sweep are driven by a
 * repeating two-second animator, and on drawSuccess switches to a full circle with a check mark
 * traced from nothing to complete over one second. successFlag selects what onDraw adds on top of
 * the arc, and the two percent fields, written by the animators, set how much is drawn. The
 * spinner is started in the constructor, cancelled when the view leaves the window and restarted
 * on reattach only while no success has been drawn.
 */
package com.quarivo.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.quarivo.R;

public class DuigouView extends View {
    Path linePath = new Path();
    Path linePathDst = new Path();
    Path circlePath = new Path();
    Path circlePathDst = new Path();
    RectF circleRectF = null;
    Paint paint = new Paint();
    PathMeasure mPathMeasure = new PathMeasure();
    ValueAnimator valueAnimator = null, circleAnimator = null;
    /**
     * Both percents run from 0 to 1 as the animated values.
     */
    float mRightPercent = 0;
    float mCirclePercent = 0;
    /**
     * Flipped on every repeat so the arc alternately shrinks and grows on successive two-second
     * cycles.
     */
    boolean isMoreToLess = true;
    int successFlag = 0;

    public DuigouView(Context context) {
        this(context, null);
    }

    public DuigouView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.color_main));
        paint.setStrokeWidth(8);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setDither(true);
        paint.setAntiAlias(true);
        circleAnimator = ValueAnimator.ofFloat(0, 1.0f);
        circleAnimator.setDuration(2000);
        // Infinite with RESTART, so each cycle starts again from 0 and onAnimationRepeat fires at
        // every cycle boundary.
        circleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        circleAnimator.setRepeatMode(ValueAnimator.RESTART);
        circleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                isMoreToLess = !isMoreToLess;
            }
        });
        circleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCirclePercent = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        circleAnimator.start();
    }

    public DuigouView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    /**
     * The spinner runs only while the view is on screen, and not again once the success mark is
     * drawn.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isStarted avoids restarting a running animator, and checking successFlag keeps the
        // spinner off after the check mark.
        if (successFlag == 0 && circleAnimator != null && !circleAnimator.isStarted()) {
            circleAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (circleAnimator != null) {
            // Cancelling stops the update listener from invalidating a detached view.
            circleAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (circleRectF == null) {
            // Built once from the first drawn size; the 4 px inset is half the 8 px stroke, so the
            // stroke is not clipped at the edges.
            circleRectF = new RectF(4, 4, getWidth() - 4, getHeight() - 4);
        }
        if (isMoreToLess) {
            // Example with percent 0.25: shrinking draws from -90 degrees sweeping 270, growing
            // draws from 270 sweeping 90.
            canvas.drawArc(circleRectF, -360 * mCirclePercent, 360 * (1 - mCirclePercent), false, paint);
        } else {
            canvas.drawArc(circleRectF, 360 * (1 - mCirclePercent), 360 * mCirclePercent, false, paint);
        }
        // The arc above is still drawn at its last percent, under the full circle drawn here.
        if (successFlag == 1) {
            // The mark's points are fractions of the size; for 100 by 100 they are (21,50),
            // (44,70) and (77,33).
            linePath.moveTo(getWidth() * 21 / 100, getHeight() / 2);
            linePath.lineTo(getWidth() * 44 / 100 - 0, getHeight() * 70 / 100 - 0);
            linePath.lineTo(getWidth() * 77 / 100, getHeight() * 33 / 100);
            circlePath.reset();
            // Radius is half the width minus the same 4 px inset as circleRectF, so the circle
            // lines up with the arc.
            circlePath.addCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - 4 - 0, Path.Direction.CW);
            mPathMeasure.nextContour();
            mPathMeasure.setPath(linePath, false);
            // linePathDst is not reset, but each segment is a prefix of the same check line, so
            // the drawn result equals the longest one so far.
            mPathMeasure.getSegment(0, mPathMeasure.getLength() * mRightPercent, linePathDst, true);
            canvas.drawPath(linePathDst, paint);
            canvas.drawPath(circlePath, paint);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public void drawSuccess() {
        // Set before the animator starts so the next invalidate already draws the mark and circle.
        successFlag = 1;
        valueAnimator = ValueAnimator.ofFloat(0, 1.0f);
        valueAnimator.setDuration(1000);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRightPercent = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
        if (circleAnimator != null) {
            // Cancelling freezes mCirclePercent at its last value; with successFlag now 1,
            // onAttachedToWindow will not restart it.
            circleAnimator.cancel();
        }
    }
}
