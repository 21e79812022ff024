/*
 * Runs the launch sequence. A background thread fetches the remote configuration and applies it to
 * the AppCore singleton; the app may then reload the ad SDK, show an ad if one is ready, and check
 * permissions before opening the main activity. The worker thread reaches the UI only through the
 * Handler created in onCreate, using message codes 100 (config applied or already loaded), 101
 * (fetch failed or empty body) and 103 (ad network settings changed). Code 103 reloads ads and
 * then posts 100. Any other code shows the ad when one is ready, or goes straight to the
 * permission step. The permission step, and the end of an ad interaction, both lead to launchMain.
 */
package com.renritia.common.activity;

import ads.adapter.AdAdapter;
import ads.sdk.core.AppCore;
import ads.listener.AdLoadListener;
import ads.listener.NativeAdInteractionListener;
import ads.sdk.core.model.AdModels;
import ads.sdk.core.model.AdModels.AdType;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.danji.common.ads.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SplashActivity extends Activity {

    public String tag = "SplashActivity";
    private boolean skipOnResume = false;
    private boolean waitForResume = false;
    private boolean dismissed = false;
    private Handler handler;
    /**
     * Set in onCreate, so getAppContext returns null until a SplashActivity has been created in
     * this process.
     */
    private static Context appContext;
    private FrameLayout adContainer;
    /**
     * Read from the exitAd extra that startExitAd sets; launchMain uses it to decide whether to
     * start the main activity.
     */
    private boolean fromExitAd;

    /**
     * These static bridges let the anonymous handler and ad listeners reach the activity's private
     * members.
     */
    public static void sendMessageCode(SplashActivity activity, int code) {
        activity.sendMessage(code);
    }

    public static void showAdFromHandler(SplashActivity activity) {
        activity.showAd();
    }

    public static void startPermissionCheck(SplashActivity activity) {
        activity.checkAndRequestPermissions();
    }

    public static FrameLayout getAdContainer(SplashActivity activity) {
        return activity.adContainer;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermissions() {
        // Collects whichever of the three permissions are not yet granted, in a fixed order.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(isPermissionGranted(this, Manifest.permission.READ_PHONE_STATE))) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(isPermissionGranted(this, Manifest.permission.ACCESS_WIFI_STATE))) {
            lackedPermission.add(Manifest.permission.ACCESS_WIFI_STATE);
        }

        // The request is made only when something is missing and AppCore allows asking; otherwise
        // the flow goes straight to the main activity. Request code 1000 is matched in
        // onRequestPermissionsResult.
        if (lackedPermission.size() != 0 && AppCore.getInstance().askPermissions) {
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1000);
        } else {
            launchMain();
        }
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // checkSelfPermission is called by reflection. Below API 23, or if the reflective
                // call throws, the method falls through and returns true, so the permission counts
                // as granted.
                Method checkSelfPermission = Context.class.getMethod("checkSelfPermission", new Class[]{String.class});
                int result = (Integer) checkSelfPermission.invoke(context, permission);
                return result == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public static Context getAppContext() {
        return appContext;
    }

    // 启动画面显示期间忽略返回键
    @Override
    public void onBackPressed() {
    }

    /**
     * An empty results array yields true because the loop never runs.
     */
    private boolean allGranted(int[] grantResults) {
        boolean allGranted = true;

        for (int index = 0; index < grantResults.length; ++index) {
            int grantResult = grantResults[index];
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                allGranted = false;
                break;
            }
        }

        return allGranted;
    }

    private void sendMessage(int code) {
        Message msg = Message.obtain();
        msg.what = code;
        // Posting through the handler moves the code onto the thread that created it in onCreate,
        // so fetchRemoteConfig can call this from its worker thread.
        handler.sendMessage(msg);
    }

    public static void startSplash(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }

    /**
     * The target class name comes from AppCore, and the exitAd extra is what onCreate reads into
     * fromExitAd.
     */
    public static void startExitAd(Context context) {
        Intent intent = new Intent();
        intent.putExtra("exitAd", true);
        String exitAdClassName = AppCore.getInstance().getExitAdClassName();
        intent.setClassName(context.getPackageName(), exitAdClassName);
        context.startActivity(intent);
    }

    private void showAd() {
        AppCore.getInstance().showAd(this, null, this.adContainer, new NativeAdInteractionListener() {
            @Override
            public void onViewClicked(View view) {
                // The view passed to this callback is added into the ad container.
                SplashActivity.getAdContainer(SplashActivity.this).addView(view);
            }

            @Override
            public void onInteractionEnd() {
                // Once the ad interaction ends, the container is emptied and the flow continues to
                // the permission step.
                if (SplashActivity.getAdContainer(SplashActivity.this) != null) {
                    SplashActivity.getAdContainer(SplashActivity.this).removeAllViews();
                }
                SplashActivity.startPermissionCheck(SplashActivity.this);
            }
        });
    }

    public void fetchRemoteConfig() {
        try {
            // If the package lookup fails, the version sent in the request stays "1.0".
            String version = "1.0";
            try {
                PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                version = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String channel = AppCore.getInstance().getChannel(getApplication(), "UMENG_CHANNEL");
            // The query carries the app id, version name and channel read from the application's
            // metadata key.
            URL url = new URL(AppCore.getInstance().baseUrl + "/dfgameinfo.php?id=" + AppCore.getInstance().getConfig().getAppId() + "&version=" + version + "&channel=" + channel);
            HttpURLConnection conn = (HttpURLConnection) (url.openConnection());

            final InputStream is = conn.getInputStream();
            final InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader bufReader = new BufferedReader(isr);
            StringBuffer buffer = new StringBuffer();
            String line = null;
            // Lines are joined with no separator, so the body is handled as one string.
            while ((line = bufReader.readLine()) != null)// 直接一行一行的读
            {
                buffer.append(line);
            }
            bufReader.close();
            isr.close();
            is.close();
            String result = buffer.toString();
            // A literal "null" or an empty body posts 101 without marking the config as loaded, so
            // the next onCreate fetches again.
            if (result.equals("null") || result.equals("")) {
                sendMessage(101);
                return;
            }

            // Marking the config as loaded lets later onCreate calls in this process skip the
            // network and post 100 directly.
            AppCore.getInstance().setConfigLoaded(true);
            AdModels.parseConfig(result);

            if (AdModels.getInt("canGame") != 1) {
                // Any value of canGame other than 1 ends the process at once.
                System.exit(0);
            }
            // The later checks can override this: a key matching the channel wins over showads,
            // and versionNoads wins last. For example, showads 1 and channel 0 turn ads off, and
            // versionNoads 1 turns them off whatever came before.
            AppCore.getInstance().setShowAds(AdModels.getInt("showads") == 1); //字符串为0或1
            AppCore.getInstance().timeAds = (AdModels.getInt("timeads") == 1); //字符串为0或1
            AppCore.getInstance().showRewardAds = (AdModels.getInt("showrewardads") == 1);//字符串为0或1

            if (AdModels.hasKey(channel)) {
                AppCore.getInstance().setShowAds(AdModels.getInt(channel) == 1);
            }

            if (AdModels.hasKey("versionNoads")) {
                AppCore.getInstance().setShowAds(AdModels.getInt("versionNoads") != 1);
            }

            //全局时间控制器参数，单位为秒
            AppCore.getInstance().getConfig().setTimeSec(AdModels.getInt("timesec"));

            int adsType = AdModels.getInt("adstype");
            boolean changeAds = false;
            // adstype must be a valid AdType ordinal and adsparam must hold at least seven
            // comma-separated values; with "a,b,c,d,e,f,g", param0 becomes "a" through param6
            // becoming "g", and any eighth value is ignored.
            if (adsType >= 0 && adsType < AdType.values().length && AdModels.hasKey("adsparam")) {
                String[] params = AdModels.getString("adsparam").split(",");
                if (params.length >= 7) {
                    // The old type and the old param0 are captured before they are overwritten so
                    // the comparison below can detect a change.
                    AdType oldAdsType = AppCore.getInstance().getConfig().getAdType();
                    AppCore.getInstance().getConfig().setAdType(AdType.values()[adsType]);
                    AdModels.applyAdType(AppCore.getInstance().getConfig().getAdType());
                    AdAdapter adCore = AdModels.getAdCore();
                    String appId0 = AppCore.getInstance().getConfig().getAdParams().getParam0();
                    AppCore.getInstance().getConfig().getAdParams().setParam0(params[0]);
                    AppCore.getInstance().getConfig().getAdParams().setParam1(params[1]);
                    AppCore.getInstance().getConfig().getAdParams().setParam2(params[2]);
                    AppCore.getInstance().getConfig().getAdParams().setParam3(params[3]);
                    AppCore.getInstance().getConfig().getAdParams().setParam4(params[4]);
                    AppCore.getInstance().getConfig().getAdParams().setParam5(params[5]);
                    AppCore.getInstance().getConfig().getAdParams().setParam6(params[6]);
                    AdModels.applyParams(AppCore.getInstance().getConfig().getAdParams());
                    // The ad SDK must be reloaded (code 103) when the first parameter changed, no
                    // ad core existed, or the ad type changed.
                    if (!appId0.equals(params[0]) || adCore == null || oldAdsType != AppCore.getInstance().getConfig().getAdType()) {
                        changeAds = true;
                    }
                }
            }

            if (changeAds) {
                sendMessage(103);
                return;
            }

            sendMessage(100);
            return;
        } catch (MalformedURLException mb) {
            mb.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        sendMessage(101);
    }

    public void launchMain() {
        // When opened for an exit ad, the activity only closes and returns to the screen that
        // started it.
        if (!fromExitAd) {
            Intent intent = new Intent();
            String mainClassName = AppCore.getInstance().getMainClassName();
            intent.setClassName(this.getPackageName(), mainClassName);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        adContainer = findViewById(R.id.nimass);
        fromExitAd = getIntent().getBooleanExtra("exitAd", false);
        appContext = this.getApplicationContext();
        // The handler is created on the main thread here, so its callback runs there even for
        // messages posted by the worker thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 103) {
                    //特殊情况，需要重新加载广告sdk
                    AppCore.getInstance().loadAd(SplashActivity.this.getApplication(), new HashMap<String, String>(), new AdLoadListener() {
                        @Override
                        public void onLoadFailed(String error) {
                            //启动时页面，通过各种原因，广告没有出来了
                            SplashActivity.sendMessageCode(SplashActivity.this, 100);
                        }

                        @Override
                        public void onLoaded() {
                            SplashActivity.sendMessageCode(SplashActivity.this, 100);
                        }
                    });
                    return true;
                }
                // With no ad ready, the ad step is skipped and the flow moves straight to
                // permissions.
                if (AppCore.getInstance().isAdReady()) {
                    SplashActivity.showAdFromHandler(SplashActivity.this);
                } else {
                    SplashActivity.startPermissionCheck(SplashActivity.this);
                }
                return true;
            }
        });

        // AppCore lives for the whole process, so once the config is loaded a repeat launch skips
        // the network and posts 100 straight away.
        if (!AppCore.getInstance().isConfigLoaded()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchRemoteConfig();
                }
            }).start();
        } else {
            sendMessage(100);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (waitForResume) {
            skipOnResume = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1000, used by checkAndRequestPermissions, is handled; both branches start the
        // main activity.
        if (requestCode == 1000) {
            boolean granted = this.allGranted(grantResults);
            if (granted && grantResults.length > 0) {
                launchMain();
            } else {
                // 权限被拒绝时也进入游戏，不停留在启动画面
                launchMain();
            }
        }
    }
}
