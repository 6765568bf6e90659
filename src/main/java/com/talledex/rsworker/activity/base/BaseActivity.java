package com.talledex.rsworker.activity.base;

import com.talledex.rsworker.activity.RsBaseActivity;

/**
 * Base of the order screens; context, activity, token, intent, progressDialog, the injection and
 * isNetworkConnected come from RsBaseActivity.
 */
public class BaseActivity extends RsBaseActivity {
}
