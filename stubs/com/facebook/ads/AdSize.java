// Plain stand-in for the Audience Network SDK: the banner size in dp, with no width of its own.
package com.facebook.ads;

public class AdSize {
    /**
     * Only this size exists here; the SDK also offers others, such as BANNER_HEIGHT_90.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    public int getWidth() {
        return -1;
    }

    public int getHeight() {
        return 50;
    }
}
