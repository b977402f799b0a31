// Stand-in for the admob SDK's ad sizes: the one size the app asks for.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * Only a height is kept, unlike the admob AdSize, whose BANNER is 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
