package ads.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Holds the WindowManager and LayoutParams that a FloatingMagnetView is shown with; x and y are
 * measured from the top left corner.
 */
public class FloatingAdWindow {
    private static FloatingAdWindow instance;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    public static FloatingAdWindow getInstance() {
        if (instance == null) {
            instance = new FloatingAdWindow();
        }
        return instance;
    }

    /**
     * Puts the view up in a window of its own over the activity its context belongs to.
     */
    public void show(View view) {
        windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowManager.addView(view, layoutParams);
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }
}
