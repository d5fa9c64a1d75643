/*
 * The start of this library for a try-out. Unity, its host, is not served, so this does Unity's
 * part and no more, under Robolectric: it starts the game-server stand-in (stubs/gameserver) on a
 * free loopback port, points the test server's root (UrlConfig.TEST_URL_ROOT) at it, sets the SDK
 * up as a game's scripts do, calls a few jobs and prints each message Unity receives (the
 * UnityPlayer stand-in prints them as "Unity <- object.method: json").
 *
 * Run it with: mvn -B test -Dtest=UnityExample
 */
package com.solnevik.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.solnevik.cn.core.AdManager;
import com.solnevik.cn.core.ApiManager;
import com.solnevik.cn.core.config.UrlConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    /**
     * Same id and secret go to both the server and initAdSdk.
     */
    private static final String GAME_ID = "2001";
    private static final String GAME_SECRET = "a1i7z9g9m8a1f3s3";

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer(GAME_ID, GAME_SECRET);
        // Assigned before any SDK call, so every request built from TEST_URL_ROOT afterwards goes
        // to this server.
        UrlConfig.TEST_URL_ROOT = server.start(0);
        // The server's entry for "main" differs from the defaults passed to initAdSdk below, so
        // the app id TTAdManagerHolder gets shows which one was used; AdManagerTest expects the
        // server's entry to win.
        server.putConfig("main", "{\"TTappid\":\"5002\"}");
        // setup() takes the activity through create, start and resume, so it can host dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AdManager.setIsDebug(true);
        AdManager.initAdSdk(activity, GAME_ID, GAME_SECRET, "main", "{\"TTappid\":\"5001\"}", true, "");

        ApiManager.userLogin("example-device", 1, "玩家", "");
        // The next call runs only once Unity has been sent a queryUserState message.
        waitFor("queryUserState");
        ApiManager.userSync("{\"level\":3}", 1);
        waitFor("UserSync");
        // Kept so the loop below can tell when a newer dialog, the pay page, has been shown.
        Dialog verifyDialog = ShadowDialog.getLatestDialog(); // a user without real name gets it
        ApiManager.userOrder("goods-1", "activity-1");
        // Unlike waitFor this loop has no cap; it ends only when a different dialog becomes the
        // latest.
        while (ShadowDialog.getLatestDialog() == verifyDialog) {
            idle();
        }
        System.out.println("Pay page open; the player closes it");
        // Cancelling fires the dialog's cancel listener; for the WebViewUtil pay page with no
        // PayCallBack that sends a UserOrder message with code "-1", which the next line waits
        // for.
        ShadowDialog.getLatestDialog().cancel();
        waitFor("UserOrder");
        server.stop();
    }

    /** Runs the main looper until Unity has received a message for method. */
    private static void waitFor(String method) throws InterruptedException {
        // At most 1000 rounds of idle with a 10 ms sleep each, so roughly ten seconds plus looper
        // work before it gives up.
        for (int i = 0; i < 1000; i++) {
            idle();
            // Index 1 of each entry is compared with the method name; the whole list is scanned,
            // so a matching message received earlier also counts.
            for (String[] message : UnityPlayer.messages) {
                if (message[1].equals(method)) {
                    return;
                }
            }
        }
        throw new IllegalStateException("Unity received no " + method);
    }

    private static void idle() throws InterruptedException {
        // Runs the tasks queued on the main looper; the sleep then gives background threads time
        // to post more.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
