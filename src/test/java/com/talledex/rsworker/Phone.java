package com.talledex.rsworker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.itheima.wheelpicker.WheelPicker;
import com.sharry.lib.album.TakerActivity;
import com.talledex.rsworker.activity.order.MainActivity;
import com.talledex.rsworker.activity.order.OrderDetailActivity;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;
import com.talledex.rsworker.adapter.OrderSearchAdapter;
import com.talledex.rsworker.model.order.Order;
import com.talledex.rsworker.utils.SharedPreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

/**
 * Plays the phone around the app under Robolectric: starts the stand-in server, launches the manifest's launcher,
 * runs the main looper, starts the activities the app asks for (handing results back), grants permission requests,
 * binds the app's services, and keeps the requests meant for the device (camera, gallery, dialer...) until a file
 * answers them. Used by the tests and by the start driver.
 */
public class Phone {
    /**
     * Shared by every Phone in the JVM. The constructor replaces it with a fresh one on the same
     * port, because the address is written to the system property only once.
     */
    private static ApiServer server;
    /**
     * Captured at class load, so network(true) restores the selector that was in place before any
     * Phone switched the network off.
     */
    private static final ProxySelector NETWORK = ProxySelector.getDefault();

    public final Application app = RuntimeEnvironment.getApplication();
    /** Permission requests are answered with this (a user tapping allow or deny). */
    public boolean grantPermissions = true;
    /** Requests no activity of the app answers: camera, gallery, dial, market... */
    public final List<Request> deviceRequests = new ArrayList<>();
    /**
     * Bottom to top; the last Screen is the activity in front. start() pushes, closeFinished() and
     * restart() pop.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Count of shown toasts already reported by newToasts(), used as the index to resume from.
     */
    private int toastsSeen;
    /** What the app asked of the system (permissions, calls, other apps) since the last describe(). */
    private final List<String> asked = new ArrayList<>();

    /**
     * A requestCode of -1 (launch, open, plain starts) means the caller expects no result;
     * closeFinished() and pick() deliver results only for codes of 0 or more.
     */
    public static class Request {
        public final Activity caller;
        public final Intent intent;
        public final int requestCode;

        Request(Activity caller, Intent intent, int requestCode) {
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * One activity on the stack, with the Request that made it, so that its result can be routed
     * back to that request's caller.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Request from;
        /**
         * The last permission request already answered for this activity.
         * getLastRequestedPermission keeps returning the same object, so this stops it being
         * answered on every pump round.
         */
        ShadowActivity.PermissionsRequest answered;

        Screen(ActivityController<? extends Activity> controller, Request from) {
            this.controller = controller;
            this.from = from;
        }
    }

    /** The stand-in server of this JVM; the app's addresses are made from its address once. */
    public static ApiServer server() {
        // Lazily starts the server the first time any Phone or static helper needs it; later calls
        // return the same instance until the constructor restarts it.
        if (server == null) {
            server = startServer(0);
            System.setProperty("rsworker.server", server.baseUrl());
        }
        return server;
    }

    private static ApiServer startServer(int port) {
        try {
            return ApiServer.start(port);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A phone with the app installed, nothing started yet; the server's state is fresh. */
    public Phone() {
        if (server != null) {
            // a fresh seed state, on the port the app already knows
            server.stop();
            // The greedy pattern strips everything up to the last colon, so a base URL ending
            // ":53412" yields port 53412, and the new server binds the same address the app was
            // given.
            server = startServer(Integer.parseInt(server.baseUrl().replaceAll(".*:", "")));
        }
        // Starts the server when this is the first Phone of the JVM; otherwise it just returns the
        // one restarted above.
        server();
        // Each Phone begins online, even if an earlier test left the selector pointing at the dead
        // proxy.
        network(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider caches its roots statically: each test has new storage folders
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        // Each listed service is created once per Phone, and its binder is registered with the
        // shadow application, so the app's bindService calls connect to that instance without a
        // real service start.
        for (Class<? extends Service> service : List.of(com.talledex.rsworker.utils.UpdateService.class)) {
            Service s = Robolectric.buildService(service, new Intent(app, service)).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
                    s.onBind(new Intent(app, service)));
        }
    }

    /** Takes the phone off the network (no connection can be made) or puts it back on. */
    public Phone network(boolean on) {
        ProxySelector.setDefault(on ? NETWORK : new ProxySelector() {
            @Override
            public List<Proxy> select(java.net.URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("offline.invalid", 80)));
            }

            @Override
            public void connectFailed(java.net.URI uri, SocketAddress address, IOException e) {
            }
        });
        return this;
    }

    /** Launches the manifest's launcher activity, as the home screen does. */
    public Phone launch() {
        // Resolved through the package manager from the manifest, so this launches whatever
        // activity the manifest marks as launcher.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // No caller and code -1: the launcher screen returns no result to anyone.
        start(new Request(null, main, -1));
        return pump(100);
    }

    /** Closes every screen and launches the app again from its launcher; its stored settings and the server stay. */
    public Phone restart() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The dialog and popup are dismissed first, because front() would otherwise keep returning
        // one left over from the closed screens.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // Closes from the top down. Only the front screen is resumed; start() already paused and
        // stopped the ones below, so they only need destroying.
        for (int i = stack.size() - 1; i >= 0; i--) {
            boolean front = i == stack.size() - 1;
            ActivityController<? extends Activity> controller = stack.remove(i).controller;
            if (front) {
                controller.pause().stop();
            }
            controller.destroy();
        }
        // Pending camera or gallery requests belong to destroyed callers, and pick() must not
        // answer them after the relaunch.
        deviceRequests.clear();
        return launch();
    }

    /** Starts the activity this intent names, as the system would for {@code caller}. */
    public Phone open(Intent intent) {
        start(new Request(top(), intent, -1));
        return pump(100);
    }

    /**
     * Null when no screen is open, e.g. before launch() or after the last screen finished.
     */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the main looper for about this many milliseconds of app time, playing the system meanwhile. */
    public Phone pump(long millis) {
        // The bound is inclusive, so the looper runs millis/10 + 1 rounds of 10 ms each. pump(100)
        // advances 110 ms and pump(10) or pump(16) advance 20 ms.
        for (long t = 0; t <= millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            ShadowActivity.IntentForResult next;
            // Drains every activity start queued during this round, including plain startActivity
            // calls, which carry a negative request code. Each is pushed above the current top in
            // queue order.
            while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
                start(new Request(top(), next.intent, next.requestCode));
            }
            // The same starts are also queued as plain started activities; clearing them keeps
            // that queue from growing, since only the for-result queue is read.
            shadowOf(app).clearNextStartedActivities();
            answerPermissions();
            // Runs after the starts, so that a screen that started another and finished in the
            // same round is closed with the new one already above it.
            closeFinished();
            try {
                // A short wall-clock sleep so that work on other threads, such as the server
                // answering a request, can progress between looper rounds.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return this;
    }

    /** Pumps until the condition holds, or fails after about ten seconds of waiting for the server. */
    public Phone until(java.util.function.BooleanSupplier condition) {
        // At most 1000 calls of pump(10), each two 10 ms rounds and two short sleeps: up to 20 s
        // of app time. The condition is checked before every call, so a condition that already
        // holds costs no pumping.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            pump(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("waited in vain; top is " + top() + ", last toast " + ShadowToast.getTextOfLatestToast());
        }
        return this;
    }

    public <T extends Activity> T waitFor(Class<T> type) {
        // The activity must be on top, not just on the stack; a screen covered by another keeps
        // waiting.
        until(() -> type.isInstance(top()));
        return type.cast(top());
    }

    private void start(Request request) {
        Intent intent = request.intent;
        // Permission requests are queued as activity starts, but they are answered from the
        // shadow's last requested permission instead.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // answered by answerPermissions
        }
        ComponentName component = intent.getComponent();
        // An implicit intent is resolved through the package manager. Anything resolving to
        // another package, or to nothing, such as a dial or camera intent, is handed to toSystem.
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
                toSystem(request);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            // A component whose class is not on the test classpath (another app's activity) goes
            // to the system too.
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            toSystem(request);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // the screens from the topmost one of this kind up close; the new one takes their place
            for (int i = stack.size() - 1; i >= 0; i--) {
                // Matches the exact class of the new activity. When no screen of that class is on
                // the stack, the flag has no effect and the new screen simply goes on top.
                if (stack.get(i).controller.get().getClass() == type) {
                    for (Screen s : stack.subList(i, stack.size())) {
                        s.controller.get().finish();
                    }
                    closeFinished();
                    break;
                }
            }
        }
        // Mirrors the platform order: the old top pauses before the new screen is set up, and
        // stops only after the new one is created, started and resumed by setup().
        Activity below = top();
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 1).controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(new Screen(controller, request));
        controller.setup();
        if (below != null && !below.isFinishing()) {
            // Looked up again by identity, because after the push top() is the new screen.
            stack.get(stack.indexOf(findScreen(below))).controller.stop();
        }
    }

    /** A request that no screen of the app answers: the system's (a call, the camera, another app). */
    private void toSystem(Request request) {
        // Recorded as the action plus its data, e.g. a dial intent with tel: data, so that
        // describe() can report what was asked outside the app.
        asked.add(request.intent.getAction() + (request.intent.getData() != null ? " " + request.intent.getData() : ""));
        deviceRequests.add(request);
    }

    private Screen findScreen(Activity activity) {
        for (Screen s : stack) {
            if (s.controller.get() == activity) {
                return s;
            }
        }
        return null;
    }

    private void closeFinished() {
        // Scans from the top down so that removing an index does not shift the screens still to be
        // checked.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            Activity a = s.controller.get();
            if (!a.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            s.controller.pause().stop().destroy();
            Request from = s.from;
            // A result goes back only when the start asked for one and the caller is still on the
            // stack; a destroyed caller gets nothing.
            if (from.caller != null && from.requestCode >= 0 && findScreen(from.caller) != null) {
                // Delivered before the screen beneath is restarted and resumed, the same order in
                // which the platform calls onActivityResult before onResume.
                shadowOf(from.caller).receiveResult(from.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            // Only closing the top screen uncovers another; a finished screen lower down leaves
            // the visible one as it is.
            if (wasTop && !stack.isEmpty()) {
                Screen back = stack.get(stack.size() - 1);
                back.controller.restart().resume();
            }
        }
    }

    private void answerPermissions() {
        // Walks a snapshot of the stack, so every open screen is checked, not only the top one.
        for (Screen s : new ArrayList<>(stack)) {
            ShadowActivity.PermissionsRequest asked = shadowOf(s.controller.get()).getLastRequestedPermission();
            if (asked == null || asked == s.answered) {
                continue;
            }
            s.answered = asked;
            // Every permission in one request gets the same answer, as with a single tap on allow
            // or deny.
            int[] results = new int[asked.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            if (grantPermissions) {
                // Granting on the shadow application too means later checkSelfPermission calls see
                // the permissions as held.
                shadowOf(app).grantPermissions(asked.requestedPermissions);
            }
            this.asked.add(String.join(",", asked.requestedPermissions) + (grantPermissions ? " allowed" : " denied"));
            s.controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }
    }

    /**
     * Answers the latest device request that waits for a result (not a dial) with this file: the camera writes it, a
     * picker returns it; else the recorder screen in front records it.
     */
    public Phone pick(File file) throws Exception {
        Request request = null;
        // Keeps the last waiting request with a code of 0 or more, so the newest camera or picker
        // request wins over older ones and dial requests are skipped.
        for (Request r : deviceRequests) {
            request = r.requestCode >= 0 ? r : request;
        }
        if (request == null && top() instanceof TakerActivity) {
            // the recorder screen: this file is the video it records, just past its minimum length
            Object config = ReflectionHelpers.getField(top(), "config");
            // Records for the configured minimum plus 500 ms, e.g. 3500 ms for a minimum of 3000.
            return record(file, ReflectionHelpers.<Long>getField(config, "minRecordDuration") + 500);
        }
        if (request == null) {
            throw new AssertionError("no camera, gallery or recorder waits for a file");
        }
        deviceRequests.remove(request);
        Intent data = new Intent();
        // A camera intent names the file to write in EXTRA_OUTPUT; the photo is copied there
        // through the content resolver, and the result data points at that same URI.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            // closed through the stream: closing the ParcelFileDescriptor needs java.io opened to Robolectric
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = new java.io.FileOutputStream(
                         app.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor())) {
                in.transferTo(out);
            }
            data.setData(output);
        } else {
            // A picker result carries the file's own file: URI as its data.
            data.setData(Uri.fromFile(file));
        }
        // Given to the stored caller directly, since the request never had a Screen of its own.
        shadowOf(request.caller).receiveResult(request.intent, Activity.RESULT_OK, data);
        return pump(100);
    }

    /** The view tree in front: a showing dialog, else a showing popup, else the top activity. */
    public View front() {
        if (top() == null) {
            throw new AssertionError("the app is closed");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // A popup counts only when its content view belongs to the top activity, so a popup left
        // showing by a screen underneath is ignored.
        if (popup != null && popup.isShowing() && ownerOf(popup.getContentView()) == top()) {
            return popup.getContentView();
        }
        return top().getWindow().getDecorView();
    }

    /** The activity a view was made for (a popup stays over its own activity only). */
    private static Activity ownerOf(View v) {
        android.content.Context c = v.getContext();
        // Unwraps wrapper contexts, such as a theme wrapper around the activity, until it reaches
        // an activity or a context that wraps nothing.
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    public <T extends View> T view(String idName) {
        // Looks up the app's id first and falls back to the framework's, e.g. "button1" for a
        // dialog's positive button.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        // An id of 0 means the name is unknown in both packages; it is treated like a view missing
        // from the front tree.
        View v = id == 0 ? null : front().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + idName + " in front of " + top());
        }
        @SuppressWarnings("unchecked") T t = (T) v;
        return t;
    }

    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /**
     * Static, so the spacing also holds between taps from different Phone instances in the same
     * JVM.
     */
    private static long lastTap;

    /** Taps the view with this id, else the visible view in front that shows exactly this text; never a disabled or unclickable one. */
    public Phone tap(String idName) {
        View v;
        try {
            v = view(idName);
        } catch (AssertionError e) {
            // Falls back to text only when no view has this id in front; the text must match the
            // view's whole text, not a part of it.
            v = withText(front(), idName);
            if (v == null) {
                throw e;
            }
        }
        if (!v.isEnabled() || !v.isClickable()) {
            // a finger's tap does nothing there (a greyed button, a countdown label)
            throw new AssertionError(idName + " is disabled");
        }
        // xUtils drops an @Event click that comes within 300 ms (wall clock) of the one before
        long wait = lastTap + 310 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        v.performClick();
        lastTap = System.currentTimeMillis();
        return pump(50);
    }

    private static View withText(View v, String text) {
        // A hidden view hides its whole subtree, so a matching text inside a gone layout is never
        // found.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Depth-first in child order; the first match in layout order is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Item n (from 0) of the list, grid or recycler view with this id, clicked; tab n of a tab strip; item n of a
     * wheel picker dragged into place; link n of a text with links.
     */
    public Phone tap(String idName, int n) {
        View v = view(idName);
        if (v instanceof RecyclerView) {
            item(idName, n).performClick();
        } else if (v instanceof AdapterView) {
            ((AdapterView<?>) v).performItemClick(null, n, n);
        } else if (v instanceof NavigationTabStrip) {
            String[] titles = ReflectionHelpers.getField(v, "titles");
            // Treats the strip as equal slots, one per title, and touches the middle of slot n: a
            // 300 px wide strip with 3 titles and n = 1 gives x = 150.
            float x = v.getWidth() * (n + 0.5f) / titles.length;
            touch(v, x, v.getHeight() / 2f, MotionEvent.ACTION_DOWN);
            touch(v, x, v.getHeight() / 2f, MotionEvent.ACTION_UP);
        } else if (v instanceof WheelPicker) {
            WheelPicker wheel = (WheelPicker) v;
            // Moves the finger up (y decreasing) to reach a later item, and down to reach an
            // earlier one.
            int step = n > wheel.getCurrentItemPosition() ? -1 : 1;
            float y = 400;
            touch(wheel, 50, y, MotionEvent.ACTION_DOWN);
            // Drags one pixel at a time from y = 400 and stops as soon as the wheel reports item
            // n, at most 5000 moves.
            for (int i = 0; i < 5000 && wheel.getCurrentItemPosition() != n; i++) {
                y += step;
                touch(wheel, 50, y, MotionEvent.ACTION_MOVE);
            }
            touch(wheel, 50, y, MotionEvent.ACTION_UP);
            if (wheel.getCurrentItemPosition() != n) {
                throw new AssertionError("the wheel stopped at " + wheel.getCurrentItemPosition());
            }
        } else {
            TextView text = (TextView) v;
            ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[n].onClick(text);
        }
        return pump(100);
    }

    /** Item n of the recycler view with this id, scrolled into view. */
    public View item(String idName, int n) {
        RecyclerView list = view(idName);
        list.scrollToPosition(n);
        // The pump lets the list lay out after the scroll, so that a holder for position n exists
        // to be looked up.
        pump(100);
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    private static void touch(View v, float x, float y, int action) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same current uptime, with no meta keys held.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** The keyboard's action key on this field. */
    public Phone enter(String idName) {
        TextView field = view(idName);
        // Keeps only the action bits of the field's ime options, so flags set next to the action
        // don't change which action is fired.
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        return pump(50);
    }

    /** Pulls this list down from its top, through its refresh layout, until that refreshes. */
    public Phone pull(String idName) {
        View list = view(idName);
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).scrollToPosition(0);
        }
        pump(100);
        View refresh = list;
        // Climbs the parents to the nearest enclosing refresh layout, which receives the drag.
        while (!(refresh instanceof SwipeRefreshLayout)) {
            refresh = (View) refresh.getParent();
        }
        float x = refresh.getWidth() / 2f;
        touch(refresh, x, 5, MotionEvent.ACTION_DOWN);
        // Thirty moves of 20 px down to y = 600, each followed by a short pump so that the layout
        // can react to every step.
        for (int y = 20; y <= 600; y += 20) {
            touch(refresh, x, y, MotionEvent.ACTION_MOVE);
            pump(10);
        }
        touch(refresh, x, 600, MotionEvent.ACTION_UP);
        // The spinner runs only while frames are drawn, so the refresh listener would not fire
        // without drawing.
        return drawFrames(500);
    }

    /** Draws the screen frame by frame (Robolectric draws none): view animations, the refresh spinner's, run only while drawn. */
    private Phone drawFrames(int ms) {
        View decor = top().getWindow().getDecorView();
        // A full-screen software canvas the size of the decor view; what gets drawn on it is
        // discarded.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
        // One frame about every 16 ms: drawFrames(500) draws 32 frames, each followed by pump(16).
        for (int t = 0; t < ms; t += 16) {
            // the frame time, as ViewRootImpl sets it before a draw
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(canvas);
            pump(16);
        }
        return this;
    }

    /** Scrolls this recycler view to its end (the next page loads). */
    public Phone scroll(String idName) {
        pump(200);
        RecyclerView list = view(idName);
        // Jumps straight to the last adapter position, which is what triggers the app's load of
        // the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return pump(300);
    }

    /** A stroke of the finger across this view. */
    public Phone draw(String idName) {
        View pad = view(idName);
        float[][] points = {{20, 20}, {60, 40}, {100, 30}, {140, 60}};
        for (int i = 0; i < points.length; i++) {
            // The first point presses, the last lifts and the two between move, so the view gets
            // one continuous stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(pad, points[i][0], points[i][1], action);
        }
        return pump(50);
    }

    public Phone type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
        return pump(50);
    }

    public Phone check(String idName) {
        CompoundButton box = view(idName);
        // Toggles the box, so calling it on a checked box unchecks it; passwordLogin reads the
        // state first for that reason.
        box.setChecked(!box.isChecked());
        return pump(50);
    }

    public Phone back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // A showing dialog takes the back press before the activity beneath it, as on a
            // device.
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        return pump(100);
    }

    /** The texts of the toasts shown since the last call. */
    public List<String> newToasts() {
        List<String> texts = new ArrayList<>();
        List<Toast> shown = shadowOf(app).getShownToasts();
        // Only toasts from index toastsSeen onward are new. Both this method and describe()
        // advance the index, so a toast is reported once.
        for (int i = toastsSeen; i < shown.size(); i++) {
            texts.add(textOf(shown.get(i)));
        }
        toastsSeen = shown.size();
        return texts;
    }

    private static String textOf(Toast toast) {
        // A toast with a custom text view is read from that view; otherwise from the text the
        // shadow recorded, or "" when there is none.
        View v = toast.getView();
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        Object text = ReflectionHelpers.getField(shadowOf(toast), "text");
        return text == null ? "" : text.toString();
    }

    /** Every visible view with text in front: "id: text" lines. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        if (top() == null) {
            out.append("the app is closed\n");
        } else {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Anything in front other than the top activity's decor is an overlay. The header
            // names it a dialog when the latest dialog is showing, and a popup otherwise.
            boolean overlay = front() != top().getWindow().getDecorView();
            out.append(top().getClass().getSimpleName()).append(overlay ? (dialog != null && dialog.isShowing() ? " + dialog" : " + popup") : "").append('\n');
            describe(front(), out);
        }
        for (String toast : newToasts()) {
            out.append("  toast: ").append(toast).append('\n');
        }
        for (String request : asked) {
            out.append("  asked: ").append(request).append('\n');
        }
        // Cleared after reporting, so each call lists only what was asked since the call before.
        asked.clear();
        return out.toString();
    }

    private void describe(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = "-";
            // Views without an id are shown as "-"; the ids of the others are printed by their
            // resource entry name.
            if (v.getId() != View.NO_ID && v.getId() != 0) {
                id = app.getResources().getResourceEntryName(v.getId());
            }
            out.append("  ").append(id).append(": ").append(((TextView) v).getText().toString().replace('\n', ' '));
            if (v instanceof CompoundButton) {
                // Checkable views get a mark after their text: [x] when checked, [ ] when not.
                out.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
            }
            out.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), out);
            }
        }
    }

    // ---------------------------------------------------------------- the app's own paths, shared by the tests

    /** A fresh phone, the app launched and its start passed (the permission screen on a first run): the password login in front. */
    public static Phone started() {
        Phone phone = new Phone();
        // Read before launch, because the start screens may change this stored flag. On a first
        // run the permission screen has to be passed before the login appears.
        boolean firstRun = !SharedPreferencesUtils.getBooleanSharedPreferences("isFirstLogin", phone.app);
        phone.launch();
        if (firstRun) {
            phone.check("read_service").tap("goPermission");
        }
        phone.waitFor(PasswordLoginActivity.class);
        return phone;
    }

    /** Logs in with a password on the login screen in front; waits for the order list's rows, no request running. */
    public Phone passwordLogin(String user, String password) {
        type("et_username", user).type("et_password", password);
        // Only checked when unchecked, since check() toggles and would otherwise clear an already
        // ticked box.
        if (!this.<CompoundButton>view("radio").isChecked()) {
            check("radio");
        }
        tap("tv_login_2").waitFor(MainActivity.class);
        // The main screen can show up before its list has been filled from the server, so this
        // waits for at least one row.
        until(() -> !rows().isEmpty());
        return settle();
    }

    /** A fresh phone: the app started and the worker logged in with a password, the order list loaded. */
    public static Phone loggedIn(String user, String password) {
        return started().passwordLogin(user, password);
    }

    /** The recIds of the rows of the order list in front (the list or the search), comma-joined. */
    public String rows() {
        List<String> ids = new ArrayList<>();
        // Reads the top screen's recyclerView directly and expects its adapter to be an
        // OrderSearchAdapter, so this works behind a dialog as well.
        for (Order o : ((OrderSearchAdapter) ((RecyclerView) top().findViewById(R.id.recyclerView)).getAdapter()).getData()) {
            ids.add(o.getRecId());
        }
        return String.join(",", ids);
    }

    /** Waits until no request is running (no dialog, the loading one, showing). */
    public Phone settle() {
        pump(200);
        // Only the latest dialog is checked; the wait ends once it is dismissed or when no dialog
        // was ever shown.
        return until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the order's detail as the order list does (extra "recId") and waits until it is filled. */
    public OrderDetailActivity detail(String recId) {
        open(new Intent(app, OrderDetailActivity.class).putExtra("recId", recId));
        return detailShown();
    }

    /** Waits for the order detail on top, filled from the server (its buttons with it), no request running. */
    public OrderDetailActivity detailShown() {
        OrderDetailActivity d = waitFor(OrderDetailActivity.class);
        // The order number field is filled only from the server's reply, so its text marks the end
        // of the load.
        until(() -> !shown("ordno_val").isEmpty());
        settle();
        // A further 300 ms, so that work started after the load, such as showing the buttons, can
        // finish.
        pump(300);
        return d;
    }

    /** The text of a view of the top screen, whatever is in front of it; "" when it has none. */
    public String shown(String idName) {
        // Looked up on the top activity, not front(), so fields stay readable while a dialog or
        // popup covers them.
        View v = top().findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    /** The screen's photo grid. */
    public GridView grid() {
        return view("gridview");
    }

    /** On the video taker's screen: records for this long; the test writes the file the camera would. */
    public Phone recordVideo(long millis) throws IOException {
        File video = File.createTempFile("video", ".mp4");
        // A few fixed bytes, only enough for the file to exist with content.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        return record(video, millis);
    }

    /** On the video taker's screen: records for this long, the camera's video being this file. */
    private Phone record(File video, long millis) throws IOException {
        TakerActivity taker = waitFor(TakerActivity.class);
        // The recorder's output path comes from its own intent; the test writes there instead of a
        // camera.
        File out = new File(taker.getIntent().getStringExtra(TakerActivity.EXTRA_PATH));
        // The first click starts recording; the video is copied in after the start, replacing any
        // file already at that path.
        taker.findViewById(android.R.id.button1).performClick();
        pump(50);
        Files.copy(video.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // App time passes for the recording length before the second click stops it.
        pump(millis);
        taker.findViewById(android.R.id.button1).performClick();
        return pump(50);
    }

    /** A small JPEG photo, as a camera or the gallery holds it: dir/name, or a new name in dir when name is null. */
    public static File photo(File dir, String name) throws IOException {
        dir.mkdirs();
        // A given name is used as is in dir, replacing any file of that name; a null name gets a
        // new unique temp name there.
        File file = name == null ? File.createTempFile("photo", ".jpg", dir) : new File(dir, name);
        // A 40 × 30 bitmap filled with one colour, compressed as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A new photo in a folder of its own. */
    public static File photo() throws IOException {
        return photo(Files.createTempDirectory("shot").toFile(), null);
    }

    /** The stand-in server offers version 2 of the app, with this renew ("1": forced). */
    public static void offerUpdate(String renew) {
        // Changes the live data the server answers from, so the next version check the app makes
        // sees version 2.
        JSONObject version = server().data().getJSONObject("appVersion");
        version.put("versionCode", 2);
        version.put("renew", renew);
    }

    /** The server's live order. */
    public static JSONObject order(String recId) {
        // A linear search through the server's orders; the object returned is the live entry, so
        // changes to it reach later replies.
        for (Object o : server().data().getJSONArray("orders")) {
            if (recId.equals(((JSONObject) o).getString("recId"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError("no order " + recId);
    }
}
