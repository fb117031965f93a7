/*
 * Holds one payment data string, unparsed; tests pass JSON text here.
 */
package com.zenvoza.usdk.api;

public class PayParams {
    private final String serverPayData;

    public PayParams(String serverPayData) {
        this.serverPayData = serverPayData;
    }

    public String getServerPayData() { return serverPayData; }
}
