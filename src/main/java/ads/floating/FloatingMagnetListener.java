/*
 * Two callbacks, each handed the FloatingMagnetView that fired it: released and clicked.
 */
package ads.floating;

import com.renritia.common.floating.FloatingMagnetView;

public interface FloatingMagnetListener {
    void onMagnetReleased(FloatingMagnetView magnetView);

    void onMagnetClicked(FloatingMagnetView magnetView);
}
