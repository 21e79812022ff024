/*
 * Result of AppCore.loadAd; AppCore updates its adLoaded flag before forwarding either call.
 */
package ads.listener;

public interface AdLoadListener {
    void onLoadFailed(String error);

    void onLoaded();
}
