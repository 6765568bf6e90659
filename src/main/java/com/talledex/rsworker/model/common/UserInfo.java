/*
 * Holds only the token; it starts null and setToken stores it unchecked.
 */
package com.talledex.rsworker.model.common;

/**
 * The logged-in worker, as the login reply gives it.
 */
public class UserInfo {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
