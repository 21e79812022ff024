/*
 * Singleton hub that the Application starts. init parses the settings asset into an AppConfig,
 * lets AdModels pick the adapter and copy the ad ids into it, and tracks the resumed activity.
 * Every ad call goes through AdModels.getAdCore(), so init must run before any of them. Two flags
 * gate showing: showAds, set from outside, and adLoaded, set by the loadAd callbacks; isAdReady
 * needs both. String parameter maps are copied into Object maps by options before they reach an
 * adapter.
 */
package ads.sdk.core;

import ads.listener.AdLoadListener;
import ads.listener.NativeAdInteractionListener;
import ads.listener.NativeAdViewListener;
import ads.sdk.core.model.AdModels;
import ads.sdk.core.model.AppConfig;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.renritia.common.activity.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import app.AdRules;

/**
 * 库的入口：保存配置和开关，把广告调用交给当前的广告网络适配器。
 */
public class AppCore {
    public static AppCore instance;
    public String baseUrl = "http://www.app-site.example";
    public boolean askPermissions = false;
    public boolean timeAds = false;
    public boolean showRewardAds = false;
    /**
     * Null until init parses the settings asset; getConfig, getMainClassName and
     * AdModels.applyParams all depend on it being set.
     */
    private AppConfig config;
    /**
     * Changed only through setConfigLoaded; AppCore itself never reads it.
     */
    private boolean configLoaded = false;
    /**
     * Off until setShowAds(true); combined with adLoaded, it decides isAdReady.
     */
    private boolean showAds = false;
    /**
     * Reflects the latest loadAd result. A later failure clears it even after an earlier success,
     * as the first test shows: the sequence loaded, then loadFailed, turns isAdReady false.
     */
    private boolean adLoaded = false;
    private boolean exitDialogShowing = false;
    /**
     * The parameters that initAds and showAds pass on. setAdParams replaces this reference rather
     * than copying the map, and a null map still works because options turns it into an empty one.
     */
    private Map<String, String> adParams = new HashMap<>();
    /**
     * The last resumed activity, set by the lifecycle callback. It is null until the first
     * onActivityResumed and is not cleared when that activity is destroyed.
     */
    private Activity activity;

    public static AppCore getInstance() {
        if (instance == null) {
            instance = new AppCore();
        }
        return instance;
    }

    /**
     * 由 Application 调用：读取设置文件，选择广告网络，跟踪当前页面；已同意隐私政策时加载广告 SDK。
     */
    public void init(Application app) {
        // A missing or malformed settings asset is fatal. The exception is rethrown with the asset
        // name as its message, so the app stops inside Application.onCreate.
        try {
            InputStream is = app.getAssets().open(AdRules.SETTINGS_ASSET);
            config = new AppConfig(new JSONObject(AdModels.readString(is)));
            is.close();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(AdRules.SETTINGS_ASSET, e);
        }
        // applyAdType must come first, because applyParams writes into the TT or TX id set
        // according to the type just chosen. Both steps also need config to be assigned already.
        AdModels.applyAdType(config.getAdType());
        AdModels.applyParams(config.getAdParams());
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Kept so that getActivity can hand out the foreground activity.
                AppCore.this.activity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Goes to whichever adapter is current at pause time, so switching networks with
                // applyAdType redirects later pauses; the last test expects the old adapter's
                // listener to stop hearing them.
                AdModels.getAdCore().onActivityPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Ads load at startup only when the stored userAgreementResult flag is true; with no
        // stored value the default false skips this. The listener is null, so only adLoaded
        // records the outcome.
        if (app.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE).getBoolean("userAgreementResult", false)) {
            loadAd(app, null, null);
        }
    }

    public AppConfig getConfig() {
        return config;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Needs init first, because config is null before that and this call would throw
     * NullPointerException.
     */
    public String getMainClassName() {
        return config.getMainClassName();
    }

    public String getExitAdClassName() {
        // Fixed to the SplashActivity class, whatever the settings say.
        return SplashActivity.class.getName();
    }

    /**
     * Reads a meta-data value from this app's manifest. An absent key gives null from
     * Bundle.getString, and NameNotFoundException also yields null.
     */
    public String getChannel(Context context, String key) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    public void setConfigLoaded(boolean configLoaded) {
        this.configLoaded = configLoaded;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public void setExitDialogShowing(boolean exitDialogShowing) {
        this.exitDialogShowing = exitDialogShowing;
    }

    public void setAdParams(Map<String, String> adParams) {
        this.adParams = adParams;
    }

    /**
     * 广告开关打开并且当前广告网络已加载成功。
     */
    public boolean isAdReady() {
        // Example: after a successful load with showAds still false, this returns false;
        // setShowAds(true) then makes it true, as the first test checks.
        return showAds && adLoaded;
    }

    /**
     * Wraps the caller's listener so that adLoaded is updated first and the listener, if any, is
     * told afterwards. Both a null listener (as init and initAds pass) and null params (which
     * become an empty map) are allowed.
     */
    public void loadAd(Context context, Map<String, String> params, final AdLoadListener listener) {
        AdModels.getAdCore().loadAd(context, options(params), new AdLoadListener() {
            @Override
            public void onLoadFailed(String error) {
                adLoaded = false;
                if (listener != null) {
                    listener.onLoadFailed(error);
                }
            }

            @Override
            public void onLoaded() {
                adLoaded = true;
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }

    public void initAds(Activity activity) {
        // Loads with the stored adParams through the activity's Application rather than the
        // activity itself. No listener is passed, so only adLoaded shows the result.
        loadAd(activity.getApplication(), adParams, null);
    }

    /**
     * 广告就绪时展示全屏/插屏广告。
     */
    public void showAds(Activity activity) {
        // Does nothing when not ready. Otherwise it passes _init false and no listener; the test
        // expects fullScreenShowCount to rise from 0 to 1 only after initAds has loaded and
        // setShowAds(true) is set.
        if (isAdReady()) {
            AdModels.getAdCore().showRewardedAd(activity, options(adParams), false, null);
        }
    }

    /**
     * 开屏广告。
     */
    public void showAd(Activity activity, Map<String, String> params, FrameLayout container, NativeAdInteractionListener listener) {
        // Goes to the adapter's showNativeAd with no readiness check, unlike showAds.
        AdModels.getAdCore().showNativeAd(activity, options(params), container, listener);
    }

    /**
     * 横幅广告。
     */
    public void loadNativeAd(Activity activity, Map<String, String> params, FrameLayout container, NativeAdViewListener listener, int widthDp, int heightDp) {
        // Goes to showBannerAd, also with no readiness check; widthDp and heightDp are passed on
        // unchanged.
        AdModels.getAdCore().showBannerAd(activity, options(params), container, listener, widthDp, heightDp);
    }

    /**
     * Builds a fresh HashMap on each call, so an adapter can change its map without touching the
     * caller's map or the stored adParams; null gives an empty map.
     */
    private static Map<String, Object> options(Map<String, String> params) {
        Map<String, Object> options = new HashMap<>();
        if (params != null) {
            options.putAll(params);
        }
        return options;
    }
}
