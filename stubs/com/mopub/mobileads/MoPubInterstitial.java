// Stand-in for the MoPub SDK's interstitial (shrunk names: a sets keywords, e loads, f loads again, g is ready, i shows, n destroys).
// A load succeeds unless the unit id is empty; shown, it is a toast naming its unit, then the listener hears shown and dismissed.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void d(MoPubInterstitial interstitial);

        void a(MoPubInterstitial interstitial);

        void b(MoPubInterstitial interstitial);

        void c(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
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

    public void a(String keywords) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void e() {
        ready = false;
        handler.post(new Runnable() {
            public void run() {
                ready = !adUnitId.isEmpty();
                if (listener == null) {return;}
                if (ready) {listener.d(MoPubInterstitial.this);} else {listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);}
            }
        });
    }

    public void f() {
        e();
    }

    public boolean g() {
        return ready;
    }

    public void i() {
        if (!ready) {return;}
        ready = false;
        Toast.makeText(activity, "mopub interstitial " + adUnitId, Toast.LENGTH_SHORT).show();
        handler.post(new Runnable() {
            public void run() {
                if (listener == null) {return;}
                listener.a(MoPubInterstitial.this);
                listener.c(MoPubInterstitial.this);
            }
        });
    }

    public void n() {
        listener = null;
        ready = false;
    }
}
