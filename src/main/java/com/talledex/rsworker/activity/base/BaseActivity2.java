package com.talledex.rsworker.activity.base;

import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.activity.RsBaseActivity;

/**
 * Base of the login, web and some order screens: the members of RsBaseActivity plus defaultUrl.
 */
public class BaseActivity2 extends RsBaseActivity {
    // 默认打开的网页：网站首页
    protected String defaultUrl = AppUrls.hostUrl;
}
