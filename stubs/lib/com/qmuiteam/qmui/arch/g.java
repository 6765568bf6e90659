// Stand-in for QMUI's arch init (obfuscated name g; the library is not served by any registry).
package com.qmuiteam.qmui.arch;

import android.app.Application;

/**
 * QMUI's arch set-up: it remembers the application its screens belong to. Nothing in the app reads
 * more of it.
 */
public class g {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
