/*
 * Starts a GameServer on a free port for every test, points ApiManager at it as a Unity game
 * would, and offers helpers that read what reaches UnityPlayer.messages. Because the SDK answers
 * asynchronously, await spins the main looper and polls until a condition yields a value. unity
 * removes each message it returns, so repeated calls see later answers. find and content search a
 * dialog's view tree by text or hint, and login runs a user login and takes the queryUserState
 * message it sets off.
 */
package com.solnevik.cn.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import gameserver.GameServer;

/** Sets the SDK up as Unity does, against the game-server stand-in, and reads what Unity receives. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    static final String GAME_ID = "2001";
    static final String SECRET = "a1i7z9g9m8a1f3s3";

    GameServer server;
    Activity activity;
    String root;

    @Before
    public void setUp() throws Exception {
        // The message list is static and would otherwise keep messages from an earlier test. Port
        // 0 lets the server take any free port, and start returns the root URL that init then
        // uses.
        UnityPlayer.messages.clear();
        AdManager.setIsDebug(true);
        server = new GameServer(GAME_ID, SECRET);
        root = server.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiManager.init(activity, GAME_ID, SECRET, root);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Null and Boolean.FALSE both mean not yet, so a Callable<Boolean> can wait on a
            // condition; each miss sleeps 10 ms after draining the looper.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        fail("timed out");
        // fail always throws; this return exists only because the method must end with one.
        return null;
    }

    /** The next message Unity receives for method, and removes it. */
    static String unity(final String method) throws Exception {
        return await(new Callable<String>() {
            @Override
            public String call() {
                // Index 1 holds the method name and index 2 the payload. Returning right after the
                // removal keeps the loop from stepping on after the list has changed.
                for (String[] message : UnityPlayer.messages) {
                    if (message[1].equals(method)) {
                        UnityPlayer.messages.remove(message);
                        return message[2];
                    }
                }
                return null;
            }
        });
    }

    static JSONObject unityJson(String method) throws Exception {
        return JSON.parseObject(unity(method));
    }

    /** A TextView (or EditText) under root whose text or hint is text. */
    static TextView find(View root, String text) {
        // A view matches on its text or else its hint, so empty input fields are found by their
        // placeholder. The search is depth first, and the first match wins.
        if (root instanceof TextView && (text.equals(((TextView) root).getText().toString())
                || text.equals(String.valueOf(((TextView) root).getHint())))) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View content(Dialog dialog) {
        // The decor view holds the dialog's whole tree, including title and buttons.
        return dialog.getWindow().getDecorView();
    }

    /** Logs a user in and returns the login answer's data. */
    static JSONObject login(String markid) throws Exception {
        ApiManager.userLogin(markid, 1, "玩家", "icon");
        JSONObject data = unityJson("UserLogin").getJSONObject("data");
        // Login also sets off a queryUserState answer; taking it here keeps a test from mistaking
        // it for the answer to its own call.
        unity("queryUserState");
        return data;
    }
}
