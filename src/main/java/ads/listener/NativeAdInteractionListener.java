/*
 * Splash callbacks; the tests expect onInteractionEnd exactly once per splash, whatever ends it.
 */
package ads.listener;

import android.view.View;

public interface NativeAdInteractionListener {
    void onViewClicked(View view);

    void onInteractionEnd();
}
