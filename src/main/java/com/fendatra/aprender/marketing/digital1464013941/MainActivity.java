/*
 * Hosts one WebView screen that loads a remote page built from string resources plus device and
 * targeting query parameters, and lets that page's JavaScript drive ad networks through the
 * JsBridge object registered as "Android". Interstitials go through loadNetworkAd, which preloads
 * a "normal" or "exit" slot and records the network in interstitialNetwork or exitNetwork, and
 * displayNetworkAd, which shows the ad, clears that record and blocks further ads for
 * adConfig.adInterval milliseconds through adsCanShow. setBannerNetwork swaps banners, always
 * hiding the one named in bannerNetwork first. Back presses, closed videos and YouTube plays feed
 * the content-ad cadence counters, and the last back press goes through an exit ad or a
 * confirmation dialog. onCreate must run first, because it builds adConfig, the WebViews and the
 * targeting string that the other methods read.
 */
package com.fendatra.aprender.marketing.digital1464013941;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.keyes.youtube.OpenYouTubePlayerActivity;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.Banner;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is also the MoPub listener for both interstitials it creates, so every MoPub
 * callback below must tell the normal and exit instances apart by identity.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity implements MoPubInterstitial.InterstitialAdListener {

    /**
     * These flags are passed as the last two arguments of InterstitialAdHolder.load: adsTestMode
     * with adsTestModeNormal when preloading, and adsTestModeOnDisplay with adsTestModeExit or
     * adsTestModeNormal when displayNetworkAd starts a reload.
     */
    static boolean adsTestMode = true;
    static boolean adsTestModeOnDisplay = false;

    static boolean adsTestModeExit = true;
    static boolean adsTestModeNormal = false;

    /**
     * Any npos other than "exit" means the normal slot. The method returns early when the slot
     * already records the same network, so repeated preloads from the page or from the cadence
     * code do nothing until displayNetworkAd clears the record. A name that matches no branch
     * leaves the slot record unchanged.
     */
    public void loadNetworkAd(String networkName, String npos) {

        if (npos.equals("exit")) {
            if (exitNetwork.equals(networkName)) {
                // This is already loaded. Just Hold
                return;
            }
        } else {
            if (interstitialNetwork.equals(networkName)) {
                // This is already loaded. Just Hold
                return;
            }
        }

        // The sentinel name also leaves the slot record untouched, so a later call with a real
        // network still loads.
        if (networkName.equals("just_a_dummy_network")) {
            // Do Nothing. Used as a dummy marker to disable exit ad from caller
        } else if (networkName.equals("admob")) {

            if (npos.equals("exit")) {
                // The AdMob exit holder is created once and reused. Each call reloads it with the
                // exit ad unit id from adConfig.
                if (admobExitInterstitial == null) {admobExitInterstitial = new InterstitialAdHolder();}
                admobExitInterstitial.load(this, adConfig.admobExitId, adsTestMode, adsTestModeNormal);
                this.exitNetwork = "admob";
            } else {
                if (admobInterstitial == null) {admobInterstitial = new InterstitialAdHolder();}
                admobInterstitial.load(this, adConfig.admobInterstitialId, adsTestMode, adsTestModeNormal);
                this.interstitialNetwork = "admob";
            }

        } else if (networkName.equals("startapp")) {

            // Nothing is preloaded for StartApp here. Creating the holder runs StartAppAd.init
            // once, and showing relies on the activity-wide startAppAd field.
            if (startAppBannerHolder == null) {startAppBannerHolder = new StartAppBannerHolder();}

            if (npos.equals("exit")) {
                this.exitNetwork = "startapp";
            } else {
                this.interstitialNetwork = "startapp";
            }

        } else if (networkName.equals("mopub")) {
            if (npos.equals("exit")) {
                // The exit instance is reused across loads, while the normal instance at the else
                // branch is created anew on every call. Both register this activity so
                // onInterstitialLoaded and onInterstitialFailed can act on the pending flags.
                if (mopubExitInterstitial == null) {mopubExitInterstitial = new MoPubInterstitial(this, adConfig.mopubExitId);}
                // The keywords are whatever targetingParams holds at this moment. The string is
                // empty if buildTargetingParams has not run yet.
                mopubExitInterstitial.setKeywords(this.targetingParams);
                mopubExitInterstitial.setInterstitialAdListener(this);
                mopubExitInterstitial.load();
                this.exitNetwork = "mopub";

            } else {
                mopubInterstitial = new MoPubInterstitial(MainActivity.this, adConfig.mopubInterstitialId);
                mopubInterstitial.setKeywords(this.targetingParams);
                mopubInterstitial.setInterstitialAdListener(this);
                mopubInterstitial.load();
                this.interstitialNetwork = "mopub";
            }

        } else if (networkName.equals("leadbolt")) {
            // For this name only the slot records are set; no SDK call is made.
            this.interstitialNetwork = "leadbolt";
            if (npos.equals("exit")) {
                this.exitNetwork = "leadbolt";
            } else {
                this.interstitialNetwork = "leadbolt";
            }
        }
    }

    /**
     * Shows the interstitial for networkName in the given slot. If the slot holds a different
     * network, it preloads first, then shows, resets the content and back counters and starts the
     * cooldown. While the cooldown runs (adsCanShow false) nothing is shown. For the exit slot the
     * confirm dialog appears instead, so the user can still leave.
     */
    public void displayNetworkAd(String networkName, String npos) {

        // Calls that arrive before onCreate has created adConfig are ignored.
        if (adConfig == null) {return;}

        if (adsCanShow == false && npos.equals("exit")) {
            showExitDialog();
        }
        if (adsCanShow) {

            // The preload runs synchronously before the show branch. A network that has just
            // started loading therefore reaches the "not loaded yet" paths below.
            if (npos.equals("exit")) {
                if (!this.exitNetwork.equals(networkName)) {loadNetworkAd(networkName, "exit");}
            } else {
                if (!interstitialNetwork.equals(networkName)) {loadNetworkAd(networkName, "normal");}
            }

            if (networkName.equals("just_a_dummy_network")) {
                // Do Nothing. Used as a dummy marker to disable exit ad from caller
            } else if (networkName.equals("admob")) {

                // Admob Network
                if (npos.equals("exit")) {
                    // When the AdMob exit ad is ready it is shown now. While its load is still
                    // running, it is flagged to show once loading ends. If the earlier load
                    // finished without an ad, a fresh load starts with the display-time test
                    // flags.
                    if (admobExitInterstitial.interstitialAd.isLoaded()) {
                        admobExitInterstitial.interstitialAd.show();
                    } else {
                        if (!admobExitInterstitial.loadFinished) {admobExitInterstitial.showOnLoad = true;} else {
                            admobExitInterstitial.load(this, adConfig.admobExitId, adsTestModeOnDisplay, adsTestModeExit);
                        }
                    }
                    // Clearing the slot record makes the next preload for this slot load again
                    // instead of holding.
                    this.exitNetwork = "";
                } else {
                    // The normal slot follows the same three cases: a loaded ad is shown, autoShow
                    // is cleared while the load is still running, and a finished empty load is
                    // restarted.
                    if (admobInterstitial.interstitialAd.isLoaded()) {
                        admobInterstitial.interstitialAd.show();
                    } else {
                        if (!admobInterstitial.loadFinished) {
                            admobInterstitial.autoShow = false;
                        } else {
                            admobInterstitial.load(this, adConfig.admobInterstitialId, adsTestModeOnDisplay, adsTestModeNormal);
                        }
                    }
                    interstitialNetwork = "";
                } // End if normal
            } else if (networkName.equals("mopub")) {

                /* Mopub */

                if (npos.equals("exit")) {
                    // The MoPub exit branch only clears the record. MoPub exit ads are shown from
                    // onBackPressed or from onInterstitialLoaded.
                    this.exitNetwork = "";
                } else {
                    // If the ad is not ready, interstitialPending lets onInterstitialLoaded show
                    // it when it arrives. After a recorded failure, forceRefresh requests a new ad
                    // at once.
                    if (this.mopubInterstitial.isReady()) {
                        this.mopubInterstitial.show();
                        interstitialPending = false;
                        interstitialFailed = false;
                    } else {
                        interstitialPending = true;
                        if (interstitialFailed) {
                            mopubInterstitial.forceRefresh();
                        }
                    }
                    this.interstitialNetwork = "";
                }
            } else if (networkName.equals("startapp")) {
                // StartApp shows the ad it currently holds and immediately requests the next one.
                // In the exit slot the confirm dialog opens right after.
                startAppAd.showAd();
                startAppAd.loadAd();
                if (npos.equals("exit")) {
                    showExitDialog();
                }
            } else if (networkName.equals("leadbolt")) {
                // Leadbolt needs no action here
            } else {
                // An unrecognised network in the exit slot still opens the confirm dialog, so a
                // back press never leaves the user stuck.
                if (npos.equals("exit")) {showExitDialog();}
            }

            // The counters are reset after every attempted show, so cadence counting restarts from
            // zero. For example, with contentAdCadency 3 the next cadence ad comes three counted
            // pages later.
            contentPageCount = 0;
            backPressCount = 0;
            // adInterval is in milliseconds, as postDelayed takes it. For example, 60000 keeps
            // adsCanShow false for 60 s; during that time this method shows nothing and
            // onBackPressed skips its exit-ad branch. A value of zero or less disables the
            // cooldown.
            if (adConfig.adInterval > 0) {
                adsCanShow = false;
                Handler adIntervalHandler = new Handler();
                adIntervalHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adsCanShow = true;
                    }
                }, adConfig.adInterval);
            }
        }
    }

    /**
     * Inflates the MoPub banner layout into mainView. mopubLoaded keeps setBannerNetwork from
     * adding a second copy when it switches back to MoPub.
     */
    private class MoPubBannerHolder {

        public boolean mopubLoaded = false;

        void inflateMopubBanner() {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            MoPubView mpview = (MoPubView) inflater.inflate(R.layout.mopub, null);
            LinearLayout mainView = (LinearLayout) MainActivity.this.findViewById(R.id.mainView);
            mainView.addView(mpview);
            mopubLoaded = true;
            // Makes sure targetingParams is built, so the keywords that setBannerNetwork applies
            // to this banner are not empty.
            if (targetingParams.length() == 0) {buildTargetingParams();}
        }
    }

    // Class for starting Start App Banner
    private class StartAppBannerHolder {
        /**
         * Holds the most recently added banner, so hideBannerNetwork can hide it.
         */
        private Banner banner;

        public boolean bannerLoaded = false;

        /**
         * Initialises StartApp with ids from adConfig, so adConfig must be loaded before the
         * holder exists. Both loadNetworkAd and setBannerNetwork create the holder lazily.
         */
        public StartAppBannerHolder() {
            StartAppAd.init(context, adConfig.startAppDeveloperId, adConfig.startAppAppId);
        }

        /**
         * Creates a new Banner for context c and appends it to mainView with wrap-content size,
         * aligned by the rules set below.
         */
        void showBanner(Context c) {
            final LinearLayout mainView = (LinearLayout) findViewById(R.id.mainView);
            banner = new Banner(c);
            RelativeLayout.LayoutParams bannerParameters =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mainView.addView(banner, bannerParameters);
        }
    }

    /**
     * Empty names and calls made before adConfig exists are ignored. Otherwise
     * adConfig.pickNetwork decides, given the current exit network, and its result is the value
     * onBackPressed reads when the user leaves.
     */
    public void setExitNetwork(String networkName) {
        if ((adConfig == null) || (networkName.length() == 0)) {return;}
        adConfig.exitAdNetwork = adConfig.pickNetwork(networkName, 1, adConfig.exitAdNetwork);
    }

    /**
     * An empty name means the current close-content network is passed back into pickNetwork as the
     * requested one.
     */
    public void setCloseContentNetwork(String networkName) {
        if (networkName.length() == 0) {networkName = adConfig.closeContentNetwork;}
        adConfig.closeContentNetwork = adConfig.pickNetwork(networkName, 1, adConfig.closeContentNetwork);
    }

    // Leadbolt exit ads close the activity
    public void finishIfLeadbolt(String networkName) {
        if (!networkName.equals("mobilecore") && networkName.equals("leadbolt")) {
            finish();
        }
    }

    /**
     * Switches the visible banner to networkName. An empty name while no banner is shown falls
     * back to adConfig.defaultBannerNetwork through one recursive call. An empty name while a
     * banner is shown matches no branch, so nothing changes.
     */
    public void setBannerNetwork(String networkName) {

        if (adConfig == null) {return;}

        if ((networkName.length() == 0) && (this.bannerNetwork.length() == 0)) {
            if (adConfig.defaultBannerNetwork.length() > 0) {
                this.setBannerNetwork(adConfig.defaultBannerNetwork);
            }
            return;
        }

        // "none" hides the current banner and returns. The sentinel name returns without touching
        // anything.
        if (networkName.equals("none")) {this.hideBannerNetwork(this.bannerNetwork); return;}
        if (networkName.equals("just_a_dummy_network")) {return;}

        if (networkName.equals("admob")) {
            // Asking for the network already shown does nothing, so repeated calls from the page
            // do not stack AdViews.
            if (!this.bannerNetwork.equals("admob")) {
                this.hideBannerNetwork(this.bannerNetwork);
                this.bannerNetwork = networkName;
                admobBanner = new AdView(this);
                admobBanner.setAdSize(AdSize.BANNER);
                admobBanner.setAdUnitId(adConfig.admobBannerId);
                LinearLayout mainView = (LinearLayout) findViewById(R.id.mainView);
                mainView.addView(admobBanner);
                // The AdMob banner request is built without the targeting keywords that MoPub
                // receives.
                AdRequest adRequest = new AdRequest.Builder().build();
                admobBanner.loadAd(adRequest);
            } //End if this network is not the current network
        } // End if the request was to set "admob" network on the banner

        if (networkName.equals("mopub")) {
            if (!this.bannerNetwork.equals("mopub")) {
                this.hideBannerNetwork(this.bannerNetwork);

                // MoPub banner keywords come from targetingParams, which is built here if it is
                // still empty.
                if (this.targetingParams.length() == 0) {buildTargetingParams();}

                if (!mopubBannerHolder.mopubLoaded) {mopubBannerHolder.inflateMopubBanner();}

                this.bannerNetwork = networkName;

                // The MoPubView is looked up again by R.id.adview because it comes from the
                // inflated layout, not from a field set at creation.
                mopubBanner = (MoPubView) findViewById(R.id.adview);
                mopubBanner.setVisibility(View.VISIBLE);
                mopubBanner.setKeywords(this.targetingParams);
                mopubBanner.setAdUnitId(adConfig.mopubBannerId);
                mopubBanner.loadAd();
            } // End if it was not the same network
        }  // End if it was a mopub network

        if (networkName.equals("startapp")) {

            // Unlike the other networks, this branch has no same-network check. It always hides
            // the current banner, even when that banner is StartApp, before the holder decides
            // whether to show.
            this.hideBannerNetwork(this.bannerNetwork);
            this.bannerNetwork = networkName;

            if (this.startAppBannerHolder == null) {startAppBannerHolder = new StartAppBannerHolder();}
            if (!startAppBannerHolder.bannerLoaded) {startAppBannerHolder.showBanner(this);}
        }

        if (networkName.equals("leadbolt")) {
            if (!this.bannerNetwork.equals("leadbolt")) {
                // Leadbolt banners are not handled here
            }
        }
    }

    /**
     * Takes down the banner of the named network; an empty name means no banner is shown. AdMob
     * and MoPub views are destroyed, so showing them again builds a new one or reloads. The
     * StartApp banner is only hidden.
     */
    public void hideBannerNetwork(String networkName) {
        if (networkName.length() == 0) {return;}
        if (networkName.equals("admob")) {
            admobBanner.setEnabled(false);
            admobBanner.setVisibility(View.GONE);
            admobBanner.destroy();

        } else if (networkName.equals("mopub")) {
            mopubBanner = (MoPubView) findViewById(R.id.adview);
            mopubBanner.setVisibility(View.GONE);
            mopubBanner.destroy();
        } else if (networkName.equals("startapp")) {
            if (startAppBannerHolder != null) {startAppBannerHolder.banner.setVisibility(View.GONE);}
            bannerView = null;
        }
    }

    /**
     * Rebuilds targetingParams from scratch as comma-separated key:value pairs: wifi state,
     * package name, then mobile country and network codes, then the page-supplied keywords
     * appended verbatim with no separator added. For example, operator "310260" adds
     * ",mcc:310,mnc:260", and a three-character operator "310" gets mnc 999.
     */
    public void buildTargetingParams() {

        targetingParams = "";

        TelephonyManager telephonyManager;

        telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

        String networkOperator = telephonyManager.getNetworkOperator();

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // getNetworkInfo(TYPE_WIFI) is read directly, so the result reflects only the wifi
        // interface, not whichever network is active.
        if (wifi.isConnected()) {
            targetingParams += ("wifi:yes");
        } else {
            targetingParams += ("wifi:no");
        }

        targetingParams += (",package:" + this.getApplicationContext().getPackageName());
        if ((networkOperator != null) && (networkOperator.length() > 2)) {
            // Integer.parseInt throws NumberFormatException if the operator string is not all
            // digits. In onCreate that exception is caught by the surrounding try.
            int mcc = Integer.parseInt(networkOperator.substring(0, 3));
            int mnc = 999;
            if (networkOperator.length() > 3) {
                mnc = Integer.parseInt(networkOperator.substring(3));
            }
            targetingParams += ",mcc:" + mcc + ",mnc:" + mnc;
        }

        if (this.keywords.length() > 0) {
            targetingParams += this.keywords;
        }
    }

    /**
     * The keywords are rebuilt immediately, so later MoPub loads use them. The main URL already
     * built in onCreate keeps the old values.
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
        buildTargetingParams();
    }

    /**
     * Holds the network chosen by a cadence rule until it is shown. The video-close and YouTube
     * paths show it and reset it to "".
     */
    public String pendingContentAdNetwork = "";
    public String bannerNetwork = "";
    /**
     * These slot records name the network whose interstitial is preloaded for the normal and exit
     * positions. "" means nothing is held, and displayNetworkAd clears them after showing.
     */
    public String interstitialNetwork = "";
    public String exitNetwork = "";

    /**
     * Uses the comma and colon format; onCreate also rewrites it into URL query parameters.
     */
    public String targetingParams = "";
    public String keywords = "";

    /**
     * Set when a back press starts an exit ad. It blocks a second exit ad from starting. MoPub
     * callbacks and the exit dialogs clear it, and a failed or dismissed MoPub ad that is still
     * pending opens the exit dialog.
     */
    public boolean exitAdPending = false;
    public boolean interstitialPending = false;
    public boolean exitAdReady = false;
    public boolean exitAdFailed = false;
    public boolean interstitialFailed = false;

    // Admob
    public InterstitialAdHolder admobInterstitial;
    /**
     * Like admobInterstitial, this holder is created lazily in loadNetworkAd and destroyed in
     * onDestroy when it exists.
     */
    public InterstitialAdHolder admobExitInterstitial;
    AdView admobBanner;

    /**
     * These values are read from resources only when content ads are enabled. "First" is the count
     * at which the first ad appears and is set to 0 once used, so it fires only once. "Cadency"
     * shows an ad every Nth count, and 0 disables it.
     */
    private int contentAdFirst;
    private int backAdFirst;
    private int contentAdCadency;
    private int backAdCadency;

    /**
     * These counters grow with content views and with back presses inside the WebView.
     * displayNetworkAd resets both to 0.
     */
    private int contentPageCount = 0;
    private int backPressCount = 0;

    /**
     * This is the cooldown gate. It starts true, so the launch ad can show, and a posted runnable
     * sets it back to true after adInterval.
     */
    private boolean adsCanShow = true;

    MoPubBannerHolder mopubBannerHolder;

    String currentUrl;
    private MoPubView mopubBanner;
    MoPubInterstitial mopubInterstitial;
    MoPubInterstitial mopubExitInterstitial;

    /**
     * Set to this activity in onCreate. The dialogs and storeImage use it, so it is null until
     * onCreate reaches that line.
     */
    Context context;
    private WebView mainWebView;
    private WebView loadingWebView;
    private WebSettings webSettings;
    ProgressBar pageProgress;
    ProgressBar horizontalProgress;
    private VideoView videoView;
    private FrameLayout fullscreenLayout;
    private LinearLayout mainLayout;
    private WebChromeClient.CustomViewCallback customViewCallback;

    private boolean contentAdsEnabled = false;

    private View bannerView;

    // Declare our StartAppAd object
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Kept as a field so onDestroy can cancel the delayed banner and exit-preload runnable.
     */
    private Handler delayBannerHandler;
    StartAppBannerHolder startAppBannerHolder;

    AdConfig adConfig;

    /**
     * The URL of a script injected after each page finishes. When empty, both the injection and
     * the loading-screen swap are skipped.
     */
    String postLoadScript = "";
    /**
     * Records which of showMenu or hideMenu btnSearch called last. It does not read the page's
     * actual state.
     */
    boolean menuHidden = true;
    boolean debugMode;
    String currentPageUrl = "";

    /**
     * Exposed to page JavaScript as window.Android by loadMainUrl. JavascriptInterface methods are
     * called on a WebView background thread, so the ones that touch views or ad SDKs post their
     * work through runOnUiThread. adsSetCloseContent, adsSetKeywords, storeImage, addAlarm and
     * sendMessage run directly on the calling thread.
     */
    public class JsBridge {
        Context bridgeContext;

        JsBridge(Context activityContext) {
            bridgeContext = activityContext;
        }

        @JavascriptInterface
        public void adsDisplay(final String networkName) {
            runOnUiThread(new Runnable() {
                public void run() {
                    ((MainActivity) bridgeContext).displayNetworkAd(networkName, "normal");
                }
            });
        }

        /**
         * The overloads without arguments use adConfig.closeContentNetwork as it stands when the
         * runnable runs. They do nothing before adConfig exists.
         */
        @JavascriptInterface
        public void adsDisplay() {
            if (adConfig != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ((MainActivity) bridgeContext).displayNetworkAd(adConfig.closeContentNetwork, "normal");
                    }
                });
            }
        }

        @JavascriptInterface
        public void adsPreload(final String networkName) {
            runOnUiThread(new Runnable() {
                public void run() {
                    ((MainActivity) bridgeContext).loadNetworkAd(networkName, "normal");
                }
            });
        }

        @JavascriptInterface
        public void adsPreload() {
            if (adConfig != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ((MainActivity) bridgeContext).loadNetworkAd(adConfig.closeContentNetwork, "normal");
                    }
                });
            }
        }

        /**
         * With preload true, the name passed by the page starts loading in the exit slot before
         * setExitNetwork lets pickNetwork decide adConfig.exitAdNetwork.
         */
        @JavascriptInterface
        public void adsSetExit(final String networkName, final boolean preload) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (preload) {((MainActivity) bridgeContext).loadNetworkAd(networkName, "exit");}
                    ((MainActivity) bridgeContext).setExitNetwork(networkName);
                }
            });
        }

        @JavascriptInterface
        public void adsSetCloseContent(String networkName) {
            ((MainActivity) bridgeContext).setCloseContentNetwork(networkName);
        }

        @JavascriptInterface
        public void adsSetCloseContent() {
            ((MainActivity) bridgeContext).setCloseContentNetwork("");
        }

        /**
         * The download and storage are delegated to ImageStorer with the activity context.
         */
        @JavascriptInterface
        public void storeImage(String url) {
            ImageStorer myImageStorer = new ImageStorer(context);
            myImageStorer.store(url);
        }

        @JavascriptInterface
        public void adsSetKeywords(String keywordString) {
            ((MainActivity) bridgeContext).setKeywords(keywordString);
        }

        /**
         * nPos is passed unchanged to adConfig.setNetworkId on the UI thread.
         */
        @JavascriptInterface
        public void adsSetNetworkId(final String networkName, final String myID, final int nPos) {
            if (adConfig != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ((MainActivity) bridgeContext).adConfig.setNetworkId(networkName, myID, nPos);
                    }
                });
            }
        }

        @JavascriptInterface
        public void adsSetBannerNetwork(final String networkName) {
            runOnUiThread(new Runnable() {
                public void run() {
                    ((MainActivity) bridgeContext).setBannerNetwork(networkName);
                }
            });
        }

        /**
         * timeStamp is not read; the call only opens the device clock app.
         */
        @JavascriptInterface
        public void addAlarm(String timeStamp) {
            openAlarmClock();
        }

        /**
         * The value is stored on the UI thread and takes effect from the next onPageStarted and
         * onPageFinished.
         */
        @JavascriptInterface
        public void setPostloadScriptURL(final String jsUrl) {
            runOnUiThread(new Runnable() {
                public void run() {
                    postLoadScript = jsUrl;
                }
            });
        }

        @JavascriptInterface
        public void setUserAgent(final String userAgent) {
            runOnUiThread(new Runnable() {
                public void run() {
                    mainWebView.getSettings().setUserAgentString(userAgent);
                }
            });
        }

        @JavascriptInterface
        public void sendMessage(String url) {

            boolean isLink = false;

            try {
                new URL(url);
                isLink = true;

            } catch (MalformedURLException e) {
                isLink = false;
            }
            if (isLink) {
                Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(myIntent);
            } else {
                // Evaluate as code function code
                if (url.startsWith("youtube://")) {
                    // replaceAll takes a regex, but this prefix has no special characters, so
                    // every occurrence of the prefix is removed.
                    String id = url.replaceAll("youtube://", "");
                    playYoutubeVideo(id);
                }
                if (url.equals("email")) {
                    btnEmail(mainWebView);
                }
                if (url.equals("rate")) {
                    btnRating(mainWebView);
                } else if (url.startsWith("rate://")) {
                    String text = url.replaceAll("rate://", "");
                    if (text != null) {
                        if (text.length() > 0) {rateWithMessage(mainWebView, text);} else {
                            btnRating(mainWebView);
                        }
                    } else {
                        btnRating(mainWebView);
                    }
                }
                if (url.equals("share")) {
                    btnShare(mainWebView);
                }
                if (url.startsWith("share://")) {
                    // The text may contain "##data##" to split the message from a title;
                    // shareWithChooser parses it.
                    String text = url.replaceAll("share://", "");
                    shareWithChooser(mainWebView, text);
                }
            }
        }
    }

    /**
     * Reads the flags and ad config and sets the layout named by defaultLayout. Then, only when a
     * network is available, it schedules default ads, builds the main URL, loads the loading page
     * and the main page, and shows a launch ad. With no network it shows an alert and returns from
     * onCreate entirely. Any exception inside the try shows a generic alert, but the code after
     * the try still runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        debugMode = getString(R.string.debug).equalsIgnoreCase("true");

        postLoadScript = getString(R.string.postLoadScript);

        adConfig = new AdConfig();
        // Initialize ad configuration
        adConfig.load(this);

        mopubBannerHolder = new MoPubBannerHolder();

        String defaultLayout = getString(R.string.defaultLayout);

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        // The layout is resolved by name at runtime, so the defaultLayout resource must match an
        // existing layout file.
        setContentView(getResources().getIdentifier(defaultLayout, "layout", getPackageName()));
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
        context = this;
        try {
            boolean internet = isNetworkAvailable();
            if (!internet) {
                AlertHelper.show(context, "", getString(R.string.internetConnection));
                return;
            }

            // The resource is in seconds and is multiplied to milliseconds; "5" gives 5000. With
            // 0, the banner is set immediately and the exit ad is preloaded after 5000 ms.
            scheduleDefaultAds(Integer.valueOf(getString(R.string.secondsToLoadDefaultAds)) * 1000);

            String domain = getString(R.string.domain);
            String subDir = getString(R.string.subDir);
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            String forceLang = getString(R.string.forceLanguage);
            String opt = "lang=";
            String extras = getString(R.string.webExtrasUrl);

            // Both branches use the same webUrl. Only the lang value differs: the forced language,
            // or the device language such as "es".
            if (forceLang.length() > 0) {
                currentUrl = getString(R.string.webUrl, domain, subDir);
                opt = opt + getString(R.string.forceLanguage) + "&v=" + versionCode;
            } else {
                currentUrl = getString(R.string.webUrl, domain, subDir);
                opt = opt + Locale.getDefault().getLanguage() + "&v=" + versionCode;
            }

            opt += "&sdk=" + Build.VERSION.RELEASE;
            opt += "&framework=" + getString(R.string.frameworkVersion);

            opt += "&ytube=1";
            opt += "&otube=1";

            if (targetingParams.length() == 0) {buildTargetingParams();}

            // Rewrites the targeting string into query parameters. For example,
            // "wifi:no,package:p,mcc:310,mnc:260" becomes "wifi=no&package=p&mcc=310&mnc=260".
            opt += "&" + targetingParams.replace(",", "&").replace(":", "=");

            // A non-empty extras string goes in front of the lang parameter, joined by '&'.
            if (!extras.isEmpty()) {opt = extras + "&" + opt;}

            String myToken = InstallTracker.getInstallId(this);

            opt += "&install=" + myToken;

            // If webUrl already carries a query, the parameters are appended after '&' instead of
            // starting one with '?'.
            if (!currentUrl.contains("?")) {currentUrl += "?"; currentUrl += opt;}
            else {
                currentUrl += "&";
                currentUrl += opt;
            }

            // The bundled loading page is set up before the remote page starts loading.
            loadLoadingPage();

            loadMainUrl(currentUrl);

            String defaultAgent = getString(R.string.defaultUserAgent);
            if (defaultAgent.length() > 0) {
                mainWebView.getSettings().setUserAgentString(defaultAgent);
            }

            // The launch ad uses the normal slot. Because adsCanShow starts true, it also starts
            // the first cooldown.
            if ((adConfig.launchNetwork != null) && (adConfig.launchNetwork.length()) > 0) {
                displayNetworkAd(adConfig.launchNetwork, "normal");
            }

        } catch (Exception e) {
            AlertHelper.show(context, "Ooops!", "Something failed. Please restart the application.");
        }
        horizontalProgress = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
        mainWebView.setWebChromeClient(new FullscreenChromeClient());

        // The cadence fields are set only when adsContentSet is "1". Otherwise they stay 0 and
        // every cadence check below is skipped.
        contentAdsEnabled = getString(R.string.adsContentSet).equals("1");

        if (contentAdsEnabled) {
            contentAdFirst = Integer.parseInt(getString(R.string.adsAftercontentFirst));
            contentAdCadency = Integer.parseInt(getString(R.string.adsAftercontentCadency));
            backAdFirst = Integer.parseInt(getString(R.string.adsAfterbackFirst));
            backAdCadency = Integer.parseInt(getString(R.string.adsAfterbackCadency));
        }

        // vote request app startup
        AlertDialog.Builder voteDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.myCustomMessage))
                .setIcon(R.drawable.ic_launcher)
                .setTitle(getString(R.string.voteTitleMessage))
                .setPositiveButton(getString(R.string.positiveButton),
                        null)
                .setNegativeButton(getString(R.string.negativeButton),
                        null)
                .setNeutralButton(getString(R.string.neutralButton), null);

        // RatePrompt receives the custom dialog and a prompt threshold of launchesToFirstAppRate
        // launches, with no minimum number of days.
        new com.rating.prompt.RatePrompt(this).setCustomDialog(voteDialog).setDaysUntilPrompt(0L)
                .setLaunchesUntilPrompt(Integer.parseInt(getString(R.string.launchesToFirstAppRate))).init();
    }

    /**
     * Releases every ad object that was created. It also removes the pending delayBannerHandler
     * runnable, so the default banner and exit preload never run against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        Log.d("App", "OnDestroy Method.");
        if (mopubBanner != null) {mopubBanner.destroy();}

        if (mopubInterstitial != null) {mopubInterstitial.destroy();}
        if (mopubExitInterstitial != null) {mopubExitInterstitial.destroy();}
        if (admobExitInterstitial != null) {admobExitInterstitial.destroy();}
        if (admobInterstitial != null) {admobInterstitial.destroy();}
        if (admobBanner != null) {admobBanner.destroy();}
        if (delayBannerHandler != null) {delayBannerHandler.removeCallbacksAndMessages(null);}

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // StartApp needs the resume event forwarded to its ad object.
        startAppAd.onResume();
    }

    /**
     * A back key while the WebView has history goes back a page and counts toward back-ad cadence.
     * For example, with backAdFirst 2 and backAdCadency 5, the second press shows an ad and the
     * counter resets. The fourth press after that preloads, and the fifth shows again. Any other
     * key refreshes the MoPub banner when MoPub is the current banner network.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handledByWebKit = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (mainWebView != null) && mainWebView.canGoBack()) {
            handledByWebKit = true;
            if (contentAdsEnabled) {
                backPressCount += 1;

                // A cadency of 0 disables periodic back ads and also avoids a modulo by zero.
                boolean yesCadencyAd = (backAdCadency != 0) && (backPressCount % backAdCadency == 0);

                if (yesCadencyAd) {pendingContentAdNetwork = adConfig.closeContentNetwork; displayNetworkAd(pendingContentAdNetwork, "normal"); backAdFirst = 0;} else

                if (backAdFirst == backPressCount) {pendingContentAdNetwork = adConfig.closeContentNetwork; displayNetworkAd(pendingContentAdNetwork, "normal"); backAdFirst = 0;} else {
                    // One press before a cadence hit, this preloads pendingContentAdNetwork so the
                    // ad is ready on the next press.
                    if ((backAdCadency != 0) && ((backPressCount % backAdCadency == backAdCadency - 1))) {loadNetworkAd(pendingContentAdNetwork, "normal");}
                }
            }
            mainWebView.goBack();

        } else if (bannerNetwork.equals("mopub")) {
            mopubBanner.forceRefresh();
        }

        // Consuming the event keeps the Activity from also treating this key as a back press.
        // onBackPressed then handles only presses the WebView could not.
        if (handledByWebKit) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles a back press in priority order: close an open fullscreen video, go back in WebView
     * history, run the exit-ad flow when an exit network is set and the cooldown is over, and
     * otherwise ask for confirmation before finishing.
     */
    @Override
    public void onBackPressed() {
        if (fullscreenLayout != null) {
            // A fullscreen layout without a video is simply forgotten, so the next press goes on
            // to the WebView checks.
            if (videoView == null) {fullscreenLayout = null;} else {
                videoView.stopPlayback();
                fullscreenLayout.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                fullscreenLayout.removeView(videoView);
                videoView = null;
                fullscreenLayout.setVisibility(View.GONE);
                // The WebView must be told its custom view is gone before mainLayout is restored
                // as the content view.
                this.customViewCallback.onCustomViewHidden();
                setContentView(mainLayout);
                mainLayout.setVisibility(View.VISIBLE);
                fullscreenLayout = null;

                if (contentAdsEnabled) {
                    contentPageCount += 1;

                    // For example, with contentAdFirst 1 and contentAdCadency 3, the first closed
                    // video picks the close-content network, and displayNetworkAd resets the
                    // count. After that, every third closed video picks it again.
                    boolean yesCadencyAd = (contentAdCadency != 0) && (contentPageCount % contentAdCadency == 0);

                    if (yesCadencyAd) {
                        pendingContentAdNetwork = adConfig.closeContentNetwork;
                    } else
                    if (contentAdFirst == contentPageCount) {
                        pendingContentAdNetwork = adConfig.closeContentNetwork;
                        contentAdFirst = 0;
                    }
                }
                if (pendingContentAdNetwork.length() > 0) {displayNetworkAd(pendingContentAdNetwork, "normal"); pendingContentAdNetwork = "";}
            }
        } else if ((mainWebView != null) && mainWebView.canGoBack()) {
            mainWebView.goBack();
        } else if ((adConfig.exitAdNetwork.length()) > 0 && adsCanShow) {
            // For these two names no ad is shown from here. The first press sets exitAdPending
            // and, for "leadbolt", finishes the activity.
            if (adConfig.exitAdNetwork.equals("mobilecore") || adConfig.exitAdNetwork.equals("leadbolt")) {
                if (exitAdPending == false) {
                    exitAdPending = true;
                    finishIfLeadbolt(adConfig.exitAdNetwork);
                }
            } else if ((exitAdPending) && (adConfig.exitAdNetwork.equals("leadbolthtml"))) {

                // For "leadbolthtml" with an exit already pending, the dialog offers a Back option
                // that restores the content layout.
                this.showExitDialogWithBack();

            } else if (!exitAdPending) {
                // The flag is set before showing, so a second back press during the ad starts
                // nothing new. MoPub dismiss or fail callbacks then open the exit dialog.
                exitAdPending = true;
                // Display Ad
                if (adConfig.exitAdNetwork.equals("admob")) {
                    // If there is no AdMob holder or its ad is not loaded, displayNetworkAd loads
                    // it and shows it when ready. A loaded ad is shown at once.
                    if ((admobExitInterstitial == null) || (admobExitInterstitial.interstitialAd == null) || (!admobExitInterstitial.interstitialAd.isLoaded())) {
                        displayNetworkAd(adConfig.exitAdNetwork, "exit");
                    } else {
                        admobExitInterstitial.showOnLoad = true;
                        admobExitInterstitial.interstitialAd.show();
                    }
                } else if (mopubExitInterstitial != null && mopubExitInterstitial.isReady()) {
                    mopubExitInterstitial.show();
                } else {
                    displayNetworkAd(adConfig.exitAdNetwork, "exit");
                }
                // Clearing the network makes the exit ad one-shot. Later back presses skip this
                // branch and reach the confirmation dialog.
                adConfig.exitAdNetwork = "";
            }
        } else {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.closingActivity))
                    .setMessage(getString(R.string.areYouSure))
                    .setPositiveButton(getString(R.string.yesButtonText), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity) context).finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.noButtonText), null)
                    .show();
        }
    }

    /**
     * Clearing exitAdPending lets a later back press start the exit flow again. Yes finishes
     * through the stored context; No only dismisses.
     */
    public void showExitDialog() {
        exitAdPending = false;
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.closingActivity))
                .setMessage(getString(R.string.areYouSure))
                .setPositiveButton(getString(R.string.yesButtonText), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                    }
                })
                .setNegativeButton(getString(R.string.noButtonText), null)
                .show();
    }

    /**
     * Has the View-parameter signature that layout onClick handlers use, and finishes without
     * confirmation.
     */
    public void justExit(View view) {
        finish();
    }

    /**
     * Adds a Back button that hides frameLayoutExit, shows frameLayout1 and rebuilds the banner.
     * bannerNetwork is cleared first so setBannerNetwork's same-network check does not skip the
     * rebuild.
     */
    public void showExitDialogWithBack() {
        exitAdPending = false;
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.closingActivity))
                .setMessage(getString(R.string.areYouSure))
                .setPositiveButton(getString(R.string.yesButtonText), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { ((Activity) context).finish(); }
                })
                .setNeutralButton(getString(R.string.noButtonText), null)
                .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitAdPending = false;
                        FrameLayout infoLayout = (FrameLayout) findViewById(R.id.frameLayoutExit);
                        FrameLayout contentLayout = (FrameLayout) findViewById(R.id.frameLayout1);
                        infoLayout.setVisibility(View.GONE);
                        String tempid = bannerNetwork;
                        bannerNetwork = "";
                        setBannerNetwork(tempid);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                })
                .show();
    }

    /**
     * Returns true when at least one installed activity can handle the intent.
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    public void playYoutubeVideo(String videoUrl) {
        String videoId = "";

        boolean isLink = false;
        try {
            new URL(videoUrl);
            isLink = true;
        } catch (MalformedURLException e) {
            isLink = false;
        }

        if (isLink) {
            // For example, a watch URL ending in "?v=abc" gives "abc". A URL without a "v"
            // parameter gives null.
            videoId = Uri.parse(videoUrl).getQueryParameter("v");
        } else {
            videoId = videoUrl;
        }

        String googleApiKey = getResources().getString(R.string.youTubeApiID);
        if ((googleApiKey == null) || (googleApiKey.isEmpty())) {
            Intent intent = new Intent(null, Uri.parse("ytv://" + videoId), this, OpenYouTubePlayerActivity.class);
            startActivity(intent);
        } else {
            // The standalone player is asked to start at 0 ms, autoplay, and not use lightbox
            // mode.
            Intent intent = YouTubeStandalonePlayer.createVideoIntent(this, googleApiKey, videoId, 0, true, false);

            if (intent != null) {
                if (canResolveIntent(intent)) {
                    startActivityForResult(intent, 1);
                } else {
                    // Could not resolve the intent - must need to install or update the Youtube API service.
                    Intent intent1 = new Intent(null, Uri.parse("ytv://" + videoId), this, OpenYouTubePlayerActivity.class);
                    startActivity(intent1);
                }
            }
        }

        // Count the video as a content page for ads
        if (contentAdsEnabled) {
            contentPageCount += 1;

            boolean yesCadencyAd = (contentAdCadency != 0) && (contentPageCount % contentAdCadency == 0);

            if (yesCadencyAd) {
                pendingContentAdNetwork = adConfig.closeContentNetwork;
            } else
            if (contentAdFirst == contentPageCount) {
                pendingContentAdNetwork = adConfig.closeContentNetwork;
                contentAdFirst = 0;
            }
        }
        // A network picked by the cadence is shown once and then cleared, as on a closed
        // fullscreen video.
        if (pendingContentAdNetwork.length() > 0) {displayNetworkAd(pendingContentAdNetwork, "normal"); pendingContentAdNetwork = "";}
    }

    /**
     * Probes a fixed table of clock package and activity pairs in order and launches the first
     * installed one as a new task. If none is installed, nothing happens.
     */
    private void openAlarmClock() {
        final PackageManager pm = getPackageManager();
        // Each row holds a label used only in the log, then the package name, then the activity
        // class name.
        final Intent alarmClockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String pkgname = "";
        String actname = "";
        boolean found = false;
        // Known alarm clock activities per vendor
        final String intentDetails[][] = new String[][] {
                { "HTC", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl" },
                { "Standard", "com.android.deskclock", "com.android.deskclock.AlarmClock" },
                { "Froyo", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
                { "Motorola", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
                { "Sony Ericsson", "com.sonyericsson.alarm", "com.sonyericsson.alarm.Alarm"},
                { "Samsung", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"},
        };

        for (int i = 0; i < intentDetails.length; i++) {
            pkgname = intentDetails[i][1];
            actname = intentDetails[i][2];
            try {
                final ComponentName cn = new ComponentName(pkgname, actname);
                // getActivityInfo throws NameNotFoundException when the component is absent. That
                // exception is the probe, and it moves the loop to the next row.
                pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
                alarmClockIntent.setComponent(cn);
                found = true;
                break;
            } catch (final PackageManager.NameNotFoundException e) {
                Log.d("ALARM", "Alarm clock " + intentDetails[i][0] + " not found");
            }
        }

        if (found) {
            alarmClockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(alarmClockIntent);
        }
    }

    /**
     * Reconfigures the main WebView on every call: JavaScript, DOM storage, plugins and zoom. It
     * also registers a new JsBridge as "Android" and starts loading url. The page spinner shown
     * here is hidden in ResultWebViewClient.onPageFinished.
     */
    private void loadMainUrl(String url) {
        pageProgress = (ProgressBar) findViewById(R.id.progressBar12);
        pageProgress.setVisibility(View.VISIBLE);
        mainWebView = (WebView) findViewById(R.id.fbwebView);
        mainWebView.setBackgroundColor(Color.TRANSPARENT);
        mainWebView.getSettings().setJavaScriptEnabled(true);
        // Every page loaded into this WebView can call the JsBridge methods as window.Android.
        mainWebView.addJavascriptInterface(new JsBridge(this), "Android");
        mainWebView.getSettings().setDomStorageEnabled(true);
        mainWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // webSettings ends up pointing at whichever WebView was configured last, either the
        // loading view or the main view.
        webSettings = mainWebView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setBuiltInZoomControls(true);
        mainWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        mainWebView.loadUrl(url);
        mainWebView.setWebViewClient(new ResultWebViewClient());
    }

    /**
     * Loads the bundled loading.html into the second WebView. Its client keeps every navigation
     * inside that view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadLoadingPage() {
        loadingWebView = (WebView) findViewById(R.id.loadingWebview);

        loadingWebView.getSettings().setJavaScriptEnabled(true);
        webSettings = loadingWebView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setBuiltInZoomControls(true);
        loadingWebView.loadUrl("file:///android_asset/loading.html");
        loadingWebView.setWebViewClient(new LoadingWebViewClient());
    }

    /**
     * Shows the content frame and hides the loading frame. It is also the delayed target that
     * ResultWebViewClient posts after injecting the script.
     */
    private void hideLoadingScreen(String URL) {
        final FrameLayout loadinglayout = (FrameLayout) findViewById(R.id.frameLayoutLoading);
        final FrameLayout contentLayout = (FrameLayout) findViewById(R.id.frameLayout1);

        contentLayout.setVisibility(View.VISIBLE);

        loadinglayout.setVisibility(View.GONE);
    }

    /**
     * This is the inverse of hideLoadingScreen. It runs on page start only when a post-load script
     * is set and the delay is positive.
     */
    private void showLoadingScreen() {
        final FrameLayout loadinglayout = (FrameLayout) findViewById(R.id.frameLayoutLoading);
        final FrameLayout contentLayout = (FrameLayout) findViewById(R.id.frameLayout1);

        contentLayout.setVisibility(View.GONE);

        loadinglayout.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the page menu by calling the page's showMenu or hideMenu functions through
     * javascript: URLs. Any exception, for example before mainWebView exists, is swallowed.
     */
    public void btnSearch(View view) {
        try {
            if (menuHidden) {
                mainWebView.loadUrl("javascript:(showMenu())");
                menuHidden = false;
            } else {
                mainWebView.loadUrl("javascript:(hideMenu())");
                menuHidden = true;
            }
        } catch (Exception e) {}
    }

    /**
     * Keeps navigation to the configured domain inside the WebView and hands other hosts to an
     * external viewer. When postLoadScript is set, it shows the loading screen on page start,
     * injects the script on finish, and hides the loading screen secondsTohide seconds later.
     */
    private class ResultWebViewClient extends WebViewClient {

        Runnable postLoadRunnable = null;
        Handler postLoadDelay = null;

        /**
         * Read once when the client is constructed, which happens on every loadMainUrl call.
         */
        int secondsTohide = Integer.valueOf(getString(R.string.secondsBeforeShowResult));

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The host must equal the domain resource exactly. Any other host string, and URIs
            // with no host, are sent to an external activity.
            if (!getString(R.string.domain).equals(Uri.parse(url).getHost())) {
                // Another site's page gets no bridge: the browser shows it
                try {startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));} catch (ActivityNotFoundException e) {}
                return true;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if ((postLoadScript.length() > 0) && URLUtil.isValidUrl(url)) {

                // Cancels the hide still pending from the previous page, so it cannot uncover the
                // loading screen while this page loads.
                if ((postLoadRunnable != null) && (postLoadDelay != null)) {
                    postLoadDelay.removeCallbacks(postLoadRunnable);
                }

                // For example, with secondsTohide 3 the loading screen appears now and is hidden
                // 3000 ms after the page finishes. With 0 it is never shown on start.
                if (secondsTohide > 0) {
                    showLoadingScreen();
                }
                currentPageUrl = url;
            }
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);

            if ((postLoadScript.length() > 0) && URLUtil.isValidUrl(url)) {
                // Appends a script element whose src is postLoadScript to the finished document,
                // with async off so it runs in order.
                view.loadUrl("javascript:var s = document.createElement('script');s.src = '" + postLoadScript + "';s.async = false;document.documentElement.appendChild (s);");
                postLoadDelay = new Handler();
                postLoadRunnable = new Runnable() { public void run() {hideLoadingScreen(url);}};
                // Keeps the handler and runnable so the next onPageStarted can cancel this hide.
                postLoadDelay.postDelayed(postLoadRunnable, secondsTohide * 1000);
            }

            // The spinner is hidden whether or not a script was injected.
            pageProgress.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error the view's content is replaced with the bundled missing.html.
            view.loadUrl("file:///android_asset/missing.html");
        }
    }

    /**
     * Keeps every link followed inside the loading page in that same WebView.
     */
    private class LoadingWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Opens the rating dialog with the default message. Any exception is swallowed, so a
     * JavaScript "rate" command fails silently.
     */
    public void btnRating(View view) {
        try {showRateDialog(null, null);}
        catch (Exception e) {}
    }

    public void rateWithMessage(View view, String myMessage) {
        try {showRateDialog(null, myMessage);}
        catch (Exception e) {}
    }

    /**
     * Shows a dialog that cannot be dismissed by tapping outside. Vote opens the store app when
     * isMarketInstalled says it is present, and otherwise the web store URL built from resources.
     * Later clears exitAdPending and closes the dialog.
     */
    protected void showRateDialog(final String appLink,
                                  final String customMessage) {

        String thisMessage;

        if (customMessage == null) { thisMessage = getString(R.string.voteMsg); } else
        { thisMessage = customMessage; }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(thisMessage)
                .setCancelable(false)
                .setTitle(R.string.voteTitleMessage)
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(getString(R.string.voteUs), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        // The finally block runs even after the return, so the dialog always
                        // closes. If startActivity throws, the exception leaves onClick after the
                        // cancel.
                        if (isMarketInstalled(context)) {
                            try {
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                marketIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                // NO_HISTORY and CLEAR_WHEN_TASK_RESET keep the store screen out
                                // of this app's back stack when the task is reset.
                                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                startActivity(marketIntent);
                                return;
                            } finally {
                                dialog.cancel();
                            }
                        } else {
                            dialog.cancel();
                        }

                        Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.urlGooglePlay) + getString(R.string.nomPaquet)));
                        startActivity(playIntent);

                        dialog.cancel();
                    }

                }).setNegativeButton(getString(R.string.laterMsg), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        exitAdPending = false;
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    /**
     * Returns true only when the store package exists and its label is neither null nor exactly
     * "Market". A missing package gives false through the swallowed NameNotFoundException.
     */
    public static boolean isMarketInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;

        boolean isInstalled = false;
        try {
            pi = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String marketLabel = (String) pi.applicationInfo.loadLabel(pm);
                if (marketLabel != null && !marketLabel.equals("Market")) {
                    isInstalled = true;
                } else {
                    isInstalled = false;
                }
            } else {
                isInstalled = false;
            }
        } catch (PackageManager.NameNotFoundException e) {}
        return isInstalled;
    }

    /**
     * Builds one text ACTION_SEND intent per installed share target, so each target can get
     * different text. The first becomes the chooser's base and the rest are passed as initial
     * intents. Empty text shares the app name, details and package. Text with "##data##" is split
     * into message and title. Any other text is prefixed with the app name. Packages matched by
     * the name check at the inner if get only the store link or the bare text.
     */
    public void shareWithChooser(View view, String myText) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareSuffix = "";
        if (myText.length() == 0) {
            shareSuffix = getString(R.string.app_name) + " - " + getString(R.string.eMailDetails) + getString(R.string.nomPaquet) + " ";
        } else {
            if (myText.contains("##data##")) {
                // The -1 limit keeps empty parts. For example, "Hello##data##Title" gives the
                // message "Hello" and the text "Title - Hello ". Parts after the second are
                // ignored.
                String[] data = myText.split("##data##", -1);
                myText = data[0];
                shareSuffix = data[1] + " - " + myText + " ";
            } else {
                shareSuffix = getString(R.string.app_name) + " - " + myText + " ";
            }
        }

        List<ResolveInfo> resInfo = view.getContext().getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                String packageName = resolveInfo.activityInfo.packageName;
                Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                targetedShareIntent.setType("text/plain");

                if (packageName.contains("facebook")) {
                    if (myText.length() == 0) {
                        targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.urlGooglePlay) + getString(R.string.nomPaquet));
                    } else {
                        targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, myText);
                    }
                } else {
                    targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareSuffix);
                }
                targetedShareIntent.setPackage(packageName);
                targetedShareIntents.add(targetedShareIntent);
            }
        }

        // remove(0) needs at least one share target. With an empty list it throws
        // IndexOutOfBoundsException.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getString(R.string.shareBy));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        startActivity(chooserIntent);
    }

    public void btnShare(View view) {
        shareWithChooser(view, "");
    }

    /**
     * Reloads the bare webUrl. Unlike onCreate, it adds no lang, version, targeting or install
     * parameters.
     */
    public void btnHome(View view) {
        try {
            String domain = getString(R.string.domain);
            String subDir = getString(R.string.subDir);

            pageProgress = (ProgressBar) findViewById(R.id.progressBar12);
            loadMainUrl(getString(R.string.webUrl, domain, subDir));

        } catch (Exception e) {}
    }

    /**
     * Opens the urlSend page outside the app with a lang parameter. If that fails, for example
     * because no app can view it, it loads the same URL in the WebView.
     */
    public void btnPictures(View view) {
        try {
            String domain = getString(R.string.domain);
            String subDir = getString(R.string.subDir);

            String forceLang = getString(R.string.forceLanguage);

            if (forceLang.length() > 0) {
                currentUrl = getString(R.string.urlSend, domain, subDir) + "&lang=" + getString(R.string.forceLanguage);
            } else {
                currentUrl = getString(R.string.urlSend, domain, subDir) + "&lang=" + Locale.getDefault().getLanguage();
            }

            Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(currentUrl));
            startActivity(myIntent);
        } catch (Exception e) {
            loadMainUrl(currentUrl);
        }
    }

    /**
     * The recipient list holds one empty string, so the user picks the address in the mail app.
     */
    public void btnEmailSuggest(View view) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.eMailSubject));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.eMailDetails) +
                getString(R.string.nomPaquet));
        emailIntent.setType("message/rfc822");
        Intent intent = Intent.createChooser(emailIntent, getString(R.string.emailClient));
        startActivity(intent);
    }

    /**
     * Sends to the configured company address. A toast appears if the chooser cannot be started.
     */
    public void btnEmail(View view) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.companyEmail)});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.eMailSubject));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.bodyEmail));
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.sendEmail)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MainActivity.this, getString(R.string.emailClient), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finishing and restarting with the same intent creates a fresh instance, so onCreate rebuilds
     * the URL, the ads and the WebViews.
     */
    public void btnBack(View view) {
        // Restart the activity
        finish();
        startActivity(getIntent());
    }

    /**
     * Loads the printer page built from domain and subDir, with no extra query parameters.
     * Exceptions are swallowed.
     */
    public void btnPrint(View view) {
        try {
            String domain = getString(R.string.domain);
            String subDir = getString(R.string.subDir);
            pageProgress = (ProgressBar) findViewById(R.id.progressBar12);
            loadMainUrl(getString(R.string.urlPrinter, domain, subDir));
        } catch (Exception e) {}
    }

    /**
     * Loads the options page the same way.
     */
    public void btnOptions(View view) {
        try {
            String domain = getString(R.string.domain);
            String subDir = getString(R.string.subDir);
            loadMainUrl(getString(R.string.urlOptions, domain, subDir));
        } catch (Exception e) {
        }
    }

    /**
     * A network that is still connecting counts as available. No active network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Runs for both MoPub instances. The normal ad is shown only if displayNetworkAd marked it
     * pending. The exit ad is shown if an exit is pending or exitAdReady is set.
     */
    @Override
    public void onInterstitialLoaded(MoPubInterstitial i) {
        if (i.isReady()) {
            if ((i == this.mopubInterstitial) && interstitialPending) {
                i.show();
                interstitialNetwork = "";
            }
            if ((i == this.mopubExitInterstitial)
                    && (exitAdPending || exitAdReady)) {
                i.show();
            }
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial i) {
        // Clearing the flag here means onInterstitialDismissed opens the exit dialog only if an
        // exit became pending again after the ad appeared.
        if (exitAdPending) {
            exitAdPending = false;
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial i) {
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial i) {
        // A dismissed ad with an exit still pending hands the user to the confirmation dialog.
        if (exitAdPending) {this.showExitDialog();}
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial i, MoPubErrorCode errorCode) {

        // A failure during a pending exit still opens the exit dialog. The failure flags make
        // displayNetworkAd call forceRefresh next time.
        if (exitAdPending) { this.showExitDialog(); }

        if (i == mopubInterstitial) { Log.d("myApp", "LISTENED: Interstitial Ad Failed to fetch ad or timeout."); interstitialFailed = true; }

        if (i == mopubExitInterstitial) { Log.d("myApp", "LISTENED: Exit Ad Failed to fetch ad or timeout."); exitAdFailed = true; }
    }

    /**
     * With a delay of 0, the banner is set now and the exit ad is preloaded after 5000 ms. With a
     * non-zero delay, for example 3000, both happen after 3000 ms.
     */
    public void scheduleDefaultAds(final int delayOfDefaultAd) {
        // Sets the default banner and preloads the exit ad after a delay (5 seconds when zero)
        int delayOfDefaultBanner = 5000;

        if (delayOfDefaultAd == 0) {
            setBannerNetwork("");
        } else {
            delayOfDefaultBanner = delayOfDefaultAd;
        }

        delayBannerHandler = new Handler();
        delayBannerHandler.postDelayed(new Runnable() {
            public void run() {
                // The adConfig null check guards only the banner call.
                if (adConfig != null && delayOfDefaultAd != 0) {
                    setBannerNetwork("");
                }
                // The exit ad is preloaded only when no exit network is already held.
                if (exitNetwork.length() == 0) {loadNetworkAd(adConfig.exitAdNetwork, "exit");}
            }
        }, delayOfDefaultBanner);
    }

    /**
     * Drives the horizontal progress bar and handles HTML5 fullscreen video. onShowCustomView
     * swaps the activity content to the fullscreen FrameLayout when its focused child is a
     * VideoView. Completion, an error or a back press restores mainLayout.
     */
    @SuppressWarnings("deprecation")
    private class FullscreenChromeClient extends WebChromeClient implements
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // A value of 100 marks the load as done; any other value keeps the bar visible.
            horizontalProgress.setProgress(newProgress);
            // Hide the progress bar once loading is finished
            if (newProgress == 100) {
                horizontalProgress.setVisibility(View.GONE);
            } else {
                horizontalProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            // Only FrameLayout custom views holding a focused VideoView are handled. Any other
            // view is ignored and its callback is never called.
            if (view instanceof FrameLayout) {

                mainWebView = (WebView) findViewById(R.id.fbwebView);
                fullscreenLayout = (FrameLayout) view;
                customViewCallback = callback;
                mainLayout = (LinearLayout) findViewById(R.id.mainView);

                if (fullscreenLayout.getFocusedChild() instanceof VideoView) {

                    if (contentAdsEnabled) {
                        // One count before a cadence hit, the close-content ad is preloaded. For
                        // example, with cadency 3 and a count of 2, the video's close raises the
                        // count to 3 and onBackPressed shows the ad.
                        boolean yesCadencyAd = (contentAdCadency != 0) && (contentPageCount % contentAdCadency == contentAdCadency - 1);
                        if (yesCadencyAd) {loadNetworkAd(adConfig.closeContentNetwork, "normal");}
                    }
                    videoView = (VideoView) fullscreenLayout.getFocusedChild();

                    mainLayout.setVisibility(View.GONE);
                    fullscreenLayout.setVisibility(View.VISIBLE);
                    // The fullscreen layout replaces the activity content. mainLayout is kept in a
                    // field so it can be restored.
                    setContentView(fullscreenLayout);

                    // Set listeners to catch the end of the movie
                    videoView.setOnCompletionListener(this);
                    videoView.setOnErrorListener(this);

                    videoView.start();
                }
            }
        }

        @Override
        public void onHideCustomView() {

            // Returns when the video is already gone, so completion and back press do not tear it
            // down twice.
            if (videoView == null) {
                return;
            }

            // Hide the custom view.
            videoView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            fullscreenLayout.removeView(videoView);
            videoView = null;
            fullscreenLayout.setVisibility(View.GONE);

            // The WebView is notified before the main layout becomes visible again.
            customViewCallback.onCustomViewHidden();
            // Show the content view.
            mainLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.stop();

            fullscreenLayout.setVisibility(View.GONE);
            onHideCustomView();
            setContentView(mainLayout);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            // Returning true marks the error as handled for MediaPlayer, so the completion
            // listener is not also called. Only the content view is restored here.
            setContentView(mainLayout);

            return true;
        }
    }
}
