/*
 * Robolectric tests that drive the app through the Phone helper against the ApiServer test server.
 * Each test starts from the order list's menu, which menu() opens. The first test changes the
 * password with an SMS code, then checks that the worker is sent back to password login and that
 * the old password now fails. The second checks that logging out empties the saved token and
 * finishes the list. The third checks that feedback without content is refused, and that otherwise
 * it is stored with the contact and, when anonymous, an empty worker phone.
 */
package com.talledex.rsworker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talledex.rsworker.activity.order.MainActivity;
import com.talledex.rsworker.activity.user.FeedbackActivity;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;
import com.talledex.rsworker.activity.user.UpdateLoginPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.ApiServer;

/** The order list's menu: change password, log out, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Logged in, the menu opened from the order list's "more" button. */
    private static Phone menu() {
        Phone phone = Phone.loggedIn(LoginTest.PHONE, "123456").tap("more_page");
        // The second item's label is checked first, so every test fails right away if the menu did
        // not open.
        assertEquals("退出登录", phone.text("tv_item_button2"));
        return phone;
    }

    @Test
    public void passwordIsChangedWithAnSmsCode() {
        Phone phone = menu().tap("tv_item_button1");
        UpdateLoginPasswordActivity screen = phone.waitFor(UpdateLoginPasswordActivity.class);
        // settle() lets the code request reach the server, so lastCode returns the code sent to
        // this number.
        phone.tap("tv_get_code").settle();
        phone.type("et_check_code", ApiServer.lastCode(LoginTest.PHONE))
                .type("password", "new888").type("confirm_password", "new888").tap("confirm_submit");
        // The top must be a new screen and also password login; checking only the type could pass
        // on a login screen that was already underneath.
        phone.until(() -> phone.top() != screen && phone.top() instanceof PasswordLoginActivity);
        assertTrue(phone.newToasts().contains("密码修改成功，请重新登录"));

        phone.type("et_username", LoginTest.PHONE).type("et_password", "123456").check("radio").tap("tv_login_2");
        phone.settle();
        // Exactly one toast, the wrong-credentials message, proves the old password is no longer
        // accepted; passwordLogin then succeeds with the new one.
        assertEquals(List.of("账号或密码错误"), phone.newToasts());
        phone.passwordLogin(LoginTest.PHONE, "new888");
    }

    @Test
    public void logOutClearsTheTokenAndOpensPasswordLogin() {
        Phone phone = menu();
        MainActivity list = (MainActivity) phone.top();
        phone.tap("tv_item_button2").waitFor(PasswordLoginActivity.class);
        assertTrue(list.isFinishing() || list.isDestroyed());
        assertEquals("", LoginTest.token(phone));
        phone.back(); // the login screen of the first start closed with the list (FLAG_ACTIVITY_CLEAR_TOP)
        assertNull(phone.top());
    }

    @Test
    public void feedbackNeedsContentAndIsSentWithContactAndAnonymity() {
        Phone phone = menu().tap("tv_item_button3");
        FeedbackActivity screen = phone.waitFor(FeedbackActivity.class);
        // The test reads this array again after sending, so it relies on it being the list the
        // server appends feedback to.
        JSONArray sent = Phone.server().data().getJSONArray("feedback");
        // Only the contact is typed. pump(300) gives the click time to raise its toast, and
        // nothing may reach the server.
        phone.type("phone", "13911112222").tap("tv_btn").pump(300);
        assertEquals(List.of("请输入您的宝贵意见"), phone.newToasts());
        assertTrue(sent.isEmpty());

        phone.type("et_text", "验证码来得慢").tap("anonymous").tap("tv_btn");
        phone.until(() -> phone.top() != screen);
        assertTrue(phone.top() instanceof MainActivity);
        JSONObject say = sent.getJSONObject(0);
        assertEquals("验证码来得慢", say.getString("content"));
        assertEquals("13911112222", say.getString("contact"));
        assertEquals("", say.getString("wkPhone")); // anonymous
    }
}
