/* Stand-in for the TX ad SDK (com.qq.e): only the members this library calls. */
package com.qq.e.ads.splash;

import adstub.PlaceholderAdView;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * fetchAndShowIn() puts a splash view into the container; it is dismissed after COUNTDOWN_MS or
 * when it is clicked. An empty id gives onNoAD.
 */
public class SplashAD {
    public static final int COUNTDOWN_MS = 3000;
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            listener.onADDismissed();
        }
    };

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelayMs) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        AdError error = AdError.check(posId);
        if (error != null) {
            listener.onNoAD(error);
            return;
        }
        TextView view = PlaceholderAdView.create(activity, "广告  点击跳过");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(dismiss);
                listener.onADClicked();
                listener.onADDismissed();
            }
        });
        container.addView(view);
        listener.onADLoaded(System.currentTimeMillis() + COUNTDOWN_MS);
        listener.onADPresent();
        listener.onADExposure();
        handler.postDelayed(dismiss, COUNTDOWN_MS);
    }
}
