/*
 * Launches MainActivity through its full start lifecycle under Robolectric and prints, without
 * asserting, what a user would see: the URLs in both web views, which frames are visible, the
 * views in mainView and any open dialog. No real web engine runs, so it calls the WebViewClient's
 * page start and finish itself. It then idles the main looper for ten seconds, letting tasks
 * delayed from start run before the state is read.
 */
package com.fendatra.aprender.marketing.digital1464013941;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Starts the app as its host would (README: the start command) and prints what it shows; surefire runs it only when named.
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        WebView main = app.findViewById(R.id.fbwebView);
        // Null when the activity loaded nothing, for example with no network. In that case the
        // page callbacks below are skipped.
        String url = shadowOf(main).getLastLoadedUrl();
        System.out.println("fbwebView: " + url);
        System.out.println("loadingWebview: " + shadowOf((WebView) app.findViewById(R.id.loadingWebview)).getLastLoadedUrl());
        if (url != null) {
            // The web engine's part: the main page starts and finishes loading
            WebViewClient client = shadowOf(main).getWebViewClient();
            client.onPageStarted(main, url, null);
            client.onPageFinished(main, url);
        }
        // Ten seconds covers the 3 s banner delay and the loading screen hide that
        // MainActivityTest times at 1 s after page finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (int id : new int[] {R.id.frameLayoutLoading, R.id.frameLayout1, R.id.frameLayoutExit}) {
            System.out.println(app.getResources().getResourceEntryName(id) + ": "
                    + (app.findViewById(id).getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        }
        ViewGroup mainView = app.findViewById(R.id.mainView);
        for (int i = 0; i < mainView.getChildCount(); i++) {
            View child = mainView.getChildAt(i);
            // TextViews add their text in quotes; other views print only their class name.
            System.out.println("mainView[" + i + "]: " + child.getClass().getSimpleName()
                    + (child instanceof TextView ? " \"" + ((TextView) child).getText() + "\"" : ""));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
    }
}
