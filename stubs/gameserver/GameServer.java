/*
 * Stand-in for the game's API server (a game's server is not rebuilt): a plain server on
 * 127.0.0.1 for one game, with one handler for each path in UrlConfig. It checks each request's
 * gameid and sign, keeps its state in memory and computes every answer from the requests.
 * The remote ad config is what a test's own putConfig calls put there.
 * Orders start unpaid and stay so; only a test's own call to markPaid pays one.
 */
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solnevik.cn.core.config.UrlConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class GameServer implements HttpHandler {

    /** What a minor may pay for one order, and play a day, in seconds. */
    public static final int MINOR_MONEY_LIMIT = 50;
    public static final int MINOR_PLAY_SECONDS = 5400;
    private static final String[] MASKED_WORDS = {"外挂", "作弊", "赌博"};
    private static final int ORDER_UNPAID = 0, ORDER_PAID = 1, ORDER_CONSUMED = 2;

    private final String gameId;
    private final String secret;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private String root;
    private int lastId = 10000;

    private final Map<String, String> userByMarkid = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, JSONObject> archives = new HashMap<>();
    private final Map<String, Map<String, Integer>> rankings = new TreeMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> markids = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final JSONObject configs = new JSONObject();
    private int configVersion;
    private int feedbacks;
    private int payrecords;

    public GameServer(String gameId, String secret) {
        this.gameId = gameId;
        this.secret = secret;
    }

    /** Starts listening on 127.0.0.1 (port 0 takes a free one) and returns the root URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort();
        return root;
    }

    public void stop() {
        server.stop(0);
    }

    /** Marks an order paid, as the payment provider's notice would. */
    public synchronized void markPaid(String orderId) {
        orders.get(orderId).put("status", ORDER_PAID);
    }

    /** Sets the remote config of configKey (ConfigBean JSON, kept as a string); each change counts in Lastver. */
    public synchronized void putConfig(String configKey, String configJson) {
        configs.put(configKey, configJson);
        configVersion++;
    }

    /** The last SMS code sent to a phone. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = read(exchange.getRequestBody());
        if (path.startsWith("/pay/") || path.startsWith("/download/")) {
            page(exchange, path, query == null ? "" : query);
            return;
        }
        JSONObject answer;
        try {
            String text = new String(body, StandardCharsets.UTF_8);
            JSONObject request = text.trim().startsWith("{") ? JSON.parseObject(text) : form(query != null ? query : text);
            checkSign(request);
            answer = answer(path, request);
        } catch (Refusal refusal) {
            answer = new JSONObject();
            answer.put("code", refusal.code);
            answer.put("data", refusal.getMessage());
        }
        send(exchange, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(String path, JSONObject request) {
        switch (path) {
            case UrlConfig.ConfigSync:
                JSONObject config = new JSONObject();
                config.put("Lastver", configVersion);
                config.put("Map", configs);
                return sealed(config, secretKey());
            case UrlConfig.UserLogin:
                return ok(login(request));
            case UrlConfig.QueryUserState:
                return sealed(state(user(request)), tokenKey(request));
            case UrlConfig.RealnameCheck:
                String birth = birthDate(request.getString("cardid"));
                if (birth == null || isEmpty(request.getString("realname"))) {
                    throw new Refusal(400, "身份证号码无效");
                }
                JSONObject user = user(request);
                user.put("birth", birth);
                return sealed(state(user), tokenKey(request));
            case UrlConfig.UserSync:
            case UrlConfig.UserSyncStream:
                return sealed(sync(user(request), request), tokenKey(request));
            case UrlConfig.UserHeartbeat:
                JSONObject beat = new JSONObject();
                beat.put("userid", user(request).getString("userid"));
                beat.put("servertime", System.currentTimeMillis() / 1000);
                return ok(beat);
            case UrlConfig.UserOrder:
                JSONObject order = order(user(request), request);
                String orderId = order.getString("orderid");
                JSONObject answer = ok(root + "/pay/page?orderid=" + orderId);
                answer.put("orderid", orderId);
                answer.put("returnAppLink", root + "/pay/return?orderid=" + orderId);
                return answer;
            case UrlConfig.ChannelpayOrder:
                return sealed(order(user(request), request), tokenKey(request));
            case UrlConfig.UserQueryOrder:
                return sealed(ownOrder(request), tokenKey(request));
            case UrlConfig.UserConsume:
                JSONObject consumed = ownOrder(request);
                if (consumed.getIntValue("status") != ORDER_PAID) {
                    throw new Refusal(402, consumed.getIntValue("status") == ORDER_UNPAID ? "订单未支付" : "订单已消耗");
                }
                consumed.put("status", ORDER_CONSUMED);
                return sealed(consumed, tokenKey(request));
            case UrlConfig.UserResumepurchase:
                String userId = user(request).getString("userid");
                JSONArray paid = new JSONArray();
                for (JSONObject each : orders.values()) {
                    if (each.getString("userid").equals(userId) && each.getIntValue("status") == ORDER_PAID) {
                        paid.add(each);
                    }
                }
                return sealed(paid, tokenKey(request));
            case UrlConfig.ChannelpayGetAppVersion:
                JSONObject version = new JSONObject();
                version.put("channel", request.getString("channel"));
                version.put("version", "1.0.0");
                version.put("url", root + "/download/game.apk");
                return ok(version);
            case UrlConfig.DedeemConsume:
            case UrlConfig.RedeemConsume:
                return sealed(redeem(request.getString("redeemcode"), request.getString("redeemcode"), 1), secretKey());
            case UrlConfig.RedeemUserConsume:
                String client = request.getString("clientid");
                if (!users.containsKey(client)) {
                    throw new Refusal(401, "用户不存在");
                }
                return sealed(redeem(client + ":" + request.getString("redeemcode"), request.getString("redeemcode"), 2), secretKey());
            case UrlConfig.UserUploadScore:
                return ok(score(user(request), request.getString("rankingid"), request.getInteger("score")));
            case UrlConfig.UserGetUserRank:
                return sealed(score(user(request), request.getString("rankingid"), null), tokenKey(request));
            case UrlConfig.UserLeaderboard:
                user(request);
                JSONArray board = new JSONArray();
                for (String rankingId : rankings.keySet()) {
                    for (String each : rankings.get(rankingId).keySet()) {
                        board.add(score(users.get(each), rankingId, null));
                    }
                }
                return ok(board);
            case UrlConfig.feedback:
                JSONObject feedback = new JSONObject();
                feedback.put("feedbackid", ++feedbacks);
                return ok(feedback);
            case UrlConfig.getActivitiesWithChannel:
            case UrlConfig.gameAnoncementsWithChannel:
                JSONObject item = new JSONObject();
                item.put("channel", request.getString("channel"));
                item.put("language", request.getString("language"));
                item.put("version", request.getString("version"));
                JSONArray items = new JSONArray();
                items.add(item);
                JSONObject list = sealed(items, secretKey());
                list.put("banner", "");
                return list;
            case UrlConfig.CheckText:
                String content = request.getString("content");
                boolean hit = false;
                for (String word : MASKED_WORDS) {
                    hit |= content.contains(word);
                    content = content.replace(word, new String(new char[word.length()]).replace('\0', '*'));
                }
                JSONObject checked = new JSONObject();
                checked.put("content", content);
                checked.put("ishit", hit);
                return sealed(checked, secretKey());
            case UrlConfig.GamekeyinfoUpload:
                JSONObject info = new JSONObject();
                info.put("userid", user(request).getString("userid"));
                info.put("infodata", request.getString("infodata"));
                return sealed(info, secretKey());
            case UrlConfig.PayrecordSubmit:
                JSONObject record = new JSONObject();
                record.put("recordid", ++payrecords);
                return ok(record);
            case UrlConfig.LoginSendmsg:
                String phone = request.getString("phone");
                String code = String.valueOf(100000 + random.nextInt(900000));
                smsCodes.put(phone, code);
                System.out.println("SMS to " + phone + ": 验证码 " + code);
                JSONObject sent = new JSONObject();
                sent.put("phone", phone);
                sent.put("expire", 300);
                return ok(sent);
            case UrlConfig.Getmarkidwithphone:
                String sms = smsCodes.remove(request.getString("phone"));
                if (sms == null || !sms.equals(request.getString("code"))) {
                    throw new Refusal(400, "验证码错误");
                }
                return sealed(markid("phone:" + request.getString("phone")), secretKey());
            case UrlConfig.GetMarkidByOpenid:
                return sealed(markid("openid:" + request.getString("account")), secretKey());
            case UrlConfig.GenerateAccountMarkid:
                String account = "u" + (++lastId);
                String password = hex(4);
                passwords.put(account, password);
                JSONObject generated = markid("account:" + account);
                generated.put("account", account);
                generated.put("password", password);
                return sealed(generated, secretKey());
            case UrlConfig.GetMarkidByAccount:
                String known = passwords.get(request.getString("account"));
                if (known == null || !md5(known + "PASSWORD_SALT").equalsIgnoreCase(request.getString("pwdshamd5"))) {
                    throw new Refusal(401, "账号或密码错误");
                }
                return sealed(markid("account:" + request.getString("account")), secretKey());
            default:
                throw new Refusal(404, "接口不存在：" + path);
        }
    }

    private JSONObject login(JSONObject request) {
        String markid = request.getString("markid");
        if (isEmpty(markid)) {
            throw new Refusal(400, "设备ID不能为空");
        }
        String userId = userByMarkid.get(markid);
        if (userId == null) {
            userId = String.valueOf(++lastId);
            userByMarkid.put(markid, userId);
            JSONObject user = new JSONObject();
            user.put("userid", userId);
            users.put(userId, user);
        }
        JSONObject user = users.get(userId);
        user.put("name", request.getString("name"));
        user.put("tokenid", hex(16));
        JSONObject answer = new JSONObject();
        answer.put("userid", userId);
        answer.put("tokenid", user.getString("tokenid"));
        return answer;
    }

    private JSONObject user(JSONObject request) {
        JSONObject user = users.get(request.getString("userid"));
        if (user == null || !user.getString("tokenid").equals(request.getString("token"))) {
            throw new Refusal(401, "登录已失效，请重新登录");
        }
        return user;
    }

    private static JSONObject state(JSONObject user) {
        String birth = user.getString("birth");
        boolean adult = birth != null
                && Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())) - Integer.parseInt(birth) >= 180000;
        JSONObject state = new JSONObject();
        state.put("issysopen", true);
        state.put("isrealname", birth != null);
        state.put("isadult", adult);
        state.put("canbuy", birth != null);
        state.put("isallowjump", birth == null);
        state.put("islimithour", false);
        state.put("moneylimit", adult ? -1 : MINOR_MONEY_LIMIT);
        state.put("timelimitSeconds", adult ? -1 : MINOR_PLAY_SECONDS);
        return state;
    }

    /** The birth date (yyyyMMdd) of an 18-character ID card, or null when it is not valid. */
    private static String birthDate(String cardId) {
        if (cardId == null || !cardId.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            return format.parse(cardId.substring(6, 14)).after(new Date()) ? null : cardId.substring(6, 14);
        } catch (ParseException e) {
            return null;
        }
    }

    private JSONObject sync(JSONObject user, JSONObject request) {
        String userId = user.getString("userid");
        JSONObject stored = archives.get(userId);
        int version = request.getIntValue("archiveVersion");
        if (stored == null || version > stored.getIntValue("archiveVersion")) {
            stored = new JSONObject();
            stored.put("archive", request.getString("archive"));
            stored.put("archiveVersion", version);
            archives.put(userId, stored);
        }
        return stored;
    }

    private JSONObject order(JSONObject user, JSONObject request) {
        JSONObject order = new JSONObject();
        order.put("orderid", "SO" + System.currentTimeMillis() + (++lastId));
        order.put("goodsid", request.getString("goodsid"));
        order.put("activityid", request.getString("activityid"));
        order.put("userid", user.getString("userid"));
        order.put("status", ORDER_UNPAID);
        orders.put(order.getString("orderid"), order);
        return order;
    }

    private JSONObject ownOrder(JSONObject request) {
        JSONObject order = orders.get(request.getString("orderid"));
        if (order == null || !order.getString("userid").equals(user(request).getString("userid"))) {
            throw new Refusal(404, "订单不存在");
        }
        return order;
    }

    private JSONObject redeem(String usedKey, String code, int type) {
        if (isEmpty(code) || !usedCodes.add(usedKey)) {
            throw new Refusal(400, "兑换码无效或已使用");
        }
        JSONObject answer = new JSONObject();
        answer.put("Goodsinfo", "gift:" + code);
        answer.put("Type", type);
        answer.put("Status", 1);
        return answer;
    }

    /** Keeps a user's best score when score is given; answers that score and its rank. */
    private JSONObject score(JSONObject user, String rankingId, Integer score) {
        String userId = user.getString("userid");
        Map<String, Integer> ranking = rankings.get(rankingId);
        if (score != null) {
            if (ranking == null) {
                ranking = new HashMap<>();
                rankings.put(rankingId, ranking);
            }
            Integer best = ranking.get(userId);
            ranking.put(userId, best == null ? score : Math.max(best, score));
        }
        if (ranking == null || !ranking.containsKey(userId)) {
            throw new Refusal(404, "暂无排名");
        }
        int rank = 1;
        for (int other : ranking.values()) {
            rank += other > ranking.get(userId) ? 1 : 0;
        }
        JSONObject answer = new JSONObject();
        answer.put("rankingid", rankingId);
        answer.put("userid", userId);
        answer.put("name", user.getString("name"));
        answer.put("score", ranking.get(userId));
        answer.put("rank", rank);
        return answer;
    }

    private JSONObject markid(String key) {
        if (!markids.containsKey(key)) {
            markids.put(key, hex(16));
        }
        JSONObject answer = new JSONObject();
        answer.put("markid", markids.get(key));
        return answer;
    }

    /** Every non-empty value but sign, as a string, and the secret: sorted, joined with '&', MD5. */
    private void checkSign(JSONObject request) {
        if (!gameId.equals(request.getString("gameid"))) {
            throw new Refusal(403, "游戏不存在");
        }
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, Object> entry : request.entrySet()) {
            String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
            if (!"sign".equals(entry.getKey()) && !value.isEmpty()) {
                values.add(value);
            }
        }
        values.add(secret);
        Collections.sort(values);
        if (!md5(String.join("&", values)).equalsIgnoreCase(request.getString("sign"))) {
            throw new Refusal(401, "签名错误");
        }
    }

    private void page(HttpExchange exchange, String path, String query) throws IOException {
        if (path.startsWith("/download/")) {
            byte[] file = new byte[64 * 1024];
            random.nextBytes(file);
            send(exchange, "application/vnd.android.package-archive", file);
            return;
        }
        String html = path.equals("/pay/page")
                ? "<html><body><p>订单支付</p><a href=\"" + root + "/pay/return?" + query + "\">完成</a></body></html>"
                : "<html><body><p>支付完成，请返回游戏</p></body></html>";
        send(exchange, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject ok(Object data) {
        JSONObject answer = new JSONObject();
        answer.put("code", 200);
        answer.put("data", data);
        return answer;
    }

    /** DES with Base64, as MD5Util.decrypt reads it. */
    private static JSONObject sealed(Object data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"));
            byte[] sealed = cipher.doFinal(JSON.toJSONString(data).getBytes(StandardCharsets.UTF_8));
            return ok(Base64.getEncoder().encodeToString(sealed));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String secretKey() {
        return secret.substring(0, 8);
    }

    private String tokenKey(JSONObject request) {
        return request.getString("token").substring(0, 4) + secret.substring(0, 4);
    }

    private static JSONObject form(String text) {
        JSONObject form = new JSONObject();
        try {
            for (String pair : text.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new Refusal(400, "请求格式错误");
        }
        return form;
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return hex(value);
    }

    private static String hex(byte[] value) {
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
