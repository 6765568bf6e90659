/*
 * Pairs an API address with its version; both are set only in the constructor and have no setters,
 * so an instance never changes.
 */
package com.talledex.rsworker.model;

/**
 * An API address with the API version sent along with it (HBXHttp).
 */
public class UrlModel {
    // 接口地址
    private String name;
    // 接口版本
    private String apiVersion;

    public UrlModel(String name, String apiVersion) {
        this.name = name;
        this.apiVersion = apiVersion;
    }

    public String getName() {
        return name;
    }

    public String getApiVersion() {
        return apiVersion;
    }
}
