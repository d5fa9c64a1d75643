/*
 * Follows the QQ and WX logins from LoginManager to the JSON message Unity receives. The QQ path
 * starts QQLoginActivity, and building that activity from the captured intent runs the login
 * through to its answer. The WX path is fed user info directly and is also checked with an error.
 * No server is started, so setUp clears the Unity message list itself before ServerTestBase.unity
 * reads from it.
 */
package com.solnevik.cn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.solnevik.cn.core.login.QQLoginActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
    }

    private static com.alibaba.fastjson.JSONObject unity(String method) throws Exception {
        return JSON.parseObject(ServerTestBase.unity(method));
    }

    @Test
    public void loginQQGoesThroughQQLoginActivityToUnity() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.loginQQ(game, "1101");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(QQLoginActivity.class.getName(), intent.getComponent().getClassName());

        // Creating the activity from the intent runs the login. Its answer gives the openId as
        // UserID and a non-empty UserName, and the activity then finishes itself.
        Activity login = Robolectric.buildActivity(QQLoginActivity.class, intent).setup().get();
        com.alibaba.fastjson.JSONObject answer = unity("loginUseQQComplete");
        assertEquals("200", answer.getString("Code"));
        assertEquals(LoginManager.getTencent().getQQToken().openId, answer.getString("UserID"));
        assertFalse(answer.getString("UserName").isEmpty());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wxLoginSuccessAndErrorGoToUnity() throws Exception {
        JSONObject user = new JSONObject();
        user.put("headimgurl", "https://img.example/1.png");
        // The nickname holds UTF-8 bytes read as ISO-8859-1, and the answer must give back the
        // proper text, so getWXLoginSuccess re-decodes it.
        user.put("nickname", new String("小明".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
        user.put("unionid", "union-1");
        LoginManager.getWXLoginSuccess(user);
        com.alibaba.fastjson.JSONObject answer = unity("loginUseWxComplete");
        assertEquals("200", answer.getString("Code"));
        assertEquals("union-1", answer.getString("UserID"));
        assertEquals("小明", answer.getString("UserName"));

        // Without unionid the same info is answered with Code "-1"; an error sends its text as
        // Msg.
        user.remove("unionid");
        LoginManager.getWXLoginSuccess(user);
        assertEquals("-1", unity("loginUseWxComplete").getString("Code"));

        LoginManager.getWXLoginError("用户取消");
        assertEquals("用户取消", unity("loginUseWxComplete").getString("Msg"));
    }
}
