/*
 * Stand-in for the QQ open SDK's profile request (the sign-in service is not rebuilt): answers
 * on the main looper with a profile for the session's openid, or an error without a session.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String openId = mToken.accessToken == null ? null : mToken.openId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (openId == null) {
                    listener.onError(new UiError("未登录", null));
                    return;
                }
                // Built locally from the openid with a placeholder avatar host, whereas the real
                // SDK fetches the profile from QQ's servers.
                JSONObject profile = new JSONObject();
                try {
                    profile.put("ret", 0);
                    profile.put("nickname", "QQ用户" + openId.substring(0, 6));
                    profile.put("figureurl_qq_1", "https://avatar.qq.example/" + openId + "/40");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(profile);
            }
        });
    }
}
