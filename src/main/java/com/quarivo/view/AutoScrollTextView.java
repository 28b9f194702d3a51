/*
 * Draws one line of text itself and moves it left by a density-scaled step on every frame,
 * wrapping it back to the right edge once it has fully left the view. initScrollTextView must run
 * first to measure the text and choose a width. starScroll then switches onDraw from normal
 * TextView drawing to this self-driven loop, which schedules a new frame each time it draws.
 */
package com.quarivo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 单行文字从右向左循环滚动(通知跑马灯); 文字长短都会滚动
 */
public class AutoScrollTextView extends TextView {
    private String text = "";
    private float textLength = 0f;//文字宽度
    private float viewWidth = 0f;//控件宽度
    private float x = 0f;//当前文字的横坐标
    private float speed = 1f;//每一帧移动的距离
    private boolean isStarting = false;

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置文字, 控件还没有宽度时用屏幕宽度
     */
    public void initScrollTextView(WindowManager windowManager, String text) {
        this.text = text == null ? "" : text;
        setText(this.text);
        textLength = getPaint().measureText(this.text);
        viewWidth = getWidth();
        if (viewWidth <= 0 && windowManager != null) {
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            viewWidth = dm.widthPixels;
        }
        // One density unit per frame, e.g. 3 pixels per frame on a density-3 screen.
        speed = getResources().getDisplayMetrics().density;
        x = 0f;
    }

    //开始滚动
    public void starScroll() {
        isStarting = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isStarting) {
            super.onDraw(canvas);
            return;
        }
        if (getWidth() > 0) {
            viewWidth = getWidth();
        }
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the glyphs' middle sits on the view's middle.
        float y = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, x, y, paint);

        //移出左边后从右边重新进入
        x -= speed;
        // With textLength 200 and viewWidth 1080, x runs from 0 down past -200 and then jumps to
        // 1080, so the text reappears only after its right end has left.
        if (x < -textLength) {
            x = viewWidth;
        }
        // Schedules the next onDraw, which keeps the animation running.
        invalidate();
    }
}
