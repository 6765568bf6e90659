/*
 * Runs the app interactively: main either starts ApiServer or runs run() under JUnitCore so that
 * Robolectric supplies the Android environment. run() launches the app on a fresh Phone and reads
 * commands line by line from standard input. Each command is mapped to the matching Phone action,
 * the simulated clock is advanced by 300 ms, and the screen description is printed again. Failures
 * are printed without ending the loop, and shot renders the front window to a PNG file. The
 * --update option sets a system property that run() passes to Phone.offerUpdate before launching.
 */
package com.talledex.rsworker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import stubserver.ApiServer;

/**
 * The start driver (not a test): runs the app from its launcher on a {@link Phone} and acts on the screen in front
 * for each line on standard input: tap, type, check, enter, pull, scroll, draw, back, pick, deny, allow, restart,
 * wait, shot (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        // main sets this property only for --update, so without that option no update is offered.
        if (System.getProperty("rsworker.offer") != null) {
            Phone.offerUpdate(System.getProperty("rsworker.offer"));
        }
        phone.launch().pump(500);
        System.out.print(phone.describe());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            // The split keeps at most three parts, so a third part may contain spaces: "type
            // editText a b" types "a b".
            String[] words = line.trim().split(" ", 3);
            System.out.println("> " + line.trim());
            try {
                switch (words[0]) {
                    case "tap":
                        // A numeric third word selects a cell, as in "tap gridview 2"; otherwise
                        // everything after "tap " is the target, so targets may contain spaces.
                        if (words.length > 2 && words[2].matches("\\d+")) {
                            phone.tap(words[1], Integer.parseInt(words[2]));
                        } else {
                            phone.tap(line.trim().substring(4));
                        }
                        break;
                    case "type":
                        phone.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "check":
                        phone.check(words[1]);
                        break;
                    case "enter":
                        phone.enter(words[1]);
                        break;
                    case "pull":
                        phone.pull(words[1]);
                        break;
                    case "scroll":
                        phone.scroll(words[1]);
                        break;
                    case "draw":
                        phone.draw(words[1]);
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "deny":
                    case "allow":
                        // Only the flag is set here; it decides how later permission requests are
                        // answered.
                        phone.grantPermissions = words[0].equals("allow");
                        break;
                    case "restart":
                        phone.restart();
                        break;
                    case "pick":
                        phone.pick(new File(words[1]));
                        break;
                    case "wait":
                        // The value is seconds and may be fractional: "wait 1.5" advances 1500 ms.
                        phone.pump((long) (Double.parseDouble(words[1]) * 1000));
                        break;
                    case "shot":
                        shot(phone.front().getRootView(), new File(words[1]));
                        break;
                    // Blank and unknown lines continue straight to the next line, skipping the
                    // pump and the screen description.
                    case "":
                        continue;
                    default:
                        System.out.println("unknown command: " + words[0]);
                        continue;
                }
                phone.pump(300);
            } catch (Exception | AssertionError e) {
                System.out.println("failed: " + e);
            }
            System.out.print(phone.describe());
        }
    }

    private static void shot(View root, File file) throws Exception {
        // Math.max(1, …) keeps the bitmap at least one pixel wide and high when the view has not
        // been laid out, since createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void main(String[] args) throws Exception {
        // --server runs ApiServer with the remaining arguments in place of the app.
        if (args.length > 0 && args[0].equals("--server")) {
            ApiServer.main(java.util.Arrays.copyOfRange(args, 1, args.length));
            return;
        }
        if (args.length > 0 && args[0].equals("--update")) {
            // the stand-in server offers version 2; "forced" makes it a renew "1" update
            System.setProperty("rsworker.offer", args.length > 1 && args[1].equals("forced") ? "1" : "0");
        }
        // The exit code is 0 only when run completed without a failure; failure traces go to
        // standard error.
        Result result = new JUnitCore().run(StartDriver.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
