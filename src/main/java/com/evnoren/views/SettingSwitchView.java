/*
 * A toggle switch drawn from three bitmaps: a sliding on/off strip, a frame painted over it, and
 * an indicator knob. Its position lives in a Scroller whose x runs from 0 when closed to the frame
 * width when open. computeScroll maps that x onto the strip and knob offsets, and onDraw paints
 * them. Touches go first to a GestureDetector: a tap toggles, a drag moves the scroller and a
 * fling picks a side, and onTouchEvent then settles the switch on release. Every state change goes
 * through flingToOpen or flingToClose, which set isOpen, notify the listener and animate.
 */
package com.evnoren.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.evnoren.MengApplication;
import com.evnoren.R;

public class SettingSwitchView extends View {

    /**
     * Changed only by flingToOpen and flingToClose.
     */
    private boolean isOpen;
    private Paint paint;
    private Scroller mScroller;
    private Bitmap frame, onoff, indi;
    /**
     * The strip slides from minus the frame width (closed) to 0. The knob slides from 2 to frame
     * width minus knob width minus 2, keeping a 2px margin on each side; with a 100px frame and a
     * 40px knob that is 2..58.
     */
    private int min_onoff_x, max_onoff_x, onoffX, min_indi_x, max_indi_x, indiX;
    /**
     * Set to 1 by a tap within the current gesture so the release handler skips snapping, then
     * reset to 0.
     */
    private int touch_mode;
    private GestureDetector mDetector;
    /**
     * Sum of the drag distanceX values over one gesture; positive means a net leftward drag. It is
     * cleared on release.
     */
    private int mScrollX;
    private OnSwitchChangedListener listener;

    public SettingSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mScroller = new Scroller(context);

        paint = new Paint();
        paint.setAntiAlias(true);

        frame = BitmapFactory.decodeResource(getResources(), R.drawable.switch_frame);
        onoff = BitmapFactory.decodeResource(getResources(), R.drawable.on_off);
        indi = BitmapFactory.decodeResource(getResources(), R.drawable.switch_indi);

        // The view starts closed, with both pieces at their minimum offsets.
        min_onoff_x = -frame.getWidth();
        max_onoff_x = 0;
        onoffX = min_onoff_x;
        min_indi_x = 2;
        max_indi_x = frame.getWidth() - indi.getWidth() - 2;
        indiX = min_indi_x;

        mDetector = new GestureDetector(context, gensture);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.makeMeasureSpec(frame.getWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(frame.getHeight(), MeasureSpec.AT_MOST);
        setMeasuredDimension(width, height);
        
        // Below this API level the frame's raw pixel size is set as the measured size.
        if (MengApplication.sdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            setMeasuredDimension(frame.getWidth(), frame.getHeight());
        }
        
    }

    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Like {@link View#scrollBy}, but scroll smoothly instead of immediately.
     * 
     * @param dx the number of pixels to scroll by on the X axis
     * @param dy the number of pixels to scroll by on the Y axis
     */
    public void smoothScrollBy(int dx, int dy) {

        // The scroll starts from the previous target rather than the animated position, so chained
        // calls add up, and each call replaces any running animation.
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);
        invalidate();
    }

    public void smoothScrollTo(int fx, int fy) {

        int dx = fx - mScroller.getFinalX();
        int dy = fy - mScroller.getFinalY();
        smoothScrollBy(dx, dy);
    }

    public void slowSmoothScrollBy(int dx, int dy) {

        // Same as smoothScrollBy but with a fixed 300 ms duration.
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy, 300);
        invalidate();
    }

    public void slowSmoothScrollTo(int fx, int fy) {

        int dx = fx - mScroller.getFinalX();
        int dy = fy - mScroller.getFinalY();
        slowSmoothScrollBy(dx, dy);
    }

    @Override
    public void computeScroll() {

        // 先判断mScroller滚动是否完成
        if (mScroller.computeScrollOffset()) {

            // The scroller's x is scaled linearly by the measured width. With a 100px width and
            // currX 50, onoffX = 100*50/100 - 100 = -50, and the 2..58 knob gets 56*50/100 + 2 =
            // 30.
            onoffX =
                    (int) ((float) (max_onoff_x - min_onoff_x) * mScroller.getCurrX() / getMeasuredWidth())
                            + min_onoff_x;
            indiX =
                    (int) ((float) (max_indi_x - min_indi_x) * mScroller.getCurrX() / getMeasuredWidth()) + min_indi_x;
            // Requests another frame, which calls computeScroll again until the scroller reports
            // it is finished.
            postInvalidate();
        }

        super.computeScroll();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The strip is drawn first so the frame covers it, and the knob is drawn last, centred
        // vertically.
        canvas.drawBitmap(onoff, onoffX, 0, paint);
        canvas.drawBitmap(frame, 0, 0, paint);
        canvas.drawBitmap(indi, indiX, (frame.getHeight() - indi.getHeight()) / 2, paint);

    }

    // 为了区分用户触发的左右滑动事件和单击事件，我们设置一个变量
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The detector handles each event first, so onSingleTapUp has already set touch_mode by
        // the time ACTION_UP reaches the switch below.
        mDetector.onTouchEvent(event);

        int action = event.getAction();
        switch (action) {
            // On release or cancel without a tap, a positive mScrollX (net leftward drag) closes,
            // and zero or negative opens. Either way the listener is notified again.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 手指离开屏幕时，判断是否执行完了单击事件，如果执行了，就跳过下面的内容
                if (touch_mode == 1) {
                    // 如果上一次执行了单击事件，状态恢复正常，进入下一轮准备
                    touch_mode = 0;
                    break;
                }
                // 对于用户触发的滑动事件，通过一定的判断，将其自动移动到最近的一侧
                if (mScrollX > 0) {
                    // 非0状态，应向左侧滚动
                    flingToClose();
                } else {
                    // 处于0状态，应向右侧滚动
                    flingToOpen();
                }
                mScrollX = 0;
                break;
        }

        // Consumes every event so the view keeps getting the move and up events of the gesture.
        return true;
    }

    private GestureDetector.SimpleOnGestureListener gensture = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // 状态切换
            touch_mode = 1;
            // Animates to the opposite side and notifies the listener.
            toggle();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // 当滑动完了之后，将不再滚动
            if (mScroller.getCurrX() >= getMeasuredWidth() && distanceX < 0) {
                // Already at the open end (x at least the measured width) while the finger moves
                // right (distanceX negative), so the drag is ignored.
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            if (mScroller.getCurrX() <= 0 && distanceX > 0) {
                // Already at the closed end while the finger moves left, so the drag is ignored.
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            mScrollX += distanceX;
            // The scroller moves opposite to distanceX. A 10px move to the right gives distanceX
            // -10, so x grows by 10 toward open and mScrollX falls by 10.
            slowSmoothScrollBy((int) -distanceX, 0);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // 用户触发的滑动事件，判断方向来选择滑动目标
            if (velocityX > 0) {
                // 向右侧滚动
                if (!isOpen)
                    flingToOpen();
            } else {
                // 向左侧滚动
                if (isOpen)
                    flingToClose();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    /**
     * isOpen is updated and the listener is told before the animation starts. This happens even if
     * the switch was already open.
     */
    private void flingToOpen() {

        isOpen = true;
        if (listener != null) {
            listener.onSwitchChanged(this, isOpen);
        }
        // The frame width is the open end of the scroller's range.
        slowSmoothScrollTo(frame.getWidth(), 0);
    }

    private void flingToClose() {

        isOpen = false;
        if (listener != null) {
            listener.onSwitchChanged(this, isOpen);
        }
        slowSmoothScrollTo(0, 0);
    }

    /**
     * Programmatic changes animate and notify the listener just like a user action.
     */
    public void setOpen(boolean isOpen) {

        if (isOpen) {
            flingToOpen();
        } else {
            flingToClose();
        }
    }

    public boolean isOpen() {

        return isOpen;
    }

    public void toggle() {

        if (isOpen) {
            flingToClose();
        } else {
            flingToOpen();
        }
    }

    // 状态切换时的回调函数
    public interface OnSwitchChangedListener {

        /**
         * Receives the view and its new state on every call to flingToOpen or flingToClose.
         */
        public void onSwitchChanged(View view, boolean isOpen);
    }
}
