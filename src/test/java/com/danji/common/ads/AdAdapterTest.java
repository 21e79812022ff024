/*
 * Robolectric tests that drive both adapters, app.ads.AdManager for TT and ads.manager.AdManager
 * for TX, through a real activity and a main looper that is idled by hand. useIds switches network
 * and ids in the same order AppCore.init uses. Events records every callback as a short word in
 * seen, so assertions compare the exact order of events. A test forces one kind of ad to fail by
 * leaving that ad's id empty. Several tests change ids midway, and the ids carry over to the steps
 * that follow.
 */
package com.danji.common.ads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.listener.AdEventListener;
import ads.listener.AdLoadListener;
import ads.listener.NativeAdInteractionListener;
import ads.listener.NativeAdViewListener;
import ads.listener.SessionReadyListener;
import ads.sdk.core.model.AdModels;
import ads.sdk.core.model.AdModels.AdType;
import ads.sdk.core.model.AppConfig;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class AdAdapterTest extends AppTestBase {
    /**
     * Kept so that tests can pause and resume the activity later.
     */
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * One recorder for every callback kind; tests that need a separate trace create a new Events.
     */
    private Events events = new Events();
    /**
     * An empty map, passed wherever a call needs no extra option.
     */
    private Map<String, Object> options = new HashMap<>();

    @Before
    public void startActivity() {
        // setup() runs create, start and resume, so the activity begins in the resumed state.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    /** Gives the chosen network the ids: app, banner, interstitial, secondary, reward video, splash. */
    private void useIds(AdType type, String... ids) {
        // The type comes first, because applyParams writes into the id set of the type already
        // chosen; param6 is left as it was.
        AdModels.applyAdType(type);
        // Changes the shared AdParams in place, so these ids remain for the rest of the test.
        AppConfig.AdParams params = core.getConfig().getAdParams();
        params.setParam0(ids[0]);
        params.setParam1(ids[1]);
        params.setParam2(ids[2]);
        params.setParam3(ids[3]);
        params.setParam4(ids[4]);
        params.setParam5(ids[5]);
        AdModels.applyParams(params);
    }

    private FrameLayout container() {
        FrameLayout container = new FrameLayout(activity);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        container.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        return container;
    }

    private static void idleFor(int ms) {
        // Runs the main-thread tasks that fall due within ms; the splash tests use it to pass
        // their countdowns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void loadAdInitsTheChosenNetworkAndReadyFollowsResultAndShowads() {
        // With the starting ids the load succeeds, but readiness still needs setShowAds(true).
        core.loadAd(application, null, events);
        assertEquals(asList("loaded"), events.seen);
        assertFalse(core.isAdReady());
        core.setShowAds(true);
        assertTrue(core.isAdReady());
        // After loading, the TT adapter is expected to hold the SDK's own ad manager.
        assertSame(TTAdSdk.getAdManager(), app.ads.AdManager.getInstance().getAdManager());

        // An empty app id makes the next load fail, which clears readiness even though showAds is
        // still true.
        useIds(AdType.TT, "", "1", "2", "3", "4", "5");
        core.loadAd(application, null, events);
        assertEquals(asList("loaded", "loadFailed"), events.seen);
        assertFalse(core.isAdReady());

        // With TX and a numeric app id, initAds succeeds and turns readiness back on without any
        // listener.
        useIds(AdType.TX, "1101", "1", "2", "3", "4", "5");
        core.initAds(activity);
        assertTrue(core.isAdReady());
    }

    @Test
    public void ttBannerGoesIntoContainerOrCallbackAndOnInitClearsSlots() {
        app.ads.AdManager tt = app.ads.AdManager.getInstance();
        tt.bannerAd.destroyAd(options);
        FrameLayout container = container();
        // A container is given, so the banner view is expected inside it, with a null callback.
        tt.showBannerAd(activity, options, container, null, 400, 70);
        assertEquals(1, container.getChildCount());
        // Again in the same slot: the new banner stays.
        tt.showBannerAd(activity, options, container, null, 400, 70);
        assertEquals(1, container.getChildCount());
        // onInit with index 0 is expected to take the view out of the container and drop slot 0
        // from bannerAds.
        tt.onInit(Collections.singletonMap("index", 0));
        assertEquals(0, container.getChildCount());
        assertFalse(tt.bannerAds.containsKey(0));

        // With no container, the view goes to the listener as viewReady and is kept under slot 2.
        tt.showBannerAd(activity, Collections.singletonMap("index", 2), null, events, 400, 70);
        assertEquals(asList("viewReady"), events.seen);
        assertTrue(tt.bannerAds.containsKey(2));
        // onInit without an index is expected to clear every slot.
        tt.onInit(options);
        assertTrue(tt.bannerAds.isEmpty());

        // An empty banner id: the failed load is expected to leave the container with no child,
        // removing the view that was placed there first.
        useIds(AdType.TT, "5100001", "", "2", "3", "4", "5");
        FrameLayout failed = container();
        failed.addView(new View(activity));
        tt.showBannerAd(activity, options, failed, null, 400, 70);
        assertEquals(0, failed.getChildCount());
    }

    @Test
    public void txBannerGoesIntoContainerOrCallbackAndOnInitClearsSlots() {
        // Same checks as the TT test, except that after onInit with index 0 the whole bannerImpls
        // map is expected to be empty.
        useIds(AdType.TX, "1101", "2001", "3001", "3002", "4001", "5001");
        ads.manager.AdManager tx = ads.manager.AdManager.getInstance();
        FrameLayout container = container();
        tx.showBannerAd(activity, options, container, null, 400, 70);
        assertEquals(1, container.getChildCount());
        tx.showBannerAd(activity, options, container, null, 400, 70);
        assertEquals(1, container.getChildCount());
        tx.onInit(Collections.singletonMap("index", 0));
        assertEquals(0, container.getChildCount());
        assertTrue(tx.bannerImpls.isEmpty());

        useIds(AdType.TX, "1101", "2002", "3001", "3002", "4001", "5001");
        tx.showBannerAd(activity, Collections.singletonMap("index", 1), container(), events, 400, 70);
        // The banner id changed: the old view is closed and a new one handed over.
        assertEquals(asList("viewClosed", "viewReady"), events.seen);
        // The view handed over is the TX SDK's banner view class.
        assertTrue(events.view instanceof com.qq.e.ads.banner2.UnifiedBannerView);
        tx.onInit(options);
        assertTrue(tx.bannerImpls.isEmpty());
    }

    @Test
    public void ttFullScreenLoadsThenShowsAndCountOneUsesTheAltId() {
        app.ads.AdManager tt = app.ads.AdManager.getInstance();
        // _init true only loads and reports adLoaded. The following false call shows the ad, and
        // that show raises fullScreenShowCount from 0 to 1.
        tt.showRewardedAd(activity, options, true, events);
        assertEquals(asList("adLoaded"), events.seen);
        tt.showRewardedAd(activity, options, false, events);
        assertEquals(asList("adLoaded", "opened", "completed", "reward", "closed"), events.seen);
        assertEquals(1, core.getConfig().getFullScreenShowCount());

        // Count 1: the alternate id, here empty, is used.
        useIds(AdType.TT, "5100001", "1", "2", "", "4", "5");
        events.seen.clear();
        // Takes no listener, yet its result reaches events, so the adapter keeps the listener from
        // the earlier show call.
        tt.loadFullScreenAd(activity, options);
        assertEquals(asList("failed"), events.seen);
        // A count of 5 goes back to the non-empty id, so this load succeeds.
        core.getConfig().setFullScreenShowCount(5);
        tt.loadFullScreenAd(activity, options);
        assertEquals(asList("failed", "adLoaded"), events.seen);
    }

    @Test
    public void txInterstitialLoadsThenShowsAndCountOneUsesTheSecondaryId() {
        // The secondary id, the fourth value, is empty from the start, so only the preload made at
        // count 1 fails.
        useIds(AdType.TX, "1101", "2001", "3001", "", "4001", "5001");
        ads.manager.AdManager tx = ads.manager.AdManager.getInstance();
        tx.showRewardedAd(activity, options, true, events);
        assertEquals(asList("adLoaded"), events.seen);
        tx.showRewardedAd(activity, options, false, events);
        assertEquals(asList("adLoaded", "opened", "completed", "reward", "closed"), events.seen);
        // One show raises interstitialCount to 1, which makes the next preload pick the secondary
        // id.
        assertEquals(1, core.getConfig().getInterstitialCount());

        events.seen.clear();
        tx.preloadInterstitial(activity, options);
        assertEquals(asList("failed"), events.seen);
        core.getConfig().setInterstitialCount(2);
        tx.preloadInterstitial(activity, options);
        assertEquals(asList("failed", "adLoaded"), events.seen);
    }

    @Test
    public void rewardVideoLoadsThenShowsWithRewardOnBothNetworks() {
        // Here showSplashAd carries the reward-video flow: it loads when given true and shows when
        // given false.
        app.ads.AdManager.getInstance().showSplashAd(activity, options, true, events);
        app.ads.AdManager.getInstance().showSplashAd(activity, options, false, events);
        assertEquals(asList("adLoaded", "opened", "completed", "reward", "closed"), events.seen);
        // Nothing cached: a show call loads the video and plays it once, with no load report.
        events.seen.clear();
        app.ads.AdManager.getInstance().showSplashAd(activity, options, false, events);
        assertEquals(asList("opened", "completed", "reward", "closed"), events.seen);

        useIds(AdType.TX, "1101", "2001", "3001", "3002", "4001", "5001");
        Events tx = new Events();
        // The first show call loads the new ad before anything is shown.
        ads.manager.AdManager.getInstance().showSplashAd(activity, options, false, tx);
        ads.manager.AdManager.getInstance().showSplashAd(activity, options, false, tx);
        assertEquals(asList("adLoaded", "opened", "completed", "reward", "closed"), tx.seen);
        // Nothing loaded any more: showing reports the error.
        ads.manager.AdManager.getInstance().showSplashAd(activity, options, false, tx);
        // Index 5 is the sixth event, the first one after the five events of the successful run.
        assertEquals("failed", tx.seen.get(5));
        // Also checks that a load with no listener does not throw.
        ads.manager.AdManager.getInstance().showSplashAd(activity, options, true, null);

        // An empty reward id, the fifth value, makes the TT load report failed.
        useIds(AdType.TT, "5100001", "1", "2", "3", "", "5");
        Events empty = new Events();
        app.ads.AdManager.getInstance().showSplashAd(activity, options, true, empty);
        assertEquals(asList("failed"), empty.seen);
    }

    @Test
    public void repeatedLoadsRegisterOneLifecycleCallbackEach() {
        // Reads Application's private list of lifecycle callbacks to count what the adapters
        // register.
        List<?> callbacks = ReflectionHelpers.getField(application, "mActivityLifecycleCallbacks");
        int before = callbacks.size();
        for (int i = 0; i < 2; i++) {
            app.ads.AdManager.getInstance().showRewardedAd(activity, options, true, events);
        }
        useIds(AdType.TX, "1101", "2001", "3001", "3002", "4001", "5001");
        for (int i = 0; i < 2; i++) {
            ads.manager.AdManager.getInstance().showBannerAd(activity, options, container(), null, 400, 70);
            ads.manager.AdManager.getInstance().showRewardedAd(activity, options, true, events);
        }
        // Two TT loads, two TX banners and two TX loads are expected to add exactly three
        // callbacks between them.
        assertEquals(before + 3, callbacks.size());
    }

    @Test
    public void ttSplashEndsOnceOnCountdownSkipOrError() {
        app.ads.AdManager tt = app.ads.AdManager.getInstance();
        FrameLayout container = container();
        // With a container, the splash view goes into it. The countdown then ends the splash with
        // one end event, and a further second of idling adds nothing.
        tt.showNativeAd(activity, options, container, events);
        assertEquals(1, container.getChildCount());
        idleFor(TTSplashAd.COUNTDOWN_MS);
        assertEquals(asList("end"), events.seen);
        idleFor(1000);
        assertEquals(asList("end"), events.seen);

        Events skipped = new Events();
        // With no container, the splash view goes to onViewClicked instead. Clicking it ends the
        // splash once, and the countdown running out later does not end it again.
        tt.showNativeAd(activity, options, null, skipped);
        assertEquals(asList("viewClicked"), skipped.seen);
        skipped.view.performClick();
        idleFor(TTSplashAd.COUNTDOWN_MS + 1000);
        assertEquals(asList("viewClicked", "end"), skipped.seen);

        // With an empty splash id, the failure is expected to end the splash within 4000 ms of
        // idle time.
        useIds(AdType.TT, "5100001", "1", "2", "3", "4", "");
        Events failed = new Events();
        tt.showNativeAd(activity, options, container(), failed);
        idleFor(4000);
        assertEquals(asList("end"), failed.seen);
    }

    @Test
    public void txSplashEndsOnceOnCountdownClickOrNoAd() {
        useIds(AdType.TX, "1101", "2001", "3001", "3002", "4001", "5001");
        ads.manager.AdManager tx = ads.manager.AdManager.getInstance();
        FrameLayout container = container();
        tx.showNativeAd(activity, options, container, events);
        assertEquals(1, container.getChildCount());
        idleFor(com.qq.e.ads.splash.SplashAD.COUNTDOWN_MS);
        assertEquals(asList("end"), events.seen);

        Events clicked = new Events();
        FrameLayout second = container();
        tx.showNativeAd(activity, options, second, clicked);
        // Clicking the TX splash view and then letting the countdown run still gives only one end
        // event.
        second.getChildAt(0).performClick();
        idleFor(com.qq.e.ads.splash.SplashAD.COUNTDOWN_MS);
        assertEquals(asList("end"), clicked.seen);

        // With an empty TX splash id, the end arrives at once, with no idling needed.
        useIds(AdType.TX, "1101", "2001", "3001", "3002", "4001", "");
        Events failed = new Events();
        tx.showNativeAd(activity, options, container(), failed);
        assertEquals(asList("end"), failed.seen);
    }

    @Test
    public void everyPauseReachesTheCurrentAdaptersSessionListener() {
        app.ads.AdManager.getInstance().setSessionListener(events);
        // Pause, resume, pause: the two pauses give two session events.
        controller.pause().resume().pause();
        assertEquals(asList("session", "session"), events.seen);

        useIds(AdType.TX, "1101", "2001", "3001", "3002", "4001", "5001");
        Events tx = new Events();
        ads.manager.AdManager.getInstance().setSessionListener(tx);
        // After the switch to TX, only the TX listener hears the next pause, and the TT count
        // stays at 2.
        controller.resume().pause();
        assertEquals(asList("session"), tx.seen);
        assertEquals(2, events.seen.size());
    }

    @Test
    public void showAdsShowsTheFullScreenAdOnlyWhenReady() {
        // Nothing is loaded or enabled yet, so nothing is shown and the count stays at 0.
        core.showAds(activity);
        assertEquals(0, core.getConfig().getFullScreenShowCount());
        core.initAds(activity);
        core.setShowAds(true);
        core.showAds(activity);
        assertEquals(1, core.getConfig().getFullScreenShowCount());
    }

    /**
     * Records each callback as one word, in order; view keeps the last view passed to onViewReady
     * or onViewClicked.
     */
    static class Events implements AdLoadListener, AdEventListener, NativeAdViewListener, NativeAdInteractionListener, SessionReadyListener {
        final List<String> seen = new ArrayList<>();
        View view;

        public void onLoadFailed(String error) { seen.add("loadFailed"); }
        public void onLoaded() { seen.add("loaded"); }
        public void onAdLoaded() { seen.add("adLoaded"); }
        public void onAdFailedToLoad(int code, String message) { seen.add("failed"); }
        public void onAdOpened() { seen.add("opened"); }
        public void onAdClicked() { seen.add("clicked"); }
        public void onAdClosed() { seen.add("closed"); }
        public void onAdLeftApplication() { seen.add("left"); }
        public void onRewardedCompleted() { seen.add("completed"); }
        public void onRewardVerify() { seen.add("reward"); }
        public void onSkiped() { seen.add("skipped"); }
        public void onViewReady(View v) { view = v; seen.add("viewReady"); }
        public void onViewClosed() { seen.add("viewClosed"); }
        public void onViewClicked(View v) { view = v; seen.add("viewClicked"); }
        public void onInteractionEnd() { seen.add("end"); }
        public void onSessionReady() { seen.add("session"); }
    }
}
