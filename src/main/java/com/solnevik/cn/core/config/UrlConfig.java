/*
 * Holds the two server roots and the request paths appended to them. URL_ROOT and TEST_URL_ROOT
 * are mutable statics, so assigning one changes every request URL built from it afterwards; tests
 * and UnityExample point TEST_URL_ROOT at a local server this way. Every path is a constant that
 * starts with a slash and carries no host, so a root without a trailing slash joins to it
 * directly, giving the root followed by a path such as /api/user/login.
 */
package com.solnevik.cn.core.config;

/**
 * 接口地址：URL_ROOT 由 ApiManager.init 设置，其后接各接口路径；测试服地址为 TEST_URL_ROOT
 */
public class UrlConfig {

    /**
     * Not final: whatever value it holds when a request is built is the one used.
     */
    public static String URL_ROOT = "https://api.sdk.example";
    /**
     * Also replaced at run time, with the address that a local server's start call returns.
     */
    public static String TEST_URL_ROOT = "https://testapi.sdk.example";

    /**
     * Each path below is relative and is only ever joined to one of the roots above.
     */
    public static final String ConfigSync = "/api/remoteconfig/sync";
    public static final String ChannelpayOrder = "/api/channelpay/order";
    public static final String ChannelpayGetAppVersion = "/api/channelpay/getappversion";
    public static final String DedeemConsume = "/api/dedeem/consume";
    public static final String UserLogin = "/api/user/login";
    public static final String UserSync = "/api/user/sync";
    public static final String UserSyncStream = "/api/user/syncstream";
    public static final String UserHeartbeat = "/api/user/heartbeat";
    public static final String UserOrder = "/api/user/order";
    public static final String UserResumepurchase = "/api/user/resumepurchase";
    public static final String UserConsume = "/api/user/consume";
    public static final String UserQueryOrder = "/api/user/queryorder";
    public static final String UserLeaderboard = "/api/user/leaderboard";
    public static final String UserUploadScore = "/api/user/uploadscore";
    public static final String UserGetUserRank = "/api/user/getuserrank";
    public static final String QueryUserState = "/api/user/querystate";
    public static final String RealnameCheck = "/api/user/realnamecheck";
    public static final String feedback = "/api/feedback/submit";
    public static final String getActivitiesWithChannel = "/api/activities/withchannel";
    public static final String gameAnoncementsWithChannel = "/api/gameanoncements/withchannel";
    public static final String RedeemConsume = "/api/redeem/consume";
    public static final String RedeemUserConsume = "/api/redeem/userconsume";
    public static final String CheckText = "/api/keywordmask/checktext";
    public static final String GamekeyinfoUpload = "/api/gamekeyinfo/upload";
    public static final String PayrecordSubmit = "/api/payrecord/submit";
    public static final String LoginSendmsg = "/api/login/sendmsg";
    public static final String GetMarkidByAccount = "/api/login/getmarkidbyaccount";
    public static final String Getmarkidwithphone = "/api/login/getmarkidwithphone";
    public static final String GetMarkidByOpenid = "/api/login/getmarkidbyopenid";
    public static final String GenerateAccountMarkid = "/api/login/generateaccountmarkid";
}
