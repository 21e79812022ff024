/*
 * Shows one banner ad, either in a caller's FrameLayout or by handing the view to a listener, and
 * keeps a single banner view that is rebuilt only when the configured banner id changes. load()
 * stores the activity, listener and container, registers a lifecycle hook once, then gets a view
 * from ensureBannerView() and calls loadAD() on it. Whenever a listener is set, it receives the
 * view through onViewReady and removals through onViewClosed in place of the container, on
 * creation, replacement, close and destroy2() alike. reset() empties the container but keeps the
 * view, so the next load re-adds it.
 */
package ads.impl;

import ads.sdk.core.AppCore;
import ads.listener.NativeAdViewListener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class BannerAdImpl {
    private Activity activity;
    private NativeAdViewListener callback;
    private FrameLayout container;
    private UnifiedBannerView bannerView;
    private static String logTag = "TXBannerAdImpl";

    /**
     * Banner id the current bannerView was built with; it is null before the first build, which is
     * safe because the null-view check in ensureBannerView() short-circuits before equals is
     * called.
     */
    private String currentPosId;
    private boolean callbacksRegistered = false;

    /**
     * Only the container is emptied; bannerView and currentPosId stay, so a later load with the
     * same id reuses the view instead of building a new one.
     */
    public void reset() {
        if (null != container) {
            container.removeAllViews();
        }
        cleanup();
    }

    public void cleanup() {

    }

    private void registerActivityCallbacks() {
        // One callback serves every load, since it reads the activity field.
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
                // Compares against the field, not a captured value, so only the activity from the
                // most recent load triggers cleanup.
                if (BannerAdImpl.this.activity == activity) {
                    cleanup();
                }
            }
        });
    }

    /**
     * Tears down the banner: the listener is told, or without one the container is emptied, then
     * the view is destroyed and nulled, so the next load builds a fresh view even when the id is
     * unchanged. The map argument is not read.
     */
    public void destroy2(Map<String, Object> map) {
        if (null != callback) {
            callback.onViewClosed();
        } else if (null != container) {
            container.removeAllViews();
        }
        if (null != bannerView) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    public void load(Activity activity, Map<String, Object> map, FrameLayout frameLayout, NativeAdViewListener nativeAdViewListener) {
        this.activity = activity;
        callback = nativeAdViewListener;
        container = frameLayout;
        registerActivityCallbacks();
        UnifiedBannerView bv = ensureBannerView();
        bv.loadAD();
    }

    private UnifiedBannerView ensureBannerView() {
        // The id is read on every call, so a config change between two loads makes the second load
        // replace the view.
        String posId = AppCore.getInstance().getConfig().getTxConfig().getBannerId();
        if (null == bannerView || !currentPosId.equals(posId)) {
            // Removal prefers the callback, as display below does.
            if (null != bannerView) {
                if (null != callback) {
                    callback.onViewClosed();
                } else if (null != container) {
                    container.removeView(bannerView);//销毁广告
                }
                bannerView.destroy();
            }
            currentPosId = posId;
            // The ad listener reads callback, container and bannerView when its events arrive, so
            // these reflect the latest load rather than the one that built the view.
            bannerView = new UnifiedBannerView(activity, currentPosId, new UnifiedBannerADListener() {
                @Override
                public void onNoAD(AdError adError) {

                }

                @Override
                public void onADReceive() {

                }

                @Override
                public void onADExposure() {

                }

                // Same teardown as destroy2(); afterwards bannerView is null, so the next load
                // creates a new view.
                @Override
                public void onADClosed() {
                    if (null != callback) {
                        callback.onViewClosed();
                    } else if (null != container) {
                        container.removeAllViews();
                    }
                    if (null != bannerView) {
                        bannerView.destroy();
                        bannerView = null;
                    }
                }

                @Override
                public void onADClicked() {

                }

                @Override
                public void onADLeftApplication() {

                }

                @Override
                public void onADOpenOverlay() {

                }

                @Override
                public void onADCloseOverlay() {

                }


            });
            // A newly built view is handed out only here; with neither a listener nor a container
            // it is built and loaded but never attached.
            if (null != callback) {
                callback.onViewReady(bannerView);
            } else if (null != container) {
                container.addView(bannerView, container.getLayoutParams());
            }
        } else if (null == callback && null != container && null == bannerView.getParent()) {
            // A view kept through reset() goes back into the container.
            container.addView(bannerView, container.getLayoutParams());
        }
        return bannerView;
    }
}
