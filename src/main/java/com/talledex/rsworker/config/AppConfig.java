/*
 * Fixed strings that identify the app to the server; as static final constants they cannot change
 * at run time.
 */
package com.talledex.rsworker.config;

/**
 * The app's identity sent with each request; signature = MD5(appId + timestamp + appSecret).
 */
public class AppConfig {
    public static final String appId = "rsworker";
    public static final String appSecret = "5f18dddd7dbb4294cf07bfc3dd628d71";
    public static final String appVersion = "1.0.0";
    public static final String channel = "android";
}
