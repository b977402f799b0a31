// Stand-in for a rating prompt library: counts the app's starts and, past the thresholds, shows the given dialog.
package com.rating.prompt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

public class RatePrompt {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final Activity activity;
    private final SharedPreferences prefs;
    private AlertDialog.Builder dialogBuilder;
    private long daysUntilPrompt = 0;
    private int launchesUntilPrompt = 0;

    public RatePrompt(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("rate_prompt", Context.MODE_PRIVATE);
    }

    public RatePrompt setCustomDialog(AlertDialog.Builder builder) {
        dialogBuilder = builder;
        return this;
    }

    public RatePrompt setDaysUntilPrompt(long days) {
        daysUntilPrompt = days;
        return this;
    }

    public RatePrompt setLaunchesUntilPrompt(int launches) {
        launchesUntilPrompt = launches;
        return this;
    }

    public void init() {
        if (prefs.getBoolean("off", false)) {return;}
        long now = System.currentTimeMillis();
        int launches = prefs.getInt("launches", 0) + 1;
        long first = prefs.getLong("first", now);
        prefs.edit().putInt("launches", launches).putLong("first", first).apply();
        if ((launches >= launchesUntilPrompt) && (now - first >= daysUntilPrompt * DAY_MILLIS)) {show();}
    }

    private void show() {
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefs.edit().putBoolean("off", true).apply();
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
                dialog.dismiss();
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefs.edit().putBoolean("off", true).apply();
                dialog.dismiss();
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefs.edit().remove("launches").remove("first").apply();
                dialog.dismiss();
            }
        });
    }
}
