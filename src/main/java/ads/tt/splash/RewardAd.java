/*
 * Loads and shows rewarded video ads from the ad SDK for one activity and event listener.
 * loadRewardAd either shows an already cached ad or starts a new request; with _init false the
 * request is kept as a pending show, which onRewardVideoCached serves by calling showRewardAd.
 * onRewardVideoAdLoad stores the ad and forwards its playback, reward and close events to the
 * listener. loaded and showRequested are shared between the call and the SDK callbacks and hold
 * back overlapping requests.
 */
package ads.tt.splash;

import android.app.Activity;

import ads.listener.AdEventListener;

import ads.sdk.core.AppCore;
import ads.sdk.core.model.AdModels;

import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.Map;

public class RewardAd {
    private Activity activity;
    private AdEventListener callback;
    private TTAdNative adNative;
    /**
     * Set when the SDK delivers an ad; shown by showRewardAd once cached.
     */
    private TTRewardVideoAd rewardVideoAd;
    /**
     * True from onRewardVideoCached until the ad closes; showing does not clear it.
     */
    private boolean loaded = false;
    /**
     * True while a show waits on a load in flight.
     */
    private boolean showRequested = false;

    /**
     * Does nothing when no listener is set. The current ad is captured in a final local, so the
     * task posted to the UI thread shows that ad even if the field changes before it runs.
     */
    private void showRewardAd(){
        final TTRewardVideoAd ad = rewardVideoAd;

        if(callback != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shown under the SDK's custom-scene constant with a fixed scene name.
                    ad.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                }
            });
            adNative = null;
        }
    }

    /**
     * 加载激励视频广告
     */
    public void loadRewardAd(Activity _activity, Map<String, Object> _optional, boolean _init, AdEventListener _callback) {
        // A show already waiting on a load blocks further calls, preload or show, until the ad
        // caches or the load fails.
        if (true == showRequested && false == loaded)
            return;

        this.activity = _activity;

        // A null listener keeps the previous one.
        if (null != _callback) {
            this.callback = _callback;
        }

        // A show with a cached ad displays it without a new request; since loaded stays true until
        // close, repeated calls show the same ad object.
        if (false == _init && loaded) {
            showRewardAd();
            return;
        }

        adNative = TTAdSdk.getAdManager().createAdNative(_activity.getApplicationContext());

        // Falls back to "1" when getUserId throws NumberFormatException; other exceptions
        // propagate.
        String userId = "1";
        try {
            userId = AdModels.getUserId();
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }

        // The requested size is 1080 by 1920, with orientation taken from the current screen.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppCore.getInstance().getConfig().getAdSettings().getRewardCodeId())
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(1080, 1920)
                .setUserID(userId)
                // 横屏 2，竖屏 1
                .setOrientation(ScreenUtils.isLandscape() ? 2 : 1 )
                .build();

        // Cleared before the request so that a show call made during loading is not served the
        // previous ad. A show call waits for the cache callback, which serves it.
        loaded = false;
        showRequested = !_init;

        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                // The pending show is dropped; loaded is already false from before the request.
                showRequested = false;

                if(callback != null)
                    callback.onAdFailedToLoad(code, message);
            }

            // 视频素材加载完毕
            @Override
            public void onRewardVideoCached() {
                loaded = true;

                // The pending flag is cleared before serving it, so the next call is not stopped
                // by the guard at the start of loadRewardAd.
                if (showRequested) {
                    showRequested = false;
                    showRewardAd();
                } else {
                    if (callback != null) {
                        callback.onAdLoaded();
                    }
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd _ad) {
                rewardVideoAd = _ad;
                // Listeners are attached on delivery, before caching completes, so the events of
                // the first show are caught.
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if (callback != null)
                            callback.onAdOpened();
                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {
                        // Clearing loaded makes the next show call request a new ad.
                        loaded = false;
                        if (callback != null) {
                            callback.onAdClosed();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        if (callback != null) {
                            callback.onRewardedCompleted();
                        }
                    }

                    @Override
                    public void onVideoError() {
                        if (callback != null) {
                            // Playback errors are reported as a load failure with code 500 and a
                            // fixed message.
                            callback.onAdFailedToLoad(500, "onVideoError");
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean _rewardVerify, int _rewardAmount, String _rewardName, int _code, String _message) {
                        // The SDK's verify result, amount and name are not passed on; the listener
                        // only learns that verification fired.
                        if (callback != null)
                            callback.onRewardVerify();
                    }

                    @Override
                    public void onSkippedVideo() {
                        if (callback != null)
                            callback.onSkiped();
                    }
                });
                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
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
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });
            }
        });
    }
}
