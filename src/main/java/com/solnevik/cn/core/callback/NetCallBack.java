/*
 * Two-way result of a request, used by VerifyDialog to close its form or keep it open.
 */
package com.solnevik.cn.core.callback;

/**
 * 接口请求结果回调
 */
public interface NetCallBack {

    void success(String msg);

    void failed(String msg);
}
