/* Stand-in for the TX ad SDK (com.qq.e): only the members this library calls. */
package com.qq.e.ads.nativ.express2;

public class VideoOption2 {
    public enum AutoPlayPolicy {
        ALWAYS;

        public int getPolicy() {
            return ordinal();
        }
    }
}
