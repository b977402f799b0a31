// Stand-in for the MoPub SDK's interstitial.
// A load succeeds unless the unit id is empty; shown, it is a toast naming its unit, then the listener hears shown and dismissed.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity activity;
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean ready = false;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    /**
     * The SDK sends keywords for targeting; here they are ignored.
     */
    public void setKeywords(String keywords) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = false;
        handler.post(new Runnable() {
            public void run() {
                ready = !adUnitId.isEmpty();
                if (listener == null) {return;}
                if (ready) {listener.onInterstitialLoaded(MoPubInterstitial.this);} else {listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);}
            }
        });
    }

    public void forceRefresh() {
        load();
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {return;}
        ready = false;
        Toast.makeText(activity, "mopub interstitial " + adUnitId, Toast.LENGTH_SHORT).show();
        handler.post(new Runnable() {
            public void run() {
                if (listener == null) {return;}
                // Dismissed follows shown at once, unlike the SDK, which waits for the user to
                // close the ad.
                listener.onInterstitialShown(MoPubInterstitial.this);
                listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
