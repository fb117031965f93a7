/* Channel SDK stand-in. */
package com.wancms.sdk.domain;

public class PaymentErrorMsg {
    public int code;
    public double money;
    public String msg;
}
