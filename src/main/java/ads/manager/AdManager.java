/*
 * Ad adapter that owns one instance of each ad implementation and forwards the adapter's show
 * calls to them, initializing the ad SDK in loadAd(). getInstance() creates the shared manager
 * lazily. Banner slots are kept in a map keyed by the integer "index" from the caller's map,
 * defaulting to 0; showBannerAd() stores the single banner object under every index it receives,
 * so all slots share one banner view and container. onInit() resets and removes one slot or all of
 * them.
 */
package ads.manager;

import ads.sdk.core.AppCore;
import ads.adapter.AdAdapter;
import ads.listener.AdEventListener;
import ads.listener.AdLoadListener;
import ads.listener.NativeAdInteractionListener;
import ads.listener.NativeAdViewListener;
import ads.listener.SessionReadyListener;
import ads.impl.BannerAdImpl;
import ads.impl.InterstitialAdImpl;
import ads.impl.RewardVideoAdImpl;
import ads.impl.SplashAdImpl;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTADManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告管理器
 */
public class AdManager extends AdAdapter {
    public static AdManager instance;
    public BannerAdImpl bannerImpl = new BannerAdImpl();//用于banner相关的impl
    /**
     * Index to banner; every entry added by showBannerAd() refers to bannerImpl.
     */
    public Map<Integer, BannerAdImpl> bannerImpls = new HashMap<>();//用于存储banner索引集合
    public InterstitialAdImpl interstitialAd = new InterstitialAdImpl();
    public RewardVideoAdImpl rewardVideoAd = new RewardVideoAdImpl();
    public SplashAdImpl splashAd = new SplashAdImpl();

    public SessionReadyListener sessionListener = null;
    public String holderTag = "TXAdManagerHolder";

    /**
     * Creates the shared manager on the first call and returns the same one after that.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    @Override
    public void onInit(Map<String, Object> map) {
        // With an index only that slot is removed, yet the shared banner object is reset, which
        // empties its container for every slot.
        if (map.containsKey("index")) {
            // The index must be an Integer; any other type throws ClassCastException.
            Integer index = (Integer) map.get("index");
            bannerImpl.reset();
            bannerImpls.remove(index);
        } else {
            // Without an index every stored banner is reset before the map is emptied.
            for (Integer key : bannerImpls.keySet()) {
                bannerImpls.get(key).reset();
            }
            bannerImpls.clear();
        }
    }

    @Override
    public void loadAd(Context context, Map<String, Object> map, AdLoadListener adLoadListener) {
        // The ad SDK is initialized with the configured app id, and the load listener is told
        // right away in the same call.
        GDTADManager.getInstance().initWith(context, AppCore.getInstance().getConfig().getTxConfig().getAppId());
        adLoadListener.onLoaded();
    }

    @Override
    public void onActivityPause(Activity activity) {
        // Every activity pause reports the session as ready, if a listener is set.
        if (null != sessionListener) {
            sessionListener.onSessionReady();
        }
    }

    @Override
    public void setSessionListener(SessionReadyListener sessionListener) {
        this.sessionListener = sessionListener;
    }

    @Override
    public void onAppAttach(Context context) {

    }

    @Override
    public void showBannerAd(Activity activity, Map<String, Object> map, FrameLayout frameLayout, NativeAdViewListener nativeAdViewListener, int width, int height) {
        // Slot 0 is used when the map has no index; width and height are not read.
        Integer index = 0;
        if (map.containsKey("index")) {
            index = (Integer) map.get("index");
        }
        // The slot's earlier banner is reset before the new load, so the new one stays shown.
        if (null != bannerImpls.get(index))
            bannerImpls.get(index).reset();
        bannerImpl.load(activity, map, frameLayout, nativeAdViewListener);
        bannerImpls.put(index, bannerImpl);
    }

    @Override
    public void onAppDestroy(Context context) {

    }

    @Override
    public void showInterstitialAd(Activity activity, Map<String, Object> map, boolean checkFirst, AdEventListener adEventListener) {
    }

    @Override
    public void showRewardedAd(Activity activity, Map<String, Object> map, boolean checkFirst, AdEventListener adEventListener) {
        interstitialAd.showOrLoad(activity, map, checkFirst, adEventListener);
    }

    @Override
    public void showSplashAd(Activity activity, Map<String, Object> map, boolean checkFirst, AdEventListener adEventListener) {
        rewardVideoAd.requestAd(activity, map, checkFirst, adEventListener);
    }

    @Override
    public void showNativeAd(Activity activity, Map<String, Object> map, FrameLayout frameLayout, NativeAdInteractionListener nativeAdInteractionListener) {
        splashAd.show(activity, map, frameLayout, nativeAdInteractionListener);
    }

    /**
     * Loads without showing; if no showOrLoad() has run yet, the ad is built with a null listener.
     */
    public void preloadInterstitial(Activity activity, Map<String, Object> map) {
        interstitialAd.loadInterstitial(activity, map);
    }
}
