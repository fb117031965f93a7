/*
 * Runs one whole session by hand and prints each callback: login, role submission, a payment,
 * logout, then exit. Extending the test class reuses its server setup, and its inherited tests run
 * as well.
 */
package com.zenvoza.usdk.plugin;

import static android.app.AlertDialog.BUTTON_POSITIVE;

import com.zenvoza.usdk.api.*;

import org.junit.Test;
import org.robolectric.shadows.*;

/** The start: plays the game's part (see README). */
public class StartGame extends Sy5733SDKPluginTest {

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        plugin.onResume(activity);
        plugin.login(activity);
        // The login name comes from the name system property, alice by default.
        press(BUTTON_POSITIVE, System.getProperty("name", "alice"));
        next();
        plugin.onSubmitGameInfo(new GameInfo("7", "Server 7", "r1", "Hero", "12"));
        plugin.pay(activity, new PayParams("{\"money\":\"6\",\"roleid\":\"r1\",\"productname\":\"Gems\"}"));
        next();
        plugin.logout(activity);
        next();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        plugin.exit(activity, null, () -> System.out.println("onSdkExit"));
        press(BUTTON_POSITIVE, null);
    }
}
