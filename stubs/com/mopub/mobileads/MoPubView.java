// Stand-in for the MoPub SDK's banner view; once loaded it shows a placeholder naming its unit.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class MoPubView extends TextView {

    private String adUnitId = "";
    private String keywords = "";

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        post(new Runnable() {
            public void run() {
                if (adUnitId.isEmpty()) {return;}
                setBackgroundColor(Color.rgb(230, 81, 0));
                setTextColor(Color.WHITE);
                setText("mopub banner " + adUnitId + " [" + keywords + "]");
            }
        });
    }

    /**
     * Only blanks the text; MoPub's destroy also stops refreshing and frees the banner.
     */
    public void destroy() {
        setText("");
    }

    public void forceRefresh() {
        loadAd();
    }
}
