/*
 * Holds the ad unit ids for each network, the network chosen for each ad slot and the minimum gap
 * between ads. load fills every field from string resources. setNetworkId then overwrites single
 * ids, and pickNetwork chooses one name from a comma separated list. All fields are public and
 * mutable, so readers see the last value set by any of these calls.
 */
package com.fendatra.aprender.marketing.digital1464013941;

import android.content.Context;

// The ad configuration: unit ids, networks and the interval between ads, read from the string resources
public class AdConfig {

    /**
     * Empty until load is called.
     */
    public String admobBannerId = "";
    public String admobInterstitialId = "";
    public String admobExitId = "";
    public String mopubBannerId = "";
    public String mopubInterstitialId = "";
    public String mopubExitId = "";
    public String startAppDeveloperId = "";
    public String startAppAppId = "";

    /**
     * Names of the networks serving the exit ad, the content ad, the banner and the launch ad.
     */
    public String exitAdNetwork = "";
    public String closeContentNetwork = "";
    public String defaultBannerNetwork = "";
    public String launchNetwork = "";

    // Milliseconds during which no other ad shows after one (0 for none)
    public int adInterval = 0;

    public void load(Context context) {
        admobBannerId = context.getString(R.string.adsAdmobBannerId);
        admobInterstitialId = context.getString(R.string.adsAdmobInterstitialId);
        admobExitId = context.getString(R.string.adsAdmobExitId);
        mopubBannerId = context.getString(R.string.adsMopubBannerId);
        mopubInterstitialId = context.getString(R.string.adsMopubInterstitialId);
        mopubExitId = context.getString(R.string.adsMopubExitId);
        startAppDeveloperId = context.getString(R.string.adsStartAppDeveloperId);
        startAppAppId = context.getString(R.string.adsStartAppAppId);
        exitAdNetwork = context.getString(R.string.adsExitNetwork);
        closeContentNetwork = context.getString(R.string.adsCloseContentNetwork);
        defaultBannerNetwork = context.getString(R.string.adsDefaultBannerNetwork);
        launchNetwork = context.getString(R.string.adsLaunchNetwork);
        // The resource holds seconds, so a value of 30 becomes 30000 ms. A non-numeric string
        // makes parseInt throw NumberFormatException; since this is the last step, every other
        // field is already set and only adInterval keeps its old value.
        adInterval = Integer.parseInt(context.getString(R.string.adsIntervalSeconds)) * 1000;
    }

    // The trimmed entry at the 1-based position of a comma separated list, or current when there is none
    public String pickNetwork(String networks, int position, String current) {
        // For "mopub , admob" at position 2, the split gives "mopub " and " admob", and trim
        // returns "admob". Position 0, a negative position or 3 returns current unchanged.
        String[] names = networks.split(",");
        if ((position < 1) || (position > names.length)) {return current;}
        return names[position - 1].trim();
    }

    // Position 1 banner, 2 interstitial, 3 exit (startapp: 1 developer id, 2 app id)
    public void setNetworkId(String network, String id, int position) {
        // Unknown networks and unlisted positions are ignored, for example admob at position 4 or
        // startapp at 3. A null network throws NullPointerException.
        if (network.equals("admob")) {
            if (position == 1) {admobBannerId = id;}
            else if (position == 2) {admobInterstitialId = id;}
            else if (position == 3) {admobExitId = id;}
        } else if (network.equals("mopub")) {
            if (position == 1) {mopubBannerId = id;}
            else if (position == 2) {mopubInterstitialId = id;}
            else if (position == 3) {mopubExitId = id;}
        } else if (network.equals("startapp")) {
            if (position == 1) {startAppDeveloperId = id;}
            else if (position == 2) {startAppAppId = id;}
        }
    }
}
