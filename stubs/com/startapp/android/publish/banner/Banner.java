// Stand-in for the StartApp SDK's banner view: a plain placeholder that names its network.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class Banner extends TextView {

    public Banner(Context context) {
        super(context);
        // Fixed text; the SDK banner loads ads.
        setBackgroundColor(Color.rgb(74, 20, 140));
        setTextColor(Color.WHITE);
        setText("startapp banner");
    }
}
