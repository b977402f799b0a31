// Stand-in for the admob SDK's interstitial: a load succeeds unless the unit id is empty; shown, it is a toast naming its unit.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class InterstitialAd {

    private final Context context;
    private String adUnitId = "";
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // Without a unit ID the SDK throws on loadAd; here the load just fails.
                loaded = !adUnitId.isEmpty();
                if (listener == null) {return;}
                if (loaded) {listener.onAdLoaded();} else {listener.onAdFailedToLoad(3);}
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {return;}
        loaded = false;
        Toast.makeText(context, "admob interstitial " + adUnitId, Toast.LENGTH_SHORT).show();
    }
}
