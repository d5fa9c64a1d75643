/*
 * Stand-in for the QQ open SDK's listener (the sign-in service is not served by any Maven registry).
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
