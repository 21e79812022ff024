/*
 * Events of one ad show; the tests expect opened, completed, reward and closed, in that order.
 */
package ads.listener;

public interface AdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(int code, String message);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();

    void onAdLeftApplication();

    void onRewardedCompleted();

    void onRewardVerify();

    void onSkiped();
}
