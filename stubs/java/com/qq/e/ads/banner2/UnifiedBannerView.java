/* Stand-in for the TX ad SDK (com.qq.e): only the members this library calls. */
package com.qq.e.ads.banner2;

import adstub.PlaceholderAdView;
import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

/**
 * A banner view: loadAD() fills it with a plain ad, or reports onNoAD for an empty id.
 */
public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdError error = AdError.check(posId);
        if (error != null) {
            listener.onNoAD(error);
            return;
        }
        removeAllViews();
        addView(PlaceholderAdView.create(getContext(), "广告"));
        listener.onADReceive();
        listener.onADExposure();
    }

    public void destroy() {
        removeAllViews();
    }
}
