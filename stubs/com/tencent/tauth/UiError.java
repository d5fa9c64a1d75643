/*
 * Stand-in for the QQ open SDK's error (the sign-in service is not served by any Maven registry).
 */
package com.tencent.tauth;

public class UiError {

    public String errorMessage;
    public String errorDetail;

    /**
     * Lacks the SDK's errorCode field.
     */
    public UiError(String errorMessage, String errorDetail) {
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
