/*
 * Singleton adapter that routes the app's ad requests to the SDK-specific ad classes and
 * initializes the ad SDK. loadAd configures the SDK from the app config and reports the result to
 * the listener. Banner calls share one BannerAd instance, which the bannerAds map stores under
 * every slot index. The rewarded route uses FullScreenAd, the splash route RewardAd, and native
 * ads TtSplashAd; activity pauses are forwarded to a registered session listener.
 */
package app.ads;

import ads.adapter.AdAdapter;
import ads.listener.AdEventListener;
import ads.listener.AdLoadListener;
import ads.listener.NativeAdInteractionListener;
import ads.listener.NativeAdViewListener;
import ads.listener.SessionReadyListener;
import ads.tt.splash.BannerAd;
import ads.tt.splash.FullScreenAd;
import ads.tt.splash.RewardAd;
import ads.tt.splash.TtSplashAd;

import ads.sdk.core.AppCore;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.HashMap;
import java.util.Map;

public class AdManager extends AdAdapter {
    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    public static AdManager instance;
    public BannerAd bannerAd = new BannerAd();
    /**
     * Keys are slot indices from the "index" option; every value showBannerAd stores is the
     * bannerAd instance above.
     */
    public Map<Integer, BannerAd> bannerAds = new HashMap<>();
    public FullScreenAd fullScreenAd = new FullScreenAd();
    public RewardAd rewardAd = new RewardAd();
    public TtSplashAd nativeAd = new TtSplashAd();
    public SessionReadyListener sessionListener = null;

    public static AdManager getInstance() {
        if (instance == null)
            instance = new AdManager();

        return instance;
    }

    @Override
    public void onInit(Map<String, Object> _optional) {
        // With an index, the shared banner is cleared and that slot dropped from the map; without
        // one, each entry is cleared and the map emptied. Since all entries are one instance,
        // clearing any slot clears the banner for every slot.
        if (_optional.containsKey("index")) {
            // The option must be an Integer, or the cast throws ClassCastException.
            Integer bannerIndex = (Integer) _optional.get("index");
            bannerAd.clearBanner();
            bannerAds.remove(bannerIndex);
        } else {
            for ( Integer key : bannerAds.keySet()  ) {
                BannerAd ads = bannerAds.get(key);
                ads.clearBanner();
            }
            bannerAds.clear();
        }
    }

    @Override
    public void onAppDestroy(Context context) {

    }

    @Override
    public void loadAd(Context context, Map<String, Object> _optional, AdLoadListener listener) {
        //初始化SDK
        TTAdSdk.init(context,
                new TTAdConfig.Builder()
                        .appId(AppCore.getInstance().getConfig().getAdSettings().getAppId())
                        .useTextureView(true) //使用TextureView控件播放视频
                        .appName(AppCore.getInstance().getConfig().getAdSettings().getAppName())
                        .titleBarTheme(1)
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                        .debug(AppCore.getInstance().getConfig().isDebug())
                        .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                        .supportMultiProcess(false) //是否支持多进程
                        .needClearTaskReset()
                        .build(),
                new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        // Success and failure go to the caller; on failure only the message is
                        // passed and the code is dropped.
                        listener.onLoaded();
                    }
                    @Override
                    public void fail(int code, String msg) {
                        listener.onLoadFailed(msg);
                    }
                });
    }

    @Override
    public void onActivityPause(Activity activity) {
        // Each activity pause reported here tells the session listener it is ready.
        if (sessionListener != null)
            sessionListener.onSessionReady();
    }

    @Override
    public void setSessionListener(SessionReadyListener listener) {
        sessionListener = listener;
    }

    @Override
    public void showInterstitialAd(Activity activity, Map<String, Object> _optional, boolean _init, AdEventListener callback) {

    }

    @Override
    public void showBannerAd(final Activity activity, Map<String, Object> _optional, final FrameLayout container, final NativeAdViewListener callback, final int _widthDp, final int _heightDp) {
        // Slot 0 is used when no index is given; _optional must be non-null, since containsKey is
        // called on it.
        Integer bannerIndex = 0;
        if (_optional.containsKey("index")) {
            bannerIndex = (Integer) _optional.get("index");
        }

        // The slot's earlier banner is cleared before the new load, so the new one stays shown.
        BannerAd tBanner = bannerAds.get(bannerIndex);

        if (tBanner != null)
            tBanner.clearBanner();

        // The same BannerAd serves every slot, so this load replaces whatever banner another slot
        // held, and each slot's entry points at it.
        bannerAd.loadBanner(activity, _optional, container, callback, _widthDp, _heightDp);
        bannerAds.put(bannerIndex, bannerAd);
    }

    @Override
    public void showRewardedAd(Activity activity, Map<String, Object> _optional, boolean _init, AdEventListener callback) {
        // The rewarded entry point is served by the full-screen video ad class.
        fullScreenAd.show(activity, _optional, _init, callback);
    }

    @Override
    public void showSplashAd(Activity activity, Map<String, Object> _optional, boolean _init, final AdEventListener callback) {
        // The splash entry point is served by the rewarded video ad class.
        rewardAd.loadRewardAd(activity, _optional, _init, callback);
    }

    @Override
    public void showNativeAd(Activity activity, Map<String, Object> _optional, FrameLayout _container, NativeAdInteractionListener callback) {
        nativeAd.show(activity, _optional, _container, callback);
    }

    public TTAdManager getAdManager(){
        return TTAdSdk.getAdManager();
    }

    public void loadFullScreenAd(Activity activity, Map<String, Object> _optional) {
        // Relies on an earlier fullScreenAd.show, because loading registers lifecycle callbacks
        // through the activity field that only show sets.
        fullScreenAd.loadVideoAd(activity, _optional);
    }

}
