/*
 * Contract that each ad network adapter fulfils. AdModels.applyAdType picks one adapter instance,
 * and AppCore and its activity lifecycle callback reach it through this type. Every call gets an
 * options map built fresh by AppCore, which the tests use to carry a slot "index". In the tests, a
 * show method given _init true only loads and reports onAdLoaded, while false shows the ad.
 */
package ads.adapter;

import ads.listener.AdEventListener;
import ads.listener.AdLoadListener;
import ads.listener.NativeAdInteractionListener;
import ads.listener.NativeAdViewListener;
import ads.listener.SessionReadyListener;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * 广告网络适配器的基类，AppCore 通过它调用当前选中的广告网络。
 */
public abstract class AdAdapter {
    /**
     * Has an empty default, so an adapter need not override it, unlike the abstract methods.
     */
    public void onAppAttach(Context context) {
    }

    public abstract void onInit(Map<String, Object> _optional);

    public abstract void onAppDestroy(Context context);

    public abstract void loadAd(Context context, Map<String, Object> _optional, AdLoadListener listener);

    /**
     * AppCore calls this from its lifecycle callback on every activity pause; the tests expect
     * each pause to reach the listener given to setSessionListener.
     */
    public abstract void onActivityPause(Activity activity);

    public abstract void setSessionListener(SessionReadyListener listener);

    public abstract void showInterstitialAd(Activity activity, Map<String, Object> _optional, boolean _init, AdEventListener callback);

    /**
     * The tests expect the banner view to go into container when one is given, and to the callback
     * when container is null.
     */
    public abstract void showBannerAd(Activity activity, Map<String, Object> _optional, FrameLayout container, NativeAdViewListener callback, int _widthDp, int _heightDp);

    public abstract void showRewardedAd(Activity activity, Map<String, Object> _optional, boolean _init, AdEventListener callback);

    public abstract void showSplashAd(Activity activity, Map<String, Object> _optional, boolean _init, AdEventListener callback);

    public abstract void showNativeAd(Activity activity, Map<String, Object> _optional, FrameLayout container, NativeAdInteractionListener callback);
}
