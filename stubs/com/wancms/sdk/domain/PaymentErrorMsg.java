/* Channel SDK stand-in. */
package com.wancms.sdk.domain;

public class PaymentErrorMsg {
    public String msg;
}
