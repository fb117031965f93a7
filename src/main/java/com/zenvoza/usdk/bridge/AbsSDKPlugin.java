/*
 * Base for channel plugins: a subclass implements login, pay, exit and the lifecycle hooks, and
 * reports results through the notify and sendEvent helpers, which forward to the ISDKListener
 * given to setListener without a null check, so setListener must come first. The application's
 * lifecycle callbacks keep track of activities. tokenVerify posts a login's fields to the
 * manifest's usdk_verify_url and wraps the JSON answer.
 */
package com.zenvoza.usdk.bridge;

import android.app.*;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.*;
import android.widget.Toast;

import com.zenvoza.usdk.api.*;

import java.io.IOException;
import java.net.*;
import java.util.*;

import org.json.*;

public abstract class AbsSDKPlugin implements Application.ActivityLifecycleCallbacks {
    private final Context context;
    /**
     * Activities created since registration and not yet destroyed, in creation order;
     * finishAllActivitys walks this list.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Most recently resumed activity; pause and destroy leave it unchanged.
     */
    private Activity currentActivity;
    private ISDKListener listener;
    private UserInfo currentUser;

    public AbsSDKPlugin(Context context) {
        this.context = context;
        // An activity passed in was already created and resumed before registration, so both
        // callbacks are replayed here to list it and make it current.
        if (context instanceof Activity) {
            onActivityCreated((Activity) context, null);
            onActivityResumed((Activity) context);
        }
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    public void onActivityCreated(Activity activity, Bundle state) { activities.add(activity); }

    public void onActivityResumed(Activity activity) { currentActivity = activity; }

    public void onActivityDestroyed(Activity activity) { activities.remove(activity); }

    public void onActivityStarted(Activity activity) {}

    public void onActivityPaused(Activity activity) {}

    public void onActivityStopped(Activity activity) {}

    public void onActivitySaveInstanceState(Activity activity, Bundle state) {}

    public abstract void onApplicationCreate(Application application);

    public abstract void login(Activity activity);

    public abstract void pay(Activity activity, PayParams payParams);

    public abstract void onSubmitGameInfo(GameInfo gameInfo);

    public abstract void exit(Activity activity, GameInfo gameInfo, IExitGameListener listener);

    public abstract void onResume(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public void logout(Activity activity) {}

    public void setListener(ISDKListener listener) { this.listener = listener; }

    protected Context getContext() { return context; }

    protected Activity getCurrentActivity() { return currentActivity; }

    protected void finishAllActivitys() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    protected void setCurrentUser(UserInfo userInfo) { currentUser = userInfo; }

    protected void notifyLoginSuccess(UserInfo userInfo) { listener.onLoginSuccess(userInfo); }

    protected void notifyLoginFailed(String msg) { listener.onLoginFailed(msg); }

    protected void notifyPaySuccess() { listener.onPaySuccess(); }

    protected void notifyPayFailed(String msg) { listener.onPayFailed(msg); }

    protected void sendEvent(int code, Object data) { listener.onEvent(code, data); }

    /**
     * Always posts, even from the main thread, so the runnable runs after the current task rather
     * than inline.
     */
    protected void runOnUiThread(Runnable runnable) { new Handler(Looper.getMainLooper()).post(runnable); }

    protected void showMsg(String msg) {
        runOnUiThread(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    protected String createUSDKUserId(String name) {
        // Sy5733SDKPlugin with name alice gives sy5733_alice; the runtime class decides the
        // prefix.
        return getClass().getSimpleName().replace("SDKPlugin", "").toLowerCase() + "_" + name;
    }

    /** Null when the manifest's usdk_verify_url can't be reached. */
    protected TokenVerifyResponse tokenVerify(Activity activity, String userid, Map<String, Object> params)
            throws Exception {
        // The body starts with userid, then each entry in the map's iteration order, values turned
        // to text by concatenation: userid=alice&username=alice.
        Uri.Builder form = new Uri.Builder().appendQueryParameter("userid", userid);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            form.appendQueryParameter(e.getKey(), e.getValue() + "");
        }
        String body;
        try {
            URLConnection conn = new URL(activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("usdk_verify_url")).openConnection();
            // Asking for output makes the connection send the encoded query as a POST body.
            conn.setDoOutput(true);
            conn.getOutputStream().write(form.build().getEncodedQuery().getBytes());
            body = new String(conn.getInputStream().readAllBytes(), "UTF-8");
        } catch (IOException e) {
            return null;
        }
        // A body that isn't JSON throws JSONException here and reaches the caller, unlike the null
        // returned for an unreachable URL.
        return new TokenVerifyResponse(body);
    }

    public static class TokenVerifyResponse extends JSONObject {
        /**
         * Field initializers run after super(json) has parsed the body, so these read the answer;
         * a missing key gives an empty string.
         */
        public final String uSdkToken = optString("uSdkToken"), uSdkUniqueKey = optString("uSdkUniqueKey");

        TokenVerifyResponse(String json) throws JSONException { super(json); }

        public boolean isSuccess() { return optBoolean("success"); }

        public String getRespMsg() { return optString("respMsg"); }
    }
}
