// Stand-in for the admob SDK's banner view: once loaded it shows a plain placeholder naming its unit.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {

    private String adUnitId = "";

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setMinHeight(adSize.height);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        post(new Runnable() {
            public void run() {
                // Unlike AdView, which throws without a unit ID, an empty ID just shows nothing.
                if (adUnitId.isEmpty()) {return;}
                setBackgroundColor(Color.rgb(27, 94, 32));
                setTextColor(Color.WHITE);
                setText("admob banner " + adUnitId);
            }
        });
    }

    public void destroy() {
        adUnitId = "";
        setText("");
    }
}
