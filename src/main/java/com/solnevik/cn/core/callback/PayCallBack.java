package com.solnevik.cn.core.callback;

/**
 * 支付页结果回调，result 为 {"code":..,"data":{"goodsid":..,"orderid":..}}
 */
public interface PayCallBack {

    /** 支付页已跳转到 returnAppLink */
    void success(String result);

    /** 支付页在跳转前被关闭 */
    void cancel(String result);
}
