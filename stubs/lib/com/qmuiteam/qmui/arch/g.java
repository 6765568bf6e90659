// Stand-in for QMUI's arch init (obfuscated name g; the library is not served by any registry).
package com.qmuiteam.qmui.arch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * QMUI's arch set-up: it remembers the application and follows the stack of live activities (the
 * screen under the current one is what a swipe back reveals).
 */
public class g implements Application.ActivityLifecycleCallbacks {
    private static g instance;

    private final Application application;
    private final List<Activity> activities = new ArrayList<Activity>();

    private g(Application application) {
        this.application = application;
    }

    public static void init(Application application) {
        // Once per application (a test run may create several, one after another).
        if (instance == null || instance.application != application) {
            instance = new g(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    // Starting, showing, hiding and saving change nothing in the stack.
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
