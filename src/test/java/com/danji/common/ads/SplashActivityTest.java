/*
 * Runs SplashActivity against configs stored on the test server and checks the path from config
 * fetch to ad loading, splash display and the start of the game's main activity. serve stores a
 * JSON config under the app id. launch builds the activity and polls until an ad view appears, the
 * activity finishes or a permission is requested. endSplash advances the main looper by the splash
 * countdown. Config flags arrive as strings, the adsparam list picks the ad network and its ids,
 * and tests that launch a second splash first clear the loaded flag so the config is fetched
 * again.
 */
package com.danji.common.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.sdk.core.model.AdModels;
import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.renritia.common.activity.SplashActivity;
import java.time.Duration;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestBase {
    /**
     * Seven comma-separated values; the first one becomes the ad SDK's app id.
     */
    private static final String TT_PARAMS = "5100002,945100001,945100002,945100003,945100004,887100005,0";

    private void serve(String json) {
        server.putConfig(core.getConfig().getAppId(), json);
    }

    /**
     * Any of the three conditions ends the wait, so a launch that shows no ad still returns as
     * soon as it finishes or asks for permissions, within the 5 s limit.
     */
    private SplashActivity launch(Intent intent) throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        FrameLayout container = splash.findViewById(R.id.nimass);
        idleUntil(() -> container.getChildCount() > 0 || splash.isFinishing()
                || shadowOf(splash).getLastRequestedPermission() != null);
        return splash;
    }

    private static int adViews(SplashActivity splash) {
        return ((FrameLayout) splash.findViewById(R.id.nimass)).getChildCount();
    }

    /**
     * Pops the next started activity, so each call consumes one intent.
     */
    private static String started(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Advancing the looper by the countdown is what ends the splash ad.
     */
    private static void endSplash() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TTSplashAd.COUNTDOWN_MS));
    }

    @Test
    public void launchFetchesConfigShowsSplashThenStartsMainClass() throws Exception {
        serve("{\"canGame\":\"1\",\"showads\":\"1\",\"adstype\":\"0\",\"adsparam\":\"" + TT_PARAMS + "\"}");
        SplashActivity splash = launch(new Intent());

        // The first request carries app id 10001, version 1.0 and the channel name.
        Map<String, String> request = server.requests.get(0);
        assertEquals("10001", request.get("id"));
        assertEquals("1.0", request.get("version"));
        assertEquals("danji", request.get("channel"));
        // The app id changed, so the SDK was loaded again before the splash.
        assertEquals("5100002", core.getConfig().getAdSettings().getAppId());
        assertEquals(1, adViews(splash));
        assertNull(started(splash));
        assertSame(application, SplashActivity.getAppContext());

        endSplash();
        assertEquals(0, adViews(splash));
        assertEquals("com.danji.game.MainActivity", started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void exitAdShowsSplashAndFinishesWithoutMainClass() throws Exception {
        serve("{\"canGame\":\"1\",\"showads\":\"1\",\"adstype\":\"0\",\"adsparam\":\"" + TT_PARAMS + "\"}");
        SplashActivity first = launch(new Intent());
        endSplash();
        // Consumes the main-activity intent so that the next intent read is the exit launch.
        started(first);

        SplashActivity.startExitAd(first);
        Intent exit = shadowOf(first).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("exitAd", false));

        SplashActivity exitAd = launch(exit);
        assertEquals(1, adViews(exitAd));
        endSplash();
        assertTrue(exitAd.isFinishing());
        assertNull(started(exitAd));
        // The exit launch reuses the loaded config and sends no second request.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void flagsComeAsStringsAndChannelAndVersionOverrideShowads() throws Exception {
        core.loadAd(application, null, null);
        // Flags are the strings "1" and "0"; timeads and showrewardads set the matching core
        // fields.
        serve("{\"canGame\":\"1\",\"showads\":\"1\",\"timeads\":\"1\",\"showrewardads\":\"1\"}");
        SplashActivity splash = launch(new Intent());
        assertTrue(core.isAdReady());
        assertTrue(core.timeAds);
        assertTrue(core.showRewardAds);

        // The channel key danji at "0" turns ads off even with showads at "1"; calling
        // fetchRemoteConfig on the same activity applies each new config.
        serve("{\"canGame\":\"1\",\"showads\":\"1\",\"timeads\":\"0\",\"danji\":\"0\"}");
        splash.fetchRemoteConfig();
        assertFalse(core.isAdReady());
        assertFalse(core.timeAds);

        // With danji at "1", ads are on even though showads is "0".
        serve("{\"canGame\":\"1\",\"showads\":\"0\",\"danji\":\"1\"}");
        splash.fetchRemoteConfig();
        assertTrue(core.isAdReady());

        // versionNoads at "1" turns ads off.
        serve("{\"canGame\":\"1\",\"showads\":\"1\",\"versionNoads\":\"1\"}");
        splash.fetchRemoteConfig();
        assertFalse(core.isAdReady());
    }

    @Test
    public void adsTypeAndParamsSwitchTheNetworkOnlyWithSevenValues() throws Exception {
        // Six values do not switch the network, so no splash is shown and the main activity
        // starts.
        serve("{\"canGame\":\"1\",\"showads\":\"1\",\"adstype\":\"1\",\"adsparam\":\"1101,2001,3001,3002,4001,5001\"}");
        SplashActivity splash = launch(new Intent());
        assertTrue(AdModels.getAdCore() instanceof app.ads.AdManager);
        assertEquals(0, adViews(splash));
        assertEquals("com.danji.game.MainActivity", started(splash));

        // Cleared so that the next launch fetches the config again.
        core.setConfigLoaded(false);
        // With a seventh value the TX manager takes over: the first value is its app id, the
        // fourth its secondary interstitial and the sixth its splash id.
        serve("{\"canGame\":\"1\",\"showads\":\"1\",\"adstype\":\"1\",\"adsparam\":\"1101,2001,3001,3002,4001,5001,0\"}");
        SplashActivity switched = launch(new Intent());
        assertTrue(AdModels.getAdCore() instanceof ads.manager.AdManager);
        assertEquals("1101", core.getConfig().getTxConfig().getAppId());
        assertEquals("3002", core.getConfig().getTxConfig().getSecondaryInterstitialId());
        assertEquals("5001", core.getConfig().getTxConfig().getSplashId());
        // Loaded again for the new network, the TX splash is shown.
        assertEquals(1, adViews(switched));
    }

    /**
     * Three failures in turn (no stored config, an empty body and a stopped server) each still
     * reach the main activity, and the last one leaves the config unloaded.
     */
    @Test
    public void failedOrEmptyFetchStillStartsMainClass() throws Exception {
        // No config stored for the id: the server answers "null".
        assertEquals("com.danji.game.MainActivity", started(launch(new Intent())));
        serve("");
        assertEquals("com.danji.game.MainActivity", started(launch(new Intent())));
        server.stop();
        assertEquals("com.danji.game.MainActivity", started(launch(new Intent())));
        assertFalse(core.isConfigLoaded());
    }

    @Test
    public void noSplashWhenAdsAreOffOrTheSdkFailsToLoad() throws Exception {
        // showads at "0" skips the splash.
        serve("{\"canGame\":\"1\",\"showads\":\"0\",\"adstype\":\"0\",\"adsparam\":\"" + TT_PARAMS + "\"}");
        SplashActivity adsOff = launch(new Intent());
        assertEquals(0, adViews(adsOff));
        assertEquals("com.danji.game.MainActivity", started(adsOff));

        core.setConfigLoaded(false);
        // An empty first value leaves the SDK with no app id, so it does not load and ads stay
        // off.
        serve("{\"canGame\":\"1\",\"showads\":\"1\",\"adstype\":\"0\",\"adsparam\":\",945100001,945100002,945100003,945100004,887100005,0\"}");
        SplashActivity notLoaded = launch(new Intent());
        assertFalse(core.isAdReady());
        assertEquals(0, adViews(notLoaded));
        assertEquals("com.danji.game.MainActivity", started(notLoaded));
    }

    @Test
    public void missingPermissionsAreAskedForBeforeTheMainClass() throws Exception {
        // With askPermissions set, the splash requests permissions before moving on, with
        // READ_PHONE_STATE asked first.
        core.askPermissions = true;
        SplashActivity splash = launch(new Intent());
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        shadowOf(splash).getNextStartedActivity(); // the request itself
        // No activity starts while the request is pending.
        assertNull(started(splash));

        // A denied permission does not keep the player on the splash.
        splash.onRequestPermissionsResult(1000, asked, new int[]{0, -1, 0});
        assertEquals("com.danji.game.MainActivity", started(splash));
        // An all-granted result for the same request code 1000 also starts the main activity.
        splash.onRequestPermissionsResult(1000, asked, new int[]{0, 0, 0});
        assertEquals("com.danji.game.MainActivity", started(splash));
    }
}
