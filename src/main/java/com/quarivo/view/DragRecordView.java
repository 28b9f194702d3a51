/*
 * A floating LinearLayout that follows the finger while dragged, and on release snaps to the left
 * or right edge of its parent and is clamped vertically inside it. A short, nearly stationary
 * touch is treated as a click and reported to the listener with the raw screen coordinates of the
 * release. Positions are computed from raw screen coordinates minus the touch offset inside the
 * view and minus the parent's screen origin, which is why the parent must be a ViewGroup.
 */
package com.quarivo.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class DragRecordView extends LinearLayout {
    public DragRecordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setDragRecordViewClickListener(DragRecordViewClickListener dragRecordViewClickListener) {
        this.dragRecordViewClickListener = dragRecordViewClickListener;
    }

    // 点击监听
    DragRecordViewClickListener dragRecordViewClickListener;
    /**
     * Where the finger landed inside this view, subtracted on every move so the view does not jump
     * to put its corner under the finger.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    private float x;
    private float y;
    private boolean isMove = false;
    private long mLastTime;
    private long mCurrentTime;
    private float mStartX;
    private float mStartY;
    private float mLastX;
    private float mLastY;

    public DragRecordView(Context context) {
        this(context, null);
    }

    private Context context;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Kept in fields because updateViewPosition reads them.
        x = event.getRawX();
        y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                mStartX = event.getRawX();
                mStartY = event.getRawY();
                mLastTime = System.currentTimeMillis();
                isMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: raw x 300, touched 20 px into the view, parent at screen x 0, so the
                // view's x becomes 280.
                updateViewPosition();
                isMove = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean isClick;
                //判断当前触摸点与触摸起点是否是同一点
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                // 区分点击与拖动
                mCurrentTime = System.currentTimeMillis();
                // A click needs under 800 ms and under 20 px of travel on each axis; a 15 px
                // movement in 500 ms counts, a 25 px one does not.
                if ((mCurrentTime - mLastTime) < 800 &&
                    Math.abs(mStartX - mLastX) < 20 &&
                    Math.abs(mStartY - mLastY) < 20) {
                    isClick = true;
                    // A cancelled gesture can still pass the test and snap as a click, but only
                    // ACTION_UP notifies the listener.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (dragRecordViewClickListener != null) {
                            dragRecordViewClickListener.onClick(this, mLastX, mLastY);
                        }
                    }
                } else {
                    isClick = false;
                }

                // --------- 拖动不能超过父布局 -------------
                // 获取父布局的大小 并除以2获取中值
                int width_bar = ((ViewGroup) (getParent())).getMeasuredWidth();
                int height_bar = ((ViewGroup) (getParent())).getMeasuredHeight();
                // ---------- 边缘地带自适应 --------------
                // 根据当前位置吸附到父布局的左边或右边
                setX(getX() < (width_bar / 2) ? 0 : width_bar - this.getWidth());
                float positoinY;
                if (isClick) {
                    // 点击时保持当前高度
                    positoinY = getY();
                } else {
                    // 控件左上角距离按下点距离 加上 按下点距离父布局当前高度
                    positoinY = y - mTouchStartY - parentOnScreen()[1];
                }
                // 结果大于0时 使用计算距离，结果小于0时，高度为0
                positoinY = positoinY < 0 ? 0 : positoinY;
                // 超过父布局高度时 结束
                positoinY = positoinY > (height_bar - getHeight()) ? height_bar - getHeight() : positoinY;
                // 设置控件高度位置
                setY(positoinY);
                break;
            default:
        }
        // Consuming every event, including ACTION_DOWN, is what makes the later move and up events
        // arrive here.
        return true;
    }

    /**
     * 控件跟随手指移动
     */
    private void updateViewPosition() {
        int[] parent = parentOnScreen();
        setX(x - mTouchStartX - parent[0]);
        setY(y - mTouchStartY - parent[1]);
    }

    /**
     * 父布局在屏幕上的位置，触摸点的屏幕坐标减去它才是父布局中的坐标
     */
    private int[] parentOnScreen() {
        // getLocationOnScreen fills index 0 with x and index 1 with y.
        int[] location = new int[2];
        ((View) getParent()).getLocationOnScreen(location);
        return location;
    }

    public interface DragRecordViewClickListener {
        public void onClick(DragRecordView v, float x, float y);
    }
}
