/*
 * Holds the settings asset's values (app id, names, main class, network type and raw ad params),
 * the two per-network id sets and the show counters. AdModels.applyParams copies the raw AdParams
 * into AdSettings or TxConfig, and the adapters then read the ids through the getters. The
 * counters start at 0 and change only through their setters here; the tests expect one full-screen
 * or interstitial show to raise them to 1.
 */
package ads.sdk.core.model;

import ads.sdk.core.model.AdModels.AdType;

import org.json.JSONObject;

/**
 * 应用配置：启动值来自 assets 中的设置文件，之后由远程配置修改。
 */
public class AppConfig {
    private String appId;
    private AppInfo appInfo;
    private boolean debug;
    private String mainClassName;
    private AdType adType;
    private AdParams adParams;
    /**
     * Both id sets always exist, each holding empty-string ids until applyParams fills the one for
     * the chosen network; the other keeps its empty values.
     */
    private AdSettings adSettings = new AdSettings();
    private TxConfig txConfig = new TxConfig();
    /**
     * Written only through setTimeSec.
     */
    private int timeSec;
    /**
     * The tests expect a full-screen load to use the alternate id when this is 1, and the main id
     * again when it is 5.
     */
    private int fullScreenShowCount;
    /**
     * The tests expect an interstitial preload to use the secondary id when this is 1, and the
     * main id again when it is 2.
     */
    private int interstitialCount;

    public AppConfig(JSONObject settings) {
        // optString gives "" for a missing key, so appId, the AppInfo strings and mainClassName
        // are never null.
        appId = settings.optString("appid");
        appInfo = new AppInfo(settings.optString("appname"), settings.optString("company"), settings.optString("mail"));
        // The TT id set gets its app name here and nowhere else.
        adSettings.appName = appInfo.getAppName();
        // A missing or non-boolean debug value gives false.
        debug = settings.optBoolean("debug");
        mainClassName = settings.optString("mainclass");
        // adstype indexes the enum: 0 or a missing value gives TT, 1 gives TX, and any other
        // number throws ArrayIndexOutOfBoundsException.
        adType = AdType.values()[settings.optInt("adstype")];
        // The -1 limit keeps trailing empty fields, so "a,b,,,,," splits into seven items, the
        // last five of them empty. A missing adsparam gives a single empty item, and then any
        // getter past getParam0 throws.
        adParams = new AdParams(settings.optString("adsparam").split(",", -1));
    }

    public String getAppId() {
        return appId;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getMainClassName() {
        return mainClassName;
    }

    public AdType getAdType() {
        return adType;
    }

    /**
     * Changes only this stored value; AdModels keeps its adapter until applyAdType is called
     * again.
     */
    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public AdParams getAdParams() {
        return adParams;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public TxConfig getTxConfig() {
        return txConfig;
    }

    public void setTimeSec(int timeSec) {
        this.timeSec = timeSec;
    }

    public int getFullScreenShowCount() {
        return fullScreenShowCount;
    }

    public void setFullScreenShowCount(int fullScreenShowCount) {
        this.fullScreenShowCount = fullScreenShowCount;
    }

    public int getInterstitialCount() {
        return interstitialCount;
    }

    public void setInterstitialCount(int interstitialCount) {
        this.interstitialCount = interstitialCount;
    }

    public static class AppInfo {
        private String appName;
        private String company;
        private String mail;

        AppInfo(String appName, String company, String mail) {
            this.appName = appName;
            this.company = company;
            this.mail = mail;
        }

        public String getAppName() {
            return appName;
        }

        public String getCompany() {
            return company;
        }

        public String getMail() {
            return mail;
        }
    }

    /**
     * 服务器 adsparam 的七个值：0 应用 id，1 横幅，2 插屏/全屏，3 备用插屏/全屏，4 激励视频，5 开屏，6 备用。
     */
    public static class AdParams {
        /**
         * The split array itself, written in place by the setters. There is no length check, so an
         * index beyond its size throws ArrayIndexOutOfBoundsException.
         */
        private String[] params;

        AdParams(String[] params) {
            this.params = params;
        }

        public String getParam0() {
            return params[0];
        }

        /**
         * The setters change only this array; the id sets pick up a new value only when
         * AdModels.applyParams runs again, as useIds in the tests does.
         */
        public void setParam0(String param) {
            params[0] = param;
        }

        public String getParam1() {
            return params[1];
        }

        public void setParam1(String param) {
            params[1] = param;
        }

        public String getParam2() {
            return params[2];
        }

        public void setParam2(String param) {
            params[2] = param;
        }

        public String getParam3() {
            return params[3];
        }

        public void setParam3(String param) {
            params[3] = param;
        }

        public String getParam4() {
            return params[4];
        }

        public void setParam4(String param) {
            params[4] = param;
        }

        public String getParam5() {
            return params[5];
        }

        public void setParam5(String param) {
            params[5] = param;
        }

        public String getParam6() {
            return params[6];
        }

        public void setParam6(String param) {
            params[6] = param;
        }
    }

    /**
     * TT 广告的 id。
     */
    public static class AdSettings {
        /**
         * Package-private so that AdModels.applyParams can write them directly. The ids start as
         * "", while appName starts as null until the AppConfig constructor sets it.
         */
        String appId = "";
        String appName;
        String bannerCodeId = "";
        String fullScreenCodeId = "";
        String altFullScreenCodeId = "";
        String rewardCodeId = "";
        String splashId = "";

        public String getAppId() {
            return appId;
        }

        public String getAppName() {
            return appName;
        }

        public String getBannerCodeId() {
            return bannerCodeId;
        }

        public String getFullScreenCodeId() {
            return fullScreenCodeId;
        }

        public String getAltFullScreenCodeId() {
            return altFullScreenCodeId;
        }

        public String getRewardCodeId() {
            return rewardCodeId;
        }

        public String getSplashId() {
            return splashId;
        }
    }

    /**
     * TX 广告的 id。
     */
    public static class TxConfig {
        /**
         * Filled by applyParams when TX is chosen; otherwise the fields keep their empty strings.
         */
        String appId = "";
        String bannerId = "";
        String interstitialId = "";
        String secondaryInterstitialId = "";
        String rewardVideoId = "";
        String splashId = "";

        public String getAppId() {
            return appId;
        }

        public String getBannerId() {
            return bannerId;
        }

        public String getInterstitialId() {
            return interstitialId;
        }

        public String getSecondaryInterstitialId() {
            return secondaryInterstitialId;
        }

        public String getRewardVideoId() {
            return rewardVideoId;
        }

        public String getSplashId() {
            return splashId;
        }
    }
}
