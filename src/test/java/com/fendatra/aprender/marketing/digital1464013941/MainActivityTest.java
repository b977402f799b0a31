/*
 * Drives MainActivity under Robolectric and checks each feature through what the app leaves
 * behind: URLs loaded into the main WebView, started intents, dialogs, toasts and view visibility.
 * The helpers act as the page and the user would: through the JsBridge registered as "Android",
 * through the WebView's clients and through key events. A shown interstitial appears as a toast
 * naming network, kind and unit, and banners appear as views added to mainView. Delayed behaviour
 * runs only when the main looper is idled, so tests must idle long enough before asserting.
 * Preferences persist across start() calls within one test, which the rate prompt tests rely on.
 */
package com.fendatra.aprender.marketing.digital1464013941;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;
import com.keyes.youtube.OpenYouTubePlayerActivity;
import com.mopub.mobileads.MoPubView;
import com.startapp.android.publish.banner.Banner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Package name the app puts into its start URL, share text and market link.
     */
    static final String PKG = "com.fendatra.aprender.marketing.digital1464013941";

    MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible. Each call builds a new
        // activity, but the preferences it finds carry over, so repeated calls count as repeated
        // launches.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static WebView web(MainActivity app) {
        return app.findViewById(R.id.fbwebView);
    }

    static String lastUrl(MainActivity app) {
        return shadowOf(web(app)).getLastLoadedUrl();
    }

    static MainActivity.JsBridge bridge(MainActivity app) {
        // The cast fails if another type is registered under "Android".
        return (MainActivity.JsBridge) shadowOf(web(app)).getJavascriptInterface("Android");
    }

    static void idle(long millis) {
        // Runs every main-looper task due within the given time. idle(0) runs only tasks already
        // due, such as work posted to the UI thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Intent next(MainActivity app) {
        // Each call removes the intent it returns, so consecutive calls walk through started
        // activities in order and give null once none remain.
        return shadowOf(app).getNextStartedActivity();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        // AlertDialog delivers button clicks through a handler message, so the idle lets the
        // click's work run before the caller asserts.
        dialog().getButton(button).performClick();
        idle(0);
    }

    static boolean visible(MainActivity app, int id) {
        return app.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the first direct child of mainView of that class, or null before such a banner has
     * been added.
     */
    static <T extends View> T banner(MainActivity app, Class<T> type) {
        ViewGroup mainView = app.findViewById(R.id.mainView);
        for (int i = 0; i < mainView.getChildCount(); i++) {
            if (type.isInstance(mainView.getChildAt(i))) {return type.cast(mainView.getChildAt(i));}
        }
        return null;
    }

    /**
     * Clicks the first view whose text contains text. Throws IndexOutOfBoundsException if none
     * matches.
     */
    static void click(MainActivity app, String text) {
        ArrayList<View> found = new ArrayList<>();
        app.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static void back(MainActivity app) {
        // Goes through onKeyDown rather than onBackPressed, so the web history path and its
        // back-press ad counting are exercised.
        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    // The host's part: another app on the device that handles the intent
    static void installHandler(Intent intent, String packageName) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = packageName;
        handler.activityInfo.name = packageName + ".Main";
        // From here on, the package manager resolves intents matching this one to the given
        // package, as if that app were installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    static void addShareTarget() {
        installHandler(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.example.chat");
    }

    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Unwraps the intent a chooser offers, failing first if the intent is not a chooser.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    // Job 1
    @Test
    public void startLoadsTheSiteWithItsParametersAndTheSameInstallId() {
        MainActivity app = start();
        String install = InstallTracker.getInstallId(app);
        // The parameters come in a fixed order: language, version, SDK release, framework, both
        // video flags, wifi, package and install id. wifi is no on the default test network.
        assertEquals("http://localhost/app/index.php?lang=en&v=1&sdk=" + Build.VERSION.RELEASE
                + "&framework=1.0&ytube=1&otube=1&wifi=no&package=" + PKG + "&install=" + install, lastUrl(app));
        assertEquals("file:///android_asset/loading.html",
                shadowOf((WebView) app.findViewById(R.id.loadingWebview)).getLastLoadedUrl());
        // A second launch reads the stored id instead of making one.
        assertTrue(lastUrl(start()).endsWith("&install=" + install));
    }

    @Test
    @Config(qualifiers = "fr")
    public void startUrlCarriesTheDeviceLanguageAndTheOperator() {
        // The operator code splits after three digits: 310260 gives mcc=310 and mnc=260, placed
        // just before the install id.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkOperator("310260");
        String url = lastUrl(start());
        assertTrue(url, url.startsWith("http://localhost/app/index.php?lang=fr&"));
        assertTrue(url, url.contains("&mcc=310&mnc=260&install="));
    }

    @Test
    public void startWithoutNetworkAlertsAndLoadsNothing() {
        // With no active network, the app alerts with the internetConnection string and loads no
        // site.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity app = start();
        assertEquals(app.getString(R.string.internetConnection), shadowOf(dialog()).getMessage().toString());
        assertNull(lastUrl(app));
        // Back presses with nothing loaded must not throw.
        back(app);
        app.onBackPressed();
    }

    // Job 2
    @Test
    public void ratePromptShowsAfterTheLaunchesAndItsButtonsAct() {
        start();
        start();
        // The first two launches show no prompt; the third does.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        MainActivity third = start();
        assertEquals("Rate this app", shadowOf(dialog()).getTitle().toString());
        // Neutral postpones the prompt: launches four and five stay quiet, and launch six prompts
        // again.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        start();
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        MainActivity app = start();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Positive opens the market page for this package and stops the prompt for good, as the
        // four extra launches show.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=" + PKG, next(app).getDataString());
        for (int i = 0; i < 4; i++) {start();}
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void ratePromptNegativeButtonNeverAsksAgain() {
        start();
        start();
        start();
        // Negative on the first prompt stops it for good: four more launches add no dialog.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        for (int i = 0; i < 4; i++) {start();}
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    // Job 3
    @Test
    public void defaultBannerShowsAfterTheDelayThenTheExitAdIsPreloaded() {
        MainActivity app = start();
        // The default banner is added 3000 ms after start, so there is none at 2900 and one at
        // 3000. The exit interstitial has also loaded by then.
        idle(2900);
        assertNull(banner(app, AdView.class));
        idle(100);
        assertEquals("admob banner admob-banner-unit", banner(app, AdView.class).getText().toString());
        assertTrue(app.admobExitInterstitial.interstitialAd.isLoaded());
    }

    // Job 4
    @Test
    public void bannerNetworksSwitchAndHide() {
        MainActivity app = start();
        // The admob and mopub banners appear only after a looper idle, while the startapp switch
        // is checked without one.
        bridge(app).adsSetBannerNetwork("admob");
        idle(0);
        AdView admob = banner(app, AdView.class);
        assertEquals("admob banner admob-banner-unit", admob.getText().toString());
        bridge(app).adsSetBannerNetwork("mopub");
        idle(0);
        MoPubView mopub = banner(app, MoPubView.class);
        assertEquals(View.GONE, admob.getVisibility());
        // The mopub banner carries keywords built from the wifi state and package. Each switch
        // hides the previous network's view rather than removing it.
        assertEquals("mopub banner mopub-banner-unit [wifi:no,package:" + PKG + "]", mopub.getText().toString());
        bridge(app).adsSetBannerNetwork("startapp");
        Banner startApp = banner(app, Banner.class);
        assertEquals(View.GONE, mopub.getVisibility());
        assertEquals(View.VISIBLE, startApp.getVisibility());
        // none hides the current banner and shows no other.
        bridge(app).adsSetBannerNetwork("none");
        assertEquals(View.GONE, startApp.getVisibility());
    }

    // Job 5, and no second ad before adInterval has passed
    @Test
    public void interstitialsPreloadAndShowThenWaitForTheInterval() {
        MainActivity app = start();
        // Preload only starts the load; idle(0) lets it finish so display has an ad to show.
        bridge(app).adsPreload();
        idle(0);
        bridge(app).adsDisplay();
        assertEquals("admob interstitial admob-interstitial-unit", ShadowToast.getTextOfLatestToast());
        bridge(app).adsPreload("mopub");
        idle(0);
        // This is blocked because the admob ad just shown starts adInterval. The toast count stays
        // 1 until 30 s have passed.
        bridge(app).adsDisplay("mopub");
        assertEquals(1, ShadowToast.shownToastCount());
        idle(30000);
        bridge(app).adsDisplay("mopub");
        assertEquals("mopub interstitial mopub-interstitial-unit", ShadowToast.getTextOfLatestToast());
    }

    // Job 6
    @Test
    public void exitShowsThePreloadedAdThenTheDialog() {
        MainActivity app = start();
        idle(3000);
        // With the exit ad loaded after 3 s, the first back shows it instead of leaving, and the
        // second back asks for confirmation.
        app.onBackPressed();
        assertEquals("admob interstitial admob-exit-unit", ShadowToast.getTextOfLatestToast());
        app.onBackPressed();
        assertEquals("Are you sure you want to exit?", shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Negative keeps the activity; positive finishes it.
        assertFalse(app.isFinishing());
        app.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.isFinishing());
    }

    @Test
    public void exitAdNotYetLoadedShowsWhenItLoads() {
        MainActivity app = start();
        app.onBackPressed();
        // The exit ad has not loaded yet, so nothing shows until idle(0) completes the load, and
        // it shows then.
        assertNull(ShadowToast.getTextOfLatestToast());
        idle(0);
        assertEquals("admob interstitial admob-exit-unit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leadboltExitClosesTheApp() {
        MainActivity app = start();
        // With leadbolt as the exit network, back finishes at once with no ad or dialog.
        bridge(app).adsSetExit("leadbolt", false);
        app.onBackPressed();
        assertTrue(app.isFinishing());
    }

    @Test
    public void leadboltHtmlExitDialogGoesBackToTheContent() {
        MainActivity app = start();
        idle(3000);
        app.onBackPressed();
        // The switch happens after the exit ad was used. Negative on the following dialog returns
        // from the exit frame to the content frame.
        bridge(app).adsSetExit("leadbolthtml", false);
        app.onBackPressed();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(visible(app, R.id.frameLayout1));
        assertFalse(visible(app, R.id.frameLayoutExit));
        assertFalse(app.isFinishing());
    }

    // Job 7: content ad after adsAfterbackFirst (2) back presses, then every adsAfterbackCadency (3)
    @Test
    public void webBackGoesBackAndShowsContentAdsOnCadence() {
        MainActivity app = start();
        // Ten history entries let every back press go back in the web view rather than exit.
        for (int i = 0; i < 10; i++) {shadowOf(web(app)).pushEntryToHistory("http://localhost/app/p" + i);}
        bridge(app).adsPreload();
        idle(0);
        // The content ad comes on press 2, then every third press (5, 8 and so on). Press 5 also
        // needs adInterval to have passed, which idle(30000) ensures.
        back(app);
        assertEquals(0, ShadowToast.shownToastCount());
        back(app);
        assertEquals("admob interstitial admob-interstitial-unit", ShadowToast.getTextOfLatestToast());
        idle(30000);
        back(app);
        back(app);
        assertEquals(1, ShadowToast.shownToastCount());
        back(app);
        assertEquals(2, ShadowToast.shownToastCount());
        // Each of the five presses also went back one page.
        assertEquals(5, shadowOf(web(app)).getGoBackInvocations());
    }

    // Job 8
    @Test
    public void siteSetsNetworksIdsAndKeywords() throws InterruptedException {
        MainActivity app = start();
        // Position 1 is the mopub banner; this replaces the resource id.
        bridge(app).adsSetNetworkId("mopub", "mopub-unit-7", 1);
        // Keywords are appended as given after the built ones, so they need their own leading
        // comma.
        bridge(app).adsSetKeywords(",topic:seo");
        bridge(app).adsSetBannerNetwork("mopub");
        idle(0);
        assertTrue(banner(app, MoPubView.class).getText().toString().endsWith("mopub-unit-7 [wifi:no,package:" + PKG + ",topic:seo]"));
        // Calls from the page arrive off the UI thread. The exit ad is made only once the main
        // looper runs.
        Thread page = new Thread(() -> bridge(app).adsSetExit("mopub", true));
        page.start();
        page.join();
        assertNull(app.mopubExitInterstitial); // made on the UI thread, not the bridge's
        idle(0);
        app.onBackPressed();
        idle(0);
        assertEquals("mopub interstitial mopub-exit-unit", ShadowToast.getTextOfLatestToast());
        // The first entry, trimmed, becomes the close-content network. A call without arguments
        // leaves it unchanged.
        bridge(app).adsSetCloseContent("startapp, admob");
        assertEquals("startapp", app.adConfig.closeContentNetwork);
        bridge(app).adsSetCloseContent();
        assertEquals("startapp", app.adConfig.closeContentNetwork);
    }

    // Job 9
    @Test
    public void storeImageSavesTheDownloadedFileAndNothingOnFailure() throws Exception {
        MainActivity app = start();
        File source = File.createTempFile("photo", ".png");
        Files.write(source.toPath(), new byte[] {1, 2, 3});
        // A local file URL downloads like a remote one. The second URL does not exist and must
        // leave no file behind.
        bridge(app).storeImage(source.toURI().toString());
        bridge(app).storeImage(source.toURI() + "-missing.png");
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Aprender Marketing Digital");
        assertEquals(3, Files.readAllBytes(new File(folder, source.getName()).toPath()).length);
        // Exactly one file remains, because the failed download's file was deleted.
        assertEquals(1, folder.list().length);
    }

    // Job 10
    @Test
    public void addAlarmOpensTheKnownAlarmClockOnlyWhenThereIsOne() {
        MainActivity app = start();
        // Without the deskclock AlarmClock activity installed, nothing starts. Once it is present,
        // it is started by component.
        bridge(app).addAlarm("0");
        assertNull(next(app));
        ComponentName clock = new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
        bridge(app).addAlarm("0");
        assertEquals(clock, next(app).getComponent());
    }

    // Job 11
    @Test
    public void pagesShowTheLoadingScreenGetTheScriptAndFailToMissingPage() {
        MainActivity app = start();
        WebView web = web(app);
        WebViewClient client = shadowOf(web).getWebViewClient();
        bridge(app).setPostloadScriptURL("http://localhost/app/extra.js");
        client.onPageStarted(web, "http://localhost/app/page.php", null);
        // Page start shows the loading frame in place of the content frame.
        assertTrue(visible(app, R.id.frameLayoutLoading));
        assertFalse(visible(app, R.id.frameLayout1));
        client.onPageFinished(web, "http://localhost/app/page.php");
        // Page finish injects the set script as a javascript: URL that appends a script element.
        assertTrue(lastUrl(app).startsWith("javascript:var s = document.createElement('script');s.src = 'http://localhost/app/extra.js';"));
        // The loading frame hides 1000 ms after finish: it is still shown at 900 ms and gone at
        // 1000 ms.
        idle(900);
        assertTrue(visible(app, R.id.frameLayoutLoading));
        idle(100);
        assertFalse(visible(app, R.id.frameLayoutLoading));
        assertTrue(visible(app, R.id.frameLayout1));
        // Both calls return true. A same-host link loads in the web view, while another host opens
        // outside the app and leaves the web view's URL unchanged.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost/app/next.php"));
        assertEquals("http://localhost/app/next.php", lastUrl(app));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/page"));
        assertEquals("http://localhost/app/next.php", lastUrl(app));
        assertEquals("http://other.example/page", next(app).getDataString());
        // A load error replaces the page with the bundled missing.html.
        client.onReceivedError(web, -2, "unreachable", "http://localhost/app/next.php");
        assertEquals("file:///android_asset/missing.html", lastUrl(app));
    }

    // Job 12
    @Test
    public void siteSetsTheUserAgent() {
        MainActivity app = start();
        bridge(app).setUserAgent("SiteAgent/2");
        assertEquals("SiteAgent/2", web(app).getSettings().getUserAgentString());
    }

    // Job 13
    @Test
    public void sendMessageBranches() {
        MainActivity app = start();
        MainActivity.JsBridge bridge = bridge(app);
        addShareTarget();
        // An http message opens the URL outside the app.
        bridge.sendMessage("http://localhost/app/news.php");
        assertEquals("http://localhost/app/news.php", next(app).getDataString());
        bridge.sendMessage("youtube://abc123");
        assertEquals("ytv://abc123", next(app).getDataString());
        bridge.sendMessage("email");
        assertEquals("contact@example.com", chosen(next(app)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        bridge.sendMessage("rate");
        assertEquals(app.getString(R.string.voteMsg), shadowOf(dialog()).getMessage().toString());
        bridge.sendMessage("rate://Please rate us");
        assertEquals("Please rate us", shadowOf(dialog()).getMessage().toString());
        bridge.sendMessage("share");
        assertEquals("Aprender Marketing Digital - " + app.getString(R.string.eMailDetails) + PKG + " ",
                chosen(next(app)).getStringExtra(Intent.EXTRA_TEXT));
        bridge.sendMessage("share://Great read##data##SEO guide");
        Intent shared = chosen(next(app));
        assertEquals("SEO guide - Great read ", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.example.chat", shared.getPackage());
    }

    // Job 14: a URL with the YouTube app, an id without it; two videos bring the content ad
    @Test
    public void youtubeVideosUseTheStandalonePlayerOrTheFallbackAndCountAsContent() {
        MainActivity app = start();
        bridge(app).adsPreload();
        idle(0);
        installHandler(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("vnd.youtube:XYZ"))
                .setPackage("com.google.android.youtube"), "com.google.android.youtube");
        // With the YouTube app installed, the watch URL's v value becomes a vnd.youtube intent
        // with the API key as developer_key. It is the first content event, so no ad shows yet.
        app.playYoutubeVideo("https://www.youtube.com/watch?v=XYZ");
        Intent intent = next(app);
        assertEquals("vnd.youtube:XYZ", intent.getDataString());
        assertEquals("youtube-api-key", intent.getStringExtra("developer_key"));
        assertEquals(0, ShadowToast.shownToastCount());
        // A bare id with no vnd.youtube handler goes to OpenYouTubePlayerActivity. As the second
        // content event, it shows the preloaded interstitial.
        app.playYoutubeVideo("QRS");
        intent = next(app);
        assertEquals(new ComponentName(app, OpenYouTubePlayerActivity.class), intent.getComponent());
        assertEquals("ytv://QRS", intent.getDataString());
        assertEquals("admob interstitial admob-interstitial-unit", ShadowToast.getTextOfLatestToast());
    }

    // Job 15
    @Test
    public void progressFollowsLoadingAndVideosGoFullScreenUntilBack() {
        MainActivity app = start();
        WebChromeClient chrome = shadowOf(web(app)).getWebChromeClient();
        // Progress below 100 shows the bar; 100 hides it.
        chrome.onProgressChanged(web(app), 40);
        assertTrue(visible(app, R.id.progressbar_Horizontal));
        chrome.onProgressChanged(web(app), 100);
        assertFalse(visible(app, R.id.progressbar_Horizontal));
        FrameLayout fullscreen = new FrameLayout(app);
        VideoView video = new VideoView(app);
        fullscreen.addView(video);
        // The focused child is a VideoView, which the app starts playing.
        fullscreen.requestChildFocus(video, video);
        boolean[] hidden = {false};
        View mainView = app.findViewById(R.id.mainView);
        // The custom view takes mainView's place on screen. Back ends it, calls the callback and
        // restores mainView.
        chrome.onShowCustomView(fullscreen, () -> hidden[0] = true);
        assertEquals(View.GONE, mainView.getVisibility());
        assertTrue(fullscreen.getParent() != null);
        assertTrue(video.isPlaying());
        app.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, mainView.getVisibility());
        assertTrue(mainView.getParent() != null);
    }

    // Job 16
    @Test
    public void layoutButtonsDoTheirJobs() {
        MainActivity app = start();
        addShareTarget();
        // Menu alternates between the showMenu and hideMenu scripts.
        click(app, "Menu");
        assertEquals("javascript:(showMenu())", lastUrl(app));
        click(app, "Menu");
        assertEquals("javascript:(hideMenu())", lastUrl(app));
        click(app, "Print");
        assertEquals("http://localhost/app/print.php", lastUrl(app));
        click(app, "Options");
        assertEquals("http://localhost/app/options.php", lastUrl(app));
        click(app, "Home");
        assertEquals("http://localhost/app/index.php", lastUrl(app));
        click(app, "Pictures");
        // Pictures opens the send page outside the app with app and language parameters.
        assertEquals("http://localhost/app/send.php?app=1&lang=en", next(app).getDataString());
        click(app, "Suggest");
        assertEquals(app.getString(R.string.eMailDetails) + PKG, chosen(next(app)).getStringExtra(Intent.EXTRA_TEXT));
        click(app, "E-mail");
        assertEquals("contact@example.com", chosen(next(app)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(app, "Share");
        assertEquals("com.example.chat", chosen(next(app)).getPackage());
        click(app, "Rate");
        // Rate asks first; positive opens urlGooglePlay followed by the package.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.urlGooglePlay) + PKG, next(app).getDataString());
        // Restart finishes the activity and relaunches it with the same intent.
        click(app, "Restart");
        assertTrue(app.isFinishing());
        assertEquals(app.getIntent(), next(app));
        MainActivity other = start();
        ((ViewGroup) other.findViewById(R.id.frameLayoutExit)).getChildAt(0).performClick();
        assertTrue(other.isFinishing());
    }

    // Job 17
    @Test
    public void resumeAndDestroyHandleTheAds() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity app = controller.get();
        bridge(app).adsPreload();
        idle(3000);
        // Full teardown after the ads loaded: destroy leaves the admob banner with empty text and
        // both interstitial holders without an ad.
        controller.pause().resume().pause().stop().destroy();
        assertEquals("", banner(app, AdView.class).getText().toString());
        assertNull(app.admobInterstitial.interstitialAd);
        assertNull(app.admobExitInterstitial.interstitialAd);
    }

    @Test
    public void adConfigPicksNetworksAndSetsIds() {
        AdConfig config = new AdConfig();
        // Position 2 of "mopub , admob" is "admob". A one-entry list has no position 2, so current
        // is returned.
        assertEquals("admob", config.pickNetwork("mopub , admob", 2, "startapp"));
        assertEquals("startapp", config.pickNetwork("mopub", 2, "startapp"));
        config.setNetworkId("admob", "a3", 3);
        config.setNetworkId("startapp", "s2", 2);
        // Position 4 and the network other are ignored, so the untouched ids stay empty.
        config.setNetworkId("admob", "none", 4);
        config.setNetworkId("other", "none", 1);
        assertEquals("a3", config.admobExitId);
        assertEquals("s2", config.startAppAppId);
        assertEquals("", config.admobBannerId + config.admobInterstitialId + config.startAppDeveloperId);
    }
}
