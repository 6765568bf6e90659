/*
 * Drives the app from its launch through SMS code login, password login, password reset and the
 * web pages, checking screens, toasts and the saved token. The codes are checked against what
 * ApiServer recorded. Each test starts its own Phone. token reads the saved login token, and
 * captchaShown waits for a newly drawn captcha, so it must be called only once the captcha screen
 * is on top. Several tests pair a refused attempt with a valid one that follows, to prove that the
 * refusal sent nothing and used no code.
 */
package com.talledex.rsworker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.talledex.rsworker.activity.common.WebBaseActivity;
import com.talledex.rsworker.activity.order.MainActivity;
import com.talledex.rsworker.activity.user.BackPasswordActivity;
import com.talledex.rsworker.activity.user.LoginActivity;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;
import com.talledex.rsworker.activity.user.VerifyIdentityActivity;
import com.talledex.rsworker.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.ApiServer;

/** Logging in (SMS code, password), forgetting the password and the web pages, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The number used for the SMS code and reset flows; ApiServer.lastCode is looked up by this
     * same value.
     */
    static final String PHONE = "13800000001";

    /**
     * The tests treat an empty result as logged out and a non-empty one as logged in.
     */
    static String token(Phone phone) {
        return SharedPreferencesUtils.getSharedPreferences("token", phone.app);
    }

    /** Waits for the captcha image the server drew last to show; returns its code. */
    static String captchaShown(Phone phone, Drawable before) {
        ImageView image = phone.view("code_img");
        // All three conditions are needed: an image must exist and differ from before, so a
        // refresh is not mistaken for the old picture, and the server must have issued a code.
        // Passing null as before accepts the first image.
        phone.until(() -> image.getDrawable() != null && image.getDrawable() != before && ApiServer.captcha() != null);
        return ApiServer.captcha();
    }

    @Test
    public void smsCodeLoginOpensTheOrderList() {
        Phone phone = Phone.started().tap("tv_phone_login");
        phone.waitFor(LoginActivity.class);
        String first = captchaShown(phone, null);
        ImageView image = phone.view("code_img");
        Drawable shown = image.getDrawable();
        // The currently shown drawable is kept so the wait after this tap ignores the old image;
        // the two codes must then differ.
        phone.tap("code_img");
        String captcha = captchaShown(phone, shown);
        assertNotEquals(first, captcha);

        // The x prefix makes the captcha wrong on purpose: a toast appears, the button stays
        // enabled and no SMS reaches the outbox.
        phone.type("et_phone", PHONE).type("image_code", "x" + captcha).tap("tv_get_code");
        phone.settle();
        assertEquals(List.of("图形验证码错误"), phone.newToasts());
        assertTrue(phone.view("tv_get_code").isEnabled());
        assertTrue(ApiServer.outbox().isEmpty());

        phone.type("image_code", captcha).tap("tv_get_code");
        // The pump lets the countdown tick; the pattern accepts any remaining count from 50 to 59,
        // since the exact second depends on timing.
        phone.settle().pump(1500);
        assertTrue(phone.text("tv_get_code").matches("重新获取5\\d"));
        assertFalse(phone.view("tv_get_code").isClickable());

        // The code the server recorded for PHONE is entered, and the agreement box must be ticked
        // before the login is accepted.
        phone.type("et_check_code", ApiServer.lastCode(PHONE)).check("radio").tap("tv_login_1");
        phone.waitFor(MainActivity.class);
        assertFalse(token(phone).isEmpty());
    }

    @Test
    public void smsLoginRefusesEmptyFieldsAndAnUntickedBoxWithoutSending() {
        Phone phone = Phone.started().tap("tv_phone_login");
        phone.waitFor(LoginActivity.class);
        String captcha = captchaShown(phone, null);
        phone.type("image_code", captcha).tap("tv_get_code");
        // Without a number the code request is refused, and only the missing-number toast appears.
        assertEquals(List.of("请输入手机号"), phone.newToasts());
        assertTrue(phone.view("tv_get_code").isEnabled());

        // This request succeeds and creates the code used by the later attempts.
        phone.type("et_phone", PHONE).tap("tv_get_code").settle();
        // Three refused attempts follow: no code, then no phone, then both filled but the test
        // relies on the box no longer being ticked after the second check.
        phone.tap("tv_login_1");
        phone.type("et_check_code", ApiServer.lastCode(PHONE)).type("et_phone", "").check("radio").tap("tv_login_1");
        phone.type("et_phone", PHONE).check("radio").tap("tv_login_1").pump(500);
        // The toasts come in tap order, one per refusal, and the screen stays open with its login
        // button enabled.
        assertEquals(List.of("请输入验证码", "请输入手机号", "请勾选协议"), phone.newToasts());
        assertTrue(phone.top() instanceof LoginActivity);
        assertTrue(phone.view("tv_login_1").isEnabled());

        // nothing was sent: the one-time code still logs in
        phone.check("radio").tap("tv_login_1").waitFor(MainActivity.class);
    }

    @Test
    public void passwordLoginByUserNameOrPhone() {
        Phone phone = Phone.started();
        // A known user name with a wrong password is refused with a toast, and no token is stored.
        phone.type("et_username", "lisi").type("et_password", "123456").check("radio").tap("tv_login_2");
        phone.settle();
        assertEquals(List.of("账号或密码错误"), phone.newToasts());
        assertTrue(token(phone).isEmpty());

        phone.passwordLogin("lisi", "654321");
        String first = token(phone);
        assertFalse(first.isEmpty());
        // The more page's second item button returns to the password login, so a second login,
        // this time by phone number, can compare tokens. A different token proves a new session.
        phone.tap("more_page").tap("tv_item_button2").waitFor(PasswordLoginActivity.class);
        phone.passwordLogin("13800000002", "654321");
        assertNotEquals(first, token(phone));
    }

    @Test
    public void passwordLoginLinksOpenSmsLoginForgotPasswordAndFaq() {
        Phone phone = Phone.started();
        // Each link is opened and then left before the next tap, and every exit must land on the
        // password login again.
        phone.tap("tv_phone_login").waitFor(LoginActivity.class);
        phone.back().waitFor(PasswordLoginActivity.class);
        phone.tap("forget_pass").waitFor(VerifyIdentityActivity.class);
        assertEquals("找回密码", phone.text("title"));
        phone.tap("back_left").waitFor(PasswordLoginActivity.class);
        phone.tap("tv_question").waitFor(WebBaseActivity.class);
        assertEquals("常见问题", phone.text("title"));
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        Phone phone = Phone.started().tap("forget_pass");
        phone.waitFor(VerifyIdentityActivity.class);
        String captcha = captchaShown(phone, null);
        // A correct captcha with the phone moves to the reset screen, which carries the number as
        // its mobile extra; the server then holds a code for it.
        phone.type("et_phone", PHONE).type("image_code", captcha).tap("tv_btn");
        BackPasswordActivity reset = phone.waitFor(BackPasswordActivity.class);
        assertEquals(PHONE, reset.getIntent().getStringExtra("mobile"));
        String code = ApiServer.lastCode(PHONE);
        assertNotNull(code);

        // The confirmation differs from the password by one character, so the submit is refused
        // and the reset screen stays on top.
        phone.type("et_check_code", code).type("password", "abc123").type("confirm_password", "abc124");
        phone.tap("confirm_submit").pump(500);
        assertEquals(List.of("密码两次输入不一致"), phone.newToasts());
        assertTrue(phone.top() == reset);

        // the code was not used up by the refused attempt
        phone.type("confirm_password", "abc123").tap("confirm_submit");
        // The reset screen must be replaced by a password login.
        phone.until(() -> phone.top() != reset && phone.top() instanceof PasswordLoginActivity);
        assertTrue(phone.newToasts().contains("密码设置成功，请登录"));
        // The test relies on PHONE belonging to the account zhangsan; logging in with the new
        // password proves the reset applied.
        phone.passwordLogin("zhangsan", "abc123");
    }

    @Test
    public void webPageOpensWithItsTitleAndBackWalksTheHistory() throws Exception {
        Phone phone = Phone.started().tap("tv_question");
        phone.waitFor(WebBaseActivity.class);
        assertEquals("常见问题", phone.text("title"));
        WebView web = phone.view("web_base");
        // The shadow WebView renders nothing, so the last loaded URL is fetched directly to check
        // the page text.
        String faq = shadowOf(web).getLastLoadedUrl();
        assertTrue(fetch(faq).contains("常见问题"));
        shadowOf(web).pushEntryToHistory(faq); // loaded
        assertTrue(shadowOf(web).wasOnResumeCalled()); // the page runs while its screen does
        // An untrusted-certificate error is fed to the page's client. The handler is built by
        // reflection because SslErrorHandler has no public constructor.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, ReflectionHelpers.callConstructor(SslErrorHandler.class),
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, faq));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        String link = new URL(new URL(faq), "../privacy").toString(); // the page's link, followed
        web.loadUrl(link);
        // History is pushed by hand, so back has the FAQ entry to return to.
        shadowOf(web).pushEntryToHistory(link);
        assertTrue(fetch(link).contains("隐私政策"));
        // The first back walks the page history and keeps the screen; the second leaves it for the
        // password login.
        phone.back();
        assertEquals(faq, web.getOriginalUrl());
        assertTrue(phone.top() instanceof WebBaseActivity);
        phone.back().waitFor(PasswordLoginActivity.class);
    }

    /**
     * Reads the whole response as UTF-8; try-with-resources closes the stream even when reading
     * fails.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
