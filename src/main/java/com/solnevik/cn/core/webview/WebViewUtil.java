/*
 * Shows a full-screen dialog holding a WebView for a pay page and reports its outcome. Reaching a
 * link that starts with returnAppLink dismisses the dialog and reports code "200"; cancelling it
 * reports "-1". Both go through report, which sends the JSON to Unity as a UserOrder message when
 * no PayCallBack was given, and otherwise to the callback's success or cancel.
 */
package com.solnevik.cn.core.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.solnevik.cn.core.ApiManager;
import com.solnevik.cn.core.callback.PayCallBack;
import com.solnevik.cn.core.utils.LogUtils;
import com.solnevik.core.UnityPlayerBridge;

/**
 * 全屏支付页：msg 为支付地址或 HTML，跳转到 returnAppLink 时关闭并回报订单
 */
public class WebViewUtil {

    public static void pay(Activity activity, String msg, String goodsid, String orderId, String returnAppLink) {
        // No callback, so the result always goes to Unity as a UserOrder message.
        pay(activity, msg, goodsid, orderId, returnAppLink, null);
    }

    public static void pay(final Activity activity, String msg, final String goodsid, final String orderId,
                           final String returnAppLink, final PayCallBack payCallBack) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A prefix match; a null or empty returnAppLink turns this check off. dismiss, not
                // cancel, is used so the cancel listener does not also report "-1".
                if (!TextUtils.isEmpty(returnAppLink) && url.startsWith(returnAppLink)) {
                    //支付流程结束，回到游戏
                    dialog.dismiss();
                    report(payCallBack, true, goodsid, orderId);
                    return true;
                }
                // Returning false lets the WebView load ordinary web pages itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                //支付宝、微信等应用的协议
                try {
                    // Other schemes go to the system; the dialog stays open, and if no app handles
                    // the link it is only logged.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    LogUtils.e("未安装支付应用：" + url);
                }
                return true;
            }
        });
        // Fires on the back key or a cancel() call, as UnityExample does to close the pay page,
        // but not on the dismiss above.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                report(payCallBack, false, goodsid, orderId);
            }
        });
        // A null msg goes to the HTML branch; a null base URL is passed there.
        if (msg != null && (msg.startsWith("http://") || msg.startsWith("https://"))) {
            webView.loadUrl(msg);
        } else {
            webView.loadDataWithBaseURL(null, msg, "text/html", "utf-8", null);
        }
        dialog.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    private static void report(PayCallBack payCallBack, boolean finished, String goodsid, String orderId) {
        JSONObject data = new JSONObject();
        data.put("goodsid", goodsid);
        data.put("orderid", orderId);
        JSONObject result = new JSONObject();
        // code is a string, "200" or "-1", not a number; e.g.
        // {"code":"-1","data":{"goodsid":"goods-1","orderid":...}}.
        result.put("code", finished ? "200" : "-1");
        result.put("data", data);
        LogUtils.d(result.toJSONString());
        if (payCallBack == null) {
            UnityPlayerBridge.sendMsg(ApiManager.UNITY_OBJECT, "UserOrder", result.toJSONString());
        } else if (finished) {
            payCallBack.success(result.toJSONString());
        } else {
            payCallBack.cancel(result.toJSONString());
        }
    }
}
