/*
 * Preloads and shows full-screen video ads from the ad SDK, tracking whether an ad is ready and
 * whether a caller is waiting to see one. show either starts a preload (_init true) or asks for
 * display, showing the held ad at once when it is loaded or else starting a load whose cached
 * callback shows it. loaded and showRequested are shared between show and the SDK callbacks and
 * are reset when the ad closes or a load fails. Each shown ad raises a show counter in the app
 * config, which picks the code id of later loads.
 */
package ads.tt.splash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import ads.listener.AdEventListener;

import ads.sdk.core.AppCore;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import java.util.Map;

public class FullScreenAd {
    /**
     * Set only by show; the cached callback and the lifecycle hook read it.
     */
    private Activity activity;
    private AdEventListener callback;
    private TTAdNative adNative;
    /**
     * The ready ad; nulled once shown so the same object is not shown twice.
     */
    private TTFullScreenVideoAd videoAd;
    /**
     * True from ad load until close or error; it stays true after a show even though videoAd is
     * nulled.
     */
    private boolean loaded = false;
    /**
     * True while a caller wants the ad shown as soon as it is cached.
     */
    private boolean showRequested = false;
    private boolean callbacksRegistered = false;

    private void setVideoListeners(TTFullScreenVideoAd _ad) {
        _ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                // Counts the show in the app config before notifying; opened, completed and
                // reward-verified are all reported at this moment, not at playback end.
                AppCore.getInstance().getConfig().setFullScreenShowCount(AppCore.getInstance().getConfig().getFullScreenShowCount() + 1);
                if (callback != null) {
                    callback.onAdOpened();
                    callback.onRewardedCompleted();
                    callback.onRewardVerify();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                if (callback != null)
                    callback.onAdClicked();
            }

            @Override
            public void onAdClose() {
                // Closing resets both flags, so the next show call loads a new ad.
                loaded = false;
                showRequested = false;
                if (callback != null)
                    callback.onAdClosed();
            }

            //视频播放完成回调
            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
                // Skipping is forwarded, while onVideoComplete reports nothing.
                if (callback != null)
                    callback.onSkiped();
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

    private void registerLifecycleCallbacks() {
        // One callback serves every load, since it reads the activity field.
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

                // Only the destruction of the activity last passed to show reaches onDestroy.
                if (FullScreenAd.this.activity == activity)
                    onDestroy();
            }
        });
    }

    public void onDestroy() {

    }

    /**
     * 加载全屏视频广告
     */
    public void loadVideoAd(Context context, Map<String, Object> _optional) {
        // Requires activity to be set already, because the registration reads it; only the first
        // load adds the callback.
        registerLifecycleCallbacks();

        // A new loader is made on every call from the given context.
        adNative = TTAdSdk.getAdManager().createAdNative(context);

        String codeId;
        // The show count modulo 5 picks the code id: counts 1, 6 and 11 use the alternate id,
        // counts 0, 2, 3, 4 and 5 the main one. The count grows in onAdShow.
        if (AppCore.getInstance().getConfig().getFullScreenShowCount() % 5 == 1) {
            codeId = AppCore.getInstance().getConfig().getAdSettings().getAltFullScreenCodeId();
        } else {
            codeId = AppCore.getInstance().getConfig().getAdSettings().getFullScreenCodeId();
        }

        // The accepted size is 350 wide with height 0.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(350, 0)
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Clearing both flags drops a pending show, which the listener learns of as a load
                // failure.
                loaded = false;
                showRequested = false;
                if (callback != null)
                    callback.onAdFailedToLoad(code, message);
            }

            @Override
            public void onFullScreenVideoCached() {
                // With a listener, a cached ad is shown only if a show is pending; with no
                // listener it is shown as soon as it is cached. Either way the reference is
                // dropped after showing.
                if (callback != null) {
                    if (true == showRequested && videoAd != null) {
                        videoAd.showFullScreenVideoAd(activity);
                        videoAd = null;
                    }
                } else if (videoAd != null) {
                    videoAd.showFullScreenVideoAd(activity);
                    videoAd = null;
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd _videoAd) {
                // loaded is set when the ad object arrives, before its media is cached, so a show
                // call in between displays it directly.
                loaded = true;
                videoAd = _videoAd;
                setVideoListeners(_videoAd);
                // A pending show suppresses onAdLoaded, since the caller is waiting for display
                // instead.
                if (callback != null && false == showRequested) {
                    callback.onAdLoaded();
                }
            }
        });
    }

    /**
     * _init true preloads, false shows or loads then shows; a preload is skipped while a show is
     * pending. Trace: show(init) loads, onFullScreenVideoAdLoad sets loaded, show(false) finds
     * loaded and videoAd, displays it and nulls videoAd; another show(false) before close finds
     * videoAd null and loads again.
     */
    public void show(Activity activity, Map<String, Object> _optional, boolean _init, AdEventListener callback) {
        if (true == _init && showRequested)
            return;

        // Stored before any load, because registerLifecycleCallbacks and onFullScreenVideoCached
        // read these fields.
        this.activity = activity;
        this.callback = callback;

        if (_init) {
            loadVideoAd(activity, _optional);
            return;
        }

        // Only reached when _init is false, so this always sets true.
        showRequested = !_init;

        if (loaded && videoAd != null) {
            videoAd.showFullScreenVideoAd(activity);
            videoAd = null;
        } else {
            loadVideoAd(activity, _optional);
        }
    }
}
