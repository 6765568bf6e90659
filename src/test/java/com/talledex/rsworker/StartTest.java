/*
 * Tests the app's launch through SplashActivity. A first start shows the permission screen, where
 * the terms box must be ticked before the permissions are requested. Denied permissions still lead
 * to the login, and closing the screen stores nothing. Later starts show the splash image for
 * about a second and then open the login, or the order list when a login has been stored.
 * agreeAndGoOn and splashASecond hold the timing checks shared by several tests, and
 * passedFirstStart reads the stored first-start flag that tells the two kinds of start apart.
 */
package com.talledex.rsworker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;

import com.talledex.rsworker.activity.common.WebBaseActivity;
import com.talledex.rsworker.activity.order.MainActivity;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;
import com.talledex.rsworker.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** First start (permission screen) and later starts (splash). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static boolean passedFirstStart(Phone phone) {
        // Reads the isFirstLogin preference, which becomes true once the terms are accepted.
        return SharedPreferencesUtils.getBooleanSharedPreferences("isFirstLogin", phone.app);
    }

    /** Taps "go" with the terms box ticked and checks what follows: stored, a second later the password login. */
    static void agreeAndGoOn(Phone phone) {
        SplashActivity splash = (SplashActivity) phone.top();
        phone.check("read_service").tap("goPermission");
        // The permission request must ask for exactly the permissions the splash lists.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(splash.getPermissions(), asked.requestedPermissions);
        assertTrue(passedFirstStart(phone));
        // At 800 ms the splash is still on top, and 300 ms later the password login has opened
        // with "home" as its form extra.
        assertTrue(phone.pump(800).top() == splash);
        PasswordLoginActivity login = phone.pump(300).waitFor(PasswordLoginActivity.class);
        assertEquals("home", login.getIntent().getStringExtra("form"));
    }

    @Test
    public void firstStartShowsThePermissionScreen() {
        Phone phone = new Phone().launch();
        assertTrue(phone.top() instanceof SplashActivity);
        assertTrue(RedShirtApplication.getInstance() == phone.app);
        assertEquals(View.VISIBLE, phone.view("permission_hbx").getVisibility());
        assertEquals(View.GONE, phone.view("splash_bg").getVisibility());
    }

    @Test
    public void termsMustBeTickedThenPermissionsAreAskedAndTheLoginOpens() {
        Phone phone = new Phone().launch();
        SplashActivity splash = (SplashActivity) phone.top();
        phone.tap("goPermission");
        // Without the tick, a dialog asks to accept the terms and no permission is requested;
        // confirming closes it and leaves the splash window in front.
        assertEquals("请先阅读并同意示例公司隐私协议及服务条款!", phone.text("confirm_content"));
        assertNull(shadowOf(splash).getLastRequestedPermission());
        phone.tap("confirm_button");
        assertTrue(phone.front() == splash.getWindow().getDecorView());

        agreeAndGoOn(phone);
        // The Phone grants permissions by default, so the permission at index 2 ends up granted.
        assertEquals(PackageManager.PERMISSION_GRANTED, phone.app.checkSelfPermission(splash.getPermissions()[2]));
    }

    @Test
    public void deniedPermissionsGoOnTooAndOtherRequestsAreLeftAlone() {
        Phone phone = new Phone();
        phone.grantPermissions = false;
        SplashActivity splash = (SplashActivity) phone.launch().top();
        int[] granted = new int[splash.getPermissions().length];
        // A result for request code 2 with every permission denied must not move on: 1.5 s later
        // the splash is still on top and nothing is stored.
        splash.onRequestPermissionsResult(2, splash.getPermissions(), granted);
        assertTrue(phone.pump(1500).top() == splash);
        assertFalse(passedFirstStart(phone));

        agreeAndGoOn(phone);
        // With grantPermissions false the permission stays denied, yet agreeAndGoOn still reaches
        // the login.
        assertEquals(PackageManager.PERMISSION_DENIED, phone.app.checkSelfPermission(splash.getPermissions()[2]));
    }

    @Test
    public void closingThePermissionScreenLeavesWithoutStoring() {
        // Closing the permission screen leaves no activity, stores nothing, and so the next launch
        // shows the permission screen again.
        Phone phone = new Phone().launch().tap("finish_permission");
        assertNull(phone.top());
        assertFalse(passedFirstStart(phone));
        assertEquals(View.VISIBLE, phone.launch().view("permission_hbx").getVisibility());
    }

    @Test
    public void privacyAndServiceLinksOpenTheServersPages() throws Exception {
        Phone phone = new Phone().launch();
        String[] titles = {"隐私政策", "服务协议"};
        for (int i = 0; i < 2; i++) {
            phone.tap("service", i).waitFor(WebBaseActivity.class);
            // The WebView's last URL must point at the server, and fetching it directly must
            // return a page whose title starts with the expected heading.
            String url = shadowOf((WebView) phone.view("web_base")).getLastLoadedUrl();
            assertTrue(url, url.startsWith(Phone.server().baseUrl()));
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>" + titles[i]));
            }
            phone.back().waitFor(SplashActivity.class);
        }
    }

    /** A later start: the splash image for a second, then the next screen. */
    static void splashASecond(Phone phone) {
        SplashActivity splash = (SplashActivity) phone.launch().top();
        assertEquals(View.VISIBLE, phone.view("splash_bg").getVisibility());
        assertEquals(View.GONE, phone.view("permission_hbx").getVisibility());
        // Same timing as the first start: still the splash at 800 ms, gone 300 ms later.
        assertTrue(phone.pump(800).top() == splash);
        assertTrue(phone.pump(300).top() != splash);
    }

    @Test
    public void laterStartsShowTheSplashThenTheLoginOrWithATokenTheOrderList() {
        // Phone.started yields a phone already past the first start, with the password login on
        // top.
        Phone phone = Phone.started();
        PasswordLoginActivity first = (PasswordLoginActivity) phone.top();
        splashASecond(phone);
        PasswordLoginActivity login = phone.waitFor(PasswordLoginActivity.class);
        // The later start must open a new login instance, not bring back the earlier one.
        assertNotSame(first, login);
        assertEquals("home", login.getIntent().getStringExtra("form"));

        // After a password login stores a token, a later start skips the login and opens a new
        // MainActivity.
        MainActivity list = (MainActivity) phone.passwordLogin(LoginTest.PHONE, "123456").top();
        splashASecond(phone);
        assertNotSame(list, phone.waitFor(MainActivity.class));
    }
}
