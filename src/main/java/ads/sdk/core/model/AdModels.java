/*
 * Static state shared across the library: the remote config JSON read through getInt, getString
 * and hasKey, the chosen network type, and the adapter that AppCore routes calls to. applyAdType
 * picks the adapter. applyParams then copies the first six adsparam values into the matching id
 * set of AppCore's config, so it must follow both applyAdType and the parse in AppCore.init.
 * readString also loads asset files for AppCore and the document pages.
 */
package ads.sdk.core.model;

import ads.adapter.AdAdapter;
import ads.sdk.core.AppCore;
import ads.sdk.core.model.AppConfig.AdParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 远程配置的读取，以及广告网络和广告 id 的切换。
 */
public class AdModels {
    public enum AdType {
        TT, TX
    }

    /**
     * Starts empty, so before parseConfig every getInt gives -1, getString gives null and hasKey
     * gives false.
     */
    private static JSONObject config = new JSONObject();
    private static AdType adType;
    private static AdAdapter adCore;

    /**
     * 解析服务器返回的 JSON；格式错误时抛出 IOException。
     */
    public static void parseConfig(String json) throws IOException {
        try {
            // On a parse error config keeps its previous value, because the assignment is never
            // reached.
            config = new JSONObject(json);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * 数值可以是字符串（"0"/"1"）；没有或不是数字时为 -1。
     */
    public static int getInt(String key) {
        return config.optInt(key, -1);
    }

    public static String getString(String key) {
        return config.optString(key, null);
    }

    public static boolean hasKey(String key) {
        return config.has(key);
    }

    public static void applyAdType(AdType type) {
        adType = type;
        // Any type other than TT, null included, selects the TX adapter.
        if (type == AdType.TT) {
            adCore = app.ads.AdManager.getInstance();
        } else {
            adCore = ads.manager.AdManager.getInstance();
        }
    }

    public static AdAdapter getAdCore() {
        return adCore;
    }

    /**
     * 把七个参数写入当前广告网络的 id。
     */
    public static void applyParams(AdParams params) {
        // Writes through the config object that AppCore holds, so AppCore.init must have assigned
        // it. getParam6 is not copied.
        AppConfig config = AppCore.getInstance().getConfig();
        if (adType == AdType.TT) {
            AppConfig.AdSettings tt = config.getAdSettings();
            tt.appId = params.getParam0();
            tt.bannerCodeId = params.getParam1();
            tt.fullScreenCodeId = params.getParam2();
            tt.altFullScreenCodeId = params.getParam3();
            tt.rewardCodeId = params.getParam4();
            tt.splashId = params.getParam5();
        } else {
            AppConfig.TxConfig tx = config.getTxConfig();
            tx.appId = params.getParam0();
            tx.bannerId = params.getParam1();
            tx.interstitialId = params.getParam2();
            tx.secondaryInterstitialId = params.getParam3();
            tx.rewardVideoId = params.getParam4();
            tx.splashId = params.getParam5();
        }
    }

    /**
     * 用户 id 取自应用 id，不是数字时抛出 NumberFormatException。
     */
    public static String getUserId() {
        // Example: an app id of "0042" comes back as "42", while an empty id throws.
        return String.valueOf(Long.parseLong(AppCore.getInstance().getConfig().getAppId()));
    }

    public static String readString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decoding once at the end keeps a UTF-8 character intact even when its bytes are split
        // across two 4096-byte reads. The stream is left open for the caller to close.
        return out.toString("UTF-8");
    }
}
