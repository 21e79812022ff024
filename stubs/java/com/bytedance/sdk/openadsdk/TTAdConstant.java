/* Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk): only the members this library calls. */
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
