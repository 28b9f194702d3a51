/*
 * A HorizontalScrollView that the user cannot scroll: it reports no horizontal scroll capability
 * and consumes every touch without scrolling.
 */
package com.quarivo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 不响应用户横向滑动的HorizontalScrollView
 */
public class HScrollWaterView extends HorizontalScrollView {
    public HScrollWaterView(Context context) {
        this(context,null);
    }

    public HScrollWaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reporting no scrollability in either direction tells callers that check it that this
        // view cannot scroll sideways.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true without calling super consumes touches, so drags never scroll; scrollTo
        // from code is not overridden.
        return true;
    }
}
