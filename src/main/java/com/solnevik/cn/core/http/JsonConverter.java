/*
 * Maps each reply for the Kalle client into either a succeeded body or a failure text. The failure
 * text is the raw body, or a message ending in the HTTP status number when the body is empty.
 */
package com.solnevik.cn.core.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.solnevik.cn.core.utils.LogUtils;
import com.yanzhenjie.kalle.simple.Converter;
import com.yanzhenjie.kalle.simple.SimpleResponse;

/**
 * 接口返回转换：HTTP 2xx 且 JSON 的 code 为 200 时成功，其余都是失败
 */
public class JsonConverter implements Converter {

    public JsonConverter(Context context) {
    }

    @Override
    public SimpleResponse<String, String> convert(int code, String body) {
        // Checked before the status, so an empty reply fails even with a 2xx status.
        if (TextUtils.isEmpty(body)) {
            return new SimpleResponse<>(null, "网络请求失败：" + code);
        }
        if (code >= 200 && code < 300) {
            try {
                // getIntValue gives 0 when code is absent, so {} with status 200 fails; a body
                // that is not JSON throws, is logged and also fails with the body as its text.
                if (JSON.parseObject(body).getIntValue("code") == 200) {
                    return new SimpleResponse<>(body, null);
                }
            } catch (Exception e) {
                LogUtils.e("返回数据不是JSON：" + body);
            }
        }
        return new SimpleResponse<>(null, body);
    }
}
