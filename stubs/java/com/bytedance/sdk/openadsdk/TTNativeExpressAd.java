/* Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk): only the members this library calls. */
package com.bytedance.sdk.openadsdk;

import adstub.PlaceholderAdView;
import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * A banner: render() builds a plain view of the accepted size and reports it.
 */
public class TTNativeExpressAd {
    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private View view;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public int getInteractionType() {
        return 2;
    }

    public void setSlideIntervalTime(int intervalMs) {
    }

    /**
     * The stub reports success at once with a placeholder view and never calls onAdShow, while the
     * SDK renders asynchronously.
     */
    public void render() {
        view = PlaceholderAdView.create(context, "广告");
        listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
    }

    public void destroy() {
        view = null;
    }
}
