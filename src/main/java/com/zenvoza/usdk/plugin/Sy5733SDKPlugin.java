/*
 * Adapts a third-party game SDK manager to the plugin bridge: onApplicationCreate obtains the
 * manager once, and login, payment, role submission and lifecycle calls forward to it, turning its
 * callbacks into the base class's notify calls. A successful SDK login is first checked by
 * tokenVerify on a background thread, and only then is the user stored and reported. The floating
 * view is shown back on the UI thread. serverId is shared state: onSubmitGameInfo overwrites it
 * and pay sends it. login dereferences mSdkManager without a check, so onApplicationCreate must
 * run before it.
 */
package com.zenvoza.usdk.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.zenvoza.usdk.api.GameInfo;
import com.zenvoza.usdk.api.IExitGameListener;
import com.zenvoza.usdk.api.PayParams;
import com.zenvoza.usdk.api.UserInfo;
import com.zenvoza.usdk.bridge.AbsSDKPlugin;
import com.wancms.sdk.WancmsSDKManager;
import com.wancms.sdk.domain.LoginErrorMsg;
import com.wancms.sdk.domain.LogincallBack;
import com.wancms.sdk.domain.OnLoginListener;
import com.wancms.sdk.domain.OnPaymentListener;
import com.wancms.sdk.domain.PaymentCallbackInfo;
import com.wancms.sdk.domain.PaymentErrorMsg;

import java.util.Hashtable;

import org.json.JSONObject;

public class Sy5733SDKPlugin extends AbsSDKPlugin {
    private boolean isInit;
    /**
     * Default server id sent by pay until onSubmitGameInfo replaces it with the game's value.
     */
    private String serverId = "1";
    private WancmsSDKManager mSdkManager;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final static int REQUEST_EXTERNAL_STORAGE = 1;


    public Sy5733SDKPlugin(Context context) {
        super(context);
    }

    @Override
    public void onApplicationCreate(Application application) {
        // The flag makes repeated calls do nothing, so the permission request and manager lookup
        // happen at most once per plugin instance.
        if (!isInit) {

            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {// 当前无对外部存储的写权限,进行动态申请权限

                // The request does not block, so the manager below is obtained whether or not the
                // user grants storage access; the result comes back under request code 1.
                ActivityCompat.requestPermissions(getCurrentActivity(), PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE);
            }


            //实例化sdk
            mSdkManager = WancmsSDKManager.getInstance(getContext().getApplicationContext());
            isInit = true;
        }
    }

    @Override
    public void login(Activity activity) {

        mSdkManager.showLogin(activity, false, new OnLoginListener() {

            @Override
            public void loginSuccess(LogincallBack logincallback) {
                // 登录成功,获取用户信息
                final String userName = logincallback.username;
                // logintime is turned into a string by concatenation so every Hashtable value sent
                // to tokenVerify is a string.
                final String loginTime = logincallback.logintime + "";
                final String loginSign = logincallback.sign;
                // Server verification runs on a new thread so the SDK's login callback returns at
                // once; every notify call inside is therefore made off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String userid = createUSDKUserId(userName);
                            Hashtable<String, Object> param = new Hashtable<>();
                            param.put("username", userName);
                            param.put("logintime", loginTime);
                            param.put("sign", loginSign);

                            TokenVerifyResponse response = tokenVerify(getCurrentActivity(), userid, param);

                            if (response != null) {//登录验证接口访问服务器成功
                                if (response.isSuccess()) {// 登录成功

                                    UserInfo uInfo;
                                    // The unique key from the verification response is preferred
                                    // as the user id; when it is null or empty, the locally built
                                    // id from createUSDKUserId is used instead.
                                    if (TextUtils.isEmpty(response.uSdkUniqueKey)) {
                                        uInfo = new UserInfo(userid, response.uSdkToken);
                                    } else {
                                        uInfo = new UserInfo(response.uSdkUniqueKey, response.uSdkToken);
                                    }
                                    setCurrentUser(uInfo);
                                    notifyLoginSuccess(uInfo);//登录成功回调
                                    // The floating view is an SDK UI element, so it is posted to
                                    // the UI thread rather than shown from the verification
                                    // thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSdkManager.showFloatView();
                                            Log.i("cgxsdk", "显示悬浮窗成功");
                                        }
                                    });
                                } else {
                                    // A reachable server that rejects the login passes its own
                                    // message on; the literal messages below distinguish a null
                                    // response ("登录失败.") from a thrown exception ("登录失败..").
                                    notifyLoginFailed(response.getRespMsg());//登录失败回调
                                }
                            } else {//登录验证接口访问服务器失败
                                notifyLoginFailed("登录失败.");//登录失败回调
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyLoginFailed("登录失败..");//登录失败回调
                            Log.i("cgxsdk", "登录失败" + e.getMessage());
                        }
                    }
                }).start();
            }

            @Override
            public void loginError(LoginErrorMsg errorMsg) {
                // 登录失败
                notifyLoginFailed(errorMsg.msg);//登录失败回调
            }
        });
    }

    @Override
    public void pay(Activity activity, PayParams payParams) {
        String serverPayData = payParams.getServerPayData();
        // With no pay data or no manager, pay returns without any success or failure notification.
        if (TextUtils.isEmpty(serverPayData) || mSdkManager == null) {
            return;
        }
        try {
            JSONObject job = new JSONObject(serverPayData);
            // Missing keys fall back to defaults, e.g. {"money":"6","roleid":"r1"} yields money
            // "6", roleid "r1" and empty product name, description and attach.
            String money = job.optString("money", "0");
            String roleid = job.optString("roleid", "");
            String serverid = job.optString("serverid", "");
            String productname = job.optString("productname", "");
            String productdesc = job.optString("productdesc", "");
            String attach = job.optString("attach", "");

            // The server id passed here is the serverId field set by onSubmitGameInfo.
            mSdkManager.showPay(activity, roleid, money, serverId, productname, productdesc, attach, new OnPaymentListener() {
                @Override
                public void paymentSuccess(PaymentCallbackInfo callbackInfo) {
                    // 支付成功
                    notifyPaySuccess();//支付成功回调
                }

                @Override
                public void paymentError(PaymentErrorMsg errorMsg) {
                    // 支付失败
                    notifyPayFailed(errorMsg.msg);//支付失败
                }
            });
        } catch (Exception e) {
            // A malformed JSON string ends here: the trace is printed and no pay callback fires.
            e.printStackTrace();
        }
    }

    @Override
    public void onSubmitGameInfo(GameInfo gameInfo) {
        if (mSdkManager != null) {
            try {
                // serverId is stored first so later pay calls use it; if the getter throws, the
                // previous value (initially "1") is kept and role data is still sent.
                serverId = gameInfo.getServerId();
            } catch (Exception e) {

            }
            // The final argument is passed as null.
            mSdkManager.setRoleDate(getContext(), gameInfo.getRoleId(), gameInfo.getRoldName(), gameInfo.getRoleLevel(), gameInfo.getServerId(), gameInfo.getServerName(), null);
        }
    }

    @Override
    public void exit(Activity activity, GameInfo gameInfo, final IExitGameListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle("温馨提示");
        alertDialog.setMessage("是否要退出游戏？");
        // Confirming tells the listener first, then finishes the activities and kills the process,
        // so the listener runs before the process ends.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onSdkExit();
                finishAllActivitys();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the dialog; the listener is not called.
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onResume(Activity activity) {
        if (mSdkManager != null) {
            // Paired with onStop: the floating view reappears whenever an activity resumes, if the
            // manager exists.
            mSdkManager.showFloatView();
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (mSdkManager != null) {
            // The floating view is removed while the activity is stopped.
            mSdkManager.removeFloatView();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mSdkManager != null) {
            // Releases the SDK manager's resources when the activity is destroyed; the field
            // itself is not cleared.
            mSdkManager.recycle();
        }
    }

    @Override
    public void logout(Activity activity) {
        super.logout(activity);
        // After the base logout, the stored user is cleared and event 23 is sent with no data
        // before the user sees the message.
        setCurrentUser(null);
        sendEvent(23, null);
        showMsg("账号已注销，请重新登录.");
    }
}
