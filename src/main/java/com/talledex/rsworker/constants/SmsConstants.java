package com.talledex.rsworker.constants;

/**
 * mobileSmsType values of sendWorkerLoginCode: which code the SMS carries.
 */
public class SmsConstants {
    // 验证码登录
    public static final String mobileSmsType = "login";
    // 找回、修改密码
    public static final String smsType = "password";
}
