// Stand-in for the SAlbum video taker's callback (obfuscated name ag; the library is not served by any registry).
package com.sharry.lib.album;

/**
 * Told how a take ended: the recorded video, or nothing.
 */
public interface ag {
    void onCameraTakeComplete(t result);

    void onTakeFailed();
}
