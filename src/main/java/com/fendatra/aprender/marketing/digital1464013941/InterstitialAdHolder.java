/*
 * Wraps one admob interstitial and its load state. load replaces any previous ad and starts a
 * request. The listener shows the ad as soon as it loads if show was passed or showOnLoad was set
 * in the meantime, unless autoShow was cleared. loadFinished reports that the request ended either
 * way, and destroy detaches the listener so a replaced ad's late callback changes nothing.
 */
package com.fendatra.aprender.marketing.digital1464013941;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

// One admob interstitial: loads it and shows it when its load ends, if that was asked for
public class InterstitialAdHolder {

    public InterstitialAd interstitialAd;
    public boolean loadFinished = false;
    /**
     * Set after load to have the ad shown once it arrives; cleared by that show, so it triggers
     * one show only.
     */
    public boolean showOnLoad = false;
    /**
     * Reset to true by every load, so a veto lasts only for the current request.
     */
    public boolean autoShow = true;

    public void load(Context context, String adUnitId, boolean testMode, final boolean show) {
        destroy(); // a load still pending for the ad it replaces must not end this one
        loadFinished = false;
        autoShow = true;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loadFinished = true;
                if ((show || showOnLoad) && autoShow) {
                    showOnLoad = false;
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load also counts as finished and never shows, so anything polling
                // loadFinished stops waiting.
                loadFinished = true;
            }
        });
        AdRequest.Builder request = new AdRequest.Builder();
        if (testMode) {request.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);}
        interstitialAd.loadAd(request.build());
    }

    public void destroy() {
        if (interstitialAd != null) {interstitialAd.setAdListener(null);}
        interstitialAd = null;
    }
}
