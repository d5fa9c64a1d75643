/*
 * Drives each ApiManager call against the local game server set up by ServerTestBase and checks
 * the answer Unity receives for it. Every call answers asynchronously, so a test fires the call
 * and then waits in data, refusal or unity for the message named after the method, which also
 * removes that message from the queue. Calls that need a session run after login, which stores the
 * user id and token in ApiManager's statics. Server helpers such as markPaid and smsCode change or
 * read server state between calls. Callback overloads write into a one-element array through into,
 * and dialogs and pay pages are read back through Robolectric shadows.
 */
package com.solnevik.cn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.solnevik.cn.core.callback.NetCallBack;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class ApiManagerTest extends ServerTestBase {

    /**
     * Waits for the next Unity message for method and requires a success answer, code "200". The
     * whole answer is the assertion text, so a failure shows what came back, and only the data
     * object is returned.
     */
    private static JSONObject data(String method) throws Exception {
        JSONObject answer = unityJson(method);
        assertEquals(answer.toJSONString(), "200", answer.getString("code"));
        return answer.getJSONObject("data");
    }

    /**
     * Counterpart of data for refused calls: any code but "200" passes, and the refusal text is
     * read from data as a plain string, which is where these answers carry it.
     */
    private static String refusal(String method) throws Exception {
        JSONObject answer = unityJson(method);
        assertFalse(answer.toJSONString(), "200".equals(answer.getString("code")));
        return answer.getString("data");
    }

    /**
     * Polls until the newest dialog is showing and the first child of its content frame is a
     * WebView, which is how the pay page appears. Returning null keeps await polling, so a dialog
     * holding any other view ends in a timeout.
     */
    private static WebView payPage() throws Exception {
        return await(new Callable<WebView>() {
            @Override
            public WebView call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                View view = dialog == null || !dialog.isShowing() ? null
                        : ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
                return view instanceof WebView ? (WebView) view : null;
            }
        });
    }

    /**
     * The \A delimiter matches only at the start of input, so next() returns the whole body as a
     * single token.
     */
    private static String fetch(String url) throws Exception {
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The first log message of tag that starts with start, once there is one. */
    private static String logged(final String tag, final String start) throws Exception {
        return await(new Callable<String>() {
            @Override
            public String call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                    if (item.msg.startsWith(start)) {
                        return item.msg;
                    }
                }
                return null;
            }
        });
    }

    /** Waits for what a NetCallBack is told and checks it is failed() with a text holding message. */
    private static void assertFailed(final String[] answer, String message) throws Exception {
        String told = await(new Callable<String>() {
            @Override
            public String call() {
                return answer[0];
            }
        });
        assertTrue(told, told.startsWith("failed: ") && told.contains(message));
    }

    /**
     * The array is a one-slot box: the anonymous callback can't assign a local, so it writes the
     * prefixed outcome into answer[0], which assertFailed then polls.
     */
    private static NetCallBack into(final String[] answer) {
        return new NetCallBack() {
            @Override
            public void success(String msg) {
                answer[0] = "success: " + msg;
            }

            @Override
            public void failed(String msg) {
                answer[0] = "failed: " + msg;
            }
        };
    }

    /** An order made through channelPayOrder; returns its id. */
    private static String order(String goodsId) throws Exception {
        // Status 0 marks the order as made but unpaid; the returned id is what markPaid,
        // userQueryOrder and userConsume take.
        ApiManager.channelPayOrder(1, "act-1", goodsId);
        JSONObject order = data("ChannelpayOrder");
        assertEquals(goodsId, order.getString("goodsid"));
        assertEquals(0, order.getIntValue("status"));
        return order.getString("orderid");
    }

    @Test
    public void configSyncAnswersTheDecryptedConfig() throws Exception {
        // The server holds this config under the key main, and the ConfigSync answer must bring
        // the same text back in Map after the client decrypts it, with Lastver at 1.
        server.putConfig("main", "{\"TTappid\":\"tt-1\"}");
        ApiManager.configSync("1", 0);
        JSONObject config = data("ConfigSync");
        assertEquals(1, config.getIntValue("Lastver"));
        assertEquals("{\"TTappid\":\"tt-1\"}", config.getJSONObject("Map").getString("main"));
    }

    @Test
    public void aWrongSignIsRefusedAndHandedOn() throws Exception {
        // Re-initialising with a secret the server doesn't share makes every signature wrong, and
        // the server's refusal must still reach Unity under the method's name.
        ApiManager.init(activity, GAME_ID, "wrong-secret-123", root);
        ApiManager.configSync("1", 0);
        assertEquals("签名错误", refusal("ConfigSync"));
    }

    @Test
    public void jobsNeedingALoginAnswerLoginStatusZeroBeforeIt() throws Exception {
        // No login has happened in this test, so instead of a UserSync answer Unity gets a
        // LoginStatus message of "0".
        ApiManager.userSync("save", 1);
        assertEquals("0", unity("LoginStatus"));
    }

    @Test
    public void userLoginKeepsTheSessionAndQueriesTheUserState() throws Exception {
        ApiManager.userLogin("device-1", 1, "玩家", "icon");
        JSONObject user = data("UserLogin");
        // Login stores the answer's userid and tokenid in ApiManager's statics for later calls and
        // is followed by a queryUserState answer; a user from a new device starts without
        // real-name status.
        assertEquals(user.getString("userid"), ApiManager.mUserId);
        assertEquals(user.getString("tokenid"), ApiManager.mToken);
        assertFalse(data("queryUserState").getBooleanValue("isrealname"));
        // A second login from the same device must map to the same user, not create another.
        ApiManager.userLogin("device-1", 1, "玩家", "icon");
        assertEquals(user.getString("userid"), data("UserLogin").getString("userid"));
    }

    @Test
    public void userLoginTestKeepsTheSession() throws Exception {
        // This login is also reported to Unity as UserLogin, and the heartbeat that follows must
        // carry the id it stored.
        ApiManager.userLoginTest("tester-1", 3, "测试员", "http://i/1.png");
        String userId = data("UserLogin").getString("userid");
        assertEquals(userId, ApiManager.mUserId);
        ApiManager.userHeartbeat();
        assertEquals(userId, data("UserHeartbeat").getString("userid"));
    }

    @Test
    public void queryUserStateShowsTheVerifyDialogToAUserWithoutRealName() throws Exception {
        login("device-1");
        // login already opened the verify dialog; dismissing it first means the await below only
        // succeeds once queryUserState shows it again.
        ShadowDialog.getLatestDialog().dismiss();
        ApiManager.queryUserState();
        assertTrue(data("queryUserState").getBooleanValue("isallowjump"));
        Dialog dialog = await(new Callable<Dialog>() {
            @Override
            public Dialog call() {
                return ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null;
            }
        });
        // isallowjump is true for this user, so the dialog offers a skip button, found by its
        // text.
        assertTrue(dialog instanceof VerifyDialog);
        assertNotNull(find(content(dialog), "跳过"));
    }

    @Test
    public void realNameCheckThroughTheVerifyDialog() throws Exception {
        login("device-1");
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The fields are found by their hint text. The first ID number is refused on the client
        // with a toast, and the dialog stays open for another try.
        find(content(dialog), "请输入真实姓名").setText("张三");
        find(content(dialog), "请输入身份证号").setText("110101201302301234");
        find(content(dialog), "提交").performClick();
        assertEquals("身份证号码无效", await(new Callable<String>() {
            @Override
            public String call() {
                return ShadowToast.getTextOfLatestToast();
            }
        }));
        assertTrue(dialog.isShowing());

        // A valid number lets the check succeed, which closes the dialog and sets both flags in
        // DurationManager.
        find(content(dialog), "请输入身份证号").setText("110101199001011234");
        find(content(dialog), "提交").performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
        assertTrue(DurationManager.isrealname);
        assertTrue(DurationManager.isadult);
    }

    @Test
    public void userSyncKeepsTheNewerArchive() throws Exception {
        login("device-1");
        // Archive version 2 is stored; the streamed upload of the older version 1 is answered with
        // the kept version 2 archive, not the one just sent.
        ApiManager.userSync("save-2", 2);
        assertEquals("save-2", data("UserSync").getString("archive"));
        ApiManager.userSyncStream("save-1", 1);
        JSONObject kept = data("UserSyncStream");
        assertEquals("save-2", kept.getString("archive"));
        assertEquals(2, kept.getIntValue("archiveVersion"));
    }

    @Test
    public void userHeartbeat() throws Exception {
        String userId = login("device-1").getString("userid");
        ApiManager.userHeartbeat();
        assertEquals(userId, data("UserHeartbeat").getString("userid"));
    }

    @Test
    public void userOrderOpensThePayPageAndReportsItsEnd() throws Exception {
        login("device-1");
        // The pay page is a WebView in a dialog that loads root/pay/page with the order id at the
        // end of its URL.
        ApiManager.userOrder("goods-1", "act-1");
        WebView web = payPage();
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(root + "/pay/page"));
        // The (?s) flag lets . span newlines, and the greedy .* before href means the whole page
        // is replaced by the target of its last href. The WebViewClient must take over that link
        // (return true), which completes the order as a UserOrder success.
        String link = fetch(page).replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        JSONObject paid = data("UserOrder");
        assertEquals("goods-1", paid.getString("goodsid"));
        assertTrue(page.endsWith(paid.getString("orderid")));

        ApiManager.userOrder("goods-2", "act-1");
        payPage();
        // Cancelling the pay dialog instead reports the order to Unity with code "-1", still
        // carrying its goodsid.
        ShadowDialog.getLatestDialog().cancel();
        JSONObject cancelled = unityJson("UserOrder");
        assertEquals("-1", cancelled.getString("code"));
        assertEquals("goods-2", cancelled.getJSONObject("data").getString("goodsid"));
    }

    @Test
    public void channelPayOrderMakesAnUnpaidOrder() throws Exception {
        login("device-1");
        assertNotNull(order("goods-1"));
        // Overwriting the stored token makes the server reject the session, and the callback
        // overload reports that through failed.
        ApiManager.mToken = "expired-token";
        String[] answer = new String[1];
        ApiManager.channelPayOrder(1, "act-1", "goods-1", into(answer));
        assertFailed(answer, "登录已失效");
    }

    @Test
    public void userQueryOrderAndUserConsumeFollowThePayment() throws Exception {
        login("device-1");
        String orderId = order("goods-1");
        // Order status runs 0 unpaid, 1 paid, 2 consumed: consuming is refused until markPaid,
        // allowed once after it, and refused again after that.
        ApiManager.userQueryOrder("goods-1", orderId);
        assertEquals(0, data("UserQueryOrder").getIntValue("status"));
        ApiManager.userConsume("goods-1", orderId);
        assertEquals("订单未支付", refusal("UserConsume"));

        server.markPaid(orderId);
        ApiManager.userQueryOrder("goods-1", orderId);
        assertEquals(1, data("UserQueryOrder").getIntValue("status"));
        ApiManager.userConsume("goods-1", orderId);
        assertEquals(2, data("UserConsume").getIntValue("status"));
        ApiManager.userConsume("goods-1", orderId);
        assertEquals("订单已消耗", refusal("UserConsume"));
    }

    @Test
    public void userResumepurchaseListsPaidOrdersOnly() throws Exception {
        login("device-1");
        // Of the two orders only one is paid, and the resume list must hold exactly that one.
        String paid = order("goods-1");
        order("goods-2");
        server.markPaid(paid);
        ApiManager.userResumepurchase();
        JSONObject answer = unityJson("UserResumepurchase");
        assertEquals(1, answer.getJSONArray("data").size());
        assertEquals(paid, answer.getJSONArray("data").getJSONObject(0).getString("orderid"));
    }

    @Test
    public void purchaseLimitStopsAnOrderOverIt() throws Exception {
        login("device-1");
        // The amount argument is checked against the user's purchase limit. 6.0 is over it here,
        // so the call is refused and a dialog is shown, and channelPayOrder with the same amount
        // shows the dialog too.
        ApiManager.userOrder("goods-1", "act-1", 6.0);
        assertEquals("购买额度超限价", refusal("UserOrder"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ApiManager.channelPayOrder(1, "act-1", "goods-1", 6.0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void channelPayGetAppVersion() throws Exception {
        // Needs no login; the answer echoes the channel and must carry some version.
        ApiManager.channelPayGetAppVersion("huawei");
        JSONObject version = data("ChannelpayGetAppVersion");
        assertEquals("huawei", version.getString("channel"));
        assertNotNull(version.getString("version"));
    }

    @Test
    public void dedeemConsumeTakesACodeOnce() throws Exception {
        // A code redeems once. The next use is refused both to Unity and, through the callback
        // overload, to failed.
        ApiManager.dedeemConsume("CODE-1");
        assertEquals("gift:CODE-1", data("DedeemConsume").getString("Goodsinfo"));
        ApiManager.dedeemConsume("CODE-1");
        assertEquals("兑换码无效或已使用", refusal("DedeemConsume"));
        String[] answer = new String[1];
        ApiManager.dedeemConsume("CODE-1", into(answer));
        assertFailed(answer, "兑换码无效或已使用");
    }

    @Test
    public void redeemConsume() throws Exception {
        ApiManager.redeemConsume("huawei", "CODE-2");
        // The user-bound redeemUserConsume below answers Type 2, where this call answers Type 1.
        JSONObject redeemed = data("RedeemConsume");
        assertEquals("gift:CODE-2", redeemed.getString("Goodsinfo"));
        assertEquals(1, redeemed.getIntValue("Type"));
        assertEquals(1, redeemed.getIntValue("Status"));
    }

    @Test
    public void redeemUserConsume() throws Exception {
        login("device-1");
        ApiManager.redeemUserConsume("CODE-3", "huawei");
        assertEquals(2, data("RedeemUserConsume").getIntValue("Type"));
    }

    @Test
    public void userUploadScoreKeepsTheBestAndUserGetUserRankReadsIt() throws Exception {
        login("device-1");
        // The board keeps each user's best score: 50 ranks first, a later 30 leaves 50 in place,
        // and userGetUserRank reads back the same score and rank.
        ApiManager.userUploadScore(50, "info", "weekly");
        assertEquals(1, data("UserUploadScore").getIntValue("rank"));
        ApiManager.userUploadScore(30, "info", "weekly");
        assertEquals(50, data("UserUploadScore").getIntValue("score"));
        ApiManager.userGetUserRank("weekly");
        JSONObject rank = data("UserGetUserRank");
        assertEquals(50, rank.getIntValue("score"));
        assertEquals(1, rank.getIntValue("rank"));
    }

    @Test
    public void userLeaderBoardLogsTheBoard() throws Exception {
        login("device-1");
        ApiManager.userUploadScore(70, "info", "weekly");
        // Waiting for the upload answer ensures the score is stored before the board is asked for.
        // userLeaderBoard only logs the board, under tag SolneVik, as a JSON array, hence the "[{"
        // prefix.
        data("UserUploadScore");
        ApiManager.userLeaderBoard();
        assertTrue(logged("SolneVik", "[{").contains("\"score\":70"));
    }

    @Test
    public void feedbackSubmitAndItsEmptyFormMessage() throws Exception {
        // With every field empty the answer is a plain message, not JSON, so it is read with
        // unity; filling one field is enough to submit.
        ApiManager.feedbackSubmit("", "", "");
        assertEquals("用户未填写任何信息", unity("feedBackSubmitComplected"));
        ApiManager.feedbackSubmit("卡顿", "qq:1", "");
        assertEquals(1, data("feedBackSubmitComplected").getIntValue("feedbackid"));
    }

    @Test
    public void getActivitiesWithChannel() throws Exception {
        ApiManager.getActivitiesWithChannel("huawei", "zh");
        JSONObject answer = unityJson("GetActivitiesWithChannel");
        assertEquals("zh", answer.getJSONArray("data").getJSONObject(0).getString("language"));
    }

    @Test
    public void gameAnoncementsWithChannel() throws Exception {
        ApiManager.gameAnoncementsWithChannel("huawei", "1.2", "zh");
        JSONObject answer = unityJson("GameAnoncementsWithChannel");
        assertEquals("1.2", answer.getJSONArray("data").getJSONObject(0).getString("version"));
    }

    @Test
    public void checkTextMasksWords() throws Exception {
        // Each character of the masked word becomes one asterisk, so the four-character text comes
        // back as one character, two stars and one character, with ishit marking that a word was
        // found.
        ApiManager.checkText("开外挂吗");
        JSONObject checked = data("KeywordMaskCheckText");
        assertEquals("开**吗", checked.getString("content"));
        assertTrue(checked.getBooleanValue("ishit"));
    }

    @Test
    public void gameInfoUploadSendsTheMapAsPairs() throws Exception {
        login("device-1");
        // The JSON object string is sent as key=value pairs, so one entry gives level=3.
        ApiManager.gameInfoUpload("{\"level\":\"3\"}");
        assertEquals("level=3", data("GamekeyinfoUpload").getString("infodata"));
    }

    @Test
    public void payrecordSubmit() throws Exception {
        ApiManager.payrecordSubmit();
        assertEquals(1, data("payrecordSubmit").getIntValue("recordid"));
    }

    @Test
    public void sendMsgThenGetmarkidwithphone() throws Exception {
        ApiManager.sendMsg("13800000000");
        assertEquals("13800000000", data("LoginSendmsg").getString("phone"));
        // A code that wasn't issued is refused; after a fresh sendMsg, the code the server issued
        // for that phone yields a markid.
        ApiManager.Getmarkidwithphone("13800000000", "000000");
        assertEquals("验证码错误", refusal("Getmarkidwithphone"));
        ApiManager.sendMsg("13800000000");
        data("LoginSendmsg");
        ApiManager.Getmarkidwithphone("13800000000", server.smsCode("13800000000"));
        assertNotNull(data("Getmarkidwithphone").getString("markid"));
    }

    @Test
    public void generateAccountMarkidThenGetMarkidByAccount() throws Exception {
        // Empty account and password are refused. A generated account's own credentials map back
        // to its markid, and a wrong password is refused.
        ApiManager.GetMarkidByAccount("", "");
        assertEquals("账号密码不能为空", refusal("GetMarkidByAccount"));
        ApiManager.GenerateAccountMarkid();
        JSONObject account = data("GenerateAccountMarkid");
        ApiManager.GetMarkidByAccount(account.getString("account"), account.getString("password"));
        assertEquals(account.getString("markid"), data("GetMarkidByAccount").getString("markid"));
        ApiManager.GetMarkidByAccount(account.getString("account"), "wrong");
        assertEquals("账号或密码错误", refusal("GetMarkidByAccount"));
    }

    @Test
    public void getMarkidByOpenidIsStable() throws Exception {
        // The same openid must map to the same markid on every call.
        ApiManager.GetMarkidByOpenid("openid-1");
        String markid = data("GetMarkidByOpenid").getString("markid");
        ApiManager.GetMarkidByOpenid("openid-1");
        assertEquals(markid, data("GetMarkidByOpenid").getString("markid"));
    }

    @Test
    public void updateDownloadsTheFileFromItsDialog() throws Exception {
        // The dialog shows the given message, and confirming starts a download from the server.
        // The download logs finish: followed by the saved file's path under tag Down, and the file
        // must be 64 KiB long.
        ApiManager.update(activity, "发现新版本", root + "/download/game.apk");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(find(content(dialog), "发现新版本"));
        find(content(dialog), "确定").performClick();
        String path = logged("Down", "finish:").substring("finish:".length());
        assertEquals(64 * 1024, new File(path).length());
    }
}
