/*
 * Puts a draggable "privacy policy" button in a system overlay window near the screen's lower
 * right, and tapping it opens a policy activity. One FloatingWindow instance is held by
 * InstanceHolder and bound to the first non-null activity passed to getInstance. show() builds and
 * adds the button and hide() removes it; after a hide, a later show() builds a new one. The drag
 * listener moves the window by changing the shared layout params and pushing them to the window
 * manager.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.danji.common.ads.R;
import com.renritia.common.activity.FloatingWindowProlicyActivity;
import com.renritia.common.activity.FloatingWindowProviderActivity;

public class FloatingWindow {
    private TextView agreementView;
    private TextView policyView;
    /**
     * Set only by the first getInstance call while it is still null; later calls keep it and
     * ignore their argument.
     */
    private static Activity activity;
    public static Activity getActivity() {
        return activity;
    }
    /**
     * Lazy-holder singleton: the instance is created when getInstance first touches this class,
     * and class initialization makes that happen once.
     */
    public static class InstanceHolder {
        private static final FloatingWindow instance = new FloatingWindow();

        private InstanceHolder() {}

        public static FloatingWindow getInstance() {
            return instance;
        }
    }


    private LinearLayout container;
    private   WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * These static accessors let the inner drag listener read and update the fields of the window
     * it belongs to.
     */
    public static WindowManager.LayoutParams getLayoutParams(FloatingWindow floatingWindow) {
        return floatingWindow.layoutParams;
    }
    public static WindowManager getWindowManager(FloatingWindow floatingWindow) {
        return floatingWindow.windowManager;
    }
    @SuppressLint({"UseCompatLoadingForDrawables", "WrongConstant"})
    private void createWindow()  {
        // A button already on screen stops a second one from being added. After hide() the view is
        // GONE, so a new window is built.
        if(policyView!=null&&policyView.getVisibility()==View.VISIBLE){
            return;
        }
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();

        // From API 26 on, apps must use TYPE_APPLICATION_OVERLAY to draw over other apps. Either
        // type needs the draw-over-other-apps permission, and without it addView throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY; // 设置窗口类型为系统窗口
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置窗口类型为系统窗口
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // With right and bottom gravity, x and y are offsets in from the right and bottom edges.
        // So x=100 and y=100 place the button 100 px left of the right edge and 100 px above the
        // bottom.
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // NOT_FOCUSABLE keeps key input going to the app below, and NOT_TOUCH_MODAL lets touches
        // outside the button pass through.
        layoutParams.flags =WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x=100;
        layoutParams.y=100;
        policyView=new TextView(activity);
        policyView.setText("隐私政策");
        policyView.setTextSize(12);
        policyView.setMaxEms(2);
        policyView.setMaxLines(2);
        policyView.setGravity(Gravity.CENTER);
        policyView.setBackground(activity.getResources().getDrawable(R.drawable.float_bt));
        agreementView=new TextView(activity);
        agreementView.setText("用户协议");
        agreementView.setTextSize(12);
        agreementView.setMaxEms(2);
        agreementView.setMaxLines(2);
        agreementView.setGravity(Gravity.CENTER);
        agreementView.setBackground(activity.getResources().getDrawable(R.drawable.float_bt));
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        container.setLayoutParams(containerParams);
        windowManager.addView(policyView, layoutParams);
        policyView.setOnTouchListener(new FloatingWindow.DragTouchListener());
        policyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingWindowProviderActivity.start(getActivity());
            }
        });
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingWindowProlicyActivity.start(getActivity());
            }
        });
    }

    public static FloatingWindow getInstance(Activity a) {
        if(activity==null){
            activity=a;
        }

        return InstanceHolder.getInstance();
    }

    public class DragTouchListener implements View.OnTouchListener {
        private int lastX;
        private int lastY;
        private int downX;
        private int downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d("FloatingOnTouchListener","按下");
                    // Raw screen coordinates are used because the view itself moves under the
                    // finger, so view-relative positions would shift at each step.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    // The down point is kept apart from lastX/lastY so that the release check can
                    // measure total travel rather than only the last step.
                    downX = lastX;
                    downY = lastY;
                    break;
                case MotionEvent.ACTION_MOVE:

                    // The offsets are reversed because the window is anchored to the right and
                    // bottom. Moving the finger 30 px right gives dx = -30, x drops from 100 to
                    // 70, and the button moves 30 px toward the right edge with the finger.
                    int dx = (lastX - (int) event.getRawX());
                    int dy = (lastY - (int) event.getRawY());
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    getLayoutParams(FloatingWindow.this).x += dx;
                    getLayoutParams(FloatingWindow.this).y += dy;
                    getWindowManager(FloatingWindow.this).updateViewLayout(v, getLayoutParams(FloatingWindow.this));
                    break;
                case MotionEvent.ACTION_UP:
                    // The button moves with the finger, so a release after a drag is turned into a
                    // cancel; otherwise the view would take it as a tap.
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (Math.abs(downX - (int) event.getRawX()) > slop || Math.abs(downY - (int) event.getRawY()) > slop) {
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    break;
            }
            // Returning false lets the view's own handling run, so a short tap still reaches the
            // click listener.
            return false;
        }
    }
    @SuppressLint("WrongConstant")
    public void hide(){
        if(windowManager!=null){
            // A hidden view is GONE and already removed, so a second hide() does nothing.
            if(policyView!=null&&policyView.getVisibility()==View.VISIBLE){
                // The visibility guard matters because removing a view that is not attached to the
                // window manager throws.
                policyView.setVisibility(View.GONE);
                windowManager.removeView(policyView);
            }
        }
    }
    public void show(){
        // Without a bound activity there is nothing to create the window from, so show() does
        // nothing.
        if (activity!=null){
            createWindow();
        }

    }
}
