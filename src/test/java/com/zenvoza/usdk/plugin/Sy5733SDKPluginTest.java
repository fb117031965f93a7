/*
 * Tests Sy5733SDKPlugin under Robolectric: each test starts a local HTTP server at the manifest's
 * usdk_verify_url, registers itself as the listener and records every callback as a line in heard.
 * The helpers press dialog buttons, drain the main looper and read the latest WancmsSDK log line,
 * which the assertions compare with the calls the plugin should make.
 */
package com.zenvoza.usdk.plugin;

import static android.app.AlertDialog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.wancms.sdk.WancmsSDKManager;
import com.wancms.sdk.domain.*;
import com.zenvoza.usdk.api.*;
import com.zenvoza.usdk.server.TokenVerifyServer;

import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class Sy5733SDKPluginTest implements ISDKListener {
    /**
     * A thread-safe queue, so callbacks from any thread can be added while next waits.
     */
    BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Sy5733SDKPlugin plugin = new Sy5733SDKPlugin(activity);
    HttpServer server;

    @Before
    public void start() throws Exception {
        // This is the same meta-data key that tokenVerify reads, so the plugin's logins reach this
        // server.
        server = TokenVerifyServer.start(activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("usdk_verify_url"));
        plugin.setListener(this);
        plugin.onApplicationCreate(activity.getApplication());
    }

    @After
    public void stop() {
        // Frees the address so the next test's server can bind to it again.
        server.stop(0);
    }

    public void onLoginSuccess(UserInfo user) { heard.add("login success " + user.getUserId() + " " + user.getToken()); }

    public void onLoginFailed(String msg) { heard.add("login failed " + msg); }

    public void onPaySuccess() { heard.add("pay success"); }

    public void onPayFailed(String msg) { heard.add("pay failed " + msg); }

    public void onEvent(int code, Object data) { heard.add("event " + code); }

    String next() throws InterruptedException {
        // Runs the tasks posted to the main looper first, then returns the next callback line, or
        // null after five seconds.
        idle();
        String what = heard.poll(5, TimeUnit.SECONDS);
        System.out.println(what);
        return what;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(int button, String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is taken to be an EditText; a null name presses the button without
        // typing.
        if (name != null) {
            ((EditText) shadowOf(dialog).getView()).setText(name);
        }
        dialog.getButton(button).performClick();
        idle();
    }

    String lastLog() {
        var logs = ShadowLog.getLogsForTag("WancmsSDK");
        // Throws if nothing has been logged under that tag yet.
        return logs.get(logs.size() - 1).msg;
    }

    String login(String name) throws Exception {
        plugin.login(activity);
        press(BUTTON_POSITIVE, name);
        return next();
    }

    void answer(String json) throws Exception {
        // Replaces the server at the same address with one that answers every path with the given
        // text; a length of zero streams the body until close.
        server.stop(0);
        server = HttpServer.create(server.getAddress(), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(json.getBytes());
            exchange.close();
        });
        server.start();
    }

    @Test
    public void initAsksStoragePermissionOnlyWhenNotGranted() {
        var asked = shadowOf(activity).getLastRequestedPermission();
        // The plugin's init must ask for storage writing as its second permission; once that is
        // granted, a fresh plugin must not ask again.
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[1]);
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        new Sy5733SDKPlugin(activity).onApplicationCreate(null);
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void loginGivesServersKeyAndShowsFloatView() throws Exception {
        // The user id is the server's key, uk_ plus the userid it was sent; the token is random.
        assertTrue(login("alice").matches("login success uk_sy5733_alice \\S+"));
        // Waits up to about two seconds, in 99 steps of 20 ms, for a log under tag cgxsdk.
        for (int i = 0; i < 99 && ShadowLog.getLogsForTag("cgxsdk").isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("showFloatView", lastLog());
    }

    @Test
    public void loginFailsWithEachCausesMessage() throws Exception {
        assertEquals("login failed User name is empty", login(""));
        answer("{\"respMsg\":\"Bad sign\"}");
        assertEquals("login failed Bad sign", login("alice"));
        answer("{\"success\":true,\"uSdkToken\":\"t\"}");
        // Without uSdkUniqueKey, the user id falls back to sy5733_alice.
        assertEquals("login success sy5733_alice t", login("alice"));
        answer("not json");
        // A body that isn't JSON and a stopped server each expect their own message.
        assertEquals("login failed 登录失败..", login("alice"));
        server.stop(0);
        assertEquals("login failed 登录失败.", login("alice"));
    }

    @Test
    public void payIsUnpaidUnlessPaidAndSkipsEmptyData() throws Exception {
        plugin.pay(activity, new PayParams("{}"));
        assertEquals("pay failed Unpaid", next());
        // Replaces the private manager, by reflection, with one whose showPay reports success.
        var manager = Sy5733SDKPlugin.class.getDeclaredField("mSdkManager");
        manager.setAccessible(true);
        manager.set(plugin, new WancmsSDKManager() {
            public void showPay(Activity a, String r, String m, String s, String n, String d, String t, OnPaymentListener l) {
                l.paymentSuccess(new PaymentCallbackInfo());
            }
        });
        plugin.pay(activity, new PayParams("{}"));
        assertEquals("pay success", next());
        plugin.pay(activity, new PayParams(""));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void gameInfoReachesChannelAndLaterPay() {
        plugin.onSubmitGameInfo(new GameInfo("7", "S7", "r1", "Hero", "12"));
        assertEquals("setRoleDate r1 Hero 12 7 S7", lastLog());
        plugin.pay(activity, new PayParams("{\"serverid\":\"9\"}"));
        // The logged values are roleid, money and serverid, followed by three empty values that
        // trim drops: the empty roleid makes the double space, money is 0, and serverid 7 comes
        // from the submitted role, not the 9 in the data.
        assertEquals("showPay  0 7", lastLog());
    }

    @Test
    public void exitOkEndsGameAndCancelDoesNot() {
        plugin.exit(activity, null, () -> heard.add("exit"));
        press(BUTTON_NEGATIVE, null);
        // Cancel must neither finish the activity nor call onSdkExit; OK must do both and kill the
        // process.
        assertFalse(activity.isFinishing() || heard.contains("exit"));
        plugin.exit(activity, null, () -> heard.add("exit"));
        press(BUTTON_POSITIVE, null);
        assertTrue(heard.contains("exit") && activity.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void floatViewFollowsResumeStopAndDestroy() {
        plugin.onResume(activity);
        assertEquals("showFloatView", lastLog());
        plugin.onStop(activity);
        assertEquals("removeFloatView", lastLog());
        plugin.onDestroy(activity);
        assertEquals("recycle", lastLog());
    }

    @Test
    public void logoutSendsEventAndShowsMessage() throws Exception {
        plugin.logout(activity);
        assertEquals("event 23", next());
        // next drained the main looper above, so a toast posted through runOnUiThread has already
        // been shown.
        assertEquals("账号已注销，请重新登录.", ShadowToast.getTextOfLatestToast());
    }
}
