// Stand-in for the StartApp SDK's interstitial: made while the activity is constructed, it touches nothing then; shown, it is a toast.
package com.startapp.android.publish;

import android.content.Context;
import android.widget.Toast;

public class StartAppAd {

    private static String appId = "";

    private final Context context;
    private boolean loaded = false;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public static void init(Context context, String developerId, String applicationId) {
        appId = applicationId;
    }

    public void loadAd() {
        // Loads at once with no request; the StartApp SDK fetches the ad asynchronously.
        loaded = !appId.isEmpty();
    }

    public void showAd() {
        if (!loaded) {return;}
        loaded = false;
        Toast.makeText(context, "startapp interstitial " + appId, Toast.LENGTH_SHORT).show();
    }

    public void onResume() {
    }
}
