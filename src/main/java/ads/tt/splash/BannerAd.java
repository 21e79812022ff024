/*
 * Loads one template banner ad from the ad SDK into a caller's FrameLayout and tears it down
 * again. loadBanner stores the activity, container and listener in fields, registers an
 * application-wide lifecycle hook once, then requests a single ad. The load callback destroys any
 * earlier ad, wires the render and dislike listeners and calls render. On render success the view
 * goes to the listener if one is set, otherwise into the container. Dislike, destroyAd,
 * clearBanner and the activity's destruction each destroy the held ad.
 */
package ads.tt.splash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import ads.listener.NativeAdViewListener;

import ads.sdk.core.AppCore;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;
import java.util.Map;

public class BannerAd {
    /**
     * Set by each loadBanner; releaseAd sets it to null, after which the lifecycle hook matches no
     * destroyed activity until the next load.
     */
    private Activity activity;
    private TTAdNative adLoader;
    private FrameLayout container;
    /**
     * Replaced on every load, null included; releaseAd leaves it set.
     */
    private NativeAdViewListener callback;
    /**
     * The single ad currently held; releaseAd clears the other fields only while this is non-null.
     */
    private TTNativeExpressAd expressAd;
    /**
     * Guards registerLifecycleCallbacks so one BannerAd instance adds only one hook to the
     * application.
     */
    private boolean callbacksRegistered = false;

    public BannerAd(){
    }

    /**
     * Hooks render results; click, show and render-failure events are received but ignored.
     */
    private void setExpressListener(TTNativeExpressAd _ad) {
        _ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // With a listener, the listener owns placement and the container is left
                // untouched; only without one is the rendered view swapped into the container,
                // replacing whatever it held.
                if (callback != null) {
                    callback.onViewReady(view);
                } else if (container != null) {
                    container.removeAllViews();
                    container.addView(view);

                    if (callback != null) {
                        callback.onViewReady(null);
                    }
                }
            }
        });
        // 仅交互类型为 4 的广告设置下载监听
        if (_ad.getInteractionType() == 4) {
            _ad.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                }
            });
        }
    }

    /**
     * The dislike dialog is bound to the activity field, so this must run after loadBanner has set
     * it.
     */
    private void setDislikeCallback(TTNativeExpressAd _ad) {
        _ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Choosing a dislike reason clears the container, reports a close and destroys the
                // ad; unlike releaseAd, activity and container stay set.
                if (container != null) {
                    container.removeAllViews();
                }

                if (callback != null) {
                    callback.onViewClosed();
                }

                expressAd.destroy();
                expressAd = null;
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Silent teardown that clears the container and releases the ad without telling the listener.
     * If no ad is held, releaseAd does nothing, so the fields keep their values.
     */
    public void clearBanner() {
        if (container != null) {
            container.removeAllViews();
        }

        releaseAd();
    }

    /**
     * Unlike clearBanner, this notifies the callback and keeps activity and container set. With
     * no ad held, only the views and the callback are handled.
     */
    public void destroyAd(Map<String, Object> _optional) {
        if (container != null) {
            container.removeAllViews();
        }

        if (callback != null) {
            callback.onViewClosed();
        }

        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
    }

    /**
     * The first load registers one application-wide callback for all later loads. The ad is
     * released only when the activity of the latest load is destroyed.
     */
    private void registerLifecycleCallbacks() {
        if (callbacksRegistered) {
            return;
        }
        callbacksRegistered = true;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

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
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

                // Identity comparison against the current field; once releaseAd has nulled it, no
                // destroy event matches.
                if (BannerAd.this.activity == activity) {
                    releaseAd();
                }
            }
        });
    }

    /**
     * Fields are dropped only together with a held ad; with no ad, activity, loader and container
     * stay referenced. The listener is never cleared here.
     */
    public void releaseAd() {
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
            activity = null;
            adLoader = null;
            container = null;
        }
    }

    /**
     * Width and height are dp values passed unchanged as the accepted template size. The result
     * arrives asynchronously: an error empties the container, success renders the ad through the
     * listener set in setExpressListener.
     */
    public void loadBanner(final Activity _activity, Map<String, Object> _optional, final FrameLayout _container, final NativeAdViewListener _callback, final int _widthDp, final int _heightDp) {
        this.activity = _activity;
        this.callback = _callback;
        this.container = _container;

        // Must follow the field assignments, because registration reads activity.getApplication().
        registerLifecycleCallbacks();

        adLoader = TTAdSdk.getAdManager().createAdNative(_activity);
        // The code id comes from the app config, and one ad is requested per load.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppCore.getInstance().getConfig().getAdSettings().getBannerCodeId())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(_widthDp, _heightDp) //期望模板广告view的size
                .build();

        adLoader.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                // A failed load clears what was shown but leaves any held ad object in place; the
                // listener hears nothing.
                if (container != null)
                    container.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty result is ignored, so the previously held ad, if any, stays.
                if (list == null || list.size() == 0) {
                    return;
                }

                // The ad held from an earlier load is destroyed before it is replaced.
                if (expressAd != null) {
                    expressAd.destroy();
                }
                expressAd = list.get(0);
                // The value 30 * 1000 = 30000 is passed to the SDK as the slide interval.
                expressAd.setSlideIntervalTime(30 * 1000);
                // Listeners go on before render(), which reports its result through them.
                setExpressListener(expressAd);
                setDislikeCallback(expressAd);
                expressAd.render();
            }
        });
    }
}
