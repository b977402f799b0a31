// Stand-in for the fallback YouTube player: an activity that shows the video id of its ytv://ID data.
package com.keyes.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OpenYouTubePlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView video = new TextView(this);
        video.setText("YouTube video " + getIntent().getDataString().replace("ytv://", ""));
        setContentView(video);
    }
}
