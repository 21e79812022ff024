/* Stand-in for the TX ad SDK (com.qq.e): only the members this library calls. */
package com.qq.e.ads.rewardvideo2;

import android.app.Activity;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.VideoAdValidity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * loadAD() loads a video unless the id is empty; showAD() plays a loaded one through show,
 * completion, reward and close, and reports onError when none is loaded.
 */
public class ExpressRewardVideoAD {
    public static final int NOT_LOADED = 4014;
    private final String posId;
    private final ExpressRewardVideoAdListener listener;
    private boolean loaded;

    public ExpressRewardVideoAD(Activity activity, String posId, ExpressRewardVideoAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdError error = AdError.check(posId);
        if (error != null) {
            listener.onError(error);
            return;
        }
        loaded = true;
        listener.onAdLoaded();
        listener.onVideoCached();
    }

    public VideoAdValidity checkValidity() {
        return loaded ? VideoAdValidity.VALID : VideoAdValidity.NOT_LOADED;
    }

    public void showAD(Activity activity) {
        if (!loaded) {
            listener.onError(new AdError(NOT_LOADED, "no ad loaded"));
            return;
        }
        loaded = false;
        listener.onShow();
        listener.onExpose();
        listener.onVideoComplete();
        Map<String, Object> reward = new HashMap<>();
        reward.put("transId", UUID.randomUUID().toString());
        listener.onReward(reward);
        listener.onClose();
    }
}
