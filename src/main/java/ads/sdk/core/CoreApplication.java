/*
 * Hands the process's Application to the AppCore singleton at startup, before Android creates any
 * activity, service or receiver.
 */
package ads.sdk.core;

import android.app.Application;

/**
 * 清单中的 Application：启动 AppCore。
 */
public class CoreApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppCore.getInstance().init(this);
    }
}
