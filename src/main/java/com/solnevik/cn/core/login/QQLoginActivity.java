/*
 * Opens an activity with no layout whose only job is to start QQ login. jump passes the app id as
 * an extra under Constants.APP_ID_CONFIG; onCreate reads it back and calls
 * LoginManager.loginWithQQ with the package name plus .fileprovider as the provider authority.
 */
package com.solnevik.cn.core.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solnevik.cn.core.Constants;
import com.solnevik.cn.core.LoginManager;

/**
 * QQ 登录页，无布局；LoginManager 在登录结束时关闭它
 */
public class QQLoginActivity extends Activity {

    public static void jump(Activity activity, String appId) {
        Intent intent = new Intent(activity, QQLoginActivity.class);
        intent.putExtra(Constants.APP_ID_CONFIG, appId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginManager.loginWithQQ(this, getIntent().getStringExtra(Constants.APP_ID_CONFIG), getPackageName() + ".fileprovider");
    }
}
