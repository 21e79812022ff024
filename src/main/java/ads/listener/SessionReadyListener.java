/*
 * Adapters call this on activity pauses, and the tests check it once per pause.
 */
package ads.listener;

public interface SessionReadyListener {
    void onSessionReady();
}
