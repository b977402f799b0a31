/*
 * Builds and shows an alert whose OK button only dismisses it, since its listener is null.
 */
package com.fendatra.aprender.marketing.digital1464013941;

import android.app.AlertDialog;
import android.content.Context;

// Shows an alert with a title (none when empty), a message and an OK button that closes it
public class AlertHelper {

    public static void show(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null);
        // An empty title skips setTitle, so no title shows. A null title throws
        // NullPointerException here.
        if (title.length() > 0) {builder.setTitle(title);}
        builder.show();
    }
}
