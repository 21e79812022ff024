/* Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk): only the members this library calls. */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
