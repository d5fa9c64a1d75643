/*
 * Stand-in for the QQ open SDK's session token (the sign-in service is not served by any Maven registry).
 */
package com.tencent.connect.auth;

public class QQToken {

    public String accessToken;
    public String openId;
}
