/*
 * Loads a splash ad through a second ad SDK and reports its end once to a
 * NativeAdInteractionListener. show() resets per-call state, starts a main-thread timer of
 * timeoutMs that ends the splash if no view has appeared, then requests the splash with the same
 * timeout. A loaded view goes into the container or, with no container, to the listener's
 * onViewClicked. Skip and time-over events, SDK errors, timeouts and a missing ad or view all call
 * finish(), whose finished flag limits onInteractionEnd to one call per show(). Destroying the
 * stored activity runs release(), which cancels the timer and drops the activity and listener.
 */
package ads.tt.splash;

import ads.sdk.core.AppCore;
import ads.listener.NativeAdInteractionListener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.util.Map;

public class TtSplashAd {

    private TTAdNative adNative;
    private Activity activity;
    private NativeAdInteractionListener listener;
    public boolean finished = false;
    public Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout container;
    /**
     * Set once a splash view exists; after that the timer leaves ending to the ad's own skip and
     * time-over events.
     */
    private boolean splashShown = false;
    /**
     * Serves both as the fallback timer delay in milliseconds and as the timeout passed to the
     * load request.
     */
    private int timeoutMs = 3500;
    private boolean callbacksRegistered = false;

    /**
     * Example: if onError and the fallback timer both fire, only the first call reaches the
     * listener; the second sees finished already true.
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
                if (TtSplashAd.this.activity == activity) {
                    release();
                }
            }
        });
    }

    /**
     * Cancels the pending fallback timer; any finish() after this reports nothing because the
     * listener is null.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        activity = null;
        listener = null;
    }


    public void show(Activity activity, Map<String, Object> map, FrameLayout container,final NativeAdInteractionListener listener) {
        // Reset here so this call's end is reported even if an earlier show already finished, and
        // so an earlier call's timer or shown splash does not decide this one's end.
        finished = false;
        splashShown = false;
        handler.removeCallbacksAndMessages(null);
        this.activity = activity;
        this.listener = listener;
        this.container = container;
        registerActivityCallbacks();
        // Example: with timeoutMs 3500, if no splash view exists 3.5 s after show(), finish() ends
        // it; if onSplashAdLoad set splashShown first, the timer does nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!splashShown) {
                    finish();
                }
            }
        }, timeoutMs);
        // A new loader is made on each show, bound to this call's activity.
        adNative = TTAdSdk.getAdManager().createAdNative(activity);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppCore.getInstance().getConfig().getAdSettings().getSplashId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        // Events from this load read the container and listener fields when they arrive, so a
        // later show() redirects them to its own container and listener.
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                finish();
            }

            @MainThread
            @Override
            public void onTimeout() {
                finish();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // A null ad ends the splash at once.
                if (ad == null) {
                    finish();
                    return;
                }
                View splashView = ad.getSplashView();
                if (splashView != null) {
                    // Set before attaching; the timer runs on the main looper like this
                    // main-thread callback, so it then cannot end a splash that is being shown.
                    splashShown = true;
                    // Without a container the view goes to the listener through onViewClicked, so
                    // the caller receives it to place.
                    if (null == TtSplashAd.this.container) {
                        if (null != TtSplashAd.this.listener) {
                            TtSplashAd.this.listener.onViewClicked(splashView);
                        }
                    } else {
                        TtSplashAd.this.container.addView(splashView);
                    }

                } else {
                    // No view means nothing to show, so the splash ends; splashShown stays false.
                    finish();
                }
                // Attached even when the view was null and finish() already ran, since finish()
                // ignores repeats.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onAdSkip() {
                        finish();
                    }

                    @Override
                    public void onAdTimeOver() {
                        finish();
                    }
                });
                // interaction type 4: attach a download listener
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {

                        public boolean downloadStarted = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!downloadStarted) {
                                downloadStarted = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }
            }
        }, timeoutMs);
    }
}
