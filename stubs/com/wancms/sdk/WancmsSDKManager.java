/* Stand-in for the channel's sign-in and billing SDK. */
package com.wancms.sdk;

import android.app.*;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.wancms.sdk.domain.*;

public class WancmsSDKManager {
    private static final WancmsSDKManager instance = new WancmsSDKManager();

    public static WancmsSDKManager getInstance(Context context) { return instance; }

    public void showLogin(Activity activity, boolean isPortrait, OnLoginListener listener) {
        EditText name = new EditText(activity);
        LoginErrorMsg error = new LoginErrorMsg();
        error.msg = "Login cancelled";
        new AlertDialog.Builder(activity).setView(name).setCancelable(false)
                .setNegativeButton("Cancel", (dialog, which) -> listener.loginError(error))
                .setPositiveButton("OK", (dialog, which) -> {
                    LogincallBack login = new LogincallBack();
                    login.username = name.getText().toString();
                    login.logintime = System.currentTimeMillis() / 1000;
                    login.sign = Integer.toHexString((login.username + login.logintime).hashCode());
                    if (TextUtils.isEmpty(login.username)) {
                        error.msg = "User name is empty";
                        listener.loginError(error);
                    } else {
                        listener.loginSuccess(login);
                    }
                }).show();
    }

    public void showPay(Activity activity, String roleid, String money, String serverid, String productname,
                        String productdesc, String attach, OnPaymentListener listener) {
        log("showPay", roleid, money, serverid, productname, productdesc, attach);
        PaymentErrorMsg error = new PaymentErrorMsg();
        error.msg = "Unpaid";
        listener.paymentError(error);
    }

    public void setRoleDate(Context context, String roleId, String roleName, String roleLevel, String serverId,
                            String serverName, Object extra) {
        log("setRoleDate", roleId, roleName, roleLevel, serverId, serverName);
    }

    public void showFloatView() { log("showFloatView"); }

    public void removeFloatView() { log("removeFloatView"); }

    public void recycle() { log("recycle"); }

    private static void log(String call, String... args) { Log.i("WancmsSDK", (call + " " + String.join(" ", args)).trim()); }
}
