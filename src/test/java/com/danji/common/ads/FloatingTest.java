/*
 * Checks two floating windows: the policy button that FloatingWindow adds to the game's window
 * manager, and a FloatingMagnetView shown through FloatingAdWindow. Touches are built with
 * separate screen and in-view coordinates and dispatched straight to the views. Positions are read
 * back from the window layout params that the drags update. One test follows the button through
 * show, drag, tap, the two policy pages and hide; the other follows the magnet view through drags,
 * clamping, release versus click, edge snapping and a configuration change.
 */
package com.danji.common.ads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.floating.FloatingAdWindow;
import ads.floating.FloatingMagnetListener;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import app.dialog.FloatingWindow;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.renritia.common.activity.FloatingWindowProlicyActivity;
import com.renritia.common.activity.FloatingWindowProviderActivity;
import com.renritia.common.floating.FloatingMagnetView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatingTest extends AppTestBase {
    private Activity game;

    @Before
    public void resumeGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The views added to the game's window manager; the tests treat the last entry as the window
     * just added.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) game.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static void touch(View view, int action, float x, float y) {
        touch(view, action, x, y, x, y);
    }

    /** A touch at rawX, rawY on the screen and x, y inside the view. */
    private static void touch(View view, int action, float rawX, float rawY, float x, float y) {
        // obtain sets the raw screen coordinates, and setLocation then changes only the in-view
        // ones, so getRawX/getRawY and getX/getY can differ.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        event.setLocation(x, y);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Both policy pages put their document text in the first TextView inside the first child of
     * the content frame.
     */
    private static String shownText(Activity page) {
        ViewGroup content = page.findViewById(android.R.id.content);
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void policyButtonFloatsDragsOpensThePolicyAndHides() {
        FloatingWindow floating = FloatingWindow.getInstance(game);
        int before = windows().size();
        // A second show adds no second window.
        floating.show();
        floating.show();
        assertEquals(before + 1, windows().size());
        View button = windows().get(windows().size() - 1);
        assertEquals("隐私政策", ((TextView) button).getText().toString());

        // The button moves with the finger, so the point inside it stays the same.
        touch(button, MotionEvent.ACTION_DOWN, 500, 500, 0, 0);
        // Between the down and this move the finger goes 20 px right and 10 px up, and the
        // button's params are expected to read x 80 and y 110.
        touch(button, MotionEvent.ACTION_MOVE, 520, 490, 0, 0);
        assertEquals(80, FloatingWindow.getLayoutParams(floating).x);
        assertEquals(110, FloatingWindow.getLayoutParams(floating).y);
        // Lifting the finger after a drag is no tap; a tap in place opens the policy.
        touch(button, MotionEvent.ACTION_UP, 520, 490, 0, 0);
        // Runs any tap handling posted to the main looper before checking that no activity was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        // A down and up at the same point with no move counts as a tap and opens the privacy
        // policy page.
        touch(button, MotionEvent.ACTION_DOWN, 520, 490, 0, 0);
        touch(button, MotionEvent.ACTION_UP, 520, 490, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(FloatingWindowProviderActivity.class.getName(), intent.getComponent().getClassName());
        String policy = shownText(Robolectric.buildActivity(FloatingWindowProviderActivity.class, intent).setup().get());
        assertTrue(policy, policy.startsWith("隐私政策\n单机游戏工作室"));
        assertTrue(policy.contains("发送邮件至service@app-site.example"));

        // The agreement page is started through its own static helper, not through the button.
        FloatingWindowProlicyActivity.start(game);
        intent = shadowOf(game).getNextStartedActivity();
        String agreement = shownText(Robolectric.buildActivity(FloatingWindowProlicyActivity.class, intent).setup().get());
        assertTrue(agreement, agreement.startsWith("用户协议\n欢迎您使用单机游戏。"));

        // hide removes the button; the next show adds a new view with the same label.
        floating.hide();
        assertFalse(windows().contains(button));
        floating.show();
        View again = windows().get(windows().size() - 1);
        assertNotSame(button, again);
        assertEquals("隐私政策", ((TextView) again).getText().toString());
        floating.hide();
    }

    @Test
    public void magnetViewDragsWithinTheScreenSnapsToAnEdgeAndReportsATap() throws InterruptedException {
        List<String> seen = new ArrayList<>();
        FloatingMagnetView magnet = new FloatingMagnetView(game);
        magnet.setMagnetViewListener(new FloatingMagnetListener() {
            public void onMagnetReleased(FloatingMagnetView view) { seen.add("released"); }
            public void onMagnetClicked(FloatingMagnetView view) { seen.add("clicked"); }
        });
        // Showing the view through FloatingAdWindow gives it the layout params that the drags
        // below update.
        FloatingAdWindow.getInstance().show(magnet);
        WindowManager.LayoutParams params = FloatingAdWindow.getInstance().getLayoutParams();

        // From the down at (10, 20), the move to (150, 220) puts the params at 150 − 10 = 140 and
        // 220 − 20 = 200.
        touch(magnet, MotionEvent.ACTION_DOWN, 10, 20);
        touch(magnet, MotionEvent.ACTION_MOVE, 150, 220);
        assertEquals(140, params.x);
        assertEquals(200, params.y);
        // A y of 5 would give 5 − 20 = −15, above the status bar, so y is clamped to the bar's
        // height; the huge y below is clamped to the screen height minus the view height.
        touch(magnet, MotionEvent.ACTION_MOVE, 150, 5);
        assertEquals(BarUtils.getStatusBarHeight(), params.y);
        touch(magnet, MotionEvent.ACTION_MOVE, 150, 100000);
        assertEquals(ScreenUtils.getScreenHeight() - magnet.getHeight(), params.y);
        // After the drag and the 200 ms hold, the up is reported only as a release.
        Thread.sleep(200);
        touch(magnet, MotionEvent.ACTION_UP, 150, 220);
        assertEquals(asList("released"), seen);

        // A down and up in place with no pause is reported as a click.
        touch(magnet, MotionEvent.ACTION_DOWN, 10, 20);
        touch(magnet, MotionEvent.ACTION_UP, 10, 20);
        assertEquals(asList("released", "clicked"), seen);

        // Snapping runs over time on the main looper, so 500 ms of it is run before x is read.
        // Near the left edge it settles at EDGE_MARGIN, and one pixel short of maxX it settles at
        // maxX − EDGE_MARGIN.
        magnet.snapToEdge();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(FloatingMagnetView.EDGE_MARGIN, magnet.getX(), 0.01);
        magnet.setX(magnet.maxX - 1);
        magnet.snapToEdge();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(magnet.maxX - FloatingMagnetView.EDGE_MARGIN, magnet.getX(), 0.01);

        // A configuration change resets the window to x 0 and y half the screen height minus 100.
        magnet.onConfigurationChanged(new Configuration());
        assertEquals(0, params.x);
        assertEquals(ScreenUtils.getScreenHeight() / 2 - 100, params.y);
    }
}
