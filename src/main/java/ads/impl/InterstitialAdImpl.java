/*
 * Loads and shows interstitial ads through one SDK object that is replaced on every load.
 * showOrLoad() either only reloads (checkFirst) or requests a show, setting pendingShow so the
 * onADReceive handler displays the ad once it arrives. The shared listener from createListener()
 * reads the activity, callback and pendingShow fields at event time, so it always serves the
 * latest request. Each opened ad raises the interstitial count in the app config, and
 * loadInterstitial() takes that count modulo 5 to choose between two placement ids. The lifecycle
 * hook drops the ad reference when the stored activity is destroyed.
 */
package ads.impl;

import ads.sdk.core.AppCore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.express2.VideoOption2;
import com.qq.e.comm.util.AdError;

import ads.listener.AdEventListener;

import java.util.Map;

public class InterstitialAdImpl {
    public static String logTag = "TXInteractionExpressAdImpl";

    /**
     * Replaced on each load; loadInterstitial() closes and destroys the previous one first.
     */
    private UnifiedInterstitialAD interstitialAd = null;

    private AdEventListener callback;
    private Activity activity;
    /**
     * True from a show request until a load fails or an ad closes; while it is true, check-only
     * requests return without doing anything.
     */
    private boolean pendingShow = false;
    private boolean callbacksRegistered = false;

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
            public void onActivityDestroyed(Activity destroyed) {
                // Here activity is the outer field, since the parameter is named destroyed, so
                // only the latest stored activity clears the ad.
                if (activity == destroyed) {
                    clearAd();
                }
            }
        });
    }

    /**
     * Stays null until the first showOrLoad() creates it, so a load issued before that passes null
     * to the SDK object.
     */
    private UnifiedInterstitialADListener listener = null;

    private UnifiedInterstitialADListener createListener() {
        return new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // Without a callback every received ad is shown at once; with one, it is shown
                // only when a show was requested, and the callback hears of the load either way.
                if (null == callback) {
                    showAd(activity);
                } else {
                    if (pendingShow) {
                        showAd(activity);
                    }
                    callback.onAdLoaded();
                }
            }

            @Override
            public void onNoAD(AdError error) {
                // Clearing pendingShow lets the next check-only request reload instead of
                // returning early.
                pendingShow=false;
                if (null != callback) {
                    callback.onAdFailedToLoad(error.getErrorCode(), error.getErrorMsg());
                }
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADExposure() {
                // An exposure is reported to the caller as both reward completion and reward
                // verification.
                if (null != callback) {
                    callback.onRewardedCompleted();
                    callback.onRewardVerify();
                }
            }

            @Override
            public void onADClicked() {
                if (null != callback) {
                    callback.onAdClicked();
                }
            }

            @Override
            public void onADClosed() {
                pendingShow = false;
                if (null != callback) {
                    callback.onAdClosed();
                }
            }

            @Override
            public void onADLeftApplication() {
                if (null != callback) {
                    callback.onAdLeftApplication();
                }
            }

            @Override
            public void onADOpened() {
                // The count raised here feeds the id choice in loadInterstitial() on the next
                // load.
                int s = AppCore.getInstance().getConfig().getInterstitialCount();
                AppCore.getInstance().getConfig().setInterstitialCount(s + 1);
                if (null != callback) {
                    callback.onAdOpened();
                }
            }
        };
    }

    /**
     * 加载插屏广告
     */
    public void loadInterstitial(Activity activity, Map<String, Object> map) {
        registerActivityCallbacks();
        if (interstitialAd != null) {
            interstitialAd.close();
            interstitialAd.destroy();
        }
        // Example: counts 1, 6 and 11 leave remainder 1 and select the secondary id; counts 0, 2,
        // 3, 4, 5 and so on use the main id.
        int targetIndex = AppCore.getInstance().getConfig().getInterstitialCount() % 5;
        if (1 == targetIndex) {
            interstitialAd = new UnifiedInterstitialAD(activity, AppCore.getInstance().getConfig().getTxConfig().getSecondaryInterstitialId(), listener);
        } else {
            interstitialAd = new UnifiedInterstitialAD(activity, AppCore.getInstance().getConfig().getTxConfig().getInterstitialId(), listener);
        }
        VideoOption.Builder builder = new VideoOption.Builder();
        VideoOption videoOption = builder
                .setAutoPlayMuted(true) //设置视频自动播放时是否静音
                .setAutoPlayPolicy(VideoOption2.AutoPlayPolicy.ALWAYS.getPolicy()) //设置视频自动播放策略
                .setDetailPageMuted(false) //设置详情页视频播放时是否静音
                .build();
        interstitialAd.setVideoOption(videoOption);
        interstitialAd.setMinVideoDuration(10);
        interstitialAd.setMaxVideoDuration(20);
        interstitialAd.loadAD();
    }

    /**
     * Only drops the reference; the SDK object is not closed or destroyed here, so the next load
     * skips that step.
     */
    public void clearAd() {
        interstitialAd = null;
    }

    /**
     * 显示/加载广告
     *
     * @param checkFirst 为true时只加载广告
     */
    public void showOrLoad(Activity activity, Map<String, Object> map, boolean checkFirst, AdEventListener adListener) {
        // A check-only call while a show request is pending returns before anything changes,
        // leaving that request's listener and load in place.
        if (checkFirst) {
            if (pendingShow) {//请求已经执行，需要等待反馈回调
                return;
            }
        } else {
            pendingShow = true;
        }
        if (null == listener) {
            listener = createListener();
        }
        this.activity = activity;
        callback = adListener;
        if (checkFirst) {
            loadInterstitial(activity, map);//重载广告数据
        } else {
            // A show request reuses a loaded ad that is still valid; otherwise it loads, and
            // pendingShow then makes onADReceive show the result.
            if (null != interstitialAd && interstitialAd.isValid()) {
                showAd(activity);
            } else {
                loadInterstitial(activity, map);
            }
        }
    }

    /**
     * The activity argument is not used; the SDK object was bound to an activity when it was
     * built.
     */
    public void showAd(Activity activity) {
        if (null != interstitialAd) {
            interstitialAd.show();
        }
    }
}
