/*
 * Fetches a splash ad into a given container and reports its end once to a
 * NativeAdInteractionListener. show() stores the activity, listener and container, registers a
 * lifecycle hook once, and builds a new splash object whose dismissal or no-ad result calls
 * finish(). finish() fires onInteractionEnd only the first time after each show(), guarded by the
 * finished flag. When the stored activity is destroyed, release() clears pending handler work and
 * drops the activity and listener, so any later end is not reported.
 */
package ads.impl;

import ads.sdk.core.AppCore;
import ads.listener.NativeAdInteractionListener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class SplashAdImpl {

    private SplashAD splashAd;
    private Activity activity;
    private NativeAdInteractionListener listener;
    public boolean finished = false;
    public Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout container;
    private boolean loaded = false;
    private int timeoutMs = 6000;
    private boolean callbacksRegistered = false;

    private static final String logTag = "TXSplashAdImpl";

    /**
     * finished is set even when no listener is held, so an end arriving after release() is
     * swallowed and a repeat end is ignored.
     */
    private void finish() {
        if (null != listener && !finished) {
            listener.onInteractionEnd();
        }
        finished = true;
    }

    private void registerActivityCallbacks() {
        // One callback serves every show, since it reads the activity field.
        if (callbacksRegistered) {
            return;
        }
        callbacksRegistered = true;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (SplashAdImpl.this.activity == activity) {
                    release();
                }
            }
        });
    }

    public void release() {
        // Passing null removes every pending callback and message of this handler.
        handler.removeCallbacksAndMessages(null);
        activity = null;
        listener = null;
    }


    public void show(Activity activity, Map<String, Object> map, FrameLayout container, final NativeAdInteractionListener listener) {
        // Reset on each call so a new splash can report its end even after an earlier one
        // finished.
        finished = false;
        this.activity = activity;
        this.listener = listener;
        this.container = container;
        registerActivityCallbacks();
        // Each show builds a fresh splash object; the previous one is simply replaced.
        splashAd = new SplashAD(activity, AppCore.getInstance().getConfig().getTxConfig().getSplashId(), new SplashADListener() {
            @Override
            public void onADDismissed() {
                finish();
            }

            @Override
            public void onNoAD(AdError error) {
                finish();
            }

            @Override
            public void onADPresent() {

            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
            }
        }, 5000);
        // Fetching starts only here, into the container stored above.
        splashAd.fetchAndShowIn(container);
    }
}
