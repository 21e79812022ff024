package com.danji.common.ads;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.renritia.common.activity.SplashActivity;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as a player would: the launcher SplashActivity, under the manifest's Application,
 * against the app-site stand-in. Run with: mvn -B -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        String appId = core.getConfig().getAppId();
        // The JSON is keyed by the app id that core reports, so the app's config request for that
        // id finds it.
        server.putConfig(appId, "{\"canGame\":\"1\",\"showads\":\"1\",\"timesec\":\"30\",\"adstype\":\"0\","
                + "\"adsparam\":\"5100002,945100001,945100002,945100003,945100004,887100005,0\"}");
        System.out.println("app-site stand-in: " + server.getUrl() + ", app id " + appId);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        FrameLayout container = splash.findViewById(R.id.nimass);
        // Either condition ends the wait, since the splash may finish without ever adding an ad
        // view.
        idleUntil(() -> container.getChildCount() > 0 || splash.isFinishing());
        System.out.println("config fetched: " + server.requests);
        System.out.println("ads ready: " + core.isAdReady() + ", TT app id " + core.getConfig().getAdSettings().getAppId());
        System.out.println("splash ad shown: " + (container.getChildCount() > 0));
        // Idling by the stub's countdown lets its posted time-over runnable run, and the next line
        // shows whether that emptied the container and finished the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TTSplashAd.COUNTDOWN_MS));
        System.out.println("splash ad ended: " + (container.getChildCount() == 0) + ", splash finished: " + splash.isFinishing());
        // This gives null when the splash started no activity, hence the "none" branch.
        Intent main = shadowOf(splash).getNextStartedActivity();
        System.out.println("main class started: " + (main == null ? "none" : main.getComponent().getClassName()));
    }
}
