package com.talledex.rsworker.activity;

/**
 * Base of the video recording screen; it shares the members of RsBaseActivity.
 */
public class BaseRecordActivity extends RsBaseActivity {
}
