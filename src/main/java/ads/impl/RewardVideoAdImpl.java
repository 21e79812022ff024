/*
 * Requests and shows one rewarded video ad, created on the first requestAd() and reused after
 * that. Ad events are relayed to the AdEventListener held from the latest request. A check-first
 * request reloads an ad that is not valid, and for a valid one either reports the load to the
 * listener so the caller can show later or, with no listener, shows it directly. A request with
 * checkFirst false on an existing ad shows it without any check.
 */
package ads.impl;

import ads.sdk.core.AppCore;

import android.app.Activity;

import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;

import ads.listener.AdEventListener;

import java.util.Map;

public class RewardVideoAdImpl {
    private static final String logTag = "TXRewardVideoImpl";

    private ExpressRewardVideoAD rewardVideoAd = null;
    private Activity activity;

    private AdEventListener callback;

    /**
     * Example: a valid ad with a listener only triggers onAdLoaded and nothing is shown; a later
     * requestAd() with checkFirst false then shows it.
     */
    private void showIfValid(Activity activity) {
        if (rewardVideoAd.checkValidity() != VideoAdValidity.VALID) {
            rewardVideoAd.loadAD();
        } else {
            if (null != callback) {
                callback.onAdLoaded();
            } else {
                rewardVideoAd.showAD(activity);
            }
        }
    }

    /**
     * Shows with no validity check; requestAd() only reaches it for an ad that already existed
     * before that call.
     */
    private void showAd(Activity activity) {
        rewardVideoAd.showAD(activity);
    }

    public void requestAd(Activity activity, Map<String, Object> map, boolean checkFirst, AdEventListener adListener) {
        this.activity = activity;
        callback = adListener;
        if (null == rewardVideoAd) {
            // Events read the callback field when they arrive, so they go to the listener from the
            // latest requestAd(); with a null one they are dropped.
            rewardVideoAd = new ExpressRewardVideoAD(activity, AppCore.getInstance().getConfig().getTxConfig().getRewardVideoId(), new ExpressRewardVideoAdListener() {
                @Override
                public void onVideoCached() {

                }

                @Override
                public void onExpose() {

                }

                @Override
                public void onClick() {
                    if (null != callback) {
                        callback.onAdClicked();
                    }
                }

                @Override
                public void onShow() {
                    if (null != callback) {
                        callback.onAdOpened();
                    }
                }

                @Override
                public void onClose() {
                    if (null != callback) {
                        callback.onAdClosed();
                    }
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    if (null != callback) {
                        callback.onRewardVerify();
                    }
                }

                @Override
                public void onVideoComplete() {
                    if (null != callback) {
                        callback.onRewardedCompleted();
                    }
                }

                @Override
                public void onError(AdError adError) {
                    if (null != callback) {
                        callback.onAdFailedToLoad(adError.getErrorCode(), adError.getErrorMsg());
                    }
                }

                @Override
                public void onAdLoaded() {
                    if (null != callback) {
                        callback.onAdLoaded();
                    }
                }
            });
            // A new ad has nothing loaded yet, so even a show request loads it first.
            checkFirst = true;
        }
        if (!checkFirst) {
            showAd(activity);
        } else {
            showIfValid(activity);
        }
    }
}
