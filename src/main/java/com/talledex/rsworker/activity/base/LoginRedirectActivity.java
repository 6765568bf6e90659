/*
 * Opens the password login screen, with a "form" extra of "login", when the token inherited from
 * the base activity is empty at creation; with a token present nothing is started and this screen
 * simply stays open.
 */
package com.talledex.rsworker.activity.base;

import android.content.Intent;
import android.os.Bundle;

import com.talledex.rsworker.activity.RsBaseActivity;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;
import com.talledex.rsworker.utils.StringUtils;

public class LoginRedirectActivity extends RsBaseActivity {

    private void goLoginView() {
        Intent intent = new Intent();
        intent.putExtra("form", "login");
        intent.setClass(this, PasswordLoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (StringUtils.isEmpty(token)) {
            goLoginView();
        }
    }
}
