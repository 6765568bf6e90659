// Stand-in for the SAlbum video taker's entry point (obfuscated name aj; the library is not served by any registry).
package com.sharry.lib.album;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Opens the recorder screen for a take; the callback hears how it ended.
 */
public class aj {
    private final Context context;
    private ai config;

    private aj(Context context) {
        this.context = context;
    }

    public static aj with(Context context) {
        return new aj(context);
    }

    public aj setConfig(ai config) {
        this.config = config;
        return this;
    }

    public void take(ag callback) {
        if (!config.videoRecord) {
            // The stand-in's recorder only records video.
            callback.onTakeFailed();
            return;
        }
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        File dir = new File(dcim, config.relativePath);
        String name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
        TakerActivity.pendingConfig = config;
        TakerActivity.pendingCallback = callback;
        Intent intent = new Intent(context, TakerActivity.class);
        intent.putExtra(TakerActivity.EXTRA_PATH, new File(dir, name).getAbsolutePath());
        context.startActivity(intent);
    }
}
