// Stand-in for the SAlbum video taker's result (obfuscated name t; the library is not served by any registry).
package com.sharry.lib.album;

import android.net.Uri;

/**
 * A recorded video: its file path and its content Uri from the configured FileProvider.
 */
public class t {
    private final String path;
    private final Uri contentUri;

    t(String path, Uri contentUri) {
        this.path = path;
        this.contentUri = contentUri;
    }

    public String getPath() {
        return path;
    }

    public Uri getContentUri() {
        return contentUri;
    }
}
