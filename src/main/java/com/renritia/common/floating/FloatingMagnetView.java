/*
 * A draggable floating view that lives in the window held by FloatingAdWindow. On touch down it
 * records where the finger sits inside the view and the time. Each move rewrites the shared window
 * layout params so the view follows the raw finger point, with y kept between the status bar
 * height and the screen height minus the view height. On touch up it reports either a click (under
 * 150 ms) or a release to the listener. Edge snapping goes through animateToEdge, which posts
 * MoveAnimator on the main looper to ease the view's own X/Y. maxX and screenHeight are cached by
 * updateScreenSize, which runs again on each touch down and on configuration change.
 */
package com.renritia.common.floating;

import ads.floating.FloatingAdWindow;
import ads.floating.FloatingMagnetListener;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

/**
 * 悬浮父类
 */
public class FloatingMagnetView extends FrameLayout {

    /**
     * Finger position inside the view at ACTION_DOWN, subtracted from raw screen coordinates while
     * dragging so the view keeps the same grip instead of jumping its corner to the finger.
     */
    private float touchOffsetX, touchOffsetY;
    private long downTime;

    /**
     * Raw pixel gap from the chosen side that animateToEdge leaves, passed straight to setX.
     */
    public static final int EDGE_MARGIN = 13;

    /**
     * 点击事件150毫秒内
     */
    private static final int CLICK_DURATION = 150;

    private FloatingMagnetListener magnetViewListener;

    private boolean lastOnLeft = true;


    public void setMagnetViewListener(FloatingMagnetListener magnetViewListener) {
        this.magnetViewListener = magnetViewListener;
    }

    /*
      状态栏高度
     */
    private int statusBarHeight;

    /**
     * X方向最大位置（屏幕宽度减去自身宽度）
     */
    public int maxX;

    /**
     * 屏幕高度
     */
    private int screenHeight;


    public MoveAnimator animator;


    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }



    public FloatingMagnetView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        initView();
    }



    // 初始化
    private void initView() {
        // The animator must exist before any snap, since animateToEdge calls it directly.
        this.animator = new MoveAnimator();
        statusBarHeight = BarUtils.getStatusBarHeight();
        setClickable(true);
        // At construction getWidth() is still 0, so maxX equals the full screen width until the
        // next touch down refreshes it.
        updateScreenSize();
    }

    private void recordTouchDown(MotionEvent event) {
        touchOffsetX = event.getX();
        touchOffsetY = event.getY();
        downTime = System.currentTimeMillis();
    }

    public void notifyRelease() {
        if (null != magnetViewListener) {
            magnetViewListener.onMagnetReleased(this);
        }
    }


    public void notifyClick() {
        if (null != magnetViewListener) {
            magnetViewListener.onMagnetClicked(this);
        }
    }

    /**
     * A value of 0 means nothing is saved, so a saved position of exactly 0 is treated the same as
     * none.
     */
    private float savedY;

    private void saveY(boolean startEdge) {
        if (startEdge) {
            savedY = getY();
        }
    }

    private void resetSavedY() {
        savedY = 0;
    }


    public boolean isLeftSide(){
        // The split is half of maxX, not half the screen: with a screen 1080 wide and a view 200
        // wide, maxX is 880, so the center is 440 and an X of 400 counts as left.
        int screenCenter = maxX / 2;
        boolean isOnLeft = getX() < screenCenter;
        lastOnLeft = isOnLeft;
        return isOnLeft;
    }


    /**
     * 是否在点击事件间隔内
     **/
    public boolean isClickTouch() {
        // Measured from the last ACTION_DOWN to now; before any touch downTime is 0, so this is
        // false.
        return System.currentTimeMillis() - FloatingMagnetView.this.downTime < CLICK_DURATION;
    }


    public void snapToEdge() {
        animateToEdge(isLeftSide(), false);
    }

    public void animateToEdge(boolean isLeft, boolean isNow) {
        // With maxX 880 the right-hand target is 867 and the left-hand target is 13.
        float x = isLeft ? EDGE_MARGIN  : maxX -EDGE_MARGIN;
        float y = this.getY();
        // When isNow is true the saved Y is ignored and kept for a later call.
        if (!isNow && savedY != 0) {
            y = savedY;
            resetSavedY();
        }
        y = Math.max(0, y);
        // The upper bound is applied last, so a view taller than the screen ends at a negative y;
        // with screenHeight 1920 and height 200, y is capped at 1720.
        y = Math.min(screenHeight - getHeight(), y);
        // Moves the view's X/Y properties inside its window, unlike dragging, which moves the
        // window itself.
        animator.moveTo(x, y);
    }


    private void translateBy(float deltaX, float deltaY) {
        setX(getX() + deltaX);
        setY(getY() + deltaY);
    }


    /**
     * MoveAnimator calls this once per step to apply that step's delta.
     */
    public static void translateView(FloatingMagnetView floatingView, float deltaX, float deltaY) {
        floatingView.translateBy(deltaX, deltaY);
    }


    public void restoreDefaultPosition() {
        updateScreenSize();
        // The singleton's params object is changed in place and then reapplied to this view; x 0
        // puts it at the left.
        WindowManager.LayoutParams layoutParams = FloatingAdWindow.getInstance().getLayoutParams();
        layoutParams.x = 0;
        layoutParams.y = ScreenUtils.getScreenHeight() / 2 - 100;
        FloatingAdWindow.getInstance().getWindowManager().updateViewLayout(FloatingMagnetView.this, layoutParams);

    }

    public void updateScreenSize() {
        maxX = ScreenUtils.getScreenWidth() - getWidth() ;
        screenHeight = ScreenUtils.getScreenHeight();
    }

    /**
     * Refreshes the cached sizes for the new screen and puts the window back at its default spot.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        restoreDefaultPosition();
    }



    /**
     * 相对于父布局的移动
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ( event == null)
            return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //保存DOWN事件的时间戳，用于之后判断单击
            updateScreenSize();
            recordTouchDown(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            // A quick tap reports a click to the listener; a longer touch reports a release.
            if (isClickTouch()){
                notifyClick();
                return false;
            }
            notifyRelease();

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            //更新浮标位置
            updatePosition(event);

        }
        return false;
    }

    private void updatePosition(MotionEvent event) {
        WindowManager.LayoutParams params = FloatingAdWindow.getInstance().getLayoutParams();

        // Example: raw X 500 with a touch offset of 40 gives a window x of 460.
        params.x = (int) (event.getRawX() - touchOffsetX);
        params.y = (int) (event.getRawY() - touchOffsetY);

        // The top bound here is the status bar height, while animateToEdge allows y down to 0.
        if (params.y < statusBarHeight){
            params.y = statusBarHeight;
        }
        if (params.y > (screenHeight - getHeight())){
            params.y = screenHeight - getHeight();
        }
        FloatingAdWindow.getInstance().getWindowManager().updateViewLayout(this, params);
    }

    /**
     * 控制view移动的动画
     */
    public class MoveAnimator implements Runnable {

        /**
         * Bound to the main looper so every step runs on the UI thread whoever calls moveTo.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        private float destinationX;
        private float destinationY;
        private long startingTime;

        public MoveAnimator() {
        }

        /**
         * Drops any pending step of this runnable from the handler queue.
         */
        private void cancelMove(){
            handler.removeCallbacks(this);
        }

        public void moveTo(float x, float y){
            // Resetting the start time restarts progress from 0 toward the new target.
            startingTime = System.currentTimeMillis();
            this.destinationX = x;
            this.destinationY = y;
            handler.post(this);
        }

        @Override
        public void run() {
            // Stops once the view's root is detached from a parent.
            if (getRootView() == null || getRootView().getParent() == null) return;
            // Progress grows from 0 to 1 over 400 ms, and each step covers that fraction of the
            // remaining distance, which eases the motion out; 200 ms in with 100 px left, it moves
            // 50 px.
            float progress = Math.min(1, (System.currentTimeMillis() - startingTime) / 400f);
            float deltaX = (destinationX - getX()) * progress;
            float deltaY = (destinationY - getY()) * progress;
            FloatingMagnetView.translateView(FloatingMagnetView.this, deltaX, deltaY);
            // Reposts until 400 ms have passed; the final step has progress 1 and lands exactly on
            // the target.
            if (progress < 1){
                handler.post(this);
            }
        }
    }
}
