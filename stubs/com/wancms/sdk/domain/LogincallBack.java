/* Channel SDK stand-in. */
package com.wancms.sdk.domain;

public class LogincallBack {
    public String username;
    public long logintime;
    public String sign;
}
