/*
 * Downloads the image at a URL on the calling thread, 8 KB at a time, into a pictures subfolder
 * named by the app_name string. A failed download deletes the file it was writing, so the folder
 * keeps only completed images.
 */
package com.fendatra.aprender.marketing.digital1464013941;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

// Saves the image at a URL in the public pictures folder, in a folder named after the app
public class ImageStorer {

    private final Context context;

    public ImageStorer(Context context) {
        this.context = context;
    }

    public void store(String url) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        // The name is the URL's last path segment: .../photo.png saves as photo.png, and a later
        // image with the same name overwrites it.
        File file = new File(folder, Uri.parse(url).getLastPathSegment());
        // Must run before FileOutputStream opens the file. Its result is ignored when the folder
        // already exists.
        folder.mkdirs();
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {out.write(buffer, 0, n);}
        } catch (IOException e) {
            Log.d("ImageStorer", "Download of " + url + " failed", e);
            file.delete();
        }
    }
}
