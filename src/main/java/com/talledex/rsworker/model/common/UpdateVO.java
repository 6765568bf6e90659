/*
 * Bean for an update notice: all three fields are text and start null, so a check on renew
 * compares strings and must allow for a missing value.
 */
package com.talledex.rsworker.model.common;

/**
 * A newer app version: package url, description, and renew ("0" optional, else forced).
 */
public class UpdateVO {
    private String url;
    private String description;
    private String renew;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRenew() {
        return renew;
    }

    public void setRenew(String renew) {
        this.renew = renew;
    }
}
