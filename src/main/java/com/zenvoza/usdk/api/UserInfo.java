/*
 * Pairs a logged-in user's id with a token, as handed to onLoginSuccess.
 */
package com.zenvoza.usdk.api;

public class UserInfo {
    private final String userId, token;

    public UserInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() { return userId; }

    public String getToken() { return token; }
}
