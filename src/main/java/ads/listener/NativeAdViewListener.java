/*
 * Banner callbacks; the tests expect onViewClosed before onViewReady when a view is replaced.
 */
package ads.listener;

import android.view.View;

public interface NativeAdViewListener {
    void onViewReady(View view);

    void onViewClosed();
}
