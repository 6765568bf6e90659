package com.talledex.rsworker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.talledex.rsworker.activity.common.UpdateActivity;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The update check on leaving the splash (UpdateService), and the update screen (UpdateActivity). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    static JSONObject version() {
        return Phone.server().data().getJSONObject("appVersion");
    }

    /** First start with the server offering version 2 (this renew): the update screen in front. */
    static Phone offered(String renew) {
        Phone phone = new Phone();
        Phone.offerUpdate(renew);
        phone.launch().check("read_service").tap("goPermission");
        phone.waitFor(UpdateActivity.class);
        return phone;
    }

    @Test
    public void aNewerVersionOpensTheUpdateScreenAndCancelClosesIt() {
        Phone phone = offered("0");
        assertEquals(version().getString("description"), phone.text("update_desc_tv"));
        assertEquals(View.VISIBLE, phone.view("update_ll1").getVisibility());
        assertEquals(View.GONE, phone.view("update_ll2").getVisibility());
        phone.tap("update_cancel_btn").waitFor(PasswordLoginActivity.class);
    }

    @Test
    public void noNewerVersionOpensNothing() {
        AppUrls.checkFlag = false;
        Phone phone = Phone.started();
        phone.until(() -> AppUrls.checkFlag).pump(300);
        assertTrue(phone.top() instanceof PasswordLoginActivity);
    }

    @Test
    public void aForcedUpdateIsDownloadedButAPackageNotSignedLikeTheAppIsRefused() throws Exception {
        Phone phone = offered("1");
        assertEquals(View.GONE, phone.view("update_ll1").getVisibility());
        assertEquals(View.VISIBLE, phone.view("update_ll2").getVisibility());
        shadowOf(phone.app.getPackageManager()).setCanRequestPackageInstalls(true);
        phone.tap("forceUpdate_btn");
        List<String> toasts = new ArrayList<>();
        phone.until(() -> {
            toasts.addAll(phone.newToasts());
            return toasts.contains("下载未成功");
        });

        NotificationManager manager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(256);
        assertEquals("下载完成", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/hbxworker.apk");
        try (InputStream in = new URL(version().getString("url")).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        for (Phone.Request r : phone.deviceRequests) {
            assertTrue(r.intent.toString(), !Intent.ACTION_VIEW.equals(r.intent.getAction()));
        }
        assertTrue(phone.top() instanceof UpdateActivity);
    }
}
