package com.danji.common.ads;

import static org.robolectric.Shadows.shadowOf;

import ads.sdk.core.AppCore;
import android.app.Application;
import android.os.Looper;
import appsite.AppSiteServer;
import identifier.sdk.IdentifierClient;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each test on the manifest's Application, with AppCore pointed at the app-site stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application application;
    protected AppCore core;
    protected AppSiteServer server;

    @Before
    public void startApp() throws IOException {
        application = RuntimeEnvironment.getApplication();
        core = AppCore.getInstance();
        server = new AppSiteServer();
        core.baseUrl = server.getUrl();
    }

    /** The singletons live as long as the JVM; the next test's Application makes new ones. */
    @After
    public void resetSingletons() {
        server.stop();
        AppCore.instance = null;
        app.ads.AdManager.instance = null;
        ads.manager.AdManager.instance = null;
        IdentifierClient.instance = null;
    }

    /** Runs the main looper until done holds (work from other threads included), for 5 s at most. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
